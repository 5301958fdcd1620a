// Stand-in for the handset's camera, microphone and speaker: MicroEmulator's Manager has no capture
// devices and this machine has no sound device. "capture://video" is a camera whose VideoControl shows a
// viewfinder and whose snapshot is a PNG it draws; "capture://audio" is a microphone whose RecordControl
// writes a short WAV it makes; a player of a stream is a speaker that reads the sound through, logs
// "Speaker stand-in: played ..." and reports its end to its listeners.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public final class Manager
{
	public static final String TONE_DEVICE_LOCATOR = "device://tone";
	/** What the speaker played last: its content type and length in bytes. */
	public static String lastPlayed = "";
	private static int shots;

	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		if (locator.equals("capture://video"))
		{
			return new Camera();
		}

		if (locator.equals("capture://audio"))
		{
			return new Microphone();
		}

		throw new MediaException("no device for " + locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte buffer[] = new byte[4096];
		int n;

		while ((n = stream.read(buffer)) != -1)
		{
			data.write(buffer, 0, n);
		}

		return new Speaker(data.toByteArray(), type);
	}

	/**
	 * Only logs, ignoring volume and checking nothing, where MMAPI throws IllegalArgumentException
	 * for a note outside 0 to 127 or a duration below one.
	 */
	public static void playTone(int note, int duration, int volume)
	{
		System.out.println("Speaker stand-in: tone " + note + " for " + duration + " ms");
	}

	static byte[] png(BufferedImage image) throws IOException
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** What the camera sees: a gradient with the number of the shot. */
	static byte[] scene(int shot) throws IOException
	{
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();

		for (int y = 0; y < 60; y++)
		{
			g.setColor(new Color(40 + y * 3, 120, 200 - y * 2));
			g.drawLine(0, y, 79, y);
		}

		g.setColor(Color.WHITE);
		g.drawString("shot " + shot, 8, 34);
		g.dispose();
		return png(image);
	}

	static class Device implements Player
	{
		private int state = UNREALIZED;
		private final Vector listeners = new Vector();

		public void realize()
		{
			state = REALIZED;
		}

		public void prefetch()
		{
			state = PREFETCHED;
		}

		/**
		 * Sets STARTED from any state, without MMAPI's implicit realize and prefetch.
		 */
		public void start() throws MediaException
		{
			state = STARTED;
			report(PlayerListener.STARTED);
		}

		public void stop()
		{
			state = PREFETCHED;
		}

		public void deallocate()
		{
		}

		public void close()
		{
			state = CLOSED;
			report(PlayerListener.CLOSED);
		}

		void report(String event)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
			}
		}

		public long setMediaTime(long time)
		{
			return 0;
		}

		public long getMediaTime()
		{
			return 0;
		}

		public int getState()
		{
			return state;
		}

		public long getDuration()
		{
			return TIME_UNKNOWN;
		}

		public String getContentType()
		{
			return "";
		}

		public void setLoopCount(int count)
		{
		}

		public void addPlayerListener(PlayerListener listener)
		{
			listeners.addElement(listener);
		}

		public void removePlayerListener(PlayerListener listener)
		{
			listeners.removeElement(listener);
		}

		public Control[] getControls()
		{
			return (this instanceof Control) ? new Control[] {(Control) this} : new Control[0];
		}

		/**
		 * Gives the device itself for any type asked, where MMAPI gives null for a control it
		 * lacks.
		 */
		public Control getControl(String type)
		{
			return (this instanceof Control) ? (Control) this : null;
		}
	}

	static class Camera extends Device implements VideoControl
	{
		public Object initDisplayMode(int mode, Object arg)
		{
			try
			{
				byte viewfinder[] = scene(shots + 1);
				return new ImageItem("Viewfinder", Image.createImage(viewfinder, 0, viewfinder.length), ImageItem.LAYOUT_CENTER, "camera");
			}
			catch (IOException error)
			{
				throw new IllegalStateException(error.toString());
			}
		}

		public byte[] getSnapshot(String imageType) throws MediaException
		{
			try
			{
				return scene(++shots);
			}
			catch (IOException error)
			{
				throw new MediaException(error.toString());
			}
		}
	}

	static class Microphone extends Device implements RecordControl
	{
		private OutputStream out;

		public void setRecordStream(OutputStream stream)
		{
			out = stream;
		}

		public void startRecord()
		{
		}

		/** Writes what was "heard": one second of a 440 Hz tone as an 8 kHz, 8-bit mono WAV. */
		public void commit() throws IOException
		{
			int samples = 8000;
			ByteArrayOutputStream wav = new ByteArrayOutputStream();
			wav.write("RIFF".getBytes());
			little(wav, 36 + samples, 4);
			wav.write("WAVEfmt ".getBytes());
			little(wav, 16, 4);
			little(wav, 1, 2);
			little(wav, 1, 2);
			little(wav, 8000, 4);
			little(wav, 8000, 4);
			little(wav, 1, 2);
			little(wav, 8, 2);
			wav.write("data".getBytes());
			little(wav, samples, 4);

			for (int i = 0; i < samples; i++)
			{
				wav.write(128 + (int) (100 * Math.sin(2 * Math.PI * 440 * i / 8000)));
			}

			out.write(wav.toByteArray());
			out.flush();
		}

		private static void little(ByteArrayOutputStream out, int value, int bytes)
		{
			for (int i = 0; i < bytes; i++)
			{
				out.write((value >> (8 * i)) & 255);
			}
		}
	}

	static class Speaker extends Device
	{
		private final byte sound[];
		private final String type;

		Speaker(byte sound[], String type)
		{
			this.sound = sound;
			this.type = type;
		}

		public String getContentType()
		{
			return type;
		}

		/**
		 * Reports END_OF_MEDIA before start returns, where an MMAPI player plays on after start.
		 */
		public void start() throws MediaException
		{
			super.start();
			lastPlayed = type + ", " + sound.length + " bytes";
			System.out.println("Speaker stand-in: played " + lastPlayed);
			stop();
			report(PlayerListener.END_OF_MEDIA);
		}
	}
}
