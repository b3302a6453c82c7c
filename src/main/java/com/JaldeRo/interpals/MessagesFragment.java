/*
 * Shows the signed-in user's message threads in a grid, loaded by scraping the site's message page
 * with the session cookies in variableBase.cookie. Every network call goes through the inner
 * DownloadWebPageTask. It shows a progress dialog, fetches or posts in the background and stores
 * parsed threads in the shared gridArray; on completion it copies that list into the adapter and
 * rebuilds the options menu. The options menu switches the filter URL in cLink or asks for the
 * next page of threads, and the context menu opens, deletes or reports a thread. Opening a thread
 * hands its ID to BaseActivity through saveData before switching screens.
 */
package com.JaldeRo.interpals;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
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
import android.widget.GridView;

import com.JaldeRo.interpals.Adapters.MessagesListAdapter;
import com.JaldeRo.interpals.Item.MessageListItem;
import com.json.parsers.JSONParser;
import com.json.parsers.JsonParserFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MessagesFragment extends Fragment{
	private GridView gridView;
	private ArrayList<MessageListItem> gridArray = new ArrayList<MessageListItem>();
	private MessagesListAdapter mAdapter;
	private View v;
	private Dialog dialog;
	/**
	 * Page URL that the next plain reload fetches; the filter menu items change its query string.
	 */
	private String cLink = "";
	/**
	 * Set after the first onCreateView, so a recreated view skips reading the saved thread count
	 * and just reloads.
	 */
	private boolean exists = false;
	/**
	 * Filter flags: the one that is true hides its own menu item, and more_threads sends new,
	 * online or else all as its filter.
	 */
	private boolean allM = false;
	private boolean newM = false;
	private boolean online = false;
	/**
	 * One-shot flags that onPreExecute reads and resets to pick the progress dialog text.
	 */
	private boolean delete = false;
	private boolean report = false;
	private boolean lastP = false;
	/**
	 * Threads requested so far, in steps of eight; the paging offset is derived from it.
	 */
	private int threadCount = 8;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.messages_layout, null);
		gridView = (GridView) view.findViewById(R.id.griViewM);
		mAdapter = new MessagesListAdapter(getActivity(),
				R.layout.messages, gridArray);
		gridView.setAdapter(mAdapter);
		// First creation takes a nonzero thread count saved by the activity, then clears the saved
		// data so it is not applied again.
		if(!exists){
			v = view;
			cLink = "https://www.interpals.net/pm.php";
			Bundle data = ((BaseActivity)getActivity()).getSavedData();
			if(data != null){
				if(data.getInt("threadCount") != 0)
					threadCount = data.getInt("threadCount");
			}
			((BaseActivity)getActivity()).clearSave();
			DownloadWebPageTask task = new DownloadWebPageTask();
			task.execute();
			gridView.setVisibility(View.GONE);
		}
		else{
			DownloadWebPageTask task = new DownloadWebPageTask();
			task.execute();
		}
		exists = true;


		gridView.setVisibility(View.VISIBLE);
		registerForContextMenu(gridView);
		addListener();
		setHasOptionsMenu(true);
		return view;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Message Options");
		menu.add(Menu.NONE,v.getId(),Menu.NONE,"Open Message");
		menu.add(Menu.NONE,v.getId(),Menu.NONE,"Delete");
		menu.add(Menu.NONE,v.getId(),Menu.NONE,"Report");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item){
		// Position of the long-pressed cell in gridArray; the chosen action is matched by the
		// title text added in onCreateContextMenu.
		int selectedMessage = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
		String title = item.getTitle().toString();
		if(title == "Open Message"){
			openMessage(selectedMessage);
		}
		else if(title == "Delete"){
			delete = true;
			DownloadWebPageTask dWPT = new DownloadWebPageTask();
			dWPT.execute("delete_thread", gridArray.get(selectedMessage).getMessageID());
			// The row is dropped from gridArray at once, and because the delete branch does not
			// reload, onPostExecute shows the list without it.
			gridArray.remove(selectedMessage);
		}
		else if(title == "Report"){
			report = true;
			DownloadWebPageTask dWPT = new DownloadWebPageTask();
			// Posted through doInBackground's final branch with action msg and block_user 1; the
			// list is left unchanged.
			dWPT.execute("msg", gridArray.get(selectedMessage).getMessageID());
		}
		else
			return false;
		return true;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu items for use in the action bar
		inflater.inflate(R.menu.message, menu);
		// hide the menu item of the filter currently on the screen
		if(lastP){
			MenuItem item = menu.findItem(R.id.nextResult);
			item.setVisible(false);
		}
		if(allM){
			MenuItem item = menu.findItem(R.id.allMessages);
			item.setVisible(false);
		}
		if(newM){
			MenuItem item = menu.findItem(R.id.newMessages);
			item.setVisible(false);
		}
		if(online){
			MenuItem item = menu.findItem(R.id.onlineMessages);
			item.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BaseActivity bAct;
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.nextResult:
			// Example: going from 8 to 16 makes doInBackground request offset (16/8-1)*9 = 9.
			threadCount += 8;
			cLink = "https://www.interpals.net/pm.php";
			DownloadWebPageTask task = new DownloadWebPageTask();
			task.execute("more_threads");
			return true;
		case R.id.compose:
			bAct = (BaseActivity) getActivity();
			bAct.selectItem(BaseActivity.sMenu.Compose);
			return true;
		case R.id.allMessages:
			cLink = "https://www.interpals.net/pm.php";
			task = new DownloadWebPageTask();
			task.execute();
			// Each filter resets paging to eight threads and marks itself current, so
			// onCreateOptionsMenu hides its item once onPostExecute rebuilds the menu.
			allM = true;
			newM = false;
			online = false;
			lastP = false;
			threadCount = 8;
			return true;
		case R.id.newMessages:
			cLink = "https://www.interpals.net/pm.php?filter=new";
			task = new DownloadWebPageTask();
			task.execute();
			allM = false;
			newM = true;
			online = false;
			lastP = false;
			threadCount = 8;
			return true;
		case R.id.onlineMessages:
			cLink = "https://www.interpals.net/pm.php?filter=online";
			task = new DownloadWebPageTask();
			task.execute();
			allM = false;
			newM = false;
			online = true;
			lastP = false;
			threadCount = 8;
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	void addListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int pos, long id) {
				openMessage(pos);
			}
		});
	}
	/**
	 * Shared by a tap and the context menu's Open Message; the ID is stored through saveData
	 * before selectItem, so the detail screen can read it when it starts.
	 */
	private void openMessage(int pos){
		Bundle data = new Bundle();
		BaseActivity bAct;
		MessageListItem item = gridArray.get(pos);
		//remove bold
		item.setRead(false);
		mAdapter.notifyDataSetChanged();
		//load message details fragment
		data.putString("messageID", item.getMessageID());
		bAct = (BaseActivity) getActivity();
		bAct.saveData(data);
		bAct.selectItem(BaseActivity.sMenu.MessageDetail);
	}
	/**
	 * Replaces gridArray with one item per .pm_thread element, so an empty page gives an empty
	 * list; callers that keep older rows must copy them first, as the more_threads branch does.
	 */
	private void parseMessages(Document document){
		MessageListItem item;
		this.gridArray = new ArrayList<MessageListItem>();
		try{
			item = new MessageListItem();
			Elements messages = document.select(".pm_thread");
			for(int x = 0; x < messages.size(); x++){
				Elements divThumb = messages.get(x).select("div.th_user_thumb img.thumb");
				Elements divInfo = messages.get(x).select(".th_user_info");
				Elements usrName = messages.get(x).select(".tui_username .tui_el");
				Elements msg = messages.get(x).select(".th_snippet");
				// The element id minus its first seven characters is used as the thread ID for
				// opening, deleting and reporting.
				String mId = messages.get(x).id().substring(7);
				
				// get(0) throws if a thread has no username element; that exception is not an
				// IllegalStateException, so it leaves this method and doInBackground turns it into
				// the 408 code.
				item.setUser(usrName.get(0).ownText());
				item.setDisplayImageLink(divThumb.attr("src"));
				item.setDateTime("");
				item.setSubject("");
				item.setMessage(msg.text());
				item.setMessageID(mId);
				// True when the thread element carries class new; openMessage clears it later.
				item.setRead(messages.get(x).hasClass("new"));
				
				gridArray.add(item);
				// Creating a fresh object after each add keeps every list entry distinct.
				item = new MessageListItem();
			}
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}
	/**
	 * Parameters: none reloads cLink, more_threads fetches the next page, and delete_thread or any
	 * other action is posted to the message page with the thread ID in params[1].
	 */
	private class DownloadWebPageTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(v.getContext());
			// Runs on the UI thread inside execute, right after a menu handler set the flag;
			// clearing it here makes later tasks fall back to the retrieving text.
			if(delete){
				((ProgressDialog) dialog).setMessage("Deleting message");
				delete = false;
			}
			else if(report){
				((ProgressDialog) dialog).setMessage("Reporting message");
				report = false;
			}
			else{
				((ProgressDialog) dialog).setMessage("Retrieving messages");
			}
			dialog.show();
		}
		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 for a plain load, delete or report; 101 marks an appended page, and 408
			// marks any exception.
			int responseCode = 0;
			Document document;
			try {
				if(params.length == 0){
					gridArray = new ArrayList<MessageListItem>();
					// Fetched with the login session cookies; parseMessages then fills gridArray.
					document = Jsoup.connect(cLink).cookies(variableBase.cookie).get(); 
					parseMessages(document);
				}
				else if(params[0].equals("more_threads")){
					// Page offset: threadCount 16 gives (2-1)*9 = 9, and 24 gives 18.
					Integer prevThreadCount = (threadCount/8-1) * 9;
					Connection.Response resp = Jsoup.connect(cLink).cookies(variableBase.cookie).
					data("action", params[0], "from", prevThreadCount.toString(), 
							"filter", newM ? "new" : online ? "online" : "all", 
							"max_msg_id", "303778420519956480").method(Connection.Method.POST).execute();
					JsonParserFactory factory=JsonParserFactory.getInstance();
					JSONParser parser = factory.newJsonParser();

					// The JSON body field holds escaped HTML. Here =\ becomes =, a literal \n
					// becomes a line-break tag, \r is dropped and any other backslash is removed
					// before Jsoup parses it.
					String body = parser.parseJson(resp.body()).get("body").toString().replaceAll("=\\\\", "=").
							replaceAll("\\\\n", "</br>").replaceAll("\\\\r", "").
							replaceAll("\\\\", "");
					document = new Document("");
					document.html(body);
					// The next page goes under the threads already shown.
					ArrayList<MessageListItem> shown = new ArrayList<MessageListItem>(gridArray);
					parseMessages(document);
					shown.addAll(gridArray);
					gridArray = shown;
					responseCode = 101;
				}
				else if(params[0].equals("delete_thread")){
					Jsoup.connect("https://www.interpals.net/pm.php").cookies(variableBase.cookie).
					data("action", params[0], "thread", params[1], 
							"block_user", "0").method(Connection.Method.POST).execute();
				}
				else{
					Jsoup.connect("https://www.interpals.net/pm.php").cookies(variableBase.cookie).
					data("action", params[0], "thread", params[1], 
							"block_user", "1").method(Connection.Method.POST).execute();
				}
			} catch (Exception e) {
				responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				e.printStackTrace();
			}

			return responseCode;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Refilled from gridArray after every task, including delete and report, which leave
			// gridArray as it was apart from a removed row.
			mAdapter.removeData();
			mAdapter.addAll(gridArray);
			mAdapter.notifyDataSetChanged();
			gridView.setVisibility(View.VISIBLE);
			((Activity) v.getContext()).invalidateOptionsMenu();
			if(result == 101){
				Integer prevThreadCount = (threadCount/8-1) * 9;
				// Scrolls to the row just before the first new thread, e.g. position 8 when the
				// offset is 9.
				gridView.smoothScrollToPositionFromTop(prevThreadCount - 1, 0);
			}
			dialog.dismiss();
		}
	}
}
