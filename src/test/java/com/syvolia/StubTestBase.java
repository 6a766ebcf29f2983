package com.syvolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.syvolia.app.Constants;
import com.syvolia.stub.StubServer;
import com.syvolia.stub.TokenService;
import com.syvolia.util.HttpUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-ins (proxy set) with the token service back at its seed data before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

	@Before
	public void startStandIns() throws Exception {
		// Resetting on every test keeps tokens, codes and records stored by an earlier test out of
		// the next one.
		StubServer.start();
		TokenService.reset();
	}

	/** Posts body to the token service operation path as the app does. */
	protected static String post(String path, String body, String contentType) {
		return new HttpUtils().postData(Constants.OOAC_URL_HOST + "/" + path, body, contentType, false);
	}

	/** A device without the stock browser: only another browser opens http pages. */
	protected static void otherBrowserOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With activity checking on, startActivity throws when no registered activity resolves the
		// intent, so only the browser added below can open an http page.
		shadowOf(app).checkActivities(true);
		ComponentName other = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, web);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (AsyncTasks, timers and the stand-ins run on real threads); 20 s at most. */
	protected static void waitFor(Callable<Boolean> done) {
		try {
			// 800 rounds of a 25 ms sleep give the 20 s bound; idling comes first, so work already
			// posted is checked without a wait.
			for (int i = 0; i < 800; i++) {
				idle();
				if (done.call()) {
					return;
				}
				Thread.sleep(25);
			}
		} catch (Exception e) {
			// done may throw checked exceptions; they fail the test like an unmet condition.
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}
}
