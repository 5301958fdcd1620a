/*
 * Writes a byte array to a file on the device's file system in a background thread. It creates the
 * target folder and the file when they are absent, and reports the outcome in a dialog.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileSaveThread extends Thread
{
	private byte data[];
	private String name;

	public FileSaveThread(byte data[], String name)
	{
		this.data = data;
		this.name = name;
	}

	public void run()
	{
		String folder = "file:///" + MessengerCanvas.fieldValues[46];

		try
		{
			FileConnection directory = (FileConnection) Connector.open(folder);

			if (!directory.exists())
			{
				directory.mkdir();
			}

			directory.close();
			// The name is appended directly, so the folder setting must end in a slash for the
			// file to land inside that folder.
			FileConnection file = (FileConnection) Connector.open(folder + name);

			if (!file.exists())
			{
				file.create();
			}

			OutputStream out = file.openOutputStream();
			out.write(data);
			out.close();
			file.close();
			ChatController.showDialog("Info", "Saved to " + folder + name, "", "Back");
		}
		catch (Exception error)
		{
			ChatController.showDialog("Error", "Error while saving " + folder + name + ", reason : " + error.toString(), "", "Back");
		}
	}
}
