/*
 * Downloads the list of recent profile visitors, parses the HTML line by line into ProfileViewItem
 * entries and shows them in a grid; tapping an entry opens that user's profile. onCreateView
 * starts the download only the first time it runs for this fragment instance. The background task
 * fetches the page and calls parseProfileViews, which replaces gridArray, and onPostExecute then
 * hands that list to the adapter. The click listener reads entries from the same gridArray by
 * position.
 */
package com.JaldeRo.interpals;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.JaldeRo.interpals.Adapters.ProfileViewAdapter;
import com.JaldeRo.interpals.Item.ProfileViewItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class ProfileViewsFragment extends Fragment 
{	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.profile_views_layout, null);
		gridView = (GridView) view.findViewById(R.id.griViewM);
		// The adapter is built on whatever gridArray holds at this point; after a download it
		// receives the new entries through addAll.
		pvAdapter = new ProfileViewAdapter(getActivity(), R.layout.profile_views, gridArray);
		gridView.setAdapter(pvAdapter);
				
		// exists is an instance field, so when the view is rebuilt for the same fragment no new
		// request is made.
		if(!exists)
		{
			v = view;
			
			DownloadWebPageTask task = new DownloadWebPageTask();
			task.execute(new String[] {  });
		}else {
			v = view;
		} 
		
		exists = true;		
		
		addListener();
		return view;
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
 
	@Override
	public void onDestroyView() 
	{
        super.onDestroyView();
	}
	
	void addListener()
	{
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
	          @Override
	          public void onItemClick(AdapterView<?> parent, final View v, int pos, long id)
	          {
	        		Bundle data = new Bundle();
	        	  	
			  		// The link and name are left in the activity's saved bundle before the profile
			  		// screen is selected, so that screen can pick them up.
			  		data.putString("profileLink",  gridArray.get(pos).getLink());
			  		data.putString("profileName", gridArray.get(pos).getUser());
			  		
			  		BaseActivity bAct = (BaseActivity) getActivity();
					bAct.saveData(data);
					bAct.selectItem(BaseActivity.sMenu.Profile);
	        	         
	          }
		}); 
		
	}
	
	private ProgressDialog dialog;
	
	private class DownloadWebPageTask extends AsyncTask<String, Void, Integer> 
	{
	    @Override
	    protected void onPreExecute() {
	        dialog = new ProgressDialog(v.getContext());        
	        
	        dialog.setMessage("Retrieving profile views");
	        dialog.show();
	    }
	
	    @Override
	    protected Integer doInBackground(String... params) 
	    {
	    	int result=0;
	    	
	    	HttpRequests httpR 	= new HttpRequests();
			
			// Check if the client already exists and if not create it
	    	if( httpR.getClient() == null ) {
				httpR.newClient();
			}
	               
	        try { 			        		
			    HttpClient httpclient  	= httpR.getClient();
	            HttpPost httppost = new HttpPost(url);
	            
	            // The page is requested with a POST that carries no body. It is parsed before the
	            // status code is read, so a page without the marker line simply yields no entries.
	            HttpResponse response = httpclient.execute(httppost);
				parseProfileViews(response);
				// Get the status code
				result 		= response.getStatusLine().getStatusCode();
				response.getEntity().consumeContent();
	         }catch(Exception e) 
	         { 
	           	// Any exception gives 408. onPostExecute ignores the result and shows whatever
	           	// gridArray holds.
	           	result = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
	        	e.printStackTrace();
	        }    
	        
	        return result;
	    }
 
	    @Override
	    protected void onPostExecute(Integer result) 
	    {	    	
	    	pvAdapter.addAll(gridArray);
	    	pvAdapter.notifyDataSetChanged();	    		    	
			dialog.dismiss();
		}
	}
	
	private String url="https://www.interpals.net/views.php";
	
	private View v;	
	private GridView gridView;
    private ArrayList<ProfileViewItem> gridArray = new ArrayList<ProfileViewItem>();
    private ProfileViewAdapter pvAdapter; 
    
	/**
	 * Stages of one visitor's entry. Its fields appear on separate lines in this order, and END
	 * marks the entry as complete.
	 */
	enum ProfileViewStatus{ USER, COUNTRYIMAGE, ID, END }
	
	private void parseProfileViews(HttpResponse response)
	{
		// A fresh list is created on each run, so entries are not carried over between downloads.
		gridArray = new ArrayList<ProfileViewItem>();
		try 
		{
			InputStream is 				= response.getEntity().getContent();
		    InputStreamReader input 	= new InputStreamReader ( is );
		    BufferedReader reader 		= new BufferedReader( input );
		    String currentFrRead		= "";
		    
		    ProfileViewItem item		= new ProfileViewItem();
		    ProfileViewStatus state		= ProfileViewStatus.USER;
		    
    		Pattern start = Pattern.compile(".*Last 100 to view.*");
    		
    		Pattern person 	= Pattern.compile(".*<a href='/.*' title.*");
    		
    		Pattern country = Pattern.compile(".*width=\"16\" height=\"16\">.*");	
    		
    		Pattern userID	= Pattern.compile(".*block.php.*");	
    		    		    		    		    		
    		// Skip everything before the list of viewers
    		while (reader != null)
    		{
    			currentFrRead = reader.readLine();
    			    			
    			if(currentFrRead==null){
    				break;
    			}
    			
    			// If the marker never appears, readLine reaches the end here and the main loop
    			// below adds nothing.
    			if( start.matcher(currentFrRead).matches() ) {
    	    		break;
    	    	}
    	    }    		
    		
    		while( ( currentFrRead = reader.readLine() ) != null ) 
    	    {	    	    	
				
				// Lines that do not match the pattern of the current stage are skipped, so markup
				// between the fields does not matter.
				switch( state )
				{
					case USER:{						
						Matcher mperson = person.matcher( currentFrRead );
						if( mperson.matches() ) 
						{									
							currentFrRead 	= currentFrRead.trim();
							
							String word 	= currentFrRead.substring(currentFrRead.indexOf(" <a href='/")+11, currentFrRead.indexOf("' title="));
							item.setUser(new String(word));
							item.setLink("https://www.interpals.net/"+item.getUser());	
							word 			= currentFrRead.substring( currentFrRead.lastIndexOf("</a> ")+5, currentFrRead.indexOf("<div class=\"location\">") ).trim();
							item.setAge(new String(word));
							
							word = currentFrRead.substring( currentFrRead.indexOf("<img src='")+10, currentFrRead.indexOf("' width='100' height='100'") );							
							item.setDisplayImageLink(word);
								
							// Any occurrence of "online" anywhere in the line marks the visitor as
							// online.
							if( currentFrRead.indexOf("online") != -1 ) {
								item.setOnline(true);
							}else {
								item.setOnline(false);
							} 
							
							// "female" also contains "male"
							if( currentFrRead.contains("male") && !currentFrRead.contains("female") ) {								
								item.setSex(true);
							}
							
							state = ProfileViewStatus.COUNTRYIMAGE;
						}
					}
				break;
				case COUNTRYIMAGE:{
					Matcher mcountry = country.matcher( currentFrRead );
					if( mcountry.matches() ) {
												
						currentFrRead 	= currentFrRead.trim();
						
						String word = currentFrRead.substring( currentFrRead.indexOf("<img src=\"")+10, currentFrRead.indexOf("\" width=\"16\" height=\"16\">") );									
						item.setCountryImageLink(word);
						// 16 is the length of height="16"></a>; the country name is the text
						// between it and the closing divs.
						word = currentFrRead.substring( currentFrRead.indexOf("height=\"16\"></a>")+16, currentFrRead.indexOf("</div> </div></div>") );								
						item.setCountry(new String(word));						
						// The next line holds the time of the last view
						currentFrRead 	= reader.readLine();
						currentFrRead 	= currentFrRead.trim();
						currentFrRead 	= Html.fromHtml(currentFrRead).toString();
						item.setLastView(currentFrRead);
						
						state = ProfileViewStatus.ID;
					}
				}
				break;
				case ID:
				{
					Matcher muserID = userID.matcher( currentFrRead );
					if( muserID.matches() ) {  
					
						// The user id runs from just after "uid=" up to the closing quote of the
						// href.
						currentFrRead = currentFrRead.substring( currentFrRead.indexOf("uid=")+4, currentFrRead.indexOf("\" class=") );
						item.setUserID(currentFrRead);
																	
						state = ProfileViewStatus.END;
					}
				}
				break;
				default: break;
				}
				
				// Because this check comes after the switch, an item is stored only once all three
				// stages have matched. A partial item left at end of input is dropped.
				if( state == ProfileViewStatus.END ) {
					gridArray.add(item);
					item = new ProfileViewItem();
					state = ProfileViewStatus.USER;
				}							
				
    	    }  
		    
		}catch ( IllegalStateException e ) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}    
	}

	private boolean exists = false;
}
