/*
 * Edits the alias shown for another user, identified by codeUser. findView reads the current alias
 * and codeUser from the intent and prefills the field. The OK button sends the edited text to the
 * modifyAlias service; a reply with state "1" copies the new text into
 * UserInfoHisActivity.nameEdit and Constants.USERNAMEREMARK, sets RESULT_OK and closes. The exit
 * button, the cancel button and the back key instead write the unchanged original alias into
 * nameEdit before closing.
 */
package com.solrifen.njau.activity.userdetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.usercenter.UserInfoHisActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.widget.BadgeView;
import com.solrifen.njau.common.widget.CustomToast;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;

public class UserNameEditActivity extends UMActivity {

    private Button mExit;
    private Button okButton; 
    private Button cancelButton;   
    private EditText edit3;
    private BadgeView badge;
    private BaseApplication base;
    //地址信息
    private static String MODIFY_ALIAS = "";
    /**
     * Both default to empty when the intent lacks the extra, so the request and the field never
     * receive null.
     */
    private String codeUser = "";
    private String aliasAttention = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        this.setContentView(2130903359);
        //获取全局变量
        base = (BaseApplication) getApplication();

        this.findView();
        this.addListener();
    }

    private void saveData() {
        //点击事件，调用API；
        MODIFY_ALIAS = "/sid/userDetailService/vid/modifyAlias?codeUser="+codeUser+"&aliasAttention="+Uri.encode(edit3.getText().toString());
        // Uri.encode percent-escapes the alias, so "a b" is sent as "a%20b". The full string is
        // kept in MODIFY_ALIAS because onHttpRequestSuccess recognises the reply by comparing its
        // url with it.
        this.get(MODIFY_ALIAS);
    }

    private void findView() {
        edit3 = (EditText) findViewById(R.id.editText3);
        // The badge is attached to edit3 with a transparent background; tapping it clears the
        // field (see addListener).
        badge = new BadgeView(this, edit3); 
        badge.setBackgroundResource(R.drawable.transparent);
        badge.setBadgeMargin(15, 8);
        badge.show();
        
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        mExit = (Button) findViewById(R.id.returnbutton);
        //加载显示内容
        Intent intent = this.getIntent();
        aliasAttention = intent.getStringExtra("aliasAttention")==null?"":intent.getStringExtra("aliasAttention");
        codeUser = intent.getStringExtra("codeUser")==null?"":intent.getStringExtra("codeUser");
        if(aliasAttention.length()>0){
    		edit3.setText(aliasAttention);
    	}
    }

    private void addListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveData();
            }
        });
        
        badge.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		edit3.setText("");
			}
        });
        
        mExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Writing back the original alias leaves nameEdit unchanged when the user closes
            	// the screen without saving.
            	UserInfoHisActivity.nameEdit = aliasAttention;
                finish();
            }
        });    

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	UserInfoHisActivity.nameEdit = aliasAttention;
                finish();
            }
        });    
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {      
        if (keyCode == KeyEvent.KEYCODE_BACK ) {    
        	UserInfoHisActivity.nameEdit = aliasAttention;
            finish();
        }     
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onHttpRequestSuccess(Object obj, final String url,
            final String state, final String status,
            final String data, final String msg) {
        super.onHttpRequestSuccess(obj, url, state, status, data, msg);
        //成功获取API返回信息
        if (url.equals(MODIFY_ALIAS)) {           
            // The dialog is dismissed before state is checked, so it closes for every reply to
            // this request; a state of "0" then leaves the screen open with no further action.
            base.dismissProgressDialog();
            if (("0").equals(state)) {
                if(msg.length()>0){
                }
            }else if ("1".equals(state)) {
            	// On state "1" the server message is shown as a toast, and the field's text
            	// becomes the new alias in both shared places before the result is set.
            	CustomToast.ShowToast(this, msg, Gravity.BOTTOM, 0, 50);
            	UserInfoHisActivity.nameEdit = edit3.getText().toString();
            	Constants.USERNAMEREMARK = edit3.getText().toString();
            	LogUtil.getLogger().d("nameEdit="+edit3.getText().toString());
            	this.setResult(RESULT_OK);
                finish();
            }
        }
    }
}
