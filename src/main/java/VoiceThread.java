/*
 * Records or plays a voice message, chosen by the static sendMode. With 1 it records from the
 * microphone into memory, keeps the bytes in recording and sends a send-file request of kind 3 for
 * target. Otherwise it downloads source and plays it as WAV. As a Runnable it needs a caller to
 * run it on a thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public class VoiceThread implements Runnable
{
	public static int sendMode = 0;
	public static byte recording[];
	public String source = "";
	private String target;

	public VoiceThread(String target)
	{
		this.target = target;
	}

	public void run()
	{
		try
		{
			if (sendMode == 1)
			{
				Player player = Manager.createPlayer("capture://audio");
				player.realize();
				RecordControl recorder = (RecordControl) player.getControl("RecordControl");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				recorder.setRecordStream(out);
				recorder.startRecord();
				player.start();
				ChatController.showDialog("Info", "Recording...", "", "Back");
				// The recording length is fixed by this three-second sleep. commit finishes
				// writing to the stream before the bytes are copied.
				Thread.sleep(3000);
				recorder.commit();
				player.close();
				recording = out.toByteArray();
				ChatController.worker.send(PacketBuilder.buildSendFile(target, "3", ""));
				ChatController.showDialog("Info", "Voice message is being sent...", "", "Back");
			}
			else
			{
				byte data[] = HttpFetchThread.fetch(source, null);
				Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
				player.realize();
				player.start();
				ChatController.showDialog("Info", "Playing voice message", "", "Back");
			}
		}
		catch (Exception error)
		{
			ChatController.showDialog("Error", "Voice message error, reason : " + error.toString(), "", "Back");
		}
	}
}
