/*
 * Polls a foot device through native calls on the thread that AbstractDevice.setEnabled starts,
 * and turns changes in its integer state into DeviceChangeEvents. While the condition is
 * disconnected or failed, and whenever getState returns -1, the loop calls init and marks the
 * device connected. An odd state fires PLAY, SPOOL_FORWARD or REWIND, and an even one fires PAUSE
 * or PLAY_PAUSE, chosen by the mode bits. errorCall maps error codes to the message and condition
 * that are reported.
 */
package usbControl;

/**
 *
 * Class that handles a connection to the first generation Foot-Device 
 *
 */
public class ListenUSB extends AbstractDevice {
    
    // Reads the current state of the device, -1 if it has to be re-initialised
    private native int getState();

    // Inits the device
    private native void init();

    // kills the connection to the hardware
    private native void kill();

    private native void unpluged();
    
    private static final String NAME = "First Generation Foot Device";
    // Variables declaration
    private String message;
    /**
     * Starts at -1, which no state reaching the comparison can equal, so the first polled state
     * always fires an event.
     */
    private int lastState = -1;
    
    static {
        System.loadLibrary("Communication");
    }
        
    /**
     * Codes 0 and 2 mark the device disconnected and 1 marks it failed, so run re-initialises it
     * on its next pass; other codes change nothing.
     */
    public final void errorCall(int error) {
        if(error == 0) {
            message = "Device not found!";
            setCondition(Device.CONDITION_DISCONNECTED);
        }
        else if (error == 1) {
            message = "Reset failed!";
            setCondition(Device.CONDITION_FAILURE);
        }
        else if( error == 2) {
            message = "Device was removed!";
            setCondition(Device.CONDITION_DISCONNECTED);
        }
    }    

    public final void run() {
        while(isEnabled())
        {
            if(getCondition() == Device.CONDITION_DISCONNECTED ||
                    getCondition() == Device.CONDITION_FAILURE) {
                init();				// inits the device
                setCondition(Device.CONDITION_CONNECTED);
                unpluged();
            }
            if(getCondition() == Device.CONDITION_CONNECTED) {
                int actualState = getState();

                // -1 re-initialises the device and skips the event logic, leaving lastState as it
                // was.
                if(actualState == -1) {
                    init();				// inits the device
                    setCondition(Device.CONDITION_CONNECTED);
                    unpluged();
                    continue;
                }

                boolean modePlay = DeviceUtil.testBit(getMode(), 1);
                boolean modePlayAndStop = DeviceUtil.testBit(getMode(), 2);
                boolean modeForward = DeviceUtil.testBit(getMode(), 3);
                boolean modeRewind = DeviceUtil.testBit(getMode(), 4);

                if(actualState != lastState) {
                    // Example: state 3 with mode 1 fires PLAY; negative odd states give -1 here
                    // and take the even branch.
                    if((actualState % 2) == 1) {
                        if(modePlay)
                            fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.PLAY));
                        else if(modeForward)
                            fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.SPOOL_FORWARD));
                        else if(modeRewind)
                            fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.REWIND));
                    }
                    else {
                        if(modePlay)
                            fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.PAUSE));
                        else if(modePlayAndStop)
                            fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.PLAY_PAUSE));
                    }
                    // Recorded only on change, so a state held across polls fires once.
                    lastState = actualState;
                }
            }
        }
    }

    @Override
    protected final void disconnect() {
        kill();
    }	

	@Override
	public final String getMessage() {
		return message;
	}

	@Override
	public final String getName() {
		return NAME;
	}
}
