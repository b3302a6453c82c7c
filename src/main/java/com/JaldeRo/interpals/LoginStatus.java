/*
 * One process-wide login flag, read by MainActivity when its login task ends.
 */
package com.JaldeRo.interpals;

public class LoginStatus {

	 static boolean loggedIn = false;
	 
	 public static boolean getStatus(){
	  return loggedIn;
	 }
	 public static void setStatus(boolean logged){
	  loggedIn = logged;
	 }
}
