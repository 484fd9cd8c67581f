/*
 * Shows a notice with a title, a scrollable message and an OK button, but only when
 * ManyUtils.isTopActivity reports true; otherwise it closes at once. Every exit (OK, back key or
 * that early close) goes through activityFinish, which broadcasts FROM_SYSNOTIVE_ACTIVITY before
 * finishing, so listeners learn of each close.
 */
package com.solrifen.njau.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;

public class SysNoticeActivity extends UMActivity {
    private Button mOk;
    private TextView mMsg ,mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		acceptCommentShowDisable();
        setContentView(R.layout.sysnoticefactivitylayout);  
        try {
			// Applies only from API 12 up; stops a touch outside the window from closing it, which
			// would skip the broadcast in activityFinish.
			if(android.os.Build.VERSION.SDK_INT>11){
				this.setFinishOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        Init();
    }
    
    private void Init() {
        LogUtil.getLogger().d("Init...:"+ManyUtils.isTopActivity(this));
        if (ManyUtils.isTopActivity(this)) {   
            LogUtil.getLogger().d("SysNoticeActivity app in fornt"); 
            mOk = (Button) findViewById(R.id.sysnoteivce_ok);
            mMsg = (TextView) findViewById(R.id.sysnoteivce_msg); 
            mTitle = (TextView) findViewById(R.id.top_title); 
            
            String msg = "" ,title = "" ;
            Intent intent= this.getIntent();
            try {
            	// A missing extra becomes an empty string, so the views never receive null.
            	msg = intent.getStringExtra("sys_notice_contant") == null ? "" : intent.getStringExtra("sys_notice_contant");
            	title = intent.getStringExtra("sys_notice_title") == null ? "" : intent.getStringExtra("sys_notice_title");
			} catch (Exception e) {
				e.printStackTrace(); 
				msg = "";
				title = "";
			} 
            mMsg.setText(msg);  
            // Lets a long message scroll inside the TextView instead of growing the layout.
            mMsg.setMovementMethod(ScrollingMovementMethod.getInstance());		
            mTitle.setText(title);
            mOk.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				activityFinish();
    			}
    		});
        } else {
            LogUtil.getLogger().d("not in");
            activityFinish();
        }
    }
    
    protected void onDestroy() {
		super.onDestroy();
	}
    
    /**
     * The broadcast goes out before defaultFinish, so receivers hear of the close while this
     * activity still exists.
     */
    private void activityFinish() {
        Intent intent=new Intent("FROM_SYSNOTIVE_ACTIVITY");
        this.sendBroadcast(intent);
        defaultFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the broadcast first, then still falls through to the default key handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            activityFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
