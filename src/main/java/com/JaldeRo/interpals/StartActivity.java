/*
 * Splash screen that waits 2.5 seconds and then opens MainActivity when LoginStatus reports no
 * login, otherwise BaseActivity with the stored user name. When remember-me is on and a network is
 * available, it first posts to the site's online-update page in the background and lets
 * variableBase read the login status from the response. The delay and the request run
 * independently, so the choice uses whatever status is set when the timer fires.
 */
package com.JaldeRo.interpals;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        // Must run before the preference reads below and in changeScreen.
        variableBase.setSharedPref(this);

        if (variableBase.getSharedValuesBoolean("rememberMe")) {
            if (variableBase.checkNetwork(this)) {
                DownloadLoginStatus dLS = new DownloadLoginStatus();
                dLS.execute();
            }
        }

        new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				changeScreen();
			}

		}, 2500L);
    }
    
    private void changeScreen() {
    	Intent intent;
		if (!LoginStatus.getStatus()) {
    		intent = new Intent(this, MainActivity.class);
    	}
    	else {
    		intent = new Intent(this, BaseActivity.class);
    		variableBase.user = variableBase.getSharedValuesString("username");
    	}	
		startActivity(intent);
		// Finishing keeps the splash off the back stack, so pressing back on the next screen does
		// not return here.
		finish();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start, menu);
		return true;
	}

    private class DownloadLoginStatus extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int responseCode = 0;

            HttpRequests httpR = new HttpRequests();
            // A client is created only when HttpRequests has none yet; otherwise the existing one
            // is reused.
            if (httpR.getClient() == null) {
                httpR.newClient();
            }
            try {
                HttpClient client = httpR.getClient();

                HttpPost httppost = new HttpPost(
                        "https://www.interpals.net/online_update.php");

                HttpResponse response = client.execute(httppost);
                variableBase.parseLoginStatus(response, variableBase.Parsing.LOGIN, null, true);

                // Consuming the entity releases the response body so the client's connection can
                // be reused.
                response.getEntity().consumeContent();
            } catch (Exception e) {
                responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                e.printStackTrace();
            }

            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }
}
