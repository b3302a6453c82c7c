/*
 * Logs in in the background. It posts the login form with Apache HttpClient and scans that reply
 * to set LoginStatus, then posts the same form again with Jsoup to keep its cookies in
 * variableBase.cookie, which later page loads send. The result is the HttpClient reply's status
 * code, or 408 on any exception.
 */
package com.JaldeRo.interpals;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ParseTasks extends AsyncTask<String, Void, Integer> {
	//params[0] = action
	//params[1] = login
	//params[2] = password
	//params[3] = auto login enabled
	@Override
	protected Integer doInBackground(String... params) {
		HttpRequests httpR = new HttpRequests();
		if(httpR.getClient() == null)
			httpR.newClient();
		HttpResponse response = null;
		int responseCode;
		try{
			HttpClient httpClient = httpR.getClient();
			// Only login is handled; for any other action response stays null, so the status read
			// below throws and the result becomes 408.
			if(params[0].equals("login")){
				HttpPost httppost = new HttpPost("https://www.interpals.net/login.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("action", params[0]));
				nameValuePairs.add(new BasicNameValuePair("login", params[1]));
				nameValuePairs.add(new BasicNameValuePair("password", params[2]));
				nameValuePairs.add(new BasicNameValuePair("auto_login", params[3]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpClient.execute(httppost);
				// Must run before consumeContent below, which releases the reply body.
				getLoginStatus(response, params[1]);
				Connection.Response res = Jsoup.connect("https://www.interpals.net/login.php").data("action", params[0], 
						"login", params[1],
						"password", params[2],
						"auto_login", params[3]).method(Connection.Method.POST)
						.execute();
				// Replaces any earlier cookie map with this session's cookies.
				variableBase.cookie = res.cookies();
			}
			responseCode = response.getStatusLine().getStatusCode();

			response.getEntity().consumeContent();
		} catch (Exception e){
			responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			e.printStackTrace();
		}
		return responseCode;
	}
	@Override
    protected void onPostExecute(Integer result) {
    }
	/**
	 * Sets LoginStatus true as soon as a line contains the topWelcome div and stops reading there;
	 * otherwise the status stays false, including when reading fails before a match.
	 */
	protected void getLoginStatus(HttpResponse response, String user){
		try {
			BufferedReader rd;
			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			LoginStatus.setStatus(false);
			// matches needs the whole line to fit, hence the .* on both sides.
			Pattern pattern = Pattern.compile(".*<div class=topWelcome>.*");
			while ((line = rd.readLine()) != null && !LoginStatus.getStatus()) {
				Matcher matchers = pattern.matcher(line);

				if (matchers.matches()){
					LoginStatus.setStatus(true);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
