/*
 * Sets up the main screen: it inflates the activity_main layout, stores two buttons, a text view
 * and an edit text in fields, and fills the options menu from the main menu resource. No listeners
 * are attached here.
 */
package net.renvedex.ikey;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MainActivity extends Activity {
	
	
private	TextView pwd;
private	Button zd,sd;
  private	EditText tzz;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call; otherwise each lookup returns null.
		setContentView(R.layout.activity_main);
		zd=(Button)findViewById(R.id.zd);
		sd=(Button)findViewById(R.id.sd);
		 pwd=(TextView)findViewById(R.id.pwd);
		 tzz=(EditText)findViewById(R.id.tzz);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
