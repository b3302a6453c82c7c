/*
 * Shows the signed-in user's friends in a grid. The first view creation starts a background task
 * that loads the friends page, parses each friend box into a FriendsItem and hands the list to the
 * grid's adapter; later view creations only rebuild the view and adapter. Tapping a friend stores
 * that profile's link and name in the activity and switches to the Profile screen.
 */
package com.JaldeRo.interpals;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.JaldeRo.interpals.Adapters.FriendsAdapter;
import com.JaldeRo.interpals.Item.FriendsItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FriendsFragment extends Fragment {

	 enum FriendStatus {
	         USER,
	         AGE,
	         DISPLAYIMAGE,
	         ONLINE,
	         COUNTRYIMAGE,
	         COUNTRY,
	         END;
	     }
	 	private View v;
	    private GridView gridView;
	    private FriendsAdapter fAdapter;
	    /**
	     * Filled by parseFriends on the background thread; onCreateView builds each new adapter
	     * over whichever list this field holds at that moment.
	     */
	    private ArrayList<FriendsItem> gridArray = new ArrayList<FriendsItem>();
	    private ProgressDialog dialog;
	    private boolean exists = false;
	    
	 @Override
	 public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.friends_layout, null);
        gridView = (GridView) view.findViewById(R.id.griViewM);
        fAdapter = new FriendsAdapter(getActivity(), R.layout.friends, gridArray);
        gridView.setAdapter(fAdapter);
        // Only the first creation fetches; later ones rebuild the grid without a network call.
        if (!exists) {
            v = view;
            exists = true;
            DownloadWebPageTask task = new DownloadWebPageTask();
            task.execute();
        } else {
            v = view;
        }
		addListener();
		 
		return view;
	 }
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
	 }
	 @Override
		public void onDestroyView() {
		 super.onDestroyView();
	 }
	 void addListener() {
	      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View v,
	        int pos, long id) {
	    	// Saved before selectItem, so the activity already holds the bundle when the Profile
	    	// screen is chosen.
	    	Bundle data = new Bundle();
	    	data.putString("profileLink", gridArray.get(pos).getLink());
	    	data.putString("profileName", gridArray.get(pos).getUser());
			BaseActivity bAct = ((BaseActivity)getActivity());
			bAct.saveData(data);
	    	bAct.selectItem(BaseActivity.sMenu.Profile);
	      }
	      });
 	}
	 private class DownloadWebPageTask extends AsyncTask<String, Void, Integer>  {
	        
	        @Override
	        protected void onPreExecute(){
	        	dialog = new ProgressDialog(v.getContext());
	               dialog.setMessage("Retrieving friends");
	            
	            dialog.show();
	            
	        }

	    	@Override
	        protected Integer doInBackground(String... params){
	        	// 0 for success, 408 on any exception; the value is handed to onPostExecute.
	        	int responseCode = 0;
	    	     try{
	    	     Document fullPage = Jsoup
	         	        .connect("https://www.interpals.net/friends.php")
	         	        .cookies(variableBase.cookie)
	         	        .get();
	         	parseFriends(fullPage);
	    	     } catch(Exception e){
		    		responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		    		e.printStackTrace();
	         	}
	            return responseCode;
	        }

	        @Override 
	        protected void onPostExecute(Integer result) { 
	    	     // Runs on the main thread once parsing ends; it adds the parsed items to the
	    	     // adapter and refreshes the grid before the dialog closes.
	    	     fAdapter.addAll(gridArray);
	   		 	fAdapter.notifyDataSetChanged();
	   		 	dialog.dismiss();
	        }
	 }
	 private void parseFriends(Document document){
		 gridArray = new ArrayList<FriendsItem>();
	    try {
	    	FriendsItem item = new FriendsItem();

	    	// Each friend is one div with class friendBox; every field below is read relative to
	    	// that div.
	    	Elements friends = document.select("div.friendBox");
		    for(int x = 0;x < friends.size();x++){
		    	 Elements thumbs = friends.get(x).select("img.thumb");
		    	 Elements userInfo = friends.get(x).select("div.user_info");
		    	 Elements username = userInfo.select("a");
		    	 Elements status = userInfo.select("img.status");
		    	 Elements location = userInfo.select("div.location");
		    	 Elements locationThumb = location.select("img");
		    	 
		    	 item.setUser(username.text());
		    	 // ownText takes only the text directly inside the user_info div, skipping child
		    	 // elements such as the name link; the age is read from that text.
		    	 item.setAge(userInfo.get(0).ownText());
		    	 item.setCountry(location.get(0).text());
				  // hasClass is true if any matched link carries the class male.
				  item.setSex(username.hasClass("male") ? true : false);
		    	 
				  // Online when the status image's src contains the word online; a missing image
				  // gives an empty src and so counts as offline.
				  item.setOnline(status.attr("src").contains("online") ? true : false);
				  
				  // The profile link is the site root plus the trimmed username.
				  item.setLink("http://www.interpals.net/" + item.getUser().trim());
				  
					// Get the image path - thumbnail of the users profile picture for list display
					String link = locationThumb.attr("src").replace("100x100", "180x180");
					item.setCountryImageLink(link);
					// Replacing 100x100 by 180x180 in the path asks for the larger image, e.g.
					// .../x_100x100.jpg becomes .../x_180x180.jpg; paths without 100x100 stay as
					// they are.
					link = thumbs.attr("src").replace("100x100", "180x180");
					item.setDisplayImageLink(link);
					
					// Add the current data to the arrayList
					gridArray.add(item);
					// A new item for each friend, so every list entry is a separate object rather
					// than one object overwritten.
					item = new FriendsItem();
		    }
	    } catch (IllegalStateException e){
	    	e.printStackTrace();
	    }
	 }
}
