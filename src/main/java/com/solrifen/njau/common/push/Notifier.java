/*
 * Turns a pushed message into a status-bar notification. notify logs its input and, for the seven
 * type codes it handles, calls setNotify. setNotify picks a title and SplashActivity extras by
 * type, adds sound and vibration from the user's preferences, and passes everything to Notice.
 * Every handled type opens SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and a msgidclear extra.
 */
package com.solrifen.njau.common.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solrifen.njau.R;
import com.solrifen.njau.activity.main.SplashActivity;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.PreferencesUtil;
import com.solrifen.service.notification.Notice;

import java.util.HashMap;

public class Notifier {
	public static HashMap<String, Integer> mMsgMapId = new HashMap<String, Integer>();
	/**
	 * Passed as the msgid of every notification raised by notify, so all of them carry 1 as their
	 * msgidclear extra.
	 */
	public static int USEFORNEW_RESPOSE = 1;
	
	private Context context;
	/**
	 * The given context's default shared preferences, read on each setNotify call for the sound
	 * and vibration choices.
	 */
	private SharedPreferences sharedPrefs;
	
	public Notifier( Context con ) {
		context = con;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
	}
	
	public void notify( int notificationType, String notificationTitle, String notificationMessage, String notificationUri ) {
		LogUtil.getLogger().d( "notify()..." );
		LogUtil.getLogger().d( "notificationType=" + notificationType );
		LogUtil.getLogger().d( "notificationTitle=" + notificationTitle );
		LogUtil.getLogger().d( "notificationMessage=" + notificationMessage );
		LogUtil.getLogger().d( "notificationUri=" + notificationUri );
		Notification notification = new Notification();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = notificationMessage;
		// Types outside the listed codes fall to default and raise no notification. Type 207
		// passes null as the link because setNotify adds no link extra for it.
		switch( notificationType ) {
		case 201:{
			setNotify(201, notificationMessage , USEFORNEW_RESPOSE, context,notificationUri);
			break;
		}		
		case 206:{
			setNotify(206, notificationMessage , USEFORNEW_RESPOSE, context,notificationUri);
			break;
		}
		case 207:{
			setNotify(207, notificationMessage , USEFORNEW_RESPOSE, context,null);
			break;
		}
		case 209:{
			setNotify(209, notificationMessage , USEFORNEW_RESPOSE, context,notificationUri);
			break;
		}
		case 210:{
			setNotify(210, notificationMessage , USEFORNEW_RESPOSE, context,notificationUri);
			break;
		}
		case 211:{
			setNotify(211, notificationMessage , USEFORNEW_RESPOSE, context,notificationUri);
			break;
		}
		case 212:{
			setNotify(212, notificationMessage , USEFORNEW_RESPOSE, context,notificationUri);
			break;
		}
		default:{
			break;
		}
		
		}

	}
	private boolean isNotificationSoundEnabled(){
		return PreferencesUtil.getSound(sharedPrefs);
	}
	
	private boolean isNotificationVibrateEnabled(){
		return PreferencesUtil.getVibration(sharedPrefs);
	}
	public void setNotify( int type, String messageBody, int msgid, Context con,String idlink){
		// Starts with no defaults set, so the only sound and vibration added below are the ones
		// the preferences turn on.
		Notification notification = new Notification();
	    if (isNotificationSoundEnabled()) {
	    	LogUtil.getLogger().d("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝isNotificationSoundEnabled");
	      notification.defaults |= Notification.DEFAULT_SOUND;
	    }
	    if (isNotificationVibrateEnabled()) {
	    	LogUtil.getLogger().d("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝isNotificationVibrateEnabled");
	      notification.defaults |= Notification.DEFAULT_VIBRATE;
	    }
	    LogUtil.getLogger().d(messageBody);
	    Intent intent = new Intent();	  
	    String title = "";
	    		    
	    // Chooses the title and the extra key for idlink: 201, 209 and 210 use idPost, 206 uses
	    // codeuser, 211 idActivity, 212 idSubject, and 207 none. A type not listed leaves the
	    // title empty and the intent with no target class.
	    if(type == 201){
			title =  "评论消息";
			intent.setClass(con, SplashActivity.class);
			intent.putExtra("idPost", idlink);
		} else if(type == 206){
		   title =  "私信消息";
		   intent.setClass(con, SplashActivity.class);
		   intent.putExtra("codeuser", idlink);
		} else if(type == 207){
		   title = "纸飞机消息";
		   intent.setClass(con, SplashActivity.class);
		} else if(type == 209){
			title = "发贴@消息";
			intent.setClass(con, SplashActivity.class);
			intent.putExtra("idPost", idlink);
		}else if(type == 210){
			title = "评论@消息";
			intent.setClass(con, SplashActivity.class);
			intent.putExtra("idPost", idlink);
		}else if(type == 211){
			title = "活动@消息";
			intent.setClass(con, SplashActivity.class);
			intent.putExtra("idActivity",idlink);
		}else if(type == 212){
			title = "专题@消息";
			intent.setClass(con, SplashActivity.class);
			intent.putExtra("idSubject",idlink);
		}
	    intent.putExtra("msgidclear", msgid);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	   
		// The intent is built with con, but Notice is called with the context field. When called
		// from notify, context and con are the same object.
		Notice.newInstance().notify(context,  R.drawable.stat_notification, R.drawable.app_icon, 
			 title, messageBody,  null, intent, notification);
    }
}
