package gui;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 *
 * <br><h4>class GuiProperties </h4><br>
 * Reads and writes the program settings, including the version, stored in
 * the properties XML document.
 *
 */
public class GuiProperties {

    /** Parent. */
    private Gui parent;

    /** Represents the complete properties file. */
    private Document properties;

    /** Constructor.
     * @param gui class that instantiates this class
     */
    public GuiProperties(Gui gui) {
        // The properties document stays null until loadProperties runs. Until then every guarded
        // getter returns its default and every guarded setter only logs a warning. Setters change
        // the document in memory only, and nothing reaches disk before saveProperties. They never
        // create elements or attributes, so the loaded file must already contain each one.
        parent = gui;
    }

    /**
     * Gets the actual version of the program.
     *
     * @return the actual version of the program
     */
    public String getActualVersion() {
        // Returned when the root has no version attribute or the document isn't loaded.
        String actualVersion = "unknown";

        try {
            actualVersion = properties.getRootElement().getAttribute(
                    "version").getValue();
        } catch (Exception e) {

            System.err.println("Warning: Version can't be found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }

        return actualVersion;
    }

    /**
     * Gets the language set in properties.
     *
     * @return the language which will be used for f4
     */
    public String getLanguage() {
        String actualLanguage;

        try {
            actualLanguage = properties.getRootElement().getChild(
                    "actualLanguage").getAttribute("language")
                    .getValue();
        } catch (Exception e) {

            System.err.println("Warning: Language not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // Used when the element or attribute is missing.
            actualLanguage = "English";
        }

        return actualLanguage;
    }

    /**
     * Sets the language in properties.
     *
     * @param language
     */
    public void setLanguage(String language) {

        try {
            properties.getRootElement().getChild("actualLanguage")
                    .getAttribute("language").setValue(language);
        } catch (Exception e) {

            System.err.println("Warning: Language '" + language
                    + "' can't be set in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the take-over interval when spooling is activated in
     * milliseconds.
     *
     * @return the time in milliseconds until the take-over interval which will
     *         be used for f4
     */

    public int getSpoolInterval() {
        int actualSpoolInterval;

        try {
            Integer temp = new Integer(
                    properties.getRootElement().getChild(
                            "spoolInterval").getAttribute("interval")
                            .getValue());
            actualSpoolInterval = temp.intValue();
        } catch (Exception e) {

            System.err
                    .println("Warning: Spool interval not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // Default used when the interval is missing or not a number.
            actualSpoolInterval = 2000;
        }

        return actualSpoolInterval;
    }

    /**
     * Sets the actual spooling interval when spooling is activated in
     * milliseconds.
     *
     * @param newSpoolInterval
     *            the new spooling interval in milliseconds
     */
    public void setSpoolInterval(int newSpoolInterval) {

        try {
            Integer temp = new Integer(newSpoolInterval);
            properties.getRootElement().getChild("spoolInterval")
                    .getAttribute("interval").setValue(temp.toString());
        } catch (Exception e) {

            System.err
                    .println("Warning: Spool interval can't be set in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the actual audio path.
     *
     * @return the actual audio path as a file
     */
    public File getActualAudioPath() {
        File actualPath;

        try {
            String temp = properties.getRootElement().getChild(
                    "actualAudioPath").getAttribute("path").getValue();
            actualPath = new File(temp);
        } catch (Exception e) {

            System.err
                    .println("Warning: Actual audio path not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // Falls back to the working directory when the path is missing.
            actualPath = new File(System.getProperties().getProperty("user.dir"));
        }

        return actualPath;
    }

    /**
     * Sets the actual audio path.
     *
     * @param f
     *            the actual audio path which will be safed into properties file
     */
    public void setActualAudioPath(File f) {

        try {
            // The path is stored as plain text, unlike the recent file lists and the autosave url,
            // which are escaped.
            properties.getRootElement().getChild("actualAudioPath")
                    .getAttribute("path").setValue(f.toString());
        } catch (Exception e) {

            System.err
                    .println("Warning: Actual audio path can't be set in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the actual transcript path.
     *
     * @return the actual folder where the transcript will be loaded/saved
     */
    public File getActualTranscriptPath() {
        File actualPath;

        try {
            String temp = properties.getRootElement().getChild(
                    "actualTranscriptPath").getAttribute("path")
                    .getValue();
            actualPath = new File(temp);
        } catch (Exception e) {

            System.err
                    .println("Warning: Actual transcript path not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // Same working-directory fallback as the audio path.
            actualPath = new File(System.getProperties().getProperty("user.dir"));
        }

        return actualPath;
    }

    /**
     * Sets the actual transcript path.
     *
     * @param f
     *            the actual transcript folder
     */
    public void setActualTranscriptPath(File f) {

        try {
            properties.getRootElement().getChild(
                    "actualTranscriptPath").getAttribute("path").setValue(
                    f.toString());
        } catch (Exception e) {

            System.err
                    .println("Warning: Actual transcript path can't be set in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the synchronous mode boolean.
     *
     * @return the boolean which states, if the transcript will be laid out
     *         synchronously to the audio stream
     */
    public boolean getSynchronousMode() {
        boolean synchronousMode;

        try {
            String temp = properties.getRootElement().getChild(
                    "synchronousMode").getAttribute("value").getValue();

            // Only the exact, case-sensitive value "on" counts as true. Any other value, such as
            // "On" or "yes", reads as off.
            if (temp.equals("on")) {
                synchronousMode = true;
            } else {
                synchronousMode = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Synchronous mode properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            synchronousMode = false;
        }

        return synchronousMode;
    }

    /**
     * Sets the synchronous mode boolean.
     *
     * @param syncronMode
     *            actual synchron mode will be set into the property file
     */
    public void setSynchronousMode(boolean syncronMode) {

        try {
            if (syncronMode) {

                properties.getRootElement().getChild("synchronousMode")
                        .getAttribute("value").setValue("on");

            } else {
                properties.getRootElement().getChild("synchronousMode")
                        .getAttribute("value").setValue("off");
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Synchronous mode properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    // Double enter

    /**
     * Returns the double enter property for a carriage return.
     *
     * @return the boolean which determines if an enter has to be clicked twice
     *         for a paragraph
     */
    public boolean getDoubleEnter() {
        boolean doubleEnter;

        try {
            String temp = properties.getRootElement().getChild(
                    "doubleEnter").getAttribute("value").getValue();

            if (temp.equals("on")) {
                doubleEnter = true;
            } else {
                doubleEnter = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Double enter properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            doubleEnter = false;
        }

        return doubleEnter;
    }

    /**
     * Sets the double enter property for a carriage return.
     *
     * @param dEnter
     *            is a boolean representing the actual state of the check box
     */
    public void setDoubleEnter(boolean dEnter) {

        try {
            if (dEnter) {

                properties.getRootElement().getChild("doubleEnter")
                        .getAttribute("value").setValue("on");

            } else {
                properties.getRootElement().getChild("doubleEnter")
                        .getAttribute("value").setValue("off");
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Double enter properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * TIMESTAMP AT ENTER
     */

    /**
     * Returns the timestamp at enter property.
     *
     * @return the boolean which determines if timestamp has to be done at enter
     */
    public boolean getTimestampAtEnter() {
        boolean doubleEnter;

        try {
            String temp = properties.getRootElement().getChild(
                    "timestampAtEnter").getAttribute("value").getValue();

            if (temp.equals("on")) {
                doubleEnter = true;
            } else {
                doubleEnter = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Timestamp at enter properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            doubleEnter = false;
        }

        return doubleEnter;
    }

    /**
     * Sets the timestamp at enter property.
     *
     * @param timestampAtEnter
     *            is a boolean representing the actual state of the check box
     */
    public void setTimestampAtEnter(boolean timestampAtEnter) {

        try {
            if (timestampAtEnter) {

                properties.getRootElement().getChild("timestampAtEnter")
                        .getAttribute("value").setValue("on");

            } else {
                properties.getRootElement().getChild("timestampAtEnter")
                        .getAttribute("value").setValue("off");
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Timestamp at enter properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * TIMESTAMP AT PARAGRAPH BEGINNING
     */

    /**
     * Returns the timestamp at paragraph beginning property.
     *
     * @return the boolean which determines if timestamp has to be done at
     *         paragraph beginning
     */
    public boolean getTimestampAtParagraphBeginning() {
        boolean timestampAtParagraphBeginning;

        try {
            String temp = properties.getRootElement().getChild(
                    "timestampAtParagraphBeginning").getAttribute(
                    "value").getValue();

            if (temp.equals("on")) {
                timestampAtParagraphBeginning = true;
            } else {
                timestampAtParagraphBeginning = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Timestamp at paragraph beginning properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            timestampAtParagraphBeginning = false;
        }

        return timestampAtParagraphBeginning;
    }

    /**
     * Sets the timestamp at paragraph beginning property.
     *
     * @param timestampAtParagraphBeginning
     *            is a boolean representing the actual state of the check box
     */
    public void setTimestampAtParagraphBeginning(
            boolean timestampAtParagraphBeginning) {

        try {
            if (timestampAtParagraphBeginning) {

                properties.getRootElement().getChild(
                        "timestampAtParagraphBeginning").getAttribute(
                        "value").setValue("on");

            } else {
                properties.getRootElement().getChild(
                        "timestampAtParagraphBeginning").getAttribute(
                        "value").setValue("off");
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Timestamp at paragraph beginning properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the volume property.
     *
     * @return the integer representing the volume
     */
    public int getVolume() {
        // The default is set before parsing, so a missing element or a non-numeric value leaves
        // the volume at 20.
        Integer temp = new Integer(20);
        try {
            temp = new Integer(
                    properties.getRootElement().getChild("volume")
                            .getAttribute("value").getValue());

        } catch (Exception e) {

            System.err
                    .println("Warning: Volume properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }

        return temp.intValue();
    }

    /**
     * Sets the Volume property.
     *
     * @param v
     *            is a integer representing the actual volume of the slider
     */
    public void setVolume(int v) {

        try {

            Integer temp = new Integer(v);
            properties.getRootElement().getChild("volume").getAttribute(
                    "value").setValue(temp.toString());

        } catch (Exception e) {

            System.err.println("Warning: Volume properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * USB detection.
     *
     * @return the status of the usb detection
     */
    public boolean getUSBDetection() {
        boolean usbDetection;

        try {
            String temp = properties.getRootElement().getChild(
                    "usbDetection").getAttribute("value").getValue();

            if (temp.equals("on")) {
                usbDetection = true;
            } else {
                usbDetection = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: USB detection properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            usbDetection = false;
        }

        return usbDetection;
    }

    /**
     * Sets the USB detection property.
     *
     * @param usbDetectionStatus
     */
    public void setUSBDetection(boolean usbDetectionStatus) {

        try {
            if (usbDetectionStatus) {

                properties.getRootElement().getChild("usbDetection")
                        .getAttribute("value").setValue("on");

            } else {
                properties.getRootElement().getChild("usbDetection")
                        .getAttribute("value").setValue("off");
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: USB detection properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the the USB mode.
     *
     * @return the USB mode save in the properties
     */
    public String getUSBMode() {
        String usbMode;

        try {
            String temp = properties.getRootElement().getChild("usbMode")
                    .getAttribute("value").getValue();
            usbMode = temp;
        } catch (Exception e) {

            System.err
                    .println("Warning: USB mode properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // Default mode when the element is missing. Any stored string is returned unchanged,
            // without checking it against the allowed modes.
            usbMode = "playing";
        }

        return usbMode;
    }

    /**
     * Set the reverse state of the USB play/stop detection.
     * @param reverse <code>true</code> if reverse state is selected,
     *          <code>false</code> if normal.
     */
    public final void setReverse(boolean reverse) {
        try {
            if (reverse) {
                properties.getRootElement().getChild("usbMode")
                        .getAttribute("reverse").setValue("true");
            } else {
                properties.getRootElement().getChild("usbMode")
                        .getAttribute("reverse").setValue("false");
            }
        } catch (Exception e) {
            System.err.println("Warning: USB detection property for "
                    + "reverse state can't be set!");
            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the reverse state of the USB detection states check box.
     * @return if yes return true else return false
     *
     */
    public final boolean isReverse() {
        boolean usbReverse;
        try {
            String temp = properties.getRootElement().getChild("usbMode")
                    .getAttribute("reverse").getValue();
            // This flag uses "true" and "false", not the "on" and "off" of the other switches.
            if (temp.equals("true")) {
                usbReverse = true;
            } else {
                usbReverse = false;
            }
        } catch (Exception e) {
            System.err.println("Warning: USB detection property for reverse state"
                    + " not found in properties!");
            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
            usbReverse = false;
        }
        return usbReverse;
    }

    /**
     * Set the USB mode.
     *
     * @param usbMode
     *            can be: playing or stopped
     */
    public void setUSBMode(String usbMode) {

        try {

            properties.getRootElement().getChild("usbMode").getAttribute(
                    "value").setValue(usbMode);

        } catch (Exception e) {

            System.err.println("Warning: USB mode properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get global hotkey status.
     *
     * @return status
     */
    public boolean getHotkeyStatus() {
        boolean status;

        try {
            String temp = properties.getRootElement().getChild(
                    "globalHotkey").getAttribute("value").getValue();

            if (temp.equals("on")) {
                status = true;
            } else {
                status = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Global hotkeys properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            status = true;
        }

        return status;
    }

    /**
     * Set global hotkey status.
     *
     * @param status
     *            of the hotkey
     */
    public void setHotkeyStatus(boolean status) {

        try {
            if (status) {

                properties.getRootElement().getChild("globalHotkey")
                        .getAttribute("value").setValue("on");

            } else {
                properties.getRootElement().getChild("globalHotkey")
                        .getAttribute("value").setValue("off");
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Global hotkeys properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the autosave status.
     *
     * @return status
     */
    public boolean getAutoSaveStatus() {
        boolean status;

        try {
            String temp = properties.getRootElement().getChild(
                    "autosave").getAttribute("value").getValue();

            if (temp.equals("on")) {
                status = true;
            } else {
                status = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Autosave properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            status = true;
        }

        return status;
    }

    /**
     * Set autosave status.
     *
     * @param status
     *            of the autosave
     */
    public void setAutoSaveStatus(boolean status) {

        try {
            if (status) {

                properties.getRootElement().getChild("autosave")
                        .getAttribute("value").setValue("on");

            } else {
                properties.getRootElement().getChild("autosave")
                        .getAttribute("value").setValue("off");
            }

        } catch (Exception e) {

            System.err.println("Warning: Autosave properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the interval of the automatic saving procedure.
     *
     * @param interval
     *            is a value
     */
    public void setAutoSaveInterval(int interval) {

        try {
            properties.getRootElement().getChild("autosave")
                    .getAttribute("interval").setValue(new StringBuilder().append(interval).toString());

        } catch (Exception e) {

            System.err
                    .println("Warning: Autosave interval properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the interval of the automatic saving procedure.
     *
     * @return the interval is the time between the saves
     */
    public int getAutoSaveInterval() {
        int temp;
        try {
            temp = new Integer(
                    (properties.getRootElement().getChild("autosave").getAttribute(
                            "interval").getValue())).intValue();

        } catch (Exception e) {

            System.err
                    .println("Warning: Autosave interval properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
            // Default used when the interval is missing or not a number.
            temp = 600000;
        }

        return temp;
    }

    /**
     * Sets the url for the autosaving procedure.
     *
     * @param url
     *            where the file will be autosaved
     */
    public void setAutoSaveUrl(String url) {
        try {
            // Stored escaped to match the decoding in getAutoSaveUrl.
            properties.getRootElement().getChild("autosave")
                    .getAttribute("url").setValue(convertToUnicode(url));

        } catch (Exception e) {

            System.err.println("Warning: Autosave url properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Gets the url from the automatic saving procedure.
     *
     * @return the url is the directory for the autosaving procedure
     */
    public String getAutoSaveUrl() {
        try {
            String url = convertToString((properties.getRootElement().getChild(
                    "autosave").getAttributeValue("url")));

            // An empty value selects the default folder under the user's home. This includes a
            // stored value with no escaped characters, which decodes to empty.
            if (!url.equals("")) {
                return url;
            } else {
                url = System.getProperty("user.home")
                        + System.getProperty("file.separator");

                // The autosave folder lies in the properties folder "f4".
                url += "f4" + System.getProperty("file.separator") + "autosave";

                // The default always ends with a separator.
                return url += System.getProperty("file.separator");
            }
        } catch (Exception e) {
            System.err.println("Warning: Autosave url properties not found!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // A missing url attribute ends up here, because getAttributeValue returns null. Unlike
            // the empty value above, it yields an empty string rather than the default folder.
            return "";
        }
    }

    /**
     * Gets the singleton status.
     *
     * @return status
     */
    public boolean getSingletonStatus() {
        boolean status;

        try {
            String temp = properties.getRootElement().getChild(
                    "singleton").getAttribute("value").getValue();

            if (temp.equals("on")) {
                status = true;
            } else {
                status = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Singleton properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            status = false;
        }

        return status;
    }

    /**
     * Set singleton status.
     *
     * @param status
     *            of the singleton mode
     */
    public void setSingletonStatus(boolean status) {

        try {
            if (status) {

                properties.getRootElement().getChild("singleton")
                        .getAttribute("value").setValue("on");

            } else {
                properties.getRootElement().getChild("singleton")
                        .getAttribute("value").setValue("off");
            }

        } catch (Exception e) {

            System.err.println("Warning: Singleton properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the singleton port.
     *
     * @return port
     */
    public int getSingletonPort() {

        try {
            return new Integer(properties.getRootElement().getChild(
                    "singleton").getAttribute("port").getValue())
                    .intValue();

        } catch (Exception e) {

            System.err
                    .println("Warning: Singleton port properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // Default port used when the attribute is missing or not a number. Stored values are
            // not range-checked.
            return 2300;
        }
    }

    /**
     * Set singleton port.
     *
     * @param port
     *            of the socket to listen to f4 instances
     */
    public void setSingletonPort(int port) {

        try {
            properties.getRootElement().getChild("singleton")
                    .getAttribute("port").setValue(new StringBuilder().append(port).toString());

        } catch (Exception e) {

            System.err.println("Warning: Singleton port properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the invisible property.
     *
     * @return invisible
     */
    public boolean getInvisible() {
        boolean invisible;

        try {
            String temp = properties.getRootElement().getChild(
                    "invisible").getAttribute("value").getValue();

            if (temp.equals("on")) {
                invisible = true;
            } else {
                invisible = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Visible properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // Defaults to invisible when the setting is missing, as hotkeys, autosave and bold
            // editor strings default to on. The other switches default to off.
            invisible = true;
        }

        return invisible;
    }

    /**
     * Sets the invisible property.
     *
     * @param in
     *            => invisible
     */
    public void setInvisible(boolean in) {

        // Unlike the other setters this has no catch. With a missing element, or before the
        // properties are loaded, the NullPointerException reaches the caller.
        if (in) {

            properties.getRootElement().getChild("invisible")
                    .getAttribute("value").setValue("on");

        } else {

            properties.getRootElement().getChild("invisible")
                    .getAttribute("value").setValue("off");
        }
    }

    /**
     * Gets the interval of the Lap after which the Jambo skips back.
     *
     * @return the interval for the Jambo stop
     */
    public int getIntervalLap() {
        int actualIntervalLap;

        // No catch and no default: a missing element or a non-numeric value throws to the caller.
        Integer temp = new Integer(
                properties.getRootElement().getChild("intervallap")
                        .getAttribute("interval").getValue());
        actualIntervalLap = temp.intValue();

        return actualIntervalLap;
    }

    /**
     * Sets the Lap interval after a Jambo skips back.
     *
     * @param interval
     *            the new lap interval
     */
    public void setIntervalLap(int interval) {

        // Also uncaught, so the intervallap element and its interval attribute must exist.
        Integer temp = new Integer(interval);
        properties.getRootElement().getChild("intervallap").getAttribute(
                "interval").setValue(temp.toString());
    }

    /**
     * Gets timecode status.
     *
     * @return status
     */
    public boolean getTimeCodeStatus() {
        boolean status;

        try {
            String temp = properties.getRootElement().getChild(
                    "timecode").getAttribute("value").getValue();

            if (temp.equals("on")) {
                status = true;
            } else {
                status = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Timecode properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            status = false;
        }

        return status;
    }

    /**
     * Set timecode status.
     *
     * @param status
     *            of the timecode
     */
    public void setTimeCodeStatus(boolean status) {

        try {
            if (status) {

                properties.getRootElement().getChild("timecode")
                        .getAttribute("value").setValue("on");

            } else {
                properties.getRootElement().getChild("timecode")
                        .getAttribute("value").setValue("off");
            }

        } catch (Exception e) {

            System.err.println("Warning: Timecode properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get font family.
     *
     * @return fontFamily font family
     */
    public String getFontFamily() {
        String fontFamily;

        try {
            String temp = properties.getRootElement().getChild("font")
                    .getAttribute("family").getValue();
            fontFamily = temp;
        } catch (Exception e) {

            System.err
                    .println("Warning: Font properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // Default family when the font element or attribute is missing.
            fontFamily = "Arial";
        }

        return fontFamily;
    }

    /**
     * Set the font family.
     *
     * @param fontFamily
     *            the new font family
     */
    public void setFontFamily(String fontFamily) {

        try {

            properties.getRootElement().getChild("font").getAttribute(
                    "family").setValue(fontFamily);

        } catch (Exception e) {

            System.err.println("Warning: Font properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get font size.
     *
     * @return fontSize font size
     */
    public int getFontSize() {
        int fontSize;

        try {
            String temp = properties.getRootElement().getChild("font")
                    .getAttribute("size").getValue();
            fontSize = Integer.parseInt(temp);
        } catch (Exception e) {

            System.err
                    .println("Warning: Font size properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            // Default size when the attribute is missing or not a number.
            fontSize = 12;
        }

        return fontSize;
    }

    /**
     * Set the font size.
     *
     * @param fontSize
     *            the new font size
     */
    public void setFontSize(int fontSize) {

        try {

            properties.getRootElement().getChild("font").getAttribute(
                    "size").setValue(fontSize + "");

        } catch (Exception e) {

            System.err.println("Warning: Font size properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set editor string bold property.
     *
     * @param bold
     *            the new editor string bold property
     */
    public void setEditorStringBold(boolean bold) {

        try {
            String value = bold ? "on" : "off";

            properties.getRootElement().getChild("editorStrings")
                    .getAttribute("bold").setValue(value);

        } catch (Exception e) {

            System.err
                    .println("Warning: Editor string bold property can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get editor string bold property.
     *
     * @return boolean bold property
     */
    public boolean getEditorStringBold() {
        boolean bold;
        try {
            // getAttributeValue returns null when the attribute is absent. The equals call then
            // throws and the catch supplies the default of true.
            String value = properties.getRootElement().getChild(
                    "editorStrings").getAttributeValue("bold");

            if (value.equals("on")) {
                bold = true;
            } else {
                bold = false;
            }

        } catch (Exception e) {

            System.err
                    .println("Warning: Editor string bold property not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            bold = true;
        }

        return bold;
    }

    /**
     * Get an editor string from the properties.
     *
     * @param key
     *            the key of the editor string
     * @return the string
     */
    public String getEditorString(int key) {
        try {
            Iterator stringList = properties.getRootElement().getChild(
                    "editorStrings").getChildren("string").iterator();

            while (stringList.hasNext()) {

                Element e = (Element) stringList.next();

                // Keys are compared as numbers and the first matching entry wins. A key that isn't
                // a number throws and ends the search through the catch. Entries after it are
                // never reached, and the result is an empty string.
                if (key == new Integer(e.getAttribute("key")
                        .getValue()).intValue()) {
                    return e.getAttribute("value").getValue();
                }
            }

            // No entry has this key, so callers get an empty string, the same as when the element
            // is missing.
            return "";
        } catch (Exception e) {

            System.err
                    .println("Warning: Editor string properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Set an editor string in the properties.
     *
     * @param key
     *            the key of the editor string
     * @param value
     *            the string
     */
    public void setEditorString(int key, String value) {
        try {
            Iterator stringList = properties.getRootElement().getChild(
                    "editorStrings").getChildren("string").iterator();

            while (stringList.hasNext()) {

                Element e = (Element) stringList.next();

                // Every entry with this key is updated, not just the first. If no entry has the
                // key nothing is added, so only keys already present in the file can be stored.
                if (key == new Integer(e.getAttribute("key")
                        .getValue()).intValue()) {
                    e.getAttribute("value").setValue(value);
                }
            }

            return;
        } catch (Exception e) {

            System.err
                    .println("Warning: Editor string properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get all editor strings from properties.
     *
     * @return editor strings
     */
    public String[] getEditorStrings() {
        String[] returnValues = new String[10];

        // Always asks for keys 0 through 9. Keys missing from the file come back as empty strings.
        for (int counter = 0; counter <= 9; counter++) {
            returnValues[counter] = getEditorString(counter);
        }

        return returnValues;
    }

    /**
     * Set all editor strings to properties.
     *
     * @param editorStrings
     *            the new editor strings
     */
    public void setEditorStrings(String[] editorStrings) {
        // The array index becomes the key, so editorStrings[3] is stored under key 3. Indexes with
        // no matching entry in the file are ignored.
        for (int counter = 0; counter < editorStrings.length; counter++) {
            setEditorString(counter, editorStrings[counter]);
        }
    }

    /**
     * Set a last audio file in the properties.
     *
     * @param position
     *            in the array
     * @param url
     *            name
     */
    public void setLastAudioFile(int position, String url) {
        try {

            // Stored in escaped form so any character can be kept in the XML attribute.
            // getLastAudioFile decodes it again.
            url = convertToUnicode(url);

            Iterator urlList = properties.getRootElement().getChild(
                    "lastAudioFiles").getChildren("url").iterator();

            while (urlList.hasNext()) {

                Element e = (Element) urlList.next();

                // Every entry with this position is updated. A position with no entry is ignored,
                // and a non-numeric key aborts the loop through the catch.
                if (position == new Integer(e.getAttribute("key")
                        .getValue()).intValue()) {
                    e.getAttribute("value").setValue(url);
                }
            }

            return;
        } catch (Exception e) {

            System.err
                    .println("Warning: Last audio files properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get last audio file name.
     *
     * @param position
     *            the position of the file name to return
     * @return the file name
     */
    public String getLastAudioFile(int position) {
        try {
            Iterator urlList = properties.getRootElement().getChild(
                    "lastAudioFiles").getChildren("url").iterator();

            while (urlList.hasNext()) {

                Element e = (Element) urlList.next();

                if (position == new Integer(e.getAttribute("key")
                        .getValue()).intValue()) {
                    // A value written without escapes decodes to an empty string.
                    return convertToString(e.getAttribute("value").getValue());
                }
            }

            return "";
        } catch (Exception e) {

            System.err
                    .println("Warning: Last audio files properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Get all last audio file names.
     *
     * @return String array
     */
    public String[] getLastAudioFiles() {
        final int arraySize = 4;
        String[] lastAudioFiles = new String[arraySize];

        for (int i = 0; i < arraySize; i++) {
            lastAudioFiles[i] = getLastAudioFile(i);
        }

        return lastAudioFiles;
    }

    /**
     * Set all last audio file names.
     *
     * @param lastAudioFiles
     *            array to settings
     */
    public void setLastAudioFiles(String[] lastAudioFiles) {
        final int arraySize = 4;

        // Always reads four elements, so the array must hold at least four. A shorter one throws
        // ArrayIndexOutOfBoundsException, which is not caught here. Extra elements are ignored.
        for (int i = 0; i < arraySize; i++) {
            setLastAudioFile(i, lastAudioFiles[i]);
        }
    }

    /**
     * Add last Media filename to the lastmediafiles.
     *
     * @param url
     *            of the media file
     */
    public void addLastMediaFile(String url) {
        final int arraySize = 4;

        // Shift from the end toward the front so each slot is read before it is overwritten: slot
        // 3 takes slot 2, slot 2 takes slot 1, slot 1 takes slot 0. The old slot 3 entry is
        // dropped. Going front to back would copy slot 0 into every slot. The getter decodes each
        // entry and the setter encodes it again, so entries keep their stored form.
        for (int i = arraySize - 1; i > 0; i--) {
            setLastAudioFile(i, getLastAudioFile(i - 1));
        }

        // There is no duplicate check, so adding a file that is already listed leaves it in two
        // slots.
        setLastAudioFile(0, url);

        // The menu is rebuilt from the stored values after the shift, so it shows the list as it
        // now stands in the document.
        parent.getGuiMenuBar()
                .setLastOpenedAudioFileMenuItems(getLastAudioFiles());
    }

    /**
     * Set a last transcript file in the properties.
     *
     * @param position
     *            in the array
     * @param url
     *            name
     */
    public void setLastTranscriptFile(int position, String url) {
        try {

            // Escaped the same way as the audio list. getLastTranscriptFile decodes it.
            url = convertToUnicode(url);

            Iterator urlList = properties.getRootElement().getChild(
                    "lastTranscriptFiles").getChildren("url").iterator();

            while (urlList.hasNext()) {

                Element e = (Element) urlList.next();

                if (position == new Integer(e.getAttribute("key")
                        .getValue()).intValue()) {
                    e.getAttribute("value").setValue(url);
                }
            }

            return;
        } catch (Exception e) {

            System.err
                    .println("Warning: Last transcript files properties can't be set!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get last transcript file name.
     *
     * @param position
     *            the position of the file name to return
     * @return the file name
     */
    public String getLastTranscriptFile(int position) {
        try {
            Iterator urlList = properties.getRootElement().getChild(
                    "lastTranscriptFiles").getChildren("url").iterator();

            while (urlList.hasNext()) {

                Element e = (Element) urlList.next();

                if (position == new Integer(e.getAttribute("key")
                        .getValue()).intValue()) {
                    return convertToString(e.getAttribute("value").getValue());
                }
            }

            return "";
        } catch (Exception e) {

            System.err
                    .println("Warning: Last transcript files properties not found in properties!");

            if (parent.isPrintStackTrace()) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Get all last transcript file names.
     *
     * @return String array
     */
    public String[] getLastTranscriptFiles() {
        final int arraySize = 4;
        String[] lastTranscriptFiles = new String[arraySize];

        for (int i = 0; i < arraySize; i++) {
            lastTranscriptFiles[i] = getLastTranscriptFile(i);
        }

        return lastTranscriptFiles;
    }

    /**
     * Set all last transcript file names.
     *
     * @param lastTranscriptFiles
     *            array to settings
     */
    public void setLastTranscriptFiles(String[] lastTranscriptFiles) {
        final int arraySize = 4;

        // Same rule as setLastAudioFiles: at least four elements are required and the rest are
        // ignored.
        for (int i = 0; i < arraySize; i++) {
            setLastTranscriptFile(i, lastTranscriptFiles[i]);
        }
    }

    /**
     * Add last Transcript filename to the last transcript files.
     *
     * @param url
     *            of the transcript file
     */
    public void addLastTranscriptFile(String url) {
        final int arraySize = 4;

        // Same downward shift as in addLastMediaFile: slot 3 is dropped and slot 0 is freed for
        // the new entry.
        for (int i = arraySize - 1; i > 0; i--) {
            setLastTranscriptFile(i, getLastTranscriptFile(i - 1));
        }

        setLastTranscriptFile(0, url);

        parent.getGuiMenuBar()
                .setLastOpenedTranscriptFileMenuItems(getLastTranscriptFiles());
    }

    /**
     *
     * Saves the properties to properties.xml in the working directory.
     *
     */
    private void saveHomeProperties() {
        final XMLOutputter out = new XMLOutputter();
        FileWriter fileWriter;
        try {
            // Written to properties.xml in the working directory. The fallback load reads
            // startproperties.xml instead, so loadHomeProperties does not read back settings saved
            // here.
            fileWriter = new FileWriter("properties.xml");
            out.output(properties, fileWriter);
            fileWriter.close();
        } catch (SecurityException e) {
            System.err.println("Error: No access to System property!");
            System.err.println("Error: Properties can't be saved!");
            e.printStackTrace();
        } catch (IOException e) {
            System.err.print("Error: Properties can't be saved!");
            System.err.println(GuiError.PROPERTIES_HOME_DIR);
            e.printStackTrace();
        }
    }

    /**
     * Saves the properties in the user directory.
     *
     */
    public void saveProperties() {
        // take the current font settings from the toolbar first
        setFontSize(Integer.parseInt(GuiToolBars.getFontSizeComboBox()
                .getSelectedItem().toString()));
        setFontFamily(GuiToolBars.getFontComboBox().getSelectedItem()
                .toString());
        // The font size selection is parsed above without a catch, so a non-numeric item throws
        // before anything is written.
        final XMLOutputter out = new XMLOutputter();
        FileWriter fw;
        try {
            // The same path that loadProperties reads first. The f4 folder must exist. If it
            // doesn't, the IOException branch saves to the working directory instead.
            fw = new FileWriter(System.getProperty("user.home")
                    + System.getProperty("file.separator")
                    + "f4"
                    + System.getProperty("file.separator") + "properties.xml");

            out.output(properties, fw);
            fw.close();
        } catch (SecurityException e) {
            System.err.println("Error: No access to System property!");
            System.err.println("Error: Properties can't be saved!");
            e.printStackTrace();
            // Every failure falls back to saving in the working directory.
            saveHomeProperties();
        } catch (IOException e) {
            System.err.print("Error: Properties can't be saved!");
            System.err.println(GuiError.PROPERTIES_USER_DIR);
            e.printStackTrace();
            saveHomeProperties();
        } catch (Exception e) {
            System.err.println("Error: Properties can't be saved!");
            System.err.println("Error: Unknown Exception!");
            e.printStackTrace();
            saveHomeProperties();
        }
    }

    /**
     * Loads the start properties from startproperties.xml in the working
     * directory. Exits the program if they can't be loaded.
     *
     * @return true if the properties were loaded
     */
    private boolean loadHomeProperties() {
        SAXBuilder builder = new SAXBuilder();
        boolean error = true;
        try {
            // A relative name, resolved against the working directory.
            properties = builder.build("startproperties.xml");
            error = false;
        } catch (JDOMException e1) {
            try {
                System.err.print("Error: Properties in home directory corrupt!");
                System.err.println(GuiError.PROPERTIES_HOME_DIR);
            } catch (SecurityException e) {
                System.err.println("Error: No access to System property!");
            }
            e1.printStackTrace();
            // Any load failure ends the whole program with exit status 0, so callers never see
            // properties left unset by this method.
            System.exit(0);
        } catch (IOException e1) {
            try {
                System.err
                        .println("Error: Properties in home directory can't " +
                                 "be found (or no access)!");
                System.err.println(GuiError.PROPERTIES_HOME_DIR);
            } catch (SecurityException e) {
                System.err.println("Error: No access to System property!");
            }
            e1.printStackTrace();
            System.exit(0);
        } catch (Exception e1) {
            System.err.println("Error: Properties can't be loaded!");
            System.err.println("Error: Unknown Exception!");
            e1.printStackTrace();
            System.exit(0);
        }

        // Every failing path exits above, so a return here means the document was loaded and the
        // value is always true.
        return !error;
    }

    /**
     * Initialize the properties from the user directory, falling back to the
     * start properties.
     *
     * @return true if the properties in the user directory were loaded
     */
    public boolean loadProperties() {
        SAXBuilder builder = new SAXBuilder();
        boolean error = true;
        try {
            // The file in the f4 folder of the user's home is tried first. Every failure path
            // falls back to startproperties.xml in the working directory.
            properties = builder.build(new File(System.getProperty("user.home")
            + System.getProperty("file.separator") + "f4"
            + System.getProperty("file.separator") + "properties.xml"));
            error = false;
        } catch (java.lang.SecurityException e) {
            // Reading the user.home or file.separator system property, or the file itself, can
            // throw SecurityException under a security manager. This case also falls back to the
            // start properties.
            System.err.println("Error: No access to System property!");
            loadHomeProperties();
            e.printStackTrace();
        } catch (JDOMException e1) {
            try {
                System.err
                        .print("Error: Properties in user directory corrupt!");
                System.err.println(GuiError.PROPERTIES_USER_DIR);
            } catch (SecurityException e) {
                System.err.println("Error: No access to System property!");
                e.printStackTrace();
            }
            e1.printStackTrace();
            loadHomeProperties();
        } catch (IOException e1) {
            try {
                File tempDir = new File(System.getProperty("user.home")
                            + System.getProperty("file.separator") + "f4"
                            + System.getProperty("file.separator"));
                // Creates the f4 folder so a later saveProperties call has a directory to write
                // into. mkdir creates only this last level and leaves an existing folder as it is.
                tempDir.mkdir();
                loadHomeProperties();
                System.err.print("Error: Properties in user directory can't be found! (or no access)");
                System.err.println(GuiError.PROPERTIES_USER_DIR);
            } catch (SecurityException e) {
                System.err.println("Error: No access to System property!");
                e.printStackTrace();
            }
            e1.printStackTrace();
            loadHomeProperties();
        }catch(Exception ex){
            System.err.println("Error: Properties can't be loaded!");
            System.err.println("Error: Unknown Exception!");
            loadHomeProperties();
        }
        // True only when the user's own file was read. After a fallback to the start properties
        // this is false, even though properties is then set.
        return !error;
    }

    /**
     * Searches the working directory for language files (.lang) to find
     * which languages for f4 are available.
     *
     * @return a String array with the available languages
     */
    public String[] getPossibleLanguages() {

        File userdir = new File(System.getProperty("user.dir"));

        class LangFileNameFilter implements FilenameFilter {
            public boolean accept(File f, String s) {
                return s.toLowerCase().endsWith(".lang");
            }
        }
        // The filter matches the extension in any letter case. The order of the names is whatever
        // File.list returns, which is not guaranteed.
        String[] temp = userdir.list(new LangFileNameFilter());

        for (int z = 0; z < temp.length; z++) {
            // Cuts the five characters of ".lang", so "English.lang" becomes "English".
            temp[z] = temp[z].substring(0, temp[z].length() - 5);
        }

        return temp;
    }

    /*
     * Convert a string to unicode.
     *
     * @param entry
     *
     * @return String
     */
    private String convertToUnicode(String entry) {
        // Every character is escaped, plain ASCII included, as a backslash, the letter u and four
        // hex digits. The result is always six times the input length, which is why the builder is
        // sized 6 * length. Characters outside the Basic Multilingual Plane become two escapes,
        // one per UTF-16 code unit. A null entry throws NullPointerException, which the calling
        // setters catch.
        char[] chtb = entry.toCharArray();
        StringBuilder temp = new StringBuilder(6 * chtb.length);

        // Setting bit 16 makes every code unit print as exactly five hex digits, so dropping the
        // first digit leaves a zero-padded four-digit code. Example: 'A' is 0x41, 0x41 | 0x10000
        // is 0x10041, hex "10041", trimmed to "0041".
        int BIT_MASK = 0x00010000;

        for (int i = 0; i < chtb.length; i++) {
            temp.append("\\u");
            temp.append(Integer.toHexString(chtb[i] | BIT_MASK).substring(1));
        }

        return temp.toString();
    }

    /*
     * Convert an unicode to string.
     *
     * @param hexString
     *
     * @return String
     */
    private String convertToString(String hexString) {

        String convertedString = new String();

        int index = 0;
        // Only escaped sequences are decoded and any other text in the value is dropped. A value
        // stored without escaping reads back as an empty string, or as just its escaped parts. A
        // null value throws NullPointerException here.
        while ((index = hexString.indexOf("\\u", index)) != -1) {
            // Assumes four hex digits follow the marker. With fewer than four characters left this
            // throws StringIndexOutOfBoundsException, and non-hex digits throw
            // NumberFormatException. Both reach the caller's catch, which then returns its
            // fallback.
            String tmp = hexString.substring(index + 2, index + 6);

            // convert the four hex digits to a character
            StringBuilder output = new StringBuilder();
            char c = (char) Integer.parseInt(tmp, 16);
            // A zero code unit is skipped rather than appended.
            if (c != '\0') {
                output.append(c);
            }

            convertedString += output.toString();
            // Advancing by one is enough: the next indexOf call starts past the current marker and
            // finds the following one, since four hex digits can't contain a backslash.
            index++;
        }

        return convertedString;
    }
}
