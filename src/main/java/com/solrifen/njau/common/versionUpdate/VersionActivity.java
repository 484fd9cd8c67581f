/*
 * Listens for a version-check broadcast, parses its JSON into a VersionEntity, and shows an
 * upgrade prompt. Upgrade type "1" gets the ordinary dialog and type "2" gets the forced one. The
 * activity is the IDialogClickCaller for every dialog it opens and chains them by type. Confirming
 * types 0 or 1 starts a download dialog of type 4, a download error opens failure dialog 2 or 3,
 * and cancelling a forced download reopens the forced prompt. The version offered in an ordinary
 * prompt is saved under "cancleNorVesion" when either button is pressed, so the same version is
 * not offered again.
 */
package com.solrifen.njau.common.versionUpdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrifen.njau.R;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.PreferencesUtil;

import org.json.JSONObject;

public class VersionActivity extends UMActivity implements IDialogClickCaller{
	/**
	 * Registered at most once through the mReceiverRegistered guard in onStart, and unregistered
	 * in onDestroy.
	 */
	private VersionCheckReceiver mVersionCheckReceiver = new VersionCheckReceiver();
	private boolean mReceiverRegistered = false;
	class VersionCheckReceiver extends BroadcastReceiver 
	{   
		    @Override    
		    public void onReceive(Context context, Intent intent)
		    { 
		 
		        String data = intent.getStringExtra("data");
		        String state = intent.getStringExtra("key_result");   
			    // Only a "1" result is processed; a JSON parse failure returns before anything is
			    // saved or shown.
			    if("1".equals(state))
			    { 
				    try 
				    {
				    	JSONObject json = new JSONObject(data);
					    // optString returns "" for a missing key, so these fields are never null
					    // and the equals calls below cannot throw on them.
					    mVerEn.upgradeType = json.optString("upgradeType");
					    mVerEn.versionName = json.optString("versionName");
					    mVerEn.apkSize = json.optString("apkSize");
					    mVerEn.upgradeURI = json.optString("upgradeURI");
					    mVerEn.upgradeDesc = json.optString("upgradeDesc");
					
				    } catch (Exception e)
				    {
				    	return;
				    }
				    // Saved for every parsed result; the declined-ordinary branch below overwrites
				    // it with "0".
				    PreferencesUtil.saveTimeStamp(VersionActivity.this, "versiontype", mVerEn.versionName);
				    if(mVerEn.upgradeType.equals("0"))
				    {
				    	
				    }else if(mVerEn.upgradeType.equals("1"))
				    {
				    	
				    	// Prompts when the stored value is "0" or differs from the new version.
				    	// Example: stored "2.0" with new "2.1" shows the dialog; stored "2.1" with
				    	// new "2.1" does not.
				    	if(PreferencesUtil.getTimeStamp(VersionActivity.this, "cancleNorVesion").equals("0")||
				    			!mVerEn.versionName.equals(PreferencesUtil.getTimeStamp(VersionActivity.this, "cancleNorVesion")))
				    	{
				    	
				    	// Type 0 dialog; its content is set before show so onCreate can display
				    	// it.
				    	mOridinaryUpdate = 
					            new CustomMessageDialog(VersionActivity.this,VersionActivity.this,0);
					    mOridinaryUpdate.SetDialogUpdateContent(mVerEn.versionName,
					    		mVerEn.apkSize,mVerEn.upgradeDesc);
					    mOridinaryUpdate.show();
				    	}else
				    		 PreferencesUtil.saveTimeStamp(VersionActivity.this, "versiontype", "0");
				    }else if(mVerEn.upgradeType.equals("2"))
				    {
				    	//提示版本更新
				    	mUrgentUpdate = 
			                new CustomMessageDialog(VersionActivity.this,VersionActivity.this,1);
				    	mUrgentUpdate.SetDialogUpdateContent(mVerEn.versionName,
				    			mVerEn.apkSize,mVerEn.upgradeDesc);
			             	mUrgentUpdate.show();
				    }
			    }
		    
		    }
		
	};
	
	class VersionEntity {
		public String upgradeType="";
		public String versionName="";
		public String apkSize="";
		public String upgradeURI="";
		public String upgradeDesc="";
	}
	private VersionEntity mVerEn = new VersionEntity();
	private CustomProcessDialog mProcessDialog;
	
	private CustomMessageDialog mOridinaryUpdate;
	private CustomMessageDialog mUrgentUpdate;
	private CustomMessageDialog mOridinaryUpdateException;
    private CustomMessageDialog mUrgentUpdateException;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903365);
		TextView buttonYes = (TextView)findViewById(R.id.dialogBtnPrompt1YesButton);
	    buttonYes.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
			}
			
			
		});
	}
	@Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(mVersionCheckReceiver);
    }
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// register receiver  
		if (!mReceiverRegistered)
		{
	    registerReceiver(mVersionCheckReceiver, new IntentFilter(  
	            "njauresult_version_check"));
	    mReceiverRegistered = true;
		}
	}

	@Override
	public void onOK(int flag) 
	{
		switch(flag)
		{
			case 0:
			    // Also remembered on confirm, so this version is not offered again even if the
			    // download is abandoned.
			    PreferencesUtil.saveTimeStamp(this, "cancleNorVesion", mVerEn.versionName);
				// Type 4 routes this dialog's callbacks to case 4 in onCancle and onError.
				mProcessDialog =
		                new CustomProcessDialog(this,this,
		                		mVerEn.upgradeURI, 4);
				    mProcessDialog.show();
				break;
			case 1:
				mProcessDialog =
		                new CustomProcessDialog(this,this,
		                		mVerEn.upgradeURI, 4);
				    mProcessDialog.show();
				break;
			case 2:
				
				// Retry from a failure dialog re-shows the download dialog instance created by the
				// earlier confirm.
				mProcessDialog.show();
				break;
			case 3:
				
				mProcessDialog.show();
				break;
		}
	}

	@Override
	public void onCancle(int flag) 
	{
		switch(flag)
		{
		   case 0:
			   PreferencesUtil.saveTimeStamp(this, "cancleNorVesion", mVerEn.versionName);
			   break;
		   case 3:
			   // Type 3 is the forced-failure dialog, whose second button exits the activity.
			   finish();
			   break;
		   case 4:
			   
			   if(mVerEn.upgradeType.equals("1")) 
	    	   {
	    		  	   
	    	   }else if(mVerEn.upgradeType.equals("2"))
	    	   {
	    		
		           // Cancelling a forced download reopens the forced prompt, which has no cancel
		           // button; for an ordinary upgrade, cancelling does nothing more.
		           mUrgentUpdate.show();
	    	   }
		   break;
		}
	}

	@Override
	public void onError(int flag) 
	{
		switch(flag)
		{
			// Only the download dialog (type 4) reports errors. Upgrade type "1" gets the
			// retry/cancel dialog (type 2) and "2" gets the retry/exit dialog (type 3).
			case 4:
		  
			if(mVerEn.upgradeType.equals("1"))
			{
	    	   mOridinaryUpdateException = 
		                new CustomMessageDialog(this,this,2);
				mOridinaryUpdateException.show();	   	 
			}else if(mVerEn.upgradeType.equals("2"))
	    	{
	    		mUrgentUpdateException = 
		                new CustomMessageDialog(this,this,3);
		         
		                mUrgentUpdateException.show();
	    	}
			break;
		}
	}

}
