/*
 * Drives the login form and checks each outcome. A right password opens BaseActivity, and
 * remember-me logs in by itself on the next launch. A missing network or a wrong password shows a
 * toast and starts nothing. setUp only resets the Site, so each test starts at the form and logs
 * in itself.
 */
package com.JaldeRo.interpals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in against the site stand-in. */
@RunWith(SiteTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		SiteSession.freshSite();
	}

	@Test
	public void rightPasswordOpensMainScreen() {
		BaseActivity base = SiteSession.login("anna_k", "anna123");
		// LoginStatus and variableBase.user are static state set by a successful login.
		assertTrue(LoginStatus.getStatus());
		assertEquals("anna_k", variableBase.user);
		assertEquals("Messages", base.getActionBar().getTitle().toString());
	}

	@Test
	public void rememberMeLogsInByItselfNextTime() {
		MainActivity form = SiteSession.loginForm();
		((EditText) form.findViewById(R.id.login_user)).setText("tomas88");
		((EditText) form.findViewById(R.id.login_password)).setText("tomas123");
		((CheckBox) form.findViewById(R.id.login_remember)).setChecked(true);
		form.findViewById(R.id.login_button).performClick();
		// the login runs while the screen shows its progress dialog
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		SiteSession.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Remember-me stores the user name in shared values, which the next form reads.
		assertEquals("tomas88", variableBase.getSharedValuesString("username"));
		assertEquals(BaseActivity.class.getName(), Shadows.shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		// The next launch: a new process has no session and no login state.
		HttpRequests.client = null;
		LoginStatus.setStatus(false);
		MainActivity next = SiteSession.loginForm();
		assertEquals("tomas88", ((EditText) next.findViewById(R.id.login_user)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.login_remember)).isChecked());
		// The second form logs in once background work settles, with no button press, and starts
		// BaseActivity exactly once.
		SiteSession.settle();
		assertTrue(LoginStatus.getStatus());
		assertEquals(BaseActivity.class.getName(), Shadows.shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		assertNull(Shadows.shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void noNetworkToasts() {
		MainActivity form = SiteSession.loginForm();
		ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		form.findViewById(R.id.login_button).performClick();
		// The toast is there at once, without settle, and the status stays false.
		assertEquals("No connection!\nPlease connect to a network and try again", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginStatus.getStatus());
	}

	@Test
	public void wrongPasswordToasts() {
		MainActivity form = SiteSession.loginForm();
		((EditText) form.findViewById(R.id.login_user)).setText("anna_k");
		((EditText) form.findViewById(R.id.login_password)).setText("wrong");
		form.findViewById(R.id.login_button).performClick();
		SiteSession.settle();
		assertEquals("Incorrect username/password!\nPlease try again", ShadowToast.getTextOfLatestToast());
		// A failed login starts no activity.
		Intent next = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(null, next);
	}
}
