/*
 * Runs the home screen: a five-image carousel that advances by itself, ten category thumbnails,
 * and a settings button. A background loop wakes every five seconds and starts a short-lived
 * thread, which posts VIEWPAGER_RUN to the handler; the handler moves the pager on the main
 * thread. Each page change then updates the caption and dot indicators. Tapping a carousel image
 * stores its article id and page URL in static fields before ImageShowPage opens. Tapping a
 * category stores its key in imgType before ListPage opens. These statics, and the two category
 * maps, outlive this activity instance.
 */
package com.mimezo.iphotograph;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class HomePage extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	public ViewPager mViewPager;
	/**
	 * One indicator per carousel page, so its length must equal the adapter's count of five;
	 * onPageSelected indexes it with the page number.
	 */
	public ImageView[] dot = new ImageView[5];
	public ImageView guannianImg,shangyeImg,dawuImg,jishiImg,shenghuoImg,fengjingImg,renxiangImg,
	zhuangxingImg,yejingImg,ertongImg;
	public Button hpSettingBtn;
	public TextView viewpagerText;
	/**
	 * pageUrl and articleId are parallel arrays, aligned by index with the carousel images a to e
	 * and with the titles in onPageSelected.
	 */
	public static String[] pageUrl;
	public static String[] articleId;
	public static String selectArticleId;
	public static String selectPageUrl;
	/**
	 * Filled by instantiateItem with each page's own index, so entry n always holds n once page n
	 * has been created.
	 */
	public static int[] imgIdentifier;
	public static Map<String,String> imgTypeId;//存储代表某些图片类型的数字（网站提供）
	public static Map<String,String> imgTypeText;//存储代表某些图片类型的汉字（网站显示）
	public static String imgType;//当前页面图片类型
	public static final int VIEWPAGER_RUN = 21;//定义一个常量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		initData();
	}
	
	//定义文本消息对列 从线程中发送消息到主线程中，更新UI
    public void sendMessage(final int what){
        // Each call starts a new thread that waits 700 ms and then posts the message, so the page
        // switch happens shortly after the loop's five-second tick.
        new Thread(new Runnable(){//启动一个新的子线程
			@Override
			public void run() {
				try{
					Thread.sleep(700);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				//新建一个Message对象，Message对象携带数据
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);//发送消息
			}
        }).start();
    }
  
    //处理消息对列 在主线程中
    public Handler handler = new Handler(){
    	// Runs on the main thread, because the Handler is created during activity construction, so
    	// it may touch the ViewPager directly.
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case VIEWPAGER_RUN://处理ViewPager的像跑马灯一样一直自动切换的功能-需要开启一个新的子线程
    			int i = mViewPager.getCurrentItem();//gain the current item
    			// Pages are 0 to 4: items 0 to 3 move forward by one, and item 4 wraps back to 0,
    			// so the carousel cycles 0→1→2→3→4→0.
    			if(i<=3){
    				i++;
        			mViewPager.setCurrentItem(i);//set i item
    			}else{
    				mViewPager.setCurrentItem(0);
    			}
    			break;
    		}
    	}
    };
	
	
	//初始化数据
	private void initData(){
		// Dot 0 starts black, and the caption is set below, because page 0 is shown first and
		// onPageSelected does not fire for the initial page.
		dot[0] = (ImageView)findViewById(R.id.dot0);
		dot[0].setImageResource(R.drawable.blackdot);
		dot[1] = (ImageView)findViewById(R.id.dot1);
		dot[1].setImageResource(R.drawable.whitedot);
		dot[2] = (ImageView)findViewById(R.id.dot2);
		dot[2].setImageResource(R.drawable.whitedot);
		dot[3] = (ImageView)findViewById(R.id.dot3);
		dot[3].setImageResource(R.drawable.whitedot);
		dot[4] = (ImageView)findViewById(R.id.dot4);
		dot[4].setImageResource(R.drawable.whitedot);
		
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		viewpagerText = (TextView)findViewById(R.id.viewpagertext);
		
		viewpagerText.setText("【观念摄影】液体雕塑--暗夜精灵Ⅳ");
		pageUrl = new String[]{
				"http://photo.poco.cn/lastphoto-htx-id-2893225-p-0.xhtml",
				"http://photo.poco.cn/lastphoto-htx-id-4904099-p-0.xhtml",
				"http://photo.poco.cn/lastphoto-htx-id-5102095-p-0.xhtml",
				"http://photo.poco.cn/lastphoto-htx-id-5189007-p-0.xhtml",
				"http://photo.poco.cn/lastphoto-htx-id-4832347-p-0.xhtml"
				};
		articleId = new String[]{
				"2893225",
				"4904099",
				"5102095",
				"5189007",
				"4832347"
		};
		//存储ImageView的标识符 例如0,1,2,3,4...
		imgIdentifier = new int[5];
		// The listener is attached before the adapter, so every later page change keeps the dots
		// and caption in step.
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setAdapter(new ImageAdapter());
		
		//设置图片类型
		guannianImg = (ImageView)findViewById(R.id.guannianimg);
		guannianImg.setOnClickListener(this);
		
		shangyeImg = (ImageView)findViewById(R.id.shangyeimg);
		shangyeImg.setOnClickListener(this);
		
		dawuImg = (ImageView)findViewById(R.id.dawuimg);
		dawuImg.setOnClickListener(this);
		
		jishiImg = (ImageView)findViewById(R.id.jishiimg);
		jishiImg.setOnClickListener(this);
		
		shenghuoImg = (ImageView)findViewById(R.id.shenghuoimg);
		shenghuoImg.setOnClickListener(this);
		
		fengjingImg = (ImageView)findViewById(R.id.fengjingimg);
		fengjingImg.setOnClickListener(this);
		
		renxiangImg = (ImageView)findViewById(R.id.renxiangimg);
		renxiangImg.setOnClickListener(this);
		
		zhuangxingImg = (ImageView)findViewById(R.id.zhuangxingimg);
		zhuangxingImg.setOnClickListener(this);
		
		yejingImg = (ImageView)findViewById(R.id.yejingimg);
		yejingImg.setOnClickListener(this);
		
		ertongImg = (ImageView)findViewById(R.id.ertongimg);
		ertongImg.setOnClickListener(this);
		
		//初始化存储代表某些图片类型的数字Map
		imgTypeId = new HashMap<String,String>();
		imgTypeText = new HashMap<String,String>();
		imgTypeId.put("guannian", "16");
		imgTypeText.put("guannian","观念摄影");
		
		imgTypeId.put("shangye", "10");
		imgTypeText.put("shangye","商业作品");
		
		imgTypeId.put("dawu", "12");
		imgTypeText.put("dawu","达物摄影");
		
		imgTypeId.put("jishi", "6");
		imgTypeText.put("jishi","纪实摄影");
		
		imgTypeId.put("shenghuo", "3");
		imgTypeText.put("shenghuo","生活百态");
		
		imgTypeId.put("fengjing", "5");
		imgTypeText.put("fengjing","魅力风景");
		
		imgTypeId.put("renxiang", "0");
		imgTypeText.put("renxiang","人像摄影");
		
		imgTypeId.put("zhuangxing", "14");
		imgTypeText.put("zhuangxing","妆型摄影");
		
		imgTypeId.put("yejing", "4");
		imgTypeText.put("yejing","夜景拍摄");
		
		imgTypeId.put("ertong", "18");
		imgTypeText.put("ertong","儿童摄影");
		
		hpSettingBtn = (Button)findViewById(R.id.hpsettingbtn);
		hpSettingBtn.setOnClickListener(this);
		
        // Started last, once mViewPager and the listeners are set, because the handler reads
        // mViewPager on the first tick.
        setViewPagerRun();
	}

	/**
	 * position must be 0 to 4, or the array index throws.
	 */
	public ImageView getImageView(int position){
		ImageView imageView = new ImageView(this);
		int[] images = new int[]{
			R.drawable.a,
			R.drawable.b,
			R.drawable.c,
			R.drawable.d,
			R.drawable.e
			};
		imageView.setImageResource(images[position]);
		return imageView;
	}
	
	@Override
	public void onPageScrollStateChanged(int index) {
		
	}
	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int index) {
		// Titles are indexed by page, in the same order as the images and pageUrl entries.
		String title[] = new String[]{
				"【观念摄影】液体雕塑--暗夜精灵Ⅳ",
				"【儿童摄影】李梦鱼的秋天",
				"【夜景拍摄】2016银河初体验",
				"【魅力风景】考洲洋风光",
				"【达物摄影】思念与等待"
				};
		viewpagerText.setText(title[index]);
		// Exactly one dot, the one at the selected index, is black; all the others are reset to
		// white.
		for(int i = 0;i < dot.length;i++){
			if(i==index){
				dot[i].setImageResource(R.drawable.blackdot);
			}else{
				dot[i].setImageResource(R.drawable.whitedot);
			}
		}
	}
	class ImageAdapter extends PagerAdapter{
		private int[] images = new int[]{
				R.drawable.a,
				R.drawable.b,
				R.drawable.c,
				R.drawable.d,
				R.drawable.e
				};
		@Override
		public int getCount() {
			return images.length;
		}
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ImageView img = new ImageView(container.getContext());
			img.setImageResource(images[position]);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// The view id is set to the page index, so the click listener below can read back
			// which page was tapped.
			img.setId(position);
			imgIdentifier[position] = position;
			container.addView(img,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the tapped view's id (0 to 4) with imgIdentifier to choose the
					// matching articleId and pageUrl. Tapping page 2, for example, stores
					// articleId[2] and pageUrl[2].
					if(v.getId()==imgIdentifier[0]){
						selectArticleId = articleId[0];//用于传给ImageShowPage存储图片文件使用
						selectPageUrl = pageUrl[0];
					}else if(v.getId()==imgIdentifier[1]){
						selectArticleId = articleId[1];
						selectPageUrl = pageUrl[1];
					}else if(v.getId()==imgIdentifier[2]){
						selectArticleId = articleId[2];
						selectPageUrl = pageUrl[2];
					}else if(v.getId()==imgIdentifier[3]){
						selectArticleId = articleId[3];
						selectPageUrl = pageUrl[3];
					}else if(v.getId()==imgIdentifier[4]){
						selectArticleId = articleId[4];
						selectPageUrl = pageUrl[4];
					}
					Intent intent = new Intent(HomePage.this,ImageShowPage.class);
					// The "from" extra is set to 1 for the ImageShowPage that opens.
					intent.putExtra("from", 1);
					HomePage.this.startActivity(intent);
				}
			});
			return img;
		}//end instantiateItem
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added, so pages scrolled out of range do
			// not pile up in the container.
			container.removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}
	}//end ImageAdapter
	

	@Override
	public void onClick(View v) {
		// Carousel images have their own listener, so only the category thumbnails arrive in this
		// branch.
		if(v instanceof ImageView){
			switch(v.getId()){
			case R.id.guannianimg:
				imgType = "guannian";
				break;
			case R.id.shangyeimg:
				imgType = "shangye";
				break;
			case R.id.dawuimg:
				imgType = "dawu";
				break;
			case R.id.jishiimg:
				imgType = "jishi";
				break;
			case R.id.shenghuoimg:
				imgType = "shenghuo";
				break;
			case R.id.fengjingimg:
				imgType = "fengjing";
				break;
			case R.id.renxiangimg:
				imgType = "renxiang";
				break;
			case R.id.zhuangxingimg:
				imgType = "zhuangxing";
				break;
			case R.id.yejingimg:
				imgType = "yejing";
				break;
			case R.id.ertongimg:
				imgType = "ertong";
				break;
			}
			// ListPage opens even if no case matched; imgType then keeps its previous value.
			Intent intent = new Intent(HomePage.this,ListPage.class);
			HomePage.this.startActivity(intent);
		}else if(v.getId() == R.id.hpsettingbtn){
			Intent intent = new Intent(HomePage.this,SettingPage.class);
			HomePage.this.startActivity(intent);
		}
	}
	
	/**
	 * volatile makes the main thread's write in onDestroy visible to the carousel loop thread.
	 */
	private volatile boolean isViewPagerRun = true;//界面销毁后轮播线程结束
	
	public void setViewPagerRun(){
		new Thread(){
			@Override
			public void run() {
				// The flag is checked only between sleeps. If it is cleared during a sleep, one
				// more message is still sent before the loop ends.
				while(isViewPagerRun){
					try{
						Thread.sleep(5000);
					}catch(Exception e){
						e.printStackTrace();
					}
					sendMessage(VIEWPAGER_RUN);
				}
			}
 	}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isViewPagerRun = false;
	}
	
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
			// exitTime starts at 0, so the first back press always shows the toast. A second press
			// within 2000 ms, for example 1500 ms later, exits instead.
			if((System.currentTimeMillis()-exitTime)>2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else{
				finish();
				// After finish(), System.exit(0) ends the whole process, not just this screen.
				System.exit(0);
			}
			isExit = true;
		}else{
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

}//end HomePage
