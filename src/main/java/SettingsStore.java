/*
 * Wraps the settings record store, whose settings are UTF-8 strings addressed by record number.
 * addRecord appends new records, while put only queues a value for an existing record number, and
 * save writes the queue in order and then empties it. save opens the store for the batch if it is
 * closed and closes it afterwards. clear empties the queue and, if the store is open, deletes it
 * and recreates it empty.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class SettingsStore
{
	private static final String NAME = "max99settings";
	private RecordStore store;
	private Vector pendingValues = new Vector();
	private Vector pendingRecords = new Vector();

	public void open()
	{
		try
		{
			store = RecordStore.openRecordStore(NAME, true);
		}
		catch (Exception error)
		{
			System.out.println("settings: " + error.toString());
		}
	}

	public void close()
	{
		try
		{
			store.closeRecordStore();
		}
		catch (Exception error)
		{
			System.out.println("settings: " + error.toString());
		}

		store = null;
	}

	public int recordCount()
	{
		try
		{
			return store.getNumRecords();
		}
		catch (Exception error)
		{
			// This is also reached when the store is closed, because store is then null.
			return 0;
		}
	}

	public String getRecord(int n)
	{
		try
		{
			byte data[] = store.getRecord(n);
			// The record store returns null for a record stored with no bytes; both that case and
			// any failure read as an empty string.
			return (data == null) ? "" : new String(data, "UTF-8");
		}
		catch (Exception error)
		{
			System.out.println("settings: " + error.toString());
			return "";
		}
	}

	public void addRecord(String value)
	{
		try
		{
			byte data[] = value.getBytes("UTF-8");
			store.addRecord(data, 0, data.length);
		}
		catch (Exception error)
		{
			System.out.println("settings: " + error.toString());
		}
	}

	public void clear()
	{
		pendingValues.removeAllElements();
		pendingRecords.removeAllElements();

		if (store != null)
		{
			close();

			try
			{
				RecordStore.deleteRecordStore(NAME);
			}
			catch (Exception error)
			{
				System.out.println("settings: " + error.toString());
			}

			open();
		}
	}

	public void put(String value, int n)
	{
		pendingValues.addElement(value);
		pendingRecords.addElement(new Integer(n));
	}

	public void save()
	{
		boolean wasOpen = store != null;

		if (!wasOpen)
		{
			open();
		}

		try
		{
			for (int i = 0; i < pendingValues.size(); i++)
			{
				byte data[] = ((String) pendingValues.elementAt(i)).getBytes("UTF-8");
				// setRecord needs the record to exist already. The first failure ends the loop,
				// and the queue is cleared below either way.
				store.setRecord(((Integer) pendingRecords.elementAt(i)).intValue(), data, 0, data.length);
			}
		}
		catch (Exception error)
		{
			System.out.println("settings: " + error.toString());
		}

		pendingValues.removeAllElements();
		pendingRecords.removeAllElements();

		if (!wasOpen)
		{
			close();
		}
	}
}
