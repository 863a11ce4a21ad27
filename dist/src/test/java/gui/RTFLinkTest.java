/*
 * Round-trips transcripts through GuiIO: saving RTF with a timestamp writes a hyperlink to the
 * single-instance server, and reopening it restores the text and reopens the linked audio. Other
 * tests open HTML, extensionless and plain RTF files, save to a device that takes no data, answer
 * a Save As chooser with a foreign extension, and check that renameLinks leaves a txt file alone.
 * Tests that expect a message dialog start App.okOnce before the blocking call, join it afterwards
 * and carry a 30-second timeout.
 */
package gui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** Audio links in RTF transcripts, through GuiIO as File > Save and Open use it. */
public class RTFLinkTest {

	static Gui gui;

	@BeforeClass
	public static void start() throws Exception {
		gui = App.start();
	}

	@Test
	public void savedTimestampsLinkToTheAudioAndReopenAsText() throws Exception {
		File audio = App.aif(70);
		App.open(audio);
		JTextPane pane = gui.getTextPane().getTextPane();
		// Empties the shared pane, which earlier tests may have filled.
		pane.getDocument().remove(0, pane.getDocument().getLength());
		pane.getDocument().insertString(0, "Question #00:01:05-3# answer", null);
		File rtf = new File(audio.getParentFile(), "talk.rtf");
		assertTrue(gui.getIo().exportTextFile(rtf, pane, 2));

		String saved = new String(Files.readAllBytes(rtf.toPath()), "ISO-8859-1");
		String link = "HYPERLINK \"http://localhost:" + gui.getProperties().getSingletonPort() + "/file="
				+ audio.getAbsolutePath() + "time=65300\"";
		assertTrue(saved, saved.contains(link));

		// a new start: no audio open, no text
		gui.getGuiPlayer().close();
		gui.getIo().setActualAudioFile(null);
		assertTrue(gui.getIo().openTextFile(pane, rtf));
		assertTrue(text().contains("Question #00:01:05-3# answer"));
		// The audio reopens after openTextFile returns, so the test waits for GuiIO's current
		// file.
		assertTrue(App.waitFor(() -> audio.equals(gui.getIo().getActualAudioFile())));
	}

	static String text() throws Exception {
		JTextPane pane = gui.getTextPane().getTextPane();
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	@Test
	public void newAndOpenWorkAfterAnHtmlTranscript() throws Exception {
		File htm = File.createTempFile("three", ".htm");
		Files.write(htm.toPath(), "<html><body>Three</body></html>".getBytes());
		assertTrue(gui.getIo().openTextFile(gui.getTextPane().getTextPane(), htm));
		assertTrue(text().contains("Three"));
		// After an HTML document, reset(true) must leave an empty pane into which a later RTF
		// opens.
		gui.getTextPane().reset(true);
		assertEquals("", text());
		File rtf = File.createTempFile("four", ".rtf");
		Files.write(rtf.toPath(), "{\\rtf1\\ansi Four\\par\n}".getBytes());
		assertTrue(gui.getIo().openTextFile(gui.getTextPane().getTextPane(), rtf));
		assertTrue(text().contains("Four"));
	}

	@Test
	public void rtfWithoutLinksLoadsUnchanged() throws Exception {
		File rtf = File.createTempFile("plain", ".rtf");
		byte[] content = "{\\rtf1\\ansi Hello #00:00:01-0# world\\par\n}".getBytes();
		Files.write(rtf.toPath(), content);
		assertTrue(gui.getIo().openTextFile(gui.getTextPane().getTextPane(), rtf));
		assertTrue(text().contains("Hello #00:00:01-0# world"));
		// Opening must not rewrite a file that holds no links.
		assertArrayEquals(content, Files.readAllBytes(rtf.toPath()));
	}

	@Test(timeout = 30000)
	public void transcriptWithoutExtensionOpensAfterTheFormatWarning() throws Exception {
		File notes = File.createTempFile("notes", "");
		Files.write(notes.toPath(), "plain notes".getBytes());
		// Started first because openTextFile blocks on the format warning.
		Thread ok = App.okOnce();
		assertTrue(gui.getIo().openTextFile(gui.getTextPane().getTextPane(), notes));
		ok.join();
		assertTrue(text().contains("plain notes"));
	}

	@Test(timeout = 30000)
	public void transcriptThatCannotBeWrittenIsNotSaved() throws Exception {
		gui.getTextPane().reset(true);
		JTextPane pane = gui.getTextPane().getTextPane();
		pane.getDocument().insertString(0, "words to keep", null);
		Thread ok = App.okOnce();
		// a device that takes no data: every write fails
		assertFalse(gui.getIo().exportTextFile(new File("/dev/full"), pane, 1));
		ok.join();
	}

	@Test(timeout = 30000)
	public void saveAsWithAnotherExtensionSavesNothingAndListsNothing() throws Exception {
		File doc = new File(Files.createTempDirectory("talk").toFile(), "notes.doc");
		// the user types the name into the chooser and presses Save
		Thread user = new Thread(() -> {
			try {
				// Polls until a showing dialog holds a file chooser, then sets the name and
				// approves on the event thread, as a user would.
				while (true) {
					for (java.awt.Window w : java.awt.Window.getWindows()) {
						javax.swing.JFileChooser chooser = w.isShowing() && w instanceof javax.swing.JDialog
								? find((javax.swing.JDialog) w) : null;
						if (chooser != null) {
							javax.swing.SwingUtilities.invokeAndWait(() -> {
								chooser.setSelectedFile(doc);
								chooser.approveSelection();
							});
							return;
						}
					}
					Thread.sleep(100);
				}
			} catch (Exception e) {
			}
		});
		user.start();
		gui.getIo().saveTextFileAs(gui.getTextPane().getTextPane());
		user.join();
		assertFalse(doc.exists());
		// Nor may the path enter the list of recent transcripts.
		assertFalse(java.util.Arrays.asList(gui.getProperties().getLastTranscriptFiles()).contains(doc.getAbsolutePath()));
	}

	static javax.swing.JFileChooser find(java.awt.Container c) {
		// Depth-first search of the component tree that returns the first file chooser found.
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JFileChooser)
				return (javax.swing.JFileChooser) child;
			javax.swing.JFileChooser found = child instanceof java.awt.Container ? find((java.awt.Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void txtTranscriptIsLeftAloneAtQuit() throws Exception {
		File txt = File.createTempFile("talk", ".txt");
		byte[] content = "Question #00:01:05-3# answer".getBytes();
		Files.write(txt.toPath(), content);
		// as Gui.quit does it
		new GuiRTFObject(txt, App.aif(1), new File("").getAbsolutePath()).renameLinks();
		// The txt bytes must be unchanged.
		assertArrayEquals(content, Files.readAllBytes(txt.toPath()));
	}
}
