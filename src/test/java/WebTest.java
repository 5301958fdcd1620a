import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** Screen 14: the stand-in's pages as the client asks for them, and what the server opens by itself. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebTest
{
	/**
	 * A second user, made once for the class, who sends ida the offline messages that tests c and
	 * h read.
	 */
	static Peer eva;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
		eva = new Peer("eva", "e1");
	}

	/** The texts of the page on screen 14, one a line. */
	static String page() throws Exception
	{
		// The wait also needs a title, so a page that is still loading after the switch to screen
		// 14 is not read too early.
		Phone.waitFor("a web page", () -> MessengerCanvas.screenId == 14 && MessengerCanvas.title.length() > 0);
		StringBuilder text = new StringBuilder(MessengerCanvas.title);

		// Entries need not be strings; an image entry (see test f) is appended through its
		// toString.
		for (Object entry : HtmlParser.texts)
		{
			text.append('\n').append(entry);
		}

		return text.toString();
	}

	/**
	 * Fails when the page lacks the words, otherwise leaves the page and returns its text so
	 * callers can check more.
	 */
	static String close(String words) throws Exception
	{
		String text = page();
		assertTrue(text, text.contains(words));
		Phone.press(Phone.SOFT_RIGHT);
		return text;
	}

	@Test
	public void a_findIpFillsTheConnectionSetting() throws Exception
	{
		Phone.choose(6);
		Phone.choose(3);
		Phone.waitFor("the port", () -> MessengerCanvas.fieldValues[8].equals("" + Phone.server.chatPort));
		assertEquals("127.0.0.1", MessengerCanvas.fieldValues[7]);
		Phone.choose(2);
		Phone.popup("IP Saved!");
		// After the restart the found port still shows, which proves that choose(2) saved it.
		Phone.restart();
		assertEquals("" + Phone.server.chatPort, MessengerCanvas.fieldValues[8]);
	}

	@Test
	public void b_forgotDetailsAnswersForKnownAndUnknownNames() throws Exception
	{
		Phone.choose(7);
		Phone.fill(0, "eva");
		Phone.choose(1);
		// A known name gets its cell and email, an unknown name gets the no-user text. Both pages
		// return to screen 4.
		close("The details of eva have been sent to +923331111111 and eva@example.org");
		assertEquals(4, MessengerCanvas.screenId);
		Phone.fill(0, "ghost");
		Phone.choose(1);
		close("There is no max99 user named ghost");
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, MessengerCanvas.screenId);
	}

	@Test
	public void c_dynamicContentsAndTheContactRowsOpenTheUsersPages() throws Exception
	{
		Phone.signUpAndIn("ida", "i1", "eva");
		eva.send(PacketBuilder.buildOfflineMessage("ida", "see you at eight"));
		// Waits for the 0001 popup, which the server sends once the message is stored, so the
		// offline page below can list it.
		eva.expect("0001");

		// Only the part after the newline is checked; the part before it names the page that menu
		// item i opens.
		String pages[] = {"Profile\nStatus: online", "My account\nida", "My max\nida", "Offline messages\neva : see you at eight", "My max\nida"};

		for (int i = 0; i < 5; i++)
		{
			Phone.home();
			Phone.menu(1, i);
			close(pages[i].substring(pages[i].indexOf('\n') + 1));
			assertEquals(5, MessengerCanvas.screenId);
		}

		Phone.home();
		Phone.choose(0);
		Phone.choose(1);
		close("Status: online");
		Phone.choose(2);
		close("Email: ida@example.org");
		Phone.choose(4);
		Phone.choose(6);
		close("eva : see you at eight");
		Phone.choose(7);
		close("No pictures or voice messages yet");
		assertEquals(5, MessengerCanvas.screenId);
	}

	@Test
	public void d_myAccountsFormChangesTheEmail() throws Exception
	{
		Phone.home();
		Phone.menu(1, 1);
		page();

		// At most 20 presses are made to reach text box 51, the email input, so a missing field
		// fails at fill instead of looping forever.
		for (int i = 0; i < 20 && MessengerCanvas.focusedTextBoxIndex != 51; i++)
		{
			Phone.press(Phone.DOWN);
		}

		Phone.fill(MessengerCanvas.selectedIndices[14], "ida@mail.example");
		Phone.find("-2*0*");
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the new page", () -> HtmlParser.texts.contains("Email: ida@mail.example"));
		// Checks that the server's account changed, not only the page.
		assertEquals("ida@mail.example", Phone.server.accounts.get("ida").email);
	}

	@Test
	public void e_checkProfileFromAContactAndFromAChat() throws Exception
	{
		Phone.home();
		Phone.find("5=-1=1=eva=");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.choose(5);
		// Contacts: 1 counts ida, who is eva's only contact.
		assertTrue(close("Contacts: 1").startsWith("Profile\n"));

		Phone.home();
		Phone.find("5=-1=1=eva=");
		Phone.press(Phone.FIRE);
		Phone.menu(1, -1);
		close("Email: eva@example.org");
		assertEquals(7, MessengerCanvas.screenId);
	}

	@Test
	public void f_linksLoadPagesOpenTheBrowserAndImagesAreDrawn() throws Exception
	{
		AtomicReference<String> browser = new AtomicReference<>("");
		// The listener keeps the text of each message the emulator shows. Opening a link in the
		// browser is expected to show one that holds the token-and-name path.
		Message.addListener((level, title, text, error) -> browser.set(text));
		Phone.home();
		Phone.menu(1, 0);
		page();
		Image avatar = (Image) HtmlParser.texts.elementAt(HtmlParser.tags.indexOf("IMG"));
		int colour[] = new int[1];
		avatar.getRGB(colour, 0, 1, 5, 5, 1, 1);
		// The avatar is a plain 24x24 square, so the colour of one pixel, found at least 576 times
		// on the screen, shows that the whole picture was drawn.
		assertTrue(Phone.count(Phone.screen(), colour[0] & 0xffffff) >= 24 * 24);

		Phone.find("*1*");
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the browser", () -> browser.get().contains("/" + ChatServer.token(Phone.server.accounts.get("ida")) + "ida"));

		Phone.find("-2*0*");
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the linked page", () -> HtmlParser.texts.contains("Email: ida@mail.example"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(5, MessengerCanvas.screenId);
	}

	@Test
	public void g_theServerOpensPagesScreensPicturesAndEmoticons() throws Exception
	{
		Phone.home();
		// The e.png handler counts requests, and so far there has been one, kept by ImageCache
		// under MAX99.
		assertEquals(1, Phone.server.sheetRequests);
		assertNotNull(ImageCache.get("MAX99", ""));

		// Each packet the server pushes is expected to act on its own: 0022 opens a page, 0023
		// opens Setting, 0001 with kind 15 shows a picture, and 0024 fetches a new sheet.
		Phone.server.sendTo("ida", "0022", "http://127.0.0.1:" + Phone.server.webPort + "/forgot.php?id=eva");
		close("The details of eva");
		Phone.server.sendTo("ida", "0023", "8");
		Phone.waitFor("the Settings screen", () -> MessengerCanvas.title.equals("Setting"));
		Phone.server.sendTo("ida", "0001", "15", "Picture", "from the server", "http://127.0.0.1:" + Phone.server.webPort + "/avatar.png?u=eva");
		Phone.waitFor("the picture", () -> MessengerCanvas.popupImage != null && MessengerCanvas.popupVisible == 1);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.server.sendTo("ida", "0024");
		Phone.waitFor("a new sheet", () -> Phone.server.sheetRequests == 2);
		Phone.waitFor("the sheet kept", () -> ImageCache.get("MAX99", "") != null);
		Phone.popup("Please wait");

		Phone.home();
		Phone.menu(5, -1);
		Phone.waitFor("the Login screen", () -> MessengerCanvas.screenId == 2);
		Phone.signIn("ida", "i1");
		Phone.popup("Downloading contacts");
		Phone.waitFor("the Authentication screen", () -> MessengerCanvas.screenId == 1);
		// The count stays at 2 across sign-out and sign-in, so the kept sheet is reused. Screen 1
		// follows because ida is unauthenticated and the server sends 0009.
		assertEquals(2, Phone.server.sheetRequests);
	}

	@Test
	public void h_aRowTallerThanTheScreenKeepsItsTopInViewAndStill() throws Exception
	{
		StringBuilder text = new StringBuilder();

		// 120 words make one offline-message row taller than the screen.
		for (int i = 0; i < 120; i++)
		{
			text.append("word").append(i).append(' ');
		}

		eva.send(PacketBuilder.buildOfflineMessage("ida", text.toString()));
		eva.expect("0001");
		Phone.home();
		Phone.menu(1, 3);
		page();
		Phone.moveTo(MessengerCanvas.lastItemIndex);
		int offset = MessengerCanvas.scrollOffsets[14];

		// Ten samples 50 ms apart check that the scroll offset stays still instead of drifting.
		for (int i = 0; i < 10; i++)
		{
			Thread.sleep(50);
			assertEquals(offset, MessengerCanvas.scrollOffsets[14]);
		}

		assertEquals(MessengerCanvas.lineHeight + 12, MessengerCanvas.selectedItemTops[14]);
		Phone.press(Phone.SOFT_RIGHT);
	}
}
