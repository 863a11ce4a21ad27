package gui;

import gallalix.media.MediaException;
import gallalix.media.MediaManager;
import gallalix.media.util.ChangeableTag;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.IdentifiedChangeableFreetag;
import gallalix.media.util.Tags;
import gallalix.util.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import usbControl.Device;
import usbControl.DeviceChangeEvent;
import usbControl.DeviceChangeListener;
import usbControl.ListenUSB;
import usbControl.VECDevice;

/**
 * Objects of this kind manage the menu "File". They save and open files and
 * keeps some temporal data of irregular used variables up to save.
 * 
 */
public class GuiIO implements DeviceChangeListener {

	/**
	 * The parent is static so getParent can be called without an instance. Each new GuiIO replaces
	 * it.
	 */
	private static Gui parent;
	private GuiPlayer guiPlayer;

	/**
	 * This variable saves the path of the actual "text-file" available - if
	 * surplus - else null.
	 */
	private File actualTextFile;
	/**
	 * This variable saves the path of the actual music-file open - if surplus -
	 * else null.
	 */
	public File actualAudioFile;
	/**
	 * This variable is true if the text is saved and contains no unsaved
	 * changes else it is false. Initial it is true.
	 */
	private boolean textSaved;

	private GuiFileFilter actualFileFilter;

	/**
	 * Every device in this list receives the mode and detection settings, and this object listens
	 * to all of them.
	 */
	private List<Device> devices = new ArrayList<Device>();

	/**
	 * Both devices are registered before the mode is set, so the mode from the properties reaches
	 * each of them. USB detection is switched on only if the property asks for it.
	 */
	public GuiIO(Gui gui, GuiPlayer player) {
		// Konstruktor
		parent = gui;
		this.guiPlayer = player;

		actualFileFilter = new GuiFileFilter("empty");

		VECDevice vecDevice = new VECDevice();
		vecDevice.addDeviceChangeListener(this);
		devices.add(vecDevice);

		ListenUSB firstGenerationDevice = new ListenUSB();
		firstGenerationDevice.addDeviceChangeListener(this);
		devices.add(firstGenerationDevice);
		// Init Device
		setDeviceMode(parent.getProperties().getUSBMode(), parent.getProperties().isReverse());
		if (parent.getProperties().getUSBDetection() == true) {
			setUsbDetection(true);
		}

		textSaved = true;

		try {
			// Plugins are loaded from the relative "plugins" directory. A failure is only printed,
			// and the window still opens.
			MediaManager.loadPlugins(new File("plugins/").toURL());
			MediaManager.getPlugins();
		} catch (Exception e) {
			System.out.println(e);
		}

	}

	/**
	 * Gets the Path of the actual edited text-file. This Method returns the
	 * actual edited Text-File.
	 * 
	 * @return a File with specified path, null if no text-file is loaded
	 */
	public File getActualTextFile() {
		return actualTextFile;
	}

	/**
	 * Sets the Text-File (public, fo example from guiTranscriptArea).
	 * 
	 * @param f
	 *            a File with specified path
	 */
	public void setActualTextFile(File f) {
		// Setter
		actualTextFile = f;
		parent.setTitle("", actualAudioFile, actualTextFile);
	}

	/**
	 * returns the description of the actual file filter.
	 * 
	 * @return a string containing the description of the actual file filter.
	 */
	public String getMusicFormat() {
		return actualFileFilter.getDescription();
	}

	/**
	 * creates a JFileChooser "ready to use" for different types of file.
	 * 
	 * @param typ
	 *            0: audioRead, 1: audioReadSpool, 2: audioWrite, 3:
	 *            audioWriteSpool, 4: audioReadWriteSpool, 5: audioCreate
	 * 
	 * @return the created JFileChooser
	 */
	public JFileChooser createMusicFileChooser(int typ) {
		JFileChooser filechooser = new JFileChooser();
		String[] ext = null;

		GuiFileFilter allFilter = new GuiFileFilter(
				parent.getString("supportedFiles"));
		GuiFileFilter filter;

		// A type outside 0..5 leaves ext null, and the chooser is returned without any added
		// filters. Only type 0 builds the combined "supported files" filter.
		switch (typ) {
		case 0: {
			ext = MediaManager.getExtensionsAudioReadable();
			if (ext != null) {
				for (int i = 0; i < ext.length; i++) {
					allFilter.addFilterExtension(ext[i]);
				}
				filechooser.addChoosableFileFilter(allFilter);
			}
			break;
		}
		case 1: {
			ext = MediaManager.getExtensionsAudioRSpoolable();
			break;
		}
		case 2: {
			ext = MediaManager.getExtensionsAudioWriteable();
			break;
		}
		case 3: {
			ext = MediaManager.getExtensionsAudioWSpoolable();
			break;
		}
		case 4: {
			ext = MediaManager.getExtensionsAudioRWSpoolable();
			break;
		}
		case 5: {
			ext = MediaManager.getExtensionsAudioCreator();
			break;
		}
		}

		if (ext != null) {
			// Löscht doppelte mögliche Eragbisse
			int num = Tools.deleteMultipleObjects(ext);
			for (int i = 0; i < num; i++) {
				// Lösche Default-Extension and rec-extension
				if (ext[i].equals("default")
						|| (typ == 5 && ext[i].equals("aiff"))) {
				} else {
					// The localized name for the extension is used when one exists. Otherwise the
					// label is just the pattern, e.g. "(*.wav)".
					String s = parent.getString(ext[i], true);
					if (s != null) {
						filter = new GuiFileFilter(s + " (*." + ext[i] + ")");
					} else {
						filter = new GuiFileFilter("(*." + ext[i] + ")");
					}

					filter.addFilterExtension(ext[i]);
					filechooser.addChoosableFileFilter(filter);
				}
			}

			// The accept-all filter is removed so the user must pick one of the listed formats.
			// Only the read dialog (0) starts on the combined filter; the others start on the
			// first filter added.
			filechooser.setAcceptAllFileFilterUsed(false);
			if (typ == 0) {
				filechooser.setFileFilter(allFilter);
			}

			return filechooser;
		} else {
			return filechooser;
		}
	}

	/**
	 * Creates a GuiFileChooser for text-files.
	 * 
	 * @param allFilterAvailable
	 *            true if getFilters "Alle Textfiles (allTextFilter)" must be
	 *            available - file save must not available
	 * 
	 * @return a JFileChooser
	 */
	private JFileChooser createTextFileChooser(boolean allFilterAvailable) {
		JFileChooser filechooser = new JFileChooser();

		GuiFileFilter allFilter = new GuiFileFilter(
				parent.getString("supportedTFiles"));
		allFilter.addFilterExtension("rtf");
		allFilter.addFilterExtension("txt");

		GuiFileFilter txtFilter = new GuiFileFilter(parent.getString("txt"));
		txtFilter.addFilterExtension("txt");

		GuiFileFilter rtfFilter = new GuiFileFilter(parent.getString("rtf"));
		rtfFilter.addFilterExtension("rtf");

		// The combined filter is offered only for opening. A save needs one concrete format, which
		// is taken from the chosen filter's extension.
		if (allFilterAvailable) {
			filechooser.addChoosableFileFilter(allFilter);
		}

		filechooser.addChoosableFileFilter(txtFilter);
		filechooser.addChoosableFileFilter(rtfFilter);

		filechooser.setAcceptAllFileFilterUsed(false);

		return filechooser;

	}

	/**
	 * Opens a file choosed by a new filechooser. The file-choosers format is
	 * determend by the chosen interface (audio or text).
	 * 
	 * @param fileChooser
	 *            a JFileChooser
	 * @param type
	 *            0: open, 1: save
	 * @param fileType
	 *            0: audio, 1: transcript
	 * 
	 * @return a file choosed by the new created filechooser
	 */
	public File getChosenFile(JFileChooser fileChooser, int type, int fileType) {
		// Setzt die aktuellen Verzeichnis
		if (fileType == 0) {
			fileChooser.setCurrentDirectory(parent.getProperties()
					.getActualAudioPath());
		}
		if (fileType == 1) {
			fileChooser.setCurrentDirectory(parent.getProperties()
					.getActualTranscriptPath());
		}
		// The current filter is recorded even if the dialog is cancelled. getMusicFormat later
		// reads its description.
		actualFileFilter = (GuiFileFilter) fileChooser.getFileFilter();

		if (type == 0) {
			if (fileChooser.showDialog(parent, parent.getString("open")) == JFileChooser.APPROVE_OPTION) {
				if (fileType == 0) {
					parent.getProperties().setActualAudioPath(
							new File(fileChooser.getSelectedFile().getParent()));
				}
				if (fileType == 1) {
					parent.getProperties().setActualTranscriptPath(
							new File(fileChooser.getSelectedFile().getParent()));
				}
				try {
					actualFileFilter = (GuiFileFilter) fileChooser
							.getFileFilter();
				} catch (ClassCastException exp) {
				}
				return fileChooser.getSelectedFile();
			} else {
				return null;
			}
		} else {
			if (fileChooser.showDialog(parent, parent.getString("save")) == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				actualFileFilter = (GuiFileFilter) fileChooser.getFileFilter();

				// The filter's first extension is appended only when the user typed no extension
				// and the filter has one. For example, "talk" with the rtf filter becomes
				// "talk.rtf".
				if (GuiFileFilter.getExtension(selectedFile) == null
						&& !actualFileFilter.getFirstFilterExtension().equals(
								"")) {
					selectedFile = new File(selectedFile.toString() + "."
							+ actualFileFilter.getFirstFilterExtension());
				}

				// The existence check runs after the extension is added, so the overwrite prompt
				// is about the file that will actually be written.
				if (selectedFile.exists()) {
					Object[] buttons = { parent.getString("ok"),
							parent.getString("cancel") };
					int auswahl = JOptionPane
							.showOptionDialog(parent.getContentPane(), parent
									.getString("fileExistQuestion"), parent
									.getString("fileExist"),
									JOptionPane.YES_NO_CANCEL_OPTION,
									JOptionPane.INFORMATION_MESSAGE, null,
									buttons, parent.getString("ok"));
					// Only the first button (ok) accepts the file. This branch returns before the
					// directory below is remembered.
					if (auswahl == 0) {
						return selectedFile;
					} else {
						return null;
					}
				}
				if (fileType == 0) {
					parent.getProperties().setActualAudioPath(
							new File(fileChooser.getSelectedFile().getParent()));
				}
				if (fileType == 1) {
					parent.getProperties().setActualTranscriptPath(
							new File(fileChooser.getSelectedFile().getParent()));
				}
				return selectedFile;
			} else {
				return null;
			}
		}
	}

	/**
	 * Open a file choosed by an automatic generated filechooser for an audio
	 * file.
	 * 
	 * @return a File chooses by the user
	 */
	public File getChosenRecordFile() {
		// Recording uses the read-write-spool formats but a save dialog, so a missing extension is
		// appended and overwriting is confirmed.
		return getChosenFile(createMusicFileChooser(4), 1, 0);
	}

	/**
	 * Open a file choosed by an automatic generated filechooser for an audio
	 * file.
	 * 
	 * @return true if the File was opened correctly otherwise false
	 */
	public boolean openMusicFile() {
		File file = getChosenFile(createMusicFileChooser(0), 0, 0);

		return openMusicFile(file);
	}

	/**
	 * Open a audio-file from the committed path. Throws a Message if there is
	 * any error.
	 * 
	 * @param file
	 *            a File with specified path
	 * @return true if loading successful, else false
	 */

	public boolean openMusicFile(File file) {
		// A null file, e.g. from a cancelled chooser, returns false without any message.
		if (file == null) {
			return false;
		} else {

			if (!file.exists()) {
				GuiError.errorMessage(parent, parent
						.getString("audioFileNotFound"));
				GuiCenter
						.setStatusError(parent.getString("audioFileNotFound"));
				return false;
			}

			return guiPlayer.open(file);

		}
	}

	/**
	 * Saves the text area on text-file. This Method overwrites existing files
	 * on disk. It works for rtf-files and pure-text-files.
	 * 
	 * @param file
	 *            a File with specified path
	 * @param textPane
	 *            The JTextPane
	 */
	public void saveTextFileOverwrite(File file, JTextPane textPane)
			throws IOException {

		if (file != null) {
			OutputStream fos = null;
			BufferedWriter bw = null;
			try {
				fos = new java.io.BufferedOutputStream(new FileOutputStream(
						file));
				bw = new java.io.BufferedWriter(new OutputStreamWriter(fos));

				// The RTF kit writes bytes to the raw stream, and the other kits write characters
				// through the writer. Write errors are passed on to the caller.
				if (!textPane.getContentType().equals("text/rtf")) {
					textPane
							.getEditorKit()
							.write(bw, textPane.getDocument(), 0,
									textPane.getDocument().getLength());
					bw.flush();
					bw.close();
				}

				else {
					textPane
							.getEditorKit()
							.write(fos, textPane.getDocument(), 0,
									textPane.getDocument().getLength());
					fos.flush();
					fos.close();
				}
			} catch (BadLocationException exp) {
			}
		}
	}

	/**
	 * exports the pane in an rtf-file. As parameter we have the wanted rtf-file
	 * 
	 * @param file
	 *            a File with specified path
	 * @param textPane
	 *            The JTextPane containing the text
	 * @return true if saving successful, else false
	 */

	public boolean exportRTF(File file, JTextPane textPane) {
		Document doc = textPane.getDocument();
		int docSize = doc.getLength();

		if (file != null) {
			OutputStream fos;
			try {
				// Loest ein FileNotFoundError aus
				fos = new java.io.BufferedOutputStream(new FileOutputStream(
						file));
				BufferedWriter bw = new java.io.BufferedWriter(
						new OutputStreamWriter(fos));

				RTFEditorKit rtfKit = new RTFEditorKit();

				rtfKit.write(fos, doc, 0, docSize);

				fos.flush();
				fos.close();

				rtfKit = null;
				doc = null;
			} catch (FileNotFoundException exp) {
				if (parent.isPrintStackTrace()) {
					exp.printStackTrace();
				}
				return false;
			} catch (IOException exp) {
				if (parent.isPrintStackTrace()) {
					exp.printStackTrace();
				}
				return false;
			} catch (BadLocationException exp) {
				if (parent.isPrintStackTrace()) {
					exp.printStackTrace();
				}
				return false;
			}
		}

		// Links in the written RTF are renamed only when an audio file is open. The current
		// working directory is the base path.
		if (actualAudioFile != null) {
			GuiRTFObject rtfObject = new GuiRTFObject(file, actualAudioFile,
					new File("").getAbsolutePath());
			rtfObject.renameLinks();
		}
		return true;
	}

	/**
	 * Save the Textpane in the format given by the format parameter.
	 * 
	 * @param file
	 *            a File with specified path
	 * @param textPane
	 *            The JTextPane
	 * @param format
	 *            A number indicating the format: 2 rtf, 3 htm, any other txt
	 * @return true if saving successful, else false
	 */
	public boolean exportTextFile(File file, JTextPane textPane, int format) {
		Document doc = textPane.getDocument();
		int docSize = doc.getLength();

		if (file != null) {
			// The title and the current text file are switched to the target before writing. The
			// saved values restore both if writing fails.
			String speicher = parent.getTitle();
			File speicherFile = actualTextFile;

			try {

				parent.setTitle("", actualAudioFile, file);
				actualTextFile = file;
				OutputStream fos = null;
				BufferedWriter bw;
				// Loest ein FileNotFoundError aus
				fos = new java.io.BufferedOutputStream(
						new FileOutputStream(file));
				bw = new java.io.BufferedWriter(new OutputStreamWriter(fos));

				// HTML
				if (format == 3) {
					if (!textPane.getContentType().equals("text/html")) {
						HTMLEditorKit htmlKit = new HTMLEditorKit();
						htmlKit.write(bw, doc, 0, docSize);
						bw.flush();
						bw.close();

						htmlKit = null;
					} else {
						fos.close();
						saveTextFileOverwrite(file, textPane);
					}
				}
				// RTF
				else if (format == 2) {
					if (!textPane.getContentType().equals("text/rtf")) {
						RTFEditorKit rtfKit = new RTFEditorKit();
						rtfKit.write(fos, doc, 0, docSize);
						fos.flush();
						fos.close();
						rtfKit = null;
					} else {
						fos.close();
						saveTextFileOverwrite(file, textPane);
					}
					// Without an open audio file the RTF links cannot be renamed, so the user only
					// gets a warning.
					if (actualAudioFile == null) {
						JOptionPane.showMessageDialog(parent, parent
								.getString("fileNotExitHint"), parent
								.getString("hint"), JOptionPane.WARNING_MESSAGE);
					}
					if (actualAudioFile != null) {
						GuiRTFObject rtfObject = new GuiRTFObject(file,
								actualAudioFile, new File("").getAbsolutePath());
						rtfObject.renameLinks();
					}

				}
				// TXT
				else {
					if (!textPane.getContentType().equals("text/plain")) {
						DefaultEditorKit textKit = new DefaultEditorKit();
						textKit.write(bw, doc, 0, docSize);
						bw.flush();
						bw.close();
						textKit = null;
					} else {
						fos.close();
						saveTextFileOverwrite(file, textPane);
					}
				}

				// Memory Cleaning
				fos = null;
				bw = null;

				// The saved flag and status are set only after the chosen branch finished without
				// an exception.
				setTextSaved(true);
				GuiCenter.setStatusText(parent
						.getString("transcriptFileSaved")
						+ " (" + file.getName() + ")");
				return true;
			} catch (BadLocationException exp) {
				System.err.println(exp);
				System.err.println("Error: Textfile saving failed");
				parent.setTitle(speicher);
				actualTextFile = speicherFile;
				setTextSaved(false);
				GuiCenter.setStatusError(parent
						.getString("transcriptFileSaveFailed")
						+ " (" + file.getName() + ")");
				return false;
			}

			catch (IOException exp) {
				System.err.println(exp);
				System.err.println("Error: Textfile saving failed");
				GuiError.errorMessage(parent, parent
						.getString("fileNotWritten")
						+ " (" + file.getName() + ")");
				parent.setTitle(speicher);
				actualTextFile = speicherFile;
				setTextSaved(false);
				GuiCenter.setStatusError(parent
						.getString("transcriptFileSaveFailed"));
				return false;
			}

		}
		return false;
	}

	/**
	 * Save the Textpane - A Dialog opens in witch the Format can be choosen
	 * 
	 * @param textPane
	 *            The JTextPane
	 */
	public void saveTextFileAs(JTextPane textPane) {
		File file = getChosenFile(createTextFileChooser(false), 1, 1);

		boolean saved = false;

		if (file != null) {
			// The format comes from the extension: txt is 1, rtf is 2, htm is 3. A file is added
			// to the recent list only if one of them was exported.
			if ("txt".equals(GuiFileFilter.getExtension(file))) {
				saved = exportTextFile(file, textPane, 1);
			}
			if ("rtf".equals(GuiFileFilter.getExtension(file))) {
				saved = exportTextFile(file, textPane, 2);
			}
			if ("htm".equals(GuiFileFilter.getExtension(file))) {
				saved = exportTextFile(file, textPane, 3);
			}
			if (saved == true) {
				parent.getProperties().addLastTranscriptFile(
						file.getAbsolutePath());
			}
		}
	}

	/**
	 * Save the Textpane - The format is determend out of the files extension.
	 * 
	 * @param textPane
	 *            The JTextPane
	 */
	public void saveTextFile(JTextPane textPane) {
		// Only txt and rtf files are saved here. With no current file the user is asked for one
		// via the save-as dialog.
		if (actualTextFile != null) {
			if ("txt".equals(GuiFileFilter.getExtension(actualTextFile))) {
				exportTextFile(actualTextFile, textPane, 1);
			}
			if ("rtf".equals(GuiFileFilter.getExtension(actualTextFile))) {
				exportTextFile(actualTextFile, textPane, 2);
			}
		} else {
			saveTextFileAs(textPane);
		}
	}

	/**
	 * Load a transcript file from any path. Errors are reported to the user,
	 * if it returns false there was any problem.
	 * 
	 * @param textPane
	 *            The JTextPane
	 * @param f
	 *            The file to open the transcript from, if null a filechooser
	 *            opens
	 * @return true if file exist and could be loaded, else false
	 */
	public boolean openTextFile(JTextPane textPane, File f) {
		// A null file opens a chooser. The second null check covers a cancelled dialog.
		if (f == null) {
			f = getChosenFile(createTextFileChooser(true), 0, 1);
		}
		if (f == null) {
			return false;
		} else {
			if (!f.exists()) {
				GuiError.errorMessage(parent, parent
						.getString("transcriptFileNotFound")
						+ " (" + f.getName() + ")");
				GuiCenter.setStatusError(parent
						.getString("transcriptFileNotFound")
						+ " (" + f.getName() + ")");
				return false;
			} else {

				if (f != null) {
					// The pane is reset before any loader runs. A later load failure therefore
					// leaves the pane empty.
					parent.getTextPane().reset(true);

					if ("txt".equals(GuiFileFilter.getExtension(f))) {
						try {
							openDocument(textPane, f, 0);
						} catch (Exception exp) {
							GuiError
									.errorMessage(
											parent,
											parent
													.getString("transcriptFileLoadFailed")
													+ " (" + f.getName() + ")");
							GuiCenter
									.setStatusError(parent
											.getString("transcriptFileLoadFailed")
											+ " (" + f.getName() + ")");
							if (parent.isPrintStackTrace()) {
								exp.printStackTrace();
							}
							return false;
						}
					} else if ("rtf".equals(GuiFileFilter.getExtension(f))) {
						try {
							openDocument(textPane, f, 1);
						} catch (Exception exp) {
							GuiError
									.errorMessage(
											parent,
											parent
													.getString("transcriptFileLoadFailed")
													+ " (" + f.getName() + ")");
							GuiCenter
									.setStatusError(parent
											.getString("transcriptFileLoadFailed")
											+ " (" + f.getName() + ")");
							return false;
						}
					} else if ("htm".equals(GuiFileFilter.getExtension(f))
							|| "html".equals(GuiFileFilter.getExtension(f))) {
						try {
							openDocument(textPane, f, 2);
						} catch (Exception exp) {
							GuiError
									.errorMessage(
											parent,
											parent
													.getString("transcriptFileLoadFailed")
													+ " (" + f.getName() + ")");
							GuiCenter
									.setStatusError(parent
											.getString("transcriptFileLoadFailed")
											+ " (" + f.getName() + ")");
							return false;
						}
					} else {
						// An unknown extension is reported, but the file is still loaded as a page
						// through the default branch of openDocument.
						GuiError.errorMessage(parent, parent
								.getString("fileFormatError")
								+ " (" + f.getName() + ")");
						GuiCenter.setStatusText(parent
								.getString("fileFormatError")
								+ " (" + f.getName() + ")");
						try {
							openDocument(textPane, f, 3);
						} catch (Exception exp) {
							GuiError
									.errorMessage(
											parent,
											parent
													.getString("transcriptFileLoadFailed")
													+ " (" + f.getName() + ")");
							GuiCenter
									.setStatusError(parent
											.getString("transcriptFileLoadFailed")
											+ " (" + f.getName() + ")");
							return false;
						}
					}
					GuiCenter
							.setStatusText(parent
									.getString("transcriptFileLoaded")
									+ " (" + f.getName() + ")");
					// The title includes the timeline position only when an audio file is open.
					if (parent.getIo().getActualAudioFile() != null) {
						parent.setTitle(GuiCenter.timeToString(GuiCenter
								.getTimeline().getValue()), parent.getIo()
								.getActualAudioFile(), parent.getIo()
								.getActualTextFile());
					}
				}
			}
		}
		return true;
	}

	/**
	 * puts a File (.rtf and .htm file can come with audiolinks) into the
	 * Textpane.
	 * 
	 * @param target
	 *            The JTextPane
	 * @param source
	 *            The source file
	 * @param format
	 *            A number indicating the format: 0 txt, 1 rtf, 2 htm, any
	 *            other is loaded as page
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws BadLocationException
	 */
	private void openDocument(JTextPane target, File source, int format)
			throws MalformedURLException, IOException, BadLocationException {
		URL url = null;
		StyledEditorKit kitTXT;
		DefaultStyledDocument docTXT;
		RTFEditorKit kitRTF;
		DefaultStyledDocument docRTF;
		HTMLEditorKit kitHTM;
		HTMLDocument docHTM;

		if (source != null) {
			url = source.toURL();
			switch (format) {
			// txt
			case 0: {
				kitTXT = new StyledEditorKit();
				target.setEditorKit(kitTXT);
				docTXT = new DefaultStyledDocument();
				// The document is filled before it is attached to the pane. After loading, the
				// file becomes the current text file and counts as saved.
				try (InputStream in = url.openStream()) {
					kitTXT.read(in, docTXT, 0);
				}
				target.setDocument(docTXT);
				setActualTextFile(source);
				setTextSaved(true);
				break;
			}
			case 1: {
				// For RTF the link object is read before the text itself is loaded.
				GuiRTFObject rtfObject = new GuiRTFObject(this, source);
				rtfObject.readObject();

				kitRTF = new RTFEditorKit();
				target.setEditorKit(kitRTF);
				docRTF = new DefaultStyledDocument();
				try (InputStream in = url.openStream()) {
					kitRTF.read(in, docRTF, 0);
				}
				target.setDocument(docRTF);
				setActualTextFile(source);
				setTextSaved(true);
				break;
			}
			case 2: {
				kitHTM = new HTMLEditorKit();

				target.setEditorKit(kitHTM);
				docHTM = new HTMLDocument();
				try (InputStream in = url.openStream()) {
					kitHTM.read(in, docHTM, 0);
				}
				target.setDocument(docHTM);
				setActualTextFile(source);
				setTextSaved(true);
				break;
			}
			default: {
				target.setPage(url);
				setActualTextFile(source);
				setTextSaved(true);
				break;
			}
			}
			// Every successful load is added to the recent transcript list and refreshes the
			// title.
			parent.getProperties().addLastTranscriptFile(
					source.getAbsolutePath());
			parent.setTitle("", getActualAudioFile(), getActualTextFile());
		}
	}

	/**
	 * Generic method to get Changeable Tags. To handle the different file types
	 * comfortable let the type generated by Changeable Tags using the
	 * MediaManager.
	 * 
	 * @param f
	 *            the file to get the tags from
	 * @return a Changeable Tags object
	 */
	public static ChangeableTags getTags(File f) {
		// Any failure gives null. getIdTag accepts null and then returns null.
		try {
			return MediaManager.getChangeableTags(f.toURL());
		} catch (Exception exp) {
			System.err.println(exp);
			return null;
		}
	}

	/**
	 * Generic method to get the first Changeable IdentifiedFreetag. Keys of the
	 * tags will be managed. To handle the different file types comfortable let
	 * the type generated by Changeable Tags using the MediaManager.
	 * 
	 * @param ctags
	 *            a Changeable Tags object
	 * @param key
	 *            the key of the tag
	 * @return a Changeable Identified Freetags object, if not existing the
	 *         created object, in the worst case null
	 */
	public static IdentifiedChangeableFreetag getIdTag(ChangeableTags ctags,
			String key) {
		if (ctags != null) {
			ChangeableTag[] fctags = ctags.getChFreeTags();
			if (fctags != null) {
				// Existing free tags are searched in order, and the first one with the matching
				// key is returned.
				for (int i = 0; i < fctags.length; i++) {
					IdentifiedChangeableFreetag icftag;
					icftag = new IdentifiedChangeableFreetag(fctags[i]);
					if (icftag.getKey().equals(key)) {
						return icftag;
					}
				}
			}

			// If no tag matches, a new free tag is created with the key. The result is null when
			// ctags is null, no free tag can be made, or setting the key fails.
			ChangeableTag ctag = ctags.getChFreeTag();
			if (ctag != null) {
				try {
					IdentifiedChangeableFreetag icftag;
					icftag = new IdentifiedChangeableFreetag(ctag);
					icftag.setKey(key);
					return icftag;
				} catch (MediaException exp) {
					System.err.println(exp);
					return null;
				}
			}
		}
		return null;

	}

	/**
	 * Get Metainfos of the given OGG-File. The first four fields of information
	 * will be stored in one Pane. Return Value: title, interviewer, content,
	 * date
	 * 
	 * @param f
	 *            the file to get the tags from
	 * @return an String-Array with the tags, if not existing ""
	 */
	public static String[] getIdTagsInOGG(File f) {
		String title = "";
		String interviewer = "";
		String content = "";
		String date = "";

		try {
			Tags tags = MediaManager.getTags(f.toURL());

			// Appending "" turns a null text into the string "null". A missing tag throws, and the
			// catch then blanks all four fields, not only the missing one.
			title = tags.getTag("fstptitle").getText() + "";
			interviewer = tags.getTag("fstpinterviewer").getText() + "";
			content = tags.getTag("fstpcontent").getText() + "";
			date = tags.getTag("fstpdate").getText() + "";
		} catch (Exception exp) {
			title = "";
			interviewer = "";
			content = "";
			date = "";
		}

		return new String[] { title, interviewer, content, date };
	}

	/**
	 * returns the name of the actual openened music-file.
	 * 
	 * @return the File object of the actual opened music object.
	 */
	public File getActualAudioFile() {
		return actualAudioFile;
	}

	/**
	 * sets the field "actualAudioFile".
	 * 
	 * @param actualAudioFile
	 *            the actual music-file
	 */
	public void setActualAudioFile(File actualAudioFile) {
		this.actualAudioFile = actualAudioFile;
	}

	/**
	 * Set if the transcript is saved.
	 * 
	 * @param textSaved
	 *            true: the text is fully saved
	 */
	public void setTextSaved(boolean textSaved) {
		this.textSaved = textSaved;
	}

	/**
	 * Tells if the transcript is saved.
	 * 
	 * @return true: the text is fully saved
	 */
	public boolean isTextSaved() {
		return textSaved;
	}

	/**
	 * Get the actual file filter.
	 * 
	 * @return the actual file filter
	 */
	public GuiFileFilter getActualFileFilter() {
		return actualFileFilter;
	}

	/**
	 * get the GuiPlayer.
	 * 
	 * @return the guiPlayer
	 */
	public GuiPlayer getGuiPlayer() {
		return guiPlayer;
	}

	public static Gui getParent() {
		return parent;
	}

	public void stateChanged(DeviceChangeEvent e) {
		// Device state codes: 0 plays, 1 toggles play/pause, 2 pauses and then spools back, 4 only
		// spools back, 3 spools forward. Any other code is ignored. The spool steps all use the
		// spool interval from the properties.
		if (e.getStateChange() == 0) {
			guiPlayer.play();
		} else if (e.getStateChange() == 1) {
			guiPlayer.playPause(parent.getProperties().getSpoolInterval());
		} else if (e.getStateChange() == 2) {
			// Pause comes before the jump back, so playback stays stopped at the new position.
			guiPlayer.pause();
			guiPlayer.spoolBack(parent.getProperties().getSpoolInterval());
		} else if (e.getStateChange() == 4) {
			guiPlayer.spoolBack(parent.getProperties().getSpoolInterval());
		} else if (e.getStateChange() == 3) {
			guiPlayer.spoolForward(parent.getProperties().getSpoolInterval());
		}
	}

	public final void setDeviceMode(int mode) {
		for (Device device : devices) {
			device.setMode(mode);
		}
	}

	// the reverse variant of each mode has the 16 flag set
	public final void setDeviceMode(String mode, boolean reverse) {
		if (mode.equals("playing")) {
			if (!reverse) {
				setDeviceMode(1);
			} else {
				setDeviceMode(17);
			}
		} else if (mode.equals("startstop")) {
			if (!reverse) {
				setDeviceMode(2);
			} else {
				setDeviceMode(18);
			}
		} else if (mode.equals("spool")) {
			if (!reverse) {
				setDeviceMode(4);
			} else {
				setDeviceMode(20);
			}
		} else if (mode.equals("spoolback")) {
			if (!reverse) {
				setDeviceMode(8);
			} else {
				setDeviceMode(24);
			}
		}
	}

	public final void setUsbDetection(boolean detection) {
		for (Device device : devices) {
			device.setEnabled(detection);
		}
	}
}
