/*
 * Displays a web photo album as a swipeable gallery. onCreateView takes the album link that
 * BaseActivity saved, then clears that saved data and starts a background task. The task shows a
 * progress dialog, fetches the album page with the shared session cookies, and collects full-size
 * photo URLs into the items list. Once it finishes, the UI thread builds the pager adapter from
 * that list and dismisses the dialog.
 */
package com.JaldeRo.interpals;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import truba.touchgallery.GalleryWidget.GalleryViewPager;
import truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class AlbumFragment extends Fragment {

	private Dialog dialog;
	private View view;
	private List<String> items;
	/**
	 * Stays null if the saved data carried no album link.
	 */
	private String cLink;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.album_layout, null);
		// Read before clearSave so the link is taken once and not reused by a later fragment.
		Bundle data=((BaseActivity)getActivity()).getSavedData();
		if(data!=null && data.getString("albumLink",null)!=null)
		{
			cLink=data.getString("albumLink");
			
		}
		((BaseActivity)getActivity()).clearSave();
		items=new ArrayList<String>();
		
		DownloadWebPageTask dWPT=new DownloadWebPageTask();
		dWPT.execute();
		
		setHasOptionsMenu(true);
		
		return view;
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
	}
	

	private void updateView()
	{	
		UrlPagerAdapter pagerAdapter=new UrlPagerAdapter(view.getContext(), items);
		GalleryViewPager mViewPager=(GalleryViewPager)view.findViewById(R.id.viewer);
		// Keeps three pages on each side of the current one loaded, so swiping shows images
		// already fetched.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
	}
	
	private void parseAlbum(Document document)
	{
		String url;
		try{
		Elements rows=document.select("div#mainContWBar").select("div.albThumb img");
			// Example: a src of a/thumbs/180x180/b_x.jpg becomes a/photos/b.jpg, because the path
			// segment is swapped and the underscore-plus-one-character suffix before the dot is
			// dropped.
			for(int x=0; x<rows.size(); x++)
			{
				// Turn the thumbnail URL into the full-size photo URL
				url=rows.get(x).attr("src").replace("thumbs/180x180", "photos").replaceAll("_.\\.", "\\.");
				items.add(url);
			}
			}
		 catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	
	private class DownloadWebPageTask extends AsyncTask<String, Void, Integer>
	{
		   @Override
		    protected void onPreExecute() {
		         dialog=new ProgressDialog(view.getContext());
		         ((ProgressDialog) dialog).setMessage("Retrieving album");
		         dialog.show();
		   }
		
		@Override
		protected Integer doInBackground(String... params) {
			int responseCode=0;

				try {
					// Sends the shared login cookies so pages that need a session can be read.
					Document document=Jsoup.connect(cLink).cookies(variableBase.cookie).get();
					
					parseAlbum(document);

				} catch (Exception e) {
					responseCode=HttpURLConnection.HTTP_CLIENT_TIMEOUT;
					e.printStackTrace();
				}
			
			return responseCode;
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        	// Runs after doInBackground has filled items, so the adapter sees the complete list.
        	updateView();
        	dialog.dismiss();
        	
        
        }

		}
	}
