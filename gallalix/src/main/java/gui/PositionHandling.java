package gui;

import gallalix.media.MediaPlayer;
import gallalix.media.box.BoxPositionHandler;

/**
 * Class that allows the GUI to respond on the given position by hearing.
 */

class PositionHandling implements BoxPositionHandler {
	private MediaPlayer player;
	private GuiCenter center;
	private GuiPlayer guiPlayer;
	private boolean posSettingAllowed;
	private Gui parent;

	/**
	 * Constructor that allows the current PositionHandling to listen to positions.
	 *
	 * @param parent gui
	 * @param p      player
	 * @param c      center
	 * @param gp     player
	 */
	public PositionHandling(Gui parent, MediaPlayer p, GuiCenter c, GuiPlayer gp) {
		this.parent = parent;
		player = p;
		center = c;
		guiPlayer = gp;
		posSettingAllowed = true;
	}

	/**
	 * Method that sets whether incoming positions may update the GUI.
	 */
	public void setPosSettingAllowed(boolean allowed) {
		posSettingAllowed = allowed;
	}

	/**
	 * Method that allows the guiPlayer to listen to positions.
	 *
	 * @param type     int for the given position
	 * @param position double for the new received position
	 */
	public void position(int type, double position) {
		// Only position callbacks refresh the center and transcript, and only stop callbacks check
		// for the end; both are ignored unless the GUI player is PLAYING and setting is allowed.
		if (posSettingAllowed) {

			if (guiPlayer.getState().equals(GuiPlayer.State.PLAYING)) {
				// Update center
				if (type == TYPE_POSITION) {
					// The GUI player's own position is used, not the incoming value, and it is
					// truncated to int.
					center.setPosition((int) guiPlayer.getPosition());
					parent.getTextPane().setTranscriptPosition((int) guiPlayer.getPosition());
				}
				// Check whether we have reached the end
				if (type == TYPE_STOP && player.isEnd())
					guiPlayer.stop();
			}
		}
	}
}
