/*
 * Shows the message history with one user, one page of up to 20 entries at a time. The uid and top
 * values come from BaseActivity's saved data, as put there by the thread screen.
 * DownloadWebPageTask posts them with the current offset and parses the returned page in the
 * background. updateView then refills the adapter and invalidates the options menu.
 * onCreateOptionsMenu recomputes prev/next visibility from offset and maxMessages. The prev and
 * next items move offset by 20 and fetch again.
 */
package com.JaldeRo.interpals;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.JaldeRo.interpals.Adapters.MessagesHistoryAdapter;
import com.JaldeRo.interpals.Item.MessageHistoryItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MessageHistory extends Fragment {
	private View v;
	private MessagesHistoryAdapter mHAdapter;
	private ArrayList<MessageHistoryItem> gridArray = new ArrayList<MessageHistoryItem>();
	private Dialog dialog;
	private Bundle data;
	/**
	 * Index of the first entry on the current page, in steps of 20 and reset to 0 on each view
	 * creation.
	 */
	private int offset;
	private GridView gridView;
	private int maxMessages = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.messagehistory_layout, null);
		v = view;
		data = ((BaseActivity) getActivity()).getSavedData();
		this.offset = 0;
		((BaseActivity) getActivity()).clearSave();

		gridView = (GridView) v.findViewById(R.id.griViewM);
		mHAdapter = new MessagesHistoryAdapter(getActivity(),
				R.layout.history, gridArray);

		gridView.setAdapter(mHAdapter);

		DownloadWebPageTask task = new DownloadWebPageTask();
		task.execute(new String[] {});
		setHasOptionsMenu(true);

		return view;

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.message_history, menu);
		if (this.offset == 0)
			menu.findItem(R.id.prev_messages).setVisible(false);
		// Example: at offset 20 a page of 7 entries gives maxMessages 7, and 20 > 7 hides next; a
		// full page of 20 gives 20, so next stays visible.
		if (this.offset > this.maxMessages)
			menu.findItem(R.id.next_messages).setVisible(false);
	}
	
	public boolean onOptionsItemSelected(MenuItem itemM) {
		boolean result = true;
		// A new task is made on every selection since an AsyncTask runs only once; offset changes
		// before execute because the background request reads it.
		DownloadWebPageTask dWeb = new DownloadWebPageTask();
		switch (itemM.getItemId()) {
		case R.id.prev_messages: {
			this.offset -= 20;
			dWeb.execute();
			break;
		}
		case R.id.next_messages: {
			this.offset += 20;
			dWeb.execute();
			break;
		}
		default:
			result = super.onOptionsItemSelected(itemM);
		}
		return result;
	}

	private void updateView() {
		mHAdapter.removeData();
		mHAdapter.addAll(gridArray);
		mHAdapter.notifyDataSetChanged();
		((Activity) v.getContext()).invalidateOptionsMenu();
	}

	private void parseHistory(Document document) {
		// Replaced before parsing, so a failed parse leaves only the rows added before the
		// exception.
		gridArray = new ArrayList<MessageHistoryItem>();
		try {
			MessageHistoryItem item = new MessageHistoryItem();
			Elements messages = document.select("div.mhMsgCont");
			// A page short of 20 entries is the last, so next is hidden there.
			maxMessages = offset + messages.size() - 20;
			// The lists are matched to messages by index; a sender line holds two links, so entry
			// x's user is link x*2.
			Elements username = messages.select("div.mhSent a");
			Elements sentOn = messages.select("div.mhSent");
			Elements timeZone = messages.select("div.mhSent a.tzLink");
			Elements subject = messages.select("div.mhBody h2 a");
			Elements snippet = messages.select("div.mhBody");

			for (int x = 0; x < messages.size(); x++) {
				item.setUser(username.get(x * 2).text());
				
				item.setDate(sentOn.get(x).ownText() + " "
						+ timeZone.get(x).ownText());
				// The br2n marker survives Jsoup's text(), which collapses whitespace, and is then
				// turned back into a newline, so "Hi<br>there" becomes "Hi\nthere".
				String html = snippet.get(x).html();
				
				// take the body after the heading and turn <br> tags into line breaks
				String text = Jsoup.parse(html.substring(html.indexOf("</h2>")+5, html.length()).replaceAll("(?i)<br[^>]*>", "br2n")).text().replaceAll("br2n", "\n");
				
				item.setMessage(text);
				item.setTitle(subject.get(x).text());
				gridArray.add(item);
				item = new MessageHistoryItem();
			}
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}

	}

	private class DownloadWebPageTask extends
			AsyncTask<String, Void, Integer> {
		protected void onPreExecute() {
			// The field is typed Dialog, so it is cast to set the message.
			dialog = new ProgressDialog(v.getContext());
			((ProgressDialog) dialog).setMessage("Retrieving history");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				Document document = Jsoup
						.connect("https://www.interpals.net/cb_msg_hist.php")
						.cookies(variableBase.cookie)
						.data("uid",
								data.getString("uid"),
								"offset",
								Integer.toString(offset),
								"new",
								"1",
								"top",
								data.getString("top"))
						.method(Connection.Method.POST)
						.post();
				parseHistory(document);

				// Success returns 100 and failure 408, but onPostExecute refreshes the view either
				// way.
				return 100;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		}

		@Override
		protected void onPostExecute(Integer result) {
			updateView();
			dialog.dismiss();
		}

	}

}
