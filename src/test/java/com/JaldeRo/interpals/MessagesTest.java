/*
 * Drives the messages screens through Robolectric against the stub site: each test resets the
 * site, logs in, then clicks menu items, grid rows and buttons, and checks both what the current
 * grid shows and what the site recorded. The helpers at the bottom find the fragment under
 * content_frame and its grid, read a column of row texts through SiteSession, and press rows or
 * context options. After every UI step, settle() runs background tasks and the main looper, so the
 * next assertion sees the finished screen. The site object is shared state: tests seed it with
 * extra threads, posted messages or the down flag, then inspect it after acting.
 */
package com.JaldeRo.interpals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.JaldeRo.interpals.Adapters.MessagesDetailAdapter;
import com.JaldeRo.interpals.Item.MessageDetailItem;

import sitestub.MessagePages;
import sitestub.Site;

/** Messages: the threads list, a thread and its reply box, the conversation history. */
@RunWith(SiteTestRunner.class)
public class MessagesTest {
	/**
	 * Fetched only after the reset in setUp, so it refers to the freshly built site and not to one
	 * left by an earlier test.
	 */
	private Site site;

	@Before
	public void setUp() throws Exception {
		// The reset must come before Site.get(), otherwise the field could hold threads, messages
		// or reports added by a previous test.
		SiteSession.freshSite();
		site = Site.get();
	}

	@Test
	public void listShowsThreadsUnreadApartAndFilters() {
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		GridView g = grid(act);
		assertEquals("Messages", act.getActionBar().getTitle());
		assertEquals(Arrays.asList("tomas88", "yuki_t"), SiteSession.column(g, R.id.user));
		assertEquals(Arrays.asList("The beach album is new.", "Nice to meet you too, Yuki."), SiteSession.column(g, R.id.message));
		// Rows are rendered fresh and compared by the resource id their background was created
		// from: the first thread is unread, the second is read.
		assertEquals(R.drawable.background_message_unread, background(g, 0));
		assertEquals(R.drawable.background_message_read, background(g, 1));

		// The New filter leaves only the unread thread and hides its own menu item; switching to
		// Online shows the item again, so it is hidden only while that filter is active.
		menu(act, R.id.newMessages);
		assertEquals(Arrays.asList("tomas88"), SiteSession.column(g, R.id.user));
		assertFalse(visible(act, R.id.newMessages));
		menu(act, R.id.onlineMessages);
		assertEquals(Arrays.asList("yuki_t"), SiteSession.column(g, R.id.user));
		assertTrue(visible(act, R.id.newMessages));
		menu(act, R.id.allMessages);
		assertEquals(2, g.getCount());
	}

	@Test
	public void longPressOpensDeletesAndReports() {
		// Seeds a third thread holding one incoming message; it sorts first in the list.
		Site.MsgThread mark = thread("mark_b", 1);
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		GridView g = grid(act);
		assertEquals(Arrays.asList("mark_b", "tomas88", "yuki_t"), SiteSession.column(g, R.id.user));

		// Option 1 on row 1 deletes that thread; reloading All still leaves it out, so the delete
		// reached the site and did not only drop an adapter row.
		longPress(g, 1, 1);
		assertEquals(Arrays.asList("mark_b", "yuki_t"), SiteSession.column(g, R.id.user));
		assertNull(site.threadById(2001));
		menu(act, R.id.allMessages);
		assertEquals(Arrays.asList("mark_b", "yuki_t"), SiteSession.column(grid(act), R.id.user));

		// Option 2 reports the other user, and the site then records both a report and a block for
		// the pair.
		longPress(grid(act), 0, 2);
		assertTrue(Site.has(site.reports, user("anna_k"), mark.b));
		assertTrue(Site.has(site.blocked, user("anna_k"), mark.b));

		// Option 0 opens the thread; the detail grid lists the other user's message first, then
		// the logged-in user's.
		longPress(grid(act), 1, 0);
		assertEquals("Message", act.getActionBar().getTitle());
		assertEquals(Arrays.asList("yuki_t", "anna_k"), SiteSession.column(grid(act), R.id.user));
	}

	@Test
	public void nextPageAsksFromNineThreadsOnEachTime() {
		// Ten added threads plus the two seeded make 12, and the first page holds 9 of them.
		List<Site.MsgThread> added = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			added.add(thread("mark_b", 1));
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		assertEquals(9, grid(act).getCount());

		// the next page goes under the threads shown
		menu(act, R.id.nextResult);
		// Next appends the remaining 3 below the 9 already shown, giving 12: the oldest added
		// note, then the two seeded threads; a second Next finds nothing more and the count stays
		// 12.
		List<String> shown = SiteSession.column(grid(act), R.id.message);
		assertEquals(12, shown.size());
		assertEquals(Arrays.asList("Note " + added.get(0).id + ".0", "The beach album is new.", "Nice to meet you too, Yuki."),
				shown.subList(9, 12));
		menu(act, R.id.nextResult);
		assertEquals(12, grid(act).getCount());

		// a filter starts the paging again, and Next pages the list that is shown
		menu(act, R.id.allMessages);
		menu(act, R.id.nextResult);
		assertEquals(12, grid(act).getCount());
		// Under New, Next pages the unread list only: its tail is the oldest added note and the
		// one unread seeded thread, and the New item stays hidden.
		menu(act, R.id.newMessages);
		menu(act, R.id.nextResult);
		shown = SiteSession.column(grid(act), R.id.message);
		assertEquals(Arrays.asList("Note " + added.get(0).id + ".0", "The beach album is new."), shown.subList(9, shown.size()));
		assertFalse(visible(act, R.id.newMessages));
	}

	@Test
	public void threadShowsMessagesByDayAndSendsReply() {
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		// Row 0 is the unread thread, so opening it should also mark its message read.
		tap(grid(act), 0);
		GridView g = grid(act);
		assertEquals("Message", act.getActionBar().getTitle());
		// The detail grid runs oldest first and carries a date per row, grouping the messages by
		// day.
		assertEquals(Arrays.asList("anna_k", "tomas88", "tomas88", "tomas88"), SiteSession.column(g, R.id.user));
		assertEquals(Arrays.asList("2024-05-01", "2024-05-01", "2024-05-02", "2024-05-02"), SiteSession.column(g, R.id.date));
		assertEquals("12:30", SiteSession.column(g, R.id.time).get(1));
		assertEquals("Hi Anna, all good here. \nThe weather is great.", SiteSession.column(g, R.id.messageTV).get(1));
		// Opening the thread cleared the unread flag of message 3004 on the site itself.
		assertFalse(site.message(3004).unread);

		EditText reply = (EditText) view(act).findViewById(R.id.replyBox);
		reply.setText("draft");
		view(act).findViewById(R.id.clearBtn).performClick();
		assertEquals("", reply.getText().toString());
		reply.setText("Hasta pronto!");
		view(act).findViewById(R.id.sendBtn).performClick();
		// Settling lets the post task and the screen change finish; afterwards the reply is the
		// thread's last message, and the list it returns to previews it in row 0.
		settle();
		List<Site.Message> ms = site.messagesOf(site.threadById(2001));
		assertEquals("Hasta pronto!", ms.get(ms.size() - 1).body);
		assertEquals("Hasta pronto!", SiteSession.column(grid(act), R.id.message).get(0));
		// leaving the thread by itself pops its title like Up
		assertEquals("Messages", act.getActionBar().getTitle());
		assertEquals(0, act.getStackCounter());
	}

	@Test
	public void threadOpenedByUidTakesThreadIdFromRedirect() {
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		// Only a uid is saved before the detail screen is selected; the thread id comes from the
		// site's redirect, which is why all 4 messages of thread 2001 load.
		Bundle data = new Bundle();
		data.putString("uid", "1002");
		act.saveData(data);
		act.selectItem(BaseActivity.sMenu.MessageDetail);
		settle();
		assertEquals(4, grid(act).getCount());

		// Going to the history and back with Up, then sending, still posts into thread 2001, so
		// the thread id learned from the redirect survives the round trip.
		menu(act, R.id.pastMessages);
		assertEquals(4, grid(act).getCount());
		menu(act, android.R.id.home);
		((EditText) view(act).findViewById(R.id.replyBox)).setText("Por perfil");
		view(act).findViewById(R.id.sendBtn).performClick();
		settle();
		List<Site.Message> ms = site.messagesOf(site.threadById(2001));
		assertEquals("Por perfil", ms.get(ms.size() - 1).body);
	}

	@Test
	public void historyShowsConversationNewestFirst() {
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		tap(grid(act), 0);
		// The history runs newest first and shows the date with time and zone in one column.
		menu(act, R.id.pastMessages);
		GridView g = grid(act);
		assertEquals("Conversation", act.getActionBar().getTitle());
		assertEquals(Arrays.asList("tomas88", "tomas88", "tomas88", "anna_k"), SiteSession.column(g, R.id.user));
		assertEquals("2024-05-02 09:20 GMT", SiteSession.column(g, R.id.date).get(0));
		assertEquals("Hi Anna, all good here. \nThe weather is great.", SiteSession.column(g, R.id.message).get(2));
		// Four messages fit in one page, so neither paging item is shown.
		assertFalse(visible(act, R.id.prev_messages));
		assertFalse(visible(act, R.id.next_messages));
	}

	@Test
	public void historyPagesByTwentyAndHidesAtTheEnds() {
		Site.MsgThread t = site.threadById(2001);
		for (int i = 0; i < 41; i++)
			MessagePages.post(site, t, t.a, "Subject " + i, "Line " + i);
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		tap(grid(act), 0);
		menu(act, R.id.pastMessages);
		assertEquals(20, grid(act).getCount());
		assertEquals("Subject 40", SiteSession.column(grid(act), R.id.subject).get(0));
		assertFalse(visible(act, R.id.prev_messages));
		assertTrue(visible(act, R.id.next_messages));

		// a full page in the middle keeps Next
		menu(act, R.id.next_messages);
		assertEquals("Line 20", SiteSession.column(grid(act), R.id.message).get(0));
		assertTrue(visible(act, R.id.next_messages));
		menu(act, R.id.next_messages);
		assertEquals(Arrays.asList("Line 0", "The beach album is new.", "Did you see my photos?",
				"Hi Anna, all good here. \nThe weather is great.", "Hola Tomas! How are you?"), SiteSession.column(grid(act), R.id.message));
		// The last page is short, so Next is hidden while Prev shows.
		assertTrue(visible(act, R.id.prev_messages));
		assertFalse(visible(act, R.id.next_messages));

		// Two Prev steps return to the first page, where Prev is hidden again.
		menu(act, R.id.prev_messages);
		menu(act, R.id.prev_messages);
		assertEquals("Line 40", SiteSession.column(grid(act), R.id.message).get(0));
		assertFalse(visible(act, R.id.prev_messages));
	}

	@Test
	public void composeSendsToPickedFriendAndKeepsTheSpinnerSingle() {
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		menu(act, R.id.compose);
		assertEquals("Compose", act.getActionBar().getTitle());
		Spinner friends = (Spinner) view(act).findViewById(R.id.friendsSpinner);
		// The spinner starts with a prompt entry, followed by the friends.
		assertEquals(Arrays.asList("Choose a friend", "tomas88", "yuki_t"), items(friends));
		// Picking position 2 fills the username field with that friend.
		friends.setSelection(2);
		settle();
		assertEquals("yuki_t", ((EditText) view(act).findViewById(R.id.username)).getText().toString());

		EditText message = (EditText) view(act).findViewById(R.id.message);
		message.setText("draft");
		view(act).findViewById(R.id.clearBtn).performClick();
		assertEquals("", message.getText().toString());
		((EditText) view(act).findViewById(R.id.subject)).setText("Hello");
		message.setText("Greetings from Krakow");
		view(act).findViewById(R.id.sendBtn).performClick();
		settle();
		assertEquals("Sending message", Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		// The spinner still has exactly three entries after sending, so the friends were not added
		// to it a second time.
		assertEquals(Arrays.asList("Choose a friend", "tomas88", "yuki_t"), items(friends));
		// The sent message lands as the last one of the recipient's first thread, with sender,
		// subject and body as typed.
		List<Site.Message> ms = site.messagesOf(site.threadsOf(user("yuki_t")).get(0));
		Site.Message sent = ms.get(ms.size() - 1);
		assertEquals(Arrays.asList("anna_k", "Hello", "Greetings from Krakow"), Arrays.asList(sent.from.username, sent.subject, sent.body));
	}

	@Test
	public void failedSendsKeepTheScreenAndText() {
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		tap(grid(act), 0);
		EditText reply = (EditText) view(act).findViewById(R.id.replyBox);
		reply.setText("Hasta pronto!");
		// With the site down the send fails: a toast appears, the thread screen stays and the
		// reply text is kept for another try.
		site.down = true;
		view(act).findViewById(R.id.sendBtn).performClick();
		settle();
		assertEquals("Message not sent!\nPlease try again", ShadowToast.getTextOfLatestToast());
		assertEquals("Message", act.getActionBar().getTitle());
		assertEquals("Hasta pronto!", reply.getText().toString());

		site.down = false;
		menu(act, android.R.id.home);
		menu(act, R.id.compose);
		((EditText) view(act).findViewById(R.id.username)).setText("yuki_t");
		EditText message = (EditText) view(act).findViewById(R.id.message);
		message.setText("Greetings from Krakow");
		site.down = true;
		view(act).findViewById(R.id.sendBtn).performClick();
		settle();
		// A failed compose keeps the Compose screen and the typed text as well.
		assertEquals("Compose", act.getActionBar().getTitle());
		assertEquals("Greetings from Krakow", message.getText().toString());

		// leaving while the send is still under way
		synchronized (Site.class) {
			// The send is started and Up clicked inside the same locked block, before the looper
			// runs; once settled, the list is shown and no failure toast appears, so a send
			// abandoned by leaving does not act on the screen it left.
			ShadowToast.reset();
			view(act).findViewById(R.id.sendBtn).performClick();
			Shadows.shadowOf(act).clickMenuItem(android.R.id.home);
			ShadowLooper.idleMainLooper();
		}
		settle();
		assertEquals("Messages", act.getActionBar().getTitle());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void embeddedVideoRowRunsNoScriptAndShowsOverARecycledTextRow() {
		BaseActivity act = SiteSession.login("anna_k", "anna123");
		// Sets the preference flag before the adapter is built.
		variableBase.editor = variableBase.preference.edit();
		variableBase.putSharedValuesBoolean("youTube", true);
		variableBase.editor.commit();
		MessageDetailItem text = new MessageDetailItem(), video = new MessageDetailItem();
		text.setMessage("Plain words");
		video.setMessage("<embed src='https://www.youtube.com/v/abc'>");
		MessagesDetailAdapter adapter = new MessagesDetailAdapter(act, R.layout.messages_detail_item_layout,
				new ArrayList<>(Arrays.asList(text, video)));
		// The row for position 1 is built from the view made for position 0, checking that a
		// recycled text row shows the web view, has script off and has its text view cleared.
		View row = adapter.getView(1, adapter.getView(0, null, grid(act)), grid(act));
		WebView web = (WebView) row.findViewById(R.id.message);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(web.isEnabled());
		assertFalse(web.getSettings().getJavaScriptEnabled());
		assertEquals("", ((TextView) row.findViewById(R.id.messageTV)).getText().toString());
	}

	private static List<String> items(Spinner s) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < s.getCount(); i++)
			out.add(s.getItemAtPosition(i).toString());
		return out;
	}

	/** A new thread of anna_k with the given user, holding n messages from that user. */
	private Site.MsgThread thread(String with, int n) {
		// The new thread takes a fresh id with the logged-in user as one side; each message body
		// is "Note <id>.<i>", which the paging test matches.
		Site.MsgThread t = new Site.MsgThread();
		t.id = site.newId();
		t.a = user("anna_k");
		t.b = user(with);
		site.threads.add(t);
		for (int i = 0; i < n; i++)
			MessagePages.post(site, t, t.b, "", "Note " + t.id + "." + i);
		return t;
	}

	private Site.User user(String name) {
		return site.userByName(name);
	}

	private static View view(BaseActivity act) {
		// The current screen is whichever fragment sits in content_frame, so these helpers follow
		// every screen change.
		return act.getFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static GridView grid(BaseActivity act) {
		return (GridView) view(act).findViewById(R.id.griViewM);
	}

	private static int background(GridView g, int row) {
		// Passing a null convertView renders the row from scratch rather than reading what is laid
		// out.
		return Shadows.shadowOf(g.getAdapter().getView(row, null, g).getBackground()).getCreatedFromResId();
	}

	private static void menu(BaseActivity act, int id) {
		Shadows.shadowOf(act).clickMenuItem(id);
		settle();
	}

	private static boolean visible(BaseActivity act, int id) {
		return Shadows.shadowOf(act).getOptionsMenu().findItem(id).isVisible();
	}

	private static void tap(GridView g, int row) {
		// Builds a fresh row view to pass along, with the row number as both position and id.
		g.performItemClick(g.getAdapter().getView(row, null, g), row, row);
		settle();
	}

	/** Long press on a row, then the context menu's option (0 open, 1 delete, 2 report). */
	private static void longPress(GridView g, int row, int option) {
		// getChildAt counts laid-out children, so the row must be on screen.
		g.getChildAt(row).performLongClick();
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
		settle();
	}

	/** Lets tasks and screen changes (with their fade animations) finish. */
	private static void settle() {
		// Settling on both sides of the one-second idle runs tasks queued before the fade
		// animations and those started when they end.
		SiteSession.settle();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		SiteSession.settle();
	}
}
