/*
 * Hosts the app's single-activity navigation: a left drawer lists root screens, and selectItem
 * swaps fragments into one content frame while keeping a title stack and a counter of back-stacked
 * screens in step with the fragment back stack. Drawer clicks empty the back stack and open a root
 * screen; Back and Up pop one stacked screen, or open the drawer when none is stacked. Screens
 * pass arguments through a Bundle stored by saveData, which selectItem reads to pick titles.
 * Lifecycle callbacks keep static foreground and notification flags and start or cancel an alarm.
 * A dialog posts status updates on a background task.
 */
package com.JaldeRo.interpals;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.JaldeRo.interpals.Adapters.DrawerAdapter;
import com.JaldeRo.interpals.Item.DrawerItem;
import com.fedorvlasov.lazylist.ImageLoader;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public @SuppressWarnings("deprecation") class BaseActivity extends Activity {

	private DrawerLayout drawerLayout;
	/**
	 * Written by selectItem for every screen it handles except Close and UpdateStatus.
	 */
	private sMenu current;
	/**
	 * Arguments for the next screen; a non-null value makes Profile, Wall, Photos and Notes show
	 * another user's data with a back entry.
	 */
	private Bundle transfer;
	/**
	 * Holds the action bar title that was showing before each fragment was pushed, so Back and Up
	 * can restore it.
	 */
	private Stack<CharSequence> actionBarTitles;
	/**
	 * Counts screens this activity added to the fragment back stack; zero means a root screen is
	 * showing and Up opens the drawer instead of going back.
	 */
	private int stackCounter;
	/**
	 * Static, so they reflect the latest activity instance and can be read without a reference to
	 * it.
	 */
	private static boolean foreground, notification;
	private Activity bAct;
	private ImageLoader imgLoader;
	private ActionBarDrawerToggle drawerToggle;
	private Dialog dialog;

	public static enum sMenu {
		Profile, ProfileView, Messages, Search, Friends, Wall, Photos, Notes, Forums, Settings, //
		Close, MessageDetail, SearchResult, Album, Compose, EditProfile, UpdateStatus, About,//
		MessageHistory
	}

	/**
	 * Maps drawer positions 0 to 10 to the items in getList's order, then 11 to 18 to screens
	 * reached only from other screens; any other value gives null.
	 */
	public sMenu getSMenuFromInt(int menu) {
		sMenu m = null;
		switch (menu) {
		case 0:
			m = sMenu.UpdateStatus;
			break;
		case 1:
			m = sMenu.ProfileView;
			break;
		case 2:
			m = sMenu.Profile;
			break;
		case 3:
			m = sMenu.Messages;
			break;
		case 4:
			m = sMenu.Search;
			break;
		case 5:
			m = sMenu.Friends;
			break;
		case 6:
			m = sMenu.Wall;
			break;
		case 7:
			m = sMenu.Photos;
			break;
		case 8:
			m = sMenu.Settings;
			break;
		case 9:
			m = sMenu.About;
			break;
		case 10:
			m = sMenu.Close;
			break;
		case 11:
			m = sMenu.Notes;
			break;
		case 12:
			m = sMenu.Forums;
			break;
		case 13:
			m = sMenu.MessageDetail;
			break;
		case 14:
			m = sMenu.SearchResult;
			break;
		case 15:
			m = sMenu.Album;
			break;
		case 16:
			m = sMenu.Compose;
			break;
		case 17:
			m = sMenu.EditProfile;
			break;
		case 18:
			m = sMenu.MessageHistory;
			break;
		}
		return m;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		// Runs first so stored preferences are set up or upgraded before anything below reads
		// them.
		loadFirstTime();

		stackCounter = 0;
		actionBarTitles = new Stack<CharSequence>();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		DrawerAdapter d = new DrawerAdapter(this, R.layout.drawer_item,
				getList());
		drawerList.setAdapter(d);

		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				android.R.color.transparent, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		NotificationSet.startUp(this);
		variableBase.cacheDir = getCacheDir();
		// Messages is a root screen, so it is not added to the back stack and stackCounter stays
		// at zero.
		selectItem(sMenu.Messages);
		foreground = true;
		AlarmManagerBroadcastReceiver ambr = new AlarmManagerBroadcastReceiver();
		ambr.setOneTimeAlarm(getApplicationContext(), this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(android.R.color.transparent);
		drawerLayout.openDrawer(findViewById(R.id.left_drawer));
		imgLoader = new ImageLoader(this);
		// UpdateStatus builds its progress dialog from this reference.
		bAct = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		foreground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		foreground = true;
		// The notification is removed once the user is back in the app, unless the persist setting
		// keeps it.
		if (hasNotification()) {
			if (!variableBase.getSharedValuesBoolean("persist")) {
				setNotification(false);
				NotificationSet.destroyNotification(this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With stacked screens, the platform's Back pops the fragment while the title stack and
		// counter are popped here to match; on a root screen the drawer opens instead of the
		// activity closing.
		if (getStackCounter() > 0) {
			setActionBarTitle(actionBarTitles.pop());
			super.onBackPressed();
			stackCounter--;
		} else {
			drawerLayout.openDrawer(findViewById(R.id.left_drawer));
		}
		setDisplayHome();
	}

	public static boolean hasNotification() {
		return notification;
	}

	public static void setNotification(boolean notifi) {
		notification = notifi;
	}

	/**
	 * The order here must match positions 0 to 10 in getSMenuFromInt, and both arrays must have
	 * the same length.
	 */
	private ArrayList<DrawerItem> getList() {
		String[] SIDEMENU = new String[] { "Update Status", "Profile Views",
				"Profile", "Messages", "Search", "Friends", "Wall", "Photos",
				"Settings", "About", "Close Application" };
		int[] SIDEMENUICON = new int[] { R.drawable.status,
				R.drawable.profileview, R.drawable.profile, R.drawable.email,
				R.drawable.search, R.drawable.friends, R.drawable.wall_icon,
				R.drawable.photos, R.drawable.settings, R.drawable.about,
				R.drawable.cancel };
		ArrayList<DrawerItem> arr = new ArrayList<DrawerItem>();
		for (int x = 0; x < SIDEMENU.length; x++) {
			arr.add(new DrawerItem(SIDEMENU[x], SIDEMENUICON[x]));
		}
		return arr;
	}

	public static boolean isInForeground() {
		return foreground;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlarmManagerBroadcastReceiver ambr = new AlarmManagerBroadcastReceiver();
		ambr.cancelAlarm(this);
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each drawer pick starts a fresh root screen, so the counter is reset along with the
			// back stack.
			stackCounter = 0;
			FragmentManager manager = getFragmentManager();
			// Every back-stack entry is added under the name "fragment", so these inclusive pops
			// remove the stacked screens before the new one replaces the content.
			for (int x = 0; x < manager.getBackStackEntryCount(); x++)
				manager.popBackStack("fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			selectItem(getSMenuFromInt(position));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like Back on stacked screens; on a root screen it toggles the drawer.
			if (getStackCounter() > 0) {
				popScreen();
			} else {

				if (!drawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
					drawerLayout.openDrawer(findViewById(R.id.left_drawer));
				} else {
					drawerLayout.closeDrawer(findViewById(R.id.left_drawer));
				}
			}
			setDisplayHome();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Leaves the top stacked screen as Up does: its title is popped and the counter lowered with
	 * the back-stack entry. Screens that close themselves come back here too.
	 */
	public void popScreen() {
		setActionBarTitle(actionBarTitles.pop());
		stackCounter--;
		getFragmentManager().popBackStack();
	}

	/**
	 * On first run the shared preferences are only attached. Later, when the stored version
	 * differs from the app's, the new version is saved, youTube is turned off and updateTime and
	 * cacheTime get defaults of 3 and 2 where they read -1, all in one commit.
	 */
	private void loadFirstTime() {
		if (variableBase.preference != null) {
			if (!variableBase.getSharedValuesString("version").equals(
					this.getResources().getString(R.string.app_version))) {
				variableBase.editor = variableBase.preference.edit();
				variableBase.putSharedValuesString("version",
						getResources().getString(R.string.app_version));
				if (variableBase.getSharedValuesBoolean("youTube")) {
					variableBase.putSharedValuesBoolean("youTube", false);
				}
				if (variableBase.getSharedValuesInteger("updateTime") == -1) {
					variableBase.putSharedValuesInteger("updateTime", 3);
				}
				if (variableBase.getSharedValuesInteger("cacheTime") == -1) {
					variableBase.putSharedValuesInteger("cacheTime", 2);
				}
				variableBase.editor.commit();
			}
		} else {
			variableBase.setSharedPref(this);
		}

	}

	/**
	 * Decides whether the cache is due for trimming from the stored last-clear date and the
	 * cacheTime setting, then trims it and stores today's date. An empty date means no clear was
	 * recorded, so it clears at once.
	 */
	private void clearCache(Context context) {
		String previousDate = variableBase.getSharedValuesString("cacheClearDate");
		boolean clear = false;
		if (!previousDate.equals("")) {
			int clearCacheTime = variableBase.getSharedValuesInteger("cacheTime");
			if (clearCacheTime != 4) {// Never
				Calendar rightNow = Calendar.getInstance();
				Calendar previousClear = Calendar.getInstance();
				SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy");
				Date date = null;
				try {
					date = form.parse(previousDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				previousClear.setTime(date);
				// Year, month and day are compared as separate calendar fields, not as elapsed
				// time. Example: same year and month, last clear on day 3, today day 10: day is 7,
				// so setting 2 clears; with setting 0 or 1 any later day clears.
				int year = rightNow.get(Calendar.YEAR)
						- previousClear.get(Calendar.YEAR);
				int month = rightNow.get(Calendar.MONTH)
						- previousClear.get(Calendar.MONTH);
				int day = rightNow.get(Calendar.DAY_OF_MONTH)
						- previousClear.get(Calendar.DAY_OF_MONTH);
				if (year > 0) {
					clear = true;
				} else if (clearCacheTime == 3 && month > 0) {
					clear = true;
				} else if (clearCacheTime == 2 && day >= 7) {
					clear = true;
				} else if (clearCacheTime < 2 && day > 0) {
					clear = true;
				}
			}
		} else {
			clear = true;
		}
		if (clear) {
			variableBase.trimCache(context);
			SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy");
			variableBase.editor = variableBase.preference.edit();
			variableBase.putSharedValuesString("cacheClearDate", form.format(
					Calendar.getInstance().getTime()));
			variableBase.editor.commit();
		}
	}

	/**
	 * Builds the fragment, title and back flag for the chosen screen. Cases that leave fragment
	 * null change nothing on screen; Close and UpdateStatus act directly instead.
	 */
	public void selectItem(sMenu position) {
		Fragment fragment = null;
		CharSequence actionBarTitle = null;
		boolean back = false;
		switch (position) {
		case Profile:
			fragment = new ProfileFragment();
			// transfer is only read here, never cleared, so it stays set until clearSave is
			// called.
			if (transfer != null) {
				back = true;
				actionBarTitle = transfer.getCharSequence("profileName")
						+ "'s Profile";
			} else {
				actionBarTitle = "Your Profile";
			}
			current = sMenu.Profile;
			break;
		case ProfileView:
			fragment = new ProfileViewsFragment();
			actionBarTitle = "Profile Views";
			current = sMenu.ProfileView;
			break;
		case Messages:
			fragment = new MessagesFragment();
			actionBarTitle = "Messages";
			current = sMenu.Messages;
			break;
		case Search:
			fragment = new SearchFragment();
			actionBarTitle = "Search";
			current = sMenu.Search;
			break;
		case Friends:
			fragment = new FriendsFragment();
			actionBarTitle = "Friends";
			current = sMenu.Friends;
			break;
		case Wall:
			fragment = new WallFragment();
			if (transfer != null) {
				actionBarTitle = transfer.getCharSequence("username")
						+ "'s Wall";
				// Viewing your own wall through transfer still gets the "Your Wall" title.
				if (transfer.getCharSequence("username").equals(variableBase.user)) {
					actionBarTitle = "Your Wall";
				}
				back = true;
			} else {
				actionBarTitle = "Your Wall";
			}
			current = sMenu.Wall;
			break;
		case Photos:
			fragment = new AlbumListFragment();
			if (transfer != null) {
				actionBarTitle = transfer.getCharSequence("profileName")
						+ "'s Albums";
				back = true;
			} else {
				actionBarTitle = "Your Albums";
			}
			current = sMenu.Photos;
			break;
		case Notes:
			if (transfer != null) {
				actionBarTitle = transfer.getCharSequence("profileName")
						+ "'s Notes";
				back = true;
			} else {
				actionBarTitle = "Your notes";
			}
			current = sMenu.Notes;
			break;
		case Forums:
			current = sMenu.Forums;
			break;
		case Settings:
			fragment = new SettingsFragment();
			actionBarTitle = "Settings";
			current = sMenu.Settings;
			break;
		case Close:
			setNotification(false);
			NotificationSet.destroyNotification(this);
			clearCache(this.getApplicationContext());
			this.finish();
			break;
		case MessageDetail:
			fragment = new MessageDetailFragment();
			actionBarTitle = "Message";
			back = true;
			current = sMenu.MessageDetail;
			break;
		case SearchResult:
			fragment = new SearchResultFragment();
			actionBarTitle = "Search Results";
			back = true;
			current = sMenu.SearchResult;
			break;
		case Album:
			fragment = new AlbumFragment();
			// Needs transfer to be set, because the title reads albumName from it.
			actionBarTitle = transfer.getCharSequence("albumName") + " Album";
			back = true;
			current = sMenu.Album;
			break;
		case Compose:
			fragment = new ComposeFragment();
			actionBarTitle = "Compose";
			back = true;
			current = sMenu.Compose;
			break;
		case EditProfile:
			fragment = new ProfileEditorFragment();
			actionBarTitle = "Edit Profile";
			current = sMenu.EditProfile;
			break;
		case UpdateStatus:
			updateStatus(this);
			break;
		case About:
			fragment = new AboutFragment();
			actionBarTitle = "About";
			current = sMenu.About;
			break;
		case MessageHistory:
			fragment = new MessageHistory();
			actionBarTitle = "Conversation";
			current = sMenu.MessageHistory;
			back = true;
			break;
		}
		if (fragment != null) {
			// The previous title is pushed for every displayed screen, root or stacked. Example:
			// from Messages, MessageDetail pushes "Messages", sets "Message" and raises the
			// counter to 1; Back later pops "Messages" and lowers it to 0.
			actionBarTitles.push(getActionBar().getTitle());
			setActionBarTitle(actionBarTitle);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out);
			fragmentTransaction.replace(R.id.content_frame, fragment);
			if (back) {
				// The shared name is what lets the drawer listener pop every stacked screen by
				// name.
				fragmentTransaction.addToBackStack("fragment");
				stackCounter++;
			}
			fragmentTransaction.commit();
			((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
			setDisplayHome();
		}
	}

	private void setActionBarTitle(CharSequence title) {
		getActionBar().setTitle(title);
	}

	public int getStackCounter() {
		return stackCounter;
	}

	/**
	 * Shows a back arrow while screens are stacked and the menu icon on a root screen; call it
	 * after every change to stackCounter.
	 */
	public void setDisplayHome() {
		if (getStackCounter() > 0)
			getActionBar().setLogo(R.drawable.nav_back);
		else
			getActionBar().setLogo(R.drawable.menu);
	}

	/**
	 * The Update button trims the typed text, sends it on an UpdateStatus task and closes the
	 * dialog; Cancel only closes it.
	 */
	private void updateStatus(Context con) {
		final Dialog updateStatusDialog = new Dialog(this);
		updateStatusDialog.setContentView(R.layout.status_update_dialog);
		updateStatusDialog.setTitle("Update Status");

		Button cancel = (Button) updateStatusDialog.findViewById(R.id.cancel);
		Button write = (Button) updateStatusDialog.findViewById(R.id.create);
		write.setText("Update");

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStatusDialog.dismiss();

			}
		});
		write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateStatus us = new UpdateStatus();
				String message = ((EditText) updateStatusDialog
						.findViewById(R.id.status)).getText().toString().trim();
				us.execute(new String[] { message });
				updateStatusDialog.dismiss();
			}
		});
		updateStatusDialog.show();
	}

	/**
	 * Callers store arguments here before calling selectItem, which reads them when building
	 * titles.
	 */
	public void saveData(Bundle data) {
		transfer = data;
	}

	public Bundle getSavedData() {
		return transfer;
	}

	public void clearSave() {
		transfer = null;
	}

	public void displayImage(String url, ImageView view) {
		imgLoader.DisplayImage(url, view);
	}

	private class UpdateStatus extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Kept in a field so onPostExecute can dismiss the same dialog.
			dialog = new ProgressDialog(bAct);
			((ProgressDialog) dialog).setMessage("Updating Status");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer responseCode;
			HttpRequests httpR = new HttpRequests();
			if (httpR.getClient() == null)
				httpR.newClient();
			try {
				HttpClient client = httpR.getClient();
				HttpPost httppost = new HttpPost(
						"https://www.interpals.net/cb_status.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("todo", "save"));
				nameValuePairs
						.add(new BasicNameValuePair("status_msg", params[0]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				HttpResponse response = client.execute(httppost);
				responseCode = response.getStatusLine().getStatusCode();
				// Reads and discards the response body, since only the status code is used.
				response.getEntity().consumeContent();
			} catch (Exception e) {
				responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				e.printStackTrace();
			}
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The result code is not used here; the progress dialog is closed whatever the
			// outcome.
			dialog.dismiss();
		}

	}
}
