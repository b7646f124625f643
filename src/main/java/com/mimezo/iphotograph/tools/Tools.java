/*
 * Static helpers: a recursive delete and a recursive size of a file tree, both walking directories
 * depth-first, plus a two-button confirmation dialog.
 */
package com.mimezo.iphotograph.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

public class Tools {
    // 递归删除所有的空目录及文件
    public static boolean deleteDir(File dir) {  
        // Children go first because File.delete only succeeds on an empty directory; the first
        // child that fails stops the walk and returns false, leaving the rest in place. A plain
        // file skips the loop and is deleted directly.
        if (dir.isDirectory()) {  
            String[] children = dir.list();  
            //递归删除目录中的子目录下  
            for (int i=0; i<children.length; i++) {  
                boolean success = deleteDir(new File(dir, children[i]));  
                if (!success) {  
                    return false;  
                }  
            }  
        }  
        //目录此时为空，可以删除  
        return dir.delete();  
    }  
    // 提示框
    public static void showAlertDialog(Context context, String message,
            DialogInterface.OnClickListener listener) {
        // The positive button calls the given listener; the negative button gets null, so it only
        // dismisses.
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setTitle("提示");
        myAlertDialog.setMessage(message);
        myAlertDialog.setPositiveButton("确定", listener);
        myAlertDialog.setNegativeButton("取消", null);
        myAlertDialog.show();
    }  
    
    // 计算文件或目录的大小（Mb），目录则遍历其中所有内容
    public static  double getDirSize(File file) { 
        double size = 0;
        
        // A missing path prints a message and contributes 0 instead of failing.
        if (file.exists()) {  
    
            if (file.isDirectory()) {  
                //如果是目录，则递归计算其内容的总大小
                for (File f : file.listFiles()) {  
                    size += getDirSize(f);  
                }   
            }else {//如果是文件  
                // Bytes divided by 1024 twice gives mebibytes, e.g. 2,097,152 bytes is 2.0;
                // directories add up their children's values.
                size = (double)file.length()/1024/1024; //返回值为：Mb
            } 
        } else{  
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");  
        }  
    
        return size;  
    
    }  
}
