/*
 * Polls a VEC foot pedal through native calls every 100 ms on the thread that
 * AbstractDevice.setEnabled starts, and turns its two-character state strings into
 * DeviceChangeEvents. While the device is disconnected or failed, the loop calls init and sets the
 * condition from the returned message, which getMessage then reports. Once connected, the release
 * state "00" and the single-pedal states "01", "02" and "04" fire events chosen by the mode bits,
 * while combined presses are skipped. lastState holds the previous recorded state to suppress
 * repeated PAUSE, PLAY_PAUSE and PLAY events.
 */
package usbControl;

/**
 *
 * Class that handles a connection to the VEC Foot Device
 *
 */
public class VECDevice extends AbstractDevice {

    // C Methods
    private native String init();

    private native String getState();

    private native void kill();
    // State

    private String name = "VEC Footswitch";
    private String message = null;
    /**
     * Starting at "00" means an initially released pedal fires no PAUSE.
     */
    private String lastState = "00";

    
    // Load the VECConnect native library
    static { 
        System.loadLibrary("VECConnect");
    }
    
    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    public void run() {
        while(isEnabled()) {
            // Get Message from Device
            if(getCondition() == Device.CONDITION_DISCONNECTED ||
                    getCondition() == Device.CONDITION_FAILURE) {
                // Messages matching none of the checks below leave the condition unchanged, so
                // init is tried again on the next pass.
                message = init();

                if(message.equals("Error finding PI Engineering Devices") ||
                        message.equals("Error setting up PI Engineering Device") ||
                        message.equals("Error setting event callback")) {
                    setCondition(Device.CONDITION_FAILURE);
                }
                if(message.equals("Found VEC Foot Pedal Device")) {
                    setCondition(Device.CONDITION_CONNECTED);
                }
            }
            if(getCondition() == Device.CONDITION_CONNECTED) {
                String actualState = getState();
                                
                // After disconnection is recorded the string matches no state below, and it is
                // not kept as lastState.
                if(actualState.equals("Error device disconnected")) {
                    // Device disconnected
                    setCondition(Device.CONDITION_DISCONNECTED);
                }

                // Skip combined presses
                if(actualState.equals("03") || actualState.equals("05") || actualState.equals("06") || 
                        actualState.equals("07")) {
                    // continue skips both the sleep and the lastState update, so the next single
                    // state is compared with the one before the combination.
                    continue;
                }
                
                // Bit 5 is MODE_REVERSE; for example, mode 17 sets play and reverse, swapping the
                // events of "01" and "04".
                boolean reverse = DeviceUtil.testBit(getMode(), 5);
                boolean modePlay = DeviceUtil.testBit(getMode(), 1);
                boolean modePlayAndStop = DeviceUtil.testBit(getMode(), 2);
                boolean modeForward = DeviceUtil.testBit(getMode(), 3);
                boolean modeRewind = DeviceUtil.testBit(getMode(), 4);
                        
                if(actualState.equals("00")) {
                    if(modePlay) {
                        // Example: "02" then "00" fires PAUSE, while "01" or "04" then "00" fires
                        // nothing.
                        if(!actualState.equals(lastState) && !lastState.equals("01") && !lastState.equals("04"))
                            fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.PAUSE));
                    }
                    if(modePlayAndStop) {
                        if(!actualState.equals(lastState) && !lastState.equals("01") && !lastState.equals("04"))
                            fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.PLAY_PAUSE));
                    }
                } else if(actualState.equals("01")) {
                    // There is no lastState check here, so a held pedal fires again on each poll,
                    // about every 100 ms.
                    if(reverse)
                        fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.REWIND));
                    else
                        fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.SPOOL_FORWARD));

                } else if(actualState.equals("02")) {
                    // PLAY fires only on change, but forward and rewind modes fire on every poll
                    // while the pedal is held.
                    if(modePlay) {
                        if(!actualState.equals(lastState))
                            fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.PLAY));
                    }
                    else if(modeForward)
                        fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.SPOOL_FORWARD));
                    else if(modeRewind)
                        fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.REWIND));
                } else if(actualState.equals("04")) {
                    if(reverse)
                        fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.SPOOL_FORWARD));
                    else
                        fireStateChanged(new DeviceChangeEvent(this, DeviceChangeEvent.REWIND));
                }
                // Recorded for every non-combined pedal state; a disconnection is none.
                if(getCondition() == Device.CONDITION_CONNECTED)
                    lastState = actualState;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop keeps polling while enabled.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void disconnect() {
        kill();
        // Resetting the condition makes run call init again after the device is re-enabled.
        setCondition(Device.CONDITION_DISCONNECTED);
    }
}
