// Stand-in for the MMAPI GUIControl interface, which MicroEmulator does not ship: the members the client calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control
{
	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);
}
