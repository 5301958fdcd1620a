/*
 * Drives one emulated phone, started once for the class, through the Login screen's first-run
 * jobs. The methods run in name order, and each relies on what the one before left behind: the
 * settings store written on the first start, then the saved connection setting, then the port of a
 * closed socket. The last test ends the MIDlet, so nothing can follow it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The Login screen's own jobs, in the order a first run meets them; Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	/**
	 * One phone serves every test in the class, so its screen and its saved settings carry over
	 * from one test to the next.
	 */
	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
	}

	@Test
	public void a_firstStartWritesTheDefaultsAndTheSecondReadsThem() throws Exception
	{
		assertEquals(2, MessengerCanvas.screenId);
		assertEquals("Login", MessengerCanvas.title);
		assertEquals("Exit", MessengerCanvas.rightLabel);
		SettingsStore store = new SettingsStore();
		store.open();
		// The first start left 33 records. The count is still 33 after the put and the save, so
		// the put replaces a record rather than adding one.
		assertEquals(33, store.recordCount());
		store.put("see you", 19);
		store.save();
		assertEquals(33, store.recordCount());
		store.close();

		// After the restart, the fields are read back from the store: field 30 holds the text
		// written above, and the other fields checked still hold the first-run values.
		Phone.restart();
		assertEquals("see you", MessengerCanvas.fieldValues[30]);
		assertEquals(" I'll be right back", MessengerCanvas.fieldValues[31]);
		assertEquals("20998", MessengerCanvas.fieldValues[8]);
		assertEquals("-6", MessengerCanvas.leftSoftKeyCode);
		assertEquals("E:/max99/", MessengerCanvas.fieldValues[46]);
	}

	@Test
	public void b_connectionSettingIsSavedAndComesBackAfterARestart() throws Exception
	{
		Phone.choose(6);
		assertEquals("Connection Setting", MessengerCanvas.title);
		Phone.fill(0, "127.0.0.1");
		Phone.fill(1, "21000");
		Phone.choose(2);
		assertEquals("Info: IP Saved!", Phone.popup());
		assertEquals(2, MessengerCanvas.screenId);

		// The restart proves that the IP and port were written to the store, not only shown in
		// fields 7 and 8.
		Phone.restart();
		assertEquals("127.0.0.1", MessengerCanvas.fieldValues[7]);
		assertEquals("21000", MessengerCanvas.fieldValues[8]);
	}

	@Test
	public void c_signInWhereNothingListensShowsAnErrorAndTheAppGoesOn() throws Exception
	{
		int closedPort;

		// Binding to port 0 takes a free port. The socket closes at the end of the block, which
		// leaves a port that nothing listens on.
		try (ServerSocket probe = new ServerSocket(0))
		{
			closedPort = probe.getLocalPort();
		}

		Phone.choose(6);
		Phone.fill(1, "" + closedPort);
		Phone.choose(2);
		Phone.popup("IP Saved!");
		Phone.signIn("nobody", "secret");
		String error = Phone.popup();
		assertTrue(error, error.startsWith("Error: Connection error"));
		// A failed sign-in leaves the app on the Login screen (2) instead of ending it.
		assertEquals(2, MessengerCanvas.screenId);

		// A second attempt checks that the first failure left nothing stuck. The next steps check
		// that screen 3 still opens and that its right soft key returns to Login.
		Phone.signIn("nobody", "again");
		assertTrue(Phone.popup().startsWith("Error: Connection error"));
		Phone.choose(6);
		assertEquals(3, MessengerCanvas.screenId);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, MessengerCanvas.screenId);
	}

	@Test
	public void d_theRightSoftKeyOnTheLoginScreenExits() throws Exception
	{
		Phone.display().keyPressed(Phone.SOFT_RIGHT);
		// The wait polls until the bridge no longer has a context for the MIDlet, which means the
		// MIDlet has been destroyed.
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(MessengerCanvas.midlet) == null);
		assertNull(MIDletBridge.getMIDletContext(MessengerCanvas.midlet));
	}
}
