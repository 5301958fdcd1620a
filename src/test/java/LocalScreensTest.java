/*
 * Checks the settings that survive Phone.restart, quick texts, the chat's line cap and key
 * mapping, for one account with no contacts. openSettings unfolds the first section only when it
 * is folded and then opens Settings, so each test starts from the same rows. The tests share one
 * client in name order. z_ runs last because it remaps the keys that Phone.choose and popup press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens behind Settings that keep their values on the phone, and the chat's line limit; key mapping comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalScreensTest
{
	@BeforeClass
	public static void signIn() throws Exception
	{
		Phone.start();
		Phone.signUpAndIn("local", "pass1");
		// Waits for the contacts screen, 5, before any test begins.
		Phone.waitFor("the contacts", () -> MessengerCanvas.screenId == 5);
	}

	static void openSettings() throws Exception
	{
		Phone.home();

		// home leaves sections as they are, and choosing row 0 on an open section would fold it,
		// hence the check.
		if (MessengerCanvas.sectionVisible[0] == 0)
		{
			Phone.choose(0);
		}

		Phone.choose(3);
		assertEquals("Setting", MessengerCanvas.title);
	}

	@Test
	public void a_settingsAreSavedComeBackAndTheThemeIsDrawn() throws Exception
	{
		openSettings();
		Phone.choose(0);
		Phone.choose(10);
		Phone.choose(15);
		assertEquals("Info: Settings saved!", Phone.popup());
		assertEquals(5, MessengerCanvas.screenId);

		// Clearing the in-memory flags shows that restart reads them back from storage: both come
		// back as 1.
		MessengerCanvas.featureFlags[2] = 0;
		MessengerCanvas.themeFlags[3] = 0;
		Phone.restart();
		assertEquals(1, MessengerCanvas.featureFlags[2]);
		assertEquals(1, MessengerCanvas.themeFlags[3]);
		assertEquals(0, MessengerCanvas.themeFlags[0]);
		// Index row * width + column picks the middle pixel seven rows below the first line
		// height, which must paint 6579455.
		assertEquals(6579455, Phone.screen()[(MessengerCanvas.lineHeight + 7) * MessengerCanvas.screenWidth + MessengerCanvas.screenWidth / 2]);
	}

	@Test
	public void b_editedQuickTextsAreListedByTheMessageBox() throws Exception
	{
		openSettings();
		Phone.choose(12);
		Phone.fill(0, "see you soon");
		Phone.fill(1, "on my way");
		// Row 10 saves both texts; menu 4, submenu 3 then opens a chat by name, screen 7.
		Phone.choose(10);
		assertEquals("Info: QText Setup complete!", Phone.popup());

		Phone.press(Phone.SOFT_RIGHT);
		Phone.menu(4, 3);
		Phone.fill(0, "friend");
		Phone.choose(1);
		assertEquals(7, MessengerCanvas.screenId);
		Phone.press(Phone.SOFT_RIGHT);
		TextBox box = MessengerCanvas.messageBox;
		assertEquals(box, max99.curr);
		// The quick-text command lists the saved texts in order; choosing row 1 puts "on my way"
		// into the box.
		Phone.display().commandAction(MessengerCanvas.quickTextCommand, box);
		Phone.idle();
		assertEquals("see you soon", MessengerCanvas.listItems[0]);
		assertEquals("on my way", MessengerCanvas.listItems[1]);
		Phone.choose(1);
		assertEquals("on my way", box.getString());
	}

	@Test
	public void c_theStoragePathComesBackAfterARestart() throws Exception
	{
		openSettings();
		Phone.choose(14);
		Phone.fill(0, "root1/chats/");
		Phone.choose(1);
		assertEquals("Message: Setting saved", Phone.popup());
		Phone.restart();
		// After restart field 46 holds the path saved before it.
		assertEquals("root1/chats/", MessengerCanvas.fieldValues[46]);
	}

	@Test
	public void d_aChatKeepsItsNewestLinesWhenItReaches46() throws Exception
	{
		Peer pal = new Peer("pal", "word");

		for (int i = 1; i <= 46; i++)
		{
			pal.send(PacketBuilder.buildPrivateMessage("line " + i, "local"));
		}

		Phone.waitFor("46 lines", () ->
		{
			// The chat only exists after pal's first line arrives, so its index is looked up again
			// on every check.
			int chat = MessengerCanvas.chatIds.indexOf("pal");
			return chat != -1 && ((Vector) MessengerCanvas.lineTexts.elementAt(chat)).lastElement().equals("line 46");
		});
		Vector lines = (Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.chatIds.indexOf("pal"));
		assertEquals(36, lines.size());

		for (int i = 0; i < 36; i++)
		{
			assertEquals("line " + (i + 11), lines.elementAt(i));
		}

		pal.close();
	}

	@Test
	public void z_keyMappingIsSavedAndObeyed() throws Exception
	{
		openSettings();
		Phone.choose(13);
		// With an empty first field, row 2 refuses with "Please fill complete details".
		Phone.fill(0, "");
		Phone.choose(2);
		assertEquals("Message: Please fill complete details", Phone.popup());

		Phone.fill(0, "-21");
		Phone.fill(1, "-22");
		Phone.choose(2);
		Phone.waitFor("the popup", () -> MessengerCanvas.popupVisible == 1);
		assertEquals("Key mapping complete", MessengerCanvas.popupMessage);
		// After mapping, the old left soft key no longer closes the popup; -21 closes it on screen
		// 8, and -22 returns to screen 5.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(1, MessengerCanvas.popupVisible);
		Phone.press(-21);
		assertEquals(0, MessengerCanvas.popupVisible);
		assertEquals(8, MessengerCanvas.screenId);
		Phone.press(-22);
		assertEquals(5, MessengerCanvas.screenId);
		assertTrue(MessengerCanvas.leftLabel.equals("Menu"));
	}
}
