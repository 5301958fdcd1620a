// Stand-in for the MMAPI VideoControl interface, which MicroEmulator does not ship: the members the client calls.
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl
{
	byte[] getSnapshot(String imageType) throws MediaException;
}
