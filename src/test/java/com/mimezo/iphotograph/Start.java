/*
 * Runs under the Robolectric runner only to launch the app and print each screen. Every wait goes
 * through Site.waitFor, so a screen that never fills fails with its timeout assertion.
 */
package com.mimezo.iphotograph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// 启动应用（不是测试，README 的启动命令运行它）：起 photo.poco.cn 的替身，像 Android 一样按 MAIN/LAUNCHER
// 找到入口 Activity，由 Robolectric 启动；再点观念摄影、点第一个画册，打印每个界面显示的文字
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Site.start();
		System.out.println("画册目录：" + Site.catalog);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// The entry activity is looked up from the manifest rather than named in code, so a change
		// of launcher activity is followed.
		String name = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
		launch.setClassName(context, name);
		Activity home = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show(home);

		home.findViewById(R.id.guannianimg).performClick();
		ListPage list = Site.open(home);
		Site.waitFor(() -> !list.listData.isEmpty());
		show(list);

		ListView rows = (ListView) list.findViewById(R.id.lplistview);
		// Position 1 is the first album row, after the header at 0.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		ImageShowPage album = Site.open(list);
		Site.waitFor(() -> album.isViewPager.getVisibility() == View.VISIBLE);
		show(album);
	}

	// 打印一个界面上所有可见的文字
	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view and its whole subtree are skipped, so only text on screen is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views with empty text print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
