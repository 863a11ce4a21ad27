package gui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A start with a file and a time, as run.sh passes them; in its own JVM, so it is the first instance. */
public class StartWithFileTest {

	@Test(timeout = 60000)
	public void fileNoPluginReadsStillOpensTheWindow() throws Exception {
		File notes = new File(Files.createTempDirectory("audio").toFile(), "notes.mp3");
		Files.write(notes.toPath(), "some notes, no audio".getBytes());
		// the user's OK on the "File format not supported" alert
		Thread ok = App.okOnce();
		// The arguments are a file and a start time in milliseconds.
		Gui gui = new Gui(new String[] { notes.getPath(), "2000" });
		// The window is checked only after the alert has been answered.
		ok.join();
		assertTrue(gui.isVisible());
		assertEquals(GuiPlayer.State.NO_AUDIO_FILE_LOADED, gui.getGuiPlayer().getState());
	}
}
