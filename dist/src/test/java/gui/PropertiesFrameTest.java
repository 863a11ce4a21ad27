/*
 * Opens GuiPropertiesFrame on the event thread as the menu does, finds it among the showing
 * windows, then sets its package-visible controls and clicks OK or Cancel on the event thread. The
 * dialog is modal and its constructor blocks in setVisible, so show uses invokeLater rather than
 * invokeAndWait. Results are read from GuiProperties and, by reflection, from GuiIO's devices and
 * the autosave thread.
 */
package gui;

import static org.junit.Assert.*;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import usbControl.Device;

/** File > Properties through the dialog's own controls. */
public class PropertiesFrameTest {

	static Gui gui;

	@BeforeClass
	public static void start() throws Exception {
		gui = App.start();
	}

	/** Opens the dialog as the menu item does and returns it once it shows. */
	static GuiPropertiesFrame show() throws Exception {
		SwingUtilities.invokeLater(() -> new GuiPropertiesFrame(gui, gui.getString("properties"), true));
		GuiPropertiesFrame[] frame = new GuiPropertiesFrame[1];
		// The one-element array lets the lambda keep the found frame for the return.
		assertTrue(App.waitFor(() -> (frame[0] = (GuiPropertiesFrame) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof GuiPropertiesFrame && w.isShowing()).findFirst().orElse(null)) != null));
		return frame[0];
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void okStoresAndAppliesCancelStoresNothing() throws Exception {
		GuiPropertiesFrame frame = show();
		onEdt(() -> {
			frame.usbMode.setSelectedItem("spool");
			frame.usbReverse.setSelected(true);
			// The spinner counts minutes, so 3 becomes 180000 ms after OK.
			frame.autosaveInterval.setValue(3);
			frame.editorStrings[2].setText("Interviewer: ");
			frame.okButton.doClick();
		});
		GuiProperties p = gui.getProperties();
		assertEquals("spool", p.getUSBMode());
		assertTrue(p.isReverse());
		assertEquals(180000, p.getAutoSaveInterval());
		assertEquals("Interviewer: ", p.getEditorString(2));
		for (Device d : (List<Device>) field(gui.getIo(), "devices"))
			assertEquals(20, d.getMode());
		assertEquals(180000, field(gui.getTextAutosave(), "sleepTime"));

		GuiPropertiesFrame again = show();
		onEdt(() -> {
			assertEquals("spool", again.usbMode.getSelectedItem());
			again.usbMode.setSelectedItem("startstop");
			// Cancel disposes the dialog without calling store, so the stored mode stays spool.
			again.cancelButton.doClick();
		});
		assertEquals("spool", p.getUSBMode());
		assertFalse(again.isDisplayable());
	}

	@Test
	public void autostartBoxWritesAndRemovesTheEntry() throws Exception {
		GuiPropertiesFrame frame = show();
		onEdt(() -> {
			frame.autostart.setSelected(true);
			frame.okButton.doClick();
		});
		// OK with the box checked must create the entry, and unchecked must remove it.
		assertTrue(GuiPropertiesFrame.AUTOSTART_ENTRY.exists());

		GuiPropertiesFrame again = show();
		onEdt(() -> {
			assertTrue(again.autostart.isSelected());
			again.autostart.setSelected(false);
			again.okButton.doClick();
		});
		assertFalse(GuiPropertiesFrame.AUTOSTART_ENTRY.exists());
	}
}
