package gui;

import gallalix.media.MediaException;
import gallalix.media.util.ChangeableTag;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.IdentifiedChangeableFreetag;
import gallalix.media.util.Tag;
import gallalix.swing.media.SimpleTagField;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Imlementiert das Identifikations-Fenster.<br />
 * <br />
 * Dieses Fenster dient zum Bearbeiten der ID-Tags einer Mediendatei. Hier sind die Tags alle in einem Eingabefeld verfügbar.
 * Änderungen werden dann auf Knopfdruck in die Datei geschrieben.<br />
 * <br />
 */
public class GuiIdFrame extends JDialog implements ActionListener {

	//Klassenverweise
	private Gui parent;
	private File actualAudioFile;
	
	//Die Buttons
	private JButton id_save;

	//Das Eingabefeld
	private JPanel id_entry_field;

	//Das Label
	private JLabel id_name_la, id_content_la, id_date_la, id_interviewer_la;
	private SimpleTagField title, content, date, interviewer;
	
	//Zustandsvariablen
	private boolean tagsPossible = false;
	
	//Ob das Fenster sichtbar ist
	public boolean visible = false;
	
	ChangeableTags ctags;
	
	/**
	 * Konstruktor.<br />
	 * <br />
	 * Erzeugt einen neuen IdFrame.
	 * Öffnet ein Dialog.
	 *
	 * @param	parentFrame	Das Hauptfenster
	 * @param	audiofile	Die abzuspielende Datei
	 */
	public GuiIdFrame(Gui parentFrame, File audiofile) {
		// Modal dialog, so the setVisible(true) at the end of this constructor blocks until the
		// dialog is disposed.
		super(parentFrame, parentFrame.getString("id"), true);
		parent = parentFrame;
		actualAudioFile = audiofile;
		this.setSize(300,260);
		
		// Centres the 300-pixel-wide dialog horizontally over the parent, top edges aligned; e.g.
		// parent at x=100 with width 800 gives 100 + 400 - 150 = 350.
		this.setLocation((int)parentFrame.getLocation().getX() + parentFrame.getWidth() / 2 - 150,
										(int)parentFrame.getLocation().getY());
	
		//Window-Listener um Close des Fensters abzufangen
		WindowListener wndCloser = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Fenster löschen
				dispose();
			}
		};
		addWindowListener(wndCloser);
		
		//Eingabefeld
		id_entry_field = createIdField();
		getContentPane().add(id_entry_field);
		
		setResizable(false);

		//Die Daten laden
		try {
			// Load failures are only printed; the fields stay empty and tagsPossible keeps its
			// last value.
			setTags(audiofile);
		} catch (MediaException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Must stay last: the dialog is modal, so anything after this runs only once the dialog
		// has been closed.
		setVisible(true);
	}
	
	//Erzeugt das ID-Eingabefeld (JDialog)
	private JPanel createIdField() {
		JPanel panel = new JPanel();
		// Nine rows: four label/field pairs plus the save button.
		panel.setLayout(new GridLayout(9,1));
		
		//Titel des Stücks.
		id_name_la = new JLabel(parent.getString("idName"));
		panel.add(id_name_la);
		title = new SimpleTagField(30);
		panel.add(title);
		
		//Interviewer/Verfasser
		id_interviewer_la = new JLabel(parent.getString("idInterviewer"));
		panel.add(id_interviewer_la);
		interviewer = new SimpleTagField(30);
		panel.add(interviewer);
		
		//Beschreibung des Inhalts
		id_content_la = new JLabel(parent.getString("idContent"));
		panel.add(id_content_la);
		content = new SimpleTagField(30);
		panel.add(content);
		
		//Datum
		id_date_la = new JLabel(parent.getString("idDate"));
		panel.add(id_date_la);
		date = new SimpleTagField(10);
		panel.add(date);
		
		id_save = new JButton(parent.getString("save"), parent.createImageIcon("save_s.gif"));
		id_save.setToolTipText(parent.getString("idSaveButton"));
		id_save.addActionListener(this);
		id_save.setFocusable(false);
		
		panel.add(id_save);
				
		return panel;
	}
	
	/**
	 * Löscht alle Felder.<br />
	 * <br />
	 * Alle Eingabefelder erhalten leere Tags.
	 */
	public void eraseFields() {
		// Tag names match those read in setTags(File), and the last argument matches each field's
		// column width (30, or 10 for the date).
		title.setTag(new ChangeableTag("f4Title", "", Tag.TYPE_TRACKINFO, 30));
		interviewer.setTag(new ChangeableTag("f4Interviewer", "", Tag.TYPE_TRACKINFO, 30));
		content.setTag(new ChangeableTag("f4Content", "", Tag.TYPE_TRACKINFO, 30));
		date.setTag(new ChangeableTag("f4Date", "", Tag.TYPE_TRACKINFO, 10));
	}
	
	/**
	 * Setzt aktuelle Komponentenstati.<br />
	 * <br />
	 * Der Speichern-Button ist nur bei abspielbarer Datei mit möglichen Tags aktiv.
	 * Beim Status "start" werden die Felder geleert.
	 *
	 * @param	state	Der aktuelle Status.
	 */
	public void setEnabledElements(String state) {
		//Für alle Status, die nicht playable sind, wird der Button deaktiviert
		id_save.setEnabled(false);
		
		// The button was disabled above, so it ends up enabled only for these two states, and only
		// if the last setTags(File) found tags.
		if ((state.equals("playable") || state.equals("playableAIF")) && tagsPossible) {
			id_save.setEnabled(true);
		}
		
		if (state.equals("start")) {
			eraseFields();
		}
	}
	
	/**
	 * Ändernt die Inhalte der Eingabefelder.<br />
	 * <br />
	 * Die übergebenen Tags werden den Eingabefeldern zugewiesen.<br />
	 * <br />
	 * @param	title_tag		Das Titel-Tag
	 * @param	interviewer_tag	Das Interviewer-Tag
	 * @param	content_tag		Der Inhalt
	 * @param	date_tag		Tag des Datums
	 */
	public void setTags(IdentifiedChangeableFreetag title_tag, IdentifiedChangeableFreetag interviewer_tag, IdentifiedChangeableFreetag content_tag, IdentifiedChangeableFreetag date_tag) {
		title.setTag(title_tag);
		interviewer.setTag(interviewer_tag);
		content.setTag(content_tag);
		date.setTag(date_tag);
	}
	
	/**
	 * Läd ID-Tags und stellt sie dar.
	 * @param	f			Die Datei, deren Tags geladen werden sollen.
	 * @throws	IOException
	 * @throws	MediaException
	 */
	public void setTags(File f) throws MediaException, IOException, NullPointerException {
		//Die tags der aktuellen Datei
		ctags = GuiIO.getTags(f);
		
		//Aus den Tags die ID-Tags auslesen.
		IdentifiedChangeableFreetag title_tag = GuiIO.getIdTag(ctags, "f4Title");
		IdentifiedChangeableFreetag interviewer_tag = GuiIO.getIdTag(ctags, "f4Interviewer");
		IdentifiedChangeableFreetag content_tag = GuiIO.getIdTag(ctags, "f4Content");
		IdentifiedChangeableFreetag date_tag = GuiIO.getIdTag(ctags, "f4Date");
		
		// tagsPossible depends only on whether GuiIO returned tags; the fields are filled either
		// way.
		if (ctags != null) {
			//Tags sind möglich !!
			
			//Bei OGG-Dateien sind die Tags UTF-8 encodiert, weswegen eine Sonderbehandlung notwendig ist.
			if (title_tag.getText() == null && interviewer_tag.getText() == null && content_tag.getText() == null && date_tag.getText() == null && ctags.getClass().toString().equals("class OggTags")) {
				//UTF-8 Workaround
				//Die IDs als UTF-8 aus der OGG-Datei lesen
				String[] tags = GuiIO.getIdTagsInOGG(f);
				
				//Setzen in den IdentifedChangeableFreetag
				title_tag.setText(tags[0]);
				interviewer_tag.setText(tags[1]);
				content_tag.setText(tags[2]);
				date_tag.setText(tags[3]);
				
				//und speichern.
				ctags.save();
			}
		
			tagsPossible = true;
		} else {
			tagsPossible = false;
		}
		
		// Runs whether or not tags were found, so the fields always show the tags fetched above.
		setTags(title_tag, interviewer_tag, content_tag, date_tag);
	}
	
	/**
	 * Die ActionListener-Methode. Fängt alle <code>ActionEvent</code>s ab, die durch Knöpfe im IdFrame ausgelöst werden.<br />
	 * <br />
	 * Sie speichert die eingagebenen Daten in die Datei und schließt das Fenster.
	 *
	 * @param	e	Das empfangene <code>ActionEvent</code>
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The save button is the only registered source.
		if (source == id_save) {
			//Neue Tags in die Datei schreiben
			
			//Die Datei wird zum Schließen und Wiederöffnen benötigt
			File f = parent.getGuiPlayer().getFile();
			// The file is fetched before close() so the same file can be reopened after saving.
			parent.getGuiPlayer().close();
			
			//Speichern
			if (ctags != null) {
				try {
					ctags.save();
					GuiCenter.setStatusText(parent.getString("idTagsChanged"));
				} catch (IOException eio) {
					// On failure the user gets both a dialog and a status error; the window still
					// closes below.
					GuiError.errorMessage(parent, parent.getString("idTagsChangedFailure"));
					GuiCenter.setStatusError(parent.getString("idTagsChangedFailure"));
				}
			}
			

			// Reloads the file through GuiPlayer.open(), which loads it again via a
			// GuiLoadingFrame.
			parent.getGuiPlayer().open(f);
			
			dispose();
		}
	}
    
}
