/*
 * Downloads a URL over HTTP, either synchronously through fetch() or on its own thread. run()
 * decodes the body as UTF-8. In mode 0 it stores a host:port reply in the connection fields; in
 * mode 1 it parses the text as HTML and shows it on screen 14. Any other mode only repaints.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpFetchThread extends Thread
{
	private String url;
	private int mode;

	public HttpFetchThread(String url, int mode)
	{
		this.url = url;
		this.mode = mode;
	}

	public static byte[] fetch(String url, byte body[]) throws Exception
	{
		HttpConnection connection = (HttpConnection) Connector.open(url);

		try
		{
			// A body turns the request into a POST; without one the connection keeps its default
			// method, GET.
			if (body != null)
			{
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = connection.openOutputStream();
				out.write(body);
				out.close();
			}

			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
			{
				throw new Exception("HTTP " + connection.getResponseCode());
			}

			InputStream in = connection.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int n;

			while ((n = in.read(buffer)) != -1)
			{
				data.write(buffer, 0, n);
			}

			in.close();
			return data.toByteArray();
		}
		finally
		{
			connection.close();
		}
	}

	public void run()
	{
		try
		{
			String text = new String(fetch(url, null), "UTF-8").trim();

			if (mode == 0)
			{
				// A reply of "h:4000" puts h in field 7 and 4000 in field 8, the host and port
				// that SocketThread connects to.
				String parts[] = ChatController.split(text + ":", ':');
				MessengerCanvas.fieldValues[7] = parts[0];
				MessengerCanvas.fieldValues[8] = parts[1];

				for (int i = 7; i < 9; i++)
				{
					if (MessengerCanvas.textBoxes[i] != null)
					{
						MessengerCanvas.textBoxes[i].setString(MessengerCanvas.fieldValues[i]);
					}
				}
			}
			else if (mode == 1)
			{
				HtmlParser.parse(text, url);

				// The return screen is kept unless the browser screen is already showing, so
				// loading a second page there does not make 14 its own way back.
				if (MessengerCanvas.screenId != 14)
				{
					MessengerCanvas.returnScreenId = MessengerCanvas.screenId;
				}

				MessengerCanvas.scrollOffsets[14] = MessengerCanvas.lineHeight + 12;
				MessengerCanvas.selectedIndices[14] = 0;
				MessengerCanvas.screenId = 14;
			}

			max99.canv.repaint();
		}
		catch (Exception error)
		{
			ChatController.showDialog("Error", "Error while loading page, reason : " + error.toString(), "", "Back");
		}
	}
}
