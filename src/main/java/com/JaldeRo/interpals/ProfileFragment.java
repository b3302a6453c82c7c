/*
 * Shows one user's profile page, fetched from the site and parsed line by line. onCreateView
 * starts a DownloadWebPageTask, which posts to cLink and hands the response to parseProfile.
 * parseProfile runs a state machine over the HTML and calls sections for the free-text boxes,
 * filling the shared ProfileItem. When the task reports 100, updateView renders the item into the
 * layout and dismisses the progress dialog. Menu actions reuse the same task: they point cLink at
 * an action endpoint and send four parameters, and the result is not re-rendered.
 */
package com.JaldeRo.interpals;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.JaldeRo.interpals.Item.ProfileItem;
import com.json.parsers.JSONParser;
import com.json.parsers.JsonParserFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class ProfileFragment extends Fragment
{
	/**
	 * Holds every parsed value (texts, flags, friend and bookmark state, user ID). It is filled on
	 * a background thread by parseProfile and read on the UI thread by updateView and
	 * onCreateOptionsMenu, and it persists across view recreation.
	 */
	private final ProfileItem item = new ProfileItem();
	/**
	 * The URL the next DownloadWebPageTask posts to. It starts as the profile link and is
	 * overwritten by menu actions. onCreateOptionsMenu and the photos and wall handlers also
	 * compare it with the current user's own profile URL.
	 */
	private String cLink;
	/**
	 * Views created dynamically for the language and looking-for tables; they are collected here
	 * after being added to the layout.
	 */
	private ArrayList<TextView> langsT = new ArrayList<TextView>();
	private ArrayList<TextView> lookingForT = new ArrayList<TextView>();
	private ArrayList<ImageView> langsIC = new ArrayList<ImageView>();
	private ArrayList<ImageView> langsIL = new ArrayList<ImageView>();
	private ArrayList<TableRow> tableR = new ArrayList<TableRow>();
	/**
	 * The first inflated root view, used by onPause and as the context for the progress dialog.
	 */
	private View v;
	/**
	 * Created in DownloadWebPageTask.onPreExecute, and dismissed by onPostExecute and by
	 * updateView.
	 */
	private Dialog dialog;
	/**
	 * The bundle read from BaseActivity on the first creation, kept so later recreations and
	 * onSaveInstanceState can still see "profileLink" after the activity's copy is cleared.
	 */
	private Bundle saveData;
	/**
	 * Set after the first network fetch, so later onCreateView calls render the already parsed
	 * item instead of downloading again.
	 */
	private boolean exists = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		// First creation: inflate, hide the main layout until parsing finishes, resolve the link
		// and start a real download.
		if(!exists)
		{
			view = inflater.inflate(R.layout.profile_layout, null);
			v = view;
			RelativeLayout mainLay = (RelativeLayout)view.findViewById(R.id.mainLayout);
			mainLay.setVisibility(RelativeLayout.GONE);
			// Must be read before clearSave at the end of this method, because the activity's copy
			// is cleared there.
			Bundle data = ((BaseActivity) getActivity()).getSavedData();
			saveData = data;
			// A "profileLink" entry selects another user's profile; without one, the current
			// user's own profile URL is built from variableBase.user.
			if(data != null && data.getString("profileLink", null) != null)
				cLink = data.getString("profileLink");
			else cLink = "http://www.interpals.net/" + variableBase.user;
			DownloadWebPageTask task = new DownloadWebPageTask();
			// An empty parameter array means "POST to cLink and parse the profile" in
			// doInBackground.
			task.execute(new String[] {});
			exists = true;
		}
		else
		{
			// Recreated view: the item already holds parsed data, so only the layout is rebuilt.
			view = inflater.inflate(R.layout.profile_layout, null);
			RelativeLayout mainLay = (RelativeLayout)view.findViewById(R.id.mainLayout);
			mainLay.setVisibility(RelativeLayout.GONE);
			if(saveData != null && saveData.getString("profileLink", null) != null)
				cLink = saveData.getString("profileLink");
			else cLink = "http://www.interpals.net/" + variableBase.user;
			DownloadWebPageTask task = new DownloadWebPageTask();
			// The single "ignore" argument makes doInBackground skip the network and return 100,
			// so onPostExecute runs updateView on the existing item.
			task.execute(new String[] {"ignore"});
		}
		((BaseActivity) getActivity()).clearSave();
		// Asks for the menu, which onCreateOptionsMenu shapes from the item's friend and bookmark
		// flags.
		setHasOptionsMenu(true);
		return view;
	}
	
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		// Carries the original navigation bundle (for example "profileLink") into the saved state,
		// so the same profile can be identified again.
		if(saveData != null)
			outState.putAll(saveData);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Inflates every action and then hides the ones that don't apply. Before parsing, the
		// friend and bookmark flags are still at their defaults; updateView later calls
		// invalidateOptionsMenu so this runs again with parsed values.
		inflater.inflate(R.menu.profile, menu);
		// Friend case: adding a friend and editing are hidden, and exactly one of add or remove
		// bookmark stays visible.
		if(item.getFriend())
		{
			menu.findItem(R.id.add_friend).setVisible(false);
			if(item.getBookmark())
				menu.findItem(R.id.add_bookmark).setVisible(false);
			else menu.findItem(R.id.remove_bookmark).setVisible(false);
			menu.findItem(R.id.edit).setVisible(false);
		
		}
		else if(cLink.equals("http://www.interpals.net/" + variableBase.user))
		{
			// Own profile (cLink equals this user's URL): every action aimed at another user is
			// hidden, leaving edit and the shared entries.
			menu.findItem(R.id.add_friend).setVisible(false);
			menu.findItem(R.id.remove_friend).setVisible(false);
			menu.findItem(R.id.add_bookmark).setVisible(false);
			menu.findItem(R.id.remove_bookmark).setVisible(false);
			menu.findItem(R.id.block).setVisible(false);
			menu.findItem(R.id.report).setVisible(false);
			menu.findItem(R.id.compose).setVisible(false);
		}
		else
		{
			// Someone else's profile who is not a friend: remove friend and edit are hidden, and
			// one bookmark action is shown.
			menu.findItem(R.id.remove_friend).setVisible(false);
			menu.findItem(R.id.edit).setVisible(false);
			if(item.getBookmark())
				menu.findItem(R.id.add_bookmark).setVisible(false);
			else menu.findItem(R.id.remove_bookmark).setVisible(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem itemM)
	{
		// Navigation cases pass arguments to the next screen through bAct.saveData before
		// selectItem. Action cases start a POST whose result code 101 leaves the view unchanged.
		BaseActivity bAct = (BaseActivity) getActivity();
		Bundle data = new Bundle();
		boolean handled = true;
		switch(itemM.getItemId())
		{
		case R.id.compose:
			// The target screen reads the recipient from "uid", which comes from the parsed user
			// ID.
			data.putString("uid", item.getUserID());
			bAct.saveData(data);
			bAct.selectItem(BaseActivity.sMenu.MessageDetail);
			break;
		case R.id.photos:
			// For another user's profile, the album link and name are saved. For the user's own
			// profile nothing is saved, so Photos opens with no bundle.
			if(!cLink.equals("http://www.interpals.net/" + variableBase.user))
			{
				String link = "http://www.interpals.net/albums.php?uid=" + item.getUserID();
				data.putString("albumLink", link);
				data.putString("profileName", item.getUser());
				bAct.saveData(data);
			}
			bAct.selectItem(BaseActivity.sMenu.Photos);
			break;
		case R.id.wall:
			if(!cLink.equals("http://www.interpals.net/" + variableBase.user))
			{
				// offset=0 requests the first page of the wall for this user ID.
				String link = "http://www.interpals.net/wall.php?id=" + item.getUserID() + "&offset=0";
				data.putString("link", link);
				data.putString("userID", item.getUserID());
				data.putString("username", item.getUser());
				bAct.saveData(data);
			}
			bAct.selectItem(BaseActivity.sMenu.Wall);
			break;
		case R.id.edit:
			bAct.selectItem(BaseActivity.sMenu.EditProfile);
			break;
			
		case R.id.add_bookmark:
			cLink = "http://www.interpals.net/bookmarks.php";
			DownloadWebPageTask dWeb = new DownloadWebPageTask();
			dWeb.execute(new String[] { "bookmark", "new", "mark_id", item.getUserID() });
			break;
		case R.id.remove_bookmark:
			cLink = "http://www.interpals.net/bookmarks.php";
			dWeb = new DownloadWebPageTask();
			dWeb.execute(new String[] { "bookmark", "delete", "mark_id", item.getUserID() });
			break;
		case R.id.add_friend:
			// The field name is "uid" for adding but "friend" for removing, as the two removal and
			// add cases show.
			cLink = "http://www.interpals.net/friends.php";
			dWeb = new DownloadWebPageTask();
			dWeb.execute(new String[] { "addFriend", "add", "uid", item.getUserID() });
			break;
		case R.id.remove_friend:
			cLink = "http://www.interpals.net/friends.php";
			dWeb = new DownloadWebPageTask();
			dWeb.execute(new String[] { "removeFriend", "delete", "friend", item.getUserID() });
			break;
		case R.id.block:
			cLink = "http://www.interpals.net/block.php";
			dWeb = new DownloadWebPageTask();
			dWeb.execute(new String[] { "blockUser", "block", "uid", item.getUserID() });
			break;
		case R.id.report:
			cLink = "http://www.interpals.net/report.php";
			dWeb = new DownloadWebPageTask();
			dWeb.execute(new String[] { "reportUser", "user", "uid", item.getUserID() });
			break;
		default:
			handled = super.onOptionsItemSelected(itemM);
			break;
		}
		return handled;
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The nine free-text sections each have a WebView, looked up again from the first inflated
		// view.
		WebView aboutMe = (WebView) v.findViewById(R.id.aboutMe);
		WebView requests = (WebView) v.findViewById(R.id.requests);
		WebView languageExchange = (WebView) v.findViewById(R.id.languageExchange);
		WebView hobbies = (WebView) v.findViewById(R.id.hobbies);
		WebView music = (WebView) v.findViewById(R.id.music);
		WebView movies = (WebView) v.findViewById(R.id.movies);
		WebView tvShows = (WebView) v.findViewById(R.id.tvShows);
		WebView books = (WebView) v.findViewById(R.id.books);
		WebView quotes = (WebView) v.findViewById(R.id.quotes);
		try
		{
			// Each statement looks up WebView.onPause by reflection and invokes it on one view. If
			// any lookup or call throws, the trace is printed and the remaining views in the block
			// are not paused.
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(aboutMe, (Object[]) null);
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(requests, (Object[]) null);
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(languageExchange, (Object[]) null);
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(hobbies, (Object[]) null);
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(music, (Object[]) null);
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(movies, (Object[]) null);
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(tvShows, (Object[]) null);
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(books, (Object[]) null);
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(quotes, (Object[]) null);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
	
	
	private void updateView()
	{
		// Uses the fragment's current view, which may differ from the field v after recreation;
		// the local deliberately shadows the field.
		View v = this.getView();
	    // Starting value for the ids given to generated table cells; it is incremented after each
	    // flag, text and level view.
	    int ids = 1060;
	    ImageView displayImage = (ImageView) v.findViewById(R.id.display_image);
	    ImageView countryImage = (ImageView) v.findViewById(R.id.country_image);
	    ImageView onlineImage = (ImageView) v.findViewById(R.id.online_image);
	    ImageView sexImage = (ImageView) v.findViewById(R.id.sex_image);
	    TextView user = (TextView) v.findViewById(R.id.user);
	    TextView nameAge = (TextView) v.findViewById(R.id.nameAge);
	    TextView city = (TextView) v.findViewById(R.id.city);
	    TextView country = (TextView) v.findViewById(R.id.country);
	    TextView joined = (TextView) v.findViewById(R.id.joinedUpdate);
	    TextView status = (TextView) v.findViewById(R.id.status);
	    WebView aboutMe = (WebView) v.findViewById(R.id.aboutMe);
	    WebView requests = (WebView) v.findViewById(R.id.requests);
	    WebView languageExchange = (WebView) v.findViewById(R.id.languageExchange);
	    WebView hobbies = (WebView) v.findViewById(R.id.hobbies);
	    WebView music = (WebView) v.findViewById(R.id.music);
	    WebView movies = (WebView) v.findViewById(R.id.movies);
	    WebView tvShows = (WebView) v.findViewById(R.id.tvShows);
	    WebView books = (WebView) v.findViewById(R.id.books);
	    WebView quotes = (WebView) v.findViewById(R.id.quotes);
	    TextView aboutMeLabel = (TextView) v.findViewById(R.id.aboutMeLabel);
	    TextView requestsLabel = (TextView) v.findViewById(R.id.requestsLabel);
	    TextView languageExchangeLabel = (TextView) v.findViewById(R.id.langExchangeLabel);
	    TextView hobbiesLabel = (TextView) v.findViewById(R.id.hobbiesLabel);
	    TextView musicLabel = (TextView) v.findViewById(R.id.musicLabel);
	    TextView moviesLabel = (TextView) v.findViewById(R.id.moviesLabel);
	    TextView tvShowsLabel = (TextView) v.findViewById(R.id.tvshowsLabel);
	    TextView booksLabel = (TextView) v.findViewById(R.id.booksLabel);
	    TextView quotesLabel = (TextView) v.findViewById(R.id.quotesLabel);
	    TextView aboutMeText = (TextView) v.findViewById(R.id.aboutMeText);
	    TextView requestsText = (TextView) v.findViewById(R.id.requestsText);
	    TextView langExchangeText = (TextView) v.findViewById(R.id.langExchangeText);
	    TextView hobbiesText = (TextView) v.findViewById(R.id.hobbiesText);
	    TextView musicText = (TextView) v.findViewById(R.id.musicText);
	    TextView moviesText = (TextView) v.findViewById(R.id.movieText);
	    TextView tvShowsText = (TextView) v.findViewById(R.id.tvshowsText);
	    TextView booksText = (TextView) v.findViewById(R.id.booksText);
	    TextView quotesText = (TextView) v.findViewById(R.id.quotesText);
	    // One flag per section, in the order aboutMe, requests, languageExchange, hobbies, music,
	    // movies, tvShows, books, quotes. True means render that section in its WebView; false
	    // means render it as text in the matching TextView.
	    boolean textV[] = new boolean[9];
	    	
		try
		{
			((BaseActivity)getActivity()).displayImage(item.getDisplayImageLink(), displayImage);
			((BaseActivity)getActivity()).displayImage(item.getCountryImageLink(), countryImage);
			onlineImage.setImageBitmap(variableBase.getOnlineIcons(item.getOnline(), v));
			sexImage.setImageBitmap(variableBase.getSexIcons(item.getSex(), v));
			// When the shared boolean is false, embedded media are cut out and only sections with
			// images go to a WebView. When it is true, plugins and JavaScript are turned on and
			// sections keep their cleaned embed tags.
			if(!variableBase.getSharedValuesBoolean("youTube"))
			{
				String whole = item.getAboutMe();
				String embed = "<embed";
				String endEmbed = "</embed>";
				// Removes each "<embed" ... "</embed>" span; posB + 8 skips the 8 characters of
				// "</embed>". Example: "a<embed x></embed>b" becomes "a" + "b".
				while(whole.indexOf(embed) != -1)
				{
					int posF = whole.indexOf(embed);
					int posB = whole.indexOf(endEmbed);
					whole = whole.substring(0, posF) + whole.substring(posB + 8);
				}
				// Html.fromHtml in a TextView does not show these images, so image-bearing
				// sections are flagged for the WebView.
				if(whole.contains("<img")) 
				{
					textV[0] = true;
					// Drops the redirect prefix so src points at the target image directly, and
					// adds a size attribute. This section uses max-width, while the other eight
					// use width="100%".
					whole = whole.replaceAll("src\\=\"/img_redirect\\.php\\?src\\=", "max-width=\"100%\" src\\=\"");
				}
				item.setAboutMe(whole);
				whole = item.getRequests();
				while(whole.indexOf(embed) != -1)
				{
					int posF = whole.indexOf(embed);
					int posB = whole.indexOf(endEmbed);
					whole = whole.substring(0, posF) + whole.substring(posB + 8);
				}
				if(whole.contains("<img")) 
				{
					textV[1] = true;
					whole = whole.replaceAll("src\\=\"/img_redirect\\.php\\?src\\=", "width=\"100%\" src\\=\"");
				}
				item.setRequests(whole);
				whole = item.getLanguageExchange();
				while(whole.indexOf(embed) != -1)
				{
					int posF = whole.indexOf(embed);
					int posB = whole.indexOf(endEmbed);
					whole = whole.substring(0, posF) + whole.substring(posB + 8);
				}
				if(whole.contains("<img")) 
				{
					textV[2] = true;
					whole = whole.replaceAll("src\\=\"/img_redirect\\.php\\?src\\=", "width=\"100%\" src\\=\"");
				}
				item.setLanguageExchange(whole);
				whole = item.getHobbies();
				while(whole.indexOf(embed) != -1)
				{
					int posF = whole.indexOf(embed);
					int posB = whole.indexOf(endEmbed);
					whole = whole.substring(0, posF) + whole.substring(posB + 8);
				}
				if(whole.contains("<img")) 
				{
					textV[3] = true;
					whole = whole.replaceAll("src\\=\"/img_redirect\\.php\\?src\\=", "width=\"100%\" src\\=\"");
				}
				item.setHobbies(whole);
				whole = item.getMusic();
				while(whole.indexOf(embed) != -1)
				{
					int posF = whole.indexOf(embed);
					int posB = whole.indexOf(endEmbed);
					whole = whole.substring(0, posF) + whole.substring(posB + 8);
				}
				if(whole.contains("<img")) 
				{
					textV[4] = true;
					whole = whole.replaceAll("src\\=\"/img_redirect\\.php\\?src\\=", "width=\"100%\" src\\=\"");
				}
				item.setMusic(whole);
				whole = item.getMovies();
				while(whole.indexOf(embed) != -1)
				{
					int posF = whole.indexOf(embed);
					int posB = whole.indexOf(endEmbed);
					whole = whole.substring(0, posF) + whole.substring(posB + 8);
				}
				if(whole.contains("<img")) 
				{
					textV[5] = true;
					whole = whole.replaceAll("src\\=\"/img_redirect\\.php\\?src\\=", "width=\"100%\" src\\=\"");
				}
				item.setMovies(whole);
				whole = item.getShows();
				while(whole.indexOf(embed) != -1)
				{
					int posF = whole.indexOf(embed);
					int posB = whole.indexOf(endEmbed);
					whole = whole.substring(0, posF) + whole.substring(posB + 8);
				}
				if(whole.contains("<img")) 
				{
					textV[6] = true;
					whole = whole.replaceAll("src\\=\"/img_redirect\\.php\\?src\\=", "width=\"100%\" src\\=\"");
				}
				item.setShows(whole);
				whole = item.getBooks();
				while(whole.indexOf(embed) != -1)
				{
					int posF = whole.indexOf(embed);
					int posB = whole.indexOf(endEmbed);
					whole = whole.substring(0, posF) + whole.substring(posB + 8);
				}
				if(whole.contains("<img")) 
				{
					textV[7] = true;
					whole = whole.replaceAll("src\\=\"/img_redirect\\.php\\?src\\=", "width=\"100%\" src\\=\"");
				}
				item.setBooks(whole);
				whole = item.getQuotes();
				while(whole.indexOf(embed) != -1)
				{
					int posF = whole.indexOf(embed);
					int posB = whole.indexOf(endEmbed);
					whole = whole.substring(0, posF) + whole.substring(posB + 8);
				}
				if(whole.contains("<img")) 
				{
					textV[8] = true;
					whole = whole.replaceAll("src\\=\"/img_redirect\\.php\\?src\\=", "width=\"100%\" src\\=\"");
				}
				item.setQuotes(whole);
			}
			else
			{
				// Each WebView gets plugins and JavaScript enabled so the embeds kept by
				// filterProfileHtml can play.
				aboutMe.getSettings().setPluginState(WebSettings.PluginState.ON);
				aboutMe.getSettings().setJavaScriptEnabled(true);
				requests.getSettings().setPluginState(WebSettings.PluginState.ON);
				requests.getSettings().setJavaScriptEnabled(true);
				languageExchange.getSettings().setPluginState(WebSettings.PluginState.ON);
				languageExchange.getSettings().setJavaScriptEnabled(true);
				hobbies.getSettings().setPluginState(WebSettings.PluginState.ON);
				hobbies.getSettings().setJavaScriptEnabled(true);
				music.getSettings().setPluginState(WebSettings.PluginState.ON);
				music.getSettings().setJavaScriptEnabled(true);
				movies.getSettings().setPluginState(WebSettings.PluginState.ON);
				movies.getSettings().setJavaScriptEnabled(true);
				tvShows.getSettings().setPluginState(WebSettings.PluginState.ON);
				tvShows.getSettings().setJavaScriptEnabled(true);
				books.getSettings().setPluginState(WebSettings.PluginState.ON);
				books.getSettings().setJavaScriptEnabled(true);
				quotes.getSettings().setPluginState(WebSettings.PluginState.ON);
				quotes.getSettings().setJavaScriptEnabled(true);
				String whole = item.getAboutMe();
				// Cleans the section with the whitelist, then widens 425-pixel embeds to the full
				// view width. A section goes to its WebView only if an embed survived cleaning.
				whole =  filterProfileHtml(whole).replaceAll("width=\"425\"", "width=\"100%\"");
				if(whole.contains("<embed"))
				{
					textV[0] = true;
				}
				item.setAboutMe(whole);
				whole = item.getRequests();
				whole =  filterProfileHtml(whole).replaceAll("width=\"425\"", "width=\"100%\"");
				if(whole.contains("<embed"))
				{
					textV[1] = true;
				}
				item.setRequests(whole);
				whole = item.getLanguageExchange();
				whole =  filterProfileHtml(whole).replaceAll("width=\"425\"", "width=\"100%\"");
				if(whole.contains("<embed"))
				{
					textV[2] = true;
				}
				item.setLanguageExchange(whole);
				whole = item.getHobbies();
				whole =  filterProfileHtml(whole).replaceAll("width=\"425\"", "width=\"100%\"");
				if(whole.contains("<embed"))
				{
					textV[3] = true;
				}
				item.setHobbies(whole);
				whole = item.getMusic();
				whole =  filterProfileHtml(whole).replaceAll("width=\"425\"", "width=\"100%\"");
				if(whole.contains("<embed"))
				{
					textV[4] = true;
				}
				item.setMusic(whole);
				whole = item.getMovies();
				whole =  filterProfileHtml(whole).replaceAll("width=\"425\"", "width=\"100%\"");
				if(whole.contains("<embed"))
				{
					textV[5] = true;
				}
				item.setMovies(whole);
				whole = item.getShows();
				whole =  filterProfileHtml(whole).replaceAll("width=\"425\"", "width=\"100%\"");
				if(whole.contains("<embed"))
				{
					textV[6] = true;
				}
				item.setShows(whole);
				whole = item.getBooks();
				whole =  filterProfileHtml(whole).replaceAll("width=\"425\"", "width=\"100%\"");
				if(whole.contains("<embed"))
				{
					textV[7] = true;
				}
				item.setBooks(whole);
				whole = item.getQuotes();
				whole =  filterProfileHtml(whole).replaceAll("width=\"425\"", "width=\"100%\"");
				if(whole.contains("<embed"))
				{
					textV[8] = true;
				}
				item.setQuotes(whole);
			}
			
			user.setText(item.getUser());
			nameAge.setText(item.getNameAge());
			city.setText(item.getCity());
			country.setText(item.getCountry());
			joined.setText(item.getJoinedUpdate());
			status.setText(item.getStatus());
			// Each section follows one of three paths: empty after trimming hides the label, both
			// views and the separator; flagged goes to the WebView; otherwise it goes to the
			// TextView.
			if(!item.getAboutMe().trim().equals(""))
			{
				if(textV[0])
				{
					aboutMe.getSettings().setTextZoom(100);
					// Alpha 0 makes the WebView background fully transparent, so the layout behind
					// shows through; this section uses zoom 100, the others 85.
					aboutMe.setBackgroundColor(Color.argb(0, 243, 243, 243));
					aboutMe.loadDataWithBaseURL(null, item.getAboutMe(), "text/html", "UTF-8", null);
				}
				else
				{
					// The WebView is removed from the layout. The separator, which is positioned
					// below it in the layout, is moved below the text view instead so spacing is
					// kept.
					aboutMe.setEnabled(false);
					aboutMe.setVisibility(TextView.GONE);
					aboutMeText.setText(Html.fromHtml(item.getAboutMe()));
					View sep = v.findViewById(R.id.aboutMeSep); 
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sep.getLayoutParams();
					p.addRule(RelativeLayout.BELOW, R.id.aboutMeText);
					sep.setLayoutParams(p);
				}
			}
			else
			{
				aboutMe.setVisibility(TextView.GONE);
				aboutMeText.setVisibility(TextView.GONE);
				aboutMeLabel.setVisibility(TextView.GONE);
				View sep = v.findViewById(R.id.aboutMeSep);
				sep.setVisibility(View.GONE);
			}
			
			if(!item.getRequests().trim().equals(""))
			{
				if(textV[1])
				{
					requests.getSettings().setTextZoom(85);
					requests.setBackgroundColor(Color.argb(0, 243, 243, 243));
					requests.loadDataWithBaseURL(null, item.getRequests(), "text/html", "UTF-8", null);
				}
				else
				{
					requests.setEnabled(false);
					requests.setVisibility(TextView.GONE);
					requestsText.setText(Html.fromHtml(item.getRequests()));
					View sep = v.findViewById(R.id.requestsSep); 
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sep.getLayoutParams();
					p.addRule(RelativeLayout.BELOW, R.id.requestsText);
					sep.setLayoutParams(p);	
				}
			}
			else
			{
				requests.setVisibility(TextView.GONE);
				requestsText.setVisibility(TextView.GONE);
				requestsLabel.setVisibility(TextView.GONE);
				View sep = v.findViewById(R.id.requestsSep);
				sep.setVisibility(View.GONE);
			}
			if(!item.getLanguageExchange().trim().equals(""))
			{
				if(textV[2])
				{
					languageExchange.getSettings().setTextZoom(85);
					languageExchange.setBackgroundColor(Color.argb(0, 243, 243, 243));
					languageExchange.loadDataWithBaseURL(null, item.getLanguageExchange(), "text/html", "UTF-8", null);
				}
				else
				{
					languageExchange.setEnabled(false);
					languageExchange.setVisibility(TextView.GONE);
					langExchangeText.setText(Html.fromHtml(item.getLanguageExchange()));
					View sep = v.findViewById(R.id.languageExchangeSep);
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sep.getLayoutParams();
					p.addRule(RelativeLayout.BELOW, R.id.langExchangeText);
					sep.setLayoutParams(p);
				}
			}
			else
			{
				languageExchange.setVisibility(TextView.GONE);
				langExchangeText.setVisibility(TextView.GONE);
				languageExchangeLabel.setVisibility(TextView.GONE);
				View sep = v.findViewById(R.id.languageExchangeSep);
				sep.setVisibility(View.GONE);
			}
			if(!item.getHobbies().trim().equals(""))
			{
				if(textV[3])
				{
					hobbies.getSettings().setTextZoom(85);
					hobbies.setBackgroundColor(Color.argb(0, 243, 243, 243));
					hobbies.loadDataWithBaseURL(null, item.getHobbies(), "text/html", "UTF-8", null);
				}
				else
				{
					hobbies.setEnabled(false);
					hobbies.setVisibility(TextView.GONE);
					hobbiesText.setText(Html.fromHtml(item.getHobbies()));
					View sep = v.findViewById(R.id.hobbiesSep); 
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sep.getLayoutParams();
					p.addRule(RelativeLayout.BELOW, R.id.hobbiesText);
					sep.setLayoutParams(p);
				}
			}
			else
			{
				hobbies.setVisibility(TextView.GONE);
				hobbiesText.setVisibility(TextView.GONE);
				hobbiesLabel.setVisibility(TextView.GONE);
				View sep = v.findViewById(R.id.hobbiesSep);
				sep.setVisibility(View.GONE);
			}
			if(!item.getMusic().trim().equals(""))
			{
				if(textV[4])
				{
					music.getSettings().setTextZoom(85);
					music.setBackgroundColor(Color.argb(0, 243, 243, 243));
					music.loadDataWithBaseURL(null, item.getMusic(), "text/html", "UTF-8", null);
				}
				else
				{
					music.setEnabled(false);
					music.setVisibility(TextView.GONE);
					musicText.setText(Html.fromHtml(item.getMusic()));
					View sep = v.findViewById(R.id.musicSep); 
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sep.getLayoutParams();
					p.addRule(RelativeLayout.BELOW, R.id.musicText);
					sep.setLayoutParams(p);
				}
			}
			else
			{
				music.setVisibility(TextView.GONE);
				musicText.setVisibility(TextView.GONE);
				musicLabel.setVisibility(TextView.GONE);
				View sep = v.findViewById(R.id.musicSep);
				sep.setVisibility(View.GONE);
			}
			if(!item.getMovies().trim().equals(""))
			{
				if(textV[5])
				{
					movies.getSettings().setTextZoom(85);
					movies.setBackgroundColor(Color.argb(0, 243, 243, 243));
					movies.loadDataWithBaseURL(null, item.getMovies(), "text/html", "UTF-8", null);
				}
				else
				{
					movies.setEnabled(false);
					movies.setVisibility(TextView.GONE);
					moviesText.setText(Html.fromHtml(item.getMovies()));
					View sep = v.findViewById(R.id.moviesSep); 
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sep.getLayoutParams();
					p.addRule(RelativeLayout.BELOW, R.id.movieText);
					sep.setLayoutParams(p);
				}
			}
			else
			{
				movies.setVisibility(TextView.GONE);
				moviesText.setVisibility(TextView.GONE);
				moviesLabel.setVisibility(TextView.GONE);
				View sep = v.findViewById(R.id.moviesSep);
				sep.setVisibility(View.GONE);
			}
			if(!item.getShows().trim().equals(""))
			{
				if(textV[6])
				{
					tvShows.getSettings().setTextZoom(85);
					tvShows.setBackgroundColor(Color.argb(0, 243, 243, 243));
					tvShows.loadDataWithBaseURL(null, item.getShows(), "text/html", "UTF-8", null);
				}
				else
				{
					tvShows.setEnabled(false);
					tvShows.setVisibility(TextView.GONE);
					tvShowsText.setText(Html.fromHtml(item.getShows()));
					View sep = v.findViewById(R.id.tvShowsSep); 
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sep.getLayoutParams();
					p.addRule(RelativeLayout.BELOW, R.id.tvshowsText);
					sep.setLayoutParams(p);
				}
			}
			else
			{
				tvShows.setVisibility(TextView.GONE);
				tvShowsText.setVisibility(TextView.GONE);
				tvShowsLabel.setVisibility(TextView.GONE);
				View sep = v.findViewById(R.id.tvShowsSep);
				sep.setVisibility(View.GONE);
			}
			if(!item.getBooks().trim().equals(""))
			{
				if(textV[7])
				{
					books.getSettings().setTextZoom(85);
					books.setBackgroundColor(Color.argb(0, 243, 243, 243));
					books.loadDataWithBaseURL(null, item.getBooks(), "text/html", "UTF-8", null);
				}
				else
				{
					books.setEnabled(false);
					books.setVisibility(TextView.GONE);
					booksText.setText(Html.fromHtml(item.getBooks()));
					View sep = v.findViewById(R.id.booksSep); 
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sep.getLayoutParams();
					p.addRule(RelativeLayout.BELOW, R.id.booksText);
					sep.setLayoutParams(p);
				}
			}
			else
			{
				books.setVisibility(TextView.GONE);
				booksText.setVisibility(TextView.GONE);
				booksLabel.setVisibility(TextView.GONE);
				View sep = v.findViewById(R.id.booksSep);
				sep.setVisibility(View.GONE);
			}
			if(!item.getQuotes().trim().equals(""))
			{
				if(textV[8])
				{
					quotes.getSettings().setTextZoom(85);
					quotes.setBackgroundColor(Color.argb(0, 243, 243, 243));
					quotes.loadDataWithBaseURL(null, item.getQuotes(), "text/html", "UTF-8", null);
				}
				else
				{
					quotes.setEnabled(false);
					// Quotes is the last section and has no separator to move or hide.
					quotes.setVisibility(TextView.GONE);
					quotesText.setText(Html.fromHtml(item.getQuotes()));
				}
			}
			else
			{
				quotes.setVisibility(TextView.GONE);
				quotesText.setVisibility(TextView.GONE);
				quotesLabel.setVisibility(TextView.GONE);
			}
			
		
			int x;
			TableRow.LayoutParams lparams;
			TableLayout TL = (TableLayout)v.findViewById(R.id.languageSpeakTable);
			// Builds one table row per language: a flag, a name and, if variableBase supplies one,
			// a level icon. The flag, name and level lists in the item are indexed together by x,
			// so they must have equal sizes.
			for(x = 0; x < item.getlang().size(); x++)
			{
				TextView langText = new TextView(v.getContext());
				ImageView langCountry = new ImageView(v.getContext());
				ImageView langLevel = new ImageView(v.getContext());
				// Flags are fixed at 42×42 and vertically centred in the row.
				lparams = new TableRow.LayoutParams(42, 42);
				TableRow nextTR = new TableRow(v.getContext());
				
				langCountry.setImageBitmap(item.getLangFlag().get(x));
				lparams.gravity = Gravity.CENTER_VERTICAL;
				langCountry.setLayoutParams(lparams);
				langCountry.setId(ids);
				nextTR.addView(langCountry);
				ids++;
				// The language name wraps its content with 2-pixel side margins.
				lparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				langText.setText(item.getlang().get(x));
				langText.setTextSize(12.0f);
				lparams.gravity = Gravity.CENTER_VERTICAL;
				lparams.leftMargin = 2;
				lparams.rightMargin = 2;
				langText.setLayoutParams(lparams);
				langText.setId(ids);
				nextTR.addView(langText);
				ids++;
				
				// A null icon for this level leaves the level view out of the row; it is still
				// added to langsIL.
				int level = item.getlangLevel().get(x);
				Bitmap icon = variableBase.getLangIcons(level, v);
				if(icon != null)
				{
					langLevel.setImageBitmap(icon);
					lparams = new TableRow.LayoutParams(39, 30);
					lparams.gravity = Gravity.CENTER_VERTICAL;
					langLevel.setLayoutParams(lparams);
					langLevel.setId(ids);
					nextTR.addView(langLevel);
					ids++;
				}
				TL.addView(nextTR);
				tableR.add(nextTR);
				langsT.add(langText);
				langsIC.add(langCountry);
				langsIL.add(langLevel);
			}
			// One single-cell row per looking-for entry, which parseProfile split on "<br />".
			TL = (TableLayout)v.findViewById(R.id.lookingForTable);
			for(x = 0; x < item.getLookingFor().size(); x++)
			{
				TextView lookingForText = new TextView(v.getContext());
				lparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				TableRow nextTR = new TableRow(v.getContext());
				
				lookingForText.setId(ids);
				lookingForText.setText(item.getLookingFor().get(x));
				lookingForText.setTextSize(12.0f);
				lookingForText.setLayoutParams(lparams);
				nextTR.addView(lookingForText);
				
				TL.addView(nextTR);
				tableR.add(nextTR);
				lookingForT.add(lookingForText);
				
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		((Activity)v.getContext()).invalidateOptionsMenu();
		v.invalidate();
		RelativeLayout mainLay = (RelativeLayout)v.findViewById(R.id.mainLayout);
		// Reveals the layout hidden in onCreateView.
		mainLay.setVisibility(RelativeLayout.VISIBLE);
		dialog.dismiss();
	}
	
	private String filterProfileHtml(String html)
	{
		// Starts from the relaxed whitelist and also allows embed tags with the listed attributes.
		// Their src must use http or https.
		Whitelist whitelist = Whitelist.relaxed()
				.addTags("embed")
				.addAttributes("embed", "src", "type", "width", "height", "allowfullscreen", "wmode")
				.addProtocols("embed", "src", "http", "https");
		// The site's root is passed as the base URI so relative links in the profile HTML can be
		// resolved against it.
		return Jsoup.clean(html, "http://www.interpals.net/", whitelist);
	}
	
	private void parseProfile(HttpResponse response)
	{
		BufferedReader rd;
		try
		{
			// The whole page is read as lines; every pattern below must match a single line, so
			// the parser depends on the site's line breaks.
			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line;
			// Parsing starts at DISPLAYIMAGE even though USER comes first in the enum; the order
			// of the cases below gives the real sequence.
			ProfileStatus proStatus = ProfileStatus.DISPLAYIMAGE;
			
			boolean skip = false;
			
			// The patterns use the full-line matches(), hence the leading and trailing ".*" on
			// each one.
			Pattern start = Pattern.compile(".*<div id=profBodyTop>.*");
			
			Pattern displayImage = Pattern.compile(".*width='180' height='180'>.*");
			
			Pattern profileBox = Pattern.compile(".*<div class=\"profileBox\"> .*");
			
			Pattern nameAge = Pattern.compile(".*width=14 height=14.*");
			Pattern countryImage = Pattern.compile(".*width=\"24\" height=\"24\">.*");
			Pattern cityCountry = Pattern.compile(".*<a href='country.*");
			Pattern statusText = Pattern.compile(".*<span id=prStatMsgTxt>.*");
			Pattern statusBody = Pattern.compile(".*<div id=prStatMsgBody>.*");
			Pattern languages = Pattern.compile(".*class=langFlag.*");
			Pattern lookingFor = Pattern.compile(".*<div class=lfor>.*");
			Pattern joinedUpdate = Pattern.compile(".*Joined.*");
			Pattern noPhoto = Pattern.compile(".*<div id=\"profPhotos\"></div>.*");
			// Skips everything before the profile body marker. If the marker never appears, line
			// ends null and the do loop exits at once.
			line = rd.readLine();
			while(line != null)
			{
				if(start.matcher(line).matches())
				{
					break;
				}
				else line = rd.readLine();
			}
			do
			{
				if(line == null) break;
				switch(proStatus)
				{
					case DISPLAYIMAGE:
						// The link is taken from trimmed index 10 up to the size attributes, so it
						// must begin exactly 10 characters into the trimmed line.
						if(displayImage.matcher(line).matches())
						{
							String trimmed = line.trim();
							String link = new String(trimmed.substring(10, trimmed.indexOf("' width='180' height='180'>")));
							item.setDisplayImageLink(link);
							proStatus = ProfileStatus.USER;
						}
						// No photo: the state moves to USER and skip keeps this line for USER on
						// the next pass.
						if(noPhoto.matcher(line).matches())
						{
							proStatus = ProfileStatus.USER;
							skip = true;
						}
						break;
					case USER:
						if(profileBox.matcher(line).matches())
						{
							String trimmed = line.trim();
							// Finds the ">" closing the styled h1 opening tag; the user name is
							// the text from there to the first "&nbsp;&nbsp;", trimmed.
							int startPos = trimmed.indexOf(">", trimmed.indexOf("<h1 style=\"display:") + 1);
							item.setUser(new String(trimmed.substring(startPos + 1, trimmed.indexOf("&nbsp;&nbsp;")).trim()));
							proStatus = ProfileStatus.NAMEAGE;
						}
						// the same line is also checked for name and age
					case NAMEAGE:
						if(nameAge.matcher(line).matches())
						{
							String trimmed = line.trim();
							// "</h1>" is 5 characters, so + 6 also skips the character after it.
							// The name and age run up to " <img src='".
							item.setNameAge(new String(trimmed.substring(trimmed.indexOf("</h1>") + 6, trimmed.indexOf(" <img src='"))));
							// Because "female" contains "male", sex is true only when "male"
							// appears and "female" does not.
							if(line.indexOf("male") != -1 && line.indexOf("female") == -1)
							{
								item.setSex(true);
							}
							else item.setSex(false);
							skip = false;
							proStatus = ProfileStatus.COUNTRYIMAGE;
						}
						break;
					case COUNTRYIMAGE:
						if(countryImage.matcher(line).matches())
						{
							String trimmed = line.trim();
							// "<img src=" is 9 characters; + 10 also skips the opening quote, so
							// the link ends just before the closing quote and size attributes.
							String link = new String(trimmed.substring(trimmed.indexOf("<img src=") + 10, trimmed.indexOf("\" width=\"24\" height=\"24\">")));
							item.setCountryImageLink(link);
							proStatus = ProfileStatus.CITYCOUNTRY;
						}
						break;
					case CITYCOUNTRY:
						if(cityCountry.matcher(line).matches())
						{
							String trimmed = line.trim();
							// Online is true whenever "online" appears anywhere on this line.
							if(trimmed.indexOf("online") != -1)
							{
								item.setOnline(true);
							}
							else item.setOnline(false);
							// The city is the text of the first link, and ", " is appended so it
							// reads naturally before the country. The country is the text of the
							// next link: pos2 + 5 steps past the 4-character "</a>" before
							// searching.
							int pos = trimmed.indexOf(">") + 1;
							int pos2 = trimmed.indexOf("</a>");
							item.setCity(new String(trimmed.substring(pos, pos2) + ", "));
							item.setCountry(new String (trimmed.substring(trimmed.indexOf(">", pos2 + 5) + 1, trimmed.indexOf("</a>", pos2 + 5))));
							proStatus = ProfileStatus.STATUS;
						}
						break;
					case STATUS:
						// Three ways out of STATUS: a status span on one line, a status body
						// block, or the "Speaks" heading when there is no status.
						if(statusText.matcher(line).matches())
						{
							String trimmed = line.trim();
							if(line.indexOf("<span id=prStatMsgTxt>") != -1)
							{
								// 22 is the length of "<span id=prStatMsgTxt>"; the status is the
								// text up to the next "</span>", with entities decoded.
								int pos = trimmed.indexOf("<span id=prStatMsgTxt>") + 22;
								item.setStatus(Html.fromHtml(trimmed.substring(pos, trimmed.indexOf("</span>", pos))).toString());
							}
							proStatus = ProfileStatus.LANGUAGE;
						}
						else if(statusBody.matcher(line).matches() && !cLink.equals("http://www.interpals.net/" + variableBase.user))
						{
							// Only on other users' profiles. A single-line body sets the status
							// but stays in STATUS, so a later span or "Speaks" line still advances
							// the state. A multi-line body is concatenated up to "</div>" and cut
							// before "- updated".
							String trimmed = line.trim();
							StringBuffer status = new StringBuffer();
							int statusEnd = trimmed.indexOf("</div>");
							if(statusEnd == -1)
							{
								status.append(trimmed.substring(trimmed.indexOf("<div id=prStatMsgBody>")));
								// the loop goes on from the next line, so the first one is kept once
								line = rd.readLine();
								trimmed = line.trim();
								statusEnd = trimmed.indexOf("</div>");
								while(statusEnd == -1)
								{
									status.append(trimmed);
									line = rd.readLine();
									trimmed = line.trim();
									statusEnd = trimmed.indexOf("</div>");
								}
								status.append(trimmed.substring(0, statusEnd));
								String remove = status.toString().substring(0, status.toString().indexOf("- updated"));
								item.setStatus(Html.fromHtml(remove).toString());
								proStatus = ProfileStatus.LANGUAGE;
							}
							else item.setStatus(Html.fromHtml(trimmed.substring(0, statusEnd)).toString());

						}
						else if(line.indexOf("<h3>Speaks</h3>") != -1)
						{
							proStatus = ProfileStatus.LANGUAGE;
						}
						break;
					case LANGUAGE:
						// Once the first flag line is seen, this loop reads lines itself until the
						// looking-for line appears. It therefore consumes the whole Speaks and
						// Learning block in one pass.
						if(languages.matcher(line).matches())
						{
							// Languages after the "Learning" heading are stored like spoken ones
							// but without addSpeak, so the item can tell the two groups apart.
							boolean learn = false;
							String trimmed = line.trim();
							while(proStatus == ProfileStatus.LANGUAGE)
							{
								if(!learn && line.indexOf("<h3>Learning</h3>") != -1)
								{
									learn = true;
								}
								if(line.indexOf("class=langFlag>") != -1)
								{
									if(!learn)
									{
										// "<img src='" is 10 characters, so the flag URL runs from
										// there to "' width=14 height=14". The language name
										// starts 15 characters after "class=langFlag>", which is
										// exactly its length.
										String link = trimmed.substring(trimmed.indexOf("<img src='") + 10, trimmed.indexOf("' width=14 height=14"));
										item.addLangFlag(ImageTasks.downloadWebImage(link, true));
										item.addLang(trimmed.substring(trimmed.indexOf("class=langFlag>") + 15, trimmed.indexOf("</div><img src='")));
										// The level is the one character 6 from the end of the
										// trimmed line. For an 80-character line that is index 74,
										// which must be a single digit for parseInt.
										item.addLangLevel(Integer.parseInt(trimmed.substring(trimmed.length() - 6, trimmed.length() - 5)));
										item.addSpeak();
									}
									if(learn)
									{
										String link = trimmed.substring(trimmed.indexOf("<img src='") + 10, trimmed.indexOf("' width=14 height=14"));
										item.addLangFlag(ImageTasks.downloadWebImage(link, true));
										item.addLang(trimmed.substring(trimmed.indexOf("class=langFlag>") + 15, trimmed.indexOf("</div><img src='")));
										item.addLangLevel(Integer.parseInt(trimmed.substring(trimmed.length() - 6, trimmed.length() - 5)));
									}
								}
								// The loop ends on the looking-for line without reading past it.
								// Fall-through then lets LOOKINGFOR handle that same line.
								if(lookingFor.matcher(line).matches())
								{
									proStatus = ProfileStatus.LOOKINGFOR;
								}
								else
								{
									line = rd.readLine();
									trimmed = line.trim();
								}
							}
						}
						// the current line may already hold the "looking for" block
					case LOOKINGFOR:
						if(lookingFor.matcher(line).matches())
						{
							String trimmed = line.trim();
							// 16 is the length of "<div class=lfor>". The block text up to
							// "</div></div></div>" is split on "<br />" into separate entries.
							String lookingForText = trimmed.substring(trimmed.indexOf("<div class=lfor>") + 16, trimmed.indexOf("</div></div></div>"));
							String[] lookingF = lookingForText.split("<br />");
							for(int x = 0; x < lookingF.length; x++)
								item.addLookingFor(lookingF[x]);
							proStatus = ProfileStatus.JOINEDUPDATE;
						}
						else break;
					case JOINEDUPDATE:
						// indexOf from pos returns either a position at or after pos, or -1. So "<
						// pos" means no "<br />" follows "Joined" on this line, and the rest of
						// the date text is taken from the next line.
						if(joinedUpdate.matcher(line).matches())
						{
							String trimmed = line.trim();
							int pos = trimmed.indexOf("Joined");
							if(trimmed.indexOf("<br />", pos) < pos)
							{
								StringBuffer joined = new StringBuffer();
								joined.append(trimmed.substring(pos));
								line = rd.readLine();
								trimmed = line.trim();
								joined.append(" ");
								joined.append(trimmed.substring(0, trimmed.indexOf("<br />")));
								item.setJoinedUpdate(joined.toString());
							}
							else
							{
								item.setJoinedUpdate(trimmed.substring(pos, trimmed.indexOf("<br />", pos)));
							}
							// Checked on the current line, which is the following line when the
							// joined text spanned two lines.
							if(line.indexOf("You are friends with") != -1) item.setFriend(true);
							proStatus = ProfileStatus.ABOUTME;
						}
						else break;
					case ABOUTME:
						// Hands the reader to sections, which consumes the rest of the page. The
						// state then becomes END and the do loop stops.
						sections(line, rd);
						proStatus = ProfileStatus.END;
						break;
					default:
						break;
				}
				// A skipped read keeps the line for one more pass only.
				if(!skip) line = rd.readLine();
				else skip = false;
			} while(proStatus != ProfileStatus.END);
			
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}
	
	private void sections(String line, BufferedReader rd)
	{
		// Headings that identify each free-text box. The index order matches the setter switch
		// below and textV in updateView.
		String[] sections = new String[9];
		sections[0] = "About</h2>";
		// ">" keeps "Language Exchange Requests</h2>" from matching
		sections[1] = ">Requests</h2>";
		sections[2] =  "Language Exchange Requests</h2>";
		sections[3] =  "Hobbies & Interests</h2>";
		sections[4] =  "Favorite Music</h2>";
		sections[5] =  "Favorite Movies</h2>";
		sections[6] =  "Favorite TV Shows</h2>";
		sections[7] =  "Favorite Books</h2>";
		sections[8] =  "Favorite Quotes</h2>";
		
		// Marks sections already filled, so a heading text repeated later cannot overwrite the
		// first match.
		boolean sectionBool[] = new boolean[sections.length];
		
		String additional = "";
		// Either marker ends a box's text: the start of the next heading, or the end of the last
		// box before the wall.
		String endSearch = "</div><h2>";
		String endSearch2 = "</div></div><div class=\"wall\">";
		int posS, posE;
		boolean exitT = false;
		// Starts true and is cleared on the first pass of the multi-line loop. So the first time
		// that loop is reached, its body runs once even when posE is not -1.
		boolean after = true;
		int currentPosition = -1;
		
		Pattern dataBoxText = Pattern.compile(".*<div class=profDataBoxText>.*");
		
		Pattern ownerInput = Pattern.compile(".*<input type=hidden name=owner value=.*");
		Pattern uidLink = Pattern.compile(".*uid=.*");
		
		for(int x = 0; x < sectionBool.length; x++)
			sectionBool[x] = false;
		
		while(line != null && !exitT)
		{
			try
			{
				// Once "Delete Bookmark" has been seen the flag stays true, and later lines are
				// not checked.
				if(!item.getBookmark())
				{
					if(line.indexOf("Delete Bookmark") != -1) item.setBookmark(true);
				}
				// Each pattern is set to null after its first match. Because both must be
				// non-null, this block stops entirely after either form has matched once; on a
				// line matching both, the uid link is applied last.
				if(ownerInput != null && uidLink != null)
				{
					Matcher m = ownerInput.matcher(line);
					if(m.matches())
					{
						String trimmed = line.trim();
						int profileStartUserID = trimmed.indexOf("<input type=hidden name=owner value=");
						// 36 is the length of "<input type=hidden name=owner value="; the ID runs
						// to the next ">".
						item.setUserID(trimmed.substring(profileStartUserID + 36, trimmed.indexOf(">", profileStartUserID)));
						ownerInput = null;
					}
					m = uidLink.matcher(line);
					if(m.matches())
					{
						String trimmed = line.trim();
						// The ID runs from just after "uid=" to the first double quote followed by
						// a space.
						item.setUserID(trimmed.substring(trimmed.indexOf("uid=") + 4, trimmed.indexOf("\" ")));
						uidLink = null;
					}
				}
				Matcher m = dataBoxText.matcher(line);
				if(m.matches())
				{
					// Each box line resets the state. currentPosition stays -1 if the line has no
					// heading, or only headings already used.
					additional = "";
					currentPosition = -1;
					posS = 0; posE = 0;
					String trimmed = line.trim();
					for(int x = 0; x < sections.length; x++)
					{
						if(line.indexOf(sections[x]) != -1)
						{
							if(!sectionBool[x])
							{
								currentPosition = x;
								sectionBool[x] = true;
								// Setting x to the array length stops the for loop after the first
								// unused match.
								x = sections.length;
							}
						}
					}
					if(currentPosition >= 0)
					{
						// 27 is the length of "<div class=profDataBoxText>", so posS is the first
						// character of the box text.
						posS = trimmed.indexOf("<div class=profDataBoxText>") + 27;
						if(trimmed.indexOf(endSearch) != -1) posE = trimmed.indexOf(endSearch);
						else if (trimmed.indexOf(endSearch2) != -1) posE = trimmed.indexOf(endSearch2);
						else posE = -1;
						if(posE >= posS &&  posE != -1)
						{
							additional = trimmed.substring(posS, posE);
							// line keeps the text from one character past the end marker. If that
							// remainder holds another box, the open check below stops a new line
							// from being read, and the next pass parses it.
							line = trimmed.substring(posE + 1, trimmed.length());
						}
						else 
						{
							additional = trimmed.substring(posS, trimmed.length());
							// With posE at -1 this takes the whole trimmed line. Lines are then
							// appended until an end marker is found, and the text before it closes
							// the section.
							line = trimmed.substring(posE + 1, trimmed.length());
							// the section text spans several lines: collect them until an end marker shows up
							while(posE == -1 || after)
							{
								if(after) after = false;
								posS = trimmed.indexOf("<div class=profDataBoxText>") + 27;
								if(trimmed.indexOf(endSearch) != -1) posE = trimmed.indexOf(endSearch);
								else if (trimmed.indexOf(endSearch2) != -1) posE = trimmed.indexOf(endSearch2);
								else posE = -1;
								// posS is 26 when the line has no box marker, so any line without
								// an end marker reads the next line here.
								if(posS > posE)
								{
									line = rd.readLine();
									trimmed = line.trim();
									if(trimmed.indexOf(endSearch) != -1) posE = trimmed.indexOf(endSearch);
									else if (trimmed.indexOf(endSearch2) != -1) posE = trimmed.indexOf(endSearch2);
									else posE = -1;
								}
								if(posE == -1)
								{
									additional += trimmed;
								}
								else
								{
									additional += trimmed.substring(0, posE);
									line = trimmed.substring(posE + 1, trimmed.length());
								}
							}
						}
					}
				}
				// Runs on every pass. currentPosition keeps its value until the next box line, so
				// the same text is stored again on the lines in between.
				switch(currentPosition)
				{
					case 0:
						item.setAboutMe(additional);
						break;
					case 1:
						item.setRequests(additional);
						break;
					case 2:
						item.setLanguageExchange(additional);
						break;
					case 3:
						item.setHobbies(additional);
						break;
					case 4:
						item.setMusic(additional);
						break;
					case 5:
						item.setMovies(additional);
						break;
					case 6:
						item.setShows(additional);
						break;
					case 7:
						item.setBooks(additional);
						break;
					case 8:
						item.setQuotes(additional);
						break;
				}
				boolean open;
				// If the remaining text still opens a box, the loop processes it without reading.
				// Otherwise the next line is read, and the loop ends when readLine returns null.
				if(line.indexOf("<div class=profDataBoxText>") != -1) open = true;
				else open = false;
				if(!exitT && !open)
				{
					line = rd.readLine();
				}
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parse states; parseProfile's switch steps through them in page order, with some cases
	 * falling through to handle the same line.
	 */
	enum ProfileStatus{USER, DISPLAYIMAGE, NAMEAGE, COUNTRYIMAGE, CITYCOUNTRY, STATUS, LANGUAGE, LOOKINGFOR, JOINEDUPDATE, ABOUTME, USERID, END};
	
	/**
	 * Runs every network request for this screen. An empty argument array fetches and parses the
	 * profile. "ignore" skips the network and returns 100. Four arguments send an action POST and
	 * return 101. Any exception returns HTTP_CLIENT_TIMEOUT (408).
	 */
	private class DownloadWebPageTask extends AsyncTask<String, Void, Integer>
	{

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(v.getContext()); 
			((ProgressDialog)dialog).setMessage("Retrieving profile");
			dialog.show();
		}
		
		@Override
		protected Integer doInBackground(String... params)
		{
			int responseCode = 0;
			// Re-rendering of data already parsed, used when the view is recreated.
			if(params.length == 1 && params[0].equals("ignore")) responseCode = 100;
			else
			{
				HttpRequests httpR = new HttpRequests();
				// Reuses an existing HTTP client from HttpRequests, creating one only when none
				// exists yet.
				if (httpR.getClient() == null)
				{
					httpR.newClient();
				}
				try
				{
					HttpClient client = httpR.getClient();
					HttpPost httppost = new HttpPost(cLink);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					if (params.length != 0)
					{
						nameValuePairs.add(new BasicNameValuePair("todo", params[1]));
						nameValuePairs.add(new BasicNameValuePair(params[2], params[3]));
						responseCode = 101;
					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = client.execute(httppost);
					// The profile response is parsed here, before the entity is consumed on the
					// next lines; consuming it first would leave nothing to read.
					if (params.length == 0)
					{
						parseProfile(response);
						responseCode = 100;
					}
					HttpEntity entity = response.getEntity();
					entity.consumeContent();
				}
				catch (Exception e)
				{
					// Any failure, including a parse exception, replaces the result, so
					// onPostExecute skips updateView.
					responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
					e.printStackTrace();
				}
			}
			return responseCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {	
			// Only 100 re-renders the view. Action results (101) and failures just close the
			// dialog.
			if(result == 100)
				updateView();
			dialog.dismiss();
			
		}	
	}
	
	/**
	 * Posts an action and a username to the site's pm.php endpoint with the shared session
	 * cookies. It reads "thread_id" from the JSON reply and returns an empty string if any step
	 * fails.
	 */
	private class AddContact extends AsyncTask<String, Void, String>
	{
		@Override
	    protected void onPreExecute() 
		{
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			String thread_id = "";
			try
			{
				Connection.Response resp = Jsoup.connect("http://www.interpals.net/pm.php").cookies(variableBase.cookie).data("action", params[0], "username", params[1]).method(Connection.Method.POST).execute();
				JsonParserFactory factory = JsonParserFactory.getInstance();
				JSONParser parser = factory.newJsonParser();
				Map jsonMap = parser.parseJson(resp.body());
				// If the key is missing, get returns null, toString throws, the exception is
				// caught, and the result stays "".
				thread_id = jsonMap.get("thread_id").toString();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return thread_id;		
		}
		
		@Override
		protected void onPostExecute(final String result)
		{
			super.onPostExecute(result);
		}
	}

}
