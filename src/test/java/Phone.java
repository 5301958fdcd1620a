import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless mode in this JVM, beside the stand-in server, and presses its keys. */
public class Phone
{
	/**
	 * Key codes as the canvas receives them; the negative values are the device's special keys.
	 */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	public static ChatServer server;

	public static synchronized void start() throws Exception
	{
		// One server and one MIDlet per JVM: later test classes reuse both, with the accounts and
		// state left by earlier ones.
		if (server != null)
		{
			return;
		}

		server = new ChatServer(0, 0);
		// With the proxy set to the server's web port, the client's HTTP requests to any host
		// reach that server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.webPort);
		// MicroEmulator keeps its settings and its JSR-75 file system under user.home: a folder of the build's own.
		System.setProperty("user.home", new java.io.File("target/phone-home").getAbsolutePath());
		// Record stores are kept in memory, so saved settings outlive restart() but not the JVM.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem", "max99"});
		waitFor("the Login screen", () -> max99.canv != null && MessengerCanvas.leftLabel.equals("Select"));
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Lets the event queue run dry, paints included. */
	public static void idle() throws Exception
	{
		// Three rounds, since a serial call can queue more events and paints; a wait that times
		// out is not reported.
		for (int i = 0; i < 3; i++)
		{
			max99.canv.serviceRepaints();
			CountDownLatch done = new CountDownLatch(1);
			max99.dsp.callSerially(done::countDown);
			done.await(5, TimeUnit.SECONDS);
			Thread.sleep(20);
		}
	}

	public static void press(int key) throws Exception
	{
		display().keyPressed(key);
		display().keyReleased(key);
		idle();
	}

	/** Moves the selection to the row and presses Select, or the centre key where the left soft key is Menu. */
	public static void choose(int row) throws Exception
	{
		moveTo(row);
		press(MessengerCanvas.leftLabel.equals("Select") ? SOFT_LEFT : FIRE);
	}

	/** Chooses the row while the stand-in server holds back its answers, as a network's delay would, so the client's own "please wait.." shows first. */
	public static void chooseBeforeTheAnswer(int row) throws Exception
	{
		synchronized (server)
		{
			choose(row);
		}
	}

	public static void moveTo(int row) throws Exception
	{
		// Gives up silently after 60 presses; the caller's next assertion shows the miss.
		for (int i = 0; i < 60 && MessengerCanvas.selectedIndices[MessengerCanvas.screenId] != row; i++)
		{
			press(MessengerCanvas.selectedIndices[MessengerCanvas.screenId] < row ? DOWN : UP);
		}
	}

	/** Moves the selection down from the top to the row whose action holds the text. */
	public static void find(String text) throws Exception
	{
		moveTo(0);

		for (int i = 0; i < 60 && !MessengerCanvas.pendingAction.contains(text); i++)
		{
			press(DOWN);
		}

		if (!MessengerCanvas.pendingAction.contains(text))
		{
			throw new AssertionError("no row " + text + " on screen " + MessengerCanvas.screenId);
		}
	}

	/** Selects a text field row, types the text into its box and presses Ok. */
	public static void fill(int row, String text) throws Exception
	{
		choose(row);
		TextBox box = (TextBox) max99.curr;
		box.setString(text);
		// The Ok command of the text box that has the focus.
		display().commandAction(MessengerCanvas.textBoxOkCommands[MessengerCanvas.focusedTextBoxIndex], box);
		idle();
	}

	/** Opens the main menu item, or its submenu item when sub is 0 or more, and presses Select. */
	public static void menu(int item, int sub) throws Exception
	{
		press(SOFT_LEFT);

		for (int i = 0; i < 20 && MessengerCanvas.menuSelectedIndex != item; i++)
		{
			press(DOWN);
		}

		if (sub >= 0)
		{
			press(RIGHT);

			for (int i = 0; i < 20 && MessengerCanvas.subMenuSelectedIndex != sub; i++)
			{
				press(DOWN);
			}
		}

		// The second left soft key press selects the highlighted item.
		press(SOFT_LEFT);
	}

	/** The popup's text after waiting for one to show, then dismisses it. */
	public static String popup() throws Exception
	{
		waitFor("a popup", () -> MessengerCanvas.popupVisible == 1);
		String text = MessengerCanvas.popupTitle + ": " + MessengerCanvas.popupMessage;
		press(SOFT_LEFT);
		return text;
	}

	/** Waits for the popup to hold the words (a newer popup replaces an older one), then dismisses it. */
	public static String popup(String words) throws Exception
	{
		// A popup already showing with other words is left alone until a newer one replaces it.
		long end = System.currentTimeMillis() + 10000;

		while (System.currentTimeMillis() < end)
		{
			String text = MessengerCanvas.popupTitle + ": " + MessengerCanvas.popupMessage;

			if (MessengerCanvas.popupVisible == 1 && text.contains(words))
			{
				press(SOFT_LEFT);
				return text;
			}

			Thread.sleep(20);
		}

		throw new AssertionError("no popup with \"" + words + "\", last one: " + MessengerCanvas.popupTitle + ": " + MessengerCanvas.popupMessage);
	}

	/** Back to the Contacts screen, as a test's starting point. */
	public static void home() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		// Run on the event thread, so no key handler sees the state half set.
		max99.dsp.callSerially(() ->
		{
			MessengerCanvas.menuOpen = 0;
			MessengerCanvas.screenId = 5;
			max99.curr = max99.canv;
			max99.dsp.setCurrent(max99.canv);
			done.countDown();
		});
		done.await(5, TimeUnit.SECONDS);
		idle();
	}

	/** The canvas as it paints now, one 0xRRGGBB value a pixel, row by row. */
	public static int[] screen() throws Exception
	{
		int width = MessengerCanvas.screenWidth;
		int height = MessengerCanvas.screenHeight;
		int rgb[] = new int[width * height];
		CountDownLatch done = new CountDownLatch(1);
		max99.dsp.callSerially(() ->
		{
			// Painted into an offscreen image rather than the display; the alpha byte is masked
			// off below.
			javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(width, height);
			max99.canv.paint(image.getGraphics());
			image.getRGB(rgb, 0, width, 0, 0, width, height);
			done.countDown();
		});
		done.await(5, TimeUnit.SECONDS);

		for (int i = 0; i < rgb.length; i++)
		{
			rgb[i] &= 0xffffff;
		}

		return rgb;
	}

	public static int count(int pixels[], int rgb)
	{
		int n = 0;

		for (int pixel : pixels)
		{
			n += (pixel == rgb) ? 1 : 0;
		}

		return n;
	}

	/** Contacts, Settings: toggles the checkbox on the row and saves, back on the contacts with their own section folded. */
	public static void toggleSetting(int row) throws Exception
	{
		home();
		choose(0);
		choose(3);
		choose(row);
		choose(15);
		popup("Settings saved!");
		choose(0);
	}

	/** Starts the program again as a phone would: a new canvas that reads the saved settings. */
	public static void restart() throws Exception
	{
		// a phone's restart ends the program's threads; here the loads still running finish first, before the canvas is gone
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread instanceof ImageLoaderThread || thread instanceof HttpFetchThread)
			{
				thread.join(10000);
			}
		}

		CountDownLatch done = new CountDownLatch(1);
		max99.dsp.callSerially(() ->
		{
			// With the canvas cleared, startApp builds a new one that reads the saved settings.
			max99.canv = null;
			MessengerCanvas.midlet.startApp();
			done.countDown();
		});
		done.await(5, TimeUnit.SECONDS);
		idle();
	}

	public static void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;

		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what + " on screen " + MessengerCanvas.screenId + " (" + MessengerCanvas.title + ", row " + MessengerCanvas.selectedIndices[MessengerCanvas.screenId] + ", popup " + MessengerCanvas.popupVisible + " " + MessengerCanvas.popupMessage + ")");
			}

			Thread.sleep(20);
		}

		// Idles only while the MIDlet still has a context.
		if (MIDletBridge.getMIDletContext(MessengerCanvas.midlet) != null)
		{
			idle();
		}
	}

	/** Login screen, Settings: points the client at the stand-in server. */
	public static void useServer(int port) throws Exception
	{
		choose(6);
		fill(0, "127.0.0.1");
		fill(1, "" + port);
		choose(2);
		popup("IP Saved!");
	}

	/** Signs a new account up, makes it the friends' contact, signs it in and leaves the Authentication screen for the contacts. */
	public static void signUpAndIn(String name, String password, String... friends) throws Exception
	{
		useServer(server.chatPort);
		signUp(name, password);

		for (String friend : friends)
		{
			// Friends are added after sign-up and before sign-in, so the contact download already
			// holds them; each friend's account must exist.
			befriend(name, friend);
		}

		signIn(name, password);
		popup("Downloading contacts");
		waitFor("the Authentication screen", () -> MessengerCanvas.screenId == 1);
		choose(2);
	}

	/** Login screen, Sign up: the five fields and Create account; returns the server's answer. */
	public static String signUp(String name, String password) throws Exception
	{
		choose(5);
		fill(0, name);
		fill(1, password);
		fill(2, "+923330000000");
		fill(3, name + "@example.org");
		chooseBeforeTheAnswer(5);
		// The first popup under Sign up is the client's own "connecting...", so the wait goes past
		// it.
		waitFor("the server's answer", () -> MessengerCanvas.popupTitle.equals("Sign up") && !MessengerCanvas.popupMessage.equals("connecting..."));
		return popup();
	}

	/** Makes two accounts each other's contacts on the stand-in server. */
	public static void befriend(String a, String b)
	{
		// The same lock the server's handlers take, so the lists change between packets.
		synchronized (server)
		{
			server.accounts.get(a).contacts.add(b);
			server.accounts.get(b).contacts.add(a);
		}
	}

	public static void signIn(String name, String password) throws Exception
	{
		fill(0, name);
		fill(1, password);
		choose(4);
	}
}
