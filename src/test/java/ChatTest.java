/*
 * Tests private chats between joe on the emulated phone and two connected peers, pia and rob. It
 * then feeds packets straight into ChatController to check presence updates, malformed packets and
 * skipped echoes. NAME_ASCENDING uses String order, so aPacketWithAMissingFieldIsReported runs
 * first, because "P" sorts before "_". a_ to c_ follow in turn and share the open chats.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Private chats with contacts who answer, and the packet rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest
{
	static Peer pia;
	static Peer rob;

	@BeforeClass
	public static void signIn() throws Exception
	{
		Phone.start();
		pia = new Peer("pia", "p1");
		rob = new Peer("rob", "r1");
		Phone.signUpAndIn("joe", "j1", "pia", "rob");
	}

	static Vector lines(String chat)
	{
		// lineTexts is indexed in step with chatIds, so asking for a chat that is not open gives
		// index -1 and throws.
		return (Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.chatIds.indexOf(chat));
	}

	static void send(String text) throws Exception
	{
		// Opens the message box with the right soft key, fills it, fires the send command as if it
		// were pressed, and then calls Phone.idle.
		Phone.press(Phone.SOFT_RIGHT);
		TextBox box = MessengerCanvas.messageBox;
		box.setString(text);
		Phone.display().commandAction(MessengerCanvas.sendCommand, box);
		Phone.idle();
	}

	@Test
	public void a_aLineGoesOutAndTheAnswerShowsInTheSendersColour() throws Exception
	{
		Phone.home();
		Phone.find("5=-1=1=pia=");
		Phone.press(Phone.FIRE);
		assertEquals(7, MessengerCanvas.screenId);
		assertEquals("Write", MessengerCanvas.rightLabel);
		send("hello pia");
		// pia receives a 0016 packet with the sender, the text and -1:0. Palette colour 12 is
		// absent from the screen before her answer arrives and present after it.
		assertEquals(Arrays.asList("joe", "hello pia", "-1:0"), pia.expect("0016"));
		assertEquals(0, Phone.count(Phone.screen(), MessengerCanvas.palette[12]));

		pia.send(PacketBuilder.buildPrivateMessage("hi joe", "joe"));
		Phone.waitFor("pia's answer", () -> lines("pia").contains("hi joe"));
		assertEquals("[hello pia, hi joe]", lines("pia").toString());
		assertTrue(Phone.count(Phone.screen(), MessengerCanvas.palette[12]) > 0);
	}

	@Test
	public void b_activeTypingEmoticonsAndQuickTexts() throws Exception
	{
		Phone.toggleSetting(5);
		Phone.find("5=-1=1=pia=");
		Phone.press(Phone.FIRE);

		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, MessengerCanvas.keypadTyping);

		// These are the character codes of the keys 4, 4, 3, 3, 9, 9, 9, # and 7, which the canvas
		// must turn into hey7.
		for (int key : new int[] {52, 52, 51, 51, 57, 57, 57, 35, 55})
		{
			Phone.press(key);
		}

		assertEquals("hey7", MessengerCanvas.typedText);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("Write message menu", MessengerCanvas.listTitle);
		// Entry 1 of the write menu followed by the left soft key returns to the chat with :d
		// appended.
		Phone.choose(1);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(7, MessengerCanvas.screenId);
		assertEquals("hey7:d", MessengerCanvas.typedText);
		Phone.press(Phone.SOFT_LEFT);
		Phone.choose(0);
		assertEquals(Arrays.asList("joe", "hey7:d", "-1:0"), pia.expect("0016"));
		assertEquals(0, MessengerCanvas.keypadTyping);
		Phone.toggleSetting(5);
		Phone.find("5=-1=1=pia=");
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.display().commandAction(MessengerCanvas.emoticonCommand, MessengerCanvas.messageBox);
		Phone.idle();
		assertEquals(21, MessengerCanvas.screenId);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.display().commandAction(MessengerCanvas.quickTextCommand, MessengerCanvas.messageBox);
		Phone.idle();
		Phone.choose(1);
		assertEquals(":, I'll be right back", MessengerCanvas.messageBox.getString());
		Phone.display().commandAction(MessengerCanvas.sendCommand, MessengerCanvas.messageBox);
		Phone.idle();
		assertEquals(Arrays.asList("joe", ":, I'll be right back", "-1:0"), pia.expect("0016"));
		// getRGB includes a full alpha byte, which the mask removes. More than 20 pixels of this
		// hue must then be on screen.
		int face = Color.getHSBColor(2 / 35f, 0.8f, 1f).getRGB() & 0xffffff;
		assertTrue(Phone.count(Phone.screen(), face) > 20);
	}

	@Test
	public void c_twoChatsUnreadMarksCloseUseLastAndCloseAll() throws Exception
	{
		rob.send(PacketBuilder.buildPrivateMessage("rob here", "joe"));
		Phone.waitFor("rob's chat", () -> MessengerCanvas.chatIds.contains("rob"));
		Phone.home();
		Phone.find("5=-1=1=pia=");
		Phone.press(Phone.FIRE);
		assertEquals("pia", MessengerCanvas.currentTarget);
		// With two chats open, rob's chat at index 1 holds one unread line until RIGHT switches to
		// it, after which its count reads 0.
		assertEquals("1", MessengerCanvas.unreadCounts.elementAt(1));
		assertEquals(1, MessengerCanvas.activeFlags[2]);
		Phone.press(Phone.RIGHT);
		assertEquals("rob", MessengerCanvas.currentTarget);
		assertEquals("0", MessengerCanvas.unreadCounts.elementAt(1));
		Phone.press(Phone.LEFT);
		assertEquals("pia", MessengerCanvas.currentTarget);

		// Menu 5,1 refills the box with the last text sent. After Back, menu 6 closes pia's chat
		// and leaves rob as the target.
		Phone.menu(5, 1);
		assertEquals(":, I'll be right back", MessengerCanvas.messageBox.getString());
		Phone.display().commandAction(MessengerCanvas.backCommand, MessengerCanvas.messageBox);
		Phone.idle();
		Phone.menu(6, -1);
		assertEquals("[rob]", MessengerCanvas.chatIds.toString());
		assertEquals("rob", MessengerCanvas.currentTarget);

		pia.send(PacketBuilder.buildPrivateMessage("again", "joe"));
		Phone.waitFor("pia's chat again", () -> MessengerCanvas.chatIds.contains("pia"));
		Phone.home();
		// Menu 4,2 closes every chat and clears the line flags, so pia's next message starts a
		// chat holding only that line.
		Phone.menu(4, 2);
		assertEquals(0, MessengerCanvas.chatIds.size());
		assertEquals(0, MessengerCanvas.lineFlags.size());
		pia.send(PacketBuilder.buildPrivateMessage("fresh", "joe"));
		Phone.waitFor("a fresh chat", () -> MessengerCanvas.chatIds.contains("pia"));
		assertEquals("[fresh]", lines("pia").toString());
	}

	static String packet(String header, String... fields)
	{
		return ChatServer.packet(header, fields);
	}

	@Test
	public void presenceModesRewriteTheContactListString() throws Exception
	{
		// Contacts are name%status entries, each ending in ';'. With the third field 1, ben's
		// status becomes 4, while status 9 leaves ann unchanged but reports her online. Field 2
		// removes ann, and field 3 appends cat%2.
		MessengerCanvas.contactList = "max99%1;contacts%1;ann%1;ben%2;";
		ChatController.handlePacket(packet("0020", "ben", "4", "1"));
		assertEquals("max99%1;contacts%1;ann%1;ben%4;", MessengerCanvas.contactList);
		assertEquals("ben is busy", MessengerCanvas.statusText);
		ChatController.handlePacket(packet("0020", "ann", "9", "1"));
		assertEquals("max99%1;contacts%1;ann%1;ben%4;", MessengerCanvas.contactList);
		assertEquals("ann is online", MessengerCanvas.statusText);
		ChatController.handlePacket(packet("0020", "ann", "1", "2"));
		assertEquals("max99%1;contacts%1;ben%4;", MessengerCanvas.contactList);
		ChatController.handlePacket(packet("0020", "cat", "2", "3"));
		assertEquals("max99%1;contacts%1;ben%4;cat%2;", MessengerCanvas.contactList);
		assertEquals("[ben%4][cat%2]", Arrays.toString(MessengerCanvas.onlineContacts) + Arrays.toString(MessengerCanvas.offlineContacts));
	}

	@Test
	public void aPacketWithAMissingFieldIsReported() throws Exception
	{
		MessengerCanvas.noticeText = "";
		// A 0016 packet holding only the sender is reported instead of handled.
		ChatController.handlePacket(packet("0016", "pia"));
		assertEquals("Incorrect data packet", MessengerCanvas.noticeText);
	}

	@Test
	public void theEchoOfOnesOwnLineIsSkipped() throws Exception
	{
		// joe's own packets open no chat when the last field is -1:0 or 3:0:1. The room line
		// ending in 3:5:1 is shown, and its chat type is r.
		ChatController.handlePacket(packet("0016", "joe", "my own line", "-1:0"));
		ChatController.handlePacket(packet("0011", "joe", "lobby", "my own room line", "3:0:1"));
		assertTrue(!MessengerCanvas.chatIds.contains("joe") && !MessengerCanvas.chatIds.contains("lobby"));
		ChatController.handlePacket(packet("0011", "joe", "lobby", "said for me", "3:5:1"));
		assertEquals("[said for me]", lines("lobby").toString());
		assertEquals("r", MessengerCanvas.chatTypes.elementAt(MessengerCanvas.chatIds.indexOf("lobby")));
	}
}
