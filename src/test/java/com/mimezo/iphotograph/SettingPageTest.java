/*
 * Robolectric tests of SettingPage and AboutUsPage. They cover the cache size shown for files
 * under files/img and clearing it after a confirm dialog, the update-check toast, the feedback and
 * contact mail intents, the about-us row, and the back buttons. Cache files are given a set length
 * without writing data, so the size text can be checked exactly.
 */
package com.mimezo.iphotograph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {
	@Test
	public void showsTheCacheSizeAndClearsItAfterTheConfirm() throws Exception {
		File img = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img");
		new File(img, "smallimg").mkdirs();
		new File(img, "bigimg").mkdirs();
		// 1024 KB plus 512 KB gives 1.5 MB, shown with two decimals as 1.50MB.
		new RandomAccessFile(new File(img, "smallimg/1_0.jpg"), "rw").setLength(1024 * 1024);
		new RandomAccessFile(new File(img, "bigimg/1_1_1.jpg"), "rw").setLength(512 * 1024);
		SettingPage page = Robolectric.setupActivity(SettingPage.class);
		assertEquals("1.50MB", page.spTotalSizeText.getText().toString());

		page.spQlhc.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清理缓存？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing removes the whole img directory, not only its files.
		assertFalse(img.exists());
		assertEquals("清理成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00MB", page.spTotalSizeText.getText().toString());

		// 缓存已空：不再询问
		ShadowAlertDialog.reset();
		// The dialog record was reset just before, so a null latest dialog means the empty cache
		// skipped the question.
		page.spQlhc.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rowsCheckForUpdatesSendFeedbackAndOpenAboutUs() {
		SettingPage page = Robolectric.setupActivity(SettingPage.class);
		page.spJcgx.performClick();
		assertEquals("您的版本已是最新！", ShadowToast.getTextOfLatestToast());

		page.spYjfk.performClick();
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());

		page.spGywm.performClick();
		assertEquals(AboutUsPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		page.spBackBtn.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void feedbackWithoutAMailAppToasts() {
		SettingPage page = Robolectric.setupActivity(SettingPage.class);
		// With checkActivities on, startActivity fails when no activity resolves the intent, so
		// the mail intent finds no app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		page.spYjfk.performClick();
		assertEquals("无法链接到邮件APP！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutUsRowSendsAMailAndBackCloses() {
		AboutUsPage page = Robolectric.setupActivity(AboutUsPage.class);
		page.auNrhz.performClick();
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:contact@mail.example", mail.getDataString());
		page.auBackBtn.performClick();
		assertTrue(page.isFinishing());
	}
}
