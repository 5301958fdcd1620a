/*
 * Runs the device camera on its own thread. run() opens a video capture player, shows its
 * viewfinder on a Form with Back and Capture commands handled by the canvas, and starts it.
 * capture() depends on the player and video control that run() set. It takes a snapshot, decodes
 * it for the canvas, closes the player and then returns to the canvas whether or not the capture
 * worked.
 */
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
	public static Command backCommand = new Command("Back", Command.BACK, 0);
	public static Command captureCommand = new Command("Capture", Command.OK, 1);
	public static byte snapshot[];
	public Player player;
	private VideoControl video;

	public void run()
	{
		try
		{
			player = Manager.createPlayer("capture://video");
			player.realize();
			video = (VideoControl) player.getControl("VideoControl");
			Form form = new Form("Camera");
			form.append((Item) video.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null));
			form.addCommand(backCommand);
			form.addCommand(captureCommand);
			form.setCommandListener(max99.canv);
			max99.curr = form;
			max99.dsp.setCurrent(form);
			player.start();
		}
		catch (Exception error)
		{
			ChatController.showDialog("Error", "Camera error, reason : " + error.toString(), "", "Back");
		}
	}

	public void capture()
	{
		try
		{
			// A null encoding asks for the device's default snapshot format. The raw bytes stay in
			// snapshot, and the decoded image goes to the canvas.
			snapshot = video.getSnapshot(null);
			MessengerCanvas.pictureImage = Image.createImage(snapshot, 0, snapshot.length);
			player.close();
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
