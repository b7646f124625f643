// photo.poco.cn 的替身（stand-in）：这里连不上那个网站，这个小服务器代替它。
// 它不存任何现成的页面，每一页都从一个目录（catalog）算出来：
//   <catalog>/<gid>/<articleId>/title.txt   画册标题（UTF-8）
//   <catalog>/<gid>/<articleId>/<照片>       画册的照片，按文件名排序，第一张作列表的小图
// 它回答应用所请求的三种地址，标记与 ListPage.getSrc、ImageShowPage.getSrc 所切分的一致，用 GBK 编码：
//   /vision.htx&p=<n>&index_type=hot&tid=-1&gid=<gid>  该分类第 n 页，每页 20 个画册，过了最后一个画册则一个也没有
//   /lastphoto-htx-id-<id>-p-0.xhtml                   该画册所有照片的小图、大图地址
//   /photo/<id>/<照片>                                  照片本身
// 应用经由 JVM 的 http.proxyHost / http.proxyPort 连到这里，所以请求行里是完整的 http://photo.poco.cn/... 地址。
// 单独运行：java stubs/poco/PocoSite.java <端口> <catalog 目录>
package poco;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PocoSite {
	private static final String HOST = "http://photo.poco.cn";
	private static final Charset GBK = Charset.forName("GBK");
	private static final int PAGE_SIZE = 20;
	private static final Pattern LIST = Pattern.compile("/vision\\.htx&p=(\\d+)&.*gid=(\\d+)");
	private static final Pattern ALBUM = Pattern.compile("/lastphoto-htx-id-(\\d+)-p-0\\.xhtml");
	private static final Pattern PHOTO = Pattern.compile("/photo/(\\d+)/([^/]+)");

	private final File catalog;
	private final HttpServer server;

	public PocoSite(int port, File catalog) throws IOException {
		this.catalog = catalog;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		PocoSite site = new PocoSite(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("photo.poco.cn 替身：127.0.0.1:" + site.port() + "，目录 " + args[1]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "text/html; charset=GBK";
		byte[] body = null;
		Matcher m;
		if ((m = LIST.matcher(path)).matches()) {
			body = listPage(new File(catalog, m.group(2)), Integer.parseInt(m.group(1))).getBytes(GBK);
		} else if ((m = ALBUM.matcher(path)).matches() && album(m.group(1)) != null) {
			body = albumPage(album(m.group(1))).getBytes(GBK);
		} else if ((m = PHOTO.matcher(path)).matches() && album(m.group(1)) != null
				&& new File(album(m.group(1)), m.group(2)).isFile()) {
			type = "image/jpeg";
			body = Files.readAllBytes(new File(album(m.group(1)), m.group(2)).toPath());
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	// 分类的第 page 页
	private String listPage(File category, int page) throws IOException {
		StringBuilder html = new StringBuilder("<html><body>\n<div class=\"mod-txtimg230-list\">\n");
		File[] albums = sorted(category.listFiles(File::isDirectory));
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(albums.length, page * PAGE_SIZE); i++) {
			String id = albums[i].getName();
			String title = escape(new String(Files.readAllBytes(new File(albums[i], "title.txt").toPath()),
					StandardCharsets.UTF_8).trim());
			html.append("<div class=\"img-box\">\n")
					.append("<a href=\"").append(HOST).append("/lastphoto-htx-id-").append(id)
					.append("-p-0.xhtml\" target=\"_blank\" title=\"").append(title).append("\">\n")
					.append("          \t<img src=\"").append(photoUrl(id, photos(albums[i])[0]))
					.append("\" onerror=\"this.style.display='none'\" /></a>\n</div>\n")
					.append("<div class=\"txt-box\">").append(title).append("</div>\n");
		}
		return html.append("</div>\n<div class=\"page f-tdn color2 tc\">").append(page)
				.append("</div>\n</body></html>\n").toString();
	}

	// 画册页：每张照片的小图、大图地址
	private String albumPage(File album) {
		StringBuilder html = new StringBuilder("<html><body>\n<div id=\"img_list\" class=\"dn\">\n");
		for (File photo : photos(album)) {
			String url = photoUrl(album.getName(), photo);
			html.append("<img data-lazyload-img-src=\"").append(url).append("\" data_org_bimg =\"").append(url)
					.append("?big\" data_img_small=\"").append(url).append("\" />\n");
		}
		return html.append("</div>\n<div class=\"mod-keyword-item\"></div>\n</body></html>\n").toString();
	}

	// 在所有分类里找这个 id 的画册
	private File album(String id) {
		for (File category : sorted(catalog.listFiles(File::isDirectory))) {
			if (new File(category, id).isDirectory()) {
				return new File(category, id);
			}
		}
		return null;
	}

	private static File[] photos(File album) {
		return sorted(album.listFiles(f -> f.isFile() && !f.getName().equals("title.txt")));
	}

	private static String photoUrl(String id, File photo) {
		return HOST + "/photo/" + id + "/" + photo.getName();
	}

	private static File[] sorted(File[] files) {
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		return files;
	}

	// 应用的 clearString 会还原这几个转义
	private static String escape(String text) {
		return text.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
