package usbControl;

/**
 *
 * Listens to incoming DeviceChangeEvents
 *
 */
public interface DeviceChangeListener {
    /**
     * Called on the device's polling thread.
     */
    public void stateChanged(DeviceChangeEvent event);
}
