/*
 * Runs a periodic background check-in with the site, driven by AlarmManager. Each alarm broadcast
 * lands in onReceive, which takes a partial wake lock. If the app is in the foreground and the
 * "persist" setting is off, it releases the lock and does nothing. Otherwise it starts an
 * AsyncTask that posts to the online-update page, hands the response to variableBase for parsing,
 * and releases the lock when it finishes. setRecurringAlarm turns the stored "updateTime" choice
 * into a repeat interval, and cancelAlarm stops it.
 */
package com.JaldeRo.interpals;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial lock keeps the CPU running while the network task completes, even with the
        // screen off.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Interpals EX");
        wl.acquire();
        // Each path releases the lock exactly once, either here or in the task's onPostExecute.
        if(BaseActivity.isInForeground() && !variableBase.getSharedValuesBoolean("persist"))
        {
        	wl.release();
        }
        else
        {
        DownloadMessagesUpdate dMU=new DownloadMessagesUpdate(wl, context.getApplicationContext());
        dMU.execute();
        }
	}

	/**
	 * Schedules an immediate broadcast, so an update runs right away, and then sets up the
	 * repeating one.
	 */
	public void setOneTimeAlarm(Context context, Activity act) {
		

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Set a single alarm
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
        setRecurringAlarm(context);
	}

	public void setRecurringAlarm(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // The stored value is a choice index, not a duration. For example, index 3 becomes 300
        // seconds, so the interval passed below is 300000 ms.
        int updateTimer=variableBase.getSharedValuesInteger("updateTime");
        
        // Setting 6 disables the recurring update; otherwise map the setting to seconds
        if(updateTimer!=6)
        {
        	switch(updateTimer)
        	{
        	case 0:
        		updateTimer=15;
        		break;
        	case 1:
        		updateTimer=30;
        		break;
        	case 2:
        		updateTimer=60;
        		break;
        	case 3:
        		updateTimer=300;
        		break;
        	case 4:
        		updateTimer=600;
        		break;
        	case 5:
        		updateTimer=900;
        		break;
        	case 6:
        		updateTimer=1800;
        		break;
        	case 7:
        		updateTimer=3600;
        		break;
        	default:
        	}
        	 // Inexact repeating lets the system batch wakeups. The first trigger is now, and
        	 // later ones come roughly every updateTimer seconds.
        	 am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), updateTimer*1000, pi);
        }
       

	}

	/**
	 * Builds the same component intent with request code 0, so the PendingIntent matches the one
	 * registered by both schedulers and cancelling it stops all of them.
	 */
	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
	
	private class DownloadMessagesUpdate extends AsyncTask<String, Void, Integer> 
	{
		/**
		 * Held by onReceive and released only in onPostExecute, so the device stays awake for the
		 * whole request.
		 */
		private PowerManager.WakeLock wl;
		/**
		 * Application context, so the task holds no reference to the short-lived receiver context.
		 */
		private Context context;
		
		public DownloadMessagesUpdate(PowerManager.WakeLock wl, Context context)
		{
			this.wl=wl;
			this.context=context;
		}
	     @Override
	     protected Integer doInBackground(String... params) {
	    	 
	    	 int responseCode=0;
	         HttpRequests httpR=new HttpRequests();
	         // Reuses the shared HttpRequests client when one exists and creates it only on first
	         // use.
	         if(httpR.getClient()==null)
	        	 httpR.newClient();
	         try {
	         	HttpClient client = httpR.getClient();
	         	HttpPost httppost = new HttpPost("https://www.interpals.net/online_update.php");	
            HttpResponse response = client.execute(httppost);
				variableBase.parseLoginStatus(response, variableBase.Parsing.UPDATE, context, true);
				// Consumes the entity so the connection is freed for reuse by the shared client.
				response.getEntity().consumeContent();
	         	} catch (Exception e) {
	         		// Any failure, whether network or parsing, is reported as a client-timeout
	         		// code.
	         		responseCode=HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				e.printStackTrace();
	         	}
	         return responseCode;
	     }
	     
	     @Override
	     protected void onPostExecute(Integer  result) {
	    	 // Runs on the UI thread after doInBackground, whether or not the request succeeded.
	    	 wl.release();
	     }
	  }

	}
