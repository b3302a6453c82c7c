/*
 * Shows a grid of photo albums scraped from an album list web page, and lets the user open,
 * create, edit and delete albums or upload a photo into one. onCreateView picks the page, either a
 * link handed over through BaseActivity's saved data or the user's own albums page, and starts
 * DownloadWebPageTask. That task fetches the HTML with jsoup and the session cookies in
 * variableBase.cookie, parseAlbumList rebuilds gridArray from it, and onPostExecute copies the
 * list into the adapter. The menu actions reuse the same task, passing an action word ("delete",
 * "modify", "new") as the first parameter, all aimed at cLink. Photo upload goes through the
 * system image picker and then the uploadPhotos multipart POST, with selectedAlbum carrying the
 * chosen album between the two steps.
 */
package com.JaldeRo.interpals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.JaldeRo.interpals.Adapters.AlbumListAdapter;
import com.JaldeRo.interpals.Item.AlbumListItem;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class AlbumListFragment extends Fragment {
	
	private GridView gridView;
	/**
	 * parseAlbumList replaces this with a new list on the background thread, so the adapter is
	 * refilled from it in onPostExecute rather than relying on the list object it was given at
	 * construction.
	 */
	private ArrayList<AlbumListItem> gridArray = new ArrayList<AlbumListItem>();
	private AlbumListAdapter aLAdapter;
	/**
	 * Target of every request here; the create and edit handlers reset it to the user's own albums
	 * page before posting.
	 */
	private String cLink;
	/**
	 * Holds the progress dialog and later possibly the "no photos" alert; onPostExecute dismisses
	 * whatever is stored here before it may replace it.
	 */
	private Dialog dialog;
	/**
	 * True only when no album link was handed over, i.e. the user's own albums; it gates the Add
	 * Photo, Edit and Delete menu entries.
	 */
	private boolean selfAlbum = false;
	/**
	 * Set after the first onCreateView, so a recreated view neither rereads saved data nor starts
	 * another download.
	 */
	private boolean exists = false;
	/**
	 * Only ever set to true, by parseAlbumList on the first album it reads.
	 */
	private boolean albumsExist = false;
	/**
	 * Grid index chosen from the context menu, or -1; onActivityResult reads it to know which
	 * album a picked photo goes to.
	 */
	private int selectedAlbum;
	/**
	 * The view inflated on first creation; the tasks use it as the context for their dialogs.
	 */
	private View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.albumlist_layout, null);
        gridView = (GridView) view.findViewById(R.id.griViewM);
        aLAdapter = new AlbumListAdapter(getActivity(), R.layout.albums, gridArray);
        gridView.setAdapter(aLAdapter);
		if (!exists){
			v = view;
			Bundle data = ((BaseActivity)getActivity()).getSavedData();
			// A handed-over "albumLink" means another user's album list is shown, so selfAlbum
			// stays false.
			if (data != null && data.getString("albumLink", null) != null){
				cLink = data.getString("albumLink");
			}
			else{
				cLink = "http://www.interpals.net/albums.php";
				selfAlbum = true;
			}
			((BaseActivity)getActivity()).clearSave();
			// No parameters makes the task do a plain GET and parse of cLink.
			DownloadWebPageTask task = new DownloadWebPageTask();
			task.execute();
		}
        this.registerForContextMenu(gridView);
        this.setHasOptionsMenu(true);
        addListener();
        selectedAlbum = -1;
        exists = true;
        return view;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Album options");
		// All entries share the same item id, so onContextItemSelected tells them apart only by
		// their titles.
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "View Album");
		if (selfAlbum){
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "Add Photo");
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "Edit");
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "Delete");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// position is the index into gridArray, since the adapter was filled from that list.
		selectedAlbum = info.position;
		String title = item.getTitle().toString();
		if (title == "Delete"){
			// The POST runs in the background while the item is dropped locally at once; a delete
			// parses no page, so onPostExecute refills the adapter from this shortened list.
			DownloadWebPageTask dWPT = new DownloadWebPageTask();
			dWPT.execute("delete", gridArray.get(selectedAlbum).getAlbumID());
			gridArray.remove(selectedAlbum);
			aLAdapter.notifyDataSetChanged();
		}
		else if (title == "Add Photo"){
			photoPicker();
		}
		else if (title == "Edit"){
			final Dialog createAlbumDialog = new Dialog(getView().getContext());
			createAlbumDialog.setContentView(R.layout.album_create_dialog);
			createAlbumDialog.setTitle("Update Album");
			final AlbumListItem aI = gridArray.get(selectedAlbum);
			final EditText title1 = (EditText) createAlbumDialog.findViewById(R.id.albumTitle);
			title1.setText(aI.getName());
			final EditText description = (EditText) createAlbumDialog.findViewById(R.id.albumDescription);
			description.setText(aI.getDescription());
			final EditText location = (EditText) createAlbumDialog.findViewById(R.id.albumLocation);
			// parseAlbumList keeps the "Location:" prefix on the stored location, so it is
			// stripped here for editing.
			location.setText(aI.getLocation().replace("Location:", "").trim());
			Button cancel = (Button) createAlbumDialog.findViewById(R.id.cancel);
			Button write = (Button) createAlbumDialog.findViewById(R.id.create);
			write.setText("Update");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createAlbumDialog.dismiss();
				}
			});
			write.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cLink = "http://www.interpals.net/albums.php";
					DownloadWebPageTask dwpt = new DownloadWebPageTask();
					String title = title1.getText().toString().trim();
					String description1 = description.getText().toString().trim();
					String location1 = location.getText().toString().trim();
					// The spinner positions themselves are sent as the view_acl and comment_acl
					// values.
					int visible = ((Spinner)createAlbumDialog.findViewById(R.id.albumVisible)).getSelectedItemPosition();
					int comments = ((Spinner)createAlbumDialog.findViewById(R.id.albumComments)).getSelectedItemPosition();
					if (!title.isEmpty()){
						// Parameter order must match the indexes read by the "modify" branch of
						// doInBackground; that branch parses no page, so the grid keeps the old
						// values until the next reload.
						dwpt.execute("modify", title, description1, location1, String.valueOf(visible), String.valueOf(comments), aI.getAlbumID());
					}
					// With an empty title nothing is sent, and the form is still dismissed below,
					// so the typed values are lost.
					if (title.isEmpty()){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder.setTitle("Error");
						alertDialogBuilder.setMessage("Title required").setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
					createAlbumDialog.dismiss();
				}
			});
			createAlbumDialog.show();
		}
		else if (title == "View Album"){
			openAlbum(selectedAlbum);
		}
		else
			return false;
		
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.album, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Bundle data = new Bundle();
		switch(item.getItemId()){
		case R.id.addAlbum:
			final Dialog createAlbumDialog = new Dialog(getView().getContext());
			createAlbumDialog.setContentView(R.layout.album_create_dialog);
			createAlbumDialog.setTitle(R.string.album_label);
			Button cancel = (Button) createAlbumDialog.findViewById(R.id.cancel);
			Button write = (Button) createAlbumDialog.findViewById(R.id.create);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createAlbumDialog.dismiss();
				}
			});
			write.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cLink = "http://www.interpals.net/albums.php";
					DownloadWebPageTask dwpt = new DownloadWebPageTask();
					String title = ((EditText) createAlbumDialog.findViewById(R.id.albumTitle)).getText().toString().trim();
					String description = ((EditText) createAlbumDialog.findViewById(R.id.albumDescription)).getText().toString().trim();
					String location = ((EditText) createAlbumDialog.findViewById(R.id.albumLocation)).getText().toString().trim();
					int visible = ((Spinner)createAlbumDialog.findViewById(R.id.albumVisible)).getSelectedItemPosition();
					int comments = ((Spinner)createAlbumDialog.findViewById(R.id.albumComments)).getSelectedItemPosition();
					if (!title.isEmpty()){
						// Unlike modify and delete, "new" posts and then parses the returned page,
						// so the grid is rebuilt from the server's response.
						dwpt.execute("new", title, description, location, String.valueOf(visible), String.valueOf(comments));
					}
					if (title.isEmpty()){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder.setTitle("Error");
						alertDialogBuilder.setMessage("Title required").setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
					createAlbumDialog.dismiss();
				}
			});
			createAlbumDialog.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	void addListener(){
		// A plain tap does the same as the "View Album" context entry.
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				openAlbum(pos);
			}
		});
	}

	private void openAlbum(int pos){
		Bundle data = new Bundle();
		AlbumListItem aLI = gridArray.get(pos);
		// Built from ids that parseAlbumList cut out of the list page; album id 12 and user id 34
		// give ".../album.php?aid=12&uid=34".
		String link = "http://www.interpals.net/album.php?aid="+ aLI.getAlbumID()+ "&uid="+ aLI.getUserID();
		data.putString("albumLink", link);
		data.putString("albumName", aLI.getName());
		BaseActivity bAct = (BaseActivity) getActivity();
		// The link and name are stored on BaseActivity before switching screens, the same
		// hand-over that onCreateView reads "albumLink" from.
		bAct.saveData(data);
		bAct.selectItem(BaseActivity.sMenu.Album);
	}
	
	/**
	 * params[0] selects the action: none means load and parse, "modify" and "delete" post without
	 * parsing, and "new" posts and parses the reply.
	 */
	private class DownloadWebPageTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(v.getContext());
			((ProgressDialog) dialog).setMessage("Retrieving albums");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 after a post, becomes 100 after a successful GET and parse, and becomes
			// HTTP_CLIENT_TIMEOUT on any exception.
			int responseCode = 0;
			 org.jsoup.nodes.Document document;
			try {
				// The responses to modify and delete are not read.
				if (params.length != 0){
					if (params[0].equals("modify")){
						Jsoup.connect(cLink).cookies(variableBase.cookie).data("todo", params[0], "alb_title", params[1], "alb_desc", params[2], "alb_loc", params[3], "view_acl", params[4], "comment_acl", params[5], "aid", params[6])
						.method(Connection.Method.POST)
						.execute();
					}
					else if (params[0].equals("delete")){
						Jsoup.connect(cLink).cookies(variableBase.cookie).data("todo", params[0], "aid", params[1])
						.method(Connection.Method.POST)
						.execute();
					}
				}
				if (params.length == 0){
					document = Jsoup.connect(cLink).cookies(variableBase.cookie).get();
					parseAlbumList(document);
					responseCode = 100;
				}
				else if (params[0] == "new"){
					document = Jsoup.connect(cLink).cookies(variableBase.cookie).data("todo", params[0], "alb_title", params[1], "alb_desc", params[2], "alb_loc", params[3], "view_acl", params[4], "comment_acl", params[5])
					.method(Connection.Method.POST)
					.post();
					parseAlbumList(document);
				}
			} catch (Exception e) {
				// Reached by network errors and also by parse errors that parseAlbumList does not
				// catch itself, such as a missing element.
				responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				e.printStackTrace();
			}

			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed first because the else branch overwrites the field with a new alert.
			dialog.dismiss();
			// Since albumsExist never goes back to false, a later reload that finds no albums
			// still refreshes the adapter instead of showing the alert.
			if (albumsExist){
				aLAdapter.removeData();
				aLAdapter.addAll(gridArray);
				aLAdapter.notifyDataSetChanged();
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	            builder.setMessage("There are no photos");
	            builder.setCancelable(false);
	            // Closing the alert also leaves this screen through the activity's back handling.
	            builder.setPositiveButton("Return", new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dialog, final int which) {
	                dialog.dismiss();
	                BaseActivity bAct = (BaseActivity) getActivity();
					bAct.onBackPressed();
	                }
	            });
	            dialog = builder.create();
	            dialog.show();
			}
		}
	}
	
	private void photoPicker(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		// The result comes back to onActivityResult under variableBase.SELECT_PHOTO.
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, variableBase.SELECT_PHOTO);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	    switch(requestCode) { 
	    case variableBase.SELECT_PHOTO:
	        if(resultCode == Activity.RESULT_OK){  
	            Uri selectedImage = imageReturnedIntent.getData();
	            // The MediaStore DATA column gives a file path for the picked Uri, which FileBody
	            // needs.
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };
	            Cursor cursor = this.getView().getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	            // An empty cursor means no path was found, and nothing is uploaded.
	            if (cursor.moveToFirst()){
	                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                String filePath = cursor.getString(columnIndex);
	                cursor.close();
	                ArrayList<File> uploads = new ArrayList<File>();
	                File f = new File(filePath);
	                uploads.add(f);
	                uploadPhotos uPhotos = new uploadPhotos(uploads);
	                // Uploads to the album chosen from the context menu, so selectedAlbum must
	                // still index a valid entry in gridArray.
	                uPhotos.execute("upload", gridArray.get(selectedAlbum).getAlbumID());
	            } else
	                cursor.close();
	        }
	    }
	}
	
	private class uploadPhotos extends AsyncTask<String, Void, Integer>{
		
		ArrayList<File> filesToUpload;
		
		public uploadPhotos(ArrayList<File> filesToUpload){
			this.filesToUpload = filesToUpload;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			
			HttpParams hParams = new BasicHttpParams();
			hParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// A client already held by HttpRequests is reused; one is created only when none
			// exists.
			HttpRequests httpR = new HttpRequests();
			if (httpR.getClient() == null){
				httpR.newClient();
			}
			HttpClient client = httpR.getClient();
			
			try{
				HttpPost httppost = new HttpPost(cLink);
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				// BROWSER_COMPATIBLE mode builds the multipart body the way a browser form upload
				// would.
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); 
				builder.addTextBody("todo", params[0]);
				builder.addTextBody("aid", params[1]);
				builder.addTextBody("uploader", "new");
				
				// Each file becomes its own part named by its index, e.g. two files give "slot0"
				// and "slot1".
				for (int x = 0; x < filesToUpload.size(); x++){
					FileBody fb = new FileBody(filesToUpload.get(x));
					builder.addPart("slot" + x, fb);
				}
				
				httppost.setEntity(builder.build());
				// Consuming the body releases the connection so the shared client can be used again.
				client.execute(httppost).getEntity().consumeContent();
			}catch(Exception e){
				// Failures are only logged; the task always returns null and has no onPostExecute,
				// so the grid does not change.
				Log.d(getTag(), e.getLocalizedMessage(), e);
			}
			return null;
		}
	}
	
	private void parseAlbumList(org.jsoup.nodes.Document document){
		// A fresh list per parse, so albums from an earlier load never pile up with new ones.
		gridArray = new ArrayList<AlbumListItem>();
		try{
			Elements albums = document.select("div.editAlbumBox");
			for (int x = 0; x < albums.size(); x++){
				Elements actions = albums.get(x).select("div.albumActions a");
				Elements thumbs = albums.get(x).select("a.albEditThumb img");
				Elements albumStats = albums.get(x).select("div.albumStats");
				Elements description = albums.get(x).select("div.albDescr");
				Elements name = albums.get(x).select("h3 a");
				
				AlbumListItem item = new AlbumListItem();
				String thumbLink = thumbs.get(0).attr("src");
				// The page links the 180x180 thumbnail; swapping that part of the URL requests the
				// 50x50 size for the grid.
				thumbLink = thumbLink.replace("180x180", "50x50");
				item.setThumbLink(thumbLink);
				
				// For "album.php?aid=12&uid=34", "aid=" is at 10 and "&uid=" at 16, so the album
				// id is substring(14, 16) = "12" and the user id is substring(21) = "34"; this
				// needs aid to come before uid in the href.
				String aiduid = actions.get(0).attr("href");
				int aid = aiduid.indexOf("aid=");
				int uid = aiduid.indexOf("&uid=");
				item.setUserID(aiduid.substring(uid + 5, aiduid.length()));
				item.setAlbumID(aiduid.substring(aid + 4, uid));
				item.setName(name.get(0).ownText());
				
				// Stats text split on "|": the first part is the photo count, the rest are the
				// created lines, with three parts joined on a newline; parts are not trimmed, and
				// fewer than two parts throws out to doInBackground.
				String[] stats = albumStats.get(0).ownText().split("\\|");
				item.setPhotos(stats[0]);
				if (stats.length == 3)
					item.setCreated(stats[1] + "\n" + stats[2]);
				else
					item.setCreated(stats[1]);
				
				if (description.size() > 0){
					String html = description.get(0).html();
					// br tags become the marker "br2n" before text() collapses whitespace, then
					// the marker is turned back into newlines, keeping the line breaks.
					String text = Jsoup.parse(html.replaceAll("(?i)<br[^>]*>", "br2n")).text();
					text = text.replaceAll("br2n", "\n");
					// Everything from "Location:" onward is the location, prefix included, and the
					// part before it is the description.
					int location = text.indexOf("Location:");
					if (location < 0)
						item.setDescription(text);
					else{
						item.setDescription(text.substring(0, location));
						item.setLocation(text.substring(location, text.length()));
					}
				}
				
				
				gridArray.add(item);
				albumsExist = true;
			}
		}catch (java.lang.IllegalStateException e){
			e.printStackTrace();
		}
	}
	
	enum AlbumStatus{THUMB, ID, CREATED, DESCRIPTION, END}

}
