// Stand-in for the max99 chat and web server, which can't be had here. It speaks ../shared/PROTOCOL.md
// on a socket port (default 20998) and serves the web side on an HTTP port (default 20999), also as the
// HTTP proxy through which the client's built-in URLs arrive. Accounts, contacts, requests, blocks,
// presence and offline messages live in memory for as long as it runs.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChatServer
{
	public static final String SMS_NUMBER = "+920000000001";
	public int chatPort;
	public int webPort;
	final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Random random = new Random();
	private ServerSocket chatSocket;
	private HttpServer web;
	private byte emoticonSheet[];
	final Map<String, Room> rooms = new LinkedHashMap<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	private int groupCount;
	/** Uploads announced by 0019 and not yet made: id to {from, to, kind, file URL}. */
	final Map<String, String[]> uploads = new LinkedHashMap<>();
	/** Uploaded files by the last part of their URL. */
	final Map<String, byte[]> files = new LinkedHashMap<>();
	/** How often the emoticon sheet was asked for. */
	public int sheetRequests;

	class Account
	{
		String name;
		String password;
		String cell;
		String email;
		String code;
		boolean authenticated;
		boolean invisible;
		int presence = 1;
		Session session;
		final Set<String> contacts = new LinkedHashSet<>();
		final Set<String> blocked = new LinkedHashSet<>();
		final Map<String, String> requests = new LinkedHashMap<>();
		final List<String> offline = new ArrayList<>();
		String favourites[] = {"lobby", "friends", "music", "sports", "games"};
		/** The owner's name while this account is signed in as part of a multi set. */
		String setOwner;
		/** The IDs of this user's multi set while it is signed in. */
		List<String> multiSet;
		/** What was sent to the account, each as "kind-from URL". */
		final List<String> files = new ArrayList<>();
	}

	class Room
	{
		String name;
		/** 0 a chat room, 1 a play room, 2 made by a user. */
		int kind;
		final Set<String> members = new LinkedHashSet<>();
		final Set<String> muted = new LinkedHashSet<>();
	}

	class Group
	{
		String name;
		final Set<String> members = new LinkedHashSet<>();
	}

	public static void main(String args[]) throws IOException
	{
		ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 20998, args.length > 1 ? Integer.parseInt(args[1]) : 20999);
		System.out.println("stand-in server: chat port " + server.chatPort + ", web port " + server.webPort);
	}

	/** Binds both ports (0 takes a free one) and starts serving. */
	public ChatServer(int chatPort, int webPort) throws IOException
	{
		String names[] = {"lobby", "friends", "music", "sports", "games", "karachi", "lahore", "jakarta", "teens", "movies", "quiz", "trivia", "words", "riddles", "cards"};

		for (int i = 0; i < names.length; i++)
		{
			addRoom(names[i], i < 10 ? 0 : 1);
		}

		chatSocket = new ServerSocket(chatPort, 50, java.net.InetAddress.getLoopbackAddress());
		this.chatPort = chatSocket.getLocalPort();
		web = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), webPort), 50);
		this.webPort = web.getAddress().getPort();
		web.createContext("/", this::serveWeb);
		web.start();
		Thread acceptor = new Thread(this::acceptLoop, "chat-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void acceptLoop()
	{
		while (!chatSocket.isClosed())
		{
			try
			{
				Thread session = new Thread(new Session(chatSocket.accept()), "chat-session");
				session.setDaemon(true);
				session.start();
			}
			catch (IOException error)
			{
				return;
			}
		}
	}

	static String packet(String header, String... fields)
	{
		StringBuilder sb = new StringBuilder(header);

		for (int i = 0; i < fields.length; i++)
		{
			sb.append("\0\0\0").append((char) (i + 1));
			sb.append((char) (fields[i].length() / 256)).append((char) (fields[i].length() % 256)).append(fields[i]);
		}

		return sb.toString();
	}

	static List<String> fields(String packet)
	{
		List<String> values = new ArrayList<>();
		int i = 4;

		while (i + 6 <= packet.length())
		{
			int length = packet.charAt(i + 4) * 256 + packet.charAt(i + 5);
			values.add(packet.substring(i + 6, i + 6 + length));
			i += 6 + length;
		}

		return values;
	}

	/** What the account's contacts see: its presence while it is signed in and visible, else 2 (offline). */
	int shownStatus(Account account)
	{
		return ((account.session != null || account.setOwner != null) && !account.invisible) ? account.presence : 2;
	}

	void sendTo(String name, String header, String... fields)
	{
		Account account = accounts.get(name);

		if (account != null && account.session != null)
		{
			account.session.send(header, fields);
		}
	}

	void notifyContacts(Account account, String mode)
	{
		for (String contact : account.contacts)
		{
			sendTo(contact, "0020", account.name, "" + shownStatus(account), mode);
		}
	}

	class Session implements Runnable
	{
		private final Socket socket;
		private DataOutputStream out;
		private Account account;
		private Account signingIn;
		private String expected;

		Session(Socket socket)
		{
			this.socket = socket;
		}

		synchronized void send(String header, String... fields)
		{
			try
			{
				out.writeUTF(packet(header, fields));
				out.flush();
			}
			catch (IOException error)
			{
				System.out.println("stand-in server: send failed: " + error);
			}
		}

		void popup(String title, String text)
		{
			send("0001", "1", title, text);
		}

		public void run()
		{
			try
			{
				out = new DataOutputStream(socket.getOutputStream());
				DataInputStream in = new DataInputStream(socket.getInputStream());

				while (true)
				{
					String packet = in.readUTF();

					synchronized (ChatServer.this)
					{
						handle(packet.substring(0, 4), fields(packet));
					}
				}
			}
			catch (IOException error)
			{
				synchronized (ChatServer.this)
				{
					signOut();
				}
			}
		}

		private void signOut()
		{
			if (account != null && account.session == this)
			{
				account.session = null;
				notifyContacts(account, "1");
			}

			account = null;
		}

		private String field(List<String> fields, int n)
		{
			return n <= fields.size() ? fields.get(n - 1) : "";
		}

		private void handle(String header, List<String> f)
		{
			if (header.equals("0101"))
			{
				signUp(field(f, 1).trim().toLowerCase(), field(f, 2).trim(), field(f, 3), field(f, 4));
				return;
			}

			if (header.equals("0102"))
			{
				signingIn = accounts.get(field(f, 1).trim().toLowerCase());

				if (signingIn == null)
				{
					popup("Login", "No such user: " + field(f, 1));
					return;
				}

				String salt = "" + (100000 + random.nextInt(900000));
				int mode = 5 + random.nextInt(3);
				expected = ChatController.scrambleText(salt + signingIn.password, mode);
				send("0002", salt, "" + random.nextInt(1000000), "" + mode);
				return;
			}

			if (header.equals("0103"))
			{
				if (signingIn == null || !field(f, 2).equals(expected))
				{
					popup("Login", "Wrong username or password");
					return;
				}

				if (signingIn.session != null && signingIn.session != this)
				{
					signingIn.session.send("0018");
				}

				account = signingIn;
				account.session = this;
				account.presence = 1;
				account.invisible = field(f, 3).equals("1");
				send("0003", "1");
				notifyContacts(account, "1");
				return;
			}

			if (account == null)
			{
				popup("Error", "Please sign in first");
				return;
			}

			if (header.equals("0104"))
			{
				StringBuilder list = new StringBuilder("max99%1;contacts%1;");

				for (String contact : account.contacts)
				{
					list.append(contact).append('%').append(shownStatus(accounts.get(contact))).append(';');
				}

				send("0004", list.toString());
				send("0008", "http://127.0.0.1:" + webPort + "/", SMS_NUMBER, account.cell, "http://127.0.0.1:" + webPort + "/multi.php?id=");

				if (!account.authenticated)
				{
					send("0009", account.code);
				}

				for (Map.Entry<String, String> request : account.requests.entrySet())
				{
					send("0015", request.getKey(), request.getValue());
				}
			}
			else if (header.equals("0105"))
			{
				send("0006", roomList(account));
			}
			else if (header.equals("0111"))
			{
				account.presence = Integer.parseInt(field(f, 1));
				notifyContacts(account, "1");
			}
			else if (header.equals("0112"))
			{
				send("0018");
				signOut();
			}
			else if (header.equals("0113"))
			{
				Account target = accounts.get(field(f, 1).trim().toLowerCase());

				if (target == null || !target.password.equals(field(f, 2).trim()))
				{
					popup("Authentication", "Wrong username or password");
					return;
				}

				target.cell = field(f, 3);
				target.authenticated = true;
				send("0005", SMS_NUMBER, "AUTH " + target.name + " " + target.code);
			}
			else if (header.equals("0117"))
			{
				blockOrUnblock(field(f, 1).trim().toLowerCase(), field(f, 2));
			}
			else if (header.equals("0110"))
			{
				send("0017", "Block list", items(account.blocked), "51");
			}
			else if (header.equals("0118"))
			{
				addRequest(field(f, 1).trim().toLowerCase(), field(f, 2), field(f, 3));
			}
			else if (header.equals("0119"))
			{
				String name = field(f, 1).trim().toLowerCase();
				Account other = accounts.get(name);

				if (other != null && account.contacts.remove(name))
				{
					other.contacts.remove(account.name);
					send("0020", name, "" + shownStatus(other), "2");
					sendTo(name, "0020", account.name, "" + shownStatus(account), "2");
				}
			}
			else if (header.equals("0127"))
			{
				Account other = accounts.get(field(f, 1).trim().toLowerCase());

				if (other == null)
				{
					popup("Offline message", "No such user: " + field(f, 1));
					return;
				}

				other.offline.add(account.name + " : " + field(f, 2));
				popup("Offline message", "Your message has been saved for " + other.name);
			}
			else if (header.equals("0130"))
			{
				privateLine(field(f, 2).trim().toLowerCase(), field(f, 1));
			}
			else if (header.equals("0132"))
			{
				String to = field(f, 1).trim().toLowerCase();

				if (!accounts.containsKey(to))
				{
					popup("Error", "No such user: " + to);
					return;
				}

				String id = "" + (uploads.size() + files.size() + 1);
				String fileUrl = "http://127.0.0.1:" + webPort + "/files/" + id + (field(f, 2).equals("1") ? ".png" : ".wav");
				uploads.put(id, new String[] {account.name, to, field(f, 2), fileUrl});
				send("0019", "http://127.0.0.1:" + webPort + "/upload.php?id=" + id, to, fileUrl, field(f, 2));
			}
			else
			{
				handleRooms(header, f);
			}
		}

		private void handleRooms(String header, List<String> f)
		{
			Room room = rooms.get(field(f, 1).trim().toLowerCase());
			Group group = groups.get(field(f, 1));

			if (header.equals("0106") || header.equals("0107"))
			{
				send("0017", header.equals("0106") ? "More rooms" : "More play rooms", roomItems(header.equals("0106") ? "02" : "1", ""), "48");
			}
			else if (header.equals("0126"))
			{
				send("0017", "Search rooms", roomItems("012", field(f, 1).trim().toLowerCase()), "48");
			}
			else if (header.equals("0124"))
			{
				for (int i = 0; i < 5; i++)
				{
					account.favourites[i] = field(f, i + 1).trim().toLowerCase();
				}

				send("0007", account.favourites);
				send("0006", roomList(account));
			}
			else if (header.equals("0125"))
			{
				String name = field(f, 1).trim().toLowerCase();

				if (name.equals("") || room != null)
				{
					popup("Create room", "The room " + name + " can't be created");
					return;
				}

				join(account.name, addRoom(name, 2));
			}
			else if (room == null && (header.equals("0108") || header.equals("0109") || header.equals("0115") || header.equals("0116") || header.equals("0129")))
			{
				popup("Rooms", "No such room: " + field(f, 1));
			}
			else if (header.equals("0108"))
			{
				join(account.name, room);
			}
			else if (header.equals("0109"))
			{
				leave(account.name, room, " left the room");
			}
			else if (header.equals("0115"))
			{
				leave(field(f, 2), room, " was kicked");
			}
			else if (header.equals("0116"))
			{
				room.muted.add(field(f, 2));
				popup("Mute user", field(f, 2) + " has been muted in " + room.name);
			}
			else if (header.equals("0128"))
			{
				popup("Help", "Pick a room to join it. In a room, Menu has Kick, Private chat, Mute user and Check profile; Leave room leaves it.");
			}
			else if (header.equals("0129"))
			{
				if (!room.muted.contains(account.name))
				{
					roomLine(room, account.name, field(f, 2), "-1:0");
				}
			}
			else if (header.equals("0114"))
			{
				Set<String> members = new LinkedHashSet<>(room != null ? room.members : group != null ? group.members : new LinkedHashSet<>());
				members.remove(account.name);
				send("0017", field(f, 1), items(members), field(f, 2));
			}
			else if (header.equals("0120"))
			{
				group = new Group();
				group.name = account.name + "-gc" + (++groupCount);
				groups.put(group.name, group);
				invite(group, account.name);
				invite(group, field(f, 1));
				invite(group, field(f, 2));
			}
			else if (header.equals("0121") && group != null)
			{
				invite(group, field(f, 2));
			}
			else if (header.equals("0131") && group != null)
			{
				groupLine(group, account.name, field(f, 2), "-1:0");
			}
			else if (header.equals("0122") && group != null)
			{
				group.members.remove(account.name);
				send("0014", group.name);
				groupLine(group, "info", account.name + " left the group", "2:9");
			}
			else if (header.equals("0123"))
			{
				multiSet(field(f, 1));
			}
		}

		private void invite(Group group, String name)
		{
			if (accounts.containsKey(name) && group.members.add(name))
			{
				sendTo(name, "0013", group.name, name);
				groupLine(group, "info", name + " joined the group", "2:9");
			}
		}

		private void multiSet(String command)
		{
			List<String> set = account.multiSet;

			if (set == null)
			{
				popup("Multi set", "Your multi set is not signed in");
				return;
			}

			String target = command.substring(command.indexOf('#') + 1);
			Room room = rooms.get(target.contains("%") ? target.substring(0, target.indexOf('%')) : target);

			if (command.equals(""))
			{
				for (String id : set)
				{
					accounts.get(id).setOwner = null;

					for (Room each : rooms.values())
					{
						each.members.remove(id);
					}
				}

				account.multiSet = null;
			}
			else if (room == null)
			{
				popup("Multi set", "No such room: " + target);
			}
			else if (command.startsWith("join#"))
			{
				for (String id : set)
				{
					join(id, room);
				}
			}
			else if (command.startsWith("leave#"))
			{
				for (String id : set)
				{
					leave(id, room, " left the room");
				}
			}
			else if (command.startsWith("kick#"))
			{
				leave(target.substring(target.indexOf('%') + 1), room, " was kicked");
			}
		}

		private void signUp(String name, String password, String cell, String email)
		{
			if (name.equals("") || password.equals(""))
			{
				popup("Sign up", "Please fill username and password");
			}
			else if (accounts.containsKey(name))
			{
				popup("Sign up", "The username " + name + " is already taken");
			}
			else
			{
				Account created = new Account();
				created.name = name;
				created.password = password;
				created.cell = cell;
				created.email = email;
				created.code = "" + (1000 + random.nextInt(9000));
				accounts.put(name, created);
				popup("Sign up", "Your account " + name + " has been created, you can sign in now");
			}
		}

		private void blockOrUnblock(String name, String mode)
		{
			if (mode.equals("1"))
			{
				account.requests.clear();
				popup("Add requests", "All pending add requests have been rejected");
			}
			else if (mode.equals("2"))
			{
				account.blocked.remove(name);
				popup("Block list", name + " has been unblocked");
			}
			else if (accounts.containsKey(name))
			{
				account.requests.remove(name);
				account.blocked.add(name);
				popup("Block", name + " has been blocked");
			}
		}

		private void addRequest(String name, String message, String mode)
		{
			Account other = accounts.get(name);

			if (other == null)
			{
				popup("Add contact", "No such user: " + name);
			}
			else if (mode.equals("1"))
			{
				if (account.contacts.contains(name) || name.equals(account.name))
				{
					popup("Add contact", name + " is already in your contact list");
					return;
				}

				if (!other.blocked.contains(account.name))
				{
					other.requests.put(account.name, message);
					sendTo(name, "0015", account.name, message);
				}

				popup("Add contact", "Your add request has been sent to " + name);
			}
			else if (account.requests.remove(name) != null)
			{
				account.contacts.add(name);
				other.contacts.add(account.name);
				send("0020", name, "" + shownStatus(other), "3");
				sendTo(name, "0020", account.name, "" + shownStatus(account), "3");
				popup("Add contact", name + " has been added to your contact list");
			}
		}

		private void privateLine(String to, String text)
		{
			Account other = accounts.get(to);

			if (text.startsWith("mmsg#") && account.multiSet != null && to.equals(account.multiSet.get(0)) && text.indexOf('%') > 0)
			{
				Room room = rooms.get(text.substring(5, text.indexOf('%')));

				for (String id : account.multiSet)
				{
					if (room != null && room.members.contains(id))
					{
						roomLine(room, id, text.substring(text.indexOf('%') + 1), "-1:0");
					}
				}
			}
			else if (other == null)
			{
				popup("Error", "No such user: " + to);
			}
			else if (other.blocked.contains(account.name))
			{
				return;
			}
			else if (other.session == null)
			{
				other.offline.add(account.name + " : " + text);
				popup("Info", to + " is offline, your message has been kept as an offline message");
			}
			else
			{
				other.session.send("0016", account.name, text, "-1:0");
			}
		}
	}

	/** A pick list's items, each followed by ',' as the client's split reads them. */
	static String items(Iterable<String> names)
	{
		StringBuilder list = new StringBuilder();

		for (String name : names)
		{
			list.append(name).append(',');
		}

		return list.toString();
	}

	Room addRoom(String name, int kind)
	{
		Room room = new Room();
		room.name = name;
		room.kind = kind;
		rooms.put(name, room);
		return room;
	}

	static String roomEntry(Room room)
	{
		return "[" + (room == null ? 0 : room.members.size()) + "/30] " + (room == null ? "none" : room.name);
	}

	/** The twenty entries of 0006: the account's five favourites, ten chat rooms, five play rooms. */
	String roomList(Account account)
	{
		StringBuilder list = new StringBuilder();

		for (String favourite : account.favourites)
		{
			list.append(rooms.containsKey(favourite) ? roomEntry(rooms.get(favourite)) : "[0/30] " + favourite).append(';');
		}

		for (Room room : rooms.values())
		{
			if (room.kind < 2)
			{
				list.append(roomEntry(room)).append(';');
			}
		}

		return list.toString();
	}

	/** The entries of the rooms of the kinds named by the digits whose names hold the text, as list 48 items. */
	String roomItems(String kinds, String text)
	{
		List<String> entries = new ArrayList<>();

		for (Room room : rooms.values())
		{
			if (kinds.indexOf('0' + room.kind) != -1 && room.name.contains(text))
			{
				entries.add(roomEntry(room));
			}
		}

		return items(entries);
	}

	/** A room line to its members, and a copy to each member whose multi set is signed in, for the multi set tab. */
	void roomLine(Room room, String sender, String text, String colours)
	{
		for (String member : room.members)
		{
			sendTo(member, "0011", sender, room.name, text, colours + ":1");

			if (accounts.get(member).multiSet != null)
			{
				sendTo(member, "0011", sender, room.name, text, colours + ":3");
			}
		}
	}

	void groupLine(Group group, String sender, String text, String colours)
	{
		for (String member : group.members)
		{
			sendTo(member, "0012", sender, group.name, text, colours);
		}
	}

	void join(String name, Room room)
	{
		room.members.add(name);
		sendTo(name, "0010", room.name, "1");

		if (accounts.get(name).multiSet != null)
		{
			sendTo(name, "0010", room.name, "3");
		}

		roomLine(room, "info", name + " joined the room", "2:9");
	}

	/** Takes the user out of the room, closes its tab there and tells the room, "name left the room" or "name was kicked". */
	void leave(String name, Room room, String how)
	{
		if (room.members.remove(name))
		{
			sendTo(name, "0014", room.name);
			roomLine(room, "info", name + how, "2:9");
		}
	}

	/** Signs in the IDs of a user's multi set: first ID "max1" stands for max1 to max12, those that exist with the password. */
	String multiLogin(String firstId, String password, String user)
	{
		Account owner = accounts.get(user);
		String prefix = firstId.replaceAll("[0-9]+$", "");
		List<String> set = new ArrayList<>();

		for (int i = 1; i <= 12 && owner != null; i++)
		{
			Account id = accounts.get(prefix + i);

			if (id != null && id.password.equals(password))
			{
				id.setOwner = user;
				set.add(id.name);
			}
		}

		if (set.isEmpty())
		{
			return "No multi set IDs found for " + firstId;
		}

		owner.multiSet = set;

		for (Room room : rooms.values())
		{
			if (room.members.contains(user))
			{
				sendTo(user, "0010", room.name, "3");
			}
		}

		return "Multi set signed in: " + String.join(", ", set);
	}

	/** The web page token of an account: the MD5 text of its password and lower-case name, as the client makes it. */
	static String token(Account account)
	{
		return ByteEncoder.toHex(new ByteEncoder((account.password + account.name).getBytes()).digest());
	}

	/** The account whose token starts the text, or null. */
	Account byToken(String text)
	{
		for (Account account : accounts.values())
		{
			if (text.startsWith(token(account)))
			{
				return account;
			}
		}

		return null;
	}

	static Map<String, String> query(String raw)
	{
		Map<String, String> values = new LinkedHashMap<>();

		for (String pair : (raw == null ? "" : raw).split("&"))
		{
			int equals = pair.indexOf('=');

			if (equals > 0)
			{
				values.put(pair.substring(0, equals), pair.substring(equals + 1).replace('+', ' '));
			}
		}

		return values;
	}

	static String statusText(int status)
	{
		return new String[] {"", "online", "offline", "away", "busy", "not available"}[status];
	}

	private void serveWeb(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte body[];
		String type = "text/html";
		int code = 200;

		synchronized (this)
		{
			if (page.equals("ip.html"))
			{
				body = ("127.0.0.1:" + chatPort).getBytes("UTF-8");
				type = "text/plain";
			}
			else if (page.equals("e.png"))
			{
				sheetRequests++;
				body = emoticonSheet();
				type = "image/png";
			}
			else if (page.equals("avatar.png"))
			{
				body = avatar(query.getOrDefault("u", ""));
				type = "image/png";
			}
			else if (page.equals("upload.php") && uploads.containsKey(query.get("id")))
			{
				String upload[] = uploads.remove(query.get("id"));
				files.put(upload[3].substring(upload[3].lastIndexOf('/') + 1), readAll(exchange.getRequestBody()));
				Account to = accounts.get(upload[1]);
				to.files.add((upload[2].equals("1") ? "picture-" : "voice-") + upload[0] + " " + upload[3]);
				sendTo(to.name, "0019", "", upload[0], upload[3], upload[2].equals("1") ? "5" : "6");
				body = "OK".getBytes("UTF-8");
				type = "text/plain";
			}
			else if (path.startsWith("/files/") && files.containsKey(page))
			{
				body = files.get(page);
				type = page.endsWith(".png") ? "image/png" : "audio/x-wav";
			}
			else
			{
				String html = webPage(page, query);
				code = (html == null) ? 404 : 200;
				body = (html == null ? "<title>Not found</title>This page does not exist" : html).getBytes("UTF-8");
			}
		}

		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		exchange.close();
	}

	static byte[] readAll(java.io.InputStream in) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte buffer[] = new byte[4096];
		int n;

		while ((n = in.read(buffer)) != -1)
		{
			data.write(buffer, 0, n);
		}

		return data.toByteArray();
	}

	/** The HTML of a page, from the server's own data, or null when there is no such page. */
	String webPage(String page, Map<String, String> query)
	{
		if (page.equals("multi.php"))
		{
			return multiLogin(query.getOrDefault("id", ""), query.getOrDefault("pass", ""), query.getOrDefault("regid", ""));
		}

		if (page.equals("forgot.php"))
		{
			Account account = accounts.get(query.getOrDefault("id", "").trim().toLowerCase());

			if (account == null)
			{
				return "<title>Forgot details</title>There is no max99 user named " + query.get("id");
			}

			return "<title>Forgot details</title>The details of " + account.name + " have been sent to " + account.cell + " and " + account.email;
		}

		String s = query.getOrDefault("s", "");
		Account user = byToken(s.equals("") ? page : s);

		if (user == null)
		{
			return null;
		}

		String rest = (s.equals("") ? page : s).substring(32);

		if (page.equals("profiles.php"))
		{
			Account target = accounts.get(rest.substring(0, rest.length() - user.name.length()));

			if (target == null)
			{
				return "<title>Profile</title>No such user";
			}

			return "<title>Profile</title><img src=\"avatar.png?u=" + target.name + "\"><b>" + target.name + "</b><br>Status: " + statusText(shownStatus(target))
				+ "<br>Contacts: " + target.contacts.size() + "<br>Email: " + target.email
				+ "<br><a href=\"profiles.php?s=" + token(user) + user.name + user.name + "\">My profile</a>"
				+ "<br><a href=\"http://127.0.0.1:" + webPort + "/" + token(user) + user.name + "\">My max in the browser</a><max99>1</max99>";
		}

		if (page.equals("accounts.php"))
		{
			if (query.containsKey("email"))
			{
				user.email = query.get("email");
				user.cell = query.getOrDefault("cell", user.cell);
			}

			return "<title>My account</title><b>" + user.name + "</b><br>Email: " + user.email + "<br>Cell: " + user.cell
				+ "<form action=\"accounts.php\"><br>Change your details below<br>Email<input type=\"text\" name=\"email\" value=\"" + user.email + "\">"
				+ "<br>Cell<input type=\"text\" name=\"cell\" value=\"" + user.cell + "\">"
				+ "<input type=\"hidden\" name=\"s\" value=\"" + token(user) + user.name + "\"><input type=\"submit\" value=\"Save\"></form>";
		}

		if (page.equals("offline.php"))
		{
			StringBuilder html = new StringBuilder("<title>Offline messages</title>");

			for (String line : user.offline)
			{
				html.append("<br>").append(line);
			}

			return html.append(user.offline.isEmpty() ? "No offline messages" : "").toString();
		}

		StringBuilder html = new StringBuilder("<title>My max</title><b>" + user.name + "</b>");

		for (String file : user.files)
		{
			html.append("<br><a href=\"").append(file.substring(file.indexOf(' ') + 1)).append("\">").append(file.substring(0, file.indexOf(' '))).append("</a><max99>1</max99>");
		}

		return html.append(user.files.isEmpty() ? "<br>No pictures or voice messages yet" : "").toString();
	}

	/** A 24x24 picture in a colour of the name's own. */
	static byte[] avatar(String name) throws IOException
	{
		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x404040 | (name.hashCode() & 0xbfbfbf)));
		g.fillRect(0, 0, 24, 24);
		g.dispose();
		return png(image);
	}

	static byte[] png(BufferedImage image) throws IOException
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** Five rows of seven 14x14 faces, each in its own colour. */
	byte[] emoticonSheet() throws IOException
	{
		if (emoticonSheet == null)
		{
			BufferedImage sheet = new BufferedImage(98, 70, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = sheet.createGraphics();

			for (int i = 0; i < 35; i++)
			{
				int x = (i % 7) * 14;
				int y = (i / 7) * 14;
				g.setColor(Color.getHSBColor(i / 35f, 0.8f, 1f));
				g.fillOval(x + 1, y + 1, 12, 12);
				g.setColor(Color.BLACK);
				g.fillRect(x + 4, y + 4, 2, 2);
				g.fillRect(x + 8, y + 4, 2, 2);
				g.drawArc(x + 4, y + 5 + (i % 3), 6, 4, 180, 180);
			}

			g.dispose();
			emoticonSheet = png(sheet);
		}

		return emoticonSheet;
	}
}
