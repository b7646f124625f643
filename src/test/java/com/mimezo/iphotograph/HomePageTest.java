package com.mimezo.iphotograph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	@Test
	public void carouselShowsFivePagesAndTheSelectedTitleAndDot() {
		HomePage home = Robolectric.setupActivity(HomePage.class);
		assertEquals(5, home.mViewPager.getAdapter().getCount());
		home.mViewPager.setCurrentItem(2);
		assertEquals("【夜景拍摄】2016银河初体验", home.viewpagerText.getText().toString());
		for (int i = 0; i < 5; i++) {
			int dot = shadowOf(home.dot[i].getDrawable()).getCreatedFromResId();
			assertEquals(i == 2 ? R.drawable.blackdot : R.drawable.whitedot, dot);
		}
	}
}
