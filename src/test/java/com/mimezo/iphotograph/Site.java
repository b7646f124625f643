/*
 * Builds a temporary album catalog once per JVM, serves it with PocoSite on the port it reports,
 * and routes the app's HTTP through it by setting http.proxyHost and http.proxyPort. Tests call
 * start in setUp. breakOff swaps the proxy port for a one-shot server that cuts its reply short,
 * and the next start points it back. open, waitFor and settle drive Robolectric from the test
 * thread: open launches the activity another one requested, and waitFor polls a condition while
 * running main-looper messages.
 */
package com.mimezo.iphotograph;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import poco.PocoSite;

// 测试与启动用：写一个画册目录，在本进程里起 photo.poco.cn 的替身，应用经由 http 代理连到它
final class Site {
	// 观念摄影（gid 16）有 40 个画册，id 1000…1038 加上首页的第一个；首页另外四个各在自己的分类里，各有 4 张照片
	static File catalog;
	/**
	 * Set on the first start and kept for the whole JVM, so every test shares one server and one
	 * catalog.
	 */
	private static PocoSite site;

	static void start() throws Exception {
		// Later calls only reset the proxy settings.
		if (site == null) {
			catalog = Files.createTempDirectory("catalog").toFile();
			// 39 single-photo albums, ids 1000 to 1038. With featured album 2893225 this gives gid
			// 16 its 40 albums.
			for (int id = 1000; id < 1039; id++) {
				album("16", String.valueOf(id), 1);
			}
			String[] gids = {"16", "18", "4", "5", "12"};
			String[] featured = {"2893225", "4904099", "5102095", "5189007", "4832347"};
			for (int i = 0; i < 5; i++) {
				album(gids[i], featured[i], 4);
			}
			site = new PocoSite(0, catalog);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.port()));
	}

	private static void album(String gid, String id, int photos) throws Exception {
		File dir = new File(catalog, gid + "/" + id);
		dir.mkdirs();
		Files.write(new File(dir, "title.txt").toPath(), ("相册" + id).getBytes(StandardCharsets.UTF_8));
		for (int n = 1; n <= photos; n++) {
			BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
			// The first pixel is id * 10 + n, for example 10001 for album 1000 photo 1, so every
			// photo has different bytes.
			image.setRGB(0, 0, Integer.parseInt(id) * 10 + n);
			ImageIO.write(image, "jpg", new File(dir, n + ".jpg"));
		}
	}

	// 换一个代理：回了 100 个字节就断开连接（RST），如同下载到一半断网
	static void breakOff() throws Exception {
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			// The try closes both sockets after one client, so this server answers exactly one
			// request.
			try (ServerSocket s = server; Socket client = s.accept()) {
				client.getInputStream().read(new byte[4096]);
				OutputStream out = client.getOutputStream();
				// The header announces 5000 bytes but only 100 follow. The zero linger time makes
				// the close send a reset instead of a normal end.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
				out.write(new byte[100]);
				out.flush();
				// The pause lets the client read the 100 bytes before the reset arrives.
				Thread.sleep(500);
				client.setSoLinger(true, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
	}

	static byte[] photo(String path) throws Exception {
		return Files.readAllBytes(new File(catalog, path).toPath());
	}

	// 启动 from 刚请求打开的 Activity，如同系统所做
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, so T must match the activity that was
		// actually requested.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	// 一边运行主线程的消息，一边等后台线程把事情做完
	static void waitFor(BooleanSupplier done) throws Exception {
		// Runs up to 300 rounds of 100 ms looper time and 50 ms of real sleep, at least 15 seconds
		// of real time, before the timeout assertion fails.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("等待超时", i < 300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// One more looper run after the condition holds delivers messages posted together with the
		// change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	// ListPage 的后台线程先睡 700ms 再发消息：等这些迟到的消息都到了再往下
	static void settle() throws Exception {
		// 1.5 seconds of wall time covers the 700 ms delay with margin, while waitFor keeps the
		// looper running.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
