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
		/** What was sent to the account, each as "kind-from URL". */
		final List<String> files = new ArrayList<>();
	}

	public static void main(String args[]) throws IOException
	{
		ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 20998, args.length > 1 ? Integer.parseInt(args[1]) : 20999);
		System.out.println("stand-in server: chat port " + server.chatPort + ", web port " + server.webPort);
	}

	/** Binds both ports (0 takes a free one) and starts serving. */
	public ChatServer(int chatPort, int webPort) throws IOException
	{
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
		return (account.session != null && !account.invisible) ? account.presence : 2;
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
				send("0006", roomList());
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

			if (other == null)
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

	String roomList()
	{
		StringBuilder list = new StringBuilder();
		String names[] = {"lobby", "friends", "music", "sports", "games", "karachi", "lahore", "jakarta", "teens", "movies", "poetry", "cricket", "news", "tech", "islamabad", "quiz", "trivia", "words", "riddles", "cards"};

		for (String name : names)
		{
			list.append("[0/30] ").append(name).append(';');
		}

		return list.toString();
	}

	/** The web page token of an account: the MD5 text of its password and lower-case name, as the client makes it. */
	static String token(Account account)
	{
		return ByteEncoder.toText(new ByteEncoder((account.password + account.name).getBytes()).encodeBlocks());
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

	/** The HTML of a page, from the server's own data, or null when there is no such page. */
	String webPage(String page, Map<String, String> query)
	{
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
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** Five rows of seven 14x14 faces, each in its own colour. */
	synchronized byte[] emoticonSheet() throws IOException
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
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(sheet, "png", png);
			emoticonSheet = png.toByteArray();
		}

		return emoticonSheet;
	}
}
