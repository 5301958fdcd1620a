/*
 * On every 60th run, and only while feature flag 6 is 1, asks the server for the room list.
 */
import java.util.TimerTask;

public class KeepAliveTask extends TimerTask
{
	private int seconds = 0;

	public void run()
	{
		seconds++;

		if (seconds % 60 == 0 && MessengerCanvas.featureFlags[6] == 1)
		{
			ChatController.worker.send(PacketBuilder.buildRoomListRequest());
		}
	}
}
