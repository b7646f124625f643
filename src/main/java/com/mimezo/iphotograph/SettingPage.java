/*
 * Shows a settings screen with four tappable rows and a back button, and reports the size of the
 * app's private img folder in megabytes. initData binds each view to this activity as both touch
 * and click listener. onTouch only recolors the pressed view and then lets the same tap reach
 * onClick, which dispatches by view id. The cache row asks for confirmation through
 * Tools.showAlertDialog, and clearCacheListener deletes the folder with Tools.deleteDir and
 * refreshes the size label, using the same imgPath that initData sets.
 */
package com.mimezo.iphotograph;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimezo.iphotograph.tools.Tools;

import java.io.File;
import java.text.DecimalFormat;

public class SettingPage extends Activity implements View.OnTouchListener, View.OnClickListener {
    public LinearLayout spYjfk;
    public LinearLayout spJcgx;
    public LinearLayout spQlhc;
    public LinearLayout spGywm;
    public Button spBackBtn;
    public TextView spTotalSizeText;
    /**
     * Absolute path of the img folder under the internal files dir, ending with a slash; set in
     * initData and reused by the click and dialog handlers, so it must be set before any click is
     * handled.
     */
    public String imgPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page);
        // Must run after setContentView, since findViewById returns null before the layout is
        // inflated and the listener calls would then fail.
        initData();
    }
    
    // 初始化控件及数据
    public void initData(){
        spYjfk = (LinearLayout) findViewById(R.id.spyjfk);
        spYjfk.setOnTouchListener(this);
        spYjfk.setOnClickListener(this);
        spJcgx = (LinearLayout) findViewById(R.id.spjcgx);
        spJcgx.setOnTouchListener(this);
        spJcgx.setOnClickListener(this);
        spQlhc = (LinearLayout) findViewById(R.id.spqlhc);
        spQlhc.setOnTouchListener(this);
        spQlhc.setOnClickListener(this);
        spGywm = (LinearLayout) findViewById(R.id.spgywm);
        spGywm.setOnTouchListener(this);
        spGywm.setOnClickListener(this);
        spBackBtn = (Button) findViewById(R.id.spbackbtn);
        spBackBtn.setOnTouchListener(this);
        spBackBtn.setOnClickListener(this);
        spTotalSizeText = (TextView) findViewById(R.id.sptotalsizetext);
        // Sums file lengths in megabytes recursively through Tools.getDirSize; a missing folder
        // yields 0.
        imgPath = getFilesDir().getAbsolutePath() + "/img/";
        //获得img文件夹大小
        double totalSize = Tools.getDirSize(new File(imgPath));
        DecimalFormat dcmFmt = new DecimalFormat("0.00");
        // Two fixed decimals, so 1,572,864 bytes gives 1.5 and shows "1.50MB", while anything
        // below 0.005 shows "0.00MB".
        spTotalSizeText.setText(dcmFmt.format(totalSize) + "MB");
    }
    // 重载OnTouch事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handles press feedback only: DOWN sets the pressed color, UP restores the normal one,
        // and other actions leave the color as it is.
        switch(v.getId()){
        // 返回按钮
        case R.id.spbackbtn:
            if (event.getAction() == MotionEvent.ACTION_UP) {
                spBackBtn.setTextColor(Color.rgb(255, 255, 255));
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                spBackBtn.setTextColor(Color.rgb(251, 155, 5));
            }
            break;  
        // 意见反馈,检查更新,清理缓存,关于我们
        case R.id.spyjfk:
        case R.id.spjcgx:
        case R.id.spqlhc:
        case R.id.spgywm:
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(Color.rgb(255, 255, 255));
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.rgb(196, 196, 198));
            }
            break;  
            
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // and onClick fires after release.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.spbackbtn:
            SettingPage.this.finish();
            break;
        case R.id.spyjfk:
            try {
                // ACTION_SENDTO with a mailto URI targets mail apps only; if none can handle it,
                // startActivity throws and the toast below is shown instead.
                Intent sendEmail = new Intent(Intent.ACTION_SENDTO);
                sendEmail.setData(Uri.parse("mailto:feedback@mail.example")); 
                sendEmail.putExtra(Intent.EXTRA_SUBJECT, "【摄影集】应用问题");
                sendEmail.putExtra(Intent.EXTRA_TEXT, "关于【摄影集】应用，我有以下问题：\n");
                startActivity(sendEmail);
            } catch (Exception e) {
                Toast.makeText(this, "无法链接到邮件APP！", Toast.LENGTH_LONG).show();
            }
            
            break;
        // 检查更新
        case R.id.spjcgx:
            //目前版本已是最新
            Toast.makeText(this, "您的版本已是最新！", Toast.LENGTH_LONG).show();
            break;
        // 清理缓存
        case R.id.spqlhc:
            // Confirmation is asked only when the folder's total is nonzero; a missing folder, or
            // one holding only empty files, gives 0.0 and the tap does nothing.
            if (Tools.getDirSize(new File(imgPath)) !=0.0) {
                Tools.showAlertDialog(this, "确定清理缓存？", clearCacheListener);  
            }
            break;
            
        // 点击关于我们
        case R.id.spgywm:
            Intent intent = new Intent(SettingPage.this, AboutUsPage.class);
            startActivity(intent);
            break;
        }
    }
        
    
    /**
     * Runs only for the dialog's positive button, since showAlertDialog attaches it there and
     * gives the negative button no listener.
     */
    DialogInterface.OnClickListener clearCacheListener = new DialogInterface.OnClickListener() {  
        public void onClick(DialogInterface dialog, int which) {  
            // 清理缓存img文件夹
            boolean deleteResult=false;
            try {
                // deleteDir removes the img folder itself as well as its contents, so the
                // recomputed size below is normally 0 and shows "0.00MB"; an exception is printed
                // and leaves deleteResult false, which reports failure.
                deleteResult = Tools.deleteDir(new File(imgPath));
            } catch (Exception e) {                
                e.printStackTrace();
            }
            if (deleteResult) {
                Toast.makeText(SettingPage.this, "清理成功！", Toast.LENGTH_LONG).show();
                //获得img文件夹大小
                double totalSize = Tools.getDirSize(new File(imgPath));
                DecimalFormat dcmFmt = new DecimalFormat("0.00");
                spTotalSizeText.setText(dcmFmt.format(totalSize) + "MB");
            }else{
                Toast.makeText(SettingPage.this, "清理失败！", Toast.LENGTH_LONG).show();
            }
        }  
    };   
}
