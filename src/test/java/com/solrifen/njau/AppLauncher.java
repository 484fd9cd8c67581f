package com.solrifen.njau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The app's host: starts the backend stand-in, launches the manifest's launcher activity, follows
 * the activities it starts to the tab screen (running the services the app starts), hosts the current tab's activity and prints what the
 * screen shows. Run with: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * (add -Dlauncher.user=... -Dlauncher.password=... to start signed in, -Dlauncher.tab=N to tap tab N).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
		try {
			String user = System.getProperty("launcher.user", "");
			if (!user.isEmpty()) {
				// Saved the way LoginActivity saves an account, so the start signs in with its token
				TestSupport.signIn(user, System.getProperty("launcher.password", ""));
			}
			Context app = RuntimeEnvironment.getApplication();
			// The services the application started (the chat service) run as on a device
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				System.out.println("> service " + service.getComponent().getShortClassName());
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
			}
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity current = build(intent, null);
			while (!(current instanceof TabActivity)) {
				Activity from = current;
				Intent[] next = new Intent[1];
				TestSupport.waitFor("the next screen after " + name(from), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
				current = build(next[0], null);
			}
			TabActivity main = (TabActivity) current;
			// The main screen's delayed work (the version check) is due after 3 s
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			String tapped = System.getProperty("launcher.tab", "");
			if (!tapped.isEmpty()) {
				// The user taps that tab's button
				main.getTabHost().getTabWidget().getChildTabViewAt(Integer.parseInt(tapped)).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			ShadowTabHost tabs = Shadow.extract(main.getTabHost());
			Activity tab = build(shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent(), main);
			settle(3000);

			System.out.println();
			System.out.println("==== " + name(main) + " ====");
			printTabs(main);
			System.out.println("---- " + main.getTabHost().getCurrentTabTag() + " (" + name(tab) + ") ----");
			print(tab.getWindow().getDecorView(), "  ");
			printOthers(main, tab);
			System.out.println();
		} finally {
			server.stop();
		}
	}

	// Builds and shows the activity of the intent (a tab's activity under its parent)
	private static Activity build(Intent intent, Activity parent) throws ClassNotFoundException {
		System.out.println("> " + intent.getComponent().getShortClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		if (parent != null) {
			shadowOf(c.get()).setParent(parent);
		}
		return c.setup().get();
	}

	// Lets replies arrive and be handled for a while, the screens' delayed work too
	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static void printTabs(TabActivity main) {
		TabWidget w = main.getTabHost().getTabWidget();
		StringBuilder sb = new StringBuilder("tabs:");
		for (int i = 0; i < w.getTabCount(); i++) {
			StringBuilder label = new StringBuilder();
			collect(w.getChildTabViewAt(i), label);
			sb.append(i == main.getTabHost().getCurrentTab() ? "  [" + label + "]" : "  " + label);
		}
		System.out.println(sb);
	}

	// The texts shown in a tab indicator, joined
	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	// Visible texts in screen order (a view with no area shows nothing), a pager's page count beside it
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			ViewPager p = (ViewPager) v;
			System.out.println(indent + "(pager: page " + (p.getCurrentItem() + 1) + " of " + p.getAdapter().getCount() + ")");
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0) {
				System.out.println(indent + t.toString().replace("\n", " "));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	// What opened over the main screen: screens started, a dialog, a toast
	private static void printOthers(Activity main, Activity tab) {
		for (Activity a : new Activity[] { main, tab }) {
			// Taken newest first: printed in the order they opened
			java.util.LinkedList<Intent> opened = new java.util.LinkedList<Intent>();
			Intent next;
			while ((next = shadowOf(a).getNextStartedActivity()) != null) {
				opened.addFirst(next);
			}
			for (Intent i : opened) {
				StringBuilder sb = new StringBuilder("opened " + i.getComponent().getShortClassName());
				Bundle extras = i.getExtras();
				if (extras != null) {
					for (String k : extras.keySet()) {
						if (extras.get(k) instanceof String) {
							sb.append("  ").append(extras.get(k));
						}
					}
				}
				System.out.println(sb);
			}
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.getWindow() != null) {
			System.out.println("dialog:");
			print(d.getWindow().getDecorView(), "  ");
		}
		Toast t = ShadowToast.getLatestToast();
		if (t != null) {
			String text = ShadowToast.getTextOfLatestToast();
			if (t.getView() != null) {
				StringBuilder sb = new StringBuilder();
				collect(t.getView(), sb);
				text = sb.toString();
			}
			System.out.println("toast: " + text);
		}
	}

	private static String name(Activity a) {
		return a.getClass().getSimpleName();
	}
}
