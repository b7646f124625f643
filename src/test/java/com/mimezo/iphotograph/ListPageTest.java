/*
 * Robolectric tests of ListPage and its AutoListView, opened by clicking guannianImg on the home
 * page and run against the local photo server. Site.waitFor polls while running main-looper
 * messages. Site.settle waits out messages that the page's background threads post late, so later
 * steps see a stable list. The tests cover the first page and its thumbnails, loading at the end,
 * refreshing by pulling down, the block on loading and refreshing at once, row, header and footer
 * clicks, an unreachable server, and thumbnail downloads that are cut off or named outside
 * smallimg.
 */
package com.mimezo.iphotograph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mimezo.iphotograph.tools.AutoListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListPageTest {
	private ListPage page;
	private AutoListView list;

	@Before
	public void setUp() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Site.start();
	}

	// 从首页点观念摄影
	private void openGuannian() throws Exception {
		HomePage home = Robolectric.setupActivity(HomePage.class);
		home.guannianImg.performClick();
		page = Site.open(home);
		list = (AutoListView) page.findViewById(R.id.lplistview);
	}

	private boolean shown(int id) {
		return list.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// 在顶部往下拉过头，松开
	private void pullDown() {
		// Selecting 0 and idling puts the header row first. AutoListView only starts a pull when
		// the first visible position is 0.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// A 290-pixel drag is past the 60 dp threshold at the default density, so the release
		// starts a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	private void scrollToTheEnd() {
		// A smooth scroll to the footer row ends in the idle scroll state, which triggers
		// load-more. Three seconds of looper time lets it finish.
		list.smoothScrollToPosition(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void categoryShowsItsNameAndFirstPageWithThumbnails() throws Exception {
		openGuannian();
		assertEquals("观念摄影", ((TextView) page.findViewById(R.id.typetext)).getText().toString());
		// The first page holds 20 albums, titled 1000 to 1019 in order.
		Site.waitFor(() -> page.listData.size() == 20);
		// Child 0 is the pull header, so the first album row is child 1.
		assertEquals("相册1000", ((TextView) list.getChildAt(1).findViewById(R.id.lvtext)).getText().toString());
		assertEquals("相册1019", page.listData.get(19).get("title"));
		// Thumbnails are saved as id_0.jpg under img/smallimg and hold the album's first photo.
		File thumbnail = new File(page.getFilesDir(), "img/smallimg/1019_0.jpg");
		assertArrayEquals(Site.photo("16/1019/1.jpg"), Files.readAllBytes(thumbnail.toPath()));
		assertEquals(8, ((Bitmap) page.listData.get(19).get("image")).getWidth());
		page.findViewById(R.id.backbtn).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void endLoadsTheNextPageAnEmptyPageEndsAndPullingDownReloadsPageOne() throws Exception {
		openGuannian();
		Site.waitFor(() -> page.listData.size() == 20);
		// Lets the first load's late messages arrive, so the footer state is final before
		// scrolling.
		Site.settle();
		scrollToTheEnd();
		// Page two adds 20 more: albums 1020 to 1038, then the home page's first featured album as
		// the last row.
		Site.waitFor(() -> page.listData.size() == 40);
		Site.settle();
		// A full second page leaves the footer on more, so another scroll to the end fetches
		// again.
		assertTrue(shown(R.id.more));
		assertEquals("相册2893225", page.listData.get(39).get("title"));
		scrollToTheEnd();
		// The third request finds no more albums. The list stays at 40 rows with loadFull shown.
		Site.waitFor(() -> shown(R.id.loadFull));
		assertEquals(40, page.listData.size());

		pullDown();
		// The refresh replaces the 40 rows with page one and collapses the header layout.
		Site.waitFor(() -> page.listData.size() == 20 && !shown(R.id.layout));
		assertEquals("相册1000", page.listData.get(0).get("title"));
	}

	@Test
	public void pullWhileTheFirstPageLoadsAndEndWhileRefreshingStartNothing() throws Exception {
		openGuannian();
		// The list starts in REFRESHING for its first page, so this pull changes nothing.
		pullDown();
		Site.waitFor(() -> page.listData.size() == 20 && !shown(R.id.layout));
		Site.settle();
		// This pull starts a refresh. While it runs, stopping at the end must not load page two.
		pullDown();
		// 刷新中停在底部
		list.setSelection(list.getCount() - 1);
		// Called directly with the idle state, as if scrolling had stopped at the footer.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Site.waitFor(() -> !shown(R.id.layout));
		Site.settle();
		// Still 20 rows after the refresh ends shows that no load ran during it.
		assertEquals(20, page.listData.size());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		scrollToTheEnd();
		Site.waitFor(() -> page.listData.size() == 40);
		// Index 20 being album 1020 shows that the next page followed page one without repeats.
		assertEquals("相册1020", page.listData.get(20).get("title"));
	}

	@Test
	public void rowOpensItsAlbumWhileHeaderAndFooterDoNothing() throws Exception {
		openGuannian();
		Site.waitFor(() -> page.listData.size() == 20);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View footer = list.getChildAt(list.getChildCount() - 1);
		// Clicks on the footer (the last position) and the header (position 0) must start nothing.
		list.performItemClick(footer, list.getCount() - 1, 0);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(page).getNextStartedActivity());

		// Position 3 is the third album row, id 1002, because position 0 is the header.
		list.performItemClick(list.getChildAt(3), 3, 0);
		ImageShowPage album = Site.open(page);
		// A value of 2 marks an album opened from the list. The carousel passes 1.
		assertEquals(2, album.getIntent().getIntExtra("from", 0));
		Site.waitFor(() -> album.isViewPager.getVisibility() == View.VISIBLE);
		assertEquals("1002", album.selectArticleId);
		assertEquals("1 / 1", album.pageCountText.getText().toString());
	}

	@Test
	public void unreachableSiteToastsAndEndsTheList() throws Exception {
		// The socket is closed at once, so nothing listens on that port and connections to the
		// proxy are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		openGuannian();
		Site.waitFor(() -> "网络异常，请联网后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, page.listData.size());
		// A failed first fetch leaves an empty list with the footer on loadFull.
		assertTrue(shown(R.id.loadFull));
		// 取到的页面里没有列表：当作没有画册
		page.getSrc("<html><body></body></html>");
		assertEquals(0, page.pageUrl.size());
	}

	@Test
	public void thumbnailBrokenOffMidwayLeavesNoFileAndIsFetchedAgain() throws Exception {
		openGuannian();
		Site.waitFor(() -> page.listData.size() == 20);
		File thumbnail = new File(page.getFilesDir(), "img/smallimg/9_0.jpg");
		// The proxy from breakOff answers only one connection, so the single download below gets
		// the cut-off reply.
		Site.breakOff();
		try {
			page.download("http://photo.poco.cn/photo/1000/1.jpg", "9_0.jpg");
			fail("没有出错");
		} catch (IOException broken) {
		}
		assertFalse(thumbnail.exists());
		// start points the proxy back at the photo server, and the same name then downloads in
		// full.
		Site.start();
		page.download("http://photo.poco.cn/photo/1000/1.jpg", "9_0.jpg");
		assertArrayEquals(Site.photo("16/1000/1.jpg"), Files.readAllBytes(thumbnail.toPath()));
	}

	@Test
	public void thumbnailNameClimbingOutOfSmallimgIsRefused() throws Exception {
		openGuannian();
		try {
			// A name containing .. must be refused before anything is written outside
			// img/smallimg.
			page.download("http://photo.poco.cn/photo/1000/1.jpg", "../evil_0.jpg");
			fail("没有拒绝");
		} catch (IllegalArgumentException refused) {
		}
		assertFalse(new File(page.getFilesDir(), "img/evil_0.jpg").exists());
	}
}
