/*
 * Walks one account, zed, through sign-up, a wrong and a right sign-in, SMS authentication, server
 * popups, sign-out, minimize and exit on an emulated phone. The methods run in name order, a_ to
 * f_, and each relies on the screen and account state the previous one left, so none can run
 * alone. amy stays connected as a peer and receives zed's presence packets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One account's life: sign up, sign in, authentication, the server's popups, sign out, minimize and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest
{
	static Peer amy;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
		Phone.useServer(Phone.server.chatPort);
	}

	@Test
	public void a_signUpCreatesTheAccountOnceOnly() throws Exception
	{
		assertEquals("Sign up: Your account zed has been created, you can sign in now", Phone.signUp("zed", "pw1"));
		assertEquals(2, MessengerCanvas.screenId);
		// A second sign-up with the same name is refused and leaves the first password in place.
		assertEquals("Sign up: The username zed is already taken", Phone.signUp("zed", "other"));
		assertEquals("pw1", Phone.server.accounts.get("zed").password);
	}

	@Test
	public void b_signInShowsTheContactsRemembersThePasswordAndCanBeInvisible() throws Exception
	{
		amy = new Peer("amy", "a1");
		// bob is closed at once, so zed's contacts show amy online as amy%1 and bob offline as
		// bob%2.
		new Peer("bob", "b1").close();
		Phone.befriend("zed", "amy");
		Phone.befriend("zed", "bob");

		Phone.signIn("zed", "wrong");
		assertEquals("Login: Wrong username or password", Phone.popup("Wrong"));
		assertEquals(2, MessengerCanvas.screenId);

		Phone.choose(2);
		Phone.choose(3);
		Phone.signIn("zed", "pw1");
		Phone.popup("Downloading contacts");
		Phone.waitFor("the Authentication screen", () -> MessengerCanvas.screenId == 1);
		assertEquals("[amy%1]", Arrays.toString(MessengerCanvas.onlineContacts));
		assertEquals("[bob%2]", Arrays.toString(MessengerCanvas.offlineContacts));
		assertEquals(Arrays.asList("zed", "2", "1"), amy.expect("0020"));

		// Restarting the phone checks that the user name and password survive in fields 5 and 6.
		Phone.restart();
		assertEquals("zed", MessengerCanvas.fieldValues[5]);
		assertEquals("pw1", MessengerCanvas.fieldValues[6]);
	}

	@Test
	public void c_authenticationSendsTheCodeBySmsAndIsCounted() throws Exception
	{
		String code = Phone.server.accounts.get("zed").code;
		assertEquals(1, MessengerCanvas.screenId);
		Phone.choose(3);
		String info = Phone.popup();
		assertTrue(info, info.contains("send your authentication code to " + ChatServer.SMS_NUMBER) && info.contains(code));

		Phone.chooseBeforeTheAnswer(1);
		assertEquals("Info: Message sent to " + ChatServer.SMS_NUMBER, Phone.popup("Message sent"));
		// The SMS goes to the server's number with AUTH, the user name and the code, and the
		// server then marks the account authenticated.
		assertEquals(ChatServer.SMS_NUMBER + ": AUTH zed " + code, org.microemu.cldc.sms.Connection.lastSent);
		assertTrue(Phone.server.accounts.get("zed").authenticated);
		assertEquals(5, MessengerCanvas.screenId);
	}

	@Test
	public void d_aServerPopupIsDismissedWithEitherSoftKey() throws Exception
	{
		Phone.menu(0, -1);
		Phone.fill(0, "nobody");
		Phone.chooseBeforeTheAnswer(2);
		Phone.waitFor("the server's popup", () -> MessengerCanvas.popupMessage.startsWith("No such user"));
		// One popup is closed with the right soft key and the other with the left; both leave no
		// popup and stay on screen 5.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, MessengerCanvas.popupVisible);

		Phone.menu(0, -1);
		Phone.fill(0, "zed");
		Phone.chooseBeforeTheAnswer(2);
		Phone.waitFor("the server's popup", () -> MessengerCanvas.popupMessage.endsWith("already in your contact list"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, MessengerCanvas.popupVisible);
		assertEquals(5, MessengerCanvas.screenId);
	}

	@Test
	public void e_signOutMinimizeAndSignInAgain() throws Exception
	{
		Phone.menu(5, -1);
		Phone.waitFor("the Login screen", () -> MessengerCanvas.screenId == 2);
		// Signing out sends amy zed's presence with 2 and 1, the same fields she got in b_; the
		// sign-in below gives 1 and 1.
		assertEquals(Arrays.asList("zed", "2", "1"), amy.expect("0020"));

		Phone.choose(3);
		Phone.signIn("zed", "pw1");
		Phone.popup("Downloading contacts");
		Phone.waitFor("the contacts", () -> MessengerCanvas.screenId == 5);
		assertEquals(Arrays.asList("zed", "1", "1"), amy.expect("0020"));

		// MicroEmulator ignores Display.setCurrent(null), so Minimize leaves the canvas shown here.
		Phone.menu(4, 4);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(max99.canv, max99.dsp.getCurrent());
		assertEquals(5, MessengerCanvas.screenId);
	}

	@Test
	public void f_exitFromTheMenuEndsTheMidlet() throws Exception
	{
		Phone.press(Phone.SOFT_LEFT);

		Phone.press(Phone.UP);
		// From the opened menu, a single UP press must select entry 6, the entry this test ends
		// the MIDlet with.
		assertEquals(6, MessengerCanvas.menuSelectedIndex);

		// The key goes straight to the display, and the test then waits until MicroEmulator holds
		// no context for the MIDlet.
		Phone.display().keyPressed(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(MessengerCanvas.midlet) == null);
	}
}
