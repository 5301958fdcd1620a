import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SendMessageThread extends Thread
{
	private String number;
	private String text;

	public SendMessageThread(String number, String text)
	{
		this.number = number;
		this.text = text;
	}

	/**
	 * Sends the text as one SMS. The success dialog appears only after send and close have
	 * returned, and any failure ends in the error dialog.
	 */
	public void run()
	{
		try
		{
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
			ChatController.showDialog("Info", "Message sent to " + number, "", "Back");
		}
		catch (Exception error)
		{
			ChatController.showDialog("Error", "Error while sending sms, reason : " + error.toString(), "", "Back");
		}
	}
}
