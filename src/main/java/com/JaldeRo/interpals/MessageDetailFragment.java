/*
 * Shows one private-message thread and lets the user send a reply to it. On the first view
 * creation, the fragment reads a uid and a thread id from BaseActivity's saved data and starts
 * DownloadWebPageTask. That task fetches the thread in the background, and parseMessage turns its
 * HTML into MessageDetailItem rows. onPostExecute then hands those rows to the adapter. The send
 * button starts SendMessage, which posts the reply and leaves the screen on success. The history
 * menu item passes uid and thread id to MessageHistory through the same saved-data channel. The
 * shared dialog field is set by whichever task or click ran last and dismissed by that task's
 * onPostExecute.
 */
package com.JaldeRo.interpals;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.JaldeRo.interpals.Adapters.MessagesDetailAdapter;
import com.JaldeRo.interpals.Item.MessageDetailItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MessageDetailFragment extends Fragment {
	private MessagesDetailAdapter mAdapter;
	private ArrayList<MessageDetailItem> gridArray = new ArrayList<MessageDetailItem>();
	private ProgressDialog dialog;
	private String cLink;
	private GridView gridView;
	private Bundle data;
	private View v;
	/**
	 * Set on the first onCreateView so the thread downloads only once per fragment instance; later
	 * calls reuse the first inflated view kept in v.
	 */
	private boolean exists = false;
	private String messageID, uid;
	private WebView message;
	private RelativeLayout wholeL;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view;

		// Inflated with no parent, so layout params from the container are not applied to the
		// root.
		view = inflater.inflate(R.layout.messages_detail_layout, null);

		gridView = (GridView) view.findViewById(R.id.griViewM);
		mAdapter = new MessagesDetailAdapter(getActivity(),
				R.layout.messages_detail_item_layout, gridArray);

		gridView.setAdapter(mAdapter);
		// On re-creation the freshly inflated view is thrown away and v is returned instead.
		if (!exists) {

			cLink = "https://www.interpals.net/pm.php";
			v = view;

			exists = true;
			// The saved bundle is read before clearSave empties it, so both values must be copied
			// out here; a uid means open or start a conversation with that user, a messageID means
			// load that thread.
			data = ((BaseActivity) getActivity()).getSavedData();

			messageID = data.getString("messageID");
			uid = data.getString("uid");
			((BaseActivity) getActivity()).clearSave();

			DownloadWebPageTask task = new DownloadWebPageTask();
			task.execute(new String[] { messageID });
			gridView.setVisibility(View.GONE);
		} else {
			view = v;
			// The list shown is the one in v, so the new adapter goes there.
			gridView = (GridView) view.findViewById(R.id.griViewM);
			gridView.setAdapter(mAdapter);
		}

		final ScrollView childScroll = (ScrollView) view
				.findViewById(R.id.scrollView);
		// Returning false lets the ScrollView still handle the touch; the call only stops its
		// parents from taking the gesture over.
		childScroll.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				childScroll.requestDisallowInterceptTouchEvent(true);

				return false;
			}

		});
		gridView.setVisibility(View.VISIBLE);

		registerForContextMenu(gridView);

		// addListeners looks its widgets up in v, so it depends on v having been set above.
		addListeners();
		setHasOptionsMenu(true);

		return view;

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.message_detail, menu);
	}

	public boolean onOptionsItemSelected(MenuItem itemM) {
		BaseActivity activity = (BaseActivity) getActivity();
		Bundle data = new Bundle();
		switch (itemM.getItemId()) {
		case R.id.pastMessages:
			// MessageHistory reads exactly these two keys, uid and top, from the saved data.
			data.putString("uid", uid);
			data.putString("top", messageID);
			activity.saveData(data);
			activity.selectItem(BaseActivity.sMenu.MessageHistory);
			return true;
		}
		return super.onOptionsItemSelected(itemM);
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onPause() {
		super.onPause();
	}

	private void addListeners() {
		Button send = (Button) v.findViewById(R.id.sendBtn);
		Button clear = (Button) v.findViewById(R.id.clearBtn);
		final EditText composeM = (EditText) v.findViewById(R.id.replyBox);
		final GridView gv = (GridView) v.findViewById(R.id.griViewM);
		gv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Hides the keyboard, shows a non-cancelable dialog and starts SendMessage; that task's
		// onPostExecute is what dismisses this dialog.
		send.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				dialog = ProgressDialog.show(getActivity(), "Please wait..",
						"Sending message", true);
				dialog.setCancelable(false);
				SendMessage sMsg = new SendMessage();
				sMsg.execute(new String[] { "send_message", messageID,
						composeM.getText().toString() });
			}
		});
		clear.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				composeM.setText("");
				composeM.invalidate();
			}
		});

		composeM.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.replyBox) {
					// keep the enclosing scroll container from stealing the reply box's touches
					v.getParent().getParent().getParent()
							.requestDisallowInterceptTouchEvent(true);
					// ACTION_UP releases the hold taken above, so the scroll container regains its
					// touches once the finger lifts; returning false leaves normal text editing to
					// the EditText.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().getParent().getParent()
								.requestDisallowInterceptTouchEvent(false);
						break;
					}
				}

				return false;
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void parseMessage(Document document) {

		try {
			String curDate = "";
			int x;
			MessageDetailItem item = new MessageDetailItem();
			Elements allElements = document.getAllElements();

			for (x = 0; x < allElements.size(); x++) {
				if (allElements.get(x).hasClass("pm_msg")) {
					Elements msgStuff = allElements.get(x).getAllElements();
					Elements thumb = msgStuff.select(".msg_user_thumb img");
					Elements username = msgStuff.select(".msg_username");
					Elements buttons = msgStuff.select(".msg_buttons");
					Elements message = msgStuff.select(".msg_body");

					// messages without a thumbnail reuse the previous message's image
					if (thumb.attr("src").length() > 0)
						item.setDisplayImageLink(thumb.attr("src"));
					else if (gridArray.size() > 0)
						item.setDisplayImageLink(gridArray.get(
								gridArray.size() - 1).getDisplayImageLink());
					// Drops the first four characters of the id; an id shorter than four throws,
					// which the IllegalStateException catch does not stop, so the background
					// task's catch ends the load.
					item.setMessageID(msgStuff.attr("id").substring(4));
					item.setUser(username.text());
					item.setDate(curDate);
					item.setTime(buttons.text());
					item.setMessage(message.html());
					gridArray.add(item);
					// A fresh item for each message keeps each list entry a separate object.
					item = new MessageDetailItem();
				} else if (allElements.get(x).hasClass("pm_date_div")) {
					curDate = allElements.get(x).text();
				}
			}
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}

	}

	private class DownloadWebPageTask extends
			AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// Built from v's context, so v must already hold the inflated view.
			dialog = new ProgressDialog(v.getContext());
			dialog.setMessage("Retrieving message details");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {

				Connection.Response resp;

				// Empty container document; if neither uid nor messageID is set it stays empty and
				// parsing yields no rows.
				Document myDoc = new Document("");
				if (uid != null) {
					resp = Jsoup
							.connect("https://www.interpals.net/pm.php")
							.cookies(variableBase.cookie)
							.data("action", "send", "uid",
									uid).method(Connection.Method.GET)
							.execute();
					myDoc.html(resp.body());
					String url = resp.url().toString();
					// Takes everything after "thread_id=" in the final URL (10 is that text's
					// length); for a URL ending "?thread_id=42" messageID becomes "42".
					messageID = url.substring(url.indexOf("thread_id=") + 10);
				} else if (messageID != null) {
					resp = Jsoup
							.connect("https://www.interpals.net/pm.php?thread_id="
									+ params[0])
							.cookies(variableBase.cookie)
							.data("action", "load_messages", "thread",
									params[0], "load_draft", "1")
							.method(Connection.Method.POST)
							.execute();
					JsonParser jsonParser = new JsonParser();

					// The reply is expected to be a JSON object whose "body" holds the thread HTML
					// as a string.
					JsonElement jsonElement = jsonParser.parse(resp.body());
					myDoc.html(
							jsonElement.getAsJsonObject().get("body")
									.getAsString());
					// The other user's uid, which the history screen needs.
					uid = jsonElement.getAsJsonObject().get("uid").getAsString();
				}
				// A new list is filled off the UI thread and only reaches the adapter in
				// onPostExecute.
				gridArray = new ArrayList<MessageDetailItem>();
				parseMessage(myDoc);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure returns 408; onPostExecute does not look at the result.
			return HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mAdapter.removeData();
			mAdapter.addAll(gridArray);
			mAdapter.notifyDataSetChanged();
			gridView.setVisibility(View.VISIBLE);
			// Scrolls so the last, newest row sits at the top of the list.
			gridView.smoothScrollToPositionFromTop(gridArray.size() - 1, 0, 0);
			dialog.dismiss();
		}
	}

	/**
	 * params[0] picks the request: "send_message" posts thread id and text, and "delete" posts a
	 * message id. Any other action sends nothing and still counts as success.
	 */
	private class SendMessage extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (params[0].equals("send_message")) {
					System.out.println(params[0] + " | " + params[1] + " | "
							+ params[2]);
					Jsoup.connect("https://www.interpals.net/pm.php")
							.cookies(variableBase.cookie)
							.data("action", params[0], "thread", params[1],
									"message", params[2])
							.method(Connection.Method.POST).execute();
				} else if (params[0].equals("delete")) {
					Jsoup.connect("https://www.interpals.net/pm.php")
							.cookies(variableBase.cookie)
							.data("todo", params[0],

							"msg_id", params[1]).method(Connection.Method.POST).execute();
				}

				return 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception in the request yields 408, which onPostExecute treats as a failed
			// send.
			return HttpURLConnection.HTTP_CLIENT_TIMEOUT;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Closes the "Sending message" dialog, then leaves the thread when there is a
			// back-stack entry to return to. A failed send stays, keeping the typed reply.
			dialog.dismiss();
			if (result != 0) {
				Toast.makeText(getActivity(), "Message not sent!\nPlease try again",
						Toast.LENGTH_SHORT).show();
				return;
			}
			BaseActivity bAct = (BaseActivity) getActivity();
			if (bAct.getStackCounter() > 0) {
				bAct.popScreen();
				bAct.setDisplayHome();
			}

		}
	}
}
