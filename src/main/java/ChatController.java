import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

public final class ChatController
{
	public static SocketThread worker = new SocketThread();
	public static int timersStarted = 0;
	public static CommandSet pictureThread;
	public static long lastStatusTime = 0;
	public static String sessionKey = "";
	private static boolean smsRequested = false;

	public static int indexOf2(String s, String t)
	{
		return s.indexOf(t);
	}

	public static String formatUserLine(String line)
	{
		String parts[] = split(line + " ", ' ');
		String timeParts[] = split(parts[3] + ':', ':');

		System.out.println(parts[1] + "_" + parts[2] + "_" + timeParts[0] + "_" + timeParts[1] + "_" + timeParts[2]);

		String formatted = parts[1] + "_" + parts[2] + "_" + timeParts[0] + "_" + timeParts[1] + "_" + timeParts[2];
		return formatted;
	}

	private static String encodeText(String text)
	{
		byte result[] = new ByteEncoder(text.getBytes()).encodeBlocks();
		return ByteEncoder.toText(result);
	}

	public static void showDialog(String title, String message, String commandA, String commandB)
	{
		AppState.dialogVisible = 1;
		AppState.dialogTitle = title;
		AppState.dialogMessage = message;
		AppState.dialogLeftCommand = commandA;
		AppState.dialogRightCommand = commandB;
		max99.canv.repaint();
	}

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

	private static void removeCurrentChat()
	{
		AppState.chatScrollOffsets.removeElementAt(AppState.currentChat);
		AppState.chatLineOffsets.removeElementAt(AppState.currentChat);
		AppState.chatPositions.removeElementAt(AppState.currentChat);
		AppState.chatTypes.removeElementAt(AppState.currentChat);
		AppState.chatNames.removeElementAt(AppState.currentChat);
		AppState.chatMessageFlags.removeElementAt(AppState.currentChat);
		AppState.chatFontStyles.removeElementAt(AppState.currentChat);
		AppState.chatFontColours.removeElementAt(AppState.currentChat);
		AppState.chatSenders.removeElementAt(AppState.currentChat);
		AppState.chatTexts.removeElementAt(AppState.currentChat);
		AppState.chatUnread.removeElementAt(AppState.currentChat);

		if (AppState.chatNames.size() == 0)
		{
			AppState.currentChat = 0;
			AppState.screen = 5;
			AppState.chatLeftArrow = 0;
			AppState.chatTabsVisible = 0;
		}
		else if (AppState.chatNames.size() == 1)
		{
			AppState.currentChat = 0;
			AppState.chatLeftArrow = 0;
			AppState.chatTabsVisible = 0;
		}
		else if (AppState.currentChat == AppState.chatNames.size())
		{
			AppState.currentChat--;
		}
		else if (AppState.chatNames.size() > 1 && AppState.currentChat != 0 && AppState.chatLeftArrow == 0)
		{
			AppState.currentChat--;
		}
	}

	private static void selectItem(int chatIndex, int openScreen)
	{
		if (AppState.chatNames.size() == 0)
		{
			AppState.chatLeftArrow = 0;
			AppState.chatTabsVisible = 0;
		}
		else if (AppState.chatNames.size() > 0)
		{
			if (chatIndex == 0)
			{
				AppState.chatLeftArrow = 0;
				AppState.currentChat = 0;
			}
			else if (chatIndex == -1)
			{
				AppState.chatLeftArrow = 1;

				if (AppState.chatNames.size() == 1)
				{
					AppState.chatLeftArrow = 0;
				}

				AppState.currentChat = AppState.chatNames.size() - 1;
			}
			else
			{
				AppState.chatLeftArrow = 1;
				AppState.currentChat = chatIndex;
			}
		}

		if (openScreen == 1)
		{
			AppState.screen = 7;
			max99.canv.repaint();
		}
	}

	private static int findIndex(String name, Vector list, int type)
	{
		for (int i = 0; i < list.size(); i++)
		{
			String elm1 = "" + list.elementAt(i);

			if (type == 1 && (elm1.compareTo(name) == 0 & ("" + AppState.chatTypes.elementAt(i)).compareTo("") == 0))
			{
				return i;
			}

			if (type == 0 && (elm1.compareTo(name) == 0 & ("" + AppState.chatTypes.elementAt(i)).compareTo("") == 0))
			{
				return i;
			}

			if (type == 2 && (elm1.compareTo(name) == 0 & ("" + AppState.chatTypes.elementAt(i)).compareTo("") == 0))
			{
				return i;
			}

			if (type == 3 && (elm1.compareTo(name) == 0 & ("" + AppState.chatTypes.elementAt(i)).compareTo("") == 0))
			{
				return i;
			}
		}

		return -1;
	}

	public static int getOrAddChat(String name, int type)
	{
		int index = findIndex(name, AppState.chatNames, type);

		if (index == -1)
		{
			if (type == 1)
			{
				AppState.chatTypes.addElement("");
			}
			else if (type == 0)
			{
				AppState.chatTypes.addElement("");
			}
			else if (type == 2)
			{
				AppState.chatTypes.addElement("");
			}
			else if (type == 3)
			{
				AppState.chatTypes.addElement("");
			}

			Vector what = new Vector();
			Vector txt = new Vector();
			Vector fontstyle = new Vector();
			Vector fontcolour = new Vector();
			Vector precede = new Vector();
			AppState.chatSenders.addElement(what);
			AppState.chatTexts.addElement(txt);
			AppState.chatFontStyles.addElement(fontstyle);
			AppState.chatFontColours.addElement(fontcolour);
			AppState.chatMessageFlags.addElement(precede);
			AppState.chatNames.addElement(name);
			AppState.chatUnread.addElement("0");
			AppState.chatScrollOffsets.addElement("" + (12 + 2 * AppState.fontHeight));
			AppState.chatLineOffsets.addElement("0");
			AppState.chatPositions.addElement("0");
			index = AppState.chatNames.size() - 1;
		}

		if (AppState.chatNames.size() > 1)
		{
			AppState.chatTabsVisible = 1;
		}

		return index;
	}

	private static void trimMessages(int chatIndex)
	{
		for (int c = 0; c < 10; c++)
		{
			((Vector) AppState.chatSenders.elementAt(chatIndex)).removeElementAt(c);
			((Vector) AppState.chatTexts.elementAt(chatIndex)).removeElementAt(c);
			((Vector) AppState.chatFontStyles.elementAt(chatIndex)).removeElementAt(c);
			((Vector) AppState.chatFontColours.elementAt(chatIndex)).removeElementAt(c);
			((Vector) AppState.chatMessageFlags.elementAt(chatIndex)).removeElementAt(c);
		}

		AppState.chatScrollOffsets.setElementAt("" + (12 + 2 * AppState.fontHeight), chatIndex);
		AppState.chatLineOffsets.setElementAt("0", chatIndex);
	}

	public static void addMessage(String sender, String text, String fontColour, String fontStyle, int chatIndex, int playAlert)
	{
		AppState.fullRepaint = 1;

		if ((System.currentTimeMillis() > 4000 + lastStatusTime) & lastStatusTime != -1)
		{
			lastStatusTime = -1;
			AppState.statusText = "";
		}

		AppState.newMessageCount++;
		AppState.tickerText = AppState.newMessageCount + " new msg(s)";
		int size = ((Vector) AppState.chatSenders.elementAt(chatIndex)).size();
		int tempSize = size;
		((Vector) AppState.chatSenders.elementAt(chatIndex)).addElement(sender);
		((Vector) AppState.chatTexts.elementAt(chatIndex)).addElement(text);
		((Vector) AppState.chatFontColours.elementAt(chatIndex)).addElement(fontColour);
		((Vector) AppState.chatFontStyles.elementAt(chatIndex)).addElement(fontStyle);
		((Vector) AppState.chatMessageFlags.elementAt(chatIndex)).addElement("0");

		if (AppState.checkboxes[2] == 1 & playAlert == 1)
		{
			AlertType.INFO.playSound(max99.dsp);
		}

		AppState.chatScrollOffsets.setElementAt("" + (12 + 2 * AppState.fontHeight), chatIndex);
		AppState.chatLineOffsets.setElementAt("0", chatIndex);

		if (AppState.currentChat != chatIndex)
		{
			AppState.chatUnread.setElementAt("1", chatIndex);
		}

		if (tempSize == 45)
		{
			trimMessages(chatIndex);
		}

		if (chatIndex == AppState.currentChat)
		{
			max99.canv.repaint();
		}
		else if (AppState.screen != 7)
		{
			AppState.fullRepaint = 0;
			max99.canv.repaint(0, AppState.screenHeight - AppState.fontHeight - 1, AppState.screenWidth, AppState.fontHeight + 8);
			AppState.fullRepaint = 1;
		}
		else
		{
			AppState.fullRepaint = 0;
			max99.canv.repaint(0, 0, AppState.screenWidth, AppState.fontHeight + 8);
			AppState.fullRepaint = 1;
		}
	}

	private static void updatePresence(String status, String uid, int Mode)
	{
		int x = Integer.parseInt(uid);

		if (x > 5 || x < 1)
		{
			uid = "1";
		}

		int p = indexOf2(AppState.contactList, ";" + status + "%");

		if (p > 0)
		{
			String cl1 = AppState.contactList.substring(0, p + 1);
			String cl2 = AppState.contactList.substring(p + status.length() + 4);

			if (Mode == 1)
			{
				lastStatusTime = System.currentTimeMillis();
				AppState.contactList = cl1 + status + "%" + uid + ";" + cl2;
				parseContactList(AppState.contactList);

				if (uid.equals("1"))
				{
					AppState.statusText = status + " is online";
				}
				else if (uid.equals("2"))
				{
					AppState.statusText = status + " is offline";
				}
				else if (uid.equals("3"))
				{
					AppState.statusText = status + " is away";
				}
				else if (uid.equals("4"))
				{
					AppState.statusText = status + " is busy";
				}
				else if (uid.equals("5"))
				{
					AppState.statusText = status + " is not available";
				}

				int index = findIndex(status, AppState.chatNames, 0);

				if (index != -1)
				{
					if (uid.equals("1"))
					{
						addMessage("info", status + " is online", "2", "6", index, 1);
					}
					else if (uid.equals("2"))
					{
						addMessage("info", status + " is offline", "2", "6", index, 1);
					}
					else if (uid.equals("3"))
					{
						addMessage("info", status + " is away", "2", "6", index, 1);
					}
					else if (uid.equals("4"))
					{
						addMessage("info", status + " is busy", "2", "6", index, 1);
					}
					else if (uid.equals("5"))
					{
						addMessage("info", status + " is not available", "2", "6", index, 1);
					}
				}
			}
			else if (Mode == 2)
			{
				AppState.contactList = cl1 + cl2;
				parseContactList(AppState.contactList);
				AppState.screenSelection[5]--;
			}
		}

		if (Mode == 3)
		{
			AppState.contactList = AppState.contactList + status + "%" + uid + ";";
			parseContactList(AppState.contactList);
		}
	}

	private static void parseContactList(String qq)
	{
		Vector cf = new Vector();
		Vector cu = new Vector();
		String tmp[] = split(qq, ';');
		Vector temp = new Vector();
		int nn = tmp.length;

		for (int a = 0; a < nn; a++)
		{
			temp.addElement(tmp[a]);
		}

		for (int a = 2; a < nn; a++)
		{
			int bf = Integer.parseInt(tmp[a].substring(tmp[a].length() - 1));

			if (bf == 2)
			{
				cf.addElement(temp.elementAt(a));
			}
			else
			{
				cu.addElement(temp.elementAt(a));
			}
		}

		int uu = cu.size();
		int ff = cf.size();
		String arg_1[] = new String[uu];
		String arg_2[] = new String[ff];

		for (int a = 0; a < uu; a++)
		{
			arg_1[a] = cu.elementAt(a).toString();
		}

		for (int a = 0; a < ff; a++)
		{
			arg_2[a] = cf.elementAt(a).toString();
		}

		AppState.onlineContacts = sortStrings(arg_1);
		AppState.offlineContacts = sortStrings(arg_2);
		max99.canv.repaint();
	}

	private static int hashString(String str)
	{
		return str.hashCode();
	}

	public static String replaceAll(String t, String tt1, String tt2)
	{
		int i = 0;
		String te;
		StringBuffer buffer = new StringBuffer();
		te = t;

		while ((i = te.indexOf(tt1)) != (-1))
		{
			buffer.append(te.substring(0, i) + tt2);
			te = te.substring(i + tt1.length());
		}

		buffer.append(te);
		return buffer.toString();
	}

	public static String scrambleText(String str, int k)
	{
		String xx = "";
		String x0 = null;

		if (k == 7)
		{
			x0 = encodeText(str);
			return x0;
		}

		for (int d = 0; d < str.length(); d++)
		{
			int hjkl = d;
			String nums = "";
			int mmm;

			if (hjkl < 25)
			{
				mmm = hjkl;
			}
			else
			{
				mmm = 6;
			}

			nums = "" + ((int) str.charAt(d) + k + mmm);
			xx = xx + (char) Integer.parseInt(nums);
		}

		if (k == 6)
		{
			xx = "" + (hashString(xx) + hashString(str)) + xx;
		}

		return xx;
	}

	public static String[] split(String x, char at)
	{
		int plus = 0;

		for (int d = 0; d < x.length(); d++)
		{
			if (x.charAt(d) == at)
			{
				plus = plus + 1;
			}
		}

		if (plus == 0)
		{
			String[] temp =
			{
			};

			return temp;
		}

		String[] sl = new String[plus];

		for (int d = 0; d < plus; d++)
		{
			sl[d] = "";
		}

		int cp = 0;

		for (int d = 0; d < x.length(); d++)
		{
			if (x.charAt(d) == at)
			{
				cp = cp + 1;
			}
			else
			{
				sl[cp] = sl[cp] + x.charAt(d);
			}
		}

		return sl;
	}

	private static String extractField(String parts, int fieldCode)
	{
		parts = parts.substring(4);

		String key = null;
		String vals = null;
		key = PacketBuilder.appendPrefixedChar((char) fieldCode, new StringBuffer()).toString();

		int index = indexOf2(parts, key);

		// the key is followed by a two-byte big-endian length and then the value
		int valsLength = parts.charAt(index + 4) * 256 + parts.charAt(index + 5);
		vals = parts.substring(index + 6, index + 6 + valsLength);

		return vals;
	}

	public static void handleCommand()
	{
		String spl[] = null;

		if (AppState.command.substring(0, 2).equals("-2"))
		{
			spl = split(AppState.command, '*');
		}
		else
		{
			spl = split(AppState.command, '=');
		}

		if (spl[0].compareTo("0") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				try
				{
					worker.loginMode = 0;
					worker.start();
					showDialog("Sign up", "connecting...", "Back", "");
				}
				catch (Exception drt)
				{
					try
					{
						worker = null;
						worker = new SocketThread();
						worker.loginMode = 0;
						worker.start();
						showDialog("Sign up", "connecting...", "Back", "");
					}
					catch (Exception fefff)
					{
						showDialog("Error", "Error while sign up , reason : " + fefff.getMessage(), "Back", "");
					}
				}

				AppState.screen = 2;
			}
		}
		else if (spl[0].compareTo("2") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				AppState.settings.clear();
				AppState.settings.put(AppState.fieldValues[5], 1);
				AppState.settings.put(AppState.fieldValues[6], 2);
				AppState.settings.put("" + AppState.checkboxes[0], 3);
				AppState.settings.put("" + AppState.checkboxes[1], 4);
				AppState.settings.save();

				try
				{
					worker.loginMode = 1;
					worker.start();
				}
				catch (Exception dewef)
				{
					try
					{
						worker = null;
						worker = new SocketThread();
						worker.loginMode = 1;
						worker.start();
					}
					catch (Exception jj)
					{
						showDialog("Error", jj.getMessage(), "Back", "");
					}
				}
			}
			else if (spl[1].compareTo("1") == 0)
			{
				AppState.screen = 0;
				max99.canv.repaint();
			}
			else if (spl[1].compareTo("2") == 0)
			{
				AppState.screen = 3;
				max99.canv.repaint();
			}
			else if (spl[1].compareTo("3") == 0)
			{
				AppState.screen = 4;
				max99.canv.repaint();
			}
			else if (spl[1].compareTo("4") == 0)
			{
				AppState.manualAuth = 1;
				AppState.screen = 1;
				max99.canv.repaint();
			}
		}
		else if (spl[0].compareTo("1") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				smsRequested = true;

				if (AppState.manualAuth == 1)
				{
					worker.send(PacketBuilder.buildMessage(AppState.fieldValues[40], AppState.fieldValues[41], AppState.fieldValues[42]));
				}
				else
				{
					worker.send(PacketBuilder.buildMessage(AppState.fieldValues[5], AppState.fieldValues[6], AppState.fieldValues[42]));
				}

				showDialog("Info", "please wait ...", "", "Back");
			}
			else if (spl[1].compareTo("1") == 0)
			{
				AppState.screen = 5;

				if (AppState.manualAuth == 1)
				{
					AppState.screen = 2;
				}

				max99.canv.repaint();
			}
			else if (spl[1].compareTo("2") == 0)
			{
				showDialog("Help", "An sms will be sent from your sim card when you press 'Authenticate me' button, we will verify and authenticate your ID if no other ID is registered at the number.If you want to authenticate manually then send your authentication code to " + AppState.smsNumber + " Your authentication code is :     " + AppState.authCode + "        Please visit forum.messenger.example for more details", "", "Back");
			}

			AppState.authPending = 0;
		}
		else if (spl[0].compareTo("3") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				AppState.settings.clear();
				AppState.settings.put(AppState.fieldValues[7], 9);
				AppState.settings.put(AppState.fieldValues[8], 10);
				AppState.settings.save();
				showDialog("Info", "IP Saved!", "", "Back");
				AppState.screen = 2;
				return;
			}
			else if (spl[1].compareTo("1") == 0)
			{
				HttpFetchThread fetcher = new HttpFetchThread(AppState.ipFetchUrl, 0);
				fetcher.start();
				return;
			}
		}
		else if (spl[0].compareTo("4") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "forgot.php?id=" + AppState.fieldValues[9], 1);
				fetcher.start();
				return;
			}
		}
		else if (spl[0].compareTo("5") == 0)
		{
			if (spl[2].compareTo("0") == 0)
			{
				if (spl[1].compareTo("0") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase() + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (spl[1].compareTo("1") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "accounts.php?s=" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (spl[1].compareTo("2") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (spl[1].compareTo("3") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "offline.php?s=" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (spl[1].compareTo("4") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					return;
				}
				else if (spl[1].compareTo("5") == 0)
				{
					AppState.screen = 8;
					max99.canv.repaint();
					return;
				}
			}
			else if (spl[2].compareTo("1") == 0)
			{
				int index = getOrAddChat(spl[3], 0);
				selectItem(index, 1);
				return;
			}
			else if (spl[2].compareTo("2") == 0)
			{
				AppState.listItems = new String[]
					{
						"Send offline message", "Delete contact", "Check profile"
					};

				AppState.listTitle = spl[3];
				AppState.listId = "46";
				AppState.screenScroll[20] = 12 + AppState.fontHeight;
				AppState.screenSelection[20] = 0;
				AppState.screen = 20;
				max99.canv.repaint();
				return;
			}
			else if (spl[2].compareTo("3") == 0)
			{
				if (spl[1].compareTo("0") == 0)
				{
					AppState.screen = 13;
					AppState.menuOpen = 0;
					max99.canv.repaint();
				}
				else if (spl[1].compareTo("3") == 0)
				{
					AppState.menuOpen = 0;
					AppState.screen = 8;
					max99.canv.repaint();
				}
				else if (spl[1].compareTo("5") == 0)
				{
					AppState.menuOpen = 0;
					worker.closed = 1;
					worker.send(PacketBuilder.buildInfo());
				}
				else if (spl[1].compareTo("6") == 0)
				{
					AppState.midlet.exitMIDlet();
				}
				else
				{
					AppState.menuClosed = 1;
					AppState.menuSelection = 0;
					max99.canv.repaint();
				}
			}
			else if (spl[2].compareTo("4") == 0 & AppState.menuId == 1)
			{
				if (spl[1].compareTo("0") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase() + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}
				else if (spl[1].compareTo("1") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "accounts.php?s=" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}
				else if (spl[1].compareTo("2") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}
				else if (spl[1].compareTo("3") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "offline.php?s=" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}
				else if (spl[1].compareTo("4") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "" + AppState.sessionToken + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
				}

				AppState.menuOpen = 0;
				return;
			}
			else if (spl[2].compareTo("4") == 0 & AppState.menuId == 2)
			{
				int ln = Integer.parseInt(spl[1]);
				worker.send(PacketBuilder.buildSearch((ln + 1) + ""));
				AppState.menuOpen = 0;
				max99.canv.repaint();
				return;
			}
			else if (spl[2].compareTo("4") == 0 & AppState.menuId == 4)
			{
				if (spl[1].compareTo("0") == 0)
				{
					AppState.menuOpen = 0;
					AppState.screen = 9;
					max99.canv.repaint();
				}
				else if (spl[1].compareTo("1") == 0)
				{
					worker.send(PacketBuilder.buildCancel());
					AppState.menuOpen = 0;
					max99.canv.repaint();
				}
				else if (spl[1].compareTo("2") == 0)
				{
					AppState.runMenuAction();
					max99.canv.repaint();
				}
				else if (spl[1].compareTo("3") == 0)
				{
					AppState.menuOpen = 0;
					AppState.screen = 27;
					max99.canv.repaint();
				}
				else if (spl[1].compareTo("4") == 0)
				{
					max99.dsp.setCurrent(null);
				}
			}
		}
		else if (spl[0].compareTo("6") == 0)
		{
			if (spl[2].compareTo("0") == 0)
			{
				if (spl[1].compareTo("0") == 0)
				{
					worker.send(PacketBuilder.buildStatus());
				}
				else if (spl[1].compareTo("1") == 0)
				{
					worker.send(PacketBuilder.buildPing());
				}
			}
			else if (spl[2].compareTo("1") == 0)
			{
				worker.send(PacketBuilder.buildAck(spl[3]));
				return;
			}
			else if (spl[2].compareTo("2") == 0)
			{
				worker.send(PacketBuilder.buildAck(spl[3]));
			}
			else if (spl[2].compareTo("3") == 0)
			{
				if (spl[1].compareTo("1") == 0)
				{
					AppState.fieldValues[17] = AppState.savedRooms[0];
					AppState.fieldValues[18] = AppState.savedRooms[1];
					AppState.fieldValues[19] = AppState.savedRooms[2];
					AppState.fieldValues[20] = AppState.savedRooms[3];
					AppState.fieldValues[21] = AppState.savedRooms[4];
					AppState.screen = 11;
					AppState.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (spl[1].compareTo("2") == 0)
				{
					worker.send(PacketBuilder.buildEmptyRequest());
					AppState.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (spl[1].compareTo("3") == 0)
				{
					worker.send(PacketBuilder.buildStatus());
					AppState.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (spl[1].compareTo("4") == 0)
				{
					worker.send(PacketBuilder.buildPing());
					AppState.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (spl[1].compareTo("5") == 0)
				{
					AppState.screen = 18;
					AppState.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else
				{
					AppState.menuClosed = 1;
					AppState.menuSelection = 0;
					max99.canv.repaint();
					return;
				}
			}
			else if (spl[2].compareTo("4") == 0 & AppState.menuId == 0)
			{
				if (spl[1].compareTo("0") == 0)
				{
					AppState.screen = 15;
					AppState.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (spl[1].compareTo("1") == 0)
				{
					AppState.screen = 16;
					AppState.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
				else if (spl[1].compareTo("2") == 0)
				{
					AppState.screen = 17;
					AppState.menuOpen = 0;
					max99.canv.repaint();
					return;
				}
			}
		}
		else if (spl[0].compareTo("7") == 0)
		{
			if ((("" + AppState.chatTypes.elementAt(AppState.currentChat)).compareTo("") == 0))
			{
				if (spl[2].compareTo("3") == 0)
				{
					if (spl[1].compareTo("1") == 0)
					{
						HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + AppState.currentChatName.trim().toLowerCase() + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
						fetcher.start();
						AppState.menuOpen = 0;
					}
					else if (spl[1].compareTo("2") == 0)
					{
						pictureThread = null;
						pictureThread = new CommandSet();
						pictureThread.start();
						AppState.menuOpen = 0;
					}
					else if (spl[1].compareTo("3") == 0)
					{
						Thread vt = new Thread();
						vt = null;
						VoiceThread.sendMode = 1;
						VoiceThread voiceThread = new VoiceThread(AppState.currentChatName);
						Thread t = new Thread(voiceThread);
						t.start();
						AppState.menuOpen = 0;
					}
					else if (spl[1].compareTo("4") == 0)
					{
						String t[] = null;
						int length = AppState.onlineContacts.length;
						t = new String[length];

						if (t.length > 0)
						{
							for (int hh = 0; hh < t.length; hh++)
							{
								t[hh] = AppState.onlineContacts[hh].substring(0, AppState.onlineContacts[hh].length() - 2);
							}

							AppState.listItems = t;
							AppState.listTitle = "Create group";
							AppState.menuOpen = 0;
							AppState.listId = "45";
							AppState.previousScreen = AppState.screen;
							AppState.screenSelection[20] = 0;
							AppState.screen = 20;
							max99.canv.repaint();
						}
						else
						{
							AppState.menuOpen = 0;
							AppState.menuSelection = 0;
							AppState.screen = 7;
							showDialog("Error", "You can't create group chat, None of your contacts is online", "", "Continue");
						}
					}
					else if (spl[1].compareTo("6") == 0)
					{
						removeCurrentChat();
						AppState.menuOpen = 0;
						max99.canv.repaint();
					}
					else
					{
						AppState.menuClosed = 1;
						AppState.menuSelection = 0;
						max99.canv.repaint();
					}
				}
				else if (spl[2].compareTo("4") == 0 & AppState.menuId == 0)
				{
					if (spl[1].compareTo("0") == 0)
					{
						AppState.screen = 13;
						AppState.menuOpen = 0;
						AppState.fieldValues[10] = AppState.currentChatName;
						max99.canv.repaint();
					}
					else if (spl[1].compareTo("1") == 0)
					{
						worker.send(PacketBuilder.buildPairE(AppState.currentChatName, "0"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
					}
				}

				if (spl[2].compareTo("4") == 0 & AppState.menuId == 5)
				{
					if (spl[1].compareTo("0") == 0)
					{
						int size = ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).size();
						String text = "";

						for (int u = 0; u < size; u++)
						{
							text = text + (String) ((Vector) AppState.chatSenders.elementAt(AppState.currentChat)).elementAt(u) + " : " + (String) ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).elementAt(u) + "\n\r";
						}

						String temp = new Date(System.currentTimeMillis()).toString();
						temp = formatUserLine(temp);
						FileSaveThread tt = new FileSaveThread(text.getBytes(), temp + ".txt");
						tt.start();
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (spl[1].compareTo("1") == 0)
					{
						AppState.menuOpen = 0;
						int size = ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).size();

						if (size > 0)
						{
							String dff = (String) ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).elementAt(size - 1);
							AppState.messageBox.setString(dff);
							max99.curr = AppState.messageBox;
							max99.dsp.setCurrent(AppState.messageBox);
							AppState.messageBox.setCommandListener(max99.canv);
						}
						else
						{
							showDialog("Error", "No text found on the current chat screen", "", "Continue");
						}
					}
				}
			}
			else if (("" + AppState.chatTypes.elementAt(AppState.currentChat)).compareTo("") == 0)
			{
				if (spl[2].compareTo("3") == 0)
				{
					if (spl[1].compareTo("0") == 0)
					{
						worker.send(PacketBuilder.buildPairB(AppState.currentChatName, "40"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (spl[1].compareTo("1") == 0)
					{
						worker.send(PacketBuilder.buildPairB(AppState.currentChatName, "41"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (spl[1].compareTo("2") == 0)
					{
						worker.send(PacketBuilder.buildPairB(AppState.currentChatName, "43"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (spl[1].compareTo("3") == 0)
					{
						worker.send(PacketBuilder.buildPairB(AppState.currentChatName, "42"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (spl[1].compareTo("5") == 0)
					{
						showDialog("Leaving..", "Please wait..", "", "Continue");
						worker.send(PacketBuilder.buildCancel(AppState.currentChatName));
						AppState.menuOpen = 0;
						max99.canv.repaint();
					}
					else
					{
						AppState.menuClosed = 1;
						AppState.menuSelection = 0;
						max99.canv.repaint();
					}
				}
				else if (spl[2].compareTo("4") == 0)
				{
					if (spl[1].compareTo("0") == 0)
					{
						int size = ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).size();
						String text = "";

						for (int u = 0; u < size; u++)
						{
							text = text + (String) ((Vector) AppState.chatSenders.elementAt(AppState.currentChat)).elementAt(u) + " : " + (String) ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).elementAt(u) + "\n\r";
						}

						String temp = new Date(System.currentTimeMillis()).toString();
						temp = formatUserLine(temp);
						FileSaveThread tt = new FileSaveThread(text.getBytes(), temp + ".txt");
						tt.start();
						AppState.menuOpen = 0;
						max99.canv.repaint();
					}
					else if (spl[1].compareTo("1") == 0)
					{
						AppState.menuOpen = 0;
						int size = ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).size();

						if (size > 0)
						{
							String dff = (String) ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).elementAt(size - 1);
							AppState.messageBox.setString(dff);
							max99.curr = AppState.messageBox;
							max99.dsp.setCurrent(AppState.messageBox);
							AppState.messageBox.setCommandListener(max99.canv);
						}
						else
						{
							showDialog("Error", "No text found on the current chat screen", "", "Continue");
						}
					}
					else if (spl[1].compareTo("2") == 0)
					{
						AppState.menuOpen = 0;
						max99.canv.repaint();
						worker.send(PacketBuilder.buildSync());
					}
				}

				if (spl[2].compareTo("4") == 0)
				{
					AppState.menuClosed = 1;
					max99.canv.repaint();
					return;
				}
			}
			else if (("" + AppState.chatTypes.elementAt(AppState.currentChat)).compareTo("") == 0)
			{
				if (spl[2].compareTo("3") == 0)
				{
					if (spl[1].compareTo("0") == 0)
					{
						String arg5[] = null;
						int length = AppState.onlineContacts.length;
						arg5 = new String[length];

						if (arg5.length > 0)
						{
							for (int hh = 0; hh < arg5.length; hh++)
							{
								arg5[hh] = AppState.onlineContacts[hh].substring(0, AppState.onlineContacts[hh].length() - 2);
							}

							AppState.listItems = arg5;
							AppState.listTitle = "Invite friend";
							AppState.menuOpen = 0;
							AppState.listId = "49";
							AppState.previousScreen = AppState.screen;
							AppState.screenSelection[20] = 0;
							AppState.screen = 20;
							max99.canv.repaint();
							return;
						}
						else
						{
							AppState.menuOpen = 0;
							AppState.menuSelection = 0;
							AppState.screen = 7;
							showDialog("Error", "You can't invite this time, None of your contacts is online", "", "Continue");
							return;
						}
					}
					else if (spl[1].compareTo("1") == 0)
					{
						worker.send(PacketBuilder.buildPairB(AppState.currentChatName, "42"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (spl[1].compareTo("2") == 0)
					{
						worker.send(PacketBuilder.buildPairB(AppState.currentChatName, "41"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (spl[1].compareTo("4") == 0)
					{
						showDialog("Leaving..", "Please wait..", "", "Continue");
						worker.send(PacketBuilder.buildFlag(AppState.currentChatName));
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else
					{
						AppState.menuClosed = 1;
						AppState.menuSelection = 0;
						max99.canv.repaint();
						return;
					}
				}
				else if (spl[2].compareTo("4") == 0 & AppState.menuId == 3)
				{
					if (spl[1].compareTo("0") == 0)
					{
						int size = ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).size();
						String text = "";

						for (int u = 0; u < size; u++)
						{
							text = text + (String) ((Vector) AppState.chatSenders.elementAt(AppState.currentChat)).elementAt(u) + " : " + (String) ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).elementAt(u) + "\n\r";
						}

						String temp = new Date(System.currentTimeMillis()).toString();
						temp = formatUserLine(temp);
						FileSaveThread tt = new FileSaveThread(text.getBytes(), temp + ".txt");
						tt.start();
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (spl[1].compareTo("1") == 0)
					{
						AppState.menuOpen = 0;
						int size = ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).size();

						if (size > 0)
						{
							String dff = (String) ((Vector) AppState.chatTexts.elementAt(AppState.currentChat)).elementAt(size - 1);
							AppState.messageBox.setString(dff);
							max99.curr = AppState.messageBox;
							max99.dsp.setCurrent(AppState.messageBox);
							AppState.messageBox.setCommandListener(max99.canv);
						}
						else
						{
							showDialog("Error", "No text found on the current chat screen", "", "Continue");
						}
					}
				}
			}
			else if (("" + AppState.chatTypes.elementAt(AppState.currentChat)).compareTo("") == 0)
			{
				if (spl[2].compareTo("3") == 0)
				{
					if (spl[1].compareTo("0") == 0)
					{
						worker.send(PacketBuilder.buildPairB(AppState.currentChatName, "44"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (spl[1].compareTo("1") == 0)
					{
						AppState.composeMode = 1;
						AppState.menuOpen = 0;
						max99.curr = AppState.messageBox;
						max99.dsp.setCurrent(AppState.messageBox);
						AppState.messageBox.setCommandListener(max99.canv);
						return;
					}
					else if (spl[1].compareTo("3") == 0)
					{
						worker.send(PacketBuilder.buildPairF("join#" + AppState.currentChatName, AppState.fieldValues[26].toLowerCase().trim()));
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (spl[1].compareTo("4") == 0)
					{
						AppState.screen = 18;
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (spl[1].compareTo("5") == 0)
					{
						worker.send(PacketBuilder.buildPairF("leave#" + AppState.currentChatName, AppState.fieldValues[26].toLowerCase().trim()));
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else
					{
						AppState.menuClosed = 1;
						AppState.menuSelection = 0;
						max99.canv.repaint();
						return;
					}
				}
				else if (spl[2].compareTo("4") == 0)
				{
					if (spl[1].compareTo("0") == 0)
					{
						worker.send(PacketBuilder.buildPairB(AppState.currentChatName, "40"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (spl[1].compareTo("1") == 0)
					{
						worker.send(PacketBuilder.buildPairB(AppState.currentChatName, "41"));
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
					else if (spl[1].compareTo("2") == 0)
					{
						showDialog("Leaving..", "Please wait..", "", "Continue");
						worker.send(PacketBuilder.buildCancel(AppState.currentChatName));
						AppState.menuOpen = 0;
						max99.canv.repaint();
						return;
					}
				}
			}
		}
		else if (spl[0].compareTo("8") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				AppState.settings.clear();
				AppState.settings.put("" + AppState.checkboxes[2], 5);
				AppState.settings.put("" + AppState.checkboxes[3], 6);
				AppState.settings.put("" + AppState.checkboxes[4], 7);
				AppState.settings.put("" + AppState.checkboxes[5], 8);
				AppState.settings.put("" + AppState.radioValues[0], 11);
				AppState.settings.put("" + AppState.radioValues[1], 12);
				AppState.settings.put("" + AppState.radioValues[2], 13);
				AppState.settings.put("" + AppState.radioValues[3], 14);
				AppState.settings.put("" + AppState.checkboxes[6], 17);
				AppState.settings.put("" + AppState.radioValues[4], 18);
				AppState.settings.put("" + AppState.checkboxes[7], 29);
				AppState.settings.put("" + AppState.checkboxes[8], 33);
				AppState.settings.save();
				showDialog("Info", "Settings saved!", "", "Continue");
				AppState.screen = 5;
				AppState.screenSelection[5] = 0;
				return;
			}
			else if (spl[1].compareTo("1") == 0)
			{
				AppState.screen = 23;
				max99.canv.repaint();
				return;
			}
			else if (spl[1].compareTo("2") == 0)
			{
				AppState.screen = 26;
				max99.canv.repaint();
				return;
			}
			else if (spl[1].compareTo("3") == 0)
			{
				AppState.screen = 28;
				max99.canv.repaint();
				return;
			}
		}
		else if (spl[0].compareTo("9") == 0)
		{
			SendMessageThread devr_mail = new SendMessageThread(AppState.fieldValues[12], AppState.fieldValues[22] + " invites you to join max99 mobile instant messenger, you can download max99 from wap.messenger.example");
			devr_mail.start();
			return;
		}
		else if (spl[0].compareTo("10") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildPairC(AppState.requestIds.elementAt(AppState.requestIds.size() - 1) + "", "", "0"));
				AppState.requestIds.removeElement(AppState.requestIds.elementAt(AppState.requestIds.size() - 1) + "");
				AppState.requestTexts.removeElement(AppState.requestTexts.elementAt(AppState.requestTexts.size() - 1) + "");
				AppState.screenScroll[AppState.screen] = 12 + AppState.fontHeight;
				showDialog("Message", "please wait..", "Back", "");

				if (AppState.requestIds.size() == 0)
				{
					AppState.screen = (AppState.authPending == 0) ? 5 : 1;
				}
			}
			else if (spl[1].compareTo("1") == 0)
			{
				worker.send(PacketBuilder.buildPairE(AppState.requestIds.elementAt(AppState.requestIds.size() - 1) + "", "0"));
				AppState.requestIds.removeElement(AppState.requestIds.elementAt(AppState.requestIds.size() - 1) + "");
				AppState.requestTexts.removeElement(AppState.requestTexts.elementAt(AppState.requestTexts.size() - 1) + "");
				AppState.screenScroll[AppState.screen] = 12 + AppState.fontHeight;
				showDialog("Message", "please wait..", "Back", "");

				if (AppState.requestIds.size() == 0)
				{
					AppState.screen = (AppState.authPending == 0) ? 5 : 1;
				}
			}
			else if (spl[1].compareTo("2") == 0)
			{
				AppState.requestIds.removeElement(AppState.requestIds.elementAt(AppState.requestIds.size() - 1) + "");
				AppState.requestTexts.removeElement(AppState.requestTexts.elementAt(AppState.requestTexts.size() - 1) + "");
				AppState.screenScroll[AppState.screen] = 12 + AppState.fontHeight;

				if (AppState.requestIds.size() == 0)
				{
					AppState.screen = (AppState.authPending == 0) ? 5 : 1;
				}
			}
			else if (spl[1].compareTo("3") == 0)
			{
				AppState.requestIds.removeAllElements();
				AppState.requestTexts.removeAllElements();
				AppState.screen = 5;
			}
			else if (spl[1].compareTo("4") == 0)
			{
				showDialog("Message", "please wait..", "Back", "");
				worker.send(PacketBuilder.buildPairE("1", "1"));
				AppState.screen = (AppState.authPending == 0) ? 5 : 1;
			}

			max99.canv.repaint();
			return;
		}
		else if (spl[0].compareTo("11") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildEntry(AppState.fieldValues[17], AppState.fieldValues[18], AppState.fieldValues[19], AppState.fieldValues[20], AppState.fieldValues[21]));
				return;
			}
		}
		else if (spl[0].compareTo("13") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildPairC(AppState.fieldValues[10], AppState.fieldValues[11], "1"));
				AppState.fieldValues[10] = "";
				AppState.fieldValues[11] = "";
				showDialog("Message", "Your add request is being sent...", "Back", "");
				AppState.screen = 5;
				return;
			}
		}
		else if (spl[0].compareTo("15") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildAck(AppState.fieldValues[23]));
				return;
			}
		}
		else if (spl[0].compareTo("16") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildQuery(AppState.fieldValues[24]));
				return;
			}
		}
		else if (spl[0].compareTo("17") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildFetch(AppState.fieldValues[25]));
				return;
			}
		}
		else if (spl[0].compareTo("18") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				AppState.settings.clear();
				AppState.settings.put("" + AppState.fieldValues[26], 15);
				AppState.settings.put("" + AppState.fieldValues[27], 16);
				AppState.settings.save();
				showDialog("Info", "Setup complete!", "", "Continue");
				return;
			}
			else if (spl[1].compareTo("1") == 0)
			{
				HttpFetchThread fetcher = new HttpFetchThread(AppState.multiLoginUrl + "" + AppState.fieldValues[26].toLowerCase().trim() + "&pass=" + AppState.fieldValues[27].toLowerCase().trim() + "&regid=" + AppState.fieldValues[5].toLowerCase().trim(), 2);
				fetcher.start();
				AppState.screen = (AppState.chatSenders.size() > 0) ? 7 : 6;
				showDialog("Info", "Multi set login command executed successfully", "", "Continue");
				return;
			}
			else if (spl[1].compareTo("2") == 0)
			{
				worker.send(PacketBuilder.buildPairF("", AppState.fieldValues[26].toLowerCase().trim()));
				AppState.screen = (AppState.chatSenders.size() > 0) ? 7 : 6;
				showDialog("Info", "Your multi set disconnected", "", "Continue");
				return;
			}
			else if (spl[1].compareTo("3") == 0)
			{
				showDialog("Help", "Create 12 IDs , like max1, max2, max3 ....max12, don't make ids like max01 , max02 etc, your IDs must contain digits 1 to 12 in the end, then put first id in the setup alongwith password of all IDs, note that password of all ids in your kick series should be same, you can Login/Logout your multi IDs from the setup section.", "Continue", "");
				return;
			}
		}
		else if (spl[0].compareTo("22") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				worker.send(PacketBuilder.buildPairG(AppState.fieldValues[28], AppState.fieldValues[29]));
				AppState.fieldValues[28] = "";
				AppState.fieldValues[29] = "";
				return;
			}
		}
		else if (spl[0].compareTo("23") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				AppState.settings.clear();
				AppState.settings.put(AppState.fieldValues[30], 19);
				AppState.settings.put(AppState.fieldValues[31], 20);
				AppState.settings.put(AppState.fieldValues[32], 21);
				AppState.settings.put(AppState.fieldValues[33], 22);
				AppState.settings.put(AppState.fieldValues[34], 23);
				AppState.settings.put(AppState.fieldValues[35], 24);
				AppState.settings.put(AppState.fieldValues[36], 25);
				AppState.settings.put(AppState.fieldValues[37], 26);
				AppState.settings.put(AppState.fieldValues[38], 27);
				AppState.settings.put(AppState.fieldValues[39], 28);
				AppState.settings.save();
				AppState.screen = 8;
				showDialog("Info", "QText Setup complete!", "", "Continue");
				return;
			}
		}
		else if (spl[0].compareTo("24") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				ImageLoaderThread loader = new ImageLoaderThread(spl[2], -1);
				loader.start();
				showDialog("Message", "Picture is being loaded please wait.", "Back", "");
				return;
			}
			else if (spl[1].compareTo("1") == 0)
			{
				ImageLoaderThread loader = new ImageLoaderThread(spl[2], -2);
				loader.start();
				showDialog("Message", "Picture is being loaded please wait.", "Back", "");
				return;
			}
			else if (spl[1].compareTo("2") == 0)
			{
				AppState.screen = 5;
				max99.canv.repaint();
				return;
			}
		}
		else if (spl[0].compareTo("25") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				VoiceThread.sendMode = 0;
				VoiceThread voiceThread = new VoiceThread("");
				Thread t = new Thread(voiceThread);
				voiceThread.source = spl[2];
				t.start();
				showDialog("Message", "Voice message is being loaded please wait.", "Back", "");
				return;
			}
			else if (spl[1].compareTo("1") == 0)
			{
				AppState.screen = 5;
				max99.canv.repaint();
				return;
			}
		}
		else if (spl[0].compareTo("26") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				if (AppState.fieldValues[43].compareTo("") == 0 || AppState.fieldValues[44].compareTo("") == 0)
				{
					showDialog("Message", "Please fill complete details", "Back", "");
					return;
				}
				else
				{
					AppState.settings.clear();
					AppState.settings.put("" + AppState.fieldValues[43], 30);
					AppState.settings.put("" + AppState.fieldValues[44], 31);
					AppState.settings.save();
					AppState.keyMapFirst = AppState.fieldValues[43];
					AppState.keyMapSecond = AppState.fieldValues[44];
					AppState.screen = 8;
					showDialog("Message", "Key mapping complete", "Back", "");
					return;
				}
			}
			else if (spl[1].compareTo("1") == 0)
			{
				AppState.screen = 5;
				max99.canv.repaint();
				return;
			}
		}
		else if (spl[0].compareTo("27") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				int index = getOrAddChat(AppState.fieldValues[45].toLowerCase().trim(), 0);
				selectItem(index, 1);
				return;
			}
		}
		else if (spl[0].compareTo("28") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				AppState.settings.clear();
				AppState.settings.put("" + AppState.fieldValues[46], 32);
				AppState.settings.save();
				AppState.screen = 8;
				showDialog("Message", "Setting saved", "Back", "");
				return;
			}
		}
		else if (spl[0].compareTo("-1") == 0)
		{
			if (spl[2].compareTo("[checkbox]") == 0)
			{
				int i = Integer.parseInt(spl[3]);

				if (AppState.checkboxes[i] == 0)
				{
					AppState.checkboxes[i] = 1;
				}
				else
				{
					AppState.checkboxes[i] = 0;
				}
			}
			else if (spl[2].compareTo("[group]") == 0)
			{
				int i = Integer.parseInt(spl[3]);

				if (AppState.groupToggles[i] == 0)
				{
					AppState.groupToggles[i] = 1;
				}
				else
				{
					AppState.groupToggles[i] = 0;
				}
			}
			else if (spl[2].compareTo("[textbox]") == 0)
			{
				max99.curr = AppState.textBoxes[AppState.selectedField];
				max99.dsp.setCurrent(AppState.textBoxes[AppState.selectedField]);
				AppState.textBoxes[AppState.selectedField].setCommandListener(max99.canv);
			}
			else if (spl[2].compareTo("[list]") == 0)
			{
				AppState.screen = 7;

				if (spl[1].compareTo("40") == 0)
				{
					worker.send(PacketBuilder.buildPair(AppState.currentChatName, spl[3]));
				}
				else if (spl[1].compareTo("41") == 0)
				{
					int index = getOrAddChat(spl[3], 0);
					selectItem(index, 1);
				}
				else if (spl[1].compareTo("42") == 0)
				{
					HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + spl[3].trim().toLowerCase() + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
					fetcher.start();
					AppState.menuOpen = 0;
				}
				else if (spl[1].compareTo("43") == 0)
				{
					worker.send(PacketBuilder.buildPairD(AppState.currentChatName, spl[3]));
				}
				else if (spl[1].compareTo("44") == 0)
				{
					worker.send(PacketBuilder.buildPairF("kick#" + AppState.currentChatName + "%" + spl[3], AppState.fieldValues[26].toLowerCase().trim()));
				}
				else if (spl[1].compareTo("45") == 0)
				{
					worker.send(PacketBuilder.buildPairH(spl[3], AppState.currentChatName));
				}
				else if (spl[1].compareTo("46") == 0)
				{
					AppState.screen = 5;

					if (spl[3].compareTo("Chat") == 0)
					{
						int index = getOrAddChat(AppState.listTitle, 0);
						selectItem(index, 1);
					}
					else if (spl[3].compareTo("Send offline message") == 0)
					{
						AppState.screen = 22;
						AppState.fieldValues[28] = AppState.listTitle;
					}
					else if (spl[3].compareTo("Send picture") == 0)
					{
						pictureThread = null;
						pictureThread = new CommandSet();
						pictureThread.start();
						AppState.screen = 5;
					}
					else if (spl[3].compareTo("Send voice message") == 0)
					{
						Thread vt = new Thread();
						vt = null;
						VoiceThread.sendMode = 1;
						VoiceThread voiceThread = new VoiceThread(AppState.currentChatName);
						Thread t = new Thread(voiceThread);
						t.start();
						AppState.screen = 5;
					}
					else if (spl[3].compareTo("Delete contact") == 0)
					{
						worker.send(PacketBuilder.buildNotice(AppState.listTitle));
					}
					else if (spl[3].compareTo("Check profile") == 0)
					{
						HttpFetchThread fetcher = new HttpFetchThread(AppState.baseUrl + "profiles.php?s=" + AppState.sessionToken + "" + AppState.listTitle.trim().toLowerCase() + "" + AppState.fieldValues[5].trim().toLowerCase(), 1);
						fetcher.start();
					}
				}
				else if (spl[1].compareTo("47") == 0)
				{
					if (AppState.inlineTyping == 1 & AppState.checkboxes[7] == 1)
					{
						AppState.typedText = AppState.typedText + spl[3];
						AppState.screen = 7;
						max99.canv.repaint();
						return;
					}

					String dff = AppState.messageBox.getString();
					AppState.messageBox.setString(dff + spl[3]);
					max99.curr = AppState.messageBox;
					max99.dsp.setCurrent(AppState.messageBox);
					AppState.messageBox.setCommandListener(max99.canv);
				}
				else if (spl[1].compareTo("48") == 0)
				{
					int index = spl[3].indexOf("]");
					String xid = spl[3].substring(index + 2);
					worker.send(PacketBuilder.buildAck(xid));
				}
				else if (spl[1].compareTo("49") == 0)
				{
					worker.send(PacketBuilder.buildPairI(AppState.currentChatName, spl[3]));
				}
				else if (spl[1].compareTo("50") == 0)
				{
					if (spl[3].compareTo("Send") == 0)
					{
						if (AppState.typedText.compareTo("") != 0)
						{
							AppState.sendTypedText(1);
							AppState.inlineTyping = 0;
						}
					}
					else if (spl[3].compareTo("Add emoticon") == 0)
					{
						AppState.screen = 21;
						max99.canv.repaint();
					}
					else if (spl[3].compareTo("Add QText") == 0)
					{
						AppState.showQuickTexts();
						max99.canv.repaint();
					}
					else if (spl[3].compareTo("Insert symbol") == 0)
					{
						AppState.inlineTyping = 0;
						AppState.messageBox.setString(AppState.typedText);
						max99.curr = AppState.messageBox;
						max99.dsp.setCurrent(AppState.messageBox);
						AppState.messageBox.setCommandListener(max99.canv);
					}
				}
				else if (spl[1].compareTo("51") == 0)
				{
					worker.send(PacketBuilder.buildPairE(spl[3], "2"));
				}
			}

			max99.canv.repaint();
			return;
		}
		else if (spl[0].compareTo("[radio]") == 0)
		{
			int ln = Integer.parseInt(spl[2]);
			int lp = Integer.parseInt(spl[3]);
			int ar = Integer.parseInt(spl[1]);

			for (int i = ln; i < lp + 1; i++)
			{
				if (i == ar)
				{
					AppState.radioValues[i] = 1;
				}
				else
				{
					AppState.radioValues[i] = 0;
				}
			}

			max99.canv.repaint();
			return;
		}
		else if (spl[0].compareTo("[picture]") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				pictureThread.show();
			}
		}
		else if (spl[0].compareTo("-2") == 0)
		{
			if (spl[1].compareTo("0") == 0)
			{
				HttpFetchThread fetcher = new HttpFetchThread(spl[2], 1);
				fetcher.start();
				return;
			}
			else if (spl[1].compareTo("1") == 0)
			{
				try
				{
					AppState.midlet.platformRequest(spl[2]);
				}
				catch (Exception anythingException)
				{
					showDialog("Error", "Error while opening browser, reason : " + anythingException.getMessage(), "", "Back");
					return;
				}
			}
		}
	}

	public static void handlePacket(String packet)
	{
		try
		{
			if (indexOf2(packet, "") == 0)
			{
				String arg_0 = extractField(packet, 1);
				String arg_1 = extractField(packet, 2);
				String arg_2 = extractField(packet, 3);
				String arq_2 = "";

				if (arg_0.compareTo("15") == 0)
				{
					arq_2 = extractField(packet, 4);
					ImageLoaderThread loader = new ImageLoaderThread(arq_2, -1);
					loader.start();
				}
				else
				{
					if (arg_0.compareTo("16") == 0)
					{
						arq_2 = extractField(packet, 4);
						ImageLoaderThread loader = new ImageLoaderThread(arq_2, -1);
						loader.start();
					}
				}

				Integer.parseInt(arg_0);

				showDialog(arg_1, arg_2, "", "Continue");
			}
			else if (indexOf2(packet, "") == 0)
			{
				String tmpp = AppState.fieldValues[6].trim();
				String tmpq = extractField(packet, 1) + tmpp;
				AppState.sessionToken = extractField(packet, 2);
				sessionKey = encodeText(tmpp + "max99" + AppState.fieldValues[5].trim().toUpperCase() + AppState.sessionToken);
				sessionKey = sessionKey.substring(20);
				AppState.sessionToken = encodeText(tmpp + AppState.fieldValues[5].trim().toLowerCase());
				int pp = Integer.parseInt(extractField(packet, 3));
				tmpq = scrambleText(tmpq, pp);
				worker.send(PacketBuilder.buildLogin(AppState.fieldValues[5], tmpq, AppState.checkboxes[1] + ""));
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg = extractField(packet, 1);

				if (arg.compareTo("1") == 0)
				{
					showDialog("Login", "Downloading contacts...", "", "Back");
					worker.send(PacketBuilder.buildPolicy("dddd"));

					if (timersStarted == 0)
					{
						AppState.repaintTimer.schedule(AppState.repaintTask, 0, 680);
						AppState.secondTimer.schedule(AppState.secondTask, 1000, 1000);
						timersStarted = 1;
					}

					return;
				}
			}
			else if (indexOf2(packet, "") == 0)
			{
				AppState.contactList = extractField(packet, 1);
				parseContactList(AppState.contactList);
				worker.send(PacketBuilder.buildEmptyRequest());
				AppState.screen = 5;
				max99.canv.repaint();
				Image aa = ImageCache.get("MAX99", "");

				if (aa == null)
				{
					ImageLoaderThread loader = new ImageLoaderThread(AppState.baseUrl + "e.png", -3);
					loader.start();
				}
				else
				{
					AppState.emoticonSheet = aa;
					int off_0 = 0;
					int off_3 = 14;

					// the sheet holds 5 rows of 7 emoticons, 14x14 pixels each
					for (int iu = 0; iu < 7; iu++)
					{
						AppState.emoticons[iu] = Image.createImage(AppState.emoticonSheet, off_0, 0, off_3, off_3, 0);
						off_0 = off_0 + off_3;
					}

					off_0 = 0;

					for (int iu = 7; iu < 14; iu++)
					{
						AppState.emoticons[iu] = Image.createImage(AppState.emoticonSheet, off_0, off_3, off_3, off_3, 0);
						off_0 = off_0 + off_3;
					}

					off_0 = 0;

					for (int iu = 14; iu < 21; iu++)
					{
						AppState.emoticons[iu] = Image.createImage(AppState.emoticonSheet, off_0, off_3 * 2, off_3, off_3, 0);
						off_0 = off_0 + off_3;
					}

					off_0 = 0;

					for (int iu = 21; iu < 28; iu++)
					{
						AppState.emoticons[iu] = Image.createImage(AppState.emoticonSheet, off_0, off_3 * 3, off_3, off_3, 0);
						off_0 = off_0 + off_3;
					}

					off_0 = 0;

					for (int iu = 28; iu < 35; iu++)
					{
						AppState.emoticons[iu] = Image.createImage(AppState.emoticonSheet, off_0, off_3 * 4, off_3, off_3, 0);
						off_0 = off_0 + off_3;
					}

					return;
				}

				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				AppState.smsTarget = extractField(packet, 1);
				String qwe_ = extractField(packet, 2);

				if (smsRequested)
				{
					smsRequested = false;
					SendMessageThread sender = new SendMessageThread(AppState.smsTarget, qwe_);
					sender.start();
				}
				AppState.screen = 5;
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				AppState.bannerText = extractField(packet, 1);
				max99.canv.repaint();
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				AppState.favouriteRooms[0] = extractField(packet, 1);
				AppState.favouriteRooms[1] = extractField(packet, 2);
				AppState.favouriteRooms[2] = extractField(packet, 3);
				AppState.favouriteRooms[3] = extractField(packet, 4);
				AppState.favouriteRooms[4] = extractField(packet, 5);
				showDialog("Info", "Your favourite rooms have been updated successfully", "", "Back");
				max99.canv.repaint();
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				AppState.baseUrl = extractField(packet, 1);
				AppState.smsNumber = extractField(packet, 2);
				AppState.authNumber = extractField(packet, 3);
				AppState.multiLoginUrl = extractField(packet, 4);
				AppState.fieldValues[42] = AppState.authNumber;
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				AppState.authCode = extractField(packet, 1);
				AppState.screen = 1;
				AppState.authPending = 1;
				AppState.manualAuth = 0;
				max99.canv.repaint();
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg_0 = extractField(packet, 1);
				String arg_1 = extractField(packet, 2);
				int index = getOrAddChat(arg_0, Integer.parseInt(arg_1));
				selectItem(index, 1);
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg_0 = extractField(packet, 1);
				String arg_1 = extractField(packet, 3);
				String arg_2 = extractField(packet, 2);
				String arg_4 = extractField(packet, 4);
				String tmp[] = split(arg_4 + ":", ':');

				if (tmp.length != 3)
				{
					return;
				}

				int nf = Integer.parseInt(tmp[2]);

				if (AppState.fieldValues[5].toLowerCase().compareTo(arg_0) == 0 && tmp[1].compareTo("0") == 0)
				{
					return;
				}

				int index = getOrAddChat(arg_2, nf);
				addMessage(arg_0, arg_1, tmp[0], tmp[1], index, 1);
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg_0 = extractField(packet, 1);
				String arg_1 = extractField(packet, 3);
				String arg_2 = extractField(packet, 2);
				String arg_4 = extractField(packet, 4);
				String tmp[] = split(arg_4 + ":", ':');

				if (tmp.length != 2)
				{
					return;
				}

				if (AppState.fieldValues[5].toLowerCase().compareTo(arg_0) == 0 && tmp[1].compareTo("0") == 0)
				{
					return;
				}

				int index = getOrAddChat(arg_2, 2);
				addMessage(arg_0, arg_1, tmp[0], tmp[1], index, 1);
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg_0 = extractField(packet, 1);
				String arg_1 = extractField(packet, 2);

				if (arg_1.equals(AppState.fieldValues[5].toLowerCase().trim()))
				{
					int index = getOrAddChat(arg_0, 2);
					selectItem(index, 1);
				}

				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				extractField(packet, 1);
				removeCurrentChat();
				AppState.dialogVisible = 0;
				max99.canv.repaint();
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				AppState.screen = 10;
				AppState.requestTexts.addElement("" + extractField(packet, 2));
				AppState.requestIds.addElement("" + extractField(packet, 1));
				max99.canv.repaint();
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg_0 = extractField(packet, 1);
				String arg_1 = extractField(packet, 2);
				String arg_2 = extractField(packet, 3);
				String tmp[] = split(arg_2 + ":", ':');

				if (tmp.length == 2)
				{
					if (AppState.fieldValues[5].toLowerCase().compareTo(arg_0) == 0 && tmp[1].compareTo("0") == 0)
					{
						return;
					}

					int index = getOrAddChat(arg_0, 0);
					addMessage(arg_0, arg_1, tmp[0], tmp[1], index, 1);
					return;
				}

				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg_0 = extractField(packet, 2);
				String arg_1 = extractField(packet, 1);
				AppState.listId = extractField(packet, 3);
				int nnn = Integer.parseInt(AppState.listId);
				String arg[] = split(arg_0, ',');

				if (nnn == 41)
				{
					AppState.listTitle = "Private chat";
				}
				else if (nnn == 40)
				{
					AppState.listTitle = "Kick user";
				}
				else if (nnn == 42)
				{
					AppState.listTitle = "Check profile";
				}
				else if (nnn == 43)
				{
					AppState.listTitle = "Mute user";
				}
				else if (nnn == 44)
				{
					AppState.listTitle = "Kick user";
				}
				else if (nnn == 48)
				{
					AppState.listTitle = "Join Room";
				}
				else if (nnn == 51)
				{
					AppState.listTitle = "Unblock user";
				}

				AppState.previousScreen = AppState.screen;
				AppState.menuOpen = 0;
				AppState.screenScroll[20] = 12 + AppState.fontHeight;
				AppState.screenSelection[20] = 0;
				AppState.screen = 20;
				AppState.listItems = arg;
				max99.canv.repaint();
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				try
				{
					worker.input.close();
					worker.output.close();
					worker.socket.close();
					worker.input = null;
					worker.output = null;
					worker.socket = null;
					AppState.screen = 2;
					max99.canv.repaint();
					return;
				}
				catch (Exception anythingException)
				{
					return;
				}
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg_0 = extractField(packet, 1);
				String arg_1 = extractField(packet, 2);
				String arg_2 = extractField(packet, 3);
				String df = "";
				df = extractField(packet, 4);

				if (df.compareTo("1") == 0)
				{
					RequestThread trt = new RequestThread(CommandSet.queue, arg_0, arg_2, arg_1, 0);
					trt.start();
				}
				else if (df.compareTo("3") == 0)
				{
					RequestThread trt = new RequestThread(VoiceThread.queue, arg_0, arg_2, arg_1, 1);
					trt.start();
				}
				else if (df.compareTo("5") == 0)
				{
					AppState.screen = 24;
					AppState.pictureSender = arg_1;
					AppState.pictureUrl = arg_2;
				}
				else if (df.compareTo("6") == 0)
				{
					AppState.screen = 25;
					AppState.voiceSender = arg_1;
					AppState.voiceUrl = arg_2;
				}

				max99.canv.repaint();
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg_0 = extractField(packet, 1);
				String arg_1 = extractField(packet, 2);
				int nnnn = Integer.parseInt(extractField(packet, 3));
				updatePresence(arg_0, arg_1, nnnn);
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
			}
			else if (indexOf2(packet, "") == 0)
			{
				String arg = extractField(packet, 1);
				HttpFetchThread fetcher = new HttpFetchThread(arg, 1);
				fetcher.start();
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				AppState.screen = Integer.parseInt(extractField(packet, 1));
				max99.canv.repaint();
				return;
			}
			else if (indexOf2(packet, "") == 0)
			{
				showDialog("info", "Please wait...", "", "Back");
				ImageCache.remove("MAX99");
				ImageLoaderThread loader = new ImageLoaderThread(AppState.baseUrl + "e.png", -3);
				loader.start();
				return;
			}
		}
		catch (Exception dw)
		{
			AppState.tickerText = "Incorrect data packet";
			max99.canv.repaint();
			System.out.println("error" + dw.toString());
			return;
		}
	}
}
