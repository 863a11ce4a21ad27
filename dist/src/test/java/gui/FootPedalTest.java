/*
 * Drives the pedal devices by writing state strings into the files named by the VEC_PEDAL_FILE and
 * USB_PEDAL_FILE environment variables, then waits for GuiPlayer's state or position to change. A
 * 60-second tone is opened once, both files are removed so that no pedal is present, and GuiIO is
 * set to playing mode with detection on. device reads GuiIO's private device list by reflection;
 * the tests wait for condition 1 after a file is written and for any other value after it is
 * deleted.
 */
package gui;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import usbControl.Device;
import usbControl.ListenUSB;
import usbControl.VECDevice;

/** Foot pedals through the program's own devices and GuiIO; the stand-ins read the pedal files. */
public class FootPedalTest {

	static Gui gui;
	static GuiPlayer player;

	@BeforeClass
	public static void start() throws Exception {
		gui = App.start();
		player = gui.getGuiPlayer();
		App.open(App.aif(60));
		// no pedal plugged in at the start, whatever an earlier run left
		new File(System.getenv("VEC_PEDAL_FILE")).delete();
		new File(System.getenv("USB_PEDAL_FILE")).delete();
		// Fixes the mode the pedal assertions expect, whatever the stored properties hold.
		gui.getIo().setDeviceMode("playing", false);
		gui.getIo().setUsbDetection(true);
	}

	/** Each test starts at the beginning: a pedal held in the other may have spooled to the end. */
	@Before
	public void rewind() {
		player.stop();
	}

	static void press(String variable, String state) throws Exception {
		// Replaces the file's whole content, so each write is the pedal's complete current state.
		Files.write(new File(System.getenv(variable)).toPath(), state.getBytes());
	}

	static Device device(Class<?> type) throws Exception {
		Field f = GuiIO.class.getDeclaredField("devices");
		f.setAccessible(true);
		// Returns the first device of the given class from the reflected list, or null if there is
		// none.
		for (Device d : (List<Device>) f.get(gui.getIo()))
			if (type.isInstance(d))
				return d;
		return null;
	}

	static boolean state(GuiPlayer.State s) throws Exception {
		return App.waitFor(() -> player.getState() == s);
	}

	@Test
	public void vecPedalPlaysPausesSpoolsAndDisconnects() throws Exception {
		press("VEC_PEDAL_FILE", "02");
		assertTrue(state(GuiPlayer.State.PLAYING));
		press("VEC_PEDAL_FILE", "00");
		assertTrue(state(GuiPlayer.State.PAUSED));

		double before = player.getPosition();
		press("VEC_PEDAL_FILE", "01");
		// Holding state 01 must move the position forward by at least two spool intervals within
		// the ten-second wait.
		assertTrue(App.waitFor(() -> player.getPosition() >= before + 2 * gui.getProperties().getSpoolInterval()));
		press("VEC_PEDAL_FILE", "00");

		new File(System.getenv("VEC_PEDAL_FILE")).delete();
		Device vec = device(VECDevice.class);
		assertTrue(App.waitFor(() -> vec.getCondition() != 1));
	}

	@Test
	public void vecPedalPluggedInAgainFiresNothing() throws Exception {
		Device vec = device(VECDevice.class);
		press("VEC_PEDAL_FILE", "00");
		assertTrue(App.waitFor(() -> vec.getCondition() == 1));
		// Sets a position that any event fired on reconnection would change.
		player.spool(10000);
		new File(System.getenv("VEC_PEDAL_FILE")).delete();
		assertTrue(App.waitFor(() -> vec.getCondition() != 1));
		press("VEC_PEDAL_FILE", "00");
		assertTrue(App.waitFor(() -> vec.getCondition() == 1));
		// Gives any event from the reconnection time to act; the position must still be 10000 ms
		// within 100.
		Thread.sleep(500);
		assertEquals(10000, player.getPosition(), 100);
	}

	@Test
	public void firstGenerationPedalPlaysAndPauses() throws Exception {
		press("USB_PEDAL_FILE", "1");
		assertTrue(state(GuiPlayer.State.PLAYING));
		press("USB_PEDAL_FILE", "0");
		assertTrue(state(GuiPlayer.State.PAUSED));

		new File(System.getenv("USB_PEDAL_FILE")).delete();
		Device usb = device(ListenUSB.class);
		assertTrue(App.waitFor(() -> usb.getCondition() != 1));
	}
}
