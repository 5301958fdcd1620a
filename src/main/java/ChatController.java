/*
 * Turns two kinds of input into changes of the shared static state held on MessengerCanvas: UI
 * actions encoded as separator-delimited text in MessengerCanvas.pendingAction, read by
 * handleCommand, and server packets passed as strings to handlePacket, where a four-character
 * prefix picks the branch and extractField reads the numbered fields. Chats live in a set of
 * parallel Vectors on MessengerCanvas, all indexed by chat position, so getOrAddChat, addMessage,
 * trimMessages and removeCurrentChat change them together to keep those indexes aligned. Outgoing
 * protocol traffic goes through the shared SocketThread worker as PacketBuilder output. HTTP,
 * image, voice, file and SMS work is handed to separately started threads. Most branches end by
 * asking max99.canv to repaint.
 */
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

public final class ChatController
{
	/**
	 * Shared connection thread used by every send in this class; because a Thread can be started
	 * only once, the sign-up and login commands catch the failure of a second start and replace
	 * this field with a fresh SocketThread.
	 */
	public static SocketThread worker = new SocketThread();
	/**
	 * Set to 1 after the first successful login reply schedules the repaint and keep-alive timers,
	 * so a later login does not schedule the same TimerTask objects again, which java.util.Timer
	 * rejects with an exception.
	 */
	public static int timersStarted = 0;
	/**
	 * Holds the CommandSet started by a picture command so that a later "[picture]" command can
	 * call capture on the same object; it stays null until one of those commands has run.
	 */
	public static CommandSet pictureThread;
	/**
	 * Time in milliseconds when updatePresence last set a status line; addMessage clears the
	 * status text once more than 4000 ms have passed and stores -1 so the clearing is done only
	 * once per status.
	 */
	public static long lastStatusTime = 0;
	/**
	 * Filled when the login challenge packet arrives: the hex digest of the password, a fixed
	 * literal, the upper-cased user id and the server token, with its first 20 characters dropped.
	 */
	public static String sessionKey = "";
	/**
	 * Set when the user asks to authenticate; the next "0005" packet then sends one SMS and clears
	 * it, so "0005" packets that arrive without a request send nothing.
	 */
	private static boolean smsRequested = false;

	/**
	 * Plain String.indexOf; handlePacket compares the result with 0 to test that a packet starts
	 * with a given type code, and -1 means the target is absent.
	 */
	public static int indexOf(String text, String target)
	{
		return text.indexOf(target);
	}

	/**
	 * Takes the text of Date.toString, whose space-separated fields are weekday, month, day, time,
	 * zone and year, and returns month_day_hh_mm_ss; for "W M D 10:20:30 Z Y" the result is
	 * "M_D_10_20_30", used as a file name for saved chat transcripts.
	 */
	public static String formatDate(String date)
	{
		// A trailing space is appended because split only accepts text that ends with the
		// separator; without it the characters after the last space would index past the array and
		// throw.
		String parts[] = split(date + " ", ' ');
		// The time field gets a trailing ':' for the same reason, giving hours, minutes and
		// seconds as three parts.
		String timeParts[] = split(parts[3] + ':', ':');

		String formatted = parts[1] + "_" + parts[2] + "_" + timeParts[0] + "_" + timeParts[1] + "_" + timeParts[2];
		System.out.println(formatted);
		return formatted;
	}

	/**
	 * Runs ByteEncoder's digest over the platform-default bytes of the text and returns the digest
	 * as a hex string; used for the login challenge and the session values.
	 */
	private static String hashText(String text)
	{
		byte result[] = new ByteEncoder(text.getBytes()).digest();
		return ByteEncoder.toHex(result);
	}

	/**
	 * Shows a modal popup by writing its title, message and the two soft-key labels into
	 * MessengerCanvas and requesting a repaint; an empty label is passed where a side should show
	 * no key.
	 */
	public static void showDialog(String title, String message, String leftLabel, String rightLabel)
	{
		MessengerCanvas.popupVisible = 1;
		MessengerCanvas.popupTitle = title;
		MessengerCanvas.popupMessage = message;
		MessengerCanvas.leftLabel = leftLabel;
		MessengerCanvas.rightLabel = rightLabel;
		max99.canv.repaint();
	}

	/**
	 * Sorts the array in place in ascending String.compareTo order (by character code, so upper
	 * case sorts before lower case) by swapping every out-of-order pair, and returns the same
	 * array; cost grows with the square of the length.
	 */
	private static String[] sortStrings(String items[])
	{
		for (int i = 0; i < items.length - 1; i++)
		{
			for (int j = i + 1; j < items.length; j++)
			{
				if (items[i].compareTo(items[j]) > 0)
				{
					String temp = items[j];
					items[j] = items[i];
					items[i] = temp;
				}
			}
		}

		return items;
	}

	/**
	 * Deletes the chat at currentChat from every parallel per-chat Vector, which must all have the
	 * same length as chatIds, then moves the selection to a chat that still exists.
	 */
	private static void removeCurrentChat()
	{
		MessengerCanvas.scrollPositions.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.manualScrolls.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.contentHeights.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.chatTypes.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.chatIds.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.lineFlags.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.lineTextColors.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.lineSenderColors.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.lineSenders.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.lineTexts.removeElementAt(MessengerCanvas.currentChat);
		MessengerCanvas.unreadCounts.removeElementAt(MessengerCanvas.currentChat);

		// With no chats left the view goes back to screen 5 and the second tab is hidden.
		if (MessengerCanvas.chatIds.size() == 0)
		{
			MessengerCanvas.currentChat = 0;
			MessengerCanvas.screenId = 5;
			MessengerCanvas.viewMode = 0;
			MessengerCanvas.secondTabVisible = 0;
		}
		else if (MessengerCanvas.chatIds.size() == 1)
		{
			MessengerCanvas.currentChat = 0;
			MessengerCanvas.viewMode = 0;
			MessengerCanvas.secondTabVisible = 0;
		}
		else if (MessengerCanvas.currentChat == MessengerCanvas.chatIds.size())
		{
			MessengerCanvas.currentChat--;
		}
		else if (MessengerCanvas.chatIds.size() > 1 && MessengerCanvas.currentChat != 0 && MessengerCanvas.viewMode == 0)
		{
			MessengerCanvas.currentChat--;
		}
	}

	/**
	 * Sets currentChat and viewMode for a chat position: 0 selects the first chat in view mode 0,
	 * -1 selects the last chat in view mode 1 (mode 0 when it is the only one), any other value
	 * selects that index in view mode 1; with openScreen 1 it also switches to screen 7 and
	 * repaints.
	 */
	private static void selectChat(int chatIndex, int openScreen)
	{
		if (MessengerCanvas.chatIds.size() == 0)
		{
			MessengerCanvas.viewMode = 0;
			MessengerCanvas.secondTabVisible = 0;
		}
		else if (MessengerCanvas.chatIds.size() > 0)
		{
			if (chatIndex == 0)
			{
				MessengerCanvas.viewMode = 0;
				MessengerCanvas.currentChat = 0;
			}
			else if (chatIndex == -1)
			{
				MessengerCanvas.viewMode = 1;

				// A single chat is always shown in view mode 0, even when -1 asked for the last
				// one.
				if (MessengerCanvas.chatIds.size() == 1)
				{
					MessengerCanvas.viewMode = 0;
				}

				MessengerCanvas.currentChat = MessengerCanvas.chatIds.size() - 1;
			}
			else
			{
				MessengerCanvas.viewMode = 1;
				MessengerCanvas.currentChat = chatIndex;
			}
		}

		if (openScreen == 1)
		{
			MessengerCanvas.screenId = 7;
			max99.canv.repaint();
		}
	}

	/**
	 * Linear search for a chat whose id equals name and whose chatTypes code matches type: 0 is
	 * "p", 1 is "r", 2 is "g", 3 is "gr". It reads chatTypes at the same index as list, so list
	 * must be a Vector parallel to chatTypes, and it returns -1 when nothing matches or type is
	 * outside 0 to 3.
	 */
	private static int findIndex(String name, Vector list, int type)
	{
		for (int i = 0; i < list.size(); i++)
		{
			String item = "" + list.elementAt(i);

			if (type == 1 && (item.compareTo(name) == 0 & ("" + MessengerCanvas.chatTypes.elementAt(i)).compareTo("r") == 0))
			{
				return i;
			}

			if (type == 0 && (item.compareTo(name) == 0 & ("" + MessengerCanvas.chatTypes.elementAt(i)).compareTo("p") == 0))
			{
				return i;
			}

			if (type == 2 && (item.compareTo(name) == 0 & ("" + MessengerCanvas.chatTypes.elementAt(i)).compareTo("g") == 0))
			{
				return i;
			}

			if (type == 3 && (item.compareTo(name) == 0 & ("" + MessengerCanvas.chatTypes.elementAt(i)).compareTo("gr") == 0))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the index of the chat with this id and type, appending a new chat to all parallel
	 * Vectors when none exists. The same id may exist once per type, so a room and a private chat
	 * with equal names are separate entries.
	 */
	public static int getOrAddChat(String name, int type)
	{
		int index = findIndex(name, MessengerCanvas.chatIds, type);

		if (index == -1)
		{
			if (type == 1)
			{
				MessengerCanvas.chatTypes.addElement("r");
			}
			else if (type == 0)
			{
				MessengerCanvas.chatTypes.addElement("p");
			}
			else if (type == 2)
			{
				MessengerCanvas.chatTypes.addElement("g");
			}
			else if (type == 3)
			{
				MessengerCanvas.chatTypes.addElement("gr");
			}

			MessengerCanvas.lineSenders.addElement(new Vector());
			MessengerCanvas.lineTexts.addElement(new Vector());
			MessengerCanvas.lineTextColors.addElement(new Vector());
			MessengerCanvas.lineSenderColors.addElement(new Vector());
			MessengerCanvas.lineFlags.addElement(new Vector());
			MessengerCanvas.chatIds.addElement(name);
			MessengerCanvas.unreadCounts.addElement("0");
			// New chats start with the scroll position 12 + 2 * lineHeight, stored as a String
			// like the other per-chat numbers; with lineHeight 15 this is "42", the same value
			// addMessage and trimMessages reset to.
			MessengerCanvas.scrollPositions.addElement("" + (12 + 2 * MessengerCanvas.lineHeight));
			MessengerCanvas.manualScrolls.addElement("0");
			MessengerCanvas.contentHeights.addElement("0");
			// The new chat is the last element, so its index is size - 1.
			index = MessengerCanvas.chatIds.size() - 1;
		}

		// The second tab is shown as soon as there is more than one chat; this method never hides
		// it, removeCurrentChat and selectChat do.
		if (MessengerCanvas.chatIds.size() > 1)
		{
			MessengerCanvas.secondTabVisible = 1;
		}

		return index;
	}

	/**
	 * Drops the ten oldest lines of one chat from each of its five per-line Vectors, then resets
	 * that chat's scroll values; the chat must hold at least ten lines, which addMessage ensures
	 * by calling this only after a chat has grown past 45 lines.
	 */
	private static void trimMessages(int chatIndex)
	{
		for (int c = 0; c < 10; c++)
		{
			((Vector) MessengerCanvas.lineSenders.elementAt(chatIndex)).removeElementAt(0);
			((Vector) MessengerCanvas.lineTexts.elementAt(chatIndex)).removeElementAt(0);
			((Vector) MessengerCanvas.lineTextColors.elementAt(chatIndex)).removeElementAt(0);
			((Vector) MessengerCanvas.lineSenderColors.elementAt(chatIndex)).removeElementAt(0);
			((Vector) MessengerCanvas.lineFlags.elementAt(chatIndex)).removeElementAt(0);
		}

		MessengerCanvas.scrollPositions.setElementAt("" + (12 + 2 * MessengerCanvas.lineHeight), chatIndex);
		MessengerCanvas.manualScrolls.setElementAt("0", chatIndex);
	}

	/**
	 * Appends one line to a chat and decides what to repaint. Sender, text and both colours are
	 * stored in parallel per-line Vectors, a new line gets flag "0", and playAlert 1 plays the
	 * info sound when the sound flag is on. info lines from updatePresence come through here too.
	 */
	public static void addMessage(String sender, String text, String senderColor, String textColor, int chatIndex, int playAlert)
	{
		// repaintGuard is held at 1 while the chat data changes and dropped to 0 only around the
		// two partial repaint requests below.
		MessengerCanvas.repaintGuard = 1;

		// A presence status line is removed on the first message that arrives more than 4 seconds
		// after it was set; storing -1 stops this test from clearing later status lines too early.
		if ((System.currentTimeMillis() > 4000 + lastStatusTime) & lastStatusTime != -1)
		{
			lastStatusTime = -1;
			MessengerCanvas.statusText = "";
		}

		// Every added line, including info lines, raises the new-message counter shown in the
		// notice text.
		MessengerCanvas.newMessageCount++;
		MessengerCanvas.noticeText = MessengerCanvas.newMessageCount + " new msg(s)";
		// The size is read before the append, so the trim below runs when the chat had 45 lines
		// and now has 46; trimming leaves 36.
		int size = ((Vector) MessengerCanvas.lineSenders.elementAt(chatIndex)).size();
		((Vector) MessengerCanvas.lineSenders.elementAt(chatIndex)).addElement(sender);
		((Vector) MessengerCanvas.lineTexts.elementAt(chatIndex)).addElement(text);
		((Vector) MessengerCanvas.lineSenderColors.elementAt(chatIndex)).addElement(senderColor);
		((Vector) MessengerCanvas.lineTextColors.elementAt(chatIndex)).addElement(textColor);
		((Vector) MessengerCanvas.lineFlags.elementAt(chatIndex)).addElement("0");

		// featureFlags[2] is the flag saved under settings slot 5 by the settings command; the
		// sound plays only when both it and playAlert are 1.
		if (MessengerCanvas.featureFlags[2] == 1 & playAlert == 1)
		{
			AlertType.INFO.playSound(max99.dsp);
		}

		// Each new line resets the chat's scroll position to its initial value and clears the
		// manual scroll flag.
		MessengerCanvas.scrollPositions.setElementAt("" + (12 + 2 * MessengerCanvas.lineHeight), chatIndex);
		MessengerCanvas.manualScrolls.setElementAt("0", chatIndex);

		// A chat other than the current one is marked unread with "1"; it is a flag, not a count.
		if (MessengerCanvas.currentChat != chatIndex)
		{
			MessengerCanvas.unreadCounts.setElementAt("1", chatIndex);
		}

		if (size == 45)
		{
			trimMessages(chatIndex);
		}

		// The current chat gets a full repaint; otherwise only a strip is repainted: the bottom
		// line area when screen 7 is not showing, the top strip when it is.
		if (chatIndex == MessengerCanvas.currentChat)
		{
			max99.canv.repaint();
		}
		else if (MessengerCanvas.screenId != 7)
		{
			MessengerCanvas.repaintGuard = 0;
			// The strip starts one pixel above the last line, at screenHeight - lineHeight - 1,
			// and is lineHeight + 8 pixels high; with a 320-pixel screen and lineHeight 15 it
			// covers y 304 to 327.
			max99.canv.repaint(0, MessengerCanvas.screenHeight - MessengerCanvas.lineHeight - 1, MessengerCanvas.screenWidth, MessengerCanvas.lineHeight + 8);
			MessengerCanvas.repaintGuard = 1;
		}
		else
		{
			MessengerCanvas.repaintGuard = 0;
			max99.canv.repaint(0, 0, MessengerCanvas.screenWidth, MessengerCanvas.lineHeight + 8);
			MessengerCanvas.repaintGuard = 1;
		}
	}

	/**
	 * Applies a presence packet to MessengerCanvas.contactList, a ';'-separated list whose entries
	 * have the form name%d with a one-digit status. Mode 1 changes the status, mode 2 removes the
	 * contact and mode 3 appends a new entry; each mode rebuilds the online and offline arrays
	 * from the new text.
	 */
	private static void updatePresence(String contact, String status, int mode)
	{
		// A status that is not a number throws here; the exception reaches the catch in
		// handlePacket.
		int number = Integer.parseInt(status);

		// Status codes outside 1 to 5 are stored as "1".
		if (number > 5 || number < 1)
		{
			status = "1";
		}

		// The search includes the ';' before the name and the '%' after it so that only a whole
		// entry matches; a match at position 0 is not treated as found.
		int position = indexOf(MessengerCanvas.contactList, ";" + contact + "%");

		if (position > 0)
		{
			String before = MessengerCanvas.contactList.substring(0, position + 1);
			// The entry spans ';' + name + '%' + digit + ';', which is contact.length() + 4
			// characters from position; for "a;b;bob%2;x%1;" and bob, position is 3, before is
			// "a;b;" and after is "x%1;".
			String after = MessengerCanvas.contactList.substring(position + contact.length() + 4);

			if (mode == 1)
			{
				lastStatusTime = System.currentTimeMillis();
				// The entry is rebuilt with the new status between the kept text on either side,
				// and lastStatusTime starts the 4-second timer used by addMessage.
				MessengerCanvas.contactList = before + contact + "%" + status + ";" + after;
				parseContactList(MessengerCanvas.contactList);

				if (status.equals("1"))
				{
					MessengerCanvas.statusText = contact + " is online";
				}
				else if (status.equals("2"))
				{
					MessengerCanvas.statusText = contact + " is offline";
				}
				else if (status.equals("3"))
				{
					MessengerCanvas.statusText = contact + " is away";
				}
				else if (status.equals("4"))
				{
					MessengerCanvas.statusText = contact + " is busy";
				}
				else if (status.equals("5"))
				{
					MessengerCanvas.statusText = contact + " is not available";
				}

				// If a private chat with this contact is open, the status is also written into it
				// as an info line with colours "2" and "6".
				int index = findIndex(contact, MessengerCanvas.chatIds, 0);

				if (index != -1)
				{
					if (status.equals("1"))
					{
						addMessage("info", contact + " is online", "2", "6", index, 1);
					}
					else if (status.equals("2"))
					{
						addMessage("info", contact + " is offline", "2", "6", index, 1);
					}
					else if (status.equals("3"))
					{
						addMessage("info", contact + " is away", "2", "6", index, 1);
					}
					else if (status.equals("4"))
					{
						addMessage("info", contact + " is busy", "2", "6", index, 1);
					}
					else if (status.equals("5"))
					{
						addMessage("info", contact + " is not available", "2", "6", index, 1);
					}
				}
			}
			else if (mode == 2)
			{
				// Removing the entry also moves the selection kept for screen 5 up by one.
				MessengerCanvas.contactList = before + after;
				parseContactList(MessengerCanvas.contactList);
				MessengerCanvas.selectedIndices[5]--;
			}
		}

		// Mode 3 works even when no entry was found and does not check for an existing one; the
		// list must end with ';' for the appended entry to split correctly.
		if (mode == 3)
		{
			MessengerCanvas.contactList = MessengerCanvas.contactList + contact + "%" + status + ";";
			parseContactList(MessengerCanvas.contactList);
		}
	}

	/**
	 * Splits the contact list on ';', skips its first two entries, reads the last character of
	 * each remaining entry as the status digit and puts status 2 in the offline array and every
	 * other status in the online array. Both arrays are sorted and stored with the "%d" suffix
	 * still attached, which callers strip with length() - 2. The list must end with ';' for split
	 * to accept it.
	 */
	private static void parseContactList(String list)
	{
		Vector offline = new Vector();
		Vector online = new Vector();
		String entries[] = split(list, ';');

		for (int a = 2; a < entries.length; a++)
		{
			int status = Integer.parseInt(entries[a].substring(entries[a].length() - 1));

			if (status == 2)
			{
				offline.addElement(entries[a]);
			}
			else
			{
				online.addElement(entries[a]);
			}
		}

		String onlineEntries[] = new String[online.size()];
		String offlineEntries[] = new String[offline.size()];

		for (int a = 0; a < online.size(); a++)
		{
			onlineEntries[a] = online.elementAt(a).toString();
		}

		for (int a = 0; a < offline.size(); a++)
		{
			offlineEntries[a] = offline.elementAt(a).toString();
		}

		MessengerCanvas.onlineContacts = sortStrings(onlineEntries);
		MessengerCanvas.offlineContacts = sortStrings(offlineEntries);
		max99.canv.repaint();
	}

	/**
	 * Returns String.hashCode, which can be negative; scrambleText adds two of these and the int
	 * sum wraps on overflow.
	 */
	private static int hashString(String str)
	{
		return str.hashCode();
	}

	/**
	 * Replaces every literal occurrence of target, with no pattern syntax, by scanning the
	 * remaining text left to right; for example replaceAll("a-b-c", "-", "+") returns "a+b+c".
	 */
	public static String replaceAll(String text, String target, String replacement)
	{
		int i = 0;
		String rest = text;
		StringBuffer buffer = new StringBuffer();

		while ((i = rest.indexOf(target)) != (-1))
		{
			buffer.append(rest.substring(0, i) + replacement);
			rest = rest.substring(i + target.length());
		}

		buffer.append(rest);
		return buffer.toString();
	}

	/**
	 * Encodes the login challenge response. Mode 7 returns the hex digest of the text. Any other
	 * mode shifts each character by k plus its position, where positions 0 to 24 add their own
	 * index and later positions add 6; for "ab" with k 1 the result is "bd". Mode 6 also prefixes
	 * the decimal sum of the hash codes of the shifted and the original text.
	 */
	public static String scrambleText(String str, int k)
	{
		String result = "";

		if (k == 7)
		{
			return hashText(str);
		}

		for (int d = 0; d < str.length(); d++)
		{
			int shift;

			if (d < 25)
			{
				shift = d;
			}
			else
			{
				shift = 6;
			}

			result = result + (char) (str.charAt(d) + k + shift);
		}

		if (k == 6)
		{
			result = "" + (hashString(result) + hashString(str)) + result;
		}

		return result;
	}

	/**
	 * Splits text into the pieces that end with separator, keeping empty pieces: "x:y:" gives
	 * ["x", "y"] and "a;;b;" gives ["a", "", "b"]. The text must end with the separator, because
	 * characters after the last one would index past the array and throw. Text with no separator
	 * gives an empty array.
	 */
	public static String[] split(String text, char separator)
	{
		int count = 0;

		for (int d = 0; d < text.length(); d++)
		{
			if (text.charAt(d) == separator)
			{
				count = count + 1;
			}
		}

		// The count of separators is also the count of pieces, so an array of that size is
		// allocated and each slot starts as an empty string before characters are appended.
		if (count == 0)
		{
			return new String[]
			{
			};
		}

		String[] parts = new String[count];

		for (int d = 0; d < count; d++)
		{
			parts[d] = "";
		}

		int index = 0;

		for (int d = 0; d < text.length(); d++)
		{
			if (text.charAt(d) == separator)
			{
				index = index + 1;
			}
			else
			{
				parts[index] = parts[index] + text.charAt(d);
			}
		}

		return parts;
	}

	/**
	 * Returns field number field from a packet. The four-character type code is removed first,
	 * then the key PacketBuilder builds for that field number is located with indexOf, so the
	 * first occurrence wins.
	 */
	private static String extractField(String packet, int field)
	{
		packet = packet.substring(4);

		String key = PacketBuilder.appendPrefixedChar((char) field, new StringBuffer()).toString();

		int index = indexOf(packet, key);

		// the key is followed by a two-byte big-endian length and then the value
		int length = packet.charAt(index + 4) * 256 + packet.charAt(index + 5);

		// The value starts six characters after the key; for length characters with values 0 and 5
		// the length is 0 * 256 + 5 = 5 and the value is the five characters from index + 6.
		return packet.substring(index + 6, index + 6 + length);
	}

	/**
	 * Runs the UI action stored in MessengerCanvas.pendingAction. parts[0] picks a group, parts[1]
	 * usually the selected item, and where present parts[2] the menu level and parts[3] an extra
	 * value such as a name or an index. Most branches change screenId or menu flags, send a
	 * PacketBuilder packet through worker or start a helper thread, then repaint.
	 */
	public static void handleCommand()
	{
		String parts[] = null;

		// Actions starting with "-2" are split on '*' so that a URL in them can contain '='; every
		// other action is split on '='. The action must end with its separator for split, and an
		// action shorter than two characters makes substring throw.
		if (MessengerCanvas.pendingAction.substring(0, 2).equals("-2"))
		{
			parts = split(MessengerCanvas.pendingAction, '*');
		}
		else
		{
			parts = split(MessengerCanvas.pendingAction, '=');
		}

		if (parts[0].compareTo("0") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Group 0 item 0 starts the connection in loginMode 0 behind a "Sign up" dialog.
				// If start fails because the thread already ran, a new SocketThread is made and
				// started; a failure there shows the error message.
				try
				{
					worker.loginMode = 0;
					worker.start();
					showDialog("Sign up", "connecting...", "Back", "");
				}
				catch (Exception alreadyStarted)
				{
					try
					{
						worker = new SocketThread();
						worker.loginMode = 0;
						worker.start();
						showDialog("Sign up", "connecting...", "Back", "");
					}
					catch (Exception error)
					{
						showDialog("Error", "Error while sign up , reason : " + error.getMessage(), "Back", "");
					}
				}

				// The screen switches to 2 whatever the outcome of the start.
				MessengerCanvas.screenId = 2;
			}
		}
		else if (parts[0].compareTo("2") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Group 2 item 0 saves user id, password and two feature flags in settings slots 1
				// to 4 before connecting in loginMode 1; fields 5 and 6 are the values the "0002"
				// login packet later reads as id and password. Each save in this method runs
				// clear, then put, then save.
				MessengerCanvas.settingsStore.clear();
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[5], 1);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[6], 2);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.featureFlags[0], 3);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.featureFlags[1], 4);
				MessengerCanvas.settingsStore.save();

				try
				{
					worker.loginMode = 1;
					worker.start();
				}
				catch (Exception alreadyStarted)
				{
					try
					{
						worker = new SocketThread();
						worker.loginMode = 1;
						worker.start();
					}
					catch (Exception error)
					{
						showDialog("Error", error.getMessage(), "Back", "");
					}
				}
			}
			else if (parts[1].compareTo("1") == 0)
			{
				MessengerCanvas.screenId = 0;
				max99.canv.repaint();
			}
			else if (parts[1].compareTo("2") == 0)
			{
				MessengerCanvas.screenId = 3;
				max99.canv.repaint();
			}
			else if (parts[1].compareTo("3") == 0)
			{
				MessengerCanvas.screenId = 4;
				max99.canv.repaint();
			}
			else if (parts[1].compareTo("4") == 0)
			{
				// Item 4 sets needsCredentials, which makes the authenticate command send fields
				// 40 and 41 instead of the saved id and password.
				MessengerCanvas.needsCredentials = 1;
				MessengerCanvas.screenId = 1;
				max99.canv.repaint();
			}
		}
		else if (parts[0].compareTo("1") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Arms the one SMS that the server's "0005" reply will trigger.
				smsRequested = true;

				if (MessengerCanvas.needsCredentials == 1)
				{
					// Field 42 holds the authentication number, which the "0008" packet copies
					// from authNumber.
					worker.send(PacketBuilder.buildAuthenticate(MessengerCanvas.fieldValues[40], MessengerCanvas.fieldValues[41], MessengerCanvas.fieldValues[42]));
				}
				else
				{
					worker.send(PacketBuilder.buildAuthenticate(MessengerCanvas.fieldValues[5], MessengerCanvas.fieldValues[6], MessengerCanvas.fieldValues[42]));
				}

				showDialog("Info", "please wait ...", "", "Back");
			}
			else if (parts[1].compareTo("1") == 0)
			{
				// Back from authentication returns to screen 5, or to screen 2 when credentials
				// were being entered separately.
				MessengerCanvas.screenId = 5;

				if (MessengerCanvas.needsCredentials == 1)
				{
					MessengerCanvas.screenId = 2;
				}

				max99.canv.repaint();
			}
			else if (parts[1].compareTo("2") == 0)
			{
				showDialog("Help", "An sms will be sent from your sim card when you press 'Authenticate me' button, we will verify and authenticate your ID if no other ID is registered at the number.If you want to authenticate manually then send your authentication code to " + MessengerCanvas.supportNumber + " Your authentication code is :     " + MessengerCanvas.authCode + "        Please visit forum.messenger.example for more details", "", "Back");
			}

			// authPending is cleared for every item of group 1, including items no branch above
			// handles.
			MessengerCanvas.authPending = 0;
		}
		else if (parts[0].compareTo("3") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				MessengerCanvas.settingsStore.clear();
				// Group 3 item 0 saves the two address fields in settings slots 9 and 10, then
				// returns to screen 2.
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[7], 9);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[8], 10);
				MessengerCanvas.settingsStore.save();
				showDialog("Info", "IP Saved!", "", "Back");
				MessengerCanvas.screenId = 2;
				return;
			}
			else if (parts[1].compareTo("1") == 0)
			{
				// Item 1 looks up the address over HTTP with fetch mode 0; the other fetches in
				// this method use mode 1 or 2.
				HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.ipLookupUrl, 0);
				fetcher.start();
				return;
			}
		}
		else if (parts[0].compareTo("4") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Group 4 sends the user id in field 9 to the server's forgot.php page.
				HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "forgot.php?id=" + MessengerCanvas.fieldValues[9], 1);
				fetcher.start();
				return;
			}
		}
		else if (parts[0].compareTo("5") == 0)
		{
			// Group 5 is the contact screen: parts[2] 0 is the main list item, 1 opens a chat with
			// the contact named in parts[3], 2 opens that contact's action list, 3 is the top menu
			// and 4 a sub menu whose items depend on menuSelectedIndex.
			if (parts[2].compareTo("0") == 0)
			{
				if (parts[1].compareTo("0") == 0)
				{
					// The session token and the lower-cased user id are appended straight after
					// "s=" with no separator; the user id appears twice for the profile page.
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "profiles.php?s=" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase() + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (parts[1].compareTo("1") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "accounts.php?s=" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (parts[1].compareTo("2") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (parts[1].compareTo("3") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "offline.php?s=" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (parts[1].compareTo("4") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (parts[1].compareTo("5") == 0)
				{
					MessengerCanvas.screenId = 8;
					max99.canv.repaint();
					return;
				}
			}
			else if (parts[2].compareTo("1") == 0)
			{
				// parts[3] is the contact name; the chat is created as private if needed and
				// screen 7 is opened.
				int index = getOrAddChat(parts[3], 0);
				selectChat(index, 1);
				return;
			}
			else if (parts[2].compareTo("2") == 0)
			{
				// These item texts must match the strings that the "[list]" handler compares for
				// action code 46.
				MessengerCanvas.listItems = new String[]
					{
						"Send offline message", "Delete contact", "Check profile"
					};

				MessengerCanvas.listTitle = parts[3];
				MessengerCanvas.listActionCode = "46";
				// The list screen 20 starts scrolled to 12 + lineHeight with its first item
				// selected.
				MessengerCanvas.scrollOffsets[20] = 12 + MessengerCanvas.lineHeight;
				MessengerCanvas.selectedIndices[20] = 0;
				MessengerCanvas.screenId = 20;
				max99.canv.repaint();
				return;
			}
			else if (parts[2].compareTo("3") == 0)
			{
				if (parts[1].compareTo("0") == 0)
				{
					MessengerCanvas.screenId = 13;
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
				}
				else if (parts[1].compareTo("3") == 0)
				{
					MessengerCanvas.menuOpen = 0;
					MessengerCanvas.screenId = 8;
					max99.canv.repaint();
				}
				else if (parts[1].compareTo("5") == 0)
				{
					MessengerCanvas.menuOpen = 0;
					// worker.closed is set before the sign-out packet is sent.
					worker.closed = 1;
					worker.send(PacketBuilder.buildSignOut());
				}
				else if (parts[1].compareTo("6") == 0)
				{
					MessengerCanvas.midlet.exitMIDlet();
				}
				else
				{
					// Any other top-menu item opens its sub menu with the first entry selected.
					MessengerCanvas.subMenuOpen = 1;
					MessengerCanvas.subMenuSelectedIndex = 0;
					max99.canv.repaint();
				}
			}
			else if (parts[2].compareTo("4") == 0 & MessengerCanvas.menuSelectedIndex == 1)
			{
				if (parts[1].compareTo("0") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "profiles.php?s=" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase() + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}
				else if (parts[1].compareTo("1") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "accounts.php?s=" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}
				else if (parts[1].compareTo("2") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}
				else if (parts[1].compareTo("3") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "offline.php?s=" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}
				else if (parts[1].compareTo("4") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "" + MessengerCanvas.sessionToken + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}

				MessengerCanvas.menuOpen = 0;
				return;
			}
			else if (parts[2].compareTo("4") == 0 & MessengerCanvas.menuSelectedIndex == 2)
			{
				// The sub-menu position plus one becomes the presence code, so positions 0 to 4
				// send codes 1 to 5, the range updatePresence accepts.
				int item = Integer.parseInt(parts[1]);
				worker.send(PacketBuilder.buildPresence((item + 1) + ""));
				MessengerCanvas.menuOpen = 0;
				max99.canv.repaint();
				return;
			}
			else if (parts[2].compareTo("4") == 0 & MessengerCanvas.menuSelectedIndex == 4)
			{
				if (parts[1].compareTo("0") == 0)
				{
					MessengerCanvas.menuOpen = 0;
					MessengerCanvas.screenId = 9;
					max99.canv.repaint();
				}
				else if (parts[1].compareTo("1") == 0)
				{
					worker.send(PacketBuilder.buildBlockListRequest());
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
				}
				else if (parts[1].compareTo("2") == 0)
				{
					// clearChatState is called without closing the menu; only the repaint follows.
					MessengerCanvas.clearChatState();
					max99.canv.repaint();
				}
				else if (parts[1].compareTo("3") == 0)
				{
					MessengerCanvas.menuOpen = 0;
					MessengerCanvas.screenId = 27;
					max99.canv.repaint();
				}
				else if (parts[1].compareTo("4") == 0)
				{
					// In MIDP, setCurrent(null) asks for the application to be moved to the
					// background.
					max99.dsp.setCurrent(null);
				}
			}
		}
		else if (parts[0].compareTo("6") == 0)
		{
			// Group 6 is the room screen: parts[2] 0 pages room lists, 1 and 2 join the room in
			// parts[3], 3 is the top menu and 4 with menuSelectedIndex 0 opens screens 15, 16 or
			// 17.
			if (parts[2].compareTo("0") == 0)
			{
				if (parts[1].compareTo("0") == 0)
				{
					worker.send(PacketBuilder.buildMoreRoomsRequest());
				}
				else if (parts[1].compareTo("1") == 0)
				{
					worker.send(PacketBuilder.buildMorePlayRoomsRequest());
				}
			}
			else if (parts[2].compareTo("1") == 0)
			{
				worker.send(PacketBuilder.buildJoinRoom(parts[3]));
				return;
			}
			else if (parts[2].compareTo("2") == 0)
			{
				worker.send(PacketBuilder.buildJoinRoom(parts[3]));
			}
			else if (parts[2].compareTo("3") == 0)
			{
				if (parts[1].compareTo("1") == 0)
				{
					// The five favourite room names are copied into fields 17 to 21 for editing on
					// screen 11; group 11 sends those fields back and packet "0007" refreshes
					// roomNames.
					MessengerCanvas.fieldValues[17] = MessengerCanvas.roomNames[0];
					MessengerCanvas.fieldValues[18] = MessengerCanvas.roomNames[1];
					MessengerCanvas.fieldValues[19] = MessengerCanvas.roomNames[2];
					MessengerCanvas.fieldValues[20] = MessengerCanvas.roomNames[3];
					MessengerCanvas.fieldValues[21] = MessengerCanvas.roomNames[4];
					MessengerCanvas.screenId = 11;
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (parts[1].compareTo("2") == 0)
				{
					worker.send(PacketBuilder.buildRoomListRequest());
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (parts[1].compareTo("3") == 0)
				{
					worker.send(PacketBuilder.buildMoreRoomsRequest());
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (parts[1].compareTo("4") == 0)
				{
					worker.send(PacketBuilder.buildMorePlayRoomsRequest());
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (parts[1].compareTo("5") == 0)
				{
					MessengerCanvas.screenId = 18;
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else
				{
					MessengerCanvas.subMenuOpen = 1;
					MessengerCanvas.subMenuSelectedIndex = 0;
					max99.canv.repaint();
					return;
				}
			}
			else if (parts[2].compareTo("4") == 0 & MessengerCanvas.menuSelectedIndex == 0)
			{
				if (parts[1].compareTo("0") == 0)
				{
					MessengerCanvas.screenId = 15;
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (parts[1].compareTo("1") == 0)
				{
					MessengerCanvas.screenId = 16;
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (parts[1].compareTo("2") == 0)
				{
					MessengerCanvas.screenId = 17;
					MessengerCanvas.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
			}
		}
		else if (parts[0].compareTo("7") == 0)
		{
			// Group 7 is the chat screen menu, chosen by the current chat's type code; currentChat
			// must index an existing chat, or elementAt throws.
			if ((("" + MessengerCanvas.chatTypes.elementAt(MessengerCanvas.currentChat)).compareTo("p") == 0))
			{
				if (parts[2].compareTo("3") == 0)
				{
					if (parts[1].compareTo("1") == 0)
					{
						HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "profiles.php?s=" + MessengerCanvas.sessionToken + "" + MessengerCanvas.currentTarget.trim().toLowerCase() + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
						fetcher.start();
						MessengerCanvas.menuOpen = 0;
					}
					else if (parts[1].compareTo("2") == 0)
					{
						// The new CommandSet is kept in pictureThread so the "[picture]" command
						// can call capture on it.
						pictureThread = new CommandSet();
						pictureThread.start();
						MessengerCanvas.menuOpen = 0;
					}
					else if (parts[1].compareTo("3") == 0)
					{
						// sendMode is static and is set before the VoiceThread is built: 1 here,
						// where the target is the current chat, and 0 in group 25, which plays a
						// received message.
						VoiceThread.sendMode = 1;
						VoiceThread voiceThread = new VoiceThread(MessengerCanvas.currentTarget);
						Thread t = new Thread(voiceThread);
						t.start();
						MessengerCanvas.menuOpen = 0;
					}
					else if (parts[1].compareTo("4") == 0)
					{
						String names[] = new String[MessengerCanvas.onlineContacts.length];

						if (names.length > 0)
						{
							for (int i = 0; i < names.length; i++)
							{
								// Each online entry ends with '%' and a status digit, so the last
								// two characters are removed to leave the contact name.
								names[i] = MessengerCanvas.onlineContacts[i].substring(0, MessengerCanvas.onlineContacts[i].length() - 2);
							}

							MessengerCanvas.listItems = names;
							MessengerCanvas.listTitle = "Create group";
							MessengerCanvas.menuOpen = 0;
							MessengerCanvas.listActionCode = "45";
							// The current screen is kept in returnScreenId before switching to the
							// list screen 20; action code 45 makes the selected name start a group
							// chat.
							MessengerCanvas.returnScreenId = MessengerCanvas.screenId;
							MessengerCanvas.selectedIndices[20] = 0;
							MessengerCanvas.screenId = 20;
							max99.canv.repaint();
						}
						else
						{
							MessengerCanvas.menuOpen = 0;
							MessengerCanvas.subMenuSelectedIndex = 0;
							MessengerCanvas.screenId = 7;
							showDialog("Error", "You can't create group chat, None of your contacts is online", "", "Continue");
						}
					}
					else if (parts[1].compareTo("6") == 0)
					{
						removeCurrentChat();
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else
					{
						MessengerCanvas.subMenuOpen = 1;
						MessengerCanvas.subMenuSelectedIndex = 0;
						max99.canv.repaint();
					}
				}
				else if (parts[2].compareTo("4") == 0 & MessengerCanvas.menuSelectedIndex == 0)
				{
					if (parts[1].compareTo("0") == 0)
					{
						MessengerCanvas.screenId = 13;
						MessengerCanvas.menuOpen = 0;
						// Field 10 is prefilled with the chat partner so the add-contact form on
						// screen 13 needs no typing; group 13 sends and clears it.
						MessengerCanvas.fieldValues[10] = MessengerCanvas.currentTarget;
						max99.canv.repaint();
					}
					else if (parts[1].compareTo("1") == 0)
					{
						worker.send(PacketBuilder.buildBlock(MessengerCanvas.currentTarget, "0"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
				}

				// This test is a separate if, not part of the chain above, and handles the sub
				// menu opened when menuSelectedIndex is 5.
				if (parts[2].compareTo("4") == 0 & MessengerCanvas.menuSelectedIndex == 5)
				{
					if (parts[1].compareTo("0") == 0)
					{
						// The transcript is built as "sender : text" per line with "\n\r" between
						// lines and saved by a FileSaveThread under the name from formatDate plus
						// ".txt".
						int size = ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).size();
						String text = "";

						for (int u = 0; u < size; u++)
						{
							text = text + ((Vector) MessengerCanvas.lineSenders.elementAt(MessengerCanvas.currentChat)).elementAt(u) + " : " + ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).elementAt(u) + "\n\r";
						}

						String date = formatDate(new Date(System.currentTimeMillis()).toString());
						FileSaveThread saver = new FileSaveThread(text.getBytes(), date + ".txt");
						saver.start();
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (parts[1].compareTo("1") == 0)
					{
						MessengerCanvas.menuOpen = 0;
						int size = ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).size();

						if (size > 0)
						{
							// The last line of the chat is copied into messageBox, which is shown
							// with the canvas as its command listener so its commands come back to
							// the canvas.
							String lastText = (String) ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).elementAt(size - 1);
							MessengerCanvas.messageBox.setString(lastText);
							max99.curr = MessengerCanvas.messageBox;
							max99.dsp.setCurrent(MessengerCanvas.messageBox);
							MessengerCanvas.messageBox.setCommandListener(max99.canv);
						}
						else
						{
							showDialog("Error", "No text found on the current chat screen", "", "Continue");
						}
					}
				}
			}
			else if (("" + MessengerCanvas.chatTypes.elementAt(MessengerCanvas.currentChat)).compareTo("r") == 0)
			{
				if (parts[2].compareTo("3") == 0)
				{
					if (parts[1].compareTo("0") == 0)
					{
						// The second argument is the list action code the server echoes in packet
						// "0017"; here 40 kick, 41 private chat, 43 mute and 42 check profile,
						// each handled by the "[list]" branch once the user picks a name.
						worker.send(PacketBuilder.buildUserListRequest(MessengerCanvas.currentTarget, "40"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (parts[1].compareTo("1") == 0)
					{
						worker.send(PacketBuilder.buildUserListRequest(MessengerCanvas.currentTarget, "41"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (parts[1].compareTo("2") == 0)
					{
						worker.send(PacketBuilder.buildUserListRequest(MessengerCanvas.currentTarget, "43"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (parts[1].compareTo("3") == 0)
					{
						worker.send(PacketBuilder.buildUserListRequest(MessengerCanvas.currentTarget, "42"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (parts[1].compareTo("5") == 0)
					{
						showDialog("Leaving..", "Please wait..", "", "Continue");
						worker.send(PacketBuilder.buildLeaveRoom(MessengerCanvas.currentTarget));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else
					{
						MessengerCanvas.subMenuOpen = 1;
						MessengerCanvas.subMenuSelectedIndex = 0;
						max99.canv.repaint();
					}
				}
				else if (parts[2].compareTo("4") == 0)
				{
					if (parts[1].compareTo("0") == 0)
					{
						int size = ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).size();
						String text = "";

						for (int u = 0; u < size; u++)
						{
							text = text + ((Vector) MessengerCanvas.lineSenders.elementAt(MessengerCanvas.currentChat)).elementAt(u) + " : " + ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).elementAt(u) + "\n\r";
						}

						String date = formatDate(new Date(System.currentTimeMillis()).toString());
						FileSaveThread saver = new FileSaveThread(text.getBytes(), date + ".txt");
						saver.start();
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (parts[1].compareTo("1") == 0)
					{
						MessengerCanvas.menuOpen = 0;
						int size = ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).size();

						if (size > 0)
						{
							String lastText = (String) ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).elementAt(size - 1);
							MessengerCanvas.messageBox.setString(lastText);
							max99.curr = MessengerCanvas.messageBox;
							max99.dsp.setCurrent(MessengerCanvas.messageBox);
							MessengerCanvas.messageBox.setCommandListener(max99.canv);
						}
						else
						{
							showDialog("Error", "No text found on the current chat screen", "", "Continue");
						}
					}
					else if (parts[1].compareTo("2") == 0)
					{
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						worker.send(PacketBuilder.buildRoomHelp());
					}
				}

				// For room chats every sub-menu action with parts[2] "4" ends by opening the sub
				// menu again, after the item above has run.
				if (parts[2].compareTo("4") == 0)
				{
					MessengerCanvas.subMenuOpen = 1;
					max99.canv.repaint();
					return;
				}
			}
			else if (("" + MessengerCanvas.chatTypes.elementAt(MessengerCanvas.currentChat)).compareTo("g") == 0)
			{
				if (parts[2].compareTo("3") == 0)
				{
					if (parts[1].compareTo("0") == 0)
					{
						String names[] = new String[MessengerCanvas.onlineContacts.length];

						if (names.length > 0)
						{
							for (int i = 0; i < names.length; i++)
							{
								names[i] = MessengerCanvas.onlineContacts[i].substring(0, MessengerCanvas.onlineContacts[i].length() - 2);
							}

							MessengerCanvas.listItems = names;
							MessengerCanvas.listTitle = "Invite friend";
							MessengerCanvas.menuOpen = 0;
							MessengerCanvas.listActionCode = "49";
							MessengerCanvas.returnScreenId = MessengerCanvas.screenId;
							MessengerCanvas.selectedIndices[20] = 0;
							MessengerCanvas.screenId = 20;
							max99.canv.repaint();
							return;
						}
						else
						{
							MessengerCanvas.menuOpen = 0;
							MessengerCanvas.subMenuSelectedIndex = 0;
							MessengerCanvas.screenId = 7;
							showDialog("Error", "You can't invite this time, None of your contacts is online", "", "Continue");
							return;
						}
					}
					else if (parts[1].compareTo("1") == 0)
					{
						worker.send(PacketBuilder.buildUserListRequest(MessengerCanvas.currentTarget, "42"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (parts[1].compareTo("2") == 0)
					{
						worker.send(PacketBuilder.buildUserListRequest(MessengerCanvas.currentTarget, "41"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (parts[1].compareTo("4") == 0)
					{
						showDialog("Leaving..", "Please wait..", "", "Continue");
						worker.send(PacketBuilder.buildLeaveGroup(MessengerCanvas.currentTarget));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else
					{
						MessengerCanvas.subMenuOpen = 1;
						MessengerCanvas.subMenuSelectedIndex = 0;
						max99.canv.repaint();
						return;
					}
				}
				else if (parts[2].compareTo("4") == 0 & MessengerCanvas.menuSelectedIndex == 3)
				{
					if (parts[1].compareTo("0") == 0)
					{
						int size = ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).size();
						String text = "";

						for (int u = 0; u < size; u++)
						{
							text = text + ((Vector) MessengerCanvas.lineSenders.elementAt(MessengerCanvas.currentChat)).elementAt(u) + " : " + ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).elementAt(u) + "\n\r";
						}

						String date = formatDate(new Date(System.currentTimeMillis()).toString());
						FileSaveThread saver = new FileSaveThread(text.getBytes(), date + ".txt");
						saver.start();
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (parts[1].compareTo("1") == 0)
					{
						MessengerCanvas.menuOpen = 0;
						int size = ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).size();

						if (size > 0)
						{
							String lastText = (String) ((Vector) MessengerCanvas.lineTexts.elementAt(MessengerCanvas.currentChat)).elementAt(size - 1);
							MessengerCanvas.messageBox.setString(lastText);
							max99.curr = MessengerCanvas.messageBox;
							max99.dsp.setCurrent(MessengerCanvas.messageBox);
							MessengerCanvas.messageBox.setCommandListener(max99.canv);
						}
						else
						{
							showDialog("Error", "No text found on the current chat screen", "", "Continue");
						}
					}
				}
			}
			else if (("" + MessengerCanvas.chatTypes.elementAt(MessengerCanvas.currentChat)).compareTo("gr") == 0)
			{
				if (parts[2].compareTo("3") == 0)
				{
					if (parts[1].compareTo("0") == 0)
					{
						worker.send(PacketBuilder.buildUserListRequest(MessengerCanvas.currentTarget, "44"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (parts[1].compareTo("1") == 0)
					{
						// messageMode 1 is set before messageBox is shown.
						MessengerCanvas.messageMode = 1;
						MessengerCanvas.menuOpen = 0;
						max99.curr = MessengerCanvas.messageBox;
						max99.dsp.setCurrent(MessengerCanvas.messageBox);
						MessengerCanvas.messageBox.setCommandListener(max99.canv);
						return;
					}
					else if (parts[1].compareTo("3") == 0)
					{
						// The multi set commands pass a text of the form command#target together
						// with the id saved in field 26 by group 18.
						worker.send(PacketBuilder.buildMultiSet("join#" + MessengerCanvas.currentTarget, MessengerCanvas.fieldValues[26].toLowerCase().trim()));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (parts[1].compareTo("4") == 0)
					{
						MessengerCanvas.screenId = 18;
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (parts[1].compareTo("5") == 0)
					{
						worker.send(PacketBuilder.buildMultiSet("leave#" + MessengerCanvas.currentTarget, MessengerCanvas.fieldValues[26].toLowerCase().trim()));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else
					{
						MessengerCanvas.subMenuOpen = 1;
						MessengerCanvas.subMenuSelectedIndex = 0;
						max99.canv.repaint();
						return;
					}
				}
				else if (parts[2].compareTo("4") == 0)
				{
					if (parts[1].compareTo("0") == 0)
					{
						worker.send(PacketBuilder.buildUserListRequest(MessengerCanvas.currentTarget, "40"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (parts[1].compareTo("1") == 0)
					{
						worker.send(PacketBuilder.buildUserListRequest(MessengerCanvas.currentTarget, "41"));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (parts[1].compareTo("2") == 0)
					{
						showDialog("Leaving..", "Please wait..", "", "Continue");
						worker.send(PacketBuilder.buildLeaveRoom(MessengerCanvas.currentTarget));
						MessengerCanvas.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
				}
			}
		}
		else if (parts[0].compareTo("8") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				MessengerCanvas.settingsStore.clear();
				// Group 8 item 0 stores the feature and theme flags as text in the numbered
				// settings slots shown, then returns to screen 5 with its selection reset.
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.featureFlags[2], 5);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.featureFlags[3], 6);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.featureFlags[4], 7);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.featureFlags[5], 8);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.themeFlags[0], 11);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.themeFlags[1], 12);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.themeFlags[2], 13);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.themeFlags[3], 14);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.featureFlags[6], 17);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.themeFlags[4], 18);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.featureFlags[7], 29);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.featureFlags[8], 33);
				MessengerCanvas.settingsStore.save();
				showDialog("Info", "Settings saved!", "", "Continue");
				MessengerCanvas.screenId = 5;
				MessengerCanvas.selectedIndices[5] = 0;
				return;
			}
			else if (parts[1].compareTo("1") == 0)
			{
				MessengerCanvas.screenId = 23;
				max99.canv.repaint();
				return;
			}
			else if (parts[1].compareTo("2") == 0)
			{
				MessengerCanvas.screenId = 26;
				max99.canv.repaint();
				return;
			}
			else if (parts[1].compareTo("3") == 0)
			{
				MessengerCanvas.screenId = 28;
				max99.canv.repaint();
				return;
			}
		}
		else if (parts[0].compareTo("9") == 0)
		{
			// Group 9 sends an invitation SMS to the number in field 12, naming the sender from
			// field 22.
			SendMessageThread invitation = new SendMessageThread(MessengerCanvas.fieldValues[12], MessengerCanvas.fieldValues[22] + " invites you to join max99 mobile instant messenger, you can download max99 from wap.messenger.example");
			invitation.start();
			return;
		}
		else if (parts[0].compareTo("10") == 0)
		{
			// Group 10 works on the friend-request queue filled by packet "0015" and handles only
			// its newest entry: 0 accepts, 1 blocks, 2 ignores, 3 clears the queue and 4 sends a
			// block packet with "1", "1".
			if (parts[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildAddRequest(MessengerCanvas.requestSenders.elementAt(MessengerCanvas.requestSenders.size() - 1) + "", "", "0"));
				// removeElement drops the first element equal to that text, which is the newest
				// only when the text occurs once in the queue.
				MessengerCanvas.requestSenders.removeElement(MessengerCanvas.requestSenders.elementAt(MessengerCanvas.requestSenders.size() - 1) + "");
				MessengerCanvas.requestMessages.removeElement(MessengerCanvas.requestMessages.elementAt(MessengerCanvas.requestMessages.size() - 1) + "");
				MessengerCanvas.scrollOffsets[MessengerCanvas.screenId] = 12 + MessengerCanvas.lineHeight;
				showDialog("Message", "please wait..", "Back", "");

				if (MessengerCanvas.requestSenders.size() == 0)
				{
					// When the queue is empty the view returns to screen 5, or to screen 1 while
					// authentication is pending.
					MessengerCanvas.screenId = (MessengerCanvas.authPending == 0) ? 5 : 1;
				}
			}
			else if (parts[1].compareTo("1") == 0)
			{
				worker.send(PacketBuilder.buildBlock(MessengerCanvas.requestSenders.elementAt(MessengerCanvas.requestSenders.size() - 1) + "", "0"));
				MessengerCanvas.requestSenders.removeElement(MessengerCanvas.requestSenders.elementAt(MessengerCanvas.requestSenders.size() - 1) + "");
				MessengerCanvas.requestMessages.removeElement(MessengerCanvas.requestMessages.elementAt(MessengerCanvas.requestMessages.size() - 1) + "");
				MessengerCanvas.scrollOffsets[MessengerCanvas.screenId] = 12 + MessengerCanvas.lineHeight;
				showDialog("Message", "please wait..", "Back", "");

				if (MessengerCanvas.requestSenders.size() == 0)
				{
					MessengerCanvas.screenId = (MessengerCanvas.authPending == 0) ? 5 : 1;
				}
			}
			else if (parts[1].compareTo("2") == 0)
			{
				MessengerCanvas.requestSenders.removeElement(MessengerCanvas.requestSenders.elementAt(MessengerCanvas.requestSenders.size() - 1) + "");
				MessengerCanvas.requestMessages.removeElement(MessengerCanvas.requestMessages.elementAt(MessengerCanvas.requestMessages.size() - 1) + "");
				MessengerCanvas.scrollOffsets[MessengerCanvas.screenId] = 12 + MessengerCanvas.lineHeight;

				if (MessengerCanvas.requestSenders.size() == 0)
				{
					MessengerCanvas.screenId = (MessengerCanvas.authPending == 0) ? 5 : 1;
				}
			}
			else if (parts[1].compareTo("3") == 0)
			{
				MessengerCanvas.requestSenders.removeAllElements();
				MessengerCanvas.requestMessages.removeAllElements();
				MessengerCanvas.screenId = 5;
			}
			else if (parts[1].compareTo("4") == 0)
			{
				showDialog("Message", "please wait..", "Back", "");
				worker.send(PacketBuilder.buildBlock("1", "1"));
				MessengerCanvas.screenId = (MessengerCanvas.authPending == 0) ? 5 : 1;
			}

			// All group 10 items end with a repaint.
			max99.canv.repaint();
			return;
		}
		else if (parts[0].compareTo("11") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildFavouriteRooms(MessengerCanvas.fieldValues[17], MessengerCanvas.fieldValues[18], MessengerCanvas.fieldValues[19], MessengerCanvas.fieldValues[20], MessengerCanvas.fieldValues[21]));
				return;
			}
		}
		else if (parts[0].compareTo("13") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Group 13 sends the add request from fields 10 and 11 with flag "1" and clears
				// both fields for the next use.
				worker.send(PacketBuilder.buildAddRequest(MessengerCanvas.fieldValues[10], MessengerCanvas.fieldValues[11], "1"));
				MessengerCanvas.fieldValues[10] = "";
				MessengerCanvas.fieldValues[11] = "";
				showDialog("Message", "Your add request is being sent...", "Back", "");
				MessengerCanvas.screenId = 5;
				return;
			}
		}
		else if (parts[0].compareTo("15") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildJoinRoom(MessengerCanvas.fieldValues[23]));
				return;
			}
		}
		else if (parts[0].compareTo("16") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildCreateRoom(MessengerCanvas.fieldValues[24]));
				return;
			}
		}
		else if (parts[0].compareTo("17") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildSearchRooms(MessengerCanvas.fieldValues[25]));
				return;
			}
		}
		else if (parts[0].compareTo("18") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				MessengerCanvas.settingsStore.clear();
				// Group 18 item 0 stores the multi set id and password from fields 26 and 27 in
				// slots 15 and 16.
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.fieldValues[26], 15);
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.fieldValues[27], 16);
				MessengerCanvas.settingsStore.save();
				showDialog("Info", "Setup complete!", "", "Continue");
				return;
			}
			else if (parts[1].compareTo("1") == 0)
			{
				// The login URL is multiLoginUrl followed by the lower-cased, trimmed id, "&pass="
				// and password, and "&regid=" and the user id, fetched with mode 2.
				HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.multiLoginUrl + "" + MessengerCanvas.fieldValues[26].toLowerCase().trim() + "&pass=" + MessengerCanvas.fieldValues[27].toLowerCase().trim() + "&regid=" + MessengerCanvas.fieldValues[5].toLowerCase().trim(), 2);
				fetcher.start();
				// The next screen is 7 when at least one chat exists, otherwise 6.
				MessengerCanvas.screenId = (MessengerCanvas.lineSenders.size() > 0) ? 7 : 6;
				showDialog("Info", "Multi set login command executed successfully", "", "Continue");
				return;
			}
			else if (parts[1].compareTo("2") == 0)
			{
				worker.send(PacketBuilder.buildMultiSet("", MessengerCanvas.fieldValues[26].toLowerCase().trim()));
				MessengerCanvas.screenId = (MessengerCanvas.lineSenders.size() > 0) ? 7 : 6;
				showDialog("Info", "Your multi set disconnected", "", "Continue");
				return;
			}
			else if (parts[1].compareTo("3") == 0)
			{
				showDialog("Help", "Create 12 IDs , like max1, max2, max3 ....max12, don't make ids like max01 , max02 etc, your IDs must contain digits 1 to 12 in the end, then put first id in the setup alongwith password of all IDs, note that password of all ids in your kick series should be same, you can Login/Logout your multi IDs from the setup section.", "Continue", "");
				return;
			}
		}
		else if (parts[0].compareTo("22") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Group 22 sends an offline message to the contact in field 28 with the text in
				// field 29, then clears both; field 28 is set by the "Send offline message" list
				// item.
				worker.send(PacketBuilder.buildOfflineMessage(MessengerCanvas.fieldValues[28], MessengerCanvas.fieldValues[29]));
				MessengerCanvas.fieldValues[28] = "";
				MessengerCanvas.fieldValues[29] = "";
				return;
			}
		}
		else if (parts[0].compareTo("23") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				MessengerCanvas.settingsStore.clear();
				// Group 23 stores the ten quick-text fields 30 to 39 in slots 19 to 28.
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[30], 19);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[31], 20);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[32], 21);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[33], 22);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[34], 23);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[35], 24);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[36], 25);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[37], 26);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[38], 27);
				MessengerCanvas.settingsStore.put(MessengerCanvas.fieldValues[39], 28);
				MessengerCanvas.settingsStore.save();
				MessengerCanvas.screenId = 8;
				showDialog("Info", "QText Setup complete!", "", "Continue");
				return;
			}
		}
		else if (parts[0].compareTo("24") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Group 24 loads the picture whose URL is in parts[2], with loader mode -1 for
				// item 0 and -2 for item 1.
				ImageLoaderThread loader = new ImageLoaderThread(parts[2], -1);
				loader.start();
				showDialog("Message", "Picture is being loaded please wait.", "Back", "");
				return;
			}
			else if (parts[1].compareTo("1") == 0)
			{
				ImageLoaderThread loader = new ImageLoaderThread(parts[2], -2);
				loader.start();
				showDialog("Message", "Picture is being loaded please wait.", "Back", "");
				return;
			}
			else if (parts[1].compareTo("2") == 0)
			{
				MessengerCanvas.screenId = 5;
				max99.canv.repaint();
				return;
			}
		}
		else if (parts[0].compareTo("25") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				VoiceThread.sendMode = 0;
				VoiceThread voiceThread = new VoiceThread("");
				Thread t = new Thread(voiceThread);
				// The source URL is set on the runnable before the thread starts, so run sees it.
				voiceThread.source = parts[2];
				t.start();
				showDialog("Message", "Voice message is being loaded please wait.", "Back", "");
				return;
			}
			else if (parts[1].compareTo("1") == 0)
			{
				MessengerCanvas.screenId = 5;
				max99.canv.repaint();
				return;
			}
		}
		else if (parts[0].compareTo("26") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Both soft-key codes must be filled in; they are saved in slots 30 and 31 and
				// take effect immediately.
				if (MessengerCanvas.fieldValues[43].compareTo("") == 0 || MessengerCanvas.fieldValues[44].compareTo("") == 0)
				{
					showDialog("Message", "Please fill complete details", "Back", "");
					return;
				}
				else
				{
					MessengerCanvas.settingsStore.clear();
					MessengerCanvas.settingsStore.put("" + MessengerCanvas.fieldValues[43], 30);
					MessengerCanvas.settingsStore.put("" + MessengerCanvas.fieldValues[44], 31);
					MessengerCanvas.settingsStore.save();
					MessengerCanvas.leftSoftKeyCode = MessengerCanvas.fieldValues[43];
					MessengerCanvas.rightSoftKeyCode = MessengerCanvas.fieldValues[44];
					MessengerCanvas.screenId = 8;
					showDialog("Message", "Key mapping complete", "Back", "");
					return;
				}
			}
			else if (parts[1].compareTo("1") == 0)
			{
				MessengerCanvas.screenId = 5;
				max99.canv.repaint();
				return;
			}
		}
		else if (parts[0].compareTo("27") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Group 27 opens a private chat with the name typed in field 45, lower-cased and
				// trimmed.
				int index = getOrAddChat(MessengerCanvas.fieldValues[45].toLowerCase().trim(), 0);
				selectChat(index, 1);
				return;
			}
		}
		else if (parts[0].compareTo("28") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				MessengerCanvas.settingsStore.clear();
				// Group 28 saves field 46 in slot 32.
				MessengerCanvas.settingsStore.put("" + MessengerCanvas.fieldValues[46], 32);
				MessengerCanvas.settingsStore.save();
				MessengerCanvas.screenId = 8;
				showDialog("Message", "Setting saved", "Back", "");
				return;
			}
		}
		else if (parts[0].compareTo("-1") == 0)
		{
			// Group -1 handles generic form widgets by parts[2]: a checkbox toggles featureFlags
			// at the index in parts[3], a group toggles sectionVisible there, a textbox shows the
			// focused TextBox, and a list runs the action whose code is in parts[1] on the chosen
			// item text in parts[3].
			if (parts[2].compareTo("[checkbox]") == 0)
			{
				int i = Integer.parseInt(parts[3]);

				if (MessengerCanvas.featureFlags[i] == 0)
				{
					MessengerCanvas.featureFlags[i] = 1;
				}
				else
				{
					MessengerCanvas.featureFlags[i] = 0;
				}
			}
			else if (parts[2].compareTo("[group]") == 0)
			{
				int i = Integer.parseInt(parts[3]);

				if (MessengerCanvas.sectionVisible[i] == 0)
				{
					MessengerCanvas.sectionVisible[i] = 1;
				}
				else
				{
					MessengerCanvas.sectionVisible[i] = 0;
				}
			}
			else if (parts[2].compareTo("[textbox]") == 0)
			{
				max99.curr = MessengerCanvas.textBoxes[MessengerCanvas.focusedTextBoxIndex];
				max99.dsp.setCurrent(MessengerCanvas.textBoxes[MessengerCanvas.focusedTextBoxIndex]);
				MessengerCanvas.textBoxes[MessengerCanvas.focusedTextBoxIndex].setCommandListener(max99.canv);
			}
			else if (parts[2].compareTo("[list]") == 0)
			{
				// List results return to screen 7 unless a branch below sets another screen.
				MessengerCanvas.screenId = 7;

				if (parts[1].compareTo("40") == 0)
				{
					worker.send(PacketBuilder.buildKick(MessengerCanvas.currentTarget, parts[3]));
				}
				else if (parts[1].compareTo("41") == 0)
				{
					int index = getOrAddChat(parts[3], 0);
					selectChat(index, 1);
				}
				else if (parts[1].compareTo("42") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "profiles.php?s=" + MessengerCanvas.sessionToken + "" + parts[3].trim().toLowerCase() + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					MessengerCanvas.menuOpen = 0;
				}
				else if (parts[1].compareTo("43") == 0)
				{
					worker.send(PacketBuilder.buildMute(MessengerCanvas.currentTarget, parts[3]));
				}
				else if (parts[1].compareTo("44") == 0)
				{
					worker.send(PacketBuilder.buildMultiSet("kick#" + MessengerCanvas.currentTarget + "%" + parts[3], MessengerCanvas.fieldValues[26].toLowerCase().trim()));
				}
				else if (parts[1].compareTo("45") == 0)
				{
					worker.send(PacketBuilder.buildGroupChat(parts[3], MessengerCanvas.currentTarget));
				}
				else if (parts[1].compareTo("46") == 0)
				{
					// Action 46 comes from the contact action list, whose title is the contact
					// name; the chosen item text selects the action.
					MessengerCanvas.screenId = 5;

					if (parts[3].compareTo("Chat") == 0)
					{
						int index = getOrAddChat(MessengerCanvas.listTitle, 0);
						selectChat(index, 1);
					}
					else if (parts[3].compareTo("Send offline message") == 0)
					{
						MessengerCanvas.screenId = 22;
						MessengerCanvas.fieldValues[28] = MessengerCanvas.listTitle;
					}
					else if (parts[3].compareTo("Send picture") == 0)
					{
						MessengerCanvas.currentTarget = MessengerCanvas.listTitle;
						pictureThread = new CommandSet();
						pictureThread.start();
						MessengerCanvas.screenId = 5;
					}
					else if (parts[3].compareTo("Send voice message") == 0)
					{
						MessengerCanvas.currentTarget = MessengerCanvas.listTitle;
						VoiceThread.sendMode = 1;
						VoiceThread voiceThread = new VoiceThread(MessengerCanvas.currentTarget);
						Thread t = new Thread(voiceThread);
						t.start();
						MessengerCanvas.screenId = 5;
					}
					else if (parts[3].compareTo("Delete contact") == 0)
					{
						worker.send(PacketBuilder.buildDeleteContact(MessengerCanvas.listTitle));
					}
					else if (parts[3].compareTo("Check profile") == 0)
					{
						HttpFetchThread fetcher = new HttpFetchThread(MessengerCanvas.serverUrl + "profiles.php?s=" + MessengerCanvas.sessionToken + "" + MessengerCanvas.listTitle.trim().toLowerCase() + "" + MessengerCanvas.fieldValues[5].trim().toLowerCase(), 1);
						fetcher.start();
					}
				}
				else if (parts[1].compareTo("47") == 0)
				{
					// With keypad typing active and featureFlags[7] set, the chosen symbol goes
					// into typedText; otherwise it is appended to messageBox, which is then shown.
					if (MessengerCanvas.keypadTyping == 1 & MessengerCanvas.featureFlags[7] == 1)
					{
						MessengerCanvas.typedText = MessengerCanvas.typedText + parts[3];
						MessengerCanvas.screenId = 7;
						max99.canv.repaint();
						return;
					}

					String text = MessengerCanvas.messageBox.getString();
					MessengerCanvas.messageBox.setString(text + parts[3]);
					max99.curr = MessengerCanvas.messageBox;
					max99.dsp.setCurrent(MessengerCanvas.messageBox);
					MessengerCanvas.messageBox.setCommandListener(max99.canv);
				}
				else if (parts[1].compareTo("48") == 0)
				{
					// Room entries carry a bracketed prefix followed by one character before the
					// name; for "[12] Lobby" the room joined is "Lobby".
					int index = parts[3].indexOf("]");
					String room = parts[3].substring(index + 2);
					worker.send(PacketBuilder.buildJoinRoom(room));
				}
				else if (parts[1].compareTo("49") == 0)
				{
					worker.send(PacketBuilder.buildInvite(MessengerCanvas.currentTarget, parts[3]));
				}
				else if (parts[1].compareTo("50") == 0)
				{
					if (parts[3].compareTo("Send") == 0)
					{
						// Send only sends when some text has been typed, and leaves keypad typing
						// afterwards.
						if (MessengerCanvas.typedText.compareTo("") != 0)
						{
							MessengerCanvas.sendMessage(1);
							MessengerCanvas.keypadTyping = 0;
						}
					}
					else if (parts[3].compareTo("Add emoticon") == 0)
					{
						MessengerCanvas.screenId = 21;
						max99.canv.repaint();
					}
					else if (parts[3].compareTo("Add QText") == 0)
					{
						MessengerCanvas.openQuickTextEditor();
						max99.canv.repaint();
					}
					else if (parts[3].compareTo("Insert symbol") == 0)
					{
						// Insert symbol moves the typed text into messageBox and shows it, leaving
						// keypad typing.
						MessengerCanvas.keypadTyping = 0;
						MessengerCanvas.messageBox.setString(MessengerCanvas.typedText);
						max99.curr = MessengerCanvas.messageBox;
						max99.dsp.setCurrent(MessengerCanvas.messageBox);
						MessengerCanvas.messageBox.setCommandListener(max99.canv);
					}
				}
				else if (parts[1].compareTo("51") == 0)
				{
					worker.send(PacketBuilder.buildBlock(parts[3], "2"));
				}
			}

			// All widget actions of group -1 end with a repaint.
			max99.canv.repaint();
			return;
		}
		else if (parts[0].compareTo("[radio]") == 0)
		{
			// A radio group sets themeFlags from index first to last inclusive, 1 for the selected
			// index and 0 for the rest; for first 0, last 3 and selected 2 the flags become 0, 0,
			// 1, 0.
			int first = Integer.parseInt(parts[2]);
			int last = Integer.parseInt(parts[3]);
			int selected = Integer.parseInt(parts[1]);

			for (int i = first; i < last + 1; i++)
			{
				if (i == selected)
				{
					MessengerCanvas.themeFlags[i] = 1;
				}
				else
				{
					MessengerCanvas.themeFlags[i] = 0;
				}
			}

			max99.canv.repaint();
			return;
		}
		else if (parts[0].compareTo("[picture]") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// pictureThread must have been created by an earlier picture command before a
				// capture is requested.
				pictureThread.capture();
			}
		}
		else if (parts[0].compareTo("-2") == 0)
		{
			if (parts[1].compareTo("0") == 0)
			{
				// Item 0 fetches the URL in parts[2] over HTTP; item 1 hands it to the platform
				// with platformRequest and shows the error text if that fails.
				HttpFetchThread fetcher = new HttpFetchThread(parts[2], 1);
				fetcher.start();
				return;
			}
			else if (parts[1].compareTo("1") == 0)
			{
				try
				{
					MessengerCanvas.midlet.platformRequest(parts[2]);
				}
				catch (Exception error)
				{
					showDialog("Error", "Error while opening browser, reason : " + error.getMessage(), "", "Back");
					return;
				}
			}
		}
	}

	/**
	 * Runs one server packet, chosen by its four-character type code, by writing its fields into
	 * MessengerCanvas, replying through worker or starting helper threads. Any exception raised in
	 * a branch is caught at the end and reported as "Incorrect data packet" in the notice text.
	 * Type codes with no branch are ignored.
	 */
	public static void handlePacket(String packet)
	{
		try
		{
			// indexOf equal to 0 means the packet starts with the code.
			if (indexOf(packet, "0001") == 0)
			{
				String code = extractField(packet, 1);
				String title = extractField(packet, 2);
				String text = extractField(packet, 3);
				String imageUrl = "";

				// Codes 15 and 16 also carry an image URL in field 4, which is loaded with mode
				// -1.
				if (code.compareTo("15") == 0)
				{
					imageUrl = extractField(packet, 4);
					ImageLoaderThread loader = new ImageLoaderThread(imageUrl, -1);
					loader.start();
				}
				else
				{
					if (code.compareTo("16") == 0)
					{
						imageUrl = extractField(packet, 4);
						ImageLoaderThread loader = new ImageLoaderThread(imageUrl, -1);
						loader.start();
					}
				}

				// The parsed number is not used; a code that is not a number throws here, so the
				// dialog is not shown, though an image load already started keeps running.
				Integer.parseInt(code);

				showDialog(title, text, "", "Continue");
			}
			else if (indexOf(packet, "0002") == 0)
			{
				// The login challenge: the reply is field 1 followed by the saved password,
				// encoded by scrambleText with the mode from field 3, and sent with the user id
				// and featureFlags[1].
				String password = MessengerCanvas.fieldValues[6].trim();
				String response = extractField(packet, 1) + password;
				MessengerCanvas.sessionToken = extractField(packet, 2);
				// sessionKey must be derived here, while sessionToken still holds the server's
				// value from field 2, because the next statements replace it.
				sessionKey = hashText(password + "max99" + MessengerCanvas.fieldValues[5].trim().toUpperCase() + MessengerCanvas.sessionToken);
				sessionKey = sessionKey.substring(20);
				// The session token used in HTTP URLs becomes the hex digest of the password
				// followed by the lower-cased user id.
				MessengerCanvas.sessionToken = hashText(password + MessengerCanvas.fieldValues[5].trim().toLowerCase());
				int mode = Integer.parseInt(extractField(packet, 3));
				response = scrambleText(response, mode);
				worker.send(PacketBuilder.buildLogin(MessengerCanvas.fieldValues[5], response, MessengerCanvas.featureFlags[1] + ""));
				return;
			}
			else if (indexOf(packet, "0003") == 0)
			{
				String result = extractField(packet, 1);

				// Only result "1" is handled: contacts are requested and, on the first success
				// only, the repaint timer is scheduled every 680 ms from now and the keep-alive
				// timer every 1000 ms after a 1000 ms delay.
				if (result.compareTo("1") == 0)
				{
					showDialog("Login", "Downloading contacts...", "", "Back");
					worker.send(PacketBuilder.buildContactListRequest("dddd"));

					if (timersStarted == 0)
					{
						MessengerCanvas.repaintTimer.schedule(MessengerCanvas.repaintTask, 0, 680);
						MessengerCanvas.keepAliveTimer.schedule(MessengerCanvas.keepAliveTask, 1000, 1000);
						timersStarted = 1;
					}

					return;
				}
			}
			else if (indexOf(packet, "0004") == 0)
			{
				// The contact list is stored and parsed, the room list requested, and the view
				// moves to screen 5.
				MessengerCanvas.contactList = extractField(packet, 1);
				parseContactList(MessengerCanvas.contactList);
				worker.send(PacketBuilder.buildRoomListRequest());
				MessengerCanvas.screenId = 5;
				max99.canv.repaint();
				// The emoticon sheet comes from ImageCache when it holds an entry; otherwise it is
				// loaded from the server's e.png with loader mode -3, and packet "0024" forces
				// that reload.
				Image sheet = ImageCache.get("MAX99", "");

				if (sheet == null)
				{
					ImageLoaderThread loader = new ImageLoaderThread(MessengerCanvas.serverUrl + "e.png", -3);
					loader.start();
				}
				else
				{
					MessengerCanvas.emotesSheet = sheet;
					// Each row loop steps x by 14, so emoticon 9 is the third tile of the second
					// row, taken from x 28 and y 14; the five loops fill emoticonImages 0 to 34.
					int x = 0;
					int tile = 14;

					// the sheet holds 5 rows of 7 emoticons, 14x14 pixels each
					for (int i = 0; i < 7; i++)
					{
						MessengerCanvas.emoticonImages[i] = Image.createImage(MessengerCanvas.emotesSheet, x, 0, tile, tile, 0);
						x = x + tile;
					}

					x = 0;

					for (int i = 7; i < 14; i++)
					{
						MessengerCanvas.emoticonImages[i] = Image.createImage(MessengerCanvas.emotesSheet, x, tile, tile, tile, 0);
						x = x + tile;
					}

					x = 0;

					for (int i = 14; i < 21; i++)
					{
						MessengerCanvas.emoticonImages[i] = Image.createImage(MessengerCanvas.emotesSheet, x, tile * 2, tile, tile, 0);
						x = x + tile;
					}

					x = 0;

					for (int i = 21; i < 28; i++)
					{
						MessengerCanvas.emoticonImages[i] = Image.createImage(MessengerCanvas.emotesSheet, x, tile * 3, tile, tile, 0);
						x = x + tile;
					}

					x = 0;

					for (int i = 28; i < 35; i++)
					{
						MessengerCanvas.emoticonImages[i] = Image.createImage(MessengerCanvas.emotesSheet, x, tile * 4, tile, tile, 0);
						x = x + tile;
					}

					return;
				}

				return;
			}
			else if (indexOf(packet, "0005") == 0)
			{
				// Field 1 becomes the number and field 2 the SMS text; one SMS is sent only if the
				// user asked to authenticate, and the view returns to screen 5 either way.
				MessengerCanvas.adminNumber = extractField(packet, 1);
				String text = extractField(packet, 2);

				if (smsRequested)
				{
					smsRequested = false;
					SendMessageThread sender = new SendMessageThread(MessengerCanvas.adminNumber, text);
					sender.start();
				}
				MessengerCanvas.screenId = 5;
				return;
			}
			else if (indexOf(packet, "0006") == 0)
			{
				// The room list text is stored unparsed for the canvas to display.
				MessengerCanvas.roomList = extractField(packet, 1);
				max99.canv.repaint();
				return;
			}
			else if (indexOf(packet, "0007") == 0)
			{
				// Fields 1 to 5 are the five favourite room names.
				MessengerCanvas.roomNames[0] = extractField(packet, 1);
				MessengerCanvas.roomNames[1] = extractField(packet, 2);
				MessengerCanvas.roomNames[2] = extractField(packet, 3);
				MessengerCanvas.roomNames[3] = extractField(packet, 4);
				MessengerCanvas.roomNames[4] = extractField(packet, 5);
				showDialog("Info", "Your favourite rooms have been updated successfully", "", "Back");
				max99.canv.repaint();
				return;
			}
			else if (indexOf(packet, "0008") == 0)
			{
				// Server configuration: serverUrl prefixes the HTTP page names used in
				// handleCommand, supportNumber appears in the authentication help text, and
				// authNumber is copied into field 42 for the authenticate command.
				MessengerCanvas.serverUrl = extractField(packet, 1);
				MessengerCanvas.supportNumber = extractField(packet, 2);
				MessengerCanvas.authNumber = extractField(packet, 3);
				MessengerCanvas.multiLoginUrl = extractField(packet, 4);
				MessengerCanvas.fieldValues[42] = MessengerCanvas.authNumber;
				return;
			}
			else if (indexOf(packet, "0009") == 0)
			{
				// The authentication code is stored for the help dialog, screen 1 is shown and
				// needsCredentials is cleared so the saved id and password are used.
				MessengerCanvas.authCode = extractField(packet, 1);
				MessengerCanvas.screenId = 1;
				MessengerCanvas.authPending = 1;
				MessengerCanvas.needsCredentials = 0;
				max99.canv.repaint();
				return;
			}
			else if (indexOf(packet, "0010") == 0)
			{
				// Field 2 is the chat type code 0 to 3 that getOrAddChat accepts; the chat is
				// selected and screen 7 opened.
				String name = extractField(packet, 1);
				String type = extractField(packet, 2);
				int index = getOrAddChat(name, Integer.parseInt(type));
				selectChat(index, 1);
				return;
			}
			else if (indexOf(packet, "0011") == 0)
			{
				String sender = extractField(packet, 1);
				String text = extractField(packet, 3);
				String chat = extractField(packet, 2);
				String style = extractField(packet, 4);
				// Field 4 has the form senderColour:textColour:chatType; with a ':' appended it
				// splits into exactly three parts, so "3:1:1" gives colours "3" and "1" in a room
				// chat. Any other count drops the packet.
				String styleParts[] = split(style + ":", ':');

				if (styleParts.length != 3)
				{
					return;
				}

				int type = Integer.parseInt(styleParts[2]);

				// A message whose sender equals the lower-cased own user id and whose text colour
				// is "0" is dropped.
				if (MessengerCanvas.fieldValues[5].toLowerCase().compareTo(sender) == 0 && styleParts[1].compareTo("0") == 0)
				{
					return;
				}

				int index = getOrAddChat(chat, type);
				addMessage(sender, text, styleParts[0], styleParts[1], index, 1);
				return;
			}
			else if (indexOf(packet, "0012") == 0)
			{
				String sender = extractField(packet, 1);
				String text = extractField(packet, 3);
				String group = extractField(packet, 2);
				String style = extractField(packet, 4);
				// Group messages carry only the two colours, so their style must split into
				// exactly two parts; the chat type is always group.
				String styleParts[] = split(style + ":", ':');

				if (styleParts.length != 2)
				{
					return;
				}

				if (MessengerCanvas.fieldValues[5].toLowerCase().compareTo(sender) == 0 && styleParts[1].compareTo("0") == 0)
				{
					return;
				}

				int index = getOrAddChat(group, 2);
				addMessage(sender, text, styleParts[0], styleParts[1], index, 1);
				return;
			}
			else if (indexOf(packet, "0013") == 0)
			{
				String group = extractField(packet, 1);
				String user = extractField(packet, 2);

				// A join notice opens the group chat only when the joining user is the signed-in
				// user.
				if (user.equals(MessengerCanvas.fieldValues[5].toLowerCase().trim()))
				{
					int index = getOrAddChat(group, 2);
					selectChat(index, 1);
				}

				return;
			}
			else if (indexOf(packet, "0014") == 0)
			{
				// The field is read but not used; the chat removed is the current one, and the
				// popup is closed.
				extractField(packet, 1);
				removeCurrentChat();
				MessengerCanvas.popupVisible = 0;
				max99.canv.repaint();
				return;
			}
			else if (indexOf(packet, "0015") == 0)
			{
				// Friend requests are queued with their sender and message in two parallel
				// Vectors, which group 10 of handleCommand pops from the end.
				MessengerCanvas.screenId = 10;
				MessengerCanvas.requestMessages.addElement("" + extractField(packet, 2));
				MessengerCanvas.requestSenders.addElement("" + extractField(packet, 1));
				max99.canv.repaint();
				return;
			}
			else if (indexOf(packet, "0016") == 0)
			{
				String sender = extractField(packet, 1);
				String text = extractField(packet, 2);
				String style = extractField(packet, 3);
				String styleParts[] = split(style + ":", ':');

				if (styleParts.length == 2)
				{
					if (MessengerCanvas.fieldValues[5].toLowerCase().compareTo(sender) == 0 && styleParts[1].compareTo("0") == 0)
					{
						return;
					}

					int index = getOrAddChat(sender, 0);
					addMessage(sender, text, styleParts[0], styleParts[1], index, 1);
					return;
				}

				return;
			}
			else if (indexOf(packet, "0017") == 0)
			{
				// Field 2 is a comma-separated name list that must end with ','; field 3 is the
				// list action code that the "[list]" branch of handleCommand later runs on the
				// chosen name.
				String items = extractField(packet, 2);
				String title = extractField(packet, 1);
				MessengerCanvas.listActionCode = extractField(packet, 3);
				int listId = Integer.parseInt(MessengerCanvas.listActionCode);
				String names[] = split(items, ',');

				// Codes without a title here keep the previous listTitle.
				if (listId == 41)
				{
					MessengerCanvas.listTitle = "Private chat";
				}
				else if (listId == 40)
				{
					MessengerCanvas.listTitle = "Kick user";
				}
				else if (listId == 42)
				{
					MessengerCanvas.listTitle = "Check profile";
				}
				else if (listId == 43)
				{
					MessengerCanvas.listTitle = "Mute user";
				}
				else if (listId == 44)
				{
					MessengerCanvas.listTitle = "Kick user";
				}
				else if (listId == 48)
				{
					MessengerCanvas.listTitle = "Join Room";
				}
				else if (listId == 51)
				{
					MessengerCanvas.listTitle = "Unblock user";
				}

				MessengerCanvas.returnScreenId = MessengerCanvas.screenId;
				MessengerCanvas.menuOpen = 0;
				MessengerCanvas.scrollOffsets[20] = 12 + MessengerCanvas.lineHeight;
				MessengerCanvas.selectedIndices[20] = 0;
				MessengerCanvas.screenId = 20;
				MessengerCanvas.listItems = names;
				max99.canv.repaint();
				return;
			}
			else if (indexOf(packet, "0018") == 0)
			{
				try
				{
					// The streams and socket are closed before the references are cleared; if any
					// close throws, the method returns with the references and the screen
					// unchanged.
					worker.input.close();
					worker.output.close();
					worker.socket.close();
					worker.input = null;
					worker.output = null;
					worker.socket = null;
					MessengerCanvas.screenId = 2;
					max99.canv.repaint();
					return;
				}
				catch (Exception error)
				{
					return;
				}
			}
			else if (indexOf(packet, "0019") == 0)
			{
				String uploadUrl = extractField(packet, 1);
				String user = extractField(packet, 2);
				String fileUrl = extractField(packet, 3);
				String kind = extractField(packet, 4);

				// Kind 1 uploads CommandSet.snapshot and kind 3 VoiceThread.recording to the
				// upload URL; kinds 5 and 6 store an incoming picture or voice message and its
				// sender for screens 24 and 25.
				if (kind.compareTo("1") == 0)
				{
					RequestThread upload = new RequestThread(CommandSet.snapshot, uploadUrl, fileUrl, user, 0);
					upload.start();
				}
				else if (kind.compareTo("3") == 0)
				{
					RequestThread upload = new RequestThread(VoiceThread.recording, uploadUrl, fileUrl, user, 1);
					upload.start();
				}
				else if (kind.compareTo("5") == 0)
				{
					MessengerCanvas.screenId = 24;
					MessengerCanvas.pictureSender = user;
					MessengerCanvas.pictureUrl = fileUrl;
				}
				else if (kind.compareTo("6") == 0)
				{
					MessengerCanvas.screenId = 25;
					MessengerCanvas.voiceSender = user;
					MessengerCanvas.voiceUrl = fileUrl;
				}

				max99.canv.repaint();
				return;
			}
			else if (indexOf(packet, "0020") == 0)
			{
				String contact = extractField(packet, 1);
				String status = extractField(packet, 2);
				// Field 3 is the mode 1 update, 2 remove or 3 add that updatePresence applies.
				int mode = Integer.parseInt(extractField(packet, 3));
				updatePresence(contact, status, mode);
				return;
			}
			else if (indexOf(packet, "0021") == 0)
			{
			}
			else if (indexOf(packet, "0022") == 0)
			{
				// The server can make the client fetch any URL with mode 1.
				String url = extractField(packet, 1);
				HttpFetchThread fetcher = new HttpFetchThread(url, 1);
				fetcher.start();
				return;
			}
			else if (indexOf(packet, "0023") == 0)
			{
				// Field 1 is used directly as the screen number.
				MessengerCanvas.screenId = Integer.parseInt(extractField(packet, 1));
				max99.canv.repaint();
				return;
			}
			else if (indexOf(packet, "0024") == 0)
			{
				// The cached emoticon sheet is removed first so the reload replaces it.
				showDialog("info", "Please wait...", "", "Back");
				ImageCache.remove("MAX99");
				ImageLoaderThread loader = new ImageLoaderThread(MessengerCanvas.serverUrl + "e.png", -3);
				loader.start();
				return;
			}
		}
		catch (Exception error)
		{
			// The exception text is printed to standard output, and the user sees only the notice
			// line.
			MessengerCanvas.noticeText = "Incorrect data packet";
			max99.canv.repaint();
			System.out.println("error" + error.toString());
			return;
		}
	}
}
