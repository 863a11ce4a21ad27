package usbControl;

/**
 *
 * Class that handles bit-operations needed by the USB-foot controllers
 *
 */
public final class DeviceUtil {

    private DeviceUtil() {        
    }
    
    // Tests the bit at the 1-based position pos
    public static boolean testBit(int n, int pos)
    {
        // pos is 1-based: pos 1 gives mask 1, pos 5 gives mask 16; pos 0 shifts by -1, which Java
        // masks to 31.
        int mask = 1 << pos - 1;
        if ((n & mask) == mask)
            return true;

        return false;
    }
}
