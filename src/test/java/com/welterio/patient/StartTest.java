package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.IconPageIndicator;
import com.welterio.patient.activity.main.IndexActivity;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.activity.main.SplashActivity;
import com.welterio.patient.activity.user.LoginActivity;
import com.welterio.patient.enums.EnumConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start: the launcher activity as a user opens the app, on a first run and on a later one. */
public class StartTest extends AppTest {

	/** Opens the launcher activity and returns the screen it moves on to. */
	static Intent openApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		Intent[] next = new Intent[1];
		waitFor("the splash to move on", () -> (next[0] = shadow.getNextStartedActivity()) != null);
		assertTrue(splash.isFinishing());
		return next[0];
	}

	@Test
	public void firstRunShowsTheGuideThenLaterRunsOpenLogin() {
		// App.onCreate loaded the enum tree with the disease kinds
		waitFor("the enum tree", () -> EnumConfig.getInstance().getEnumList() != null);

		Intent next = openApp();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<IndexActivity> guide = Robolectric.buildActivity(IndexActivity.class, next).setup();
		guide.pause().stop().restart().start().resume();	// home and back: the guide stays
		assertNull(shadowOf(guide.get()).getNextStartedActivity());
		ViewPager pager = guide.get().findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		IconPageIndicator indicator = guide.get().findViewById(R.id.indicator);
		assertNotNull(indicator);
		pager.setCurrentItem(4);
		idle();
		View start = pager.getChildAt(0).findViewById(R.id.start);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.start).getVisibility() == View.VISIBLE) {
				start = pager.getChildAt(i).findViewById(R.id.start);
			}
		}
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(guide.get().isFinishing());
		guide.pause();
		Intent main = shadowOf(guide.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// MainActivity asks a user who has not logged in to log in
		MainActivity mainAct = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(mainAct).getNextStartedActivity().getComponent().getClassName());

		assertEquals(LoginActivity.class.getName(), openApp().getComponent().getClassName());
	}
}
