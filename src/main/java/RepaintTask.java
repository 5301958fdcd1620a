/*
 * A timer task that repaints the application's canvas on each run.
 */
import java.util.TimerTask;

public class RepaintTask extends TimerTask
{
	public void run()
	{
		max99.canv.repaint();
	}
}
