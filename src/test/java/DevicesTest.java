/*
 * Exercises the client's camera, picture, voice, file-saving and SMS paths against the ChatServer
 * and the emulator's device classes, with fay as a connected Peer. signIn sets the client's
 * storage path to e/max99/, which lands in the STORAGE folder on disk, so the tests can read saved
 * files back byte for byte. faySends acts as a peer uploading a file: it asks the server for an
 * upload URL, then POSTs the bytes there. The tests run in name order on one signed-in client.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Camera, microphone, speaker, files and SMS: pictures, voice messages, saved chats and invitations. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DevicesTest
{
	static Peer fay;
	static final File STORAGE = new File("target/phone-home/.microemulator/filesystem/e/max99");

	@BeforeClass
	public static void signIn() throws Exception
	{
		Phone.start();
		fay = new Peer("fay", "f1");
		Phone.signUpAndIn("dan", "d1", "fay");
		Phone.home();
		Phone.choose(0);
		Phone.choose(3);
		Phone.choose(14);
		Phone.fill(0, "e/max99/");
		Phone.choose(1);
		Phone.popup("Setting saved");
	}

	static void chatWithFay() throws Exception
	{
		Phone.home();
		Phone.find("5=-1=1=fay=");
		Phone.press(Phone.FIRE);
		Phone.waitFor("fay's chat", () -> MessengerCanvas.currentTarget.equals("fay"));
	}

	static byte[] get(String url) throws Exception
	{
		// Reads the whole body of an HTTP GET, used for the server's file URLs and fay's avatar.
		return ChatServer.readAll(new URL(url).openStream());
	}

	/** Fay sends a file to dan as the client would: 0132, then the POST to the upload URL. */
	static void faySends(String kind, byte data[]) throws Exception
	{
		fay.send(PacketBuilder.buildSendFile("dan", kind, ""));
		// Field 0 of fay's 0019 reply is used as the upload URL; a 200 response means the server
		// took the bytes.
		HttpURLConnection upload = (HttpURLConnection) new URL(fay.expect("0019").get(0)).openConnection();
		upload.setDoOutput(true);
		try (OutputStream out = upload.getOutputStream())
		{
			out.write(data);
		}
		assertEquals(200, upload.getResponseCode());
	}

	@Test
	public void a_aPictureTakenWithTheCameraReachesTheContact() throws Exception
	{
		chatWithFay();
		Phone.menu(2, -1);
		// The camera is shown as a Form; capture is fired through commandAction on the current
		// screen.
		Phone.waitFor("the camera", () -> max99.curr instanceof Form);
		Phone.display().commandAction(CommandSet.captureCommand, max99.curr);
		Phone.waitFor("the confirm screen", () -> MessengerCanvas.screenId == 19);
		assertNotNull(MessengerCanvas.pictureImage);
		Phone.press(Phone.SOFT_LEFT);
		// The first upload on this server is expected at /files/1.png on the web port.
		assertEquals("Info: Picture sent to fay (http://127.0.0.1:" + Phone.server.webPort + "/files/1.png)", Phone.popup("Picture"));
		List<String> notice = fay.expect("0019");
		assertEquals("dan", notice.get(1));
		assertEquals("5", notice.get(3));
		// fay's notice carries dan in field 1, the file URL in field 2 and 5 in field 3; the bytes
		// at that URL must equal CommandSet.snapshot.
		assertArrayEquals(CommandSet.snapshot, get(notice.get(2)));

		Phone.home();
		Phone.find("5=-1=1=fay=");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.choose(2);
		Phone.waitFor("the camera", () -> max99.curr instanceof Form);
		Phone.display().commandAction(CommandSet.captureCommand, max99.curr);
		Phone.waitFor("the confirm screen", () -> MessengerCanvas.screenId == 19);
		// Declining on the confirm screen must close the camera player and return to the chat,
		// screen 7.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(Player.CLOSED, ChatController.pictureThread.player.getState());
		assertEquals(7, MessengerCanvas.screenId);
	}

	@Test
	public void b_aReceivedPictureIsViewedAndSaved() throws Exception
	{
		// fay's avatar from the server gives real image bytes; sending them with kind 1 brings up
		// screen 24.
		byte picture[] = get("http://127.0.0.1:" + Phone.server.webPort + "/avatar.png?u=fay");
		faySends("1", picture);
		Phone.waitFor("the View picture screen", () -> MessengerCanvas.screenId == 24);
		assertEquals("fay", MessengerCanvas.pictureSender);
		Phone.choose(0);
		Phone.waitFor("the picture", () -> MessengerCanvas.popupImage != null);
		// A width of 24 shows the received bytes were decoded into an image.
		assertEquals(24, MessengerCanvas.popupImage.getWidth());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.chooseBeforeTheAnswer(1);
		// The saved file takes the last path segment of the picture URL, so that name finds the
		// copy in STORAGE.
		String name = MessengerCanvas.pictureUrl.substring(MessengerCanvas.pictureUrl.lastIndexOf('/') + 1);
		assertEquals("Info: Saved to file:///e/max99/" + name, Phone.popup("Saved"));
		assertArrayEquals(picture, Files.readAllBytes(new File(STORAGE, name).toPath()));
	}

	@Test
	public void c_voiceMessagesAreRecordedSentAndPlayed() throws Exception
	{
		chatWithFay();
		Phone.menu(3, -1);
		Phone.popup("Recording");

		// Holding the server's lock keeps its confirmation back, so the client's own "being sent"
		// popup can be seen before it is replaced.
		synchronized (Phone.server)
		{
			Phone.waitFor("the client's own notice", () -> MessengerCanvas.popupMessage.startsWith("Voice message is being sent"));
		}

		assertTrue(Phone.popup("Voice message sent to").contains("Voice message sent to fay"));
		List<String> notice = fay.expect("0019");
		assertEquals("6", notice.get(3));
		byte voice[] = get(notice.get(2));
		// The uploaded bytes must be VoiceThread.recording unchanged, a WAV file that begins with
		// RIFF.
		assertArrayEquals(VoiceThread.recording, voice);
		assertEquals("RIFF", new String(voice, 0, 4));

		// Sent back as kind 3, the same bytes open screen 25; Manager.lastPlayed then records
		// their type and length.
		faySends("3", voice);
		Phone.waitFor("the Voice message screen", () -> MessengerCanvas.screenId == 25);
		assertEquals("fay", MessengerCanvas.voiceSender);
		Phone.chooseBeforeTheAnswer(0);
		Phone.popup("Playing voice message");
		assertEquals("audio/x-wav, " + voice.length + " bytes", javax.microedition.media.Manager.lastPlayed);
	}

	@Test
	public void d_aChatIsSavedToTheStoragePathOrSaysWhyNot() throws Exception
	{
		fay.send(PacketBuilder.buildPrivateMessage("keep this", "dan"));
		chatWithFay();
		Phone.waitFor("fay's line", () -> ChatTest.lines("fay").contains("keep this"));
		Phone.menu(5, 0);
		String saved = Phone.popup("Saved");
		String name = saved.substring(saved.lastIndexOf('/') + 1);
		// The name must be three letters starting with a capital, digits, then three two-digit
		// groups, each part joined by underscores, ending in .txt.
		assertTrue(name, name.matches("[A-Z][a-z]{2}_\\d+_\\d\\d_\\d\\d_\\d\\d\\.txt"));
		// Each chat line is written as "sender : text" followed by \n\r.
		assertTrue(new String(Files.readAllBytes(new File(STORAGE, name).toPath())).contains("fay : keep this\n\r"));

		// Field 46 is set directly to a path the save fails on, then put back so later saves go to
		// e/max99/ again.
		MessengerCanvas.fieldValues[46] = "nowhere/max99/";
		chatWithFay();
		Phone.menu(5, 0);
		assertTrue(Phone.popup("Error").startsWith("Error: Error while saving file:///nowhere/max99/"));
		MessengerCanvas.fieldValues[46] = "e/max99/";
	}

	@Test
	public void e_anInvitationGoesOutBySms() throws Exception
	{
		Phone.home();
		Phone.menu(4, 0);
		assertEquals(9, MessengerCanvas.screenId);
		// Screen 9 takes a number and a name; the emulator's SMS Connection keeps the last message
		// as "number: text".
		Phone.fill(0, "555012345");
		Phone.fill(1, "Dan");
		Phone.choose(2);
		assertEquals("Info: Message sent to 555012345", Phone.popup("Message sent"));
		assertTrue(org.microemu.cldc.sms.Connection.lastSent.startsWith("555012345: Dan invites you to join max99"));
	}
}
