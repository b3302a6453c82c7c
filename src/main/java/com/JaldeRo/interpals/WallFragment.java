/*
 * Shows a wall of posts in a grid, scraped with Jsoup from interpals pages. onCreateView takes the
 * page URL from a bundle held by BaseActivity, or falls back to the signed-in user's own wall, and
 * starts DownloadWebPageTask. That task sends any requested POST, fetches cLink and has parseWall
 * rebuild gridArray, then updateView copies the items into the adapter and refreshes the options
 * menu. Paging moves the offset in cLink by 25, and the flags set along this path decide which
 * menu items appear. Every task shares cLink, the cookies in variableBase and the single dialog
 * field.
 */
package com.JaldeRo.interpals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.JaldeRo.interpals.Adapters.WallAdapter;
import com.JaldeRo.interpals.Item.WallItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WallFragment extends Fragment {

	private GridView gridView;
	/**
	 * parseWall swaps in a new list on each load, so the adapter only gets rows when updateView
	 * copies them across.
	 */
	private ArrayList<WallItem> gridArray = new ArrayList<WallItem>();
	private WallAdapter wAdapter;
	private String cLink;
	private View view;
	/**
	 * Each task's onPreExecute overwrites this with its progress dialog, and a privacy alert may
	 * replace it later.
	 */
	private Dialog dialog;
	/**
	 * firstPage hides Previous and lastP hides Next. selfWall is set only when no bundle was
	 * passed, and it enables the extra context items. wallPrivacy turns true once any post is
	 * parsed and is never reset.
	 */
	private boolean firstPage = false, lastP = false, selfWall = false, wallPrivacy = false;
	/**
	 * This is filled by parseWall from the owner field of the page's wall form, so it is null
	 * until the first load finishes.
	 */
	private String userID;
	private Bundle dataW;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.wall_layout, null);

		BaseActivity bAct = (BaseActivity) getActivity();
		// A view rebuilt from the back stack keeps the bundle it was opened with.
		if(dataW == null)
			dataW = bAct.getSavedData();

		if(dataW != null) {
			cLink = dataW.getString("link");
			if(cLink != null && cLink.startsWith("http://www.interpals.net/"))
				cLink = "https://" + cLink.substring("http://".length());
			bAct.clearSave();
		}
		else {
			selfWall = true;
			cLink = "https://www.interpals.net/wall.php?offset=0";
		}
		// The test is a plain substring match, so a bundle link with no offset leaves firstPage
		// false.
		if(cLink.indexOf("offset=0") != -1)
			firstPage = true;

		gridView = (GridView) view.findViewById(R.id.griViewM);
		wAdapter = new WallAdapter(getActivity(), R.layout.wall, gridArray);
		gridView.setAdapter(wAdapter);
		// Long-pressing an item opens the menu built in onCreateContextMenu, and the menu info
		// then carries the item's grid position.
		registerForContextMenu(gridView);
		addListener();

		DownloadWebPageTask task = new DownloadWebPageTask();
		task.execute();

		setHasOptionsMenu(true);
		return view;
	}

	void addListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

				Bundle data = new Bundle();
				data.putString("profileLink", gridArray.get(pos).getLink());
				data.putString("profileName", gridArray.get(pos).getUser());

				BaseActivity bAct = (BaseActivity) getActivity();
				// The bundle is handed to the activity before switching screens, so the profile
				// screen can read these two keys.
				bAct.saveData(data);
				bAct.selectItem(BaseActivity.sMenu.Profile);
			}
		});
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Wall Options");
        // Every item shares the grid's id, so onContextItemSelected tells them apart by title
        // alone.
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Reply");//groupId, itemId, order, title
        if(selfWall) {
        	menu.add(Menu.NONE, v.getId(), Menu.NONE, "Delete");
        	menu.add(Menu.NONE, v.getId(), Menu.NONE, "Conversation");
        	menu.add(Menu.NONE, v.getId(), Menu.NONE, "Flag");
        }
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {  

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The position indexes gridArray, which matches the adapter rows once updateView has
		// copied the last load.
		int selectedWall = menuInfo.position;
		DownloadWebPageTask dWPT;
		String title = item.getTitle().toString();

		if(title == "Delete") {
			dWPT = new DownloadWebPageTask();
			dWPT.execute("delete", gridArray.get(selectedWall).getPostID(), gridArray.get(selectedWall).getUserID());

			// The post leaves the grid at once, before the task's POST and reload finish; the
			// reload then replaces the list.
			gridArray.remove(selectedWall);
			wAdapter.notifyDataSetChanged();
		}
		else if(title == "Flag") {
			dWPT = new DownloadWebPageTask();
			// The "wall" argument chooses the flag branch in doInBackground.
			dWPT.execute("wall", gridArray.get(selectedWall).getPostID()); 
		}
		else if(title == "Conversation") {
			dWPT = new DownloadWebPageTask();
			dWPT.execute("conversation", gridArray.get(selectedWall).getUserID(), userID); 
			// The grid is emptied until the conversation page arrives. Its adapter's own list is
			// cleared, as gridArray may already hold the page the task parses.
			wAdapter.clear();
			wAdapter.notifyDataSetChanged();
		}
		else if(title == "Reply") {
			WallItem wI = gridArray.get(selectedWall);
			writeDialog(wI.getUserID(), wI.getUser());
		}
		else {
			return false;
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.wall, menu);
		if(firstPage)
			menu.findItem(R.id.previousResult).setVisible(false);
		if(lastP)
			menu.findItem(R.id.nextResult).setVisible(false);
		// If no post was parsed, Next, Previous and Write are all hidden, which overrides the two
		// checks above.
		if(!wallPrivacy) {
			menu.findItem(R.id.nextResult).setVisible(false);
			menu.findItem(R.id.previousResult).setVisible(false);
			menu.findItem(R.id.writeOnWall).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		DownloadWebPageTask dWPT;

		switch(item.getItemId()) {
		case R.id.nextResult:
			cLink = createLink(cLink, true);
			dWPT = new DownloadWebPageTask();
			dWPT.execute();

			// Moving forward never reaches offset 0, so this also undoes the firstPage that
			// createLink sets when it leaves offset 25.
			firstPage = false;

			break;

		case R.id.previousResult:
			cLink = createLink(cLink, false);
			dWPT = new DownloadWebPageTask();
			dWPT.execute();

			// Going back means at least one later page exists.
			lastP = false;

			break;

		case R.id.writeOnWall:

			// On another wall, selfWall is false only because a bundle was passed, so dataW is
			// non-null here.
			if(selfWall)
				writeDialog(userID, variableBase.user);
			else
				writeDialog(dataW.getString("userID"), dataW.getString("username"));

			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void writeDialog(final String userID, final String username) {

		final Dialog wallDialog = new Dialog(view.getContext());
		wallDialog.setContentView(R.layout.wall_dialog);
		wallDialog.setTitle(R.string.wall);

		Button   cancel = (Button)wallDialog.findViewById(R.id.cancel);
		Button   write = (Button)wallDialog.findViewById(R.id.write);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wallDialog.dismiss();
			}
		});

		write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting goes to cLink, a wall.php page, which keeps its offset for paging.
				WriteOnWall wow = new WriteOnWall();
				// The arguments follow WriteOnWall's order: action, owner, owner_u, then message.
				wow.execute("post", userID, username, ((EditText) wallDialog.findViewById(R.id.wallMessage)).getText().toString());
				wallDialog.dismiss();
			}
		});

		wallDialog.show();
	}

	/**
	 * The offset is read from just after "offset=" to the end of the link, so it must be the last
	 * parameter. For "...wall.php?offset=25", forward gives "offset=50" and backward gives
	 * "offset=0", and either direction sets firstPage.
	 */
	private String createLink(String link, boolean forward) {
		int pos = link.indexOf("offset=") + 7;
		int offset = Integer.parseInt(link.substring(pos));
		String result = forward ? link.substring(0, pos) + (offset + 25):link.substring(0, pos) + (offset - 25);

		if((offset - 25) == 0)
			firstPage = true;

		return result;
	}

	/**
	 * Rebuilding the options menu lets onCreateOptionsMenu hide Next.
	 */
	private void lastPage() {
		lastP = true;
		getActivity().invalidateOptionsMenu();
	}

	private void updateView() {
		// The adapter is emptied before the fresh items are added, so a page never shows rows from
		// the page before it.
		wAdapter.removeData();
		wAdapter.addAll(gridArray);
		wAdapter.notifyDataSetChanged();
		// The menu is rebuilt so it picks up flags that parseWall changed.
		getActivity().invalidateOptionsMenu();
	}

	enum WallStatus {
		USER, USERID, DISPLAYIMAGE, ONLINE, COUNTRYIMAGE, MESSAGE, END
	}
	
	private void parseWall(Document document) {

		// A fresh list on each call means a parse that fails early leaves the grid empty, or
		// holding only the posts read before the failure.
		gridArray = new ArrayList<WallItem>();

		try {

			WallItem item = new WallItem();
			Elements wallPosts;
			Elements wallUserID = document.select("form[name=wallForm] input[name=owner]");
			userID = wallUserID.attr("value");
			wallPosts = document.select("div.wall_post");
			Elements displayPosts = document.select("div.showingx");
			String line = displayPosts.text();
			if(line.indexOf("Displaying posts") != -1) {
				// For "Displaying posts 26 to 50 of 50.", last is 50, taken from after "of " up to
				// the first period. current is also 50, taken from after "to " up to " of". They
				// match, so this is the last page.
				int last = Integer.parseInt(line.substring(line.indexOf("of ") + 3, line.indexOf(".")));
				int current = Integer.parseInt(line.substring(line.indexOf("to ") + 3, line.indexOf(" of")));

				if(last == current)
					lastPage();
			}
			
			for(int x = 0; x < wallPosts.size(); x++) {

				wallPrivacy = true;
				Elements thumbs = wallPosts.get(x).select("div.wall_thumb a img");
				Elements userInfo = wallPosts.get(x).select("div.wp-user-link");
				Elements username = userInfo.select("a");
				Elements location = wallPosts.get(x).select("div.wall_post_location");
				Elements locationThumb = location.select("img");
				Elements wallPost = wallPosts.get(x).select("div.wall_post_msg");
				Elements online = userInfo.select("span");
				Elements userID = wallPost.select("input[name=owner]");
				Elements postID = wallPost.select("label");

				item.setUser(username.text());
				// ownText skips child elements, so it keeps only the text written directly in the
				// user div.
				item.setAge(userInfo.get(0).ownText());
				item.setCountry(location.get(0).text());
				// The user is marked male only when the name link has the male-dark class.
				item.setSex(username.hasClass("male-dark"));
				item.setOnline(!online.hasClass("offline-now"));
				item.setLink("https://www.interpals.net/" + item.getUser().trim());
				item.setUserID(userID.get(0).attr("value"));

				String postIDstr = postID.get(0).attr("for");
				// The post id is the label's for attribute up to "_textarea", so "123_textarea"
				// yields "123".
				item.setPostID(postIDstr.substring(0, postIDstr.indexOf("_textarea")));
				
				item.setSnippet(wallPost.get(0).ownText());

				String link = locationThumb.attr("src");
				item.setCountryImageLink(link);

				link = thumbs.attr("src");
				// The thumbnail URL's size segment is swapped to ask for the larger image.
				link = link.replace("50x50", "100x100");
				item.setDisplayImageLink(link);

				gridArray.add(item);
				// A new item per post keeps every list entry a separate object.
				item = new WallItem();
			}

		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} 
	}

	private class DownloadWebPageTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(view.getContext());
			((ProgressDialog) dialog).setMessage("Retrieving wall");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// A value of 0 means success and 408 marks any failure, though onPostExecute never
			// reads it.
			int responseCode = 0;

			Connection con; 

			try {	

				String currentLink = cLink;

				// A flag always posts to wall.php. cLink keeps its offset, so the reload that
				// follows fetches the page shown.
				if(params.length > 0 && params[0].equals("wall")){
					StringBuffer url = new StringBuffer();
					url.append("https://www.interpals.net/");
					url.append("wall.php");
					currentLink = url.toString();
				}

				// Plain loads and paging pass no arguments, so they skip straight to the fetch
				// below.
				if(params.length > 0) {

					if(params[0].equals("delete")){
						con = Jsoup.connect(cLink).cookies(variableBase.cookie); 
						con.data("action", params[0], "id", params[1], "poster", params[2]).method(Connection.Method.POST).execute();
					}
					else if(params[0].equals("wall")) {
						con = Jsoup.connect(currentLink).cookies(variableBase.cookie); 
						con.data("type", params[0], "item_id", params[1]).method(Connection.Method.POST).execute();
					}
					else if(params[0].equals("conversation")){
						con = Jsoup.connect(cLink).cookies(variableBase.cookie); 
						// The POST response itself is parsed as the new wall, and the task returns
						// before the reload below.
						parseWall(con.data("user_a", params[1], "user_b", params[2]).method(Connection.Method.POST).execute().parse());
						return responseCode;
					}
				}

				// Every task but a conversation ends by fetching and parsing cLink, so each action
				// also refreshes the wall.
				con = Jsoup.connect(cLink).cookies(variableBase.cookie); 
				Document document = con.get();

				parseWall(document);

			} catch(Exception e) {
				responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				e.printStackTrace();
			}
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// This runs even after a failed load, showing whatever gridArray holds.
			updateView();

			// The alert appears when no post has ever been parsed, and its Return button leaves
			// the screen.
			if(!wallPrivacy) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setMessage("User has restricted privacy settings.");
				builder.setCancelable(false);
				builder.setPositiveButton("Return", 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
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

	private class WriteOnWall extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(view.getContext());
			((ProgressDialog) dialog).setMessage("Writing on wall");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int responseCode = 0;

			Connection con; 

			try {	
				// The message is posted to cLink, and the wall is not reloaded, so the post shows
				// only after a later load.
				con = Jsoup.connect(cLink).cookies(variableBase.cookie); 
				con.data("action", params[0], "owner", params[1], "owner_u", params[2], "message", params[3]).method(Connection.Method.POST).execute();

			} catch(Exception e) {
				responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				e.printStackTrace();
			}
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
		} 
	}
}
