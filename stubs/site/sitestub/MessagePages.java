// Part of the site stand-in for tests: the messages pages of the fake site.
package sitestub;

public class MessagePages {
	// messages: pm.php, cb_msg_hist.php, mcompose.php
	static void register(SiteServer s) {}
}
