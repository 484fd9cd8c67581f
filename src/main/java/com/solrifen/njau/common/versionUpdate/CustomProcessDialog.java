/*
 * Downloads an APK on a background thread while showing a progress bar, then checks its signatures
 * against the installed app and launches the system installer. onCreate builds the views and
 * starts the thread. The thread keeps size and byte counts in shared fields and posts codes 0–3 to
 * a main-thread Handler. The Handler sets up and advances the bar, and tells the
 * IDialogClickCaller about success through onOK or failure through onError. The cancel button
 * reports onCancle and clears a flag that the download loop checks after each chunk.
 */
package com.solrifen.njau.common.versionUpdate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * 进度的对话框 
 * 
 */
public class CustomProcessDialog extends Dialog implements 
	                          android.view.View.OnClickListener
{
    // 调用者标签，用于通知调用者下载结果 
    private IDialogClickCaller mIDialogCaller;
    //  对话框上边的当前下载进度
    private TextView mTVDownLoadProcess;
    //  对话框中间的进度条
    private ProgressBar mPProcessBar;
    // 对话框下边取消按钮
    private Button mBCancel;
    
    private LinearLayout content;
    private Context mContext ;
    
    // 对话框类型，回传给调用者
    private int mDialogType = 0;
    
    private Thread mThread; 
    private String mDownLoadurl=""; //下载地址
    /**
     * Day-precision stamp, so every download on the same day writes to the same file name.
     */
    private String mNowTime = getNowTime();  //时间标示文件用到
    /**
     * Must match the path that downloadFile builds, because installApk reads only this field.
     */
    private final String saveFileName = Environment.getExternalStorageDirectory().getPath()+"/update/"+mNowTime+"_updata.apk" ;  //下载路径和保存名字
    /**
     * Written by the download thread and read by the Handler on the main thread; reset to 0 after
     * success or failure.
     */
    private int mFileSize=0; //所下载的文件的总大小
    private int mHasDownloadSize=0; //已下载的内容
    /**
     * Cleared by the cancel button; the loop checks it only after writing a chunk, so one more
     * chunk may land.
     */
    private boolean mDownLoadControlFlag = true;
    
    /**
     * Static, so it already exists when the instance initializer of mNowTime calls getNowTime().
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    /**对话框构造函数
     * 
     * @param context 上下文
     * @param caller 调用者标签，用于通知调用者下载结果
     * @param url 升级版本网址
     * @param type 对话框类型
     */
    public CustomProcessDialog(Context context, IDialogClickCaller caller, 
    								String url,int type) 
    {
        super(context, 2131427466);
        
        mIDialogCaller = caller;
        mContext = context;
        mDialogType = type;
        mDownLoadurl = url;
    }

    /**处理下载线程回传的进度数据并更新到界面
     * 
     */
    private Handler handler =  new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 0: //设置进度条最大值，以及显示初始数据
                {
                	LogUtil.getLogger().d("mPProcessBar.setMax(mFileSize):"+mFileSize);
                    // Code 0 is sent before any code 1, so the maximum is set before progress
                    // updates arrive.
                    mPProcessBar.setMax(mFileSize);
                    mPProcessBar.setProgress(0);
                    break;
                }
                case 1: //更新进度条
                {
                    mPProcessBar.setProgress(mHasDownloadSize);
                    // Widened to long before multiplying, so large files cannot overflow int. For
                    // example, 30,000,000 bytes × 100 exceeds the int maximum. mFileSize is at
                    // least 1 whenever code 1 is sent.
                    int res = (int)((long)mHasDownloadSize*100/mFileSize);
                    mTVDownLoadProcess.setText(res+"%");
                    break;
                }
                case 2: //下载完成，开始安装
                {
                	mHasDownloadSize = 0;
                    mFileSize = 0;
                    // The caller hears success before the installer starts.
                    mIDialogCaller.onOK(mDialogType);
		    installApk();
                    break;
                }
                case 3: //网络问题或sdcard问题
                {
                	mHasDownloadSize = 0;
                    mFileSize = 0;
                    mIDialogCaller.onError(mDialogType);
                    break;
                }
            }
    
            super.handleMessage(msg);
        }
    };
    
    /**安装下载好的安装包
     * 
     */
    private void installApk()
    {
	  // Returns without any callback if the file is missing.
	  File apkfile = new File(saveFileName);
	  if (!apkfile.exists())
	  {
		  return;
	  }
	  Intent i = new Intent(Intent.ACTION_VIEW);
	  // Needed because mContext may not be an Activity, and starting an activity from a
	  // non-Activity context requires a new task.
	  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  i.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
	  mContext.startActivity(i);
      if (CustomProcessDialog.this.isShowing())
      {  
           dismiss();
      }
    }
    
    /**网络下载安装包
     * 
     */
    private void downloadFile()
    { 
      InputStream is = null;
      FileOutputStream fos = null;
      try
      {              
    	  String fileName = mNowTime+"_updata.apk";
	      File tmpFile = new File(Environment.getExternalStorageDirectory().getPath() + "/update");
		  if (!tmpFile.exists())
		  {
			  tmpFile.mkdir();
		  }
          final File file = new File(Environment.getExternalStorageDirectory().getPath()+"/update/"+fileName);
          
          URL u = new URL(mDownLoadurl);
          LogUtil.getLogger().d("url:"+u);
          URLConnection conn = u.openConnection(); 
          is = conn.getInputStream();
          LogUtil.getLogger().d("InputStream:"+is);
	          
	      // getContentLength returns -1 when the size is unknown. That case, a zero length and a
	      // null stream all report failure through code 3.
	      mFileSize = conn.getContentLength();//根据响应获取文件大小
          LogUtil.getLogger().d("mFileSize:"+mFileSize);
          if(mFileSize<1 || is==null)
          {
        	  sendMessage(3);
        	  return;
          }
	          
          sendMessage(0);
          fos = new FileOutputStream(file);
          byte[] bytes = new byte[1024];
          int len = 0;
          // Reads at most 1024 bytes per read and posts code 1 once per chunk.
          while((len=is.read(bytes))!=-1 )
          {
                  fos.write(bytes, 0, len);
                  fos.flush(); 
                  mHasDownloadSize += len;
                  sendMessage(1);
                  if(!mDownLoadControlFlag)
                  {
                	  // Cancelling returns without sending 2 or 3, leaving a partial file; the
                	  // finally block still closes both streams.
                	  return;
                  }
          }
                  
          // Closed before the signature check so the file is complete on disk; the finally block
          // closing them again does nothing harmful.
          is.close();
          fos.close();
          // A rejected archive is deleted and reported with the same code 3 as a network failure.
          if(!isSignedLikeThisApp(file))
          {
              file.delete();
              sendMessage(3);
              return;
          }
          sendMessage(2);
          
      }
      catch(Exception e)
      {
          // Any exception, from URL parsing, the connection or storage, is reported as code 3.
          sendMessage(3);
          e.printStackTrace();
      }
      finally
      {
          try { if (is != null) is.close(); } catch (Exception e) { }
          try { if (fos != null) fos.close(); } catch (Exception e) { }
      }
    }
    
    /**
     * Returns true only when the archive declares this app's package name and its signature set
     * equals the installed app's set. Comparing sets makes order irrelevant. Missing data or any
     * exception yields false.
     */
    private boolean isSignedLikeThisApp(File apk)
    {
        try
        {
            PackageManager pm = mContext.getPackageManager();
            String pkg = mContext.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !pkg.equals(archive.packageName))
            {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0)
            {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    private void initDownLoad()
    {
         // The download runs off the main thread, since network I/O on the main thread throws
         // NetworkOnMainThreadException.
         mThread = new Thread(new Runnable()
         { 
              public void run() 
              { 
            	  downloadFile(); 
             }
          });
          
          mThread.start();
    }
    
    
    /**
     * Hides the content panel and makes the bar determinate; its maximum comes later from code 0.
     */
    private void initView()
    {
    	content = (LinearLayout)findViewById(2131165384);
    	content.setVisibility(View.GONE);
        mBCancel = (Button) findViewById(2131165321);
        mBCancel.setOnClickListener(this);
        
        mTVDownLoadProcess = (TextView) findViewById(R.id.process);
        
        mPProcessBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        mPProcessBar.setVisibility(View.VISIBLE);
        mPProcessBar.setIndeterminate(false);
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId()) 
        {
        case 2131165321:
            mIDialogCaller.onCancle(mDialogType); 
            // The flag is cleared after the callback; the thread sees it only once its current
            // read returns.
            mDownLoadControlFlag = false;
            dismiss();
            break;
        }
    }
    
    /**显示对话框
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2130903076);
        setCancelable(false); 
        
        mDownLoadControlFlag = true;
        
        // 初始化对话框内容 
        initView();
        initDownLoad();
    }
    
    /**向主线程发送消息，由handleMessage更新界面
     * 
     * @param what
     */
    private void sendMessage(int what) 
    {    
          // Only the code travels in the message; the byte counts are passed through the shared
          // fields.
          Message m = new Message();
          m.what = what;
          handler.sendMessage(m);
    }
    /**
     * Day-precision stamp used to name the downloaded file.
     */
    public static String getNowTime()
    {
   	    
	     Date now = new Date(); 
	     return dateFormat.format(now);
    }
}
