package gui;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.WriteableMediaTrack;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.AudioFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test helper: the program as GuiMain starts it, in the runnable folder, and audio for it. */
class App {

	/**
	 * One Gui is shared by every test in the JVM; start returns the same instance after the first
	 * call.
	 */
	static Gui gui;

	static Gui start() throws Exception {
		if (gui == null) {
			gui = new Gui(null);
		}
		return gui;
	}

	/** A tone of the given length, written through the program's "aif" creator. */
	static File aif(double seconds) throws Exception {
		File f = new File(Files.createTempDirectory("audio").toFile(), "tone.aif");
		AudioFormat format = new AudioFormat(44100, 16, 2);
		AudioCreator creator = MediaManager.getAudioCreator("aif", f.toURI().toURL());
		creator.setMediaFormat(format);
		WriteableMediaTrack track = (WriteableMediaTrack) creator.createWriteableAudioTrack();
		// e.g. 60 seconds gives 2646000 frames, which is 10584000 bytes.
		int frames = (int) (44100 * seconds);
		byte[] data = new byte[frames * 4];
		for (int i = 0; i < frames; i++) {
			// A 440 Hz sine at amplitude 8000, inside the 16-bit range, with the same sample in
			// both channels, low byte first.
			short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
			data[4 * i] = data[4 * i + 2] = (byte) s;
			data[4 * i + 1] = data[4 * i + 3] = (byte) (s >> 8);
		}
		MediaBuffer buf = new MediaBuffer(data.length, format, data);
		buf.setLength(data.length);
		track.writeNextTrackSample(buf);
		track.close();
		return f;
	}

	/** Waits up to ten seconds for the condition. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 100 tries 100 ms apart make the ten seconds. The condition is checked before each sleep,
		// so a true result returns at once.
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** Opens the file as Audio > Open does and waits until it is loaded. */
	static void open(File f) throws Exception {
		gui.getIo().openMusicFile(f);
		if (!waitFor(() -> gui.getGuiPlayer().getState() != GuiPlayer.State.NO_AUDIO_FILE_LOADED))
			throw new AssertionError("not loaded: " + f);
	}

	/** The user's OK on the next message that shows, from a thread of its own. */
	static Thread okOnce() {
		// Polls until it closes at least one message. Any exception, interruption included, ends
		// the thread without a report.
		Thread ok = new Thread(() -> {
			try {
				while (closeMessages() == 0)
					Thread.sleep(100);
			} catch (Exception e) {
			}
		});
		ok.start();
		return ok;
	}

	/** Closes the message dialogs that are showing, as a user's OK does, once they had time to open. */
	static int closeMessages() throws Exception {
		java.util.List<JDialog> messages = new java.util.ArrayList<>();
		// The window list is read on the event thread, where Swing state is kept.
		SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				// Only showing dialogs whose first content component is a JOptionPane count as
				// messages.
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
					messages.add((JDialog) w);
				}
			}
		});
		if (!messages.isEmpty()) {
			// a modal dialog closed before its show() waits would leave that show() waiting for good
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> messages.forEach(JDialog::dispose));
		}
		return messages.size();
	}
}
