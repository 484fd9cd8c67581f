/*
 * Shows a fixed about screen. onCreate drops the window title and inflates the layout. findView
 * then looks up the views and fills the title bar and version text, and addListener wires the two
 * title buttons. findView must run before addListener, because the listeners are attached to the
 * button fields that findView stores.
 */
package com.solrifen.njau.activity.usercenter;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.ManyUtils;

public class AboutActivity extends UMActivity{
	private TextView aboutVersion;
	private Button titleLeft;
	private Button titleRight;
	private TextView title;
	private TextView aboutText;
	
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        acceptCommentShowAble();
        findView();
        addListener();
    }
    
    private void findView()
    {
       aboutVersion = (TextView)findViewById(R.id.aboutVersion);
       
       titleLeft = (Button)findViewById(R.id.titleLeft);
       titleRight = (Button)findViewById(R.id.titleRight);
       title = (TextView)findViewById(R.id.title);
       
       titleLeft.setBackgroundResource(R.drawable.com_ic_back);
       title.setText(getString(R.string.activity_title_about));
       titleRight.setBackgroundResource(R.drawable.com_ic_home_ttb_btn);
       // The format string's argument is the literal "1.1", not a value read from the installed
       // package.
       aboutVersion.setText(getString(R.string.aboutversion, "1.1"));
       
       aboutText = (TextView)findViewById(R.id.aboutText);
       int SDK_INT = Build.VERSION.SDK_INT;
    }
    
    private void addListener()
    {
    	titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes only this screen and returns to whatever started it.
				finish();
			}
		});
    	titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManyUtils.toHome();
			}
		});
    }
}
