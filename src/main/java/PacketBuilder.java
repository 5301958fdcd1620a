/**
 * Encodes each client request as a string: a four-character command code followed by its fields in
 * parameter order. Each field is written as a four-character index (three NULs, then the index
 * counting from 1), then a two-character length (high part by 256, then low part), then the text
 * itself. A request with no fields is just its code, so buildSignOut() gives 0112.
 */
public class PacketBuilder
{
	/**
	 * Appends n as four characters, three NULs followed by n itself, and returns the same buffer
	 * so calls can chain.
	 */
	public static StringBuffer appendPrefixedChar(char n, StringBuffer sb)
	{
		sb.append('\0');
		sb.append('\0');
		sb.append('\0');
		sb.append(n);
		return sb;
	}

	private static String build(String header, String fields[])
	{
		StringBuffer sb = new StringBuffer(header);

		for (int i = 0; i < fields.length; i++)
		{
			appendPrefixedChar((char) (i + 1), sb);
			// The length counts characters, so a 300-character field gives 1 and 44.
			// buildSignIn("zed") therefore gives 0102, NUL NUL NUL 1, NUL 3, zed.
			sb.append((char) (fields[i].length() / 256));
			sb.append((char) (fields[i].length() % 256));
			sb.append(fields[i]);
		}

		return sb.toString();
	}

	public static String buildSignUp(String user, String password, String cell, String email, String referral)
	{
		return build("0101", new String[] {user, password, cell, email, referral});
	}

	public static String buildSignIn(String user)
	{
		return build("0102", new String[] {user});
	}

	public static String buildLogin(String user, String response, String invisible)
	{
		return build("0103", new String[] {user, response, invisible});
	}

	public static String buildContactListRequest(String x)
	{
		return build("0104", new String[] {x});
	}

	public static String buildRoomListRequest()
	{
		// With no fields the packet is the bare code 0105. KeepAliveTask sends this request
		// periodically.
		return build("0105", new String[] {});
	}

	public static String buildMoreRoomsRequest()
	{
		return build("0106", new String[] {});
	}

	public static String buildMorePlayRoomsRequest()
	{
		return build("0107", new String[] {});
	}

	public static String buildJoinRoom(String room)
	{
		return build("0108", new String[] {room});
	}

	public static String buildLeaveRoom(String room)
	{
		return build("0109", new String[] {room});
	}

	public static String buildBlockListRequest()
	{
		return build("0110", new String[] {});
	}

	public static String buildPresence(String status)
	{
		return build("0111", new String[] {status});
	}

	public static String buildSignOut()
	{
		return build("0112", new String[] {});
	}

	public static String buildAuthenticate(String user, String password, String mobile)
	{
		return build("0113", new String[] {user, password, mobile});
	}

	public static String buildUserListRequest(String chat, String listId)
	{
		return build("0114", new String[] {chat, listId});
	}

	public static String buildKick(String room, String user)
	{
		return build("0115", new String[] {room, user});
	}

	public static String buildMute(String room, String user)
	{
		return build("0116", new String[] {room, user});
	}

	public static String buildBlock(String name, String mode)
	{
		return build("0117", new String[] {name, mode});
	}

	public static String buildAddRequest(String name, String message, String mode)
	{
		return build("0118", new String[] {name, message, mode});
	}

	public static String buildDeleteContact(String name)
	{
		return build("0119", new String[] {name});
	}

	public static String buildGroupChat(String user, String partner)
	{
		return build("0120", new String[] {user, partner});
	}

	public static String buildInvite(String group, String user)
	{
		return build("0121", new String[] {group, user});
	}

	public static String buildLeaveGroup(String group)
	{
		return build("0122", new String[] {group});
	}

	public static String buildMultiSet(String command, String firstId)
	{
		return build("0123", new String[] {command, firstId});
	}

	public static String buildFavouriteRooms(String room1, String room2, String room3, String room4, String room5)
	{
		return build("0124", new String[] {room1, room2, room3, room4, room5});
	}

	public static String buildCreateRoom(String name)
	{
		return build("0125", new String[] {name});
	}

	public static String buildSearchRooms(String name)
	{
		return build("0126", new String[] {name});
	}

	public static String buildOfflineMessage(String to, String text)
	{
		return build("0127", new String[] {to, text});
	}

	public static String buildRoomHelp()
	{
		return build("0128", new String[] {});
	}

	public static String buildRoomMessage(String room, String text)
	{
		return build("0129", new String[] {room, text});
	}

	/**
	 * Unlike the offline message, the text comes before the recipient here.
	 */
	public static String buildPrivateMessage(String text, String to)
	{
		return build("0130", new String[] {text, to});
	}

	public static String buildGroupMessage(String group, String text)
	{
		return build("0131", new String[] {group, text});
	}

	/**
	 * VoiceThread sends this after recording, with kind 3 and an empty extra.
	 */
	public static String buildSendFile(String to, String kind, String extra)
	{
		return build("0132", new String[] {to, kind, extra});
	}
}
