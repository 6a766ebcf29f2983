/*
 * Walks the app's start-up under Robolectric and prints each screen it reaches. startApp builds
 * StartActivity, runs the services it queued, then advances the main looper until the splash
 * starts an activity, which it builds from that intent. print idles the looper and passes the
 * window's root to collect, which enters only visible views, writes non-empty texts and, inside a
 * ViewPager, follows only the page currentPage picks. Every step shares the main looper, so idle
 * runs between an action and any read of the views it changes.
 */
package com.syvolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvolia.stub.IkeyServer;
import com.syvolia.stub.StubServer;
import com.syvolia.ui.AppGuiActivity;
import com.syvolia.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app: the stand-ins, then StartActivity with the real Application; follows the
 * screens the app opens and prints the one it reaches (activity and visible texts). On a first
 * start that is the guide; the guide is then read page by page and the app started again, which
 * reaches the main tabs. Run: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		System.out.println("stand-ins on 127.0.0.1:" + StubServer.start() + ", iKey activation server on 127.0.0.1:"
				+ IkeyServer.start());
		System.out.println("== first start");
		Activity screen = startApp();
		print(screen);
		if (screen instanceof AppGuiActivity) {
			ViewPager pager = (ViewPager) screen.findViewById(com.syvolia.token.R.id.atag_viewpager);
			// The loop ends only once a click on the shown page has moved the pager to its last
			// index; with 3 pages it clicks until item 2, and a click that does not advance the
			// pager keeps it going.
			while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
				currentPage(pager).performClick();
				idle();
			}
			System.out.println("== guide read to its last page");
			print(screen);
			System.out.println("== second start");
			print(startApp());
		}
	}

	/** StartActivity, its 2 s splash, then the screen it opens. */
	public static Activity startApp() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Robolectric records started services instead of running them, so each queued intent is
		// created here by its class name and given one start command, until the queue is empty.
		for (Intent s; (s = shadowOf(start.getApplication()).getNextStartedService()) != null;) {
			System.out.println("service started: " + s.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Class<Service> service = (Class<Service>) Class.forName(s.getComponent().getClassName());
			Robolectric.buildService(service, s).create().startCommand(0, 1);
		}
		Intent next = null;
		// Up to 100 rounds, each giving 100 ms of looper time and 100 ms of real sleep, so about
		// 10 s of each; a splash that starts its next screen after 2 s is seen near round 20.
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			next = shadowOf(start).getNextStartedActivity();
		}
		if (next == null) {
			System.out.println("the splash opened nothing");
			return start;
		}
		System.out.println("StartActivity (splash, finishing=" + start.isFinishing() + ") -> "
				+ next.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void print(Activity a) {
		idle();
		StringBuilder sb = new StringBuilder("screen: " + a.getClass().getName() + "\n");
		collect(a.getWindow().getDecorView(), sb);
		System.out.print(sb);
	}

	/** The page laid out at the pager's current item. */
	static View currentPage(ViewPager pager) {
		View best = null;
		// Page n is expected at left n × (width + margin): on a 480 px pager with no margin, item
		// 2 sits at 960. The child closest to that wins, so the choice rests on position, not
		// child order. Returns null when the pager has no children.
		int want = pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View c = pager.getChildAt(i);
			if (best == null || Math.abs(c.getLeft() - want) < Math.abs(best.getLeft() - want)) {
				best = c;
			}
		}
		return best;
	}

	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewPager) {
			ViewPager p = (ViewPager) v;
			sb.append("  [page ").append(p.getCurrentItem() + 1).append('/').append(p.getAdapter().getCount()).append("]\n");
			View page = currentPage(p);
			if (page != null) {
				collect(page, sb);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
