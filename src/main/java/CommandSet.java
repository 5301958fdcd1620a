import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.VideoControl;

public class CommandSet extends Thread
{
	public static Command exitCommand = new Command("Back", Command.BACK, 0);
	public static Command pictureCommand = new Command("Capture", Command.OK, 1);
	public static byte queue[];
	public Player stream;
	private VideoControl video;

	public void run()
	{
		try
		{
			stream = Manager.createPlayer("capture://video");
			stream.realize();
			video = (VideoControl) stream.getControl("VideoControl");
			Form form = new Form("Camera");
			form.append((Item) video.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null));
			form.addCommand(exitCommand);
			form.addCommand(pictureCommand);
			form.setCommandListener(max99.canv);
			max99.curr = form;
			max99.dsp.setCurrent(form);
			stream.start();
		}
		catch (Exception error)
		{
			ChatController.showDialog("Error", "Camera error, reason : " + error.toString(), "", "Back");
		}
	}

	public void show()
	{
		try
		{
			queue = video.getSnapshot(null);
			MessengerCanvas.pictureImage = Image.createImage(queue, 0, queue.length);
			stream.close();
			MessengerCanvas.screenId = 19;
		}
		catch (Exception error)
		{
			ChatController.showDialog("Error", "Camera error, reason : " + error.toString(), "", "Back");
		}

		max99.curr = max99.canv;
		max99.dsp.setCurrent(max99.canv);
		max99.canv.repaint();
	}
}
