/*
 * Robolectric tests of HomePage. They cover the five-page carousel with its title and dots, the
 * category and settings buttons, the end of the carousel thread after destroy, and the double back
 * press that exits. The exit path calls System.exit, so that test installs a SecurityManager that
 * turns the exit into an exception, and removes it afterwards.
 */
package com.mimezo.iphotograph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	@Test
	public void carouselShowsFivePagesTheSelectedTitleAndDotAndWrapsAfterTheFifth() {
		HomePage home = Robolectric.setupActivity(HomePage.class);
		assertEquals(5, home.mViewPager.getAdapter().getCount());
		home.mViewPager.setCurrentItem(2);
		assertEquals("【夜景拍摄】2016银河初体验", home.viewpagerText.getText().toString());
		for (int i = 0; i < 5; i++) {
			// getCreatedFromResId tells which drawable each dot was built from. Only the selected
			// page's dot is black.
			int dot = shadowOf(home.dot[i].getDrawable()).getCreatedFromResId();
			assertEquals(i == 2 ? R.drawable.blackdot : R.drawable.whitedot, dot);
		}
		home.mViewPager.setCurrentItem(4);
		// Sends the carousel's advance message directly instead of waiting for its thread. On the
		// fifth page it wraps to 0.
		home.handler.sendEmptyMessage(HomePage.VIEWPAGER_RUN);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, home.mViewPager.getCurrentItem());
	}

	@Test
	public void categoryImageOpensListPageAndSettingButtonOpensSettingPage() {
		HomePage home = Robolectric.setupActivity(HomePage.class);
		home.yejingImg.performClick();
		assertEquals(ListPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// imgType is static, so the choice the click made can be read through HomePage.
		assertEquals("夜景拍摄", HomePage.imgTypeText.get(HomePage.imgType));
		home.hpSettingBtn.performClick();
		assertEquals(SettingPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	// 首页的轮播线程
	private static Set<Thread> carouselThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads whose class is an inner or anonymous class of HomePage have class names
			// starting with HomePage$. All other threads are ignored.
			if (thread.getClass().getName().startsWith(HomePage.class.getName() + "$")) {
				threads.add(thread);
			}
		}
		return threads;
	}

	@Test
	public void carouselThreadEndsWhenHomeIsDestroyed() throws Exception {
		Set<Thread> before = carouselThreads();
		ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
		Set<Thread> started = carouselThreads();
		// Removing the threads seen before isolates the one this activity started, even if earlier
		// tests left carousel threads running.
		started.removeAll(before);
		assertEquals(1, started.size());
		home.destroy();
		Thread thread = started.iterator().next();
		// Allows up to 7 seconds for the thread to notice destroy and return.
		thread.join(7000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void backKeyToastsFirstAndLeavesOnASecondPressWithinTwoSeconds() {
		HomePage home = Robolectric.setupActivity(HomePage.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// 第二次按下会调用 System.exit：在这里拦下
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so only exit is affected.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("没有退出");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Removed in finally so that later tests run without the manager.
			System.setSecurityManager(null);
		}
		// finish has run before exit, so the activity is finishing once the exception is caught.
		assertTrue(home.isFinishing());
	}
}
