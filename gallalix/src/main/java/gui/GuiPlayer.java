package gui;

import datachunk.DataChunkDetector;

import gallalix.media.MediaException;
import gallalix.media.MediaPlayer;
import gallalix.media.MediaTrack;
import gallalix.media.box.BoxException;
import gallalix.swing.media.SwingMediaHandler;

import java.io.File;
import java.io.IOException;

/**
 * Diese Klasse ist das Rückgrat des Gui-Players (Mediaplayers) schlechthin.<br />
 * <br />
 * Sie nutzt die Media-Libraries, um Audiospuren zu laden, zu öffnen, wiederzugeben, zu steuern und zu schließen.
 * Ebenfalls werden Statusveränderungen durchgeführt. Vor jeder Aktion wird geprüft, ob sie im aktuellen Status möglich ist.<br />
 * <br />
 */
public class GuiPlayer {
    // Status des GUI-Players
	public enum State {
        /**
         * Status, wird gesetzt wenn keine Audiodatei geladen ist.
         */
        NO_AUDIO_FILE_LOADED,
        /**
         * Status, wird gesetzt wenn kein Vorgang besteht.
         */
        STOPPED,
        /**
         * Status, wird gesetzt wenn das Stück im Pause ist.
         */
        PAUSED,
        /**
         * Status, wird gesetzt wenn das Stück abgespielt wird.
         */
        PLAYING
    }
	
    private State state = State.NO_AUDIO_FILE_LOADED;

    
  	// alle drei werden benötigt, um Audiodateien abzuspielen
    /**
     * Der Player, der die Audiodatei abspielt
     */
    private MediaPlayer player = null;
    /**
     * Die geladene Audiodatei.
     */
  	private File file = null;
  	/**
  	 * Die Audiospur, die vom Player abgespielt wird.
  	 */
  	private MediaTrack track = null;
  	/**
  	 * Zustand des Abspielens =ob die Musik nun zum Start zurückspringen muss.
  	 */
  	private boolean loop = true;
    /**
     * Verweis auf die Klasse des Hauptfensters.
     */
  	private Gui parent;
  	/**
  	 * Der Zeitstempel der Spur.
  	 */
  	private long timeCode = 0;
  	
  	private PositionHandling positionHandling;
  	/**
  	 * Das zuletzt gestartete Lade-Fenster.
  	 */
  	GuiLoadingFrame loadingFrame;
  	
  	public GuiPlayer(Gui pr) {
  		parent = pr;
  		
  		//Der Media-Player
  		try {
			// If this throws, player and positionHandling stay null; the other methods use them
			// without a check.
			player = new MediaPlayer();
			
			//Setzt aktuelle Position der Player GUI
			positionHandling = new PositionHandling(parent, player, parent.getCenter(), this);
			player.setHandler(100, SwingMediaHandler.createBoxPositionHandler(positionHandling));
		} catch (MediaException e) {
			e.printStackTrace();
		}
		
  		//Loop ist standardmäßig deaktiviert.
		loop = false;
  	}

  	/**
	 * Eine Audiospur wird geöffnet.<br />
	 * <br />
	 * Eine bereits geöffnete Spur wird vorher geschlossen. Die Zeitreferenz der Datei wird ermittelt
	 * und die Datei über ein <code>GuiLoadingFrame</code> geladen.<br />
	 *
	 * @param	file	Die Mediendatei, die gelesen werden soll.
	 * @return			Ergebnis des Vorgangs
	 */
	public final boolean open(File file) {
		// Reset first, so a file whose time reference cannot be read gets 0 rather than the
		// previous file's value.
		setTimeCode(0);
		
		//Wenn ein Sound geöffnet war, diesen vorher schließen
		if (!state.equals(State.NO_AUDIO_FILE_LOADED)) {
			// The previous track must be released before a new one is loaded into the same
			// MediaPlayer.
			close();
		}
		
		//Zeitreferenz der Datei ermitteln
		try {
			// Any detection error is only printed; loading continues with timeCode 0.
			DataChunkDetector dch = new DataChunkDetector(file.getPath());
			System.out.println(dch.getTimeReference());
			setTimeCode(dch.getTimeReference());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Jetzt wird die Datei geladen
		loadingFrame = new GuiLoadingFrame(this.parent, this, file);
		
		return true;
	}
	
	public void finishLoading(boolean writeable) {
		// Called by GuiLoadingFrame after setActualTrack and setFile. The track must be added
		// before create(), and volume and duration are read only after that.
		try {
			// Einhaken
			player.addInTrack(track);

			// öffnen
			player.create();
			
			//Setzt die Lautstärke nach dem Slider
			setVolume(GuiControlBar.getVolumeSlider().getValue());

			//Dauer wird angeglichen
			GuiCenter.setDuration((int)getLength());

			//Status wird gesetzt
			setState(State.STOPPED);

			// Infos auf neuen Titel setzen
			parent.setTitle("", file, parent.getIo().getActualTextFile());

			// Records the file in the recent-files list kept by the properties.
			parent.getProperties().addLastMediaFile(file.getAbsolutePath());

			//IDMenüpunkte aktualisieren
			if (GuiIO.getTags(file) != null) {
				//Der Menupunkt ist verfügbar.
				GuiMenuBar.getEditIdTagsMenuItem().setEnabled(true);
			} else {
				GuiMenuBar.getEditIdTagsMenuItem().setEnabled(false);
			}

			//Setz den Audiofilenamen
			parent.getIo().setActualAudioFile(file);

			//Statuszeile
			GuiCenter.setStatusText(parent.getString("audioFileLoaded") + " (" + file.getName() + ")");
			parent.setTitle(GuiCenter.timeToString(GuiCenter.getTimeline().getValue()), parent.getIo().getActualAudioFile(), parent.getIo().getActualTextFile());
		} catch (BoxException exception) {
			//Etwas funktioniert nicht mehr
			setState(State.NO_AUDIO_FILE_LOADED);
			try {
				// The track must not stay in the player, or the next file plays this one.
				player.clear();
				player.removeInTrack(track);
			} catch (BoxException e) {
			}
			parent.getIo().setActualAudioFile(null);

			//IDMenüpunkte aktualisieren
			GuiMenuBar.getEditIdTagsMenuItem().setEnabled(false);
			GuiError.errorMessage(parent, parent.getString("fileFormatError"));
			GuiCenter.setStatusError(parent.getString("audioFileLoadedFailed"));

			//Evtl. Debug
			if (parent.isPrintStackTrace()) {
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Die aktuelle Audiospur wird geschlossen.<br />
	 * <br />
	 * Ist eine Spur geladen, wird sie gestoppt, aus dem <code>MediaPlayer</code> entfernt und geschlossen.
	 * Anzeige und Geschwindigkeit werden zurückgesetzt.<br />
	 */
	public final void close() {
		try{
			//Wenn noch eine Sound offen ist, dieses zuerst stoppen
			if (!state.equals(State.NO_AUDIO_FILE_LOADED)) {
				//Wenn Sound läuft, stoppen
				if (state.equals(State.PLAYING)) {
					// Playback is stopped before the track is removed from the player.
					stop();
				}

				//Setzt die Abspielgeschwindigkeit zurück
				setSpeed(100);

				//Schließen
				player.clear();
				// Order matters: clear the player, detach the track, then close the track.
				player.removeInTrack(track);
				track.close();
				
				//Dauer wird zurückgesetzt
				GuiCenter.setDuration(0);

				//Position wird zurückgesetzt
				parent.getCenter().setPosition(0);
				parent.getControlBar();
				// Resets the slider to 100 to match setSpeed(100) above, so display and player
				// agree.
				GuiControlBar.getSpeedSlider().setValue(100);

				//Der Status wird geändert
				setState(State.NO_AUDIO_FILE_LOADED);
			}
		} catch (BoxException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Setzt die aktuelle Audiodatei.
	 *
	 * @param	file	Die Mediendatei.
	 */
	public final void setFile(File file) {
		this.file = file;
	}
	
	/**
	 * Gibt das aktuelle Audiofile zurück.
	 *
	 * @return	file	Die Mediendatei.
	 */
	public final File getFile() {
		return file;
	}
	
	/**
	 * Setzt den aktuellen Track.
	 *
	 * @param	t	Der Mediatrack.
	 */
	public void setActualTrack(MediaTrack t) {
		track = t;
	}
	
	/**
	 * Gibt den aktuellen Track zurück.
	 *
	 * @return	track	Der Mediatrack.
	 */
	public MediaTrack getActualTrack() {
		return track;
	}
  	
  /**
   * Legt fest, ob die Position erneuert werden darf.<br />
   * <br />
   * Wenn sich mehrere Zeitparameter gleichzeitig ändern, so kann dies unangenehme Ruckler hervorrufen.
   * Mit dieser Methode kann verhindert werden, dass die Position selbstständig aktualisiert wird.
   * 
   * @param	b	Ob die Position gesetzt werden darf
   */
  public void setActualizePosition(boolean b) {
	  positionHandling.setPosSettingAllowed(b);
  }
  	
  /**
   * Gibt die Länge der aktuellen Spur zurück.
   *
   * @return	no	Die Länge der Spur
   */
  public final double getLength() {
    return track.getLength();
  }
  
  /**
   * Gibt den Lautstärkebereich des Players zurück.<br />
   * <br />
   * Ist keine Lautstärkeänderung möglich, wird 0 zurückgegeben.
   *
   * @return	no		Die Differenz zwischen maximaler und minimaler Lautstärke.
   */
  private double getVolumeSpan() {
	  // Returns 0 when volume is not supported, so callers must check volSupported() before
	  // dividing by it.
	  double volumeSpan = 0;
	  
	  if (player.volSupported()) {
		  volumeSpan = (player.getMaxVol() - player.getMinVol());
	  } 
	  	  
	  return volumeSpan;
  }
  
  /**
   * Setzt die Lautstärke für den aktuellen Track neu.<br />
   * <br />
   * Es muss geprüft werden, ob die Modifikation ausgeführt werden kann. Möglicher Grund, weswegen sie nicht geändert werden kann, ist
   * das fehlen einer Veränderungsmöglichkeit der Lautstärke.
   * Ausführen wird die Anfrage durch eine Weitergabe an die zugehörige Klasse <code>MediaPlayer</code>.<br />
   * 
   * @param	vol	Die Lautstärke
   */
  public void setVolume(double vol) {
	  if (player.volSupported()) {
		  double volumeSpan = getVolumeSpan();
		  // Maps vol linearly onto the player's range with 51 as full scale; e.g. min 0, max 1,
		  // vol 25.5 gives 0.5, and vol 51 gives 1.0.
		  player.setVol(player.getMinVol() + (volumeSpan * (vol / 51)));
	  }
  }
  
  /**
   * Setzt die Lautstärke für den aktuellen Track neu.<br />
   * <br />
   * Es muss geprüft werden, ob die Modifikation ausgeführt werden kann. Möglicher Grund, weswegen sie nicht geändert werden kann, ist
   * das fehlen einer Veränderungsmöglichkeit der Lautstärke.
   * Ausführen wird die Anfrage durch eine Weitergabe an die zugehörige Klasse <code>MediaPlayer</code>.<br />
   * 
   * @param	vol	Die Lautstärke
   * @param	slider	Ob der Slider in der Controlbar aktualisiert werden soll
   */
  public void setVolume(double vol, boolean slider) {
	  if (player.volSupported()) {
		  // The slider is moved only when volume is supported, and gets vol truncated to int.
		  setVolume(vol);

		  //Slider-Position
		  if (slider)
			  GuiControlBar.getVolumeSlider().setValue((int)vol);
	  }
  }
  
  /**
   * Gibt die Lautstärke für den aktuellen Track zurück.<br />
   * <br />
   * Ist keine Lautstärkeänderung möglich, wird 0 zurückgegeben.
   *
   * @return	no	Die Lautstärke
   */
  public double getVolume() {
	  double returnVolume = 0;
	  
	  if (player.volSupported()) {
		  double volumeSpan = getVolumeSpan();
		  // Inverse of setVolume; e.g. min 0, max 1, player volume 0.5 gives 0.5 / (1/51) = 25.5.
		  returnVolume = (player.getVol() - player.getMinVol()) / (volumeSpan / 51);
	  }
	  
	  return returnVolume;
  }
  
  /**
   * Setzt die Geschwindigkeit für den aktuellen Track.<br />
   * <br />
   * Die Änderung erfolgt nur, wenn eine Audiodatei geladen ist.
   * 
   * @param	speed	Die Geschwindigkeit in Prozent
   */
  public final void setSpeed(int speed) {
	  try {
		if (!state.equals(State.NO_AUDIO_FILE_LOADED)) {
			// Percent to factor: 100 gives 1.0, 50 gives 0.5. Ignored while no file is loaded.
			player.setSpeed(speed / 100.0);
		}
		
	  } catch (BoxException exception) {
			exception.printStackTrace();
	  }
  }
  
  /**
   * Gibt die Geschwindigkeit für den aktuellen Track zurück.
   *
   * @return	no	Der Geschwindigkeitsfaktor
   */
  public final double getSpeed() {
	  return player.getSpeed();
  }
  
  /**
    * Pausiert den Player.
    *<br />
    * Abhängigkeiten:
    * <li>state: PLAYING
  */
  public final void pause() {
	  if (state.equals(State.PLAYING)) {
		try {
			player.pause();
			
			setState(State.PAUSED);
		} catch (BoxException exception) {
			exception.printStackTrace();
		}
	  }
  }
	
  /**
	 * startet den Player.<br />
	 * <br />
	 * Abhängigkeiten:
	 * <li>state: STOPPED, PAUSED
	 */
  public final void play() {
	  if (state.equals(State.PAUSED) || state.equals(State.STOPPED)) {
		try {
			// A paused player is continued by calling pause() again; start() is used only from
			// STOPPED.
			if (player.isPaused()) {
				player.pause();
			} else {
				player.start();
			}
			setState(State.PLAYING);
		} catch (BoxException exception) {
			exception.printStackTrace();
		}
   }
  }
	
  /**
	 * Wechselt zwischen Wiedergabe und Pause.<br />
	 * <br />
	 * Abhängigkeiten:
	 * <li>state: PLAYING, STOPPED, PAUSED
	 */
  public final void playPause() {
  	  if (state.equals(State.PLAYING)) {
  		  pause();
		} else if (state.equals(State.STOPPED) || state.equals(State.PAUSED)) {
			play();
		}
  }
  
  /**
   * Wechselt zwischen Wiedergabe und Pause.<br />
   * <br />
   * Beim Pausieren wird zurückgespult.
   * <br />
   * Abhängigkeiten:
   * <li>state: PLAYING, STOPPED, PAUSED
   *
   * @param	seconds	die Spanne, um die zurückgespult wird
   */
  public final void playPause(double seconds) {
	  if (state.equals(State.PLAYING)) {
		  pause();
		  // pause() has already set PAUSED, so spool() takes the non-playing branch and does not
		  // restart playback.
		  spoolBack(seconds);
	  } else if (state.equals(State.STOPPED) || state.equals(State.PAUSED)) {
		  play();
	  }
  }
  
  /**
   * Stoppt die Wiedergabe des Players.<br />
   * <br />
   * Die Position wird dabei auf 0 zurückgesetzt.
   * <br />
   * Abhängigkeiten:
   * <li>state: PLAYING, PAUSED, STOPPED
   */
  public final void stop() {
	  if (state.equals(State.PLAYING)) {
		  try {
			  // At the end of the track the player is not paused again.
			  if (!player.isEnd()) {
				  player.pause();
			  }
			  
			// The state is set before spool(0) so spool() takes the non-playing branch and does
			// not start the player again.
			setState(State.STOPPED);
			spool(0);
		} catch (BoxException exception) {
			exception.printStackTrace();
		}
		//bei Pause Stop gehen
	  } else if (state.equals(State.PAUSED)) {
			// Spooled while still PAUSED, since spool() ignores every other state.
			spool(0);
			setState(State.STOPPED);
	  } else if (state.equals(State.STOPPED)) {
		  spool(0);
	  }
  }
  
  /**
   * Spult an die angegebene Position.<br />
   * <br />
   * Abhängigkeiten:
   * <li>state: PLAYING, PAUSED, STOPPED
   * <br />
   * Die Implementation erfolgt folgendermaßen:<br />
   * <li>Spielt der Player?
   *     <li>Pausiere den Player
   *     <li>Setze den Player auf die neue Position
   *     <li>Starte den Player wieder und setze die Positionsanzeige
   * <li>Ist der Player pausiert oder gestoppt?
   *     <li>Setze den Player auf die neue Position
   *     <li>Setze die Positionsanzeige
   *
   * @param	position	die neue Position
   */
  public final void spool(double position) {
	  if (state.equals(State.PLAYING)) {
          try {
              // zum Spulen kurz anhalten
              player.pause();
              // While playing, the player is paused around the jump and then started again.
              player.spool(((position)));
              player.start();
              // The position display takes the position truncated to an int.
              parent.getCenter().setPosition((int)position);
          } catch (BoxException exception) {
              exception.printStackTrace();
          }
      } else if (state.equals(State.PAUSED) || state.equals(State.STOPPED)) {
          try {
              player.spool(((position)));
              parent.getCenter().setPosition((int)position);
          } catch (BoxException exception) {
              exception.printStackTrace();
          }
      }
  }
  
  /**
   * Bewegt die Aktuelle Position um <code>interval</code> nach hinten.<br />
   * <br />
   * Führt entsprechend <code>GuiPlayer.spool()</code> aus.
   *
   * @param	interval	Die Menge zur Verschiebung
   */
  public final void spoolBack(double interval) {
	  // The track time, without the timecode that getPosition adds for the display.
	  double newPosition = player.getTrackTime() - interval;
	  
	  // Clamped at 0; e.g. position 3 with interval 5 gives 0 rather than -2.
	  if (newPosition < 0) {
		  newPosition = 0;
	  }
	  spool(newPosition);
  }
  
  /**
   * Bewegt die Aktuelle Position um <code>interval</code> nach vorne.<br />
   * <br />
   * Führt entsprechend <code>GuiPlayer.spool()</code> aus.
   *
   * @param	interval	Die Menge zur Verschiebung
   */
  public final void spoolForward(double interval) {
	  double newPosition = player.getTrackTime() + interval;
	  
	  // Clamped to the track length, so spooling forward never goes past the end.
	  if (getActualTrack().getLength() < newPosition) {
		  newPosition = getActualTrack().getLength();
	  }
	  spool(newPosition);
  }
  
  /**
   * Gibt die aktuelle Playerposition zurück.<br />
   * <br />
   * Ist keine Audiodatei geladen, wird 0 zurückgegeben. Ist der Timecode aktiviert, wird er addiert.
   *
   * @return		no			Die aktuelle Position
   */
  public final double getPosition() {
	  if (!state.equals(State.NO_AUDIO_FILE_LOADED)) {
		  double position = player.getTrackTime();
		  // The timecode is added only when the property is enabled and a positive value was found
		  // for the file. It is in seconds, the position in milliseconds.
		  if (parent.getProperties().getTimeCodeStatus() && timeCode > 0) {
			  position += timeCode * 1000;
		  }
		  return (position);
	  }
	  return 0;
  }
  
  	/**
  	 * Gibt den Timecode zurück.
  	 * 
  	 * @return	Ermittelter Timecode
  	 */
  	public long getTimeCode() {
  		return timeCode;
  	}

  	/**
  	 * Setzt den Timecode neu.
  	 */
  	public void setTimeCode(long timeCode) {
  		this.timeCode = timeCode;
  	}
  
  /**
   * Gibt die Referenz auf den MediaPlayer dieser Klasse zurück.
   */
  public final MediaPlayer getPlayer() {
	  return player;
  }

  
  /**
   * Gibt den aktuellen Status des Players zurück.
   *
   * @return	state	Der aktuelle Status
   */
  public final State getState() {
	  return state;
  }

  
  /**
   * Setzt den Status des Players.
   *
   * @param	state	Der neue Status
   */
  public final void setState(State state) {
	  // Changing state through this method keeps the control bar, centre, menu and toolbars in
	  // line with the new state.
	  this.state = state;
	  
	  // Die zugehörigen Elemente entsperren bzw. sperren.
	  GuiControlBar.setEnabledButtons(state);
	  GuiCenter.setEnabledElements(state);
	  GuiMenuBar.setEnabledElements(state);
	  GuiToolBars.setEnabledElements(state);
  }
  
  /**
   * Gibt den aktuellen Track zurück.
   *
   * @return	track	Der aktuelle Track
   */
  public final MediaTrack getTrack() {
	  return track;
  }
  
  /**
   * Gibt den aktuellen Loop-Status zurück.
   *
   * @return	loop	Der Loop-Status
   */
  public final boolean isLoop() {
	  return loop;
  }
  
  /**
   * Setzt den aktuellen Loop-Status neu.<br />
   * <br />
   *
   * @param	loop	Der neue Loop-Status
   */
  public final void setLoop(boolean loop) {
	  this.loop = loop;
  }
}
