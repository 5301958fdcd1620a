/*
 * Stores images as raw bytes, one record store per name, each named img plus the name. put deletes
 * any existing store first so the data becomes record 1, and get decodes record 1, returning null
 * on any failure, including a missing store. Because get appends its suffix to the name, get(name,
 * "") reads what put(name, ...) wrote.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ImageCache
{
	public static Image get(String name, String suffix)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("img" + name + suffix, false);
			byte data[] = store.getRecord(1);
			store.closeRecordStore();
			return Image.createImage(data, 0, data.length);
		}
		catch (Exception error)
		{
			return null;
		}
	}

	public static void put(String name, byte data[])
	{
		remove(name);

		try
		{
			RecordStore store = RecordStore.openRecordStore("img" + name, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception error)
		{
			System.out.println("image cache: " + error.toString());
		}
	}

	public static void remove(String name)
	{
		try
		{
			RecordStore.deleteRecordStore("img" + name);
		}
		catch (Exception error)
		{
		}
	}
}
