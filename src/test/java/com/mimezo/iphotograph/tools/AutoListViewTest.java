/*
 * Tests AutoListView on its own, in a blank Activity with 20 plain text rows, which is one full
 * page. The refresh and load listeners only record their calls in calls, and the tests compare
 * that list. setUp ends the refresh that the constructor starts, since nothing would end it here.
 * The tests check that setResultSize picks the footer view, that reaching the end loads only while
 * the footer is on more, and that only a pull past the threshold refreshes.
 */
package com.mimezo.iphotograph.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mimezo.iphotograph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoListViewTest {
	private AutoListView list;
	/**
	 * Records listener calls in order, so toString gives for example [load, load].
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Activity activity = Robolectric.setupActivity(Activity.class);
		list = new AutoListView(activity, null);
		// 它一建好就在刷新（ListPage 取第一页）：这里没有页要取
		list.onRefreshComplete();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			rows.add("row " + i);
		}
		// 20 rows plus header and footer give getCount 22, so the footer is position 21.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		list.setOnRefreshListener(() -> calls.add("refresh"));
		list.setOnLoadListener(() -> calls.add("load"));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int visibility(int id) {
		return list.findViewById(id).getVisibility();
	}

	// 从顶部滑到底部，停下
	private void scrollToTheEnd() {
		// Starting from the top makes the smooth scroll move and end in the idle state that
		// triggers loading.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.smoothScrollToPosition(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Checks that the footer row really is visible, so a missing load cannot be misread.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
	}

	@Test
	public void resultSizeSetsTheFooter() {
		list.setResultSize(0);
		assertEquals(View.VISIBLE, visibility(R.id.noData));
		assertEquals(View.GONE, visibility(R.id.more));
		list.setResultSize(5);
		assertEquals(View.VISIBLE, visibility(R.id.loadFull));
		assertEquals(View.GONE, visibility(R.id.noData));
		list.setResultSize(20);
		assertEquals(View.VISIBLE, visibility(R.id.more));
		assertEquals(View.GONE, visibility(R.id.loadFull));
	}

	@Test
	public void reachingTheEndLoadsOnlyWhileMoreIsExpected() {
		scrollToTheEnd();
		assertEquals("[load]", calls.toString());
		assertEquals(View.VISIBLE, visibility(R.id.loading));
		// 加载中不再加载
		scrollToTheEnd();
		// A second scroll to the end while LOADING adds no call.
		assertEquals(1, calls.size());
		list.onLoadComplete();
		// A short page of 5 sets LOAD_FULL, so the next end does nothing.
		list.setResultSize(5);
		scrollToTheEnd();
		assertEquals(1, calls.size());
		// A full page of 20 sets MORE again, and the next end loads.
		list.setResultSize(20);
		scrollToTheEnd();
		assertEquals("[load, load]", calls.toString());
	}

	@Test
	public void pullingDownPastTheThresholdRefreshes() {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// 30 pixels is below the 60 dp threshold at the default density, so the header shows in
		// PULL and the release only collapses it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 40, 0));
		assertEquals(View.VISIBLE, visibility(R.id.layout));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 40, 0));
		assertEquals("[]", calls.toString());
		assertEquals(View.GONE, visibility(R.id.layout));

		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// 290 pixels passes the threshold, so the release calls refresh and shows the spinner.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals("[refresh]", calls.toString());
		assertEquals(View.VISIBLE, visibility(R.id.refreshing));
		list.onRefreshComplete();
		assertEquals(View.GONE, visibility(R.id.layout));
	}
}
