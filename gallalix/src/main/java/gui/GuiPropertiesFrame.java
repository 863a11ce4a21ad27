/*
 * Builds the settings dialog, filling its controls from GuiProperties and the autostart box from
 * whether the entry file exists. The constructor lays out label and control pairs in a two-column
 * grid and shows the dialog last. OK runs store, which writes each value back and pushes it to
 * GuiIO, the hotkey switch, the autosave thread and the autostart entry; both buttons then
 * dispose. The controls are package-visible so that code in the same package can set them and
 * click the buttons.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The properties dialog: edits the settings that no other control reaches.
 * OK stores them and applies them at once, Cancel changes nothing.
 */
public class GuiPropertiesFrame extends JDialog implements ActionListener {

	/** The entry the autostart library writes (stubs/autostart). */
	static final File AUTOSTART_ENTRY = new File(System.getProperty("user.home"),
			".config/autostart/transcriber.desktop");

	/**
	 * The modes offered in the combo box; a stored mode that is not among them leaves the initial
	 * selection unchanged.
	 */
	static final String[] USB_MODES = { "playing", "startstop", "spool", "spoolback" };

	private Gui parent;

	JComboBox language;
	JCheckBox doubleEnter;
	JCheckBox timestampAtParagraph;
	JCheckBox timecode;
	JCheckBox usbDetection;
	JComboBox usbMode;
	JCheckBox usbReverse;
	JCheckBox hotkeys;
	JCheckBox singleton;
	JSpinner singletonPort;
	JCheckBox visible;
	JCheckBox autosave;
	JSpinner autosaveInterval;
	JTextField autosaveFolder;
	/**
	 * Ten fields, one per Alt+digit from 0 to 9; the constructor reads ten entries from
	 * getEditorStrings.
	 */
	JTextField[] editorStrings = new JTextField[10];
	JCheckBox editorStringBold;
	JCheckBox autostart;
	JButton okButton;
	JButton cancelButton;

	public GuiPropertiesFrame(Gui parent, String title, boolean modal) {
		super(parent, title, modal);
		this.parent = parent;
		GuiProperties p = parent.getProperties();
		setSize(520, 640);
		// Centres the 520 by 640 dialog on the parent: half its width minus 260, half its height
		// minus 320.
		setLocation(new Point((int) parent.getLocation().getX() + parent.getWidth() / 2 - 260,
				(int) parent.getLocation().getY() + parent.getHeight() / 2 - 320));

		JPanel form = new JPanel(new GridLayout(0, 2, 5, 2));
		language = new JComboBox(p.getPossibleLanguages());
		language.setSelectedItem(p.getLanguage());
		add(form, "language", language);
		doubleEnter = check(form, "doubleEnter", p.getDoubleEnter());
		timestampAtParagraph = check(form, "timestampAtParagraph", p.getTimestampAtParagraphBeginning());
		timecode = check(form, "timecode", p.getTimeCodeStatus());
		usbDetection = check(form, "usbDetection", p.getUSBDetection());
		usbMode = new JComboBox(USB_MODES);
		usbMode.setSelectedItem(p.getUSBMode());
		add(form, "usbMode", usbMode);
		usbReverse = check(form, "usbReverse", p.isReverse());
		hotkeys = check(form, "globalHotkeys", p.getHotkeyStatus());
		singleton = check(form, "singleInstance", p.getSingletonStatus());
		// The port may range from 1 to 65535 in steps of 1.
		singletonPort = new JSpinner(new SpinnerNumberModel(p.getSingletonPort(), 1, 65535, 1));
		// The # pattern shows the port without grouping separators, 8080 rather than 8,080.
		singletonPort.setEditor(new JSpinner.NumberEditor(singletonPort, "#"));
		add(form, "port", singletonPort);
		// Shows getInvisible as it is, and store writes the box back through setInvisible.
		visible = check(form, "visibleAtStart", p.getInvisible());
		autosave = check(form, "autosave", p.getAutoSaveStatus());
		autosaveInterval = new JSpinner(new SpinnerNumberModel(
				Math.max(1, p.getAutoSaveInterval() / 60000), 1, 1440, 1));
		add(form, "autosaveInterval", autosaveInterval);
		autosaveFolder = new JTextField(p.getAutoSaveUrl());
		add(form, "autosaveFolder", autosaveFolder);
		String[] strings = p.getEditorStrings();
		for (int i = 0; i < editorStrings.length; i++) {
			editorStrings[i] = new JTextField(strings[i]);
			// Each label is the localized editorString text followed by Alt+ and the index.
			form.add(new JLabel(parent.getString("editorString") + " Alt+" + i));
			form.add(editorStrings[i]);
		}
		editorStringBold = check(form, "editorStringBold", p.getEditorStringBold());
		// The box reflects whether the entry file exists, not a stored property.
		autostart = check(form, "autostart", AUTOSTART_ENTRY.exists());

		okButton = new JButton(parent.getString("ok"));
		okButton.addActionListener(this);
		cancelButton = new JButton(parent.getString("cancel"));
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(new JScrollPane(form), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		// Stays last: a modal dialog's setVisible blocks until it is disposed.
		setVisible(true);
	}

	/**
	 * Each call adds one label and one control, filling one row of the two-column grid.
	 */
	private void add(JPanel form, String key, java.awt.Component c) {
		form.add(new JLabel(parent.getString(key)));
		form.add(c);
	}

	private JCheckBox check(JPanel form, String key, boolean selected) {
		JCheckBox box = new JCheckBox();
		box.setSelected(selected);
		add(form, key, box);
		return box;
	}

	public void actionPerformed(ActionEvent e) {
		// Only OK stores; both buttons close the dialog.
		if (e.getSource() == okButton) {
			store();
		}
		// Runs after store, so the values are saved first; for a modal dialog this also releases
		// the setVisible that blocks in the constructor.
		dispose();
	}

	/**
	 * Stores the values through the setters and applies what has a hook.
	 */
	private void store() {
		GuiProperties p = parent.getProperties();
		p.setLanguage((String) language.getSelectedItem());
		p.setDoubleEnter(doubleEnter.isSelected());
		p.setTimestampAtParagraphBeginning(timestampAtParagraph.isSelected());
		p.setTimeCodeStatus(timecode.isSelected());

		p.setUSBDetection(usbDetection.isSelected());
		p.setUSBMode((String) usbMode.getSelectedItem());
		p.setReverse(usbReverse.isSelected());
		// The setters only record the values; these calls hand the same values to GuiIO at once.
		parent.getIo().setDeviceMode((String) usbMode.getSelectedItem(), usbReverse.isSelected());
		parent.getIo().setUsbDetection(usbDetection.isSelected());

		p.setHotkeyStatus(hotkeys.isSelected());
		// Applies the hotkey choice to the running window.
		parent.setHotkey_enabled(hotkeys.isSelected());

		p.setSingletonStatus(singleton.isSelected());
		// Spinner values come back as Number; intValue takes the port.
		p.setSingletonPort(((Number) singletonPort.getValue()).intValue());
		p.setInvisible(visible.isSelected());

		String folder = autosaveFolder.getText();
		if (!folder.endsWith(File.separator)) {
			// the autosave thread joins file names to the folder without a separator
			folder += File.separator;
		}
		// Minutes to milliseconds, so 3 gives 180000.
		int interval = ((Number) autosaveInterval.getValue()).intValue() * 60000;
		p.setAutoSaveInterval(interval);
		p.setAutoSaveUrl(folder);
		p.setAutoSaveStatus(autosave.isSelected());
		GuiEditAutoSave autoSave = parent.getTextAutosave();
		// The autosave thread gets the same interval and folder, then runs or stops as the box
		// says.
		autoSave.setSleepTime(interval);
		autoSave.setUserDir(folder);
		autoSave.setRun(autosave.isSelected());

		String[] strings = new String[editorStrings.length];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = editorStrings[i].getText();
		}
		p.setEditorStrings(strings);
		p.setEditorStringBold(editorStringBold.isSelected());

		// Acts only on a change: a checked box with an existing entry, or an unchecked box with
		// none, does nothing.
		if (autostart.isSelected() != AUTOSTART_ENTRY.exists()) {
			if (autostart.isSelected()) {
				new GuiAutostart().setKey();
			} else {
				new GuiAutostart().deleteKey();
			}
		}
	}
}
