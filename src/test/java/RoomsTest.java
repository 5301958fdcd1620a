/*
 * Covers rooms, room menus, favourite rooms, the multi set and group chats for ray, with sue, tom
 * and una as signed-in Peers and mx1 to mx3 as accounts for the multi set. roomsTab goes right
 * from the contacts to screen 6. pick chooses a list row on screen 20 by its action text. tab
 * waits until a chat of a given name and type is current, and goTo steps left or right to reach
 * one. The tests share state in name order, such as favourites changed in a_ and e_ and rooms
 * joined earlier.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rooms tab, room menus and options, favourite rooms, the multi set and group chats. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomsTest
{
	static Peer sue;
	static Peer tom;
	static Peer una;

	@BeforeClass
	public static void signIn() throws Exception
	{
		Phone.start();
		sue = new Peer("sue", "s1");
		tom = new Peer("tom", "t1");
		una = new Peer("una", "u1");

		for (int i = 1; i <= 3; i++)
		{
			// Signed up and disconnected at once; f_ signs them in through the multi set and
			// expects all three to join cards.
			new Peer("mx" + i, "mp").close();
		}

		Phone.signUpAndIn("ray", "r1", "sue", "tom", "una");
	}

	static void roomsTab() throws Exception
	{
		Phone.home();
		Phone.press(Phone.RIGHT);
		assertEquals(6, MessengerCanvas.screenId);
	}

	static void pick(String item) throws Exception
	{
		Phone.waitFor("a pick list", () -> MessengerCanvas.screenId == 20);
		Phone.find("=[list]=" + item + "=");
		Phone.press(Phone.SOFT_LEFT);
	}

	static void tab(String name, String type) throws Exception
	{
		// Types as used below: r for rooms, p for a private chat, g for a group chat, gr for the
		// multi set's tab.
		Phone.waitFor(name + " tab", () -> MessengerCanvas.screenId == 7 && MessengerCanvas.currentTarget.equals(name) && MessengerCanvas.chatTypes.elementAt(MessengerCanvas.currentChat).equals(type));
	}

	/** Moves left or right to the chat of that name and type. */
	static void goTo(String name, String type) throws Exception
	{
		// The last match wins; with no match index stays -1, LEFT is pressed 20 times, and tab
		// then times out.
		int index = -1;

		for (int i = 0; i < MessengerCanvas.chatIds.size(); i++)
		{
			if (MessengerCanvas.chatIds.elementAt(i).equals(name) && MessengerCanvas.chatTypes.elementAt(i).equals(type))
			{
				index = i;
			}
		}

		for (int i = 0; i < 20 && MessengerCanvas.currentChat != index; i++)
		{
			Phone.press(MessengerCanvas.currentChat > index ? Phone.LEFT : Phone.RIGHT);
		}

		tab(name, type);
	}

	static void say(String text) throws Exception
	{
		// The right soft key opens the message box; the text is set directly and Send is fired as
		// a command.
		Phone.press(Phone.SOFT_RIGHT);
		MessengerCanvas.messageBox.setString(text);
		Phone.display().commandAction(MessengerCanvas.sendCommand, MessengerCanvas.messageBox);
		Phone.idle();
	}

	/** The next line of a room or group that reaches the peer, as sender, chat, text. */
	static List<String> line(Peer peer, String header) throws Exception
	{
		// Fields past the third are ignored.
		return peer.expect(header).subList(0, 3);
	}

	@Test
	public void a_theRoomsTabRefreshesByHandByMenuAndByItself() throws Exception
	{
		roomsTab();
		// Twenty names, with the first five taken from ray's favourites, as the refreshes below
		// show by changing favourites[0].
		assertEquals("[lobby, friends, music, sports, games, lobby, friends, music, sports, games, karachi, lahore, jakarta, teens, movies, quiz, trivia, words, riddles, cards]", Arrays.toString(MessengerCanvas.roomNames));
		assertEquals(24, MessengerCanvas.lastItemIndex);

		Phone.server.accounts.get("ray").favourites[0] = "karachi";
		// Refreshed three ways: the right soft key, main menu item 2, and, with settings row 4
		// toggled, sixty runs of keepAliveTask.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the refreshed list", () -> MessengerCanvas.roomNames[0].equals("karachi"));
		Phone.server.accounts.get("ray").favourites[0] = "lahore";
		Phone.menu(2, -1);
		Phone.waitFor("the refreshed list", () -> MessengerCanvas.roomNames[0].equals("lahore"));

		Phone.toggleSetting(4);
		Phone.server.accounts.get("ray").favourites[0] = "teens";
		roomsTab();

		for (int second = 0; second < 60; second++)
		{
			MessengerCanvas.keepAliveTask.run();
		}

		Phone.waitFor("the list of a minute later", () -> MessengerCanvas.roomNames[0].equals("teens"));
		// Toggled again to restore the setting for later tests.
		Phone.toggleSetting(4);

		roomsTab();
		Phone.find("6=1=0=0=");
		Phone.press(Phone.FIRE);
		// The list row shows the room as "[0/30] quiz"; picking it opens a room tab.
		pick("[0/30] quiz");
		tab("quiz", "r");
		roomsTab();
		Phone.find("6=0=0=0=");
		Phone.press(Phone.FIRE);
		pick("[0/30] karachi");
		tab("karachi", "r");
	}

	@Test
	public void b_aJoinedRoomCarriesLinesBothWaysUntilLeft() throws Exception
	{
		sue.send(PacketBuilder.buildJoinRoom("lobby"));
		// sue's own join notice is taken off the queue, so the next line read is ray's join.
		sue.expect("0011");
		roomsTab();
		Phone.find("6=0=1=lobby=");
		Phone.press(Phone.FIRE);
		tab("lobby", "r");
		assertEquals(Arrays.asList("info", "lobby", "ray joined the room"), line(sue, "0011"));
		say("hello room");
		assertEquals(Arrays.asList("ray", "lobby", "hello room"), line(sue, "0011"));
		sue.send(PacketBuilder.buildRoomMessage("lobby", "hi ray"));
		Phone.waitFor("sue's line", () -> ChatTest.lines("lobby").contains("hi ray"));
		sue.drain();

		// Menu item 5 leaves the room: the tab closes and sue sees ray's leave line.
		Phone.menu(5, -1);
		Phone.waitFor("the tab closed", () -> !MessengerCanvas.chatIds.contains("lobby"));
		assertEquals(Arrays.asList("info", "lobby", "ray left the room"), line(sue, "0011"));
	}

	@Test
	public void c_roomMenusKickPrivateChatMuteProfileAndHelp() throws Exception
	{
		// sue and tom in music give the kick, private chat and mute lists names to pick.
		sue.send(PacketBuilder.buildJoinRoom("music"));
		tom.send(PacketBuilder.buildJoinRoom("music"));
		roomsTab();
		Phone.find("6=2=1=music=");
		Phone.press(Phone.FIRE);
		tab("music", "r");

		Phone.menu(0, -1);
		pick("tom");
		// Kicking tom sends tom a 0014 packet naming the room; tom rejoins below to go on reading
		// its lines.
		assertEquals(Arrays.asList("music"), tom.expect("0014"));

		Phone.menu(1, -1);
		pick("sue");
		tab("sue", "p");
		Phone.press(Phone.LEFT);
		tab("music", "r");

		Phone.menu(2, -1);
		pick("sue");
		assertEquals("Mute user: sue has been muted in music", Phone.popup("muted"));
		tom.send(PacketBuilder.buildJoinRoom("music"));
		assertEquals(Arrays.asList("info", "music", "tom joined the room"), line(tom, "0011"));
		// sue's muted line is sent between the two joins tom reads, so once una's join reaches tom
		// the line should have reached ray too, yet it must not be shown.
		sue.send(PacketBuilder.buildRoomMessage("music", "can you hear me"));
		una.send(PacketBuilder.buildJoinRoom("music"));
		assertEquals(Arrays.asList("info", "music", "una joined the room"), line(tom, "0011"));
		assertTrue(!ChatTest.lines("music").contains("can you hear me"));

		Phone.menu(3, -1);
		pick("tom");
		// Menu 3 on tom opens a profile, which WebTest.close shuts before the room tab is current
		// again.
		WebTest.close("Profile\n");
		tab("music", "r");
		Phone.menu(4, 2);
		assertTrue(Phone.popup("Help").contains("Leave room"));
	}

	@Test
	public void d_roomOptionsJoinCreateAndSearch() throws Exception
	{
		roomsTab();
		Phone.menu(0, 0);
		// Options 0 and 1 join jakarta and create myroom; both then list as [1/30], myroom in the
		// pick list and jakarta in the "ja" search.
		Phone.fill(0, "jakarta");
		Phone.choose(1);
		tab("jakarta", "r");

		roomsTab();
		Phone.menu(0, 1);
		Phone.fill(0, "myroom");
		Phone.choose(1);
		tab("myroom", "r");
		roomsTab();
		Phone.find("6=0=0=0=");
		Phone.press(Phone.FIRE);
		pick("[1/30] myroom");
		roomsTab();

		Phone.menu(0, 2);
		Phone.fill(0, "ja");
		Phone.choose(1);
		Phone.waitFor("the search result", () -> MessengerCanvas.screenId == 20);
		assertEquals("[[1/30] jakarta]", Arrays.toString(MessengerCanvas.listItems));
	}

	@Test
	public void e_favouriteRoomsAreEditedAndSaved() throws Exception
	{
		roomsTab();
		Phone.menu(1, -1);
		assertEquals(11, MessengerCanvas.screenId);
		// Fields 17 and 18 show favourites 0 and 1: teens set in a_, and friends.
		assertEquals("teens", MessengerCanvas.fieldValues[17]);
		assertEquals("friends", MessengerCanvas.fieldValues[18]);
		Phone.fill(0, "poetry");
		// Fields 0 and 4 replace the first and fifth favourites, and row 5 saves them.
		Phone.fill(4, "myroom");
		Phone.choose(5);
		assertEquals("Info: Your favourite rooms have been updated successfully", Phone.popup("favourite"));
		roomsTab();
		assertEquals("[poetry, friends, music, sports, myroom]", Arrays.toString(Arrays.copyOf(MessengerCanvas.roomNames, 5)));
		assertEquals("[0/30] poetry", MessengerCanvas.roomEntries[0]);
	}

	@Test
	public void f_theMultiSetJoinsTalksKicksAndLeaves() throws Exception
	{
		// sue joins cards first, so she can read the set's lines and be kicked.
		sue.send(PacketBuilder.buildJoinRoom("cards"));
		roomsTab();
		Phone.find("6=4=2=cards=");
		Phone.press(Phone.FIRE);
		tab("cards", "r");

		roomsTab();
		Phone.menu(5, -1);
		assertEquals("Setup", MessengerCanvas.title);
		Phone.fill(0, "mx1");
		Phone.fill(1, "mp");
		Phone.choose(2);
		assertEquals("Info: Setup complete!", Phone.popup());
		// Row 5 shows a popup with "Create 12 IDs"; row 3 signs the set in, opens a gr tab, and
		// the server records ray as mx2's setOwner.
		Phone.choose(5);
		assertTrue(Phone.popup().contains("Create 12 IDs"));
		Phone.choose(3);
		Phone.popup("Multi set login command executed successfully");
		Phone.waitFor("the multi set tab", () -> MessengerCanvas.chatTypes.lastElement().equals("gr"));
		goTo("cards", "gr");
		assertEquals("ray", Phone.server.accounts.get("mx2").setOwner);

		sue.drain();
		// Menu 3 brings each set member into cards; sue reads mx1, mx2 and mx3 joining in that
		// order.
		Phone.menu(3, -1);

		for (int i = 1; i <= 3; i++)
		{
			assertEquals(Arrays.asList("info", "cards", "mx" + i + " joined the room"), line(sue, "0011"));
		}

		// One send from the set's message box makes each of mx1 to mx3 say the line.
		Phone.menu(1, -1);
		MessengerCanvas.messageBox.setString("hello from all");
		Phone.display().commandAction(MessengerCanvas.sendCommand, MessengerCanvas.messageBox);
		Phone.idle();

		for (int i = 1; i <= 3; i++)
		{
			assertEquals(Arrays.asList("mx" + i, "cards", "hello from all"), line(sue, "0011"));
		}

		Phone.menu(2, 1);
		// Picking mx2 here moves away from the cards tab, so goTo returns to it before menu 0
		// kicks sue.
		pick("mx2");
		goTo("cards", "gr");
		Phone.menu(0, -1);
		pick("sue");
		assertEquals(Arrays.asList("cards"), sue.expect("0014"));
		una.send(PacketBuilder.buildJoinRoom("cards"));
		una.expect("0010");
		// una joins, and after submenu 0 of item 2 on una, she too receives a 0014 packet for
		// cards.
		Phone.menu(2, 0);
		pick("una");
		assertEquals(Arrays.asList("cards"), una.expect("0014"));

		// Menu 5 takes the set out of cards; screen 18's row 4 disconnects it and clears mx2's
		// owner; menu 2, submenu 2 then takes ray out and closes one tab.
		Phone.menu(5, -1);
		Phone.waitFor("the set gone", () -> !Phone.server.rooms.get("cards").members.contains("mx1"));
		Phone.menu(4, -1);
		assertEquals(18, MessengerCanvas.screenId);
		Phone.choose(4);
		assertEquals("Info: Your multi set disconnected", Phone.popup());
		Phone.waitFor("the set signed out", () -> Phone.server.accounts.get("mx2").setOwner == null);
		goTo("cards", "gr");
		int tabs = MessengerCanvas.chatIds.size();
		Phone.menu(2, 2);
		Phone.waitFor("ray out of the room", () -> !Phone.server.rooms.get("cards").members.contains("ray"));
		Phone.waitFor("the tab closed", () -> MessengerCanvas.chatIds.size() == tabs - 1);
	}

	@Test
	public void g_aGroupChatOfThreeTakesAFourthAndIsLeft() throws Exception
	{
		Phone.home();
		Phone.find("5=-1=1=sue=");
		Phone.press(Phone.FIRE);
		tab("sue", "p");
		// Menu 4 in sue's private chat adds tom and opens ray-gc1; sue and tom each get a 0013
		// packet naming the group and themselves.
		Phone.menu(4, -1);
		pick("tom");
		tab("ray-gc1", "g");
		assertEquals(Arrays.asList("ray-gc1", "sue"), sue.expect("0013"));
		assertEquals(Arrays.asList("ray-gc1", "tom"), tom.expect("0013"));
		say("hi both");
		// sue's queue is cleared after ray's own line, so the next 0012 sue reads is tom's.
		sue.drain();
		tom.send(PacketBuilder.buildGroupMessage("ray-gc1", "hi ray"));
		Phone.waitFor("tom's line", () -> ChatTest.lines("ray-gc1").contains("hi ray"));
		assertEquals(Arrays.asList("tom", "ray-gc1", "hi ray"), line(sue, "0012"));

		// Menu 0 adds una, menu 1 opens a member's profile, menu 2 opens a private chat with tom,
		// and menu 4 leaves the group.
		Phone.menu(0, -1);
		pick("una");
		assertEquals(Arrays.asList("ray-gc1", "una"), una.expect("0013"));
		Phone.menu(1, -1);
		pick("una");
		WebTest.close("Profile\n");
		tab("ray-gc1", "g");
		Phone.menu(2, -1);
		pick("tom");
		tab("tom", "p");
		Phone.press(Phone.LEFT);
		tab("ray-gc1", "g");
		sue.drain();
		Phone.menu(4, -1);
		Phone.waitFor("the group closed", () -> !MessengerCanvas.chatIds.contains("ray-gc1"));
		assertEquals(Arrays.asList("info", "ray-gc1", "ray left the group"), line(sue, "0012"));

		sue.close();
		tom.close();
		una.close();
		// With all three peers closed no contact is online, so a new group from sue's chat is
		// refused with an error popup.
		Phone.waitFor("no one online", () -> MessengerCanvas.onlineContacts.length == 0);
		Phone.home();
		Phone.menu(4, 3);
		Phone.fill(0, "sue");
		Phone.choose(1);
		tab("sue", "p");
		Phone.menu(4, -1);
		assertEquals("Error: You can't create group chat, None of your contacts is online", Phone.popup());
	}
}
