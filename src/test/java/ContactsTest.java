/*
 * Drives the messenger client through its Contacts screen against the ChatServer that Phone
 * starts, with Peer sockets acting as the other users. The static signIn keeps lee signed in,
 * creates ned and closes it at once so it starts offline, then signs kim up with both as contacts.
 * The tests run in name order and share state: contact statuses, blocked users and lee's open
 * socket carry over. Later assertions such as lee%3 and the block list [pam, lee] depend on what
 * earlier tests left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Contacts screen and what changes it: presence, add requests, deleting, blocking and offline messages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest
{
	/**
	 * lee stays signed in for the whole class; tests send its presence and messages and read the
	 * packets the client sends it.
	 */
	static Peer lee;

	@BeforeClass
	public static void signIn() throws Exception
	{
		Phone.start();
		lee = new Peer("lee", "l1");
		// ned exists on the server for kim to befriend but is not connected, so it is listed
		// offline.
		new Peer("ned", "n1").close();
		Phone.signUpAndIn("kim", "k1", "lee", "ned");
	}

	static String contacts()
	{
		// Joins the two arrays' toString forms, so an empty offline array still shows as [], for
		// example [lee%3, ned%1][] while ned is online.
		return Arrays.toString(MessengerCanvas.onlineContacts) + Arrays.toString(MessengerCanvas.offlineContacts);
	}

	@Test
	public void a_sectionsFoldAndPresenceChangesShow() throws Exception
	{
		// Row 2 folds and unfolds a section; lastItemIndex follows it from 4 to 2 and back to 4.
		assertEquals("[lee%1][ned%2]", contacts());
		assertEquals(4, MessengerCanvas.lastItemIndex);
		Phone.choose(2);
		assertEquals(2, MessengerCanvas.lastItemIndex);
		Phone.choose(2);
		assertEquals(4, MessengerCanvas.lastItemIndex);

		// The update arrives asynchronously, so the test waits on the status text before checking
		// that lee's entry has turned from %1 to %3.
		lee.send(PacketBuilder.buildPresence("3"));
		Phone.waitFor("lee away", () -> MessengerCanvas.statusText.equals("lee is away"));
		assertEquals("[lee%3][ned%2]", contacts());
		// Signing ned in moves it into the online array, and its sign-out packet moves it back.
		Peer ned = new Peer("ned", "n1");
		Phone.waitFor("ned online", () -> MessengerCanvas.statusText.equals("ned is online"));
		assertEquals("[lee%3, ned%1][]", contacts());
		ned.send(PacketBuilder.buildSignOut());
		Phone.waitFor("ned offline", () -> MessengerCanvas.statusText.equals("ned is offline"));
		assertEquals("[lee%3][ned%2]", contacts());
		ned.close();

		// Toggling settings row 1 gives 3 and row 2 then gives 2; toggling both again restores 4,
		// so later tests see the same layout.
		Phone.toggleSetting(1);
		assertEquals(3, MessengerCanvas.lastItemIndex);
		Phone.toggleSetting(2);
		assertEquals(2, MessengerCanvas.lastItemIndex);
		Phone.toggleSetting(1);
		Phone.toggleSetting(2);
		assertEquals(4, MessengerCanvas.lastItemIndex);
	}

	/**
	 * Each sender gets a fresh Peer with password p whose socket is left open, so it stays signed
	 * in while its request is handled.
	 */
	static void request(String from) throws Exception
	{
		new Peer(from, "p").send(PacketBuilder.buildAddRequest("kim", "hi from " + from, "1"));
	}

	@Test
	public void b_addRequestsAreAnsweredFromTheAddRequestScreen() throws Exception
	{
		Peer oli = new Peer("oli", "o1");
		oli.send(PacketBuilder.buildAddRequest("kim", "add me please", "1"));
		Phone.waitFor("the Add Request screen", () -> MessengerCanvas.screenId == 10);
		assertEquals("oli", MessengerCanvas.requestSenders.lastElement());
		assertEquals("add me please", MessengerCanvas.requestMessages.lastElement());
		// Row 0 accepts while the server's lock is held; oli is then expected to receive a 0020
		// packet carrying kim, 1 and 3.
		Phone.chooseBeforeTheAnswer(0);
		assertEquals("Add contact: oli has been added to your contact list", Phone.popup("added"));
		assertEquals("[lee%3, oli%1][ned%2]", contacts());
		assertEquals(Arrays.asList("kim", "1", "3"), oli.expect("0020"));

		request("pam");
		Phone.waitFor("pam's request", () -> MessengerCanvas.screenId == 10);
		Phone.chooseBeforeTheAnswer(1);
		assertEquals("Block: pam has been blocked", Phone.popup("blocked"));
		// Row 1 blocks; pam stays on kim's server-side block list, where c_deleteBlockAndUnblock
		// expects it.
		assertTrue(Phone.server.accounts.get("kim").blocked.contains("pam"));

		request("quin");
		Phone.waitFor("quin's request", () -> MessengerCanvas.screenId == 10);
		// Row 2 returns to screen 5 without answering, and the server still holds quin's request.
		Phone.choose(2);
		assertEquals(5, MessengerCanvas.screenId);
		assertTrue(Phone.server.accounts.get("kim").requests.containsKey("quin"));

		request("rae");
		request("sam");
		Phone.waitFor("two requests", () -> MessengerCanvas.requestSenders.size() == 2);
		// With rae and sam pending, row 3 empties the client's list of senders but stays on screen
		// 5.
		Phone.choose(3);
		assertEquals(0, MessengerCanvas.requestSenders.size());
		assertEquals(5, MessengerCanvas.screenId);

		request("tia");
		Phone.waitFor("tia's request", () -> MessengerCanvas.screenId == 10);
		// Row 4 rejects on the server too, leaving kim with no pending requests at all, quin's
		// included.
		Phone.choose(4);
		assertEquals("Add requests: All pending add requests have been rejected", Phone.popup("rejected"));
		assertEquals(0, Phone.server.accounts.get("kim").requests.size());
		assertEquals("[lee%3, oli%1][ned%2]", contacts());

		Peer vic = new Peer("vic", "v1");
		// Main menu item 0 with no submenu opens the outgoing request form: field 0 takes the
		// name, field 1 the message, and row 2 sends it.
		Phone.menu(0, -1);
		Phone.fill(0, "vic");
		Phone.fill(1, "be my friend");
		Phone.chooseBeforeTheAnswer(2);
		assertEquals("Add contact: Your add request has been sent to vic", Phone.popup("sent to"));
		assertEquals(Arrays.asList("kim", "be my friend"), vic.expect("0015"));
		// vic answers with an add request whose last argument is 0, and that answer puts vic into
		// kim's list.
		vic.send(PacketBuilder.buildAddRequest("kim", "", "0"));
		Phone.waitFor("vic in the list", () -> contacts().contains("vic%1"));
		oli.close();
		vic.close();
	}

	@Test
	public void c_deleteBlockAndUnblock() throws Exception
	{
		Peer una = new Peer("una", "u1");
		una.send(PacketBuilder.buildAddRequest("kim", "", "1"));
		Phone.waitFor("una's request", () -> MessengerCanvas.screenId == 10);
		Phone.chooseBeforeTheAnswer(0);
		Phone.popup("added");
		una.expect("0020");
		// A line from lee first gives lee a chat, so the line sent while blocked has somewhere it
		// could appear.
		lee.send(PacketBuilder.buildPrivateMessage("before", "kim"));
		Phone.waitFor("lee's line", () -> MessengerCanvas.chatIds.contains("lee"));
		Phone.home();
		Phone.find("5=-1=1=lee=");
		Phone.press(Phone.FIRE);
		assertEquals(7, MessengerCanvas.screenId);
		Phone.menu(0, 1);
		assertEquals("Block: lee has been blocked", Phone.popup("blocked"));
		lee.send(PacketBuilder.buildPrivateMessage("while blocked", "kim"));
		una.send(PacketBuilder.buildPrivateMessage("ping", "kim"));
		// una's line is the point to check at: lee's blocked line was sent before it, yet lee's
		// chat must still hold only [before].
		Phone.waitFor("una's line", () -> MessengerCanvas.chatIds.contains("una"));
		Vector leeLines = (Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.chatIds.indexOf("lee"));
		assertEquals("[before]", leeLines.toString());

		Phone.home();
		// Main menu 4, submenu 1 lists blocked users in the order they were blocked: pam from b_,
		// then lee.
		Phone.menu(4, 1);
		Phone.waitFor("the block list", () -> MessengerCanvas.screenId == 20);
		assertEquals("Unblock user", MessengerCanvas.listTitle);
		assertEquals("[pam, lee]", Arrays.toString(MessengerCanvas.listItems));
		Phone.choose(1);
		assertEquals("Block list: lee has been unblocked", Phone.popup("unblocked"));
		lee.send(PacketBuilder.buildPrivateMessage("after", "kim"));
		Phone.waitFor("lee's line again", () -> leeLines.contains("after"));

		Phone.home();
		Phone.find("5=-1=1=una=");
		// The right soft key on una's row opens a list titled una; its row 4 removes her, and una
		// receives kim, 1, 2 under 0020.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("una", MessengerCanvas.listTitle);
		Phone.choose(4);
		Phone.waitFor("una gone", () -> !contacts().contains("una"));
		assertEquals(Arrays.asList("kim", "1", "2"), una.expect("0020"));
		una.close();
	}

	@Test
	public void d_eachPresenceReachesTheContacts() throws Exception
	{
		// Drops what lee has queued so far, so each expect below matches a packet this loop
		// causes.
		lee.drain();

		for (int status = 0; status < 5; status++)
		{
			Phone.home();
			// Submenu index status of menu item 2 reaches lee as status + 1, so index 0 arrives as
			// 1 and index 4 as 5.
			Phone.menu(2, status);
			assertEquals(Arrays.asList("kim", "" + (status + 1), "1"), lee.expect("0020"));
		}
	}

	@Test
	public void e_anOfflineContactGetsAnOfflineMessage() throws Exception
	{
		Phone.home();
		// ned was signed out in a_; row 0 of its row menu opens screen 22 with ned already in
		// field 28.
		Phone.find("5=-1=2=ned=");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.choose(0);
		assertEquals(22, MessengerCanvas.screenId);
		assertEquals("ned", MessengerCanvas.fieldValues[28]);
		Phone.fill(1, "call me");
		Phone.choose(2);
		assertEquals("Offline message: Your message has been saved for ned", Phone.popup("saved"));
		// The server keeps the text on ned's account as "kim : call me".
		assertEquals("[kim : call me]", Phone.server.accounts.get("ned").offline.toString());
	}
}
