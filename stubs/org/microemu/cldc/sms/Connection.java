// Stand-in for the handset's SMS radio: MicroEmulator's own sms:// connection does nothing. This one,
// found first on the classpath under MicroEmulator's name, takes the number and the text message and
// reports them in a log line "SMS stand-in: to NUMBER: TEXT" instead of sending them.
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection
{
	/** The last message reported, as "NUMBER: TEXT". */
	public static String lastSent = "";
	private String address;

	public javax.microedition.io.Connection open(String name)
	{
		address = name;
		return this;
	}

	public Message newMessage(String type)
	{
		return newMessage(type, address);
	}

	public Message newMessage(String type, String messageAddress)
	{
		return new Text(messageAddress);
	}

	/**
	 * Always 1, whatever the length of the text, while WMA counts the segments a long text needs.
	 */
	public int numberOfSegments(Message message)
	{
		return 1;
	}

	public Message receive()
	{
		throw new UnsupportedOperationException("the SMS stand-in only sends");
	}

	public void send(Message message)
	{
		String number = message.getAddress().substring("sms://".length());
		lastSent = number + ": " + ((TextMessage) message).getPayloadText();
		System.out.println("SMS stand-in: to " + lastSent);
	}

	public void setMessageListener(MessageListener listener)
	{
	}

	public void close()
	{
	}

	static class Text implements TextMessage
	{
		private String address;
		private String text = "";

		Text(String address)
		{
			this.address = address;
		}

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String address)
		{
			this.address = address;
		}

		public Date getTimestamp()
		{
			return new Date();
		}

		public String getPayloadText()
		{
			return text;
		}

		public void setPayloadText(String text)
		{
			this.text = text;
		}
	}
}
