/*
 * Builds the main window of an audio player with a text editor, and makes sure only one running
 * instance owns a port. The constructor first loads the properties and, when the singleton setting
 * is on, calls clientServerHandling. That call either passes the song and time arguments to an
 * instance already listening and exits, or starts a GuiServer in this process. The constructor
 * then loads the language document, builds the bars, text pane, player, IO and autosave, and
 * finally deletes leftover media files or opens the file given on the command line. The event
 * handlers route the frame's controls and the F-keys to GuiPlayer and GuiIO, while native methods
 * switch global hotkeys on and off.
 */
package gui;

import gui.exceptions.ClientServerException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * One object serves as action, key, mouse and change listener, and each handler tells the controls
 * apart by comparing the event source with references taken from the bars.
 */
public class Gui extends JFrame implements ActionListener, KeyListener, MouseListener, ChangeListener {

	/**
	 * Starting width and height, used both to center the frame and to size it; setGuiSize keeps
	 * them in step with later resizes.
	 */
	private int xSize = 800;
	private int ySize = 500;

	private GuiMenuBar menuBar;
	private GuiToolBars toolBars;
	private GuiControlBar controlBar;
	private GuiCenter center;
	private GuiTextPane textPane;

	private GuiIdFrame idFrame;
	private GuiIO io;
	private GuiPlayer guiPlayer;

	private GuiProperties guiProperties;
	private Document guiLanguage;

	/**
	 * Set when an F3 or F5 press paused running playback, so that the matching key release knows
	 * to resume it.
	 */
	private boolean temp = false;
	/**
	 * Visibility applied by setVisible at the end of the constructor; clientServerHandling also
	 * reads it to choose which messages to send to a running server.
	 */
	private boolean sichtbar = true;
	/**
	 * True while the native global hotkeys are registered; keyPressed and keyReleased ignore the
	 * F-keys in that case.
	 */
	private boolean hotkey_enabled;

	private GuiEditAutoSave textAutosave;

	private GuiServer guiServer;

	private boolean printStackTrace = true;

	static {
		// Runs once when the class is loaded, before any instance exists, so the native activate
		// and deactivate methods can link; if the library cannot be found, class loading fails
		// with UnsatisfiedLinkError.
		System.loadLibrary("hotkey");
	}

	/**
	 * arg is either null (no arguments), {"invisible"}, {"kill"}, {file} or {file, time}. For
	 * example, {"a.mp3", "30"} first offers "Song->a.mp3" and "Time->30" to a running instance; if
	 * there is none, this process becomes the server, opens a.mp3, spools to 30 and plays.
	 */
	public Gui(String[] arg) {
		// Properties must be loaded before anything else, because the singleton flag, port, hotkey
		// flag, language and autosave settings are all read from them below.
		guiProperties = new GuiProperties(this);
		guiProperties.loadProperties();

		if (getProperties().getSingletonStatus()) {
			if (arg != null) {
				// Sets the default visibility from the invisible property; the "invisible" and
				// "kill" arguments override it just below.
				if (guiProperties.getInvisible()) {
					this.sichtbar = true;
				} else {
					this.sichtbar = false;
				}
				if (arg.length == 1 && (arg[0].equals("invisible") || arg[0].equals("kill"))) {
					if (arg[0].equals("invisible")) {
						this.sichtbar = false;
						clientServerHandling(guiProperties.getSingletonPort(), "", "");
					}
					if (arg[0].equals("kill")) {
						this.sichtbar = true;
						// Sends "Song->kill" and "Time->kill"; if no server answered,
						// clientServerHandling has just started one, and this process is ended
						// here anyway.
						clientServerHandling(guiProperties.getSingletonPort(), ("Song->" + arg[0]), ("Time->" + arg[0]));
						System.exit(0);
					}
				} else {
					if (arg.length == 1) {
						clientServerHandling(guiProperties.getSingletonPort(), "Song->" + arg[0], "Time->0");
					}
					if (arg.length == 2) {
						clientServerHandling(guiProperties.getSingletonPort(), "Song->" + arg[0], "Time->" + arg[1]);
					}
				}
			} else {
				// With no arguments, empty song and time strings are sent, so a running instance
				// gets only the handshake and empty messages.
				clientServerHandling(guiProperties.getSingletonPort(), "", "");
			}
		}
		// Goes through setHotkey_enabled so that the native registration happens only on a change
		// of state.
		if (getProperties().getHotkeyStatus()) {
			setHotkey_enabled(true);
		}

		// look & feel -------------------------------
		try {
			// Any failure, such as this look and feel not being available on the platform, is
			// ignored and the default look and feel stays in place.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e1) {
		}

		// Layoutmanager setzen
		BorderLayout layout = new BorderLayout();
		getContentPane().setLayout(layout);

		// f4 in die Mitte des Bildschirms positionieren
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the frame and lifts it by 100 pixels; on a 1920x1080 screen x = (1920-800)/2 =
		// 560 and y = (1080-500)/2 - 100 = 190.
		this.setLocation((screenSize.width - xSize) / 2, ((screenSize.height - ySize) / 2) - 100);
		this.setSize(xSize, ySize);

		// sprache laden --------------------------------------------
		guiLanguage = getGuiLanguage(guiProperties.getLanguage());
		// Must follow the loading of the language document: with guiLanguage still null, getString
		// would catch the NullPointerException and exit.
		setCustomStrings();

		// f4 Name im head -----------------------------------------
		this.setTitle(getString("programName"));

		// GuiTextPane initialisieren -----------------------------------------
		textPane = new GuiTextPane(this);

		// MenuBar setzen -------------------------------------------
		menuBar = new GuiMenuBar(this);
		this.setJMenuBar(menuBar);

		// ControlBar -----------------------------------------------
		controlBar = new GuiControlBar(this);
		// Layout: the control bar goes WEST and the timeline center SOUTH, and the CENTER panel
		// holds the toolbars above the text pane.
		getContentPane().add(controlBar, BorderLayout.WEST);

		// Center un All Toolbars init -----------------------------------------------
		center = new GuiCenter(this, 300);
		getContentPane().add(center, BorderLayout.SOUTH);
		toolBars = new GuiToolBars(this);
		JPanel editorPanel = new JPanel();
		editorPanel.setLayout(new BorderLayout());
		editorPanel.add(toolBars.getAllToolBars(), BorderLayout.NORTH);
		editorPanel.add(textPane, BorderLayout.CENTER);
		getContentPane().add(editorPanel, BorderLayout.CENTER);

		// Schriftart aktualisieren -----------------------------------------------------
		textPane.resetFont();

		// GuiPlayer initialisieren -----------------------------------
		this.guiPlayer = new GuiPlayer(this);

		// IO initialisieren -----------------------------------------
		io = new GuiIO(this, guiPlayer);

		// AutoSave initialisieren -----------------------------------
		textAutosave = new GuiEditAutoSave(this, guiProperties.getAutoSaveInterval(),
				guiProperties.getAutoSaveStatus());

		// Windows listener ------------------------------------------
		WindowListener wndCloser = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				quit();
			}
		};
		this.addWindowListener(wndCloser);
		this.addKeyListener(this);

		// The player starts with no file loaded; later checks of this state decide whether volume
		// changes and play calls are passed on.
		this.guiPlayer.setState(GuiPlayer.State.NO_AUDIO_FILE_LOADED);

		// temporäre Audiofiles die noch vom letzten mal übrig sind löschen
		// -----------------
		if (arg == null) {
			// Without arguments, every file in the working directory whose lowercased name ends in
			// one of the listed media extensions is deleted, so "Take.MP3" matches too; the result
			// of delete is not checked.
			File myFile = new File(new File("").getAbsoluteFile() + "/");
			String[] liste = myFile.list();
			for (int i = 0; i < liste.length; i++) {
				if (new File(liste[i]).getName().toLowerCase().endsWith(".mp3")
						|| new File(liste[i]).getName().toLowerCase().endsWith(".ogg")
						|| new File(liste[i]).getName().toLowerCase().endsWith(".wav")
						|| new File(liste[i]).getName().toLowerCase().endsWith(".wma")
						|| new File(liste[i]).getName().toLowerCase().endsWith(".avi")
						|| new File(liste[i]).getName().toLowerCase().endsWith(".mpg")
						|| new File(liste[i]).getName().toLowerCase().endsWith(".mpeg")
						|| new File(liste[i]).getName().toLowerCase().endsWith(".aif")
						|| new File(liste[i]).getName().toLowerCase().endsWith(".aiff")) {

					new File(new File("").getAbsoluteFile() + "/" + liste[i]).delete();
				}
			}
		}
		// Falls Datei beim starten mitgegeben wurde diese öffnen
		// -------------------------------------
		else {
			// Any exception in this block, including a non-numeric time or an interrupted join, is
			// printed and falls back to the no-argument openMusicFile.
			try {
				File file = new File(arg[0]);
				// wenn die Datei nicht existiert wird geschaut, ob sie unter
				// new
				// File(".")+"/media/sound/temp" zu finden ist

				if (!file.exists())
					file = new File(new File("").getAbsolutePath() + "/media/sound/temp/" + file.getName());
				// If arg[0] does not exist, only its file name is looked up under media/sound/temp
				// in the working directory; for example, a missing "C:/x/a.wav" becomes
				// "<cwd>/media/sound/temp/a.wav".
				if (file.exists()) {
					this.io.openMusicFile(file);
					if (arg.length > 1) {
						// Waits until openMusicFile has ended loading, whether the file was loaded
						// or not, because spool and play need a loaded file.
						((Thread) this.guiPlayer.loadingFrame.opener).join();
						int time = new Integer(arg[1]).intValue();
						this.guiPlayer.spool(time);
						// Plays only if loading succeeded, which shows in the state having left
						// NO_AUDIO_FILE_LOADED.
						if (!this.guiPlayer.getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED))
							this.guiPlayer.play();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				this.io.openMusicFile();
			}
		}

		// Visibility is applied only after all components exist and the file handling is done.
		setVisible(sichtbar);
		repaint();
		validate();
		doLayout();

		System.out.println("F4 version: " + getProperties().getActualVersion());
	}

	// ACTIONPERFORMED -----------------------------------------------
	public void actionPerformed(ActionEvent e) {
		// Every check is a separate if rather than an else-if, so each event is tested against all
		// known controls, and a source that matches none does nothing.
		Object source = e.getSource();

		// open a new music file ------------------
		if (source == menuBar.getOpenAudioMenuItem() || source == toolBars.getOpenAudioButton())
			io.openMusicFile();

		// export mp3 ------------------------------
		if (source == menuBar.getExportAudioMenuItem()) {
			File exportFile = io.getChosenFile(io.createMusicFileChooser(5), 1, 0);

			// exportFile is null when the chooser is cancelled; exporting onto the audio file that
			// is currently open is refused with a warning.
			if (exportFile != null && exportFile.equals(this.getIo().getActualAudioFile()))
				JOptionPane.showMessageDialog(this, this.getString("encodingToOpenFile"), this.getString("alert"),
						JOptionPane.WARNING_MESSAGE);
			else {
				if (exportFile != null) {
					new GuiEncodingFrame(this, exportFile);
				}
			}
		}

		// edit ID-Tags ----------------------------
		if (source == menuBar.getEditIdTagsMenuItem())
			idFrame = new GuiIdFrame(this, io.getActualAudioFile());

		// properties frame anzeigen ---------------------
		if (source == toolBars.getPropertiesButton() || source == menuBar.getPropertiesMenuItem())
			new GuiPropertiesFrame(this, getString("properties"), true);

		// last opened audio files ----------------------
		if (source == menuBar.getLastOpenedAudioMenuItem0())
			io.openMusicFile(new File(guiProperties.getLastAudioFile(0)));
		// The four recent-file items map to property indexes 0 to 3.
		if (source == menuBar.getLastOpenedAudioMenuItem1())
			io.openMusicFile(new File(guiProperties.getLastAudioFile(1)));
		if (source == menuBar.getLastOpenedAudioMenuItem2())
			io.openMusicFile(new File(guiProperties.getLastAudioFile(2)));
		if (source == menuBar.getLastOpenedAudioMenuItem3())
			io.openMusicFile(new File(guiProperties.getLastAudioFile(3)));

		// quit program ---------------------------------
		if (source == menuBar.getExitMenuItem())
			quit();

		// player -----------------------------------------

		if (source == controlBar.getStopButton()) {
			this.guiPlayer.stop();
		}
		if (source == controlBar.getPlayButton()) {
			this.guiPlayer.playPause(getProperties().getSpoolInterval());
		}
		if (source == controlBar.getSpoolBackButton()) {
			this.guiPlayer.spoolBack(getProperties().getSpoolInterval());
		}
		if (source == controlBar.getSpoolForwardButton()) {
			this.guiPlayer.spoolForward(getProperties().getSpoolInterval());
		}
		// about frame ----------------------------------
		if (source == menuBar.getAboutMenuItem()) {
			new GuiAboutFrame(this, getString("programName") + " " + getString("about"), true);
		}
		// f4 webseite ----------------------
		if (source == menuBar.getUrlF4MenuItem()) {
			// Oeffne F4-Seite
			GuiBrowserStart.openURL(this, getString("urlF4"));
		}
		// tutorial -------------------------
		if (source == menuBar.getTutorialMenuItem()) {
			String enFile = System.getProperty("user.dir") + System.getProperty("file.separator") + "tutorial/english"
					+ "/index.html";
			String enUrl = "file://" + enFile;
			enUrl = enUrl.replace('\\', '/');
			String file = System.getProperty("user.dir") + System.getProperty("file.separator") + "tutorial/"
					+ guiProperties.getLanguage() + "/index.html";
			String url = "file://" + file;
			url = url.replace('\\', '/');
			if (new File(file).exists()) {
				GuiBrowserStart.openURL(this, url);
			} else if (new File(enFile).exists()) {
				GuiBrowserStart.openURL(this, enUrl);
			} else {
				GuiError.errorMessage(this, this.getString("tutorialNotFound"));
			}
		}

		// USB Anleitung ----------------------------
		if (source == menuBar.getUrlUsbMenuItem()) {
			GuiBrowserStart.openURL(this, getString("urlUsb"));
		}
	}

	// KEYHANDLING ------------------------------------------------------------
	public void keyTyped(KeyEvent e) {
		Object source = e.getSource();

		if (source == this) {
			int keyNumber = e.getKeyCode();
		}
	}

	/**
	 * With global hotkeys off, each F3 or F5 press pauses running playback (remembered in temp)
	 * and then spools back or forward by the configured interval.
	 */
	public final void keyPressed(KeyEvent e) {
		int keyNumber = e.getKeyCode();

		if (keyNumber == KeyEvent.VK_F3 && !this.hotkey_enabled) {
			if (guiPlayer.getState().equals(GuiPlayer.State.PLAYING)) {
				this.temp = true;
				guiPlayer.pause();
			}
			guiPlayer.spoolBack(getProperties().getSpoolInterval());
		}
		if (keyNumber == KeyEvent.VK_F5 && !this.hotkey_enabled) {
			if (guiPlayer.getState().equals(GuiPlayer.State.PLAYING)) {
				this.temp = true;
				guiPlayer.pause();
			}
			guiPlayer.spoolForward(getProperties().getSpoolInterval());
		}
	}

	/**
	 * Releasing F1 stops and releasing F4 toggles play and pause; releasing F3 or F5 resumes
	 * playback only if the matching press paused it, and then clears temp.
	 */
	public final void keyReleased(KeyEvent e) {
		int keyNumber = e.getKeyCode();

		if (keyNumber == KeyEvent.VK_F1 && !this.hotkey_enabled)
			guiPlayer.stop();
		if (keyNumber == KeyEvent.VK_F3 && !this.hotkey_enabled) {
			if (this.temp) {
				guiPlayer.play();
				this.temp = false;
			}
		}
		if (keyNumber == KeyEvent.VK_F4 && !this.hotkey_enabled)
			guiPlayer.playPause(getProperties().getSpoolInterval());
		if (keyNumber == KeyEvent.VK_F5 && !this.hotkey_enabled) {
			if (this.temp) {
				guiPlayer.play();
				this.temp = false;
			}
		}
	}

	// MOUSE LISTENER ----------------------------------------------
	public final void mouseReleased(MouseEvent e) {
		// Releasing the mouse on the timeline spools to the position it shows.
		if (e.getSource() == GuiCenter.getTimeline())
			guiPlayer.spool(GuiCenter.getPosition());
		if (e.getSource() == controlBar.getSpeedSlider()) {
			int value_s_speed = GuiControlBar.getSpeedSlider().getValue();
			// Snaps the speed to 100 in the range 95 to 104: 97 becomes 100, while 94 and 105 stay
			// as they are.
			if (value_s_speed >= 95 && value_s_speed < 105) {
				GuiControlBar.getSpeedSlider().setValue(100);
			}
			guiPlayer.setSpeed(GuiControlBar.getSpeedSlider().getValue());
		}
		if (e.getSource() == controlBar.getSpeedLabel()) {
			GuiControlBar.getSpeedSlider().setValue(100);
			guiPlayer.setSpeed(100);
		}
		// Runs on every release, whatever the source, and so ends the pause of position updates
		// that mousePressed starts on the timeline.
		guiPlayer.setActualizePosition(true);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Switches off position updating while the timeline is held; mouseReleased switches it back
	 * on.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.getSource() == GuiCenter.getTimeline())
			guiPlayer.setActualizePosition(false);
	}

	// STATECHANGED ------------------------------------------------------------
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (e.getSource() == controlBar.getVolumeSlider()) {
			int volume = GuiControlBar.getVolumeSlider().getValue();
			// The volume is passed to the player only when a file is loaded, but it is always
			// stored in the properties so the setting is kept.
			if (!guiPlayer.getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) {
				guiPlayer.setVolume(volume);
			}
			guiProperties.setVolume(volume);
		}
		if (source == controlBar.getSpoolSlider()) {
			int spoolInterval = GuiControlBar.getSpoolSlider().getValue();
			// The slider value is stored multiplied by 1000, so a value of 5 is saved as a spool
			// interval of 5000.
			guiProperties.setSpoolInterval(spoolInterval * 1000);
		}
	}

	// GETTER/SETTER ---------------------------------------------------------
	public GuiProperties getProperties() {
		return guiProperties;
	}

	public void setGuiProperties(GuiProperties g) {
		guiProperties = g;
	}

	/**
	 * Parses "<lang>.lang" from the working directory. On a parse or IO error it falls back to
	 * English by calling itself once, and exits if English.lang itself fails, so the recursion is
	 * at most two levels deep.
	 */
	public Document getGuiLanguage(String lang) {
		Document returnDoc = new Document();
		String fileName = lang + ".lang";

		SAXBuilder builder = new SAXBuilder();
		try {
			returnDoc = builder.build(fileName);
		} // try
		catch (JDOMException e1) {
			System.err.println(
					"Error: Access to language file not possible (File missing or corrupt)  " + "(" + fileName + ")");
			e1.printStackTrace();
			if (fileName.equals("English.lang"))
				System.exit(0);
			returnDoc = getGuiLanguage("English");
		} // catch
		catch (IOException e1) {
			System.err.println(
					"Error: Access to language file not possible (File missing or corrupt)  " + "(" + fileName + ")");
			e1.printStackTrace();
			if (fileName.equals("English.lang"))
				System.exit(0);
			returnDoc = getGuiLanguage("English");
		} // catch
		return returnDoc;
	}

	private void setCustomStrings() {
		UIManager.put("FileChooser.cancelButtonText", getString("cancel"));
		UIManager.put("FileChooser.cancelButtonToolTipText", getString("cancel"));
	}

	/**
	 * Returns the "translation" attribute of the root's child element named s. A missing element
	 * raises a NullPointerException that ends the program, while a missing attribute gives null.
	 */
	public String getString(String s) {
		String returnValue = "";
		try {
			returnValue = guiLanguage.getRootElement().getChild(s).getAttributeValue("translation");
		} catch (NullPointerException e) {
			System.err.println("Error: Language file corrupt (word missing) -> " + s);
			System.exit(0);
		}
		return returnValue;
	}

	/**
	 * Same lookup, but with goOn true a missing element gives an empty string instead of ending
	 * the program.
	 */
	public String getString(String s, boolean goOn) {
		String returnValue = "";
		try {
			returnValue = guiLanguage.getRootElement().getChild(s).getAttributeValue("translation");
		} catch (NullPointerException e) {
			if (!goOn) {
				System.err.println("Error: Language file corrupt (word missing) -> " + s);
				System.exit(0);
			} else {
				returnValue = "";
			}
		}
		return returnValue;
	}

	/**
	 * Takes the first character of the "mnemonic" attribute, with no handling: a missing element
	 * or attribute throws to the caller, and an empty value throws
	 * StringIndexOutOfBoundsException.
	 */
	public char getMnemonic(String s) {
		return guiLanguage.getRootElement().getChild(s).getAttributeValue("mnemonic").charAt(0);
	}

	/**
	 * Parses the "key" attribute as an int; a non-numeric value throws NumberFormatException to
	 * the caller.
	 */
	public int getKey(String s) {
		return new Integer(guiLanguage.getRootElement().getChild(s).getAttributeValue("key")).intValue();
	}

	public ImageIcon createImageIcon(String filename) {
		// Resolved from the classpath, so the images have to be packaged under /gui/images/ next
		// to the classes.
		String path = "/gui/images/" + filename;
		return new ImageIcon(getClass().getResource(path));
	}

	public GuiIdFrame getIdFrame() {
		return this.idFrame;
	}

	public void setIdFrame(GuiIdFrame frame) {
		this.idFrame = frame;
	}

	// QUIT ----------------------------------------------------------------------------

	private void quit() {
		// Asks with a warning when the text is unsaved and with the normal question otherwise.
		// Option 0 is OK: it saves the properties and exits. On Cancel or when the dialog is
		// closed, DO_NOTHING_ON_CLOSE keeps the JFrame from hiding after windowClosing returns.
		if (!this.io.isTextSaved()) {
			int i = JOptionPane.showOptionDialog(this, getString("quitEditorQuestion"), getString("exit"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
					new String[] { getString("ok"), getString("cancel") }, getString("cancel"));
			if (i == 0) {
				getProperties().saveProperties();
				// kill instance
				// -------------------------------------------------------
				this.remove(this);
				dispose();
				if (getProperties().getHotkeyStatus())
					setHotkey_enabled(false);
				System.exit(0);
			} else {
				this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			}
		} else {
			int i = JOptionPane.showOptionDialog(this, getString("quitQuestion"), getString("exit"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
					new String[] { getString("ok"), getString("cancel") }, getString("cancel"));
			if (i == 0) {
				getProperties().saveProperties();
				// rename links
				// ----------------------------------------------------
				if (this.io.actualAudioFile != null) {
					// Only the saved path rewrites the links in the text file through
					// GuiRTFObject, and only when an audio file is open.
					GuiRTFObject rtfObject = new GuiRTFObject(this.io.getActualTextFile(), this.io.actualAudioFile,
							new File("").getAbsolutePath());
					rtfObject.renameLinks();
				}
				// kill this running instance
				// --------------------------------------------------
				this.remove(this);
				dispose();
				System.exit(0);
			} else {
				this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			}
		}
	}

	private void setGuiSize(int x, int y) {
		this.xSize = x;
		this.ySize = y;
		this.setSize(x, y);
	}

	// GLOBAL HOTKEYS
	// -------------------------------------------------------------------------------------

	public void setHotkey_enabled(boolean b) {
		// Acts only on an actual change, so calling it twice with true registers the native
		// hotkeys once.
		if (b == true && this.hotkey_enabled == false) {
			activateGlobalHotkeys();
			this.hotkey_enabled = true;
		}
		if (b == false && this.hotkey_enabled == true) {
			deactivateGlobalHotkeys();
			this.hotkey_enabled = false;
		}
	}

	/**
	 * Toggles the window and keeps sichtbar in step with it.
	 */
	private void hotkey_ctrlF1() { // hide/show
		if (isVisible()) {
			this.sichtbar = false;
			this.setVisible(false);
		} else {
			this.sichtbar = true;
			this.setVisible(true);
		}
	}

	private void hotkey_ctrl1() { // play/ff
		this.hotkey_F9();
	}

	private void hotkey_ctrl2() { // play/pause
		// Play and pause is skipped while the USB mode is "spool" or "spoolback".
		if (!getProperties().getUSBMode().equals("spool") && !getProperties().getUSBMode().equals("spoolback")) {
			this.hotkey_F4();
		}
	}

	private void hotkey_F1() { // stop
		guiPlayer.stop();
	}

	private void hotkey_F4() { // play/pause
		this.guiPlayer.playPause(guiProperties.getSpoolInterval());
	}

	private void hotkey_F3() { // back
		this.guiPlayer.spoolBack(guiProperties.getSpoolInterval());
	}

	private void hotkey_F5() { // ff
		this.guiPlayer.spoolForward(guiProperties.getSpoolInterval());
	}

	private void hotkey_F10() {
		if (this.guiPlayer.getState().equals(GuiPlayer.State.PLAYING)) {
			// The track time is read before stop(), which spools to 0.
			double position = this.guiPlayer.getPlayer().getTrackTime();
			this.guiPlayer.stop();
			// Moves back one spool interval from the position read, with a floor at 0: position
			// 12000 with interval 5000 spools to 7000, while position 3000 spools to 0.
			if (position - this.guiProperties.getSpoolInterval() > 0) {
				this.guiPlayer.spool((int) position - this.guiProperties.getSpoolInterval());
			} else {
				this.guiPlayer.spool(0.0);
			}
		}
	}

	private void hotkey_F9() {
		// The action depends on the USB mode: "playing" plays if a file is loaded, "spool" goes
		// forward and "spoolback" goes back; any other mode does nothing.
		if (getProperties().getUSBMode().equals("playing")
				&& !guiPlayer.getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) {
			guiPlayer.play();
		}
		if (getProperties().getUSBMode().equals("spool")) {
			this.guiPlayer.spoolForward(getProperties().getSpoolInterval());
		}
		if (getProperties().getUSBMode().equals("spoolback")) {
			this.guiPlayer.spoolBack(getProperties().getSpoolInterval());
		}
	}

	/**
	 * Implemented in the "hotkey" library loaded by the static block.
	 */
	private native void activateGlobalHotkeys();

	private native void deactivateGlobalHotkeys();

	/**
	 * Protocol: connect, send "F4-Client" and read the reply. On "F4-Server" the song and time
	 * strings are sent; on "F4-Server invisible" they are sent too, preceded by "Stop->unsichtbar"
	 * when sichtbar is true. Once a server answered, this process always disconnects and exits. A
	 * failed connect or handshake makes this process start the server on the same port instead.
	 */
	private void clientServerHandling(int port, String toPlay, String timestamp) {
		try {

			GuiClient guiClient = new GuiClient(this, port);
			if (!guiClient.connect()) {
				throw new ClientServerException("No Server existing (connection failed)!");
			}
			if (!guiClient.send("F4-Client")) {
				throw new ClientServerException("No Server existing (sending 'F4-Client' failed!");
			}
			String message = guiClient.get();
			if (message.equals("F4-Server") && toPlay != null && timestamp != null) {
				if (!guiClient.send(toPlay)) {
					System.err.println("Error: Sending of song name failed!");
				}
				if (!guiClient.send(timestamp)) {
					System.err.println("Error: Sending of timestamp failed!");
				}
			}
			if (message.equals("F4-Server invisible")) {
				if (!this.sichtbar) {
					if (!guiClient.send(toPlay)) {
						System.err.println("Error: Sending of song name failed!");
					}
					if (!guiClient.send(timestamp)) {
						System.err.println("Error: Sending of timestamp failed!");
					}
				} else {
					if (!guiClient.send("Stop->unsichtbar")) {
						System.err.println("Error: Sending of invisible failed!");
					}
					if (!guiClient.send(toPlay)) {
						System.err.println("Error: Sending of song name failed!");
					}
					if (!guiClient.send(timestamp)) {
						System.err.println("Error: Sending of timestamp failed!");
					}
				}
			}
			guiClient.disconnect();
			System.exit(0);
		} catch (ClientServerException e) { // there is no server: launch as a
											// new
											// server
			this.guiServer = new GuiServer(this, port);
			guiServer.init();
			guiServer.start();
		}
	}

	public boolean getInvisible() {
		return this.sichtbar;
	}

	public void setInvisible(boolean status) {
		this.sichtbar = status;
	}

	public void setTitle(String position, File audioFile, File textFile) {
		String title = "f4 ";
		// Builds "f4 <position> - <audio> - <text>", leaving out missing parts; for example
		// "01:20", a.mp3 and t.rtf give "f4 01:20 - a.mp3 - t.rtf".
		if (position != "")
			title = title + position + " - ";
		if (audioFile != null)
			title = title + audioFile.getName();
		if (audioFile != null && textFile != null)
			title = title + " - ";
		if (textFile != null)
			title = title + textFile.getName();
		this.setTitle(title);
	}

	public GuiTextPane getTextPane() {
		return this.textPane;
	}

	public GuiCenter getCenter() {
		return this.center;
	}

	public GuiIO getIo() {
		return this.io;
	}

	public GuiMenuBar getGuiMenuBar() {
		return menuBar;
	}

	/**
	 * Returns the same object as getIo.
	 */
	public GuiIO getGuiIO() {
		return this.io;
	}

	public GuiPlayer getGuiPlayer() {
		return this.guiPlayer;
	}

	public GuiToolBars getToolBars() {
		return toolBars;
	}

	public GuiControlBar getControlBar() {
		return this.controlBar;
	}

	public GuiEditAutoSave getTextAutosave() {
		return this.textAutosave;
	}

	public boolean isPrintStackTrace() {
		return printStackTrace;
	}

	public void setPrintStackTrace(boolean printStackTrace) {
		this.printStackTrace = printStackTrace;
	}
}
