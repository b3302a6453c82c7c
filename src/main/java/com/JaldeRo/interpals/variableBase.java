/*
 * Keeps the app's shared state and constants in static members: a SharedPreferences wrapper,
 * notification counters, page names and HTML marker strings, plus helpers for icons, connectivity,
 * response parsing and cache clearing. setSharedPref must run before any getter reads preference,
 * and editor must be set before any put or remove helper is called. parseLoginStatus reads an HTTP
 * response line by line. In LOGIN mode it reports success to LoginStatus; in UPDATE mode it parses
 * five counters from the first line, compares them with the counts stored from the last poll and
 * passes any increases to NotificationSet. trimCache and deleteDir empty and remove the cache
 * directory recursively.
 */
package com.JaldeRo.interpals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public class variableBase {
	
	/**
	 * Picks the branch of parseLoginStatus: LOGIN scans every line of the page, while UPDATE reads
	 * only the first line of the response.
	 */
	public enum Parsing { LOGIN , UPDATE };

	/**
	 * Values that currentA can hold. The trailing comma after the last constant is legal Java and
	 * adds no extra value.
	 */
	public enum mActivity {

		login, 
		profile, 
		messages , 
		search , 
		friends , 
		wall , 
		photos , 
		notes , 
		forums ,

	};
	
	/********************************************************************************/

	static String user;
	/**
	 * Stays null until setSharedPref binds it, so every getSharedValues helper throws
	 * NullPointerException if called earlier.
	 */
	public static SharedPreferences preference = null;
	/**
	 * Every put and remove helper stages its change on this editor. Under the SharedPreferences
	 * API, staged changes reach storage only after commit or apply, and none of the helpers here
	 * calls either.
	 */
	public static SharedPreferences.Editor editor = null;
	static File cacheDir;
	static Map<String, String> cookie;

	/**
	 * Counts seen in the previous UPDATE poll. They start at zero, so on the first poll any
	 * positive count is treated as new.
	 */
	static int notiMessages = 0;
	static int notiWallpost = 0;
	static int notiFriends = 0;
	static int notiPhotos = 0;
	static int notiNotes = 0;
	
	/**
	 * Starts at login and is read and changed only as a plain static, with no synchronization.
	 */
	static mActivity currentA = mActivity.login;
	
	/**
	 * mainLink ends with a slash and the page names below start without one, so joining the two
	 * strings gives a single separator.
	 */
	final static String mainLink = "https://www.interpals.net/";
	final static String forums = "phpBB/";

	final static String upload = "http://uploads.interpals.net/";

	/*******************************************************************************/

	public static void putSharedValuesString(String dataName, String data) {
		// Stages the value under dataName. A later call with the same key replaces it before it is
		// saved.
		editor.putString(dataName, data);
	}
	public static void putSharedValuesBoolean(String dataName, boolean data) {
		editor.putBoolean(dataName, data);
	}
	public static void putSharedValuesInteger(String dataName, int data) {
		editor.putInt(dataName, data);
	}
	
	/**
	 * The set is handed to the editor as given, so the caller should not keep changing it after
	 * this call.
	 */
	public static void putSharedValuesSet(String dataName, Set<String> data) {
		editor.putStringSet(dataName, data);
	}
	 
	public static void removeSharedValues(String dataName) {
		editor.remove(dataName);
	}

	/**
	 * A missing key returns the empty string, so a stored empty value looks the same as no value.
	 */
	public static String getSharedValuesString(String dataName) {
		return preference.getString(dataName, "");
	}
	public static boolean getSharedValuesBoolean(String dataName) {
		return preference.getBoolean(dataName, false);
	}
	/**
	 * A missing key returns -1, so callers cannot tell a stored -1 from an absent key.
	 */
	public static int getSharedValuesInteger(String dataName) {
		return preference.getInt(dataName, -1);
	}
	/**
	 * Unlike the other getters, a missing key returns null, so callers must check before
	 * iterating.
	 */
	public static Set<String> getSharedValuesSet(String dataName) {
		return preference.getStringSet(dataName , null);
	}

	/************************************************************************/
	
	final static String loggedIn = ".*<div class=topWelcome>.*";
	
	final static int profileUserPos = 1;
	final static int profileLangFlagPos = 10;
	final static int profileNameAgePos = 6;
	final static int profileLookingForPos = 16;
	final static int profileAboutPos = 27;
	final static int profileLangPos = 15;
	final static int profileStatusPos = 24;
	final static int profileStatusPos2 = 22;
	final static int profileUserIDPos = 36;
	final static int profileCitycountryPos = 1;
	final static int profileDisplayImagePos = 10;
	final static int profileCountryImagePos = 10;
	
	/**
	 * Strings that begin and end with .* are regular expressions for String.matches, which must
	 * match the whole line, so the wildcards let the marker appear anywhere in it. Strings without
	 * wildcards are literal start and end markers.
	 */
	final static String profileUser = ".*<div class=\"profileBox\"> .*";
	final static String profileStartUser = "<h1 style=\"display:";
	final static String profileStartUser2 = ">";
	final static String profileViewUID = ".*block.php.*";
	final static String profileViewStart = ".*Last 100 to view.*";
	final static String profileViewEndUID = "\" class=";
	final static String profileLanguages = ".*class=langFlag.*";
	final static String profileStartLang = "class=langFlag>";
	final static String profileLookingFor = ".*<div class=lfor>.*";
	final static String profileStartLookingFor = "<div class=lfor>";
	final static String profileStartSpeaks = "<h3>Speaks</h3>";
	final static String profileStartLearning = "<h3>Learning</h3>";
	final static String profileEndLookingFor = "</div></div></div>";
	final static String profileEndLang = "</div><img src='";
	final static String profileStartLangFlag = "<img src='";
	final static String profileEndLangFlag = "' width=14 height=14";
	final static String profileStart = ".*<div id=profBodyTop>.*";
	final static String profileEndUser = "&nbsp;&nbsp;";
	final static String profileNameAge = ".*width=14 height=14.*";
	final static String profileStartNameAge = "</h1>";
	final static String profileEndNameAge = " <img src='";
	final static String profileEndStatus = "</div>";
	final static String profileDisplayImage2 = ".*<div id=\"profPhotos\"></div>.*";
	final static String profileDisplayImage = ".*width='180' height='180'>.*";
	final static String profileEndDisplayImage = "' width='180' height='180'>";
	final static String profileStartDisplayImage = "<img src='";
	final static String profileStartCountryImage = "<img src=";
	final static String profileEndCountryImage = "\" width=\"24\" height=\"24\">";
	final static String profileCountryImage = ".*width=\"24\" height=\"24\">.*";
	final static String profileStartCityCountry = ">";
	final static String profileEndCityCountry = "</a>";
	final static String profileCityCountry = ".*<a href='country.*";
	final static String profileUserID2 = ".*uid=.*";
	final static String profileStartUserID2 = "uid=";
	final static String profileUserID = ".*<input type=hidden name=owner value=.*";
	final static String profileEndAbout = "</div><h2>";
	final static String profileEndAbout2 = "</div></div><div class=\"wall\">";
	final static String profileStartAbout = "<div class=profDataBoxText>";
	final static String profileAbout = ".*<div class=profDataBoxText>.*";
	final static String profileStartJoinedUpdate = "Joined";
	final static String profileJoinedUpdate = ".*Joined.*";
	final static String profileEndJoinedUpdate = "<br />";
	final static String profileStartStatus = "<div id=prStatMsgBody>";
	final static String profileStatus = ".*<span id=prStatMsgTxt>.*";
	final static String profileStartStatus2 = "<span id=prStatMsgTxt>";
	final static String profileEndStatus2 = "</span>";
	final static String profileStatus2 = ".*<div id=prStatMsgBody>.*";
	final static String profileStartBookmark = "Delete Bookmark";
	final static String profileStartFriend = "You are friends with";
	final static String profileStartUserID = "<input type=hidden name=owner value=";

	final static String profileEditorTA = ".*<textarea class=markitup.*";
	final static String profileEditorStartTA = "<textarea class=markitup";
	final static String profileEndEditorTA = "</textarea>";
	/************************************************************************/
	
	final static int onlineUpdateEvent = 11;
	
	/**
	 * onlineUpdateEvent (11) equals the length of this marker: 8 letters plus quote, colon and
	 * quote. Adding it to the marker's index therefore lands on the first character after the
	 * marker.
	 */
	final static String onlineUpdateEventStart = "pmNewCnt\":\"";
	final static String onlineUpdateEventEnd = "\",\"";
	
	/************************************************************************/

	final static int historyUserPos = 11;
	final static int historyDatePos = 6;

	final static String historySplit = "<div class=mhMsgCont><div class=mhSent>";
	final static String historyStartTitle = "<h2>";
	final static String historyEndTitle = "</h2>";
	final static String historyStartUser = "class=mhMe>";
	final static String historyStartUser2 = "class=mhYou>";
	final static String historyEndUser = ":</a>";
	final static String historyEndMessage = "</div></div>";
	final static String historyEndDate = " <a href='";

	/*************************************************************************/

	final static int friendUserPos = 35;
	final static int friendAgePos = -3;
	final static int friendCountryPos = 16;
	final static int friendDisplayImagePos = 10;
	final static int friendCountryImagePos = 10;
	final static int friendOnlinePos = 29;

	final static String friendUser = ".*<div class=\"photo_prof\">.*";
	final static String friendStartUser = "<div class=\"photo_prof\">";
	final static String friendEndUser = "' title='View";
	final static String friendStartDisplayImage = "<img src='";
	final static String friendEndDisplayImage = "' width='100' height='100'";
	final static String friendStartAge = "<div class=\"location\">";
	final static String friendEndAge = "<div class=\"location\">";
	final static String friendStartCountryImage = "<img src=\"";
	final static String friendEndCountryImage = "\" width=\"16\" height=\"16\">";
	final static String friendCountryImage = ".*width=\"16\" height=\"16\">.*";
	final static String friendEndCountry = "</div> </div></div>";
	final static String friendStartCountry = "height=\"16\"></a>";
	final static String friendStart = ".*<h1>My Friends</h1>.*";
	final static String friendStartOnline = "user_info nobreak\"><img src='";
	final static String friendEndOnline = "' width=9 height=9 class=status>";

	/**************************************************************************/

	final static int searchOnlinePos = 6;
	final static int searchUserPos = 10;
	final static int searchDisplayImagePos = 10;
	final static int searchCountryImage = 10;
	final static int searchCountry = 0;
	final static int searchCity = 2;
	final static int searchSnippet = 24;
	final static int searchJoinedPos = 12;

	final static String searchSex = ".*sResSex.*";
	final static String searchUser  = ".*title=\"Send message to .*";
	final static String searchStartUser = "<a href='/";
	final static String searchEndUser = "?&";
	final static String searchStartOnline = "></i> ";
	final static String searchEndOnline = "</div><div";
	final static String searchDisplayImage = ".*width='100' height='100'.*";
	final static String searchEndDisplayImage = "' width='100' height='100'>";
	final static String searchStartDisplayImage = "<img src='";
	final static String searchStartCountry = "";
	final static String searchAge = ".*width=\"16\" height=\"16\".*";
	final static String searchEndAge = " <br /><img src=";
	final static String searchStartAge = "";
	final static String searchEndCountry = "</a>";
	final static String searchStartCountryImage = "<img src=\"";
	final static String searchEndCountryImage = "\" width=\"16\"";
	final static String searchStartCity = "'>";
	final static String searchEndCity = "</a>";
	final static String searchStart = ".*<div class=\"sResInner.*";
	final static String searchEndSnippet3 = "</div></div>";
	final static String searchSSnippet = ".*<div class=sResMainTxt>.*";
	final static String searchStartSnippet = "<div class=sResTxtField>";
	final static String searchEndSnippet = "<div class=\"sResCont";
	final static String searchEndSnippet2 = "[<a href=";
	final static String searchEnd = ".*<div class=\"sResCont.*";
	final static String searchStartJoined = "sResJoined\">";
	final static String searchEndJoined = "</div></div>";
	final static String searchOnlineJoined = ".*sResJoined\">.*";


	/**************************************************************************/

	final static int wallUserPos = 9;
	final static int wallMessagePos = 13;
	final static int wallPostIDPos = 4;
	final static int wallIDPos = 12;
	final static int wallThumbPos = 10;

	final static String wallID = ".*name=owner.*";
	final static String wallStartID = "owner value=";
	final static String wallEndID = ">";
	final static String wallStart = ".*<div class=wall_posts>.*";
	final static String wallStart2 = ".*<input type=hidden.*";
	final static String wallUser = ".*profile.*";
	final static String wallStartUser = "<a href='";
	final static String wallEndUser = "' title";
	final static String wallMessage = ".*</a></span></div>.*";
	final static String wallStartMessage = "</span></div>";
	final static String wallEndMessage = "</div></div></div>";
	final static String wallError = ".*Wall conversations could not.*";
	final static String wallStartPostID = "for=";
	final static String wallEndPostID = "_textarea";
	final static String wallThumb = ".*width=.*";
	final static String wallStartThumb = "<img src=\"";
	final static String wallEndThumb = "\" width=";
	
	/**************************************************************************/

	final static int albumListAUIDPos = 4;
	final static int albumListNamePos = 2;
	final static int albumListDescriptionPos = 10;
	final static int albumPhotoURLPos = 10;

	final static String albumListStart = ".*editAlbumBox.*";
	final static String albumListID = ".*albEditDescTop.*";
	final static String albumListStartAID = "aid=";
	final static String albumListEndAID = "&";
	final static String albumListStartUID = "uid=";
	final static String albumListEndUID = "\">";
	final static String albumListStartName = "\">";
	final static String albumListEndName = "</a></h3>";
	final static String albumListThumb = ".*width='180' height='180'.*";
	final static String albumListEndThumb = "' width='";
	final static String albumListEndPhoto = " |";
	final static String albumListCreated = ".*Created:.*";
	final static String albumListStartCreated = "Created:";
	final static String albumListEndCreated = "</div>";
	final static String albumListEndCreated2 = "<a";
	final static String albumListStartLocation = "Location:";
	final static String albumListDescription = ".*albDescr.*";
	final static String albumListStartDescription = "albDescr";
	final static String albumListEndDescription = "</div></div><div";
	final static String albumPhotoStart = ".*albThumb.*";
	final static String albumPhotoURL = ".*<img src='.*";
	final static String albumStartPhotoURL = "<img src='";
	final static String albumEndPhotoURL = "' width='";

	/**************************************************************************/

	final static int composeNamesPos = 15;

	final static String composeStart = ".*<select name=friends.*";
	final static String composeEndStart = ".*</select></td</tr>.*";
	final static String composeName = ".*<option value='.*";
	final static String composeStartNames = "<option value='";
	final static String composeEndNames = "'>";

	/**************************************************************************/

	final static int messageUserPos = 10;
	final static int messageDisplayImagePos = 10;
	final static int messageSubjectPos = 17;
	final static int messageSnippetPos = 17;
	final static int messageTimePos = 19;
	final static int messageLinkPos = 34;
	final static int messageDeletePos = 36;
	
	final static int messageDetailOnlineCountryImagePos = 11;
	final static int messageDetailAgePos = 5;
	final static int messageDetailMessagePos = 22;
	
	final static String messageUser = ".*<a href='/.*' title.*";
	final static String messageEndUser = "' title=";
	/**
	 * This pattern has no trailing .*, so with String.matches the line must end right after the
	 * closing img tag.
	 */
	final static String messageDisplayImage = ".*<img src=\".*\" width='50' height='50'>";
	final static String messageEndDisplayImage = "\" width='50' height='50'>";
	final static String messageStartDisplayImage = "<img src=\"";
	final static String messageSubject = ".*class=msgSubject>.*";
	final static String messageStartSubject = "class=msgSubject>";
	final static String messageEndSubject = "</a>";
	final static String messageEndSubjectCut = "&lt;";
	final static String messageSnippet = ".*class=msgSnippet>.*";
	final static String messageStartSnippet = "class=msgSnippet>";
	final static String messageEndSnippet = "</a>";
	final static String messageTime = ".*<span class=sentOn>.*";
	final static String messageStartTime = "<span class=sentOn>";
	final static String messageEndTime = "</span>";
	
	final static String messageUnread = ".*msgRow.*";
	final static String messageStartUnread = "newMsgRow";
	final static String messageLink = ".*<div class=\"subjBox\"><a href='.*' class=msgSubject>.*";
	final static String messageStartLink = "<div class=\"subjBox\"><a href='";
	final static String messageEndLink = "' class=msgSubject>";
	/**
	 * This pattern has no leading .*, so with String.matches the line must begin with the td tag
	 * itself.
	 */
	final static String messageDelete = "<td class='replyDeleteBox'><a href='.*' title=\"Delete message.*";
	final static String messageStartID = "msg_id=";
	final static String messageStartDelete = "<td class='replyDeleteBox'><a href='";
	final static String messageEndDelete = "' title=";
	
	final static String messageDetailStartUser = " <a href='/";
	final static String messageDetailStartDisplayImage = "<img src='";
	final static String messageDetailStartOnlineCountryImage = "><img src='";
	final static String messageDetailStartAge = "</a> ";
	final static String messageDetailEndAge = "<div class=\"location\">";
	final static String messageDetailStartMessage = "<div class=msgBodyTxt>";
	final static String messageDetailMessage = ".*<div class=msgBodyTxt>.*";
	final static String messageDetailEndMessage = "</div></div>";
	final static String messageDetailEndMessage2 = "<div style=\"clear: both;\">";
	final static String messageDetailDisplayImage = ".*<img src=\".*\" width='100' height='100'>";
	final static String messageDetailStart = ".*<div id=msgBodyCont>.*";
	
	final static String messageStart = ".*<form action='/mbox.php'.*";
	final static String messageEnd = ".*<div class=\"bottomNav\">.*";
	
	/**************************************************************************/
	
	final static int languageTag = 101;
	final static int countryTag = 100;
	final static int SELECT_PHOTO = 100;
	final static String StartEnd = "<div class=\"bottomNav\">";

	/***********************************************************************************/

	static final String login = "login.php";
	static final String index = "index.php";
	static final String compose = "mcompose.php";
	static final String messages = "pm.php";
	final static String albums = "albums.php";
	final static String album = "album.php";
	final static String search = "search.php";
	final static String friends = "friends.php";
	final static String bookmarks = "bookmarks.php";
	final static String wall = "wall.php";

	final static String account = "account.php";
	final static String block = "block.php";	
	final static String drafts = "drafts.php";
	final static String editProfile = "mprofile.php";
	final static String messageHistory = "cb_msg_hist.php";
	/**
	 * These page names already carry their query strings, so nothing more is needed after joining
	 * them.
	 */
	final static String newMessages = "mbox.php?new=1";
	final static String onlineMessages = "mbox.php?sent=0&online=1";
	final static String sent = "mbox.php?todo=sent";
	final static String onlineSentMessages = "mbox.php?sent=1&online=1";
	final static String notes = "notes.php";
	final static String online = "online.php";
	final static String report = "report.php";
	final static String settings = "settings.php";
	final static String views = "views.php";
	final static String spam = "spam.php";
	final static String status = "cb_status.php";
	final static String online_update = "online_update.php";
	/**
	 * Holds the same page name as status, so the two constants are interchangeable.
	 */
	final static String statusUpdate = "cb_status.php";
	
	/**************************************************************************************/
	
	public static Bitmap getSexIcons (boolean sex ,View v) {
		// True picks the male drawable and false the female one. Each call decodes a new Bitmap
		// from the view's resources.
		if(sex)
			return BitmapFactory.decodeResource(v.getResources(), R.drawable.male);
		else
			return BitmapFactory.decodeResource(v.getResources(), R.drawable.female);
	}
	public static Bitmap getOnlineIcons (boolean online ,View v) {
		if(online)
			return BitmapFactory.decodeResource(v.getResources(), R.drawable.online9x9);
		else
			return BitmapFactory.decodeResource(v.getResources(), R.drawable.offline9x9);
	}
	/**
	 * Levels 0 to 4 map to the lang0 to lang4 drawables. Any other level matches no case.
	 */
	public static Bitmap getLangIcons (int level ,View v) {
		Bitmap icon = null;
		switch (level) {
		
		case 0 :
			icon = BitmapFactory.decodeResource(v.getResources(), R.drawable.lang0);
			break;
		case 1 :
			icon = BitmapFactory.decodeResource(v.getResources(), R.drawable.lang1);
			break;
		case 2 :
			icon = BitmapFactory.decodeResource(v.getResources(), R.drawable.lang2);
			break;
		case 3 :
			icon = BitmapFactory.decodeResource(v.getResources(), R.drawable.lang3);
			break;
		case 4 :
			icon = BitmapFactory.decodeResource(v.getResources(), R.drawable.lang4);
			break;
		}
		
		// Returns null for a level outside 0 to 4, for example 5 or -1, so callers must handle a
		// missing icon.
		return icon;
	}
	
	/**
	 * Binds preference to one fixed private store name, so every activity that calls this reads
	 * the same values. It does not set editor.
	 */
	public static void setSharedPref (Activity activity) {
		preference = activity.getSharedPreferences("interpals_shared_pref", Context.MODE_PRIVATE);
	}
	
	 public static boolean checkNetwork(Context cont) {
		 
		 
		 	ConnectivityManager connMgr = (ConnectivityManager) 
		 	cont.getSystemService(Context.CONNECTIVITY_SERVICE);
		 	
		 	// getActiveNetworkInfo returns null when there is no default network, which the check
		 	// below handles.
		 	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		 	
		 	// Both a network and an established connection are required. A network that is still
		 	// connecting counts as offline.
		 	if (networkInfo != null && networkInfo.isConnected()) 
		 		return true;
		 	else
		 		return false;
	 }
	 
	 /**
	  * Reads the response body and, depending on type, updates the login flag or the notification
	  * counters. The sound argument is never read here.
	  */
	 public static void parseLoginStatus( HttpResponse response, Parsing type , Context context , boolean sound){
		 
		 try {
				// InputStreamReader is built without a charset, so the body is decoded with the
				// platform default.
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
				 String line ;
				 
				if (type == Parsing.LOGIN) {
					
					// The flag is reset first, so a page without the welcome marker, or a read
					// that fails early, leaves the status false.
					LoginStatus.setStatus(false);
					
				      // a line carrying the welcome box marks the login as successful
				      while( (line = rd.readLine()) != null ){
				          
				        	if (line.matches(loggedIn)) {
				        		// The loop has no break, so it reads on to the end of the body
				        		// even after a match.
				        		LoginStatus.setStatus(true);
				        	}
				      }
					
				}
				
				else if (type == Parsing.UPDATE ) {
				      	
				      // Only the first line is read. The counters are expected there as
				      // comma-separated fields.
				      line = rd.readLine();
				      
				      // Takes the text between the end of the start marker and the first
				      // occurrence of the end marker. An empty result means there is no count, and
				      // the line is ignored.
				      if ( line != null && ! line.substring(line.indexOf(onlineUpdateEventStart) + onlineUpdateEvent, line.indexOf(onlineUpdateEventEnd)).equals("") ){
						        	
				    	  // Nothing is parsed while BaseActivity reports a notification. Setting
				    	  // it to true afterwards makes later polls skip until hasNotification
				    	  // returns false again.
				    	  if( !BaseActivity.hasNotification() ){
				    	  
				    		  // Fields are read by position: 0 messages, 1 wall posts, 2 friends,
				    		  // 3 photos, 4 notes. Each field's value is the part after its first
				    		  // colon, with quotes removed.
				    		  String[] noti = line.split(",");
				    		  
				    		  /************************* messages ************************/
				    		  
				    		  String messages = noti[0].split(":")[1].replace("\"", "");
				    		  // Turns each field's text into an int through notificationNum. An
				    		  // empty value becomes 0.
				    		  int messagesInteger = notificationNum(messages);
				    		  
				    		  /************************* wallpost ************************/
				    		  
				    		  String wallpost = noti[1].split(":")[1].replace("\"", "");
				    		  int wallpostInteger = notificationNum(wallpost);
				    		  
				    		  /**********************************************************/
				    		  
				    		  String friends = noti[2].split(":")[1].replace("\"", "");
				    		  int friendsInteger = notificationNum(friends);
				    		  
				    		  String photos = noti[3].split(":")[1].replace("\"", "");
				    		  int photosInteger = notificationNum(photos);
				    		  
				    		  String notes = noti[4].split(":")[1].replace("\"", "");
				    		  int notesInteger = notificationNum(notes);
				    		  
				    		  // Each slot lines up with a field index above. It is flagged only
				    		  // when that count grew since the last poll.
				    		  boolean[] notiE = new boolean[5];
				    		  
				    		  // The test is strictly greater. With notiMessages at 2, a new count
				    		  // of 3 sets notiE[0], while 2 or 1 does not.
				    		  if (messagesInteger > notiMessages ) {
				    			  notiE[0] = true;
				    		  } 
				    		  if (wallpostInteger > notiWallpost ){
				    			  notiE[1] = true;
				    		  }
				    		  if (friendsInteger > notiFriends) {
				    			  notiE[2] = true;
				    		  }
				    		  if (photosInteger > notiPhotos) {
				    			  notiE[3] = true;
				    		  }
				    		  if (notesInteger > notiNotes) {
				    			  notiE[4] = true;
				    		  }
				    		  
				    		  /***********************************************************/
				    		  
				    		  notiMessages = messagesInteger;
				    		  // New counts are stored even when they drop. A fall from 3 to 1 and
				    		  // a later rise to 2 is therefore flagged again.
				    		  notiWallpost = wallpostInteger;
				    		  notiFriends = friendsInteger;
				    		  notiPhotos = photosInteger;
				    		  notiNotes = notesInteger;
				    		  
				    		  /***********************************************************/
				    		  
				    		  NotificationSet noti2 = new NotificationSet();
				    		  // Receives all five flags, including the ones that stayed false. The
				    		  // notification flag below is then set whether or not any of them is
				    		  // true.
				    		  noti2.updateNotification(context , notiE );
				    		  
				    		  /************************************************************/
				    		 
				    		  BaseActivity.setNotification(true);
				    		  
				    	  }
				      }
		    	} 
		      }
		      catch (IllegalStateException e) {
		    	  // Errors from getContent or from reading are printed and swallowed, so the
		    	  // caller gets no signal. In LOGIN mode the status keeps its reset value of false
		    	  // unless a match came first.
		    	  e.printStackTrace();
		      } catch (IOException e) {
		    	  e.printStackTrace();
		      }
	 }
	 // drops the two leading characters and the trailing one before parsing the count
	 private static int notificationNum(String noti) {
		 
		 // For a five-character value, substring(2, 4) keeps the two middle characters, which are
		 // then parsed as the count.
		 if(noti.length() > 0 ){ 
		    return Integer.parseInt(noti.substring( 2 , noti.length() - 1 ) );
		 }
		 // An empty value, which means the field had nothing after its quotes were removed, counts
		 // as zero.
		 return 0;
	 }
	 
	 /**
	  * Removes the app's cache directory as a whole, not only its contents. Any exception is
	  * printed rather than passed on.
	  */
	 public static void trimCache(Context context) {
		 
		 try {
			 File dir = context.getCacheDir();
			 // Skips when the cache path is missing or is not a directory, so deleteDir only gets
			 // a real directory from here.
			 if( dir!=null && dir.isDirectory() ){ 
				 deleteDir(dir); 
			 }
		 } catch (Exception e) { 
			 e.printStackTrace();
		 } 
	 }
	 
	 /**
	  * Deletes depth first: children go before their parent, because File.delete cannot remove a
	  * directory that is not empty. For dir/a/b.txt, the order is b.txt, then a, then dir.
	  */
	 public static boolean deleteDir (File dir){
		 
		 if( dir!=null && dir.isDirectory() ){
			 
			 // list returns only the names of the children, which are turned back into File
			 // objects under dir.
			 String[] children = dir.list(); 
			 for ( int i=0; i<children.length; i++ ){
				 
				 // Stops at the first child that cannot be deleted and returns false. Siblings not
				 // yet visited, and dir itself, are left in place.
				 boolean success = deleteDir(new File(dir, children[i] )); 
				 
				 if (!success) { 
					 return false;
				 }
			 }
		 } 
		 
		 // Reached for a plain file or for a directory whose children are all gone. The result of
		 // File.delete is the overall result.
		 return dir.delete(); 
	} 
	 
}
