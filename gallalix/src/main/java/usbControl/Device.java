package usbControl;

public interface Device {

	// device condition
	static final int CONDITION_DISCONNECTED = 0;
	static final int CONDITION_FAILURE = -1;
	static final int CONDITION_CONNECTED = 1;

	// device modes
	static final int MODE_PLAY = 1;
	static final int MODE_PLAY_AND_STOP = 2;
	static final int MODE_FORWARD = 4;
	static final int MODE_REWIND = 8;
	static final int MODE_REVERSE = 16;

	/**
	 * @return the condition
	 */
	public int getCondition();

	/**
	 * @param mode the mode to set
	 */
	public void setMode(int mode);

	/**
	 * @return the mode
	 */
	public int getMode();

	public void setEnabled(boolean enabled);

	public boolean isEnabled();

	public String getName();

	public String getMessage();
}
