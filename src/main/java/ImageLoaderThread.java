/*
 * Fetches an image URL on its own thread and routes it by mode. Mode -2 saves the raw bytes to a
 * file named after the URL's last path segment, -1 sets the popup image, and -3 caches the sheet
 * and cuts it into emoticons. Decoding comes first, so undecodable data reaches neither -1 nor -3.
 */
import javax.microedition.lcdui.Image;

public class ImageLoaderThread extends Thread
{
	private String url;
	private int mode;

	public ImageLoaderThread(String url, int mode)
	{
		this.url = url;
		this.mode = mode;
	}

	public static void cutEmoticons(Image sheet)
	{
		MessengerCanvas.emotesSheet = sheet;

		// the sheet holds 5 rows of 7 emoticons, 14x14 pixels each
		for (int i = 0; i < 35; i++)
		{
			// Tile i sits at column i % 7 and row i / 7. Tile 9 is cut from x 28, y 14, and the
			// whole sheet must be at least 98 by 70 pixels.
			MessengerCanvas.emoticonImages[i] = Image.createImage(sheet, (i % 7) * 14, (i / 7) * 14, 14, 14, 0);
		}
	}

	public void run()
	{
		try
		{
			byte data[] = HttpFetchThread.fetch(url, null);

			if (mode == -2)
			{
				new FileSaveThread(data, url.substring(url.lastIndexOf('/') + 1)).start();
				return;
			}

			Image image = Image.createImage(data, 0, data.length);

			if (mode == -1)
			{
				MessengerCanvas.popupImage = image;
			}
			else if (mode == -3)
			{
				ImageCache.put("MAX99", data);
				cutEmoticons(image);
			}

			max99.canv.repaint();
		}
		catch (Exception error)
		{
			ChatController.showDialog("Error", "Error while loading picture, reason : " + error.toString(), "", "Back");
		}
	}
}
