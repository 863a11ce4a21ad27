/*
 * Exercises GuiPlayer inside the Gui that App shares: play, pause, spool and stop on a fresh
 * 5-second tone, the F10 handler called by reflection, spooling with a timecode offset, and
 * opening a file no plugin reads. The timecode test resets the offset and status in finally
 * because the same Gui serves every test.
 */
package gui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

/** Open and play audio in the running program, with the sound stand-in. */
public class PlayerTest {

	static Gui gui;
	static GuiPlayer player;

	@BeforeClass
	public static void start() throws Exception {
		gui = App.start();
		player = gui.getGuiPlayer();
	}

	@Test
	public void playPauseSpoolStop() throws Exception {
		App.open(App.aif(5));
		assertEquals(GuiPlayer.State.STOPPED, player.getState());
		// 5 seconds of audio must show as 5000 ms within 50.
		assertEquals(5000, gui.getCenter().getDuration(), 50);

		player.play();
		assertEquals(GuiPlayer.State.PLAYING, player.getState());
		long t0 = System.currentTimeMillis();
		Thread.sleep(1500);
		// After 1.5 s of sleep the position must exceed 700 ms and stay below the measured wall
		// time plus 300 ms.
		double played = player.getPosition();
		long elapsed = System.currentTimeMillis() - t0;
		// played in real time, not faster (a sink that is not paced) and not stuck
		assertTrue("position " + played + " after " + elapsed + " ms", played > 700 && played <= elapsed + 300);

		player.pause();
		assertEquals(GuiPlayer.State.PAUSED, player.getState());
		double paused = player.getPosition();
		Thread.sleep(500);
		// A paused player must not advance.
		assertEquals(paused, player.getPosition(), 1);

		player.spool(3000);
		assertEquals(3000, player.getPosition(), 100);
		// spoolBack moves 1000 ms back, from 3000 to 2000.
		player.spoolBack(1000);
		assertEquals(2000, player.getPosition(), 100);

		player.stop();
		assertEquals(GuiPlayer.State.STOPPED, player.getState());
		// Stopping rewinds to the start.
		assertEquals(0, player.getPosition(), 100);
	}

	@Test
	public void globalHotkeyF10StopsAndRewindsOneSpoolInterval() throws Exception {
		App.open(App.aif(20));
		player.spool(8700);
		player.play();
		Thread.sleep(300);
		double playing = player.getPosition();
		// as the native library calls it
		java.lang.reflect.Method f10 = Gui.class.getDeclaredMethod("hotkey_F10");
		// The handler is private, so its access is opened first.
		f10.setAccessible(true);
		f10.invoke(gui);
		assertEquals(GuiPlayer.State.STOPPED, player.getState());
		// F10 stops and steps back one spool interval from where playback was: at 9000 ms with a
		// 2000 ms interval the position becomes 7000.
		assertEquals(playing - gui.getProperties().getSpoolInterval(), player.getPosition(), 150);
	}

	@Test
	public void spoolingWithTheTimecodeShownStaysInTheTrack() throws Exception {
		App.open(App.aif(5));
		gui.getProperties().setTimeCodeStatus(true);
		// An offset of 3600 s, which shows as 3600000 ms added to the position.
		player.setTimeCode(3600);
		try {
			player.spool(3000);
			player.spoolBack(1000);
			// Track time stays inside the 5-second file while the shown position includes the
			// offset: 2000 + 3600000 = 3602000.
			assertEquals(2000, player.getPlayer().getTrackTime(), 100);
			assertEquals(3602000, player.getPosition(), 100);
		} finally {
			player.setTimeCode(0);
			gui.getProperties().setTimeCodeStatus(false);
		}
	}

	@Test
	public void fileNoPluginReadsLoadsNothing() throws Exception {
		File junk = new File(Files.createTempDirectory("audio").toFile(), "junk.aif");
		// Eight bytes that no plugin accepts as audio.
		Files.write(junk.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		gui.getIo().openMusicFile(junk);
		// The failed open shows a message dialog, which is closed as soon as it appears.
		assertTrue(App.waitFor(() -> {
			try {
				return App.closeMessages() > 0;
			} catch (Exception e) {
				return false;
			}
		}));
		// The loading frame must be gone before the state is checked.
		assertTrue(App.waitFor(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
				.noneMatch(w -> w instanceof GuiLoadingFrame && w.isDisplayable())));
		assertEquals(GuiPlayer.State.NO_AUDIO_FILE_LOADED, player.getState());
	}
}
