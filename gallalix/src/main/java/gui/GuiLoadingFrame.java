package gui;

import gallalix.media.MediaManager;
import gallalix.media.MediaTrack;
import gallalix.media.util.StreamLoadHandler;
import gallalix.swing.media.SwingMediaHandler;

import java.awt.GridLayout;
import java.awt.Point;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Diese Klasse implementiert das Datei-Lade-Fenster.<br />
 * <br />
 * Das Fenster zeigt den Fortschritt beim Laden einer Mediendatei an.
 * Das Laden läuft in einem eigenen Thread; danach wird die Spur an den <code>GuiPlayer</code> übergeben und das Fenster geschlossen.
 */
public class GuiLoadingFrame extends JDialog implements StreamLoadHandler {
  // Klassenverweise
  private Gui parent;
  private GuiPlayer guiPlayer;
  private File musicFile;
  
  public JProgressBar progressBar;
  FileOpener opener;
  
  /**
   * Starts itself in its constructor, so loading runs off the calling thread.
   */
  private class FileOpener extends Thread {
	  private GuiLoadingFrame parent;
	  
	  public FileOpener(GuiLoadingFrame pr) {
		  parent = pr;
		  this.start();
	  }
	  
	  @Override
	  public void run() {
		  try {
				// Tries a read-write track first and falls back to read-only; the result decides
				// the writeable flag passed on to finishLoading.
				MediaTrack track = MediaManager.getRWSpoolableAudioTrack(musicFile.toURL(), SwingMediaHandler.createStreamLoadHandler(parent));
				if (track != null) {
					ready(track, musicFile, true);
				} else {
					track = MediaManager.getRSpoolableAudioTrack(musicFile.toURL(), SwingMediaHandler.createStreamLoadHandler(parent));
					
					if (track != null) {
						ready(track, musicFile, false);
					} else {
						// Neither track type could be opened. ready() is still called with nulls
						// so the loading dialog is closed.
						GuiError.errorMessage(parent.parent, parent.parent.getString("fileFormatError"));
						GuiCenter.setStatusError(parent.parent.getString("audioFileLoadedFailed"));
						ready(null, null, false);
					}
				}
			} catch (IOException exception) {
				if (parent.parent.isPrintStackTrace())
					exception.printStackTrace();
				// A failed load ends like one that found no track, so the dialog is closed.
				GuiCenter.setStatusError(parent.parent.getString("audioFileLoadedFailed"));
				ready(null, null, false);
			}
	  }
  }
  
  private void ready(MediaTrack track, File f, boolean writeable) {  
	  guiPlayer.setActualTrack(track);
	  guiPlayer.setFile(f);
	  
	  // Without a track no file is loaded.
	  if (track != null)
		  guiPlayer.finishLoading(writeable);
	  
	  this.setVisible(true);
	  dispose();
  }
  
  /**
   * Konstruktor.
   *
   * @param	pr		Das Hauptfenster.
   * @param	pl		Der Player, der die Spur erhält
   * @param	f		Die abzuspielende Datei
   */
  public GuiLoadingFrame(Gui pr, GuiPlayer pl, File f) {
	  // Non-modal, so the constructor returns while the loader thread keeps running.
	  super(pr, pr.getString("open"), false);
	  
	  parent = pr;
	  guiPlayer = pl;
	  musicFile = f;
		
	  //Position, damit das Fenster nicht links oben erscheint
	  setLocation(new Point((int)parent.getLocation().getX() + parent.getWidth() / 2 - 150 , (int)parent.getLocation().getY() + parent.getHeight() / 2 - 50));

	  // Größe des Fensters
	  setSize(300, 100);
		
	  //Die Fortschrittanzeige
	  progressBar = new JProgressBar(); 
	  JPanel cp = new JPanel();
	  cp.setLayout(new GridLayout(3, 1));
	  cp.add(progressBar);
	  
	  //Fertig!
	  setContentPane(cp);
	  setVisible(parent.getInvisible());
	  
	  //Lade den Stream (after setVisible: a load that ends at once disposes the dialog, which
	  //setVisible would otherwise show again)
	  load();
  }
  
  /**
   * Startet den Ladevorgang.
   */
  public void load() {
	  opener = new FileOpener(this);
  }
  
  /**
   * Die Implementation der StreamLoadHandler-Methode
   */
  @Override
  public void loadingStatus(double status) {
		// A status of exactly 101 is ignored; other values are truncated to int for the bar, whose
		// default range is 0 to 100.
		if (status != 101) {
			progressBar.setValue((int)status);
		}
	}
}
