/*
 * Posts or clears the app's single status-bar notification that sums up which kinds of new events
 * exist; tapping it opens BaseActivity. The NotificationManager sits in a static field that
 * startUp must fill before updateNotification runs, while destroyNotification fetches it itself
 * when it is still null.
 */
package com.JaldeRo.interpals;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class NotificationSet extends Service {

	static NotificationManager notificationManager;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public static void startUp(Context c){
		notificationManager = (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);
	}
	/**
	 * notiE needs at least five flags, in the order messages, wall post, friend request, photo
	 * comment, note comment; e.g. {true,false,true,false,false} gives New Messages | Friend Req.
	 */
	public void updateNotification(Context c, boolean[] notiE) {
		Intent intent = new Intent(c, BaseActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(c, 0, intent, 0);
		// build the notification text
		boolean notEmpty = false;
		StringBuffer text = new StringBuffer();
		text.append("New ");
		if(notiE[0]){
			text.append("Messages");
			notEmpty = true;
		}
		if(notiE[1]){
			if(notEmpty){
				text.append(" | ");
			}
			notEmpty = true;
			text.append("Wall Post");
		}
		if(notiE[2]){
			if(notEmpty){
				text.append(" | ");
			}
			notEmpty = true;
			text.append("Friend Req");
		}
		if(notiE[3]){
			if(notEmpty){
				text.append(" | ");
			}
			notEmpty = true;
			text.append("Photo Cmt");
		}
		if(notiE[4]){
			if(notEmpty){
				text.append(" | ");
			}
			// This is the last entry, so notEmpty is not updated.
			text.append("Note Cmt");
		}
		// A persistent notification is ongoing and is not auto-cancelled when tapped.
		boolean ongoing = variableBase.getSharedValuesBoolean("persist");
		// With no flag set, the text is still just the prefix, so it is replaced.
		if(text.toString().equals("New ")){
			text = new StringBuffer();
			text.append("No new events");
		}
		
		Notification notification = new Notification.Builder(c)
		.setContentIntent(pIntent)
		.setContentTitle("Interpals EX")
		.setContentText(text.toString())
		.setSmallIcon(R.drawable.icon)
		.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(!ongoing)
		.setOngoing(ongoing).getNotification();
		notification.setLatestEventInfo(c, "Interpals EX", text.toString(), pIntent);
		// The fixed id makes each call replace the previous notification.
		notificationManager.notify(R.string.app_name, notification);
	}
	public static void destroyNotification(Context c){
		if(notificationManager == null)
			notificationManager = (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
