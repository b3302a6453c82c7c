/*
 * Builds a message compose screen whose form stays hidden until the friend names for its picker
 * have been fetched from the site's compose page. One background task does both the first load and
 * each send: for a send it posts the form fields first, then always reloads the compose page and
 * refills the name list. Its result code decides whether the form is shown, a failure toast
 * appears, or the screen is popped. The fragment keeps its first inflated view in a field, so
 * later view creations reuse the same widgets and typed text instead of loading again.
 */
package com.JaldeRo.interpals;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ComposeFragment extends Fragment {


    /**
     * Set after the first view creation; on later calls the stored view is returned as is and no
     * new fetch starts.
     */
    private boolean exists = false;
    private View v;
    /**
     * Friend names read from the compose page; each parse replaces the whole list, which is then
     * bound to the spinner.
     */
    private ArrayList<String> names = new ArrayList<String>();
    enum ComposeStatus {
        NAMES,
        END;
    }
    /**
     * Picks the progress message, and whether a failed task shows a toast or leaves the screen.
     */
    private boolean sending = false;


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view;
        if(!exists){
            view = inflater.inflate(R.layout.compose_layout, null);
            v = view;

            // Hidden until the fetch succeeds, so the form is never shown with an empty friend
            // picker.
            hideLayout();
            
    	     //Check to see if saved data exists
            if(((BaseActivity)getActivity()).getSavedData() != null){
           	 Bundle data = ((BaseActivity)getActivity()).getSavedData();
           	 // Only the username key is read; if that key is missing the recipient field is left
           	 // empty.
           	 if(data.getString("username", null) != null){
	           	((EditText)view.findViewById(R.id.username)).setText(data.getString("username"));
           	 }
            }
            //Clear out saved data
            ((BaseActivity)getActivity()).clearSave();
            
            // With no arguments the task only fetches the compose page and parses the names.
            DownloadWebPageTask task = new DownloadWebPageTask();
            task.execute();
        	exists = true;
        } else {
            view = v;
            
            // Only shown again here; the names already bound to the spinner are kept.
            showLayout();
        }
        
        // Runs on every view creation, replacing the click and touch listeners on the same
        // widgets.
        addListeners();
        setHasOptionsMenu(true);
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
	 super.onDestroyView();
    }
    private void addListeners(){
	 Button send = (Button)v.findViewById(R.id.sendBtn);
	 Button clear = (Button)v.findViewById(R.id.clearBtn);
	 
	 final EditText composeM = (EditText) v.findViewById(R.id.message);
	 final EditText username = (EditText) v.findViewById(R.id.username);
	 final EditText subject = (EditText) v.findViewById(R.id.subject);
	 
	 	send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager)v.getContext().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
	           DownloadWebPageTask sMsg = new DownloadWebPageTask();
	           sending = true;
	           // Six positional arguments: action, an id left null, recipient, subject, body and a
	           // reply value left null; doInBackground adds id and reply to the form only when
	           // they are non-null.
	           sMsg.execute("send",null, username.getText().toString(), subject.getText().toString(), composeM.getText().toString(), null);
			}
	      });
	 	clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the body is cleared; recipient and subject are kept.
				composeM.setText("");
				composeM.invalidate();
			}
	      });
		composeM.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(v.getId() == R.id.message) {
		           // Keep the scrolling parent from stealing touches while the message box is scrolled
		           v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
		           // ACTION_MASK strips the pointer index bits, so the up event is matched however
		           // it is encoded; the parent may intercept again once the finger lifts.
		           switch(event.getAction() & MotionEvent.ACTION_MASK){
		           case MotionEvent.ACTION_UP:
		        	   v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
		                break;
		            }
		        }
				// Returning false lets the EditText still handle the touch itself, so its own
				// scrolling and cursor placement keep working.
				return false;
			}
		});
    }
    private class DownloadWebPageTask extends AsyncTask<String, Void, Integer>  {
	        // Each task keeps its own progress dialog, so a second send does not leave the first one open.
	        private Dialog dialog;
	        
	        @Override
	        protected void onPreExecute(){
	        	// Built from the fragment's stored view, so that view must already exist when a
	        	// task starts.
	        	dialog = new ProgressDialog(v.getContext());
	        	if(!sending) {
	               ((ProgressDialog) dialog).setMessage("Starting compose");
	        	} else {
	            	   
	               ((ProgressDialog) dialog).setMessage("Sending message");
	        	}

	               dialog.show();
	            
	        }

	    	@Override
	        protected Integer doInBackground(String... params){
	        	// 100 marks success here; any exception, from the post, the page load or the
	        	// parse, turns it into 408 (HTTP_CLIENT_TIMEOUT) whatever its real cause.
	        	int responseCode = 100;
	    	     try{
	    	    	 // Any argument means a send; the empty call from the first load skips
	    	    	 // straight to fetching the page.
	    	    	 if(params.length != 0){

	    	    		 Map<String, String> data = new HashMap<String, String>();
		           		 data.put("todo", params[0]);
		           		 if(params[1]!=null){
			           		 data.put("id", params[1]);
		           		 }
		           		 data.put("to", params[2]);
		           		 data.put("subject", params[3]);
		           		 data.put("message", params[4]);
		           		 if(params[5]!=null){
			           		 data.put("reply", params[5]);
		           		 }
		           		 
		           		 // The post's response is not read; success is judged only by the reload
		           		 // below finishing without an exception.
		           		 Jsoup.connect("https://www.interpals.net/mcompose.php").cookies(variableBase.cookie).data(data).method(Connection.Method.POST).execute();
	    	    	 }
	    	    	 
	    	    	 // Runs after every send as well, so a successful send also refreshes the
	    	    	 // friend names.
	    	    	 Document fullPage = Jsoup
	         	        .connect("https://www.interpals.net/mcompose.php")
	         	        .cookies(variableBase.cookie)
	         	        .get();
		    		  parseCompose(fullPage);
		    	} catch(Exception e){
		    		responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		    		e.printStackTrace();
		    	}
	            return responseCode;
	        }

	        @Override 
	        protected void onPostExecute(Integer result) {
	        	dialog.dismiss();
	        	// The screen may have been left while the request ran.
	        	if(getActivity() == null)
	        		return;
	        	// 100 means every request finished; the spinner is rebuilt and the form is shown.
	        	if(result==100){
	        		updateView();
	        	} else if(sending){
	        		// A failed send keeps the screen and its text, so the message can be sent again.
	        		Toast.makeText(getActivity(), "Message not sent!\nPlease try again", Toast.LENGTH_SHORT).show();
	        	} else {
	        		// A failed first load leaves the compose screen, but only when the activity's
	        		// screen stack has something to go back to.
	        		BaseActivity bAct = (BaseActivity) getActivity();
	        		if(bAct.getStackCounter() > 0){
	        			bAct.popScreen();
	        			bAct.setDisplayHome();
	        		}
	        	}
	        }
 }
    private void hideLayout(){
		RelativeLayout rLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
		rLayout.setVisibility(View.INVISIBLE);
    }
    private void showLayout(){
		RelativeLayout rLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
		rLayout.setVisibility(View.VISIBLE);
    }
    
    private void updateView(){
		populateSpinner();
		showLayout();
    }
    /**
     * Must run on the main thread after parseCompose has filled names, because the adapter is
     * built over that list.
     */
    private void populateSpinner(){
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names); 
 
	    // The drop down view
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 
	    Spinner nameSpin = (Spinner)v.findViewById(R.id.friendsSpinner);
	    final EditText username = (EditText) v.findViewById(R.id.username);

	    // attaching data adapter to spinner
	    nameSpin.setAdapter(dataAdapter);
	    
	    nameSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

	        @Override
	        public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
	        	// Position 0 is never copied into the recipient field, so the spinner's report of
	        	// its starting position 0 does not overwrite a prefilled username. With two
	        	// entries, picking position 1 writes names.get(1) into the field.
	        	if(position!=0){
				    username.setText(names.get(position));
	        	}

	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }

	    });
    }
    /**
     * Runs on the background thread; the new list is assigned to names and read later by
     * populateSpinner on the main thread. Each option of the select with id frChoose adds its
     * visible text in page order, so if that select is absent the list is empty.
     */
    private void parseCompose(Document document){
	    names = new ArrayList<String>();
	    try {
		    Elements composeNames = document.select("select#frChoose option");
		    for(int x = 0;x < composeNames.size();x++){
		    	names.add(composeNames.get(x).text());
		    }
	    } catch (IllegalStateException e){
		    e.printStackTrace();
	    }
    }
}
