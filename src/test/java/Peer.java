/*
 * Acts as a second user over a raw socket to the ChatServer, signing up and logging in with the
 * client's own PacketBuilder and scrambleText. A daemon thread queues each UTF packet as it
 * arrives. expect takes packets from that queue until one with the wanted header appears,
 * discarding the rest, and drain empties the queue.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second user: a plain socket peer of the stand-in server that speaks through the client's PacketBuilder. */
public class Peer
{
	private final Socket socket;
	private final DataOutputStream out;
	/**
	 * Filled only by the reader thread; expect and drain read it from the test thread.
	 */
	private final LinkedBlockingQueue<String> packets = new LinkedBlockingQueue<>();
	public final String name;

	public Peer(String name, String password) throws Exception
	{
		this.name = name;
		socket = new Socket("127.0.0.1", Phone.server.chatPort);
		out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// Loops until readUTF throws, as it does once close shuts the socket; as a daemon it does
		// not keep the JVM alive.
		Thread reader = new Thread(() ->
		{
			try
			{
				while (true)
				{
					packets.add(in.readUTF());
				}
			}
			catch (Exception closed)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
		send(PacketBuilder.buildSignUp(name, password, "+923331111111", name + "@example.org", ""));
		expect("0001");
		send(PacketBuilder.buildSignIn(name));
		List<String> challenge = expect("0002");
		// The sign-in reply is a challenge: field 0 joined with the password is scrambled with
		// field 2 as the number, and the result is sent as the login.
		send(PacketBuilder.buildLogin(name, ChatController.scrambleText(challenge.get(0) + password, Integer.parseInt(challenge.get(2))), "0"));
		expect("0003");
	}

	public void send(String packet) throws Exception
	{
		out.writeUTF(packet);
		out.flush();
	}

	/** The fields of the next packet with this header; the ones before it are dropped. */
	public List<String> expect(String header) throws Exception
	{
		// Polls in 100 ms steps so the 10 second deadline is checked even while nothing arrives.
		long end = System.currentTimeMillis() + 10000;

		while (System.currentTimeMillis() < end)
		{
			String packet = packets.poll(100, TimeUnit.MILLISECONDS);

			if (packet != null && packet.startsWith(header))
			{
				return ChatServer.fields(packet);
			}
		}

		throw new AssertionError(name + " got no packet " + header);
	}

	public void drain()
	{
		packets.clear();
	}

	public void close() throws Exception
	{
		socket.close();
	}
}
