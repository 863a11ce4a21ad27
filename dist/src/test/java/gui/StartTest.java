/*
 * Starts the program through GuiMain.main and checks the main window, its four menus and the audio
 * extensions that the loaded plugins report.
 */
package gui;

import static org.junit.Assert.*;

import gallalix.media.MediaManager;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The program's own start in the runnable folder (under Xvfb in CI). */
public class StartTest {

	@Test
	public void mainWindowOpensWithMenusAndPlugins() throws Exception {
		GuiMain.main(new String[0]);
		// Finds the Gui among all frames; get throws if none was created.
		Gui gui = (Gui) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof Gui).findFirst().get();
		assertTrue(gui.isVisible());
		assertEquals("Transcriber", gui.getTitle());
		assertEquals(4, gui.getGuiMenuBar().getMenuCount());
		List<String> readable = Arrays.asList(MediaManager.getExtensionsAudioReadable());
		assertTrue(readable.toString(), readable.containsAll(Arrays.asList("aif", "mp3", "ogg", "wma", "wav", "mpg", "avi")));
	}
}
