/*
 * Shows a paged list of photo albums for the category picked on HomePage. A worker thread fetches
 * a listing page over HTTP and cuts the HTML at fixed markers into album links, titles and
 * thumbnail URLs. It then saves the thumbnails under the app's files directory and posts a code to
 * the Handler, which builds the list rows from the saved files on the main thread. Pull-to-refresh
 * sets pageNum back to 1 and replaces the rows, while load-more appends the next page. The page
 * lists and arrays are written by the worker thread and read on the main thread.
 */
package com.mimezo.iphotograph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mimezo.iphotograph.tools.AutoListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPage extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	/**
	 * Titles and thumbnail URLs of the last parsed page only, at the same indexes as pageUrl;
	 * getSrc nulls every slot before each parse.
	 */
	public String[] titleText = new String[20];
	public String[] smallImgUrl = new String[20];

	/**
	 * pageUrl and articleId describe the current page; allId and allPageUrl collect every page
	 * shown so far, indexed by list row minus the header row.
	 */
	public List<String> pageUrl = new ArrayList<String> ();
	public List<String> articleId = new ArrayList<String> ();
	public List<String> allId = new ArrayList<String> ();
	public List<String> allPageUrl = new ArrayList<String> ();
	/**
	 * Set by the row click just before ImageShowPage is started.
	 */
	public static String selectArticleId;
	public static String selectPageUrl;
	public String urlStr;
	
	public List<Map<String, Object>> listData;
	public SimpleAdapter lvAdapter;
	/**
	 * Next page to fetch; it goes up only after a fetch whose HTML was read.
	 */
	public int pageNum = 1;
	
	private AutoListView lpListView;
	/**
	 * Codes 0 and 1, used without constants, mark the end of a refresh and of a load-more.
	 */
	public static final int FIRSTDOWNLOAD_FINISH = 5;
	public static final int OTHERDOWNLOAD_FINISH = 6;
	public static final int NETWORK_ERROR = 7;
	public static final int END = 8;
	
	private Button lpBackBtn;
	private TextView typeText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_page);
		initData();

	}
	
	/**
	 * Created with the Activity, so messages are handled on the main thread. A finished download
	 * adds rows through firstLoadData or otherLoadData, which then queue code 0 or 1 to end the
	 * list's refresh or load state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://刷新完成
				lpListView.onRefreshComplete();
				lpListView.setResultSize(articleId.size());
				lvAdapter.notifyDataSetChanged();
				break;
			case 1://加载完成
				lpListView.onLoadComplete();
				lpListView.setResultSize(articleId.size());
				lvAdapter.notifyDataSetChanged();
				break;
			case FIRSTDOWNLOAD_FINISH://下载完成
				firstLoadData();
				lvAdapter.notifyDataSetChanged();
				break;
			case OTHERDOWNLOAD_FINISH://下载完成
				otherLoadData();
				lvAdapter.notifyDataSetChanged();
				break;	
			case NETWORK_ERROR://网络异常
				Log.d("error", "error");
				lpListView.onRefreshComplete();
				lpListView.setResultSize(1);
				lvAdapter.notifyDataSetChanged();
				Toast.makeText(ListPage.this, "网络异常，请联网后重试！", Toast.LENGTH_LONG).show();
				break;
			case END://没有更多数据
				lpListView.onRefreshComplete();
				lpListView.setResultSize(1);
				lvAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Each call starts its own thread and posts the code about 700 ms later, so the loading
	 * indicator stays up briefly after the rows change.
	 */
	private void sendMessage(final int result) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = handler.obtainMessage();
				message.what = result;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	@Override
	public void onRefresh() {
		// With pageNum at 1, the first page is fetched, its rows replace the old ones, and
		// downloadSmallImg clears the collected ids.
		pageNum = 1;
		downloadThread();
	}

	@Override
	public void onLoad() {
		downloadThread();
	}
	
	private void initData() {
		typeText = (TextView) findViewById(R.id.typetext);
		typeText.setText(HomePage.imgTypeText.get(HomePage.imgType));
		
		lpListView = (AutoListView) findViewById(R.id.lplistview);
		lpBackBtn = (Button) findViewById(R.id.backbtn);
		lpBackBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.backbtn:
					if(event.getAction() == MotionEvent.ACTION_UP){
						// Text turns orange while pressed and white on release; returning false
						// lets the click listener still run.
						lpBackBtn.setTextColor(Color.rgb(255, 255, 255));
					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						lpBackBtn.setTextColor(Color.rgb(251, 155, 5));
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
		lpBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListPage.this.finish();
			}
		});
		lpListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
				// 忽略头部和底部
				// 刷新时allId在后台重取，还没取回的行也忽略
		          if(position==0|position>allId.size()){

		          }else{
					// Row 0 is the header, so position 3 maps to allId index 2; positions past
					// allId, such as the footer, are ignored.
					selectArticleId = allId.get(position-1);
					selectPageUrl = allPageUrl.get(position-1);
					
					Intent intent = new Intent();
	        		intent.setClass(ListPage.this, ImageShowPage.class);
	        		intent.putExtra("from", 2);
	        		ListPage.this.startActivity(intent);
		          }
		      }               

		});
		
		listData = new ArrayList<Map<String, Object>>();
		lvAdapter = new SimpleAdapter(ListPage.this, listData, R.layout.listview_item,
				new String[] { "image", "title" }, new int[] { R.id.lvimg, R.id.lvtext });
		SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
							@Override
							public boolean setViewValue(View view, Object data,
									String textRepresentation) {
								// 判断是否为我们要处理的对象
								if (view instanceof ImageView && data instanceof Bitmap) {
									ImageView iv = (ImageView) view;
									iv.setImageBitmap((Bitmap) data);
									return true;
								} else {
									return false;
								}
							}
						};
		lvAdapter.setViewBinder(viewBinder);  //绑定自定义视图
		lvAdapter.notifyDataSetChanged();     
		lpListView.setAdapter(lvAdapter);     
		
		lpListView.setOnRefreshListener(this);
		lpListView.setOnLoadListener(this);
		
		downloadThread();
	}
	
	public void downloadThread(){
		if(HomePage.imgType!=null){
			// gid comes from HomePage's id map for the chosen category; with no category, page 1
			// of gid 16 is always fetched, whatever pageNum holds.
			urlStr = "http://photo.poco.cn/vision.htx&p="+pageNum+"&index_type=hot&tid=-1&gid="+HomePage.imgTypeId.get(HomePage.imgType)+"#list";
		}else{
			urlStr = "http://photo.poco.cn/vision.htx&p=1&index_type=hot&tid=-1&gid=16#list";
		}
		
		new Thread(){
			public void run() {			
				String pageContent = getHtml(urlStr);
				// getHtml returns this exact literal after it has already posted NETWORK_ERROR,
				// and pageNum then stays the same.
				if(pageContent!="error"){
					getSrc(pageContent);
					downloadSmallImg(smallImgUrl, pageUrl);
					// The first page is shown even if empty; a later page with no ids posts END.
					if(pageNum==1){
						sendMessage(FIRSTDOWNLOAD_FINISH);
					}else{
						if(articleId.isEmpty()){
							sendMessage(END);
						}else{
							sendMessage(OTHERDOWNLOAD_FINISH);
						}
					}
					pageNum++;
				}
			};
		}.start();
	}
	
	public void firstLoadData(){
		// Clearing first makes a refresh replace the rows instead of adding to them.
		listData.clear();
		List<Map<String, Object>> moreItems = getData();
		listData.addAll(moreItems); 
		sendMessage(0);
	}
	
	public void otherLoadData(){
		List<Map<String, Object>> moreItems = getData();
		listData.addAll(moreItems); 
		sendMessage(1);
	}
	

	public Bitmap getBitmapImage(String pageId){
		Bitmap bm;
		// For id 123 this reads <files>/img/smallimg/123_0.jpg; if the file is missing or resolves
		// outside that folder, the loaderror drawable is used.
		String myJpgPath = getFilesDir().getAbsolutePath()+"/img/smallimg/" + pageId +"_0"+".jpg";	
		File file = new File(myJpgPath);
			if (file.exists() && isInsideDir(new File(getFilesDir().getAbsolutePath()+"/img/smallimg"), file)) {
				bm = BitmapFactory.decodeFile(myJpgPath);
			}else{
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.loaderror);
			}
		return bm;
	}
	
	public List<Map<String, Object>> getData(){
		// 生成动态数组，加入数据
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Builds one row per parsed link, pairing the cached thumbnail with the title at the same
		// index.
		for (int i = 0; i < pageUrl.size(); i++) {
	         Map<String, Object> listItem = new HashMap<String, Object>();
	         listItem.put("image", getBitmapImage(articleId.get(i)));
	         listItem.put("title", titleText[i]);
	         listItems.add(listItem);   
		}
		return listItems;
	}
	
//网络下载
	//获取网页源代码
	public String getHtml(String urlString) {
		// Reads the response as GBK and drops blank lines, ending each kept line with a newline.
		// Any exception posts NETWORK_ERROR and returns "error".
		String line;// 一行html代码
		StringBuffer html = new StringBuffer();// 保存全部html代码
		try {
			URL url = new URL(urlString);// 建立url连接的对象
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 建立http连接
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
			// 接收目标网页的返回数据，按GBK编码读取
			InputStreamReader streamReader = new InputStreamReader(
					conn.getInputStream(), "GBK");
			BufferedReader reader = new BufferedReader(streamReader);
			while ((line = reader.readLine()) != null) {
				// Whitespace inside kept lines stays as it is, because getSrc splits on a newline
				// followed by exact indentation.
				if (!line.trim().equals("")) {
					html.append(line).append("\n");

				}
			}
			reader.close();
			streamReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(NETWORK_ERROR);
			
			return "error";
		}
		return html.toString();// 返回全部html代码
	}


	//获取文章链接，标题，小图链接
	public void getSrc(String pageContent) {
		// Splits after the list container and stops at the pager block. Each img-box chunk then
		// yields the href text up to the target attribute, the title up to the img tag, and the
		// src up to onerror. Chunk 0 is the text before the first box, so box i fills slot i-1.
		pageUrl.clear();
		
		// Leftover slots from a longer previous page would otherwise survive, and downloadSmallImg
		// skips null URLs.
		for(int i=0;i<titleText.length;i++){
			titleText[i] = null;
			smallImgUrl[i] = null;
		}
		
		String[] sections = pageContent.split("<div class=\"mod-txtimg230-list\">");
		// 页面里没有列表（例如过了最后一页）：当作没有画册
		if(sections.length<2){
			return;
		}
		String[] listParts = sections[1].split("<div class=\"page f-tdn color2 tc\">");
		String[] boxes = listParts[0].split("<div class=\"img-box\">");
		
		for(int i=1;i<=boxes.length-1;i++){
			String[] boxParts = boxes[i].split("<div class=\"txt-box\">");
			String[] hrefParts = boxParts[0].split("<a href=\"");
			String[] urlParts = hrefParts[1].split("\" target=\"_blank\" title=\"");
			pageUrl.add(urlParts[0]);
			String[] titleParts = urlParts[1].split("\">\n          \t<img src=\"");
			titleText[i-1] = clearString(titleParts[0]);
			String[] srcParts = titleParts[1].split("\" onerror=\"");
			smallImgUrl[i-1] = srcParts[0];
		}
	}

//小图保存
	private void downloadSmallImg(String[] smallImgUrl, List<String> pageUrl) {
		// The id is the text between "id-" and "-p-0" in the page URL. A failed download is only
		// printed, so that row later gets the loaderror image.
		articleId.clear();
		// Only a first-page fetch resets the collected lists, so load-more keeps earlier pages'
		// ids for row clicks.
		if(pageNum==1){
			allId.clear();
			allPageUrl.clear();
		}

		for(int i=0;i<pageUrl.size();i++){
			if((smallImgUrl[i]!=null)){
				String[] urlParts = pageUrl.get(i).split("id-");
				String[] idParts = urlParts[1].split("-p-0");
				articleId.add(idParts[0]);
				
				try {
					download(smallImgUrl[i], articleId.get(i)+"_0"+".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		// Appended after the loop, so allId grows page by page in list order.
		allId.addAll(articleId);
		allPageUrl.addAll(pageUrl);
	}
	
	public void download(String urlString, String filename) throws Exception {  
		// 保存目录
		String saveDir = getFilesDir().getAbsolutePath() + "/img/smallimg";
	    File saveFolder = new File(saveDir);
		if(!saveFolder.exists()){
			saveFolder.mkdir();
		}
		File pic = new File(saveDir+"/"+filename); 
		// The file name comes from the page, so a name that resolves outside the thumbnail folder
		// is rejected.
		if(!isInsideDir(saveFolder, pic)){
			throw new IllegalArgumentException("Invalid file name: " + filename);
		}
		// An existing thumbnail is reused and not downloaded again.
		if(!pic.exists()){
			// 构造URL  
			URL url = new URL(urlString);  
			// 打开连接  
			URLConnection con = url.openConnection();  
			//设置请求超时为5s  
			con.setConnectTimeout(5*1000);  
			// 输入流  
			InputStream is = con.getInputStream();  
			// 1k的数据缓冲  
			byte[] bs = new byte[1024];  
			// 读取到的数据长度  
			int len;
			// 输出的文件流  
		   File sf=new File(saveDir);  
		   if(!sf.exists()){  
		       sf.mkdirs();  
		   }  
		   // Writes in 1 KB chunks until read returns -1.
		   OutputStream os = new FileOutputStream(saveDir+"/"+filename);  
		   // 开始读取  
		   try {
			   while ((len = is.read(bs)) != -1) {  
			     os.write(bs, 0, len);  
			   }  
		   } catch (Exception e) {
			   // 下载中断：删掉不完整的小图，下次重新下载
			   pic.delete();
			   // The exception is rethrown after the partial file is deleted, and the finally
			   // block still closes both streams.
			   throw e;
		   } finally {
			   // 完毕，关闭所有链接  
			   os.close();  
			   is.close(); 
		   }
		}

	}
	
	/**
	 * Compares canonical paths with a trailing separator, so a sibling such as "smallimg2" does
	 * not count as inside; an IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Turns the listed HTML entities back into characters, makes the music note and registered
	 * sign "*", and drops zero-width spaces; for example "A &quot;B&quot;" becomes A "B".
	 */
	public String clearString(String before){
		return before.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&#9834;", "*").replace("&#174;", "*").replace("&#8203;", "");
	}

}
