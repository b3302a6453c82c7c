/*
 * Loads the user's editable profile sections from the site, shows them in eight text fields, and
 * posts the edited text back. One AsyncTask class does both jobs: run with no arguments it fetches
 * the page at cLink and parses eight textareas into the ProfileItem, and run with ten arguments it
 * posts them as a form. onPostExecute picks the next step from the integer the background work
 * returns: 100 fills the fields, 101 switches the activity to the profile screen, and anything
 * else pops back. The link, the root view, the item and the dialog are fields shared between the
 * fragment and the task.
 */
package com.JaldeRo.interpals;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.JaldeRo.interpals.Item.ProfileItem;

import java.net.HttpURLConnection;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ProfileEditorFragment extends Fragment 
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.profile_editor_layout, null);
		v 					= view;
				
		// A link handed over by another screen through the activity's saved bundle takes priority;
		// otherwise the user's own about section is loaded. The bundle is cleared right after, so
		// a later opening of this screen does not reuse the same link.
		Bundle data 		= ((BaseActivity)this.getActivity()).getSavedData();
		
		if( data != null && data.getString("profileLink", null)!=null ) {		
			cLink = data.getString("profileLink");
		}else {
			cLink = "https://www.interpals.net/mprofile.php?section=about";
		}

		((BaseActivity)this.getActivity()).clearSave();
		
		// The item must exist before the task starts, because parseProfile writes into it on the
		// background thread.
		item 				= new ProfileItem();

        DownloadWebPageTask task = new DownloadWebPageTask();
        // An empty argument array selects the load branch of doInBackground; execute runs
        // onPreExecute at once on this thread, before the assignment below.
        task.execute(new String[] {  });
				
		submit = false;
		
		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.profile_editor, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch(item.getItemId()){
		case R.id.save:
			
			cLink = "https://www.interpals.net/mprofile.php";
            DownloadWebPageTask dwpt = new DownloadWebPageTask();
            dwpt.execute(new String[] {  "update", "about", ((EditText)v.findViewById(R.id.aboutMe)).getText().toString(), ((EditText)v.findViewById(R.id.requests)).getText().toString(), ((EditText)v.findViewById(R.id.interests)).getText().toString()
            							, ((EditText)v.findViewById(R.id.music)).getText().toString(), ((EditText)v.findViewById(R.id.books)).getText().toString(), ((EditText)v.findViewById(R.id.movies)).getText().toString()
            							, ((EditText)v.findViewById(R.id.tvshows)).getText().toString(), ((EditText)v.findViewById(R.id.quotes)).getText().toString() });			
            
             handled = true;
             break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
	
		return handled;
	}
	
	/**
	 * Created and shown by onPreExecute and dismissed by onPostExecute after every outcome.
	 */
	private Dialog dialog;
	/**
	 * Chooses the dialog text: false shows the retrieving message and true the updating message. A
	 * successful load sets it to true, so a later save shows the update text.
	 */
	private boolean submit;
	
	private class DownloadWebPageTask extends AsyncTask<String, Void, Integer> 
	{
	    @Override
	    protected void onPreExecute() {
	        dialog = new ProgressDialog(v.getContext());
	        if(submit) {
	        	((ProgressDialog) dialog).setMessage("Updating profile");	        	
	        }else {
	        	((ProgressDialog) dialog).setMessage("Retrieving profile");
	        }
	        dialog.show();
	    }
	
	    @Override
	    protected Integer doInBackground(String... params) 
	    {
	    	int result=0;
	    	   
	        try { 	
	        	
	        	// With parameters the profile is submitted, without it is loaded
	        	if( params.length!=0 ) {
	        		Jsoup.connect(cLink)
    				   	.cookies(variableBase.cookie)
    					.data("todo", params[0], "section", params[1], "description", params[2], "requests", params[3], "hobbies", params[4]
    						, "music", params[5], "books", params[6], "movies", params[7], "tv", params[8], "quotes", params[9])
    					.method(Connection.Method.POST)
    					.execute();  
	        		
	        		// 101 tells onPostExecute that the post completed; the response body is not
	        		// read.
	        		result=101;
	        		
	        	} 
	        	if( params.length==0 ) { 
	        		
	        		Document doc = Jsoup.connect(cLink)
	        				   .cookies(variableBase.cookie)
	        				   .get();	        		
	        		
	        		// parseProfile fills the shared item on this background thread; the text
	        		// fields are only touched later, in onPostExecute on the UI thread.
	        		parseProfile(doc);
	        		result = 100;		        		
	        		submit = true;
	        	}     	
	        }catch(Exception e){ 
	           	// Any failure, whether network or parsing, is reported as 408. onPostExecute
	           	// treats it like every other code that is not 100 or 101.
	           	result = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
	        	e.printStackTrace();
	        }    
	        
	        return result;
	    }
  
	    @Override
	    protected void onPostExecute(Integer result) 
	    {
	    	if(result==100)
	    	{
	    		updateView();
	    		
	    	}else if(result==101) {
						
				BaseActivity bAct 			= (BaseActivity) getActivity();
				bAct.selectItem(BaseActivity.sMenu.Profile);
									
	    	}else {
				
				BaseActivity bAct = (BaseActivity) getActivity();
				// The screen is popped only when the activity reports a screen on its stack; with
				// a count of 0 the screen stays shown with its fields unfilled.
				if(bAct.getStackCounter() > 0){
					bAct.popScreen();
					bAct.setDisplayHome();
				}
	    	}
	    	// Dismissed last, so the dialog stays up while the view is filled or the screen is
	    	// switched.
	    	dialog.dismiss();
		}
	}
	
	private void updateView() 
	{
		EditText aboutMe 	= (EditText) v.findViewById(R.id.aboutMe);
    	EditText requests 	= (EditText) v.findViewById(R.id.requests);
    	EditText interests 	= (EditText) v.findViewById(R.id.interests);
    	EditText music 		= (EditText) v.findViewById(R.id.music);
    	EditText books 		= (EditText) v.findViewById(R.id.books);
    	EditText movies 	= (EditText) v.findViewById(R.id.movies);
    	EditText tvshows 	= (EditText) v.findViewById(R.id.tvshows);
    	EditText quotes 	= (EditText) v.findViewById(R.id.quotes);

		// Html.fromHtml turns the stored markup back into styled text, so the <br/> tags inserted
		// by parseProfile become line breaks.
		aboutMe.setText(Html.fromHtml(item.getAboutMe()));
		requests.setText(Html.fromHtml(item.getRequests()));
		interests.setText(Html.fromHtml(item.getHobbies()));
		music.setText(Html.fromHtml(item.getMusic()));
		books.setText(Html.fromHtml(item.getBooks()));
		movies.setText(Html.fromHtml(item.getMovies()));
		tvshows.setText(Html.fromHtml(item.getShows()));
		quotes.setText(Html.fromHtml(item.getQuotes()));
		
		// Keep the scrolling parent from stealing the touch while editing a field
		aboutMe.setOnTouchListener(new View.OnTouchListener() {		  

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {		    	
		    	
		    	if(v.getId() == R.id.aboutMe) {
		    		
		    		// The ancestor three levels up is told not to intercept while the finger is
		    		// down, so drags stay inside the field instead of moving the page. This
		    		// depends on the layout nesting each field exactly three levels below that
		    		// ancestor. ACTION_MASK drops the pointer index bits so only the action type
		    		// is compared.
		    		v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK)
			        {  
						case MotionEvent.ACTION_UP: 
							// On release the ancestor may intercept again, and the field is set to
							// 15 lines.
							v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
							((EditText)v).setLines(15);
							break;
						default:
							break;
			        }
		        }
		    	
		    	// Returning false lets the EditText still handle the event for focus, cursor
		    	// placement and typing.
		    	return false;
		     }
		
		});
		
		// Same handling as the about field, repeated for each of the remaining seven fields.
		requests.setOnTouchListener(new View.OnTouchListener() {		  

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {		    	
		    	
		    	if(v.getId() == R.id.requests) {
		    		
		    		v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK)
			        {  
						case MotionEvent.ACTION_UP: 
							v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
							((EditText)v).setLines(15);
							break;
						default:
							break;
			        }
		        }
		    	
		    	return false;
		     }
		
		});
		
		interests.setOnTouchListener(new View.OnTouchListener() {		  

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {		    	
		    	
		    	if(v.getId() == R.id.interests) {
		    		
		    		v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK)
			        {  
						case MotionEvent.ACTION_UP: 
							v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
							((EditText)v).setLines(15);
							break;
						default:
							break;
			        }
		        }
		    	
		    	return false;
		     }
		
		});
		
		music.setOnTouchListener(new View.OnTouchListener() {		  

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {		    	
		    	
		    	if(v.getId() == R.id.music) {
		    		
		    		v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK)
			        {  
						case MotionEvent.ACTION_UP: 
							v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
							((EditText)v).setLines(15);
							break;
						default:
							break;
			        }
		        }
		    	
		    	return false;
		     }
		
		});
		
		books.setOnTouchListener(new View.OnTouchListener() {		  

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {		    	
		    	
		    	if(v.getId() == R.id.books) {
		    		
		    		v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK)
			        {  
						case MotionEvent.ACTION_UP: 
							v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
							((EditText)v).setLines(15);
							break;
						default:
							break;
			        }
		        }
		    	
		    	return false;
		     }
		
		});
		
		movies.setOnTouchListener(new View.OnTouchListener() {		  

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {		    	
		    	
		    	if(v.getId() == R.id.movies) {
		    		
		    		v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK)
			        {  
						case MotionEvent.ACTION_UP: 
							v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
							((EditText)v).setLines(15);
							break;
						default:
							break;
			        }
		        }
		    	
		    	return false;
		     }
		
		});
		
		tvshows.setOnTouchListener(new View.OnTouchListener() {		  

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {		    	
		    	
		    	if(v.getId() == R.id.tvshows) {
		    		
		    		v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK)
			        {  
						case MotionEvent.ACTION_UP: 
							v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
							((EditText)v).setLines(15);
							break;
						default:
							break;
			        }
		        }
		    	
		    	return false;
		     }
		
		});
		
		quotes.setOnTouchListener(new View.OnTouchListener() {		  

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {		    	
		    	
		    	if(v.getId() == R.id.quotes) {
		    		
		    		v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK)
			        {  
						case MotionEvent.ACTION_UP: 
							v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
							((EditText)v).setLines(15);
							break;
						default:
							break;
			        }
		        }
		    	
		    	return false;
		     }
		
		});
		
		v.invalidate();
	}
	
	/**
	 * URL for the next task run: the about section page for loading, or the bare profile page for
	 * saving.
	 */
	private String cLink;

    private View v;    
    
    private ProfileItem item;    
    
    private void parseProfile(Document doc)
	{    	
		try 
		{
			Elements elem = doc.select("textarea");
			// get(0) on an empty selection throws IndexOutOfBoundsException, which the catch here
			// does not cover. A page missing one of these textareas therefore ends in
			// doInBackground's catch and the 408 path.
			Element about = elem.select("#description").get(0);
			Element requests = elem.select("#requests").get(0);
			Element hobbies = elem.select("#hobbies").get(0);
			Element music = elem.select("#music").get(0);
			Element books = elem.select("#books").get(0);
			Element movies = elem.select("#movies").get(0);
			Element tv = elem.select("#tv").get(0);
			Element quotes = elem.select("#quotes").get(0);
			
			// Newlines become <br/> because Html.fromHtml in updateView treats a bare newline as
			// whitespace. For example, "Hi\nthere" is stored as "Hi<br/>there" and shown on two
			// lines.
			item.setAboutMe(about.html().replaceAll("\n", "<br/>"));
			item.setRequests(requests.html().replaceAll("\n", "<br/>"));
			item.setHobbies(hobbies.html().replaceAll("\n", "<br/>"));
			item.setMusic(music.html().replaceAll("\n", "<br/>"));
			item.setBooks(books.html().replaceAll("\n", "<br/>"));
			item.setMovies(movies.html().replaceAll("\n", "<br/>"));
			item.setShows(tv.html().replaceAll("\n", "<br/>"));
			item.setQuotes(quotes.html().replaceAll("\n", "<br/>"));

		}catch ( IllegalStateException e ) {			
			e.printStackTrace();
		}
	}   
}
