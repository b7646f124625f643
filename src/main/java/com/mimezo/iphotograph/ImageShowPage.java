/*
 * Shows one photo album as swipeable pages, using images cached under the app's files directory in
 * img/bigimg. downloadThread takes the album URL and id from HomePage or ListPage. One worker
 * thread then runs getHtml, getSrc and firstDownload, which fetches up to three images, posts
 * FIRSTDOWNLOAD_FINISH so the pager is built, and leaves the rest to secondDownload on another
 * thread. Worker threads change no views; they post message codes or toasts to handler, which runs
 * on the main thread. Pages decode cached files in loadImageAgain and free their bitmaps in
 * destroyImage, and a sliding option menu copies the current image to external storage.
 */
package com.mimezo.iphotograph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mimezo.iphotograph.tools.TouchImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as page listener, touch listener and click listener; onTouch and onClick
 * tell the views apart by view id.
 */
public class ImageShowPage extends Activity implements ViewPager.OnPageChangeListener,View.OnTouchListener,View.OnClickListener
{
	/** 包含所有图片的适配器控件 */
	public ViewPager isViewPager;
	/** 该界面的进度条 */
	public ProgressBar isProgressBar;
	/** 返回按钮 */
	public Button isBackBtn;
	/** 当前所在画册的url */
	public String selectPageUrl;
	/** 当前所进画册的id */
	public String selectArticleId;	
	/** 该界面选项按钮 */
	public Button isOptionBtn;
	/** 当前显示的图片的页数 */
	public TextView pageCountText;
	/** 该界面的整个图片下载链接集合 */
	public List<String> imageUrl;
	/** 该界面的整个大图片下载链接集合 */
	public List<String> bigImageUrl;
	/** 第一批图片是否下载成功 */
	public Boolean isDownloadOK;
	/** 包含所有图片控件的集合 */
	public TouchImageView[] mImageViews;
	/** 选项中的保存图片按钮 */
	public Button isSaveImgBtn;
	/** 选项中的取消按钮 */
	public Button isCancelBtn;
	/** 菜单的遮罩层 */
	public View isZhezhao;
	/** 我的sd卡中的我的图片的目录 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory()+"/IPhotograph";
	/** 当前显示页的ItemID */
	int currentItem;
	/** 整个包含选项按钮的整个视图 */
	public FrameLayout myMenu;
	/** 下滑菜单所有视图 */
	public FrameLayout isOptionViewGroup;
	/** 整个下滑菜单的下边距 */
	public int viewGroupBottomMargin;
	/** 第一批图片下载完 */
	public static final int FIRSTDOWNLOAD_FINISH = 11;
	/** 改变图片集的页面显示个数 */
	public static final int CHANGE_PAGECOUNTTEXT = 12;
	/** 显示下滑菜单 */
	public static final int DISPLAY_OPTIONVIEWGROUP = 13;
	/** 不显示下滑菜单 */
	public static final int NODISPLAY_OPTIONVIEWGROUP = 14;
	/** 保存成功 */
	public static final int SAVE_SUCCESS = 15;
	/** 保存失败 */
	public static final int SAVE_FAILED = 16;
	/** 图片已存在 */
	public static final int IMAGE_EXIST = 17;
	/** 大图片下载完成 */
	public static final int DOWNLOAD_BIGIMG_FINISH = 18;
	/** 大图片下载失败 */
	public static final int DOWNLOAD_BIGIMG_FAILED = 19;
	/** 网络异常 */
	public static final int NETWORK_ERROR = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, which looks up views and starts the download
		// thread.
		setContentView(R.layout.imageshow_page);
		initData();
	}
	/** 开启一个线程向handler发送消息 */
	private void sendMessage(final int what) {
		// The thread only posts; the handler is created during activity construction on the main
		// thread, so handleMessage runs there whichever thread calls this.
		new Thread(new Runnable() {		
			@Override
			public void run() {
				Message msg =handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/** 下载线程没有Looper，提示交给主线程显示 */
	private void showToast(final String text) {
		// post queues the Runnable on the main thread's queue, so the toast is made on a thread
		// that has a Looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
	/** 初始化布局和数据 */
	public void initData()
	{
		isViewPager = (ViewPager) findViewById(R.id.isview_pager);
		isProgressBar = (ProgressBar) findViewById(R.id.isprogressbar);
		isBackBtn = (Button) findViewById(R.id.isbackbtn);
		isBackBtn.setOnTouchListener(this);
		isBackBtn.setOnClickListener(this);
		isOptionBtn = (Button) findViewById(R.id.isoptionbtn);
		isOptionBtn.setOnTouchListener(this);
		isOptionBtn.setOnClickListener(this);
		isSaveImgBtn = (Button) findViewById(R.id.issaveimgbtn);
		isSaveImgBtn.setOnClickListener(this);
		isCancelBtn = (Button) findViewById(R.id.iscancelbtn);
		isCancelBtn.setOnClickListener(this);
		isZhezhao = findViewById(R.id.iszhezhao);
		isZhezhao.setOnTouchListener(this);
		myMenu = (FrameLayout) findViewById(R.id.mymenu);
		isOptionViewGroup = (FrameLayout) findViewById(R.id.isoptionviewgroup);
		pageCountText = (TextView) findViewById(R.id.pagecounttext);
		// Both lists start empty and are filled by getSrc on the worker thread; index n in each
		// holds the small and large link for page n+1.
		imageUrl = new ArrayList<String>();
		bigImageUrl = new ArrayList<String>();
		isDownloadOK = false;
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)isOptionViewGroup.getLayoutParams(); 
		// The margin read from the inflated layout is the menu's resting offset; startAnimation
		// and closeAnimation slide by exactly this amount, and closeAnimation restores it.
		viewGroupBottomMargin = frameParams.bottomMargin;
		// Must run last: the handler messages it triggers use the views and lists set up above.
		downloadThread();
	}
	/** 下载线程 */
	public void downloadThread()
	{
		//获取从首页还是列表页过来的intent数据
		int from = getIntent().getIntExtra("from", 0);
		// A value of 1 reads HomePage's static fields and 2 reads ListPage's; any other value,
		// including the default 0, leaves both fields null, so getHtml cannot build a URL and
		// returns its error result.
		if(from ==1)
		{
			selectPageUrl = HomePage.selectPageUrl;
			selectArticleId = HomePage.selectArticleId;
		}else if(from ==2){
			selectPageUrl = ListPage.selectPageUrl;
			selectArticleId = ListPage.selectArticleId;
		}
		// Network I/O must stay off the main thread, hence this worker thread.
		new Thread()
		{
			@Override
			public void run()
			{
				//获取当前地址的资源
				String pageContent =getHtml(selectPageUrl);
				// Comparing with != works because getHtml returns the same interned literal on
				// failure, while a fetched page is always a new String.
				if(pageContent != "error")
				{
					/** 获取画册所有图片的下载地址 */
					getSrc(pageContent);
					// Runs even when getSrc found no images; firstDownload then downloads nothing
					// and still posts FIRSTDOWNLOAD_FINISH, giving an empty pager.
					firstDownload();
				}
			}
		}.start();
	}
	//图片第一批下载
	public void firstDownload()
	{
		// After the loop, the pager is built and secondDownload starts, both whether or not the
		// downloads succeeded.
		int minCount;
		/** 若图片地址数小于3本改画册就只有这么多张， */
		if(imageUrl.size()<3)
		{
			// Example: 5 links give minCount 3, 2 links give 2, and none gives 0, which skips the
			// loop.
			minCount = imageUrl.size();
		}else{
			minCount = 3;
		}
		/** 图片下载 */
		for(int i=1;i<=minCount;i++)
		{
			try 
			{
				// File names are 1-based: article id 123 and i 2 give "123_1_2.jpg", which
				// loadImageAgain later looks up for position 1.
				download(imageUrl.get(i-1),selectArticleId+"_1_"+i+".jpg");
				// isDownloadOK reflects only the last attempt, since each iteration overwrites it.
				isDownloadOK = true;
			} catch (Exception e) {
				e.printStackTrace();
				isDownloadOK = false;
				// A failure is reported, but the loop goes on to the next link.
				showToast("下载失败，请联网后重试！");
			}
		}
		/** 初始化 */
		sendMessage(FIRSTDOWNLOAD_FINISH);
		/** 第二批下载开始 */
		secondDownload();
	}
	//图片第二批下载
	public void secondDownload()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Starts at 4 because the first batch covered pages 1 to 3; with three or fewer
				// links the loop does nothing. A page whose file isn't ready when it is shown
				// displays the loading placeholder.
				for(int i=4;i<=imageUrl.size();i++)
				{
					try {
						download(imageUrl.get(i-1),selectArticleId+"_1_"+i+".jpg");
					} catch (Exception e) {
						e.printStackTrace();
						// As in the first batch, one failed image is reported and the rest still
						// download.
						showToast("网络超时或下载失败，连接网络重新进入！");
					}
				}
			}
		}.start();
		
	}
	  //获取当前地址html
    public String getHtml(String strUrl) {
        try { 
            StringBuffer html = new StringBuffer(); 
            URL url = new URL(strUrl); 
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)"); 
            // The page is decoded as GBK; text in another encoding would come out garbled for the
            // searches in getSrc.
            InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "GBK"); 
            BufferedReader br = new BufferedReader(isr); 
            String temp; 
            while ((temp = br.readLine()) != null) { 
                // Blank lines are dropped, and every kept line gets "\n" appended, so line breaks
                // survive.
                if (!temp.trim().equals("")) { 
                    html.append(temp).append("\n"); 
                } 
            } 
            br.close(); 
            isr.close(); 
            return html.toString(); 
        } catch (Exception ex) { 
        	ex.printStackTrace();
        	// Only an unknown host triggers the network-error screen; other failures just return
        	// the marker.
        	if(ex instanceof UnknownHostException)
        	{
        		sendMessage(NETWORK_ERROR);
        	}
        	// The same literal is returned each time, which is what downloadThread compares
        	// against.
        	return "error";
        }
    }
    //从html获取下载地址，并且第一次显示图片集的页数
    public void getSrc(String pageContent)
    {
    	// Everything before the img_list div is skipped; with no such div, the lists stay empty
    	// and the page count text is not set.
    	String[] sections = pageContent.split("<div id=\"img_list\" class=\"dn\">");
    	//页面里没有图片列表：当作没有图片
    	if(sections.length<2)
    	{
    		return;
    	}
    	// items[0] is the part of the list before the first keyword-item div, so only links before
    	// that div are collected.
    	String[] items = sections[1].split("<div class=\"mod-keyword-item");
    	String[] lazyParts = items[0].split("data-lazyload-img-src=\"");
    	// Piece 0 comes before the first lazy-load attribute; each later piece starts with a
    	// small-image link. Example: 'a.jpg" data_org_bimg ="b.jpg" data_img_small=...' adds a.jpg
    	// to imageUrl and b.jpg to bigImageUrl.
    	for(int i=1;i<lazyParts.length;i++)
    	{
    		// Each piece is expected to contain both markers, because srcParts[1] is read without
    		// a length check.
    		String[] srcParts =  lazyParts[i].split("\" data_org_bimg =\"");
    		String[] bigParts = srcParts[1].split("\" data_img_small=");
    		imageUrl.add(srcParts[0]);
    		bigImageUrl.add(bigParts[0]);
    	}
    	// The count shows "1 / n" before any image has been downloaded.
    	sendMessage(CHANGE_PAGECOUNTTEXT);
    }
	/** 用于更新界面的Handler */
    private Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
			// Every case runs on the main thread, so it may touch views.
			switch (msg.what) 
			{
				case FIRSTDOWNLOAD_FINISH:
					// Sized to all links, not just the first batch; slots start null, and
					// loadImageAgain fills them as pages appear.
					mImageViews = new TouchImageView[imageUrl.size()];
					isViewPager.setAdapter(new MyAdapter());
					isViewPager.setOnPageChangeListener(ImageShowPage.this);
					isViewPager.setCurrentItem(0);
					isViewPager.setVisibility(View.VISIBLE);
					isProgressBar.setVisibility(View.GONE);
					break;
				case CHANGE_PAGECOUNTTEXT:
					pageCountText.setText(1+" / "+ imageUrl.size());
					break;
				case SAVE_SUCCESS:
					Toast.makeText(getApplicationContext(), "保存至SD卡成功！", Toast.LENGTH_SHORT).show();
					break;
				case SAVE_FAILED:
					Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
					break;
				case IMAGE_EXIST:
					Toast.makeText(getApplicationContext(), "图片已存在！", Toast.LENGTH_SHORT).show();
					break;
				case DOWNLOAD_BIGIMG_FINISH:
					// A new adapter rebuilds every page from the files on disk, and
					// setCurrentItem(currentItem) returns to the page last saved from in onClick.
					isViewPager.setAdapter(new MyAdapter());
					isViewPager.setOnPageChangeListener(ImageShowPage.this);
					isViewPager.setCurrentItem(currentItem);
					isViewPager.setVisibility(View.VISIBLE);
					isProgressBar.setVisibility(View.GONE);
					break;
				case DOWNLOAD_BIGIMG_FAILED:
					isViewPager.setVisibility(View.VISIBLE);
					isProgressBar.setVisibility(View.GONE);
					break;
				case NETWORK_ERROR:
					// Hides the pager and the option button, leaving only the toast.
					isViewPager.setVisibility(View.GONE);
					isProgressBar.setVisibility(View.GONE);
					isOptionBtn.setVisibility(View.GONE);
					
					Toast.makeText(getApplicationContext(), "网络异常，请联网后重试！", Toast.LENGTH_LONG).show();
					break;
				default:
				break;
			}
		}
	};
    /** 用于下载到本地 */
    public void download(String urlString, String filename)throws Exception 
    {  
    	String savePath=getFilesDir().getAbsolutePath()+"/img/bigimg";
        File saveDir = new File(savePath);            
       	// mkdir creates only the last directory; the mkdirs below also creates any missing parents
       	// before the file is written.
       	if(!saveDir.exists())
       	{
       		saveDir.mkdir();
       	}
    	File imgfile=new File(savePath+"/"+filename);
    	// An existing file is reused and nothing is fetched, so reopening an album reads from the
    	// cache; a failed download deletes its file, so a file left here came from a completed
    	// copy.
    	if(!imgfile.exists())
    	{
	        URL url = new URL(urlString);  
	        URLConnection con = url.openConnection();   
	        // A connect timeout of 5 seconds throws out of download to the caller's catch.
	        con.setConnectTimeout(5*1000);   
	           
	        InputStream inputStream = con.getInputStream();                    
	          
	        byte[] buffer = new byte[1024];        
	           
	        if(!saveDir.exists())
	        {
	        	saveDir.mkdirs();
	        }
	          
	        // Opening the output creates the file at once, so any failure from here on must remove
	        // it.
	        OutputStream os = new FileOutputStream(savePath + "/" + filename);         
	        int len;
	        try
	        {
	        	while((len = inputStream.read(buffer)) != -1)
	        	{
	        		os.write(buffer, 0, len);
	        	}
	        } catch (Exception e) {
	        	//下载中断：删掉不完整的图片，下次重新下载
	        	imgfile.delete();
	        	// Rethrown so the caller can report the failure.
	        	throw e;
	        } finally {
	        	// Closing in finally releases both streams on success and on failure.
	        	os.close();
	        	inputStream.close();
	        }
    	}
    }  
    
  /** 销毁图片 */
	private void destroyImage(int position)
	{
		// Called when the pager removes a page.
		TouchImageView mImageView=mImageViews[position];
		if (mImageView!=null && mImageView.getDrawable()!=null)
		{
			// The drawable is taken as a BitmapDrawable, as set through setImageBitmap in
			// loadImageAgain.
			Bitmap oldBitmap=((BitmapDrawable)mImageView.getDrawable()).getBitmap();
			mImageView.setImageDrawable(null);
			// Clearing the slot makes loadImageAgain build a fresh view the next time this
			// position is instantiated.
			mImageViews[position]=null;
			if(oldBitmap!=null)
			{
				// recycle frees the pixel memory at once; the view was detached from it first, so
				// it no longer draws this bitmap.
				oldBitmap.recycle();
			}
		}		
	}
	/** 判断路径大小图是否都存在并分别显示 */
	private void loadImageAgain(int position)
	{
		// A non-null slot is reused as is, so a page showing the placeholder keeps it until the
		// slot is destroyed and rebuilt.
		if (mImageViews[position]==null)
		{
			TouchImageView mImageView=new TouchImageView(this);
			mImageViews[position]=mImageView;
			String myJpgPath = getFilesDir().getAbsolutePath()+"/img/bigimg/"+selectArticleId+"_1_"+(position+1)+".jpg";
			String bigJpgPath = getFilesDir().getAbsolutePath()+"/img/bigimg/"+selectArticleId+"_2_"+(position+1)+".jpg";
			File file = new File(myJpgPath);
			File fileBig = new File(bigJpgPath);
			Log.d("loadImageAgain", String.valueOf(position));
			// Order of preference: the _2_ file, then the _1_ download, then the bundled loading
			// image. Example: position 0 with only "123_1_1.jpg" present decodes that file.
			if(fileBig.exists())
			{
				Bitmap bm = BitmapFactory.decodeFile(bigJpgPath);
				mImageView.setImageBitmap(bm);
			}else if(file.exists()){
				Bitmap bm = BitmapFactory.decodeFile(myJpgPath);
				mImageView.setImageBitmap(bm);
			}else{
				Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.loading);
				mImageView.setImageBitmap(bm);
			}
		}
	}
	/** viewpage适配器 */
	public class MyAdapter extends PagerAdapter
	{
		public MyAdapter()
		{
			super();
		}
		@Override
		public int getCount() {
			// The page count equals the array length fixed when FIRSTDOWNLOAD_FINISH arrived.
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so an identity comparison is
			// enough.
			return view == object;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
			// Destroying frees the bitmap, and the page reloads from disk if the user comes back.
			destroyImage(position);
		}
		/** 载入图片进去，用当前的position 除以 图片数组长度取余数是关键 */
		@Override
		public Object instantiateItem(View container, int position) {
			// Positions run from 0 to getCount()-1, so the remainder always equals position here.
			loadImageAgain(position); 
			((ViewPager)container).addView(mImageViews[position % mImageViews.length], 0);
			return mImageViews[position % mImageViews.length];
		}
	}
	@Override
	public void onPageScrollStateChanged(int state)
	{
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		
	}
	@Override
	public void onPageSelected(int position) 
	{
		// Example: position 0 with 5 links shows "1 / 5".
		pageCountText.setText((position+1)+" / "+ imageUrl.size());
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId()) 
		{
			case R.id.isbackbtn:
				// Pressed text turns orange and goes back to white on release.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					isBackBtn.setTextColor(Color.rgb(251, 155, 5));
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					isBackBtn.setTextColor(Color.rgb(255,255,255));
				}
				break;
			case R.id.isoptionbtn:
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					isOptionBtn.setTextColor(Color.rgb(251, 155, 5));
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					isOptionBtn.setTextColor(Color.rgb(255,255,255));
				}
				break;
			case R.id.iszhezhao:
				// Any touch on the overlay closes the menu. The 50 ms sleep runs on the main
				// thread, and returning true consumes the event, so nothing beneath the overlay
				// receives it.
				closeAnimation();
				try
				{
					Thread.sleep(50);
					return true;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		// Returning false leaves the event unconsumed, so the buttons still get their click and
		// onClick runs.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.isbackbtn:
			finish();
			break;
		case R.id.isoptionbtn:
			startAnimation();
			break;
		case R.id.issaveimgbtn:
			// Kept in the field for DOWNLOAD_BIGIMG_FINISH, which returns the pager to this page.
			currentItem = isViewPager.getCurrentItem();
			String myJpgPath = getFilesDir().getAbsolutePath()+"/img/bigimg/"+selectArticleId+"_1_"+(currentItem+1)+".jpg";
			String bigJpgPath = getFilesDir().getAbsolutePath()+"/img/bigimg/"+selectArticleId+"_2_"+(currentItem+1)+".jpg";
			File file = new File(myJpgPath);
			File fileBig = new File(bigJpgPath);
			// The _2_ file is tried first, then the _1_ file. If neither is cached, nothing is
			// saved and no toast shows, but the menu still closes.
			if(fileBig.exists())
			{
				String imageName = selectArticleId+"_2_"+(currentItem+1)+".jpg";
				saveImage(imageName);
			}else if(file.exists()){
				String imageName = selectArticleId+"_1_"+(currentItem+1)+".jpg";
				saveImage(imageName);
			}
			closeAnimation();
			break;
		case R.id.iscancelbtn:
			closeAnimation();
			break;
		default:
			break;
		}
		
	}
	// 复制文件
	private void saveImage(String imageName) 
	{ // 读入原文件
		String fromPath = getFilesDir().getAbsolutePath()+"/img/bigimg";
        File fromDir = new File(fromPath);            
       	// Creates the source directory if it is missing; the source file itself may still be
       	// absent, which makes the copy below fail.
       	if(!fromDir.exists())
       	{
       		fromDir.mkdir();
       	}
    	File fromFile=new File(fromPath+"/"+imageName);
    	// ALBUM_PATH was built once, when the class loaded, from the external storage directory at
    	// that time.
    	String savePath = ALBUM_PATH;
        File saveDir = new File(savePath);            
       	if(!saveDir.exists())
       	{
       		saveDir.mkdir();
       	}
    	File saveFile = new File(savePath+"/"+imageName);
    	// An existing file with the same name counts as already saved: IMAGE_EXIST is sent and
    	// nothing is copied.
    	if(!saveFile.exists())
    	{
    		 try 
    		 {
    			 	FileInputStream fi = new FileInputStream(fromFile);
    			    BufferedInputStream in = new BufferedInputStream(fi);  
    			    FileOutputStream fo = new FileOutputStream(savePath +"/"+imageName);      
    			    BufferedOutputStream out = new BufferedOutputStream(fo);  
    			    byte[] buffer = new byte[4096];  
    			    int len;  
    			    // Reads up to 4096 bytes at a time until read returns -1 at end of file.
    			    len = in.read(buffer);  
    			    while (len != -1)  
    			    {  
    			        out.write(buffer, 0, len);  
    			        len = in.read(buffer);  
    			    }  
    			    // Closing the buffered output first flushes its buffer to the file.
    			    out.close();  
    			    fo.close();  
    			    in.close();  
    			    fi.close();  
    			    // The copy runs on the main thread inside onClick; only the toast goes through
    			    // the handler.
    			    sendMessage(SAVE_SUCCESS);
    			    //隐式意图，发送广播，图库会更新图片
    			    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    			    Uri uri = Uri.fromFile(saveFile);
    			    intent.setData(uri);
    			    // The scan request makes the gallery index the new file.
    			    sendBroadcast(intent);
    			} catch (Exception e) 
    			{
				e.printStackTrace();
				//复制中断：删掉不完整的图片，否则下次会说图片已存在
				saveFile.delete();
				sendMessage(SAVE_FAILED);
			}
    	}else{
    		sendMessage(IMAGE_EXIST);
    	}
	}
	/** 开启下滑菜单时 */
	public void startAnimation() {
		isZhezhao.setVisibility(View.VISIBLE);
		TranslateAnimation animation=new TranslateAnimation(0, 0, 0, viewGroupBottomMargin);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(350);
		// Fill-after keeps the view at its end position until onAnimationEnd moves it there by
		// layout.
		animation.setFillAfter(true);
		// Clearing any running slide first stops an unfinished close from fighting this one.
		isOptionViewGroup.clearAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) isOptionViewGroup.getLayoutParams(); 
				// Setting the margin to 0 places the view by layout where the animation left it.
				// Clearing the animation then drops the translated offset, so the shift is not
				// applied twice.
				frameParams.bottomMargin = 0; 
				isOptionViewGroup.setLayoutParams(frameParams);
				isOptionViewGroup.clearAnimation();
			}
		});
		isOptionViewGroup.startAnimation(animation);
		
	}
	/** 关闭下滑菜单时 */
	public void closeAnimation()
	{
		// Reverses startAnimation by the same distance in the opposite direction.
		TranslateAnimation animationReverse=new TranslateAnimation(0,0, 0, -viewGroupBottomMargin);
		animationReverse.setInterpolator(new LinearInterpolator());
		animationReverse.setDuration(350);
		animationReverse.setFillAfter(true);
		isOptionViewGroup.clearAnimation();
		animationReverse.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) isOptionViewGroup.getLayoutParams(); 
				// Restores the margin read in initData, the menu's closed position.
				frameParams.bottomMargin = viewGroupBottomMargin; 
				isOptionViewGroup.setLayoutParams(frameParams);
				isCancelBtn.clearAnimation();
				// The overlay stays visible, and keeps catching touches, until the slide finishes.
				isZhezhao.setVisibility(View.GONE);
			}
		});
		isOptionViewGroup.startAnimation(animationReverse);
	}
}
