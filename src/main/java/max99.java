/*
 * The MIDlet entry point; it shares the display, the canvas and the current screen as statics. The
 * canvas is created on the first startApp only, and later calls, such as after a pause, show
 * whatever curr holds, for example the camera form.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class max99 extends MIDlet
{
	public static Display dsp;
	public static MessengerCanvas canv;
	public static Displayable curr;

	public void startApp()
	{
		dsp = Display.getDisplay(this);

		if (canv == null)
		{
			canv = new MessengerCanvas(this);
			curr = canv;
		}

		dsp.setCurrent(curr);
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public void exitMIDlet()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
