/**
 * Uploads a byte array by POST on its own thread and reports the result in a dialog. Kind 0 is
 * called a picture and any other kind a voice message. fileUrl and user appear only in that
 * message, and the response body is discarded.
 */
public class RequestThread extends Thread
{
	private byte data[];
	private String url;
	private String fileUrl;
	private String user;
	private int kind;

	public RequestThread(byte data[], String url, String fileUrl, String user, int kind)
	{
		this.data = data;
		this.url = url;
		this.fileUrl = fileUrl;
		this.user = user;
		this.kind = kind;
	}

	public void run()
	{
		String what = (kind == 0) ? "Picture" : "Voice message";

		try
		{
			HttpFetchThread.fetch(url, data);
			ChatController.showDialog("Info", what + " sent to " + user + " (" + fileUrl + ")", "", "Back");
		}
		catch (Exception error)
		{
			ChatController.showDialog("Error", what + " not sent, reason : " + error.toString(), "", "Back");
		}
	}
}
