package gui;

import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;

import org.junit.Test;

/** The single-instance server of the running program: the HTTP form of an audio link. */
public class ServerTest {

	@Test(timeout = 60000)
	public void httpFormPlaysTheFileAfterAShortRequestAndABrokenConnection() throws Exception {
		Gui gui = App.start();
		int port = gui.getProperties().getSingletonPort();
		File audio = App.aif(5);
		try (Socket s = new Socket("localhost", port)) {
			// A request that ends after one short line, with the socket closed at once.
			s.getOutputStream().write("GET /ab HTTP/1.1\r\n".getBytes());
		}
		// a client whose connection is reset halfway through a line
		Socket reset = new Socket("localhost", port);
		reset.getOutputStream().write("F4-Cl".getBytes());
		// Gives the server time to read the partial line before the reset.
		Thread.sleep(300);
		// A zero linger time makes close reset the connection instead of ending it normally.
		reset.setSoLinger(true, 0);
		reset.close();
		try (Socket s = new Socket("localhost", port)) {
			s.getOutputStream().write(("GET /file=" + audio.getAbsolutePath() + "time=2000 HTTP/1.1\r\n").getBytes());
			// Checked while the socket is still open.
			assertTrue(App.waitFor(() -> gui.getGuiPlayer().getState() == GuiPlayer.State.PLAYING));
		}
		assertTrue(audio.equals(gui.getIo().getActualAudioFile()));
		// The link asked for 2000 ms, so playback must have started from there.
		assertTrue(gui.getGuiPlayer().getPosition() > 1900);
	}
}
