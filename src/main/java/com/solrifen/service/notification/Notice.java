package com.solrifen.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

/**
 * Posts a notification through NotificationManager. The caller's Notification gives the
 * defaults (sound, vibration, lights), flags, time and ticker; tapping it starts the intent.
 */
public class Notice {

	private static final String CHANNEL_ID = "notice";

	public static Notice newInstance() {
		return new Notice();
	}

	/**
	 * One notification per title is kept: a new message of the same kind replaces the older one.
	 * sound, when not null, is played instead of the default sound.
	 */
	public void notify(Context context, int smallIcon, int largeIcon, String title,
			String text, Uri sound, Intent intent, Notification notification) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, title.hashCode(),
				intent, flags);
		builder.setSmallIcon(smallIcon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				// the notice is gone once the user has opened it
				.setAutoCancel(true);
		if (notification != null) {
			builder.setDefaults(sound != null
					? notification.defaults & ~Notification.DEFAULT_SOUND : notification.defaults);
			if (notification.when != 0) {
				builder.setWhen(notification.when);
			}
			if (notification.tickerText != null) {
				builder.setTicker(notification.tickerText);
			}
		}
		if (sound != null) {
			builder.setSound(sound);
		}
		Notification built = builder.build();
		if (notification != null) {
			built.flags |= notification.flags;
		}
		manager.notify(title.hashCode(), built);
	}
}
