package usbControl;

import java.util.EventObject;

/**
 *
 * The event that is fired from FirstGen and VEC-Device
 * Can be captured by a DeviceChangeListener
 *
 */
public class DeviceChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	// state change events
	public static final int PLAY = 0;
	/**
	 * Codes are consecutive from 0 and are separate from Device mode bits.
	 */
	public static final int PLAY_PAUSE = 1;
	public static final int PAUSE = 2;
	public static final int SPOOL_FORWARD = 3;
	public static final int REWIND = 4;

	/**
	 * Stays -1 when the one-argument constructor is used.
	 */
	private int stateChange = -1;

	public DeviceChangeEvent(Object object) {
		super(object);
	}

	public DeviceChangeEvent(Object object, int stateChange) {
		super(object);
		this.stateChange = stateChange;
	}

	/**
	 * @return the stateChange
	 */
	public final int getStateChange() {
		return stateChange;
	}
}
