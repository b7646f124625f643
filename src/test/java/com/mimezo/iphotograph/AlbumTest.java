/*
 * Robolectric tests of ImageShowPage opened from the home carousel, run against the local photo
 * server that Site.start prepares before each test. openFeatured clicks a carousel page and
 * launches the activity it requested. openFeaturedAndWait then polls until the pager is visible.
 * The tests check the album id and page counter, the files written under img/bigimg, failed and
 * cut-off downloads, the save menu, and an unreachable host. Threads are traced through their
 * stack frames, so a test can wait until no download code is running.
 */
package com.mimezo.iphotograph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	@Before
	public void setUp() throws Exception {
		// The server is created once per JVM. Each call points the proxy properties back at it,
		// undoing any proxy change an earlier test made.
		Site.start();
	}

	// 在首页点轮播的第 index 张图
	private ImageShowPage openFeatured(int index) throws Exception {
		HomePage home = Robolectric.setupActivity(HomePage.class);
		// Without smooth scrolling the page switches at once. Idling the main looper lets the
		// pager lay out that page before its view is looked up.
		home.mViewPager.setCurrentItem(index, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Carousel pages are found by an id equal to their index.
		home.mViewPager.findViewById(index).performClick();
		// The click only records the started intent, so Site.open builds the requested activity.
		return Site.open(home);
	}

	private ImageShowPage openFeaturedAndWait(int index) throws Exception {
		ImageShowPage album = openFeatured(index);
		Site.waitFor(() -> album.isViewPager.getVisibility() == View.VISIBLE);
		return album;
	}

	@Test
	public void carouselImageOpensItsAlbum() throws Exception {
		ImageShowPage album = openFeaturedAndWait(2);
		// A value of 1 marks an album opened from the carousel. ListPageTest expects 2 for an
		// album opened from a list row.
		assertEquals(1, album.getIntent().getIntExtra("from", 0));
		// Carousel page 2 is the third featured album, 5102095. Site gives it 4 photos, hence the
		// counter 1 / 4.
		assertEquals("5102095", album.selectArticleId);
		assertEquals("1 / 4", album.pageCountText.getText().toString());
		album.isBackBtn.performClick();
		assertTrue(album.isFinishing());
	}

	@Test
	public void albumDownloadsItsPhotosAndPagesThroughThem() throws Exception {
		ImageShowPage album = openFeaturedAndWait(0);
		// Downloaded photos are stored as articleId_1_n.jpg under files/img/bigimg.
		File bigimg = new File(album.getFilesDir(), "img/bigimg");
		long size = Site.photo("16/2893225/4.jpg").length;
		// Polls until the fourth photo reaches its full length on disk before the bytes are
		// compared.
		Site.waitFor(() -> new File(bigimg, "2893225_1_4.jpg").length() == size);
		for (int n = 1; n <= 4; n++) {
			assertArrayEquals(Site.photo("16/2893225/" + n + ".jpg"),
					Files.readAllBytes(new File(bigimg, "2893225_1_" + n + ".jpg").toPath()));
		}
		assertEquals(4, album.isViewPager.getAdapter().getCount());
		album.isViewPager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4 / 4", album.pageCountText.getText().toString());
		// Site draws every photo as an 8 by 6 image, so a width of 8 shows that the decoded bitmap
		// was set on the fourth image view.
		assertEquals(8, ((BitmapDrawable) album.mImageViews[3].getDrawable()).getBitmap().getWidth());
	}

	// 还在画册下载代码里的线程数
	private static long downloading() {
		// Counts live threads with any stack frame whose class name starts with ImageShowPage,
		// inner classes included. A count of 0 means every download thread has returned.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(ImageShowPage.class.getName()))).count();
	}

	@Test
	public void photosThatFailToDownloadLeaveTheOthersAndNoThreadBehind() throws Exception {
		// 名字里有 # 的照片：地址在 # 处截断，站上没有这张（404），下载失败；第 2 张在第一批，第 5 张在第二批
		File dir = new File(Site.catalog, "12/4832347");
		// With the two copies the album lists 6 photos, and the 5th one fails. The file numbered 6
		// must therefore hold the bytes of 4.jpg.
		File[] broken = {new File(dir, "2#.jpg"), new File(dir, "4#.jpg")};
		for (File photo : broken) {
			Files.copy(new File(dir, "1.jpg").toPath(), photo.toPath());
		}
		try {
			ImageShowPage album = openFeaturedAndWait(4);
			// The progress bar is hidden once the pager shows, even though some downloads fail.
			assertEquals(View.GONE, album.isProgressBar.getVisibility());
			// Waiting for zero download threads shows that a failed batch leaves no thread
			// running.
			Site.waitFor(() -> downloading() == 0);
			assertEquals("1 / 6", album.pageCountText.getText().toString());
			assertTrue(ShadowToast.showedToast("下载失败，请联网后重试！"));
			File bigimg = new File(album.getFilesDir(), "img/bigimg");
			assertFalse(new File(bigimg, "4832347_1_5.jpg").exists());
			assertArrayEquals(Site.photo("12/4832347/4.jpg"), Files.readAllBytes(new File(bigimg, "4832347_1_6.jpg").toPath()));
		} finally {
			for (File photo : broken) {
				photo.delete();
			}
		}
	}

	@Test
	public void photoBrokenOffMidwayLeavesNoFile() throws Exception {
		ImageShowPage album = openFeaturedAndWait(2);
		// The album's own downloads finish first, so the one-shot proxy's single accept goes to
		// the call below.
		Site.waitFor(() -> downloading() == 0);
		// The proxy port now points to a server that answers once. The next setUp's Site.start
		// points it back.
		Site.breakOff();
		try {
			// A name the album never uses means any file left behind can only come from this call.
			album.download("http://photo.poco.cn/photo/5102095/1.jpg", "9_1_1.jpg");
			fail("没有出错");
		} catch (IOException broken) {
		}
		// The 100 bytes received before the reset must not remain as a file.
		assertFalse(new File(album.getFilesDir(), "img/bigimg/9_1_1.jpg").exists());
	}

	private FrameLayout.LayoutParams menu(ImageShowPage album) {
		// The bottomMargin tells whether the menu is open: 0 when shown, and the value read before
		// opening when hidden.
		return (FrameLayout.LayoutParams) album.isOptionViewGroup.getLayoutParams();
	}

	private void openMenu(ImageShowPage album) {
		album.isOptionBtn.performClick();
		// One second of looper time lets the open animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, album.isZhezhao.getVisibility());
		assertEquals(0, menu(album).bottomMargin);
	}

	private void assertMenuClosed(ImageShowPage album, int hidden) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, album.isZhezhao.getVisibility());
		assertEquals(hidden, menu(album).bottomMargin);
	}

	@Test
	public void saveCopiesTheShownPhotoOnceAndTheMenuCloses() throws Exception {
		ImageShowPage album = openFeaturedAndWait(0);
		// Read before any click, so later checks compare against the real hidden position.
		int hidden = menu(album).bottomMargin;
		// Page 1 shows the second photo, so the saved copy must equal 2.jpg.
		album.isViewPager.setCurrentItem(1, false);
		openMenu(album);
		album.isSaveImgBtn.performClick();
		Site.waitFor(() -> "保存至SD卡成功！".equals(ShadowToast.getTextOfLatestToast()));
		List<Intent> broadcasts = shadowOf(album.getApplication()).getBroadcastIntents();
		// The last broadcast is the media scan for the saved file. Its path gives the copy's
		// location in an IPhotograph folder.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File saved = new File(scan.getData().getPath());
		assertEquals("IPhotograph", saved.getParentFile().getName());
		assertArrayEquals(Site.photo("16/2893225/2.jpg"), Files.readAllBytes(saved.toPath()));
		assertMenuClosed(album, hidden);

		// A second save of the same photo is refused with a toast and still closes the menu.
		openMenu(album);
		album.isSaveImgBtn.performClick();
		Site.waitFor(() -> "图片已存在！".equals(ShadowToast.getTextOfLatestToast()));
		assertMenuClosed(album, hidden);

		openMenu(album);
		album.isCancelBtn.performClick();
		assertMenuClosed(album, hidden);

		openMenu(album);
		long t = SystemClock.uptimeMillis();
		// A touch at (100, 100) on isZhezhao closes the menu, as the cancel button does.
		album.isZhezhao.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertMenuClosed(album, hidden);
	}

	@Test
	public void unknownHostToastsAndHidesThePager() throws Exception {
		// The .invalid host cannot resolve, so every request fails. The next setUp's Site.start
		// restores the proxy.
		System.setProperty("http.proxyHost", "proxy.invalid");
		ImageShowPage album = openFeatured(0);
		Site.waitFor(() -> "网络异常，请联网后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, album.isViewPager.getVisibility());
		// 画册页里没有图片列表：当作没有图片
		album.getSrc("<html><body></body></html>");
		// getSrc is fed a page with no image list, and leaves imageUrl empty without failing.
		assertEquals(0, album.imageUrl.size());
	}
}
