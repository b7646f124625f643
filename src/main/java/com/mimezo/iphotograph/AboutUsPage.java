/*
 * Shows the about screen with a back button and a tappable content block. Both views get the same
 * touch and click listeners. On touch, each view changes colour while pressed as visual feedback.
 * On click, the back button closes the screen, and the content block opens an email composer with
 * a preset subject and body.
 */
package com.mimezo.iphotograph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class AboutUsPage extends Activity implements View.OnTouchListener,View.OnClickListener{
	public Button auBackBtn;
	public LinearLayout auNrhz;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_page);
		initData();
	}
	
	public void initData(){
		auBackBtn = (Button)findViewById(R.id.aubackbtn);
		auBackBtn.setOnTouchListener(this);
		auBackBtn.setOnClickListener(this);
		
		auNrhz = (LinearLayout)findViewById(R.id.aunrhz);
		auNrhz.setOnTouchListener(this);
		auNrhz.setOnClickListener(this);
	}
	
	/**
	 * Returning false leaves the touch event unconsumed, so the same press still reaches onClick.
	 * Only DOWN and UP change colour, so a press that ends in CANCEL keeps the pressed colour.
	 */
	public boolean onTouch(View v,MotionEvent event){
		switch(v.getId()){
		case R.id.aubackbtn:
			if(event.getAction() == MotionEvent.ACTION_UP){
				auBackBtn.setTextColor(Color.rgb(255, 255, 255));
			}else if(event.getAction() == MotionEvent.ACTION_DOWN){
				auBackBtn.setTextColor(Color.rgb(251, 155, 5));
			}
			break;
		case R.id.aunrhz:
			if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}else if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundColor(Color.rgb(196, 196, 198));
			}
			break;
		}
		return false;
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.aubackbtn:
			finish();
			break;
		case R.id.aunrhz:
			try {
				// ACTION_SENDTO with a mailto Uri is handled only by email apps. If none is
				// installed, startActivity throws, and the catch turns that into a toast instead
				// of a crash.
				Intent data=new Intent(Intent.ACTION_SENDTO);
	            data.setData(Uri.parse("mailto:contact@mail.example"));
	            data.putExtra(Intent.EXTRA_SUBJECT, "【摄影集】合作项目");
	            data.putExtra(Intent.EXTRA_TEXT, "关于【摄影集】应用：\n");
	            startActivity(data); 
			} catch (Exception e) {
				Toast.makeText(this, "无法链接到邮件APP！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
}
