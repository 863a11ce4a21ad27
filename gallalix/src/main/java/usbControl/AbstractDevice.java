package usbControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Each device polls its hardware on its own thread, started when it is enabled.
 */
public abstract class AbstractDevice implements Runnable,Device {

    // Variables declaration                     
    private List<DeviceChangeListener> deviceChangeListeners = new ArrayList<DeviceChangeListener>();  

    // Connection
    // read by the polling thread while the GUI thread sets it
    private volatile boolean enabled = false;
    private int condition = Device.CONDITION_DISCONNECTED;
    private int mode = Device.MODE_PLAY;

    public final void addDeviceChangeListener(DeviceChangeListener l)
    {
        // Duplicates are kept, so a listener added twice is notified twice.
        deviceChangeListeners.add(l);
    }

    public final void removeDeviceChangeListener(DeviceChangeListener l)
    {
        deviceChangeListeners.remove(l);
    }

    protected final void fireStateChanged(DeviceChangeEvent event)
    {
        // Listeners run on the polling thread in the order they were added.
        for(DeviceChangeListener l: deviceChangeListeners)
            l.stateChanged(event);
    }

    protected final void fireStateChanged()
    {
        // An event built this way keeps stateChange at -1.
        for(DeviceChangeListener l: deviceChangeListeners)
            l.stateChanged(new DeviceChangeEvent(this));
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        // Only a false-to-true change starts a new polling thread, so calling setEnabled(true)
        // repeatedly does not spawn extra threads.
        boolean start = !this.enabled && enabled;
        // disconnect runs before the flag is cleared; run() exits on its next isEnabled() check.
        if(this.enabled && !enabled)
            disconnect();

        this.enabled = enabled;
        // The flag is set before the thread starts, or run() may find it still false and end at once.
        if(start)
        {
            Thread thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * @return the condition
     */
    public final int getCondition() {
        return condition;
    }

    /**
     * @param condition the condition to set
     */
    protected final void setCondition(int condition) {
        this.condition = condition;
    }

    /**
     * @return the mode
     */
    public final int getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    protected abstract void disconnect();

    @Override
    public abstract String getName();

    @Override
    public abstract String getMessage();
}
