/*
 * Keeps one Apache HttpClient in a static field shared by every HttpRequests instance; getClient
 * returns null until newClient has run once.
 */
package com.JaldeRo.interpals;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequests {
	static HttpClient client = null;
	public HttpRequests(){
	}
	public HttpClient getClient(){
		return client;
	}
	public void newClient(){
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeOutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, timeOutConnection);
		// Replaces the shared client, so every holder of this class sees the new 5000 ms limits.
		client = new DefaultHttpClient(httpParameters);
	}
}
