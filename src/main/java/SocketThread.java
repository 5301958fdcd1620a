/*
 * Owns the chat server connection. run() connects to the host and port in fields 7 and 8, then
 * sends sign-up with fields 0 to 4 when loginMode is 0, or sign-in with field 5 otherwise. It then
 * passes each writeUTF-framed string to ChatController until reading fails, and shows an error
 * dialog only while closed is 0.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class SocketThread extends Thread
{
	public int loginMode = 1;
	public int closed = 0;
	public DataInputStream input;
	public DataOutputStream output;
	public StreamConnection socket;

	public void run()
	{
		try
		{
			String fields[] = MessengerCanvas.fieldValues;
			socket = (StreamConnection) Connector.open("socket://" + fields[7] + ":" + fields[8]);
			output = socket.openDataOutputStream();
			input = socket.openDataInputStream();

			if (loginMode == 0)
			{
				send(PacketBuilder.buildSignUp(fields[0], fields[1], fields[2], fields[3], fields[4]));
			}
			else
			{
				send(PacketBuilder.buildSignIn(fields[5]));
			}

			while (true)
			{
				ChatController.handlePacket(input.readUTF());
			}
		}
		catch (Exception error)
		{
			if (closed == 0)
			{
				ChatController.showDialog("Error", "Connection error, reason : " + error.toString(), "", "Back");
			}
		}
	}

	/**
	 * Synchronized so that packets from several threads, such as the keep-alive timer, go out
	 * whole. Failures, including a send before run() opened the stream, are only printed.
	 */
	public synchronized void send(String packet)
	{
		try
		{
			output.writeUTF(packet);
			output.flush();
		}
		catch (Exception error)
		{
			System.out.println("send: " + error.toString());
		}
	}
}
