/*
 * Builds the application's menu bar with four menus: file (transcripts), audio file, edit and
 * help. Labels, mnemonics and accelerator keys come from the parent Gui by key. Transcript and
 * edit items report to the Gui's text pane, and the remaining items report to the Gui itself.
 * Every menu and item is held in a static field, so the static setEnabledElements and the getters
 * act on the items of the most recently built bar and need a constructor call first. The two
 * recent-file methods show or hide the four recent-path entries and the separator above them,
 * depending on which stored paths are empty.
 */
package gui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * class for generating a menubar for a GUI
 * Gui = parent class, i.e. the Gui itself
 *
 */
public class GuiMenuBar extends JMenuBar {
/******************************* private variables **************************************/	

	private Gui parent;
	
	/**
	 * Static, so a second GuiMenuBar would replace these references and the static methods would
	 * then act only on the newest bar's items.
	 */
	private static JMenu audioFileMenu;
	private static JMenu fileMenu;
	private static JMenu editMenu;
	private static JMenu helpMenu;
	
	private static JMenuItem openAudioMenuItem;
	private static JMenuItem exportAudioMenuItem;
	private static JMenuItem editIdTagsMenuItem;
	private static JMenuItem propertiesMenuItem;
	/**
	 * The four recent-audio entries are created with the raw stored path and relabelled with a
	 * shortened path by setLastOpenedAudioFileMenuItems; their mnemonics are '1' to '4'.
	 */
	private static JMenuItem lastOpenedAudioMenuItem0;
	private static JMenuItem lastOpenedAudioMenuItem1;
	private static JMenuItem lastOpenedAudioMenuItem2;
	private static JMenuItem lastOpenedAudioMenuItem3;
	private static JMenuItem exitMenuItem;

	private static JMenuItem newTranscriptMenuItem;
	private static JMenuItem openTranscriptMenuItem;
	private static JMenuItem saveTranscriptMenuItem;
	private static JMenuItem saveAsTranscriptMenuItem;
	/**
	 * Same four-slot pattern for transcripts, relabelled by setLastOpenedTranscriptFileMenuItems.
	 */
	private static JMenuItem lastOpenedTranscriptMenuItem0;
	private static JMenuItem lastOpenedTranscriptMenuItem1;
	private static JMenuItem lastOpenedTranscriptMenuItem2;
	private static JMenuItem lastOpenedTranscriptMenuItem3;
	
	private static JMenuItem undoTranscriptMenuItem;
	private static JMenuItem redoTranscriptMenuItem;
	private static JMenuItem copyTranscriptMenuItem;
	private static JMenuItem cutTranscriptMenuItem;
	private static JMenuItem pasteTranscriptMenuItem;
	private static JMenuItem pasteAudioPositionMenuItem;
	private static JMenuItem pasteAudioPositionAndFileMenuItem;
	
	private static JMenuItem tutorialMenuItem;
	private static JMenuItem aboutMenuItem;
	private static JMenuItem urlF4MenuItem;
	private static JMenuItem urlUsbMenuItem;
	
/****************************** private methods ******************************************/
	private JMenu createFileMenu () throws NullPointerException, NumberFormatException {
		fileMenu = new JMenu(parent.getString("file"));
		fileMenu.setMnemonic(parent.getMnemonic("file"));
		
		newTranscriptMenuItem = new JMenuItem(parent.getString("newTranscript"),parent.createImageIcon("new_s.gif"));
		newTranscriptMenuItem.setMnemonic(parent.getMnemonic("newTranscript"));
		// Each accelerator pairs the key from getKey with Ctrl, so these shortcuts are Ctrl plus
		// that key.
		newTranscriptMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("newTranscript"),ActionEvent.CTRL_MASK));
		// Transcript commands go to the text pane, not to the Gui; properties and exit below go to
		// the Gui.
		newTranscriptMenuItem.addActionListener(parent.getTextPane());
		
		openTranscriptMenuItem = new JMenuItem(parent.getString("openTranscript"),parent.createImageIcon("open_s.gif"));
		openTranscriptMenuItem.setMnemonic(parent.getMnemonic("openTranscript"));
		openTranscriptMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("openTranscript"),ActionEvent.CTRL_MASK));
		openTranscriptMenuItem.addActionListener(parent.getTextPane());
		
		saveTranscriptMenuItem = new JMenuItem(parent.getString("saveTranscript"),parent.createImageIcon("save_s.gif"));
		saveTranscriptMenuItem.setMnemonic(parent.getMnemonic("saveTranscript"));
		saveTranscriptMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("saveTranscript"),ActionEvent.CTRL_MASK));
		saveTranscriptMenuItem.addActionListener(parent.getTextPane());
		
		saveAsTranscriptMenuItem = new JMenuItem(parent.getString("saveAsTranscript"),parent.createImageIcon("save_s.gif"));
		saveAsTranscriptMenuItem.setMnemonic(parent.getMnemonic("saveAsTranscript"));
		// Save As gets no accelerator, unlike Save, so it is reached only by mouse or mnemonic.
		saveAsTranscriptMenuItem.addActionListener(parent.getTextPane());
		
		// This label is provisional; the call at the end of the method replaces it with a
		// shortened path or hides the item.
		lastOpenedTranscriptMenuItem0 = new JMenuItem("1: " + parent.getProperties().getLastTranscriptFile(0));
		lastOpenedTranscriptMenuItem0.setMnemonic('1');
		lastOpenedTranscriptMenuItem0.addActionListener(parent.getTextPane());
		
		lastOpenedTranscriptMenuItem1 = new JMenuItem("2: " + parent.getProperties().getLastTranscriptFile(1));
		lastOpenedTranscriptMenuItem1.setMnemonic('2');
		lastOpenedTranscriptMenuItem1.addActionListener(parent.getTextPane());
		
		lastOpenedTranscriptMenuItem2 = new JMenuItem("3: " + parent.getProperties().getLastTranscriptFile(2));
		lastOpenedTranscriptMenuItem2.setMnemonic('3');
		lastOpenedTranscriptMenuItem2.addActionListener(parent.getTextPane());
		
		lastOpenedTranscriptMenuItem3 = new JMenuItem("4: " + parent.getProperties().getLastTranscriptFile(3));
		lastOpenedTranscriptMenuItem3.setMnemonic('4');
		lastOpenedTranscriptMenuItem3.addActionListener(parent.getTextPane());
		
		propertiesMenuItem = new JMenuItem(parent.getString("properties"),parent.createImageIcon("blank_s.gif"));
		propertiesMenuItem.setMnemonic(parent.getMnemonic("properties"));
		propertiesMenuItem.addActionListener(parent);

		exitMenuItem = new JMenuItem(parent.getString("exit"),parent.createImageIcon("blank_s.gif"));
		exitMenuItem.setMnemonic(parent.getMnemonic("exit"));
		// Exit uses Alt with its key instead of Ctrl.
		exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("exit"),ActionEvent.ALT_MASK));
		exitMenuItem.addActionListener(parent);
		
		// The order of these adds fixes the component indexes: new, open, save and save-as sit at
		// 0 to 3, so the first separator is at index 4, which setLastOpenedTranscriptFileMenuItems
		// relies on.
		fileMenu.add(newTranscriptMenuItem);
		fileMenu.add(openTranscriptMenuItem);
		fileMenu.add(saveTranscriptMenuItem);
		fileMenu.add(saveAsTranscriptMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(lastOpenedTranscriptMenuItem0);
		fileMenu.add(lastOpenedTranscriptMenuItem1);
		fileMenu.add(lastOpenedTranscriptMenuItem2);
		fileMenu.add(lastOpenedTranscriptMenuItem3);
		fileMenu.addSeparator();
		fileMenu.add(propertiesMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);
		
		// Must run after the adds above, because it fetches the separator with getMenuComponent(4)
		// and hides or shows the items already in the menu.
		setLastOpenedTranscriptFileMenuItems(parent.getProperties().getLastTranscriptFiles());
		
		return fileMenu;
	}
	
	/**
	 * Builds the audio menu in the same way as the file menu. None of its items has an
	 * accelerator, and all of them report to the Gui.
	 */
	private JMenu createAudioFileMenu () throws NullPointerException, NumberFormatException {
		audioFileMenu = new JMenu(parent.getString("audioFile"));
		audioFileMenu.setMnemonic(parent.getMnemonic("audioFile"));
		
		openAudioMenuItem = new JMenuItem(parent.getString("openAudioFile"),parent.createImageIcon("openAudio_s.gif"));
		openAudioMenuItem.setMnemonic(parent.getMnemonic("openAudioFile"));
		openAudioMenuItem.addActionListener(parent);
		
		exportAudioMenuItem = new JMenuItem(parent.getString("export"),parent.createImageIcon("blank_s.gif"));
		exportAudioMenuItem.setMnemonic(parent.getMnemonic("export"));
		exportAudioMenuItem.addActionListener(parent);
		// Export and ID-tag editing start disabled; setEnabledElements turns them on only when the
		// player state is STOPPED or PAUSED.
		exportAudioMenuItem.setEnabled(false);
		
		editIdTagsMenuItem = new JMenuItem(parent.getString("editIdTags"),parent.createImageIcon("blank_s.gif"));
		editIdTagsMenuItem.setMnemonic(parent.getMnemonic("editIdTags"));
		editIdTagsMenuItem.addActionListener(parent);
		editIdTagsMenuItem.setEnabled(false);
		
		lastOpenedAudioMenuItem0 = new JMenuItem("1: " + parent.getProperties().getLastAudioFile(0),parent.createImageIcon("blank_s.gif"));
		lastOpenedAudioMenuItem0.setMnemonic('1');
		lastOpenedAudioMenuItem0.addActionListener(parent);
		
		lastOpenedAudioMenuItem1 = new JMenuItem("2: " + parent.getProperties().getLastAudioFile(1),parent.createImageIcon("blank_s.gif"));
		lastOpenedAudioMenuItem1.setMnemonic('2');
		lastOpenedAudioMenuItem1.addActionListener(parent);
		
		lastOpenedAudioMenuItem2 = new JMenuItem("3: " + parent.getProperties().getLastAudioFile(2),parent.createImageIcon("blank_s.gif"));
		lastOpenedAudioMenuItem2.setMnemonic('3');
		lastOpenedAudioMenuItem2.addActionListener(parent);
		
		lastOpenedAudioMenuItem3 = new JMenuItem("4: " + parent.getProperties().getLastAudioFile(3),parent.createImageIcon("blank_s.gif"));
		lastOpenedAudioMenuItem3.setMnemonic('4');
		lastOpenedAudioMenuItem3.addActionListener(parent);
						
		// With open, export and edit-tags at indexes 0 to 2, the separator lands at index 3, the
		// index used by setLastOpenedAudioFileMenuItems.
		audioFileMenu.add(openAudioMenuItem);
		audioFileMenu.add(exportAudioMenuItem);
		audioFileMenu.add(editIdTagsMenuItem);
		audioFileMenu.addSeparator();
		audioFileMenu.add(lastOpenedAudioMenuItem0);
		audioFileMenu.add(lastOpenedAudioMenuItem1);
		audioFileMenu.add(lastOpenedAudioMenuItem2);
		audioFileMenu.add(lastOpenedAudioMenuItem3);
		
		// check whether last opened audio files are set and modify menu accordingly
		setLastOpenedAudioFileMenuItems(parent.getProperties().getLastAudioFiles());
		
		return audioFileMenu;
	}
	
	/**
	 * Builds the edit menu, where every item starts disabled. Of these, setEnabledElements changes
	 * only the two paste-position items; the others can be changed through their static getters.
	 */
	private JMenu createEditMenu () throws NullPointerException, NumberFormatException {
		editMenu = new JMenu(parent.getString("edit"));
		editMenu.setMnemonic(parent.getMnemonic("edit"));
				
		undoTranscriptMenuItem = new JMenuItem(parent.getString("undo"),parent.createImageIcon("undo_s.gif"));
		undoTranscriptMenuItem.setMnemonic(parent.getMnemonic("undo"));
		undoTranscriptMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("undo"),ActionEvent.CTRL_MASK));
		undoTranscriptMenuItem.addActionListener(parent.getTextPane());
		undoTranscriptMenuItem.setEnabled(false);

		redoTranscriptMenuItem = new JMenuItem(parent.getString("redo"),parent.createImageIcon("redo_s.gif"));
		redoTranscriptMenuItem.setMnemonic(parent.getMnemonic("redo"));
		redoTranscriptMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("redo"),ActionEvent.CTRL_MASK));
		redoTranscriptMenuItem.addActionListener(parent.getTextPane());
		redoTranscriptMenuItem.setEnabled(false);
		
		cutTranscriptMenuItem = new JMenuItem(parent.getString("cut"),parent.createImageIcon("cut_s.png"));
		cutTranscriptMenuItem.setMnemonic(parent.getMnemonic("cut"));
		cutTranscriptMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("cut"),ActionEvent.CTRL_MASK));
		cutTranscriptMenuItem.addActionListener(parent.getTextPane());
		cutTranscriptMenuItem.setEnabled(false);
		
		copyTranscriptMenuItem = new JMenuItem(parent.getString("copy"),parent.createImageIcon("copy_s.gif"));
		copyTranscriptMenuItem.setMnemonic(parent.getMnemonic("copy"));
		copyTranscriptMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("copy"),ActionEvent.CTRL_MASK));
		copyTranscriptMenuItem.addActionListener(parent.getTextPane());
		copyTranscriptMenuItem.setEnabled(false);
		
		pasteTranscriptMenuItem = new JMenuItem(parent.getString("paste"),parent.createImageIcon("paste_s.gif"));
		pasteTranscriptMenuItem.setMnemonic(parent.getMnemonic("paste"));
		pasteTranscriptMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("paste"),ActionEvent.CTRL_MASK));
		pasteTranscriptMenuItem.addActionListener(parent.getTextPane());
		pasteTranscriptMenuItem.setEnabled(false);

		pasteAudioPositionMenuItem = new JMenuItem(parent.getString("pastePosition"),parent.createImageIcon("blank_s.gif"));
		// Modifier 0 makes the accelerator the bare key with no Ctrl, Shift or Alt.
		pasteAudioPositionMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("pastePosition"),0));
		pasteAudioPositionMenuItem.setMnemonic(parent.getMnemonic("pastePosition"));
		pasteAudioPositionMenuItem.addActionListener(parent.getTextPane());
		pasteAudioPositionMenuItem.setEnabled(false);
		
		pasteAudioPositionAndFileMenuItem = new JMenuItem(parent.getString("pasteFile"),parent.createImageIcon("blank_s.gif"));
		pasteAudioPositionAndFileMenuItem.setMnemonic(parent.getMnemonic("pasteFile"));
		pasteAudioPositionAndFileMenuItem.setAccelerator(KeyStroke.getKeyStroke(parent.getKey("pasteFile"),0));
		pasteAudioPositionAndFileMenuItem.addActionListener(parent.getTextPane());
		pasteAudioPositionAndFileMenuItem.setEnabled(false);
		
		editMenu.add(undoTranscriptMenuItem);
		editMenu.add(redoTranscriptMenuItem);
		editMenu.addSeparator();
		editMenu.add(cutTranscriptMenuItem);
		editMenu.add(copyTranscriptMenuItem);
		editMenu.add(pasteTranscriptMenuItem);
		editMenu.addSeparator();
		// Display order differs from creation order: the position-and-file paste item appears
		// above the position-only paste item.
		editMenu.add(pasteAudioPositionAndFileMenuItem);
		editMenu.add(pasteAudioPositionMenuItem);
				
		return editMenu;
	}
		
	/**
	 * Builds the help menu. Its items have text but no icons or accelerators, and each action goes
	 * to the Gui.
	 */
	private JMenu createhelpMenu () throws NullPointerException, NumberFormatException {
		// create help menu
		helpMenu = new JMenu(parent.getString("help"));
		helpMenu.setMnemonic(parent.getMnemonic("help"));
		
		// url menu items
		urlF4MenuItem = new JMenuItem (parent.getString("urlTextF4"));
		urlF4MenuItem.setMnemonic(parent.getMnemonic("urlTextF4"));
		urlF4MenuItem.addActionListener(parent);
		
		// tutorial menu items
		tutorialMenuItem = new JMenuItem(parent.getString("tutorial"));
		tutorialMenuItem.setMnemonic(parent.getMnemonic("tutorial"));
		tutorialMenuItem.addActionListener(parent);
		
		// url menu items
		urlUsbMenuItem = new JMenuItem (parent.getString("urlTextUsb"));
		urlUsbMenuItem.setMnemonic(parent.getMnemonic("urlTextUsb"));
		urlUsbMenuItem.addActionListener(parent);
				
		// about menu items
		aboutMenuItem = new JMenuItem(parent.getString("about"));
		aboutMenuItem.setMnemonic(parent.getMnemonic("about"));
		aboutMenuItem.addActionListener(parent);
		
		// The add order, not the creation order above, sets the display: tutorial, separator, the
		// two URL items, separator, about.
		helpMenu.add(tutorialMenuItem);
		helpMenu.addSeparator();
		helpMenu.add(urlF4MenuItem);
		helpMenu.add(urlUsbMenuItem);
		helpMenu.addSeparator();
		helpMenu.add(aboutMenuItem);
				
		return helpMenu;
	}
	
/************************************* constructors *****************************************/	
  	/** 
  	 * constructor 
  	 */
  	public GuiMenuBar(Gui pr) {
  		// Must be assigned before any create method runs, since each one dereferences parent
  		// straight away.
  		parent = pr;
		
  		// Menus are added left to right as file, audio file, edit and help. Each menu has its own
  		// try block, so the error message names the menu that failed, and any exception prints its
  		// stack trace and calls System.exit(0).
  		try {
  			add(createFileMenu());
  		} catch (Exception e) {
			System.err.println("Error: Creation of file menu failed (language or image file corrupt!?)");
			e.printStackTrace();
			System.exit(0);
  		}
  		
  		try {
    		add(createAudioFileMenu());
  		} catch (Exception e) {
			System.err.println("Error: Creation of transcript menu failed (language or image file corrupt!?)");
			e.printStackTrace();
			System.exit(0);
  		}
  		
  		try {
  			add(createEditMenu());
  		} catch (Exception e) {
			System.err.println("Error: Creation of edit menu failed (language or image file corrupt!?)");
			e.printStackTrace();
			System.exit(0);
  		}
  		
  		try {
    		add(createhelpMenu());
  		} catch (Exception e) {
			System.err.println("Error: Creation of help menu failed (language or image file corrupt!?)");
			e.printStackTrace();
			System.exit(0);
  		}		
  	}
    	
/************************************** methods ***********************************************/
  	/**
  	 * method for setting the state of some menu items
  	 */
	public static void setEnabledElements (GuiPlayer.State state) {
		if (state.equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) {
			exportAudioMenuItem.setEnabled(false);
			editIdTagsMenuItem.setEnabled(false);
			pasteAudioPositionMenuItem.setEnabled(false);
			pasteAudioPositionAndFileMenuItem.setEnabled(false);
		}
		else if (state.equals(GuiPlayer.State.STOPPED) ||
				state.equals(GuiPlayer.State.PAUSED)) {
			exportAudioMenuItem.setEnabled(true);
			editIdTagsMenuItem.setEnabled(true);
			pasteAudioPositionMenuItem.setEnabled(true);
			pasteAudioPositionAndFileMenuItem.setEnabled(true);
		}
		else if (state.equals(GuiPlayer.State.PLAYING)) {
			exportAudioMenuItem.setEnabled(false);
			editIdTagsMenuItem.setEnabled(false);
			pasteAudioPositionMenuItem.setEnabled(true);
			pasteAudioPositionAndFileMenuItem.setEnabled(true);
		}
	}
	
	/**
	 * Shortens a path for a menu label. Strings of 20 characters or fewer come back unchanged.
	 * Longer ones keep their first three characters, then "...\", then the file name from
	 * File.getName, and anything still over 20 characters is cut to its first 20 characters plus
	 * "...".
	 */
	private String shortenString (String s) {
		String ret = s;
		
		if (s.length() > 20) {
			// Example on a backslash-separator platform: "C:\data\audio\recording.mp3" (27 chars)
			// becomes "C:\...\recording.mp3", which is exactly 20 characters, so the second cut
			// does not apply.
			s = s.substring(0,3) + "...\\" + new File(s).getName();
			if (s.length() > 20) {
				// Example: "C:\data\interview_recording.mp3" first becomes
				// "C:\...\interview_recording.mp3" (30 chars) and then "C:\...\interview_rec...",
				// which is 20 characters plus the three dots.
				s = s.substring(0,20) + "...";
			}
		}
		
		return s;
		
	}
	
	/**
	 * method for checking whether last audio paths are set and setting the menuitems
	 * accordingly;
	 * paths are shortened if length of file path > 20;
	 */
	public void setLastOpenedAudioFileMenuItems (String[] lastOpenedAudioFiles) {
		// Stays true only if all four slots are empty, and in that case the separator is hidden
		// too, so the menu has no trailing divider.
		boolean noLastOpenedAudioFile = true;
		
		if (!lastOpenedAudioFiles[0].equals("")) {
			lastOpenedAudioMenuItem0.setText("1: " + shortenString(lastOpenedAudioFiles[0]));
			lastOpenedAudioMenuItem0.setVisible(true);
			noLastOpenedAudioFile = false;
		}
		else {
			lastOpenedAudioMenuItem0.setVisible(false);
		}
		if (!lastOpenedAudioFiles[1].equals("")) {
			lastOpenedAudioMenuItem1.setText("2: " + shortenString(lastOpenedAudioFiles[1]));
			lastOpenedAudioMenuItem1.setVisible(true);
			noLastOpenedAudioFile = false;
		}
		else {
			lastOpenedAudioMenuItem1.setVisible(false);
		}
		if (!lastOpenedAudioFiles[2].equals("")) {
			lastOpenedAudioMenuItem2.setText("3: " + shortenString(lastOpenedAudioFiles[2]));
			lastOpenedAudioMenuItem2.setVisible(true);
			noLastOpenedAudioFile = false;
		}
		else {
			lastOpenedAudioMenuItem2.setVisible(false);
		}
		if (!lastOpenedAudioFiles[3].equals("")) {
			lastOpenedAudioMenuItem3.setText("4: " + shortenString(lastOpenedAudioFiles[3]));
			lastOpenedAudioMenuItem3.setVisible(true);
			noLastOpenedAudioFile = false;
		}
		else {
			lastOpenedAudioMenuItem3.setVisible(false);
		}
		
		if (noLastOpenedAudioFile) {
			// Index 3 holds the separator only while the add order in createAudioFileMenu is
			// unchanged; inserting an item before it would hide or show the wrong component.
			audioFileMenu.getMenuComponent(3).setVisible(false); // 3 == separator!
		}
		else {
			audioFileMenu.getMenuComponent(3).setVisible(true);
		}
	}
	
	/**
	 * method for checking whether last transcript paths are set and setting the menuitems
	 * accordingly;
	 * paths are shortened if length of file path > 20;
	 */
	public void setLastOpenedTranscriptFileMenuItems (String[] lastOpenedTranscriptFiles) {
		// Cleared by any non-empty slot; if it stays true, the separator at index 4 is hidden
		// along with all four items.
		boolean noLastOpenedTranscriptFile = true;
		
		if (!lastOpenedTranscriptFiles[0].equals("")) {
			lastOpenedTranscriptMenuItem0.setText("1: " + shortenString(lastOpenedTranscriptFiles[0]));
			lastOpenedTranscriptMenuItem0.setVisible(true);
			noLastOpenedTranscriptFile = false;
		}
		else {
			lastOpenedTranscriptMenuItem0.setVisible(false);
		}
		if (!lastOpenedTranscriptFiles[1].equals("")) {
			lastOpenedTranscriptMenuItem1.setText("2: " + shortenString(lastOpenedTranscriptFiles[1]));
			lastOpenedTranscriptMenuItem1.setVisible(true);
			noLastOpenedTranscriptFile = false;
		}
		else {
			lastOpenedTranscriptMenuItem1.setVisible(false);
		}
		if (!lastOpenedTranscriptFiles[2].equals("")) {
			lastOpenedTranscriptMenuItem2.setText("3: " + shortenString(lastOpenedTranscriptFiles[2]));
			lastOpenedTranscriptMenuItem2.setVisible(true);
			noLastOpenedTranscriptFile = false;
		}
		else {
			lastOpenedTranscriptMenuItem2.setVisible(false);
		}
		if (!lastOpenedTranscriptFiles[3].equals("")) {
			lastOpenedTranscriptMenuItem3.setText("4: " + shortenString(lastOpenedTranscriptFiles[3]));
			lastOpenedTranscriptMenuItem3.setVisible(true);
			noLastOpenedTranscriptFile = false;
		}
		else {
			lastOpenedTranscriptMenuItem3.setVisible(false);
		}
		
		if (noLastOpenedTranscriptFile) {
			// Index 4 depends on the four items added before the separator in createFileMenu;
			// changing that order requires changing this index.
			fileMenu.getMenuComponent(4).setVisible(false); // 4 == separator!
		}
		else {
			fileMenu.getMenuComponent(4).setVisible(true);
		}
	}
	
/************************************** get and set methods ****************************************/
	public static JMenuItem getExitMenuItem () {
		return exitMenuItem;
	}

	public static JMenuItem getExportAudioMenuItem () {
		return exportAudioMenuItem;
	}
	
	public static JMenuItem getEditIdTagsMenuItem () {
		return editIdTagsMenuItem;
	}

	public static JMenuItem getOpenAudioMenuItem () {
		return openAudioMenuItem;
	}

	public static JMenuItem getPropertiesMenuItem () {
		return propertiesMenuItem;
	}
	
	/**
	 * The four recent-audio getters line up with array slots 0 to 3 passed to
	 * setLastOpenedAudioFileMenuItems.
	 */
	public static JMenuItem getLastOpenedAudioMenuItem0 () {
		return lastOpenedAudioMenuItem0;
	}
	
	public static JMenuItem getLastOpenedAudioMenuItem1 () {
		return lastOpenedAudioMenuItem1;
	}
	
	public static JMenuItem getLastOpenedAudioMenuItem2 () {
		return lastOpenedAudioMenuItem2;
	}
	
	public static JMenuItem getLastOpenedAudioMenuItem3 () {
		return lastOpenedAudioMenuItem3;
	} 
	
	public static JMenuItem getNewTranscriptMenuItem () {
		return newTranscriptMenuItem;
	}
	
	public static JMenuItem getOpenTranscriptMenuItem () {
		return openTranscriptMenuItem;
	}
	
	public static JMenuItem getSaveTranscriptMenuItem () {
		return saveTranscriptMenuItem;
	}
	
	public static JMenuItem getSaveAsTranscriptMenuItem () {
		return saveAsTranscriptMenuItem;
	}
	
	/**
	 * The four recent-transcript getters line up with array slots 0 to 3 passed to
	 * setLastOpenedTranscriptFileMenuItems.
	 */
	public static JMenuItem getLastOpenedTranscriptMenuItem0 () {
		return lastOpenedTranscriptMenuItem0;
	}
	
	public static JMenuItem getLastOpenedTranscriptMenuItem1 () {
		return lastOpenedTranscriptMenuItem1;
	}
	
	public static JMenuItem getLastOpenedTranscriptMenuItem2 () {
		return lastOpenedTranscriptMenuItem2;
	}
	
	public static JMenuItem getLastOpenedTranscriptMenuItem3 () {
		return lastOpenedTranscriptMenuItem3;
	} 
		
	/**
	 * Copy and cut start disabled and are not changed by setEnabledElements, so these getters are
	 * the way to toggle them.
	 */
	public static JMenuItem getCopyTranscriptMenuItem () {
		return copyTranscriptMenuItem;
	}
	
	public static JMenuItem getCutTranscriptMenuItem () {
		return cutTranscriptMenuItem;
	} 
	
	public static JMenuItem getPasteAudioPositionAndFileMenuItem () {
		return pasteAudioPositionAndFileMenuItem;
	}

	public static JMenuItem getPasteAudioPositionMenuItem () {
		return pasteAudioPositionMenuItem;
	}

	public static JMenuItem getPasteTranscriptMenuItem () {
		return pasteTranscriptMenuItem;
	}
	
	/**
	 * Undo and redo also start disabled, with their state changed only through these references.
	 */
	public static JMenuItem getRedoTranscriptMenuItem () {
		return redoTranscriptMenuItem;
	} 
		
	public static JMenuItem getUndoTranscriptMenuItem () {
		return undoTranscriptMenuItem;
	}
	
	public static JMenuItem getAboutMenuItem () {
		return aboutMenuItem;
	}

	/**
	 * The help-menu getters return items whose actions go to the Gui rather than the text pane.
	 */
	public static JMenuItem getUrlF4MenuItem () {
		return urlF4MenuItem;
	}

	public static JMenuItem getTutorialMenuItem () {
		return tutorialMenuItem;
	}

	public static JMenuItem getUrlUsbMenuItem () {
		return urlUsbMenuItem;
	}
}
