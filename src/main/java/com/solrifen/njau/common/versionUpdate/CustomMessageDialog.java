/*
 * Shows a titled message dialog with two buttons, picking its title, button labels and body by a
 * type index. It reports which button was pressed to an IDialogClickCaller, passing the same type
 * back. The caller creates it with a type and, for types 0 and 1, calls SetDialogUpdateContent
 * before show(), because onCreate copies the body into the view only once. Each button press calls
 * the caller first and then dismisses the dialog.
 */
package com.solrifen.njau.common.versionUpdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrifen.njau.R;

/**
 * 通用对话框 
 * 
 */
public class CustomMessageDialog extends Dialog
{
	// 调用者标签，用于通知调用者点击结果 
    private IDialogClickCaller mIDialogCaller;
    // 对话框上边标题
    private TextView mTitle;
    // 对话框上边提示内容
    private TextView mTContent;
    // 对话框上边按钮：确定
    private Button mBOk;
    // 对话框上边按钮：取消
    private Button mBCancle;
    // 对话框类型，0：普通升级；1：强制升级；2：升级失败（重试/取消）；3：升级失败（重试/退出）；5：无需升级
    private int mDialogType = 0;
    
    /**
     * 升级对话框 内容列表
     */
    private String[] mTitleTx = {"版本升级提醒","强制升级提示","网络故障","网络故障","升级提示","升级提示"};
    /**
     * Rows are indexed by dialog type, like mTitleTx, so the type must be 0..5. Column 0 labels
     * the confirm button and column 1 labels the cancel button; type 1 has an empty second label
     * because that button is hidden.
     */
    private String[][] mBtttonTx = {
     /*0*/  {"现在升级", "稍后再说"},
     /*1*/  {"现在升级", ""},
     /*2*/  {"重试","取消"},
     /*3*/  {"重试","退出"},
     /*4*/  {"取消","退出"},
     /*5*/  {"取消","退出"}
    };
    
    /**
     * Body for types 0 and 1, filled only by SetDialogUpdateContent; it stays null until that
     * call.
     */
    private String mContent; 
    private String mException = "网络故障，升级已被迫中断!";
    private String mNoneedUpdate = "已是最新版本，无需升级！";
    
    /**对话框构造函数
     * 
     * @param context 上下文
     * @param caller 调用者标签，用于通知调用者点击结果
     * @param dialogtype 对话框类型
     */
	public CustomMessageDialog(Context context, 
			IDialogClickCaller caller, int dialogtype) 
	{
		super(context, 2131427466);
		
		// Only stores the caller and type here; views do not exist until onCreate runs initView.
		mIDialogCaller = caller;
		mDialogType = dialogtype;
	}

	/**设置升级版本内容
	 * 
	 * @param versionName
	 * @param apkSize
	 * @param upgradeDesc
	 */
	public void SetDialogUpdateContent(String versionName,String apkSize,
			String upgradeDesc)
	{
		// Must run before show(). For any type other than 0 or 1 it leaves mContent untouched.
		// Example: type 0 with versionName "2.1" and apkSize "5M" yields the new-version line, a
		// size line, a blank line, then the upgrade description.
		if(mDialogType == 0)
		{
			mContent = "发现新版本：" + versionName + 
			"\n大小：" + apkSize + "\n \n升级功能：\n"+upgradeDesc;
		}else if(mDialogType == 1)
		{
			mContent = "发现新版本：" + versionName + 
			"\n大小：" + apkSize +
			"\n \n 此刻重大改版，您必须升级到新版本才能继续使用，开始安装？";
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置对话框就无标题
        setContentView(2130903074);
        
        initView();
    }
    
    /**绘制对话框
     * 
     */
    private void initView() 
    {
        mTitle = (TextView) findViewById(R.id.title);
        // Direct array lookup, so a type outside 0..5 throws ArrayIndexOutOfBoundsException here.
        mTitle.setText( mTitleTx[mDialogType] );
        mBOk = (Button) findViewById(R.id.commit);
        mBOk.setText( mBtttonTx[mDialogType][0].toString() );
        mBCancle = (Button) findViewById(2131165387);
        mBCancle.setText(mBtttonTx[mDialogType][1].toString());
        mTContent = (TextView) findViewById(2131165385);
        
        // Every listed case disables back-key cancelling, so the dialog closes only through a
        // button and the caller always gets a callback. A type with no case keeps the layout's own
        // body text and cancel setting.
        switch(mDialogType)
        {
            case 0:
            {
                mTContent.setText(mContent);
                setCancelable(false); 
                break;
            }
            case 1:
            {
                mTContent.setText(mContent);
                // A forced upgrade hides cancel, leaving confirm as the only exit.
                mBCancle.setVisibility(View.GONE);
                setCancelable(false);
                break;
            }
            case 2://网络故障，请重试
            {
                mTContent.setText(mException);
                mBCancle.setBackgroundResource(R.drawable.com_bt_cancel);
                setCancelable(false);
                break;
            }
            case 3:
            {
                mTContent.setText(mException);
                setCancelable(false); 
                break;
            }
            case 5:
            {
                mTContent.setText(mNoneedUpdate);
                mBCancle.setVisibility(View.GONE);
                setCancelable(false);
                break;
            }
        } 
        // Listeners are attached last because they use mBOk and mBCancle, which are assigned
        // above.
        initClickListener();
    }
    
    /**初始化按钮监听事件
     * 
     */
    private void initClickListener()
    {
        // 点击确定
        mBOk.setOnClickListener(new View.OnClickListener() 
        {
        		@Override
            public void onClick(View v) 
                {
        	        // The caller runs before dismiss, so it can open the next dialog, such as the
        	        // download dialog, straight away.
        	        mIDialogCaller.onOK(mDialogType); 
        	        dismiss();
                }
        });
        
        // 点击取消
        mBCancle.setOnClickListener(new View.OnClickListener() 
        {
        		@Override
                public void onClick(View v) 
                {
        	        mIDialogCaller.onCancle(mDialogType); 
        	        dismiss();
                }
        });
    }
}
