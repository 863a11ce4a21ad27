package gui;

import javax.swing.JOptionPane;

/**
 * Handling of all error messages (result of exceptions). Final strings
 * are definied here and the errorMessage() method can be called with
 * a parent Gui object (for the showMesssageDialog) as well as a string
 * to display the message.
 *
 */
public class GuiError
{
    // ERROR MESSAGES
    public static final String BROWSER_START = "Error: Browser can't be started!";
    public static final String EXCEPTION_UNKNOWN = "Error: Unknown Exception!";
    public static final String LANG = "Error: Access to language file not possible (File missing or corrupt) ";
    public static final String LANG_WORD = "Error: Language file corrupt (word missing)";
    public static final String LANG_KEY = "Error: Language file corrupt (key wrong)";
    public static final String LANG_RETRANS = "Error: Language file corrupt (retranslation of languages in English is missing)";
    public static final String GUI_MENU_BAR = "Error: Language or image file corrupt";
    public static final String PROPERTIES = "Error: Properties can't be loaded!";
    /**
     * Built once when the class loads, from system properties: a path under the user's home
     * directory, folder "f4", file properties.xml, shown in parentheses. It is meant to be joined
     * to an error text.
     */
    public static final String PROPERTIES_USER_DIR = "(" + System.getProperty("user.home") + System.getProperty("file.separator") + "f4" + System.getProperty("file.separator") + "properties.xml" + ")";
    public static final String PROPERTIES_USER = "Error: Properties in user directory corrupt!";
    public static final String PROPERTIES_USER_NOT_FOUND = "Error: Properties in user directory can't be found! (or no access)";
    /**
     * The current working directory in parentheses, built once when the class loads and meant to
     * be added to the home-directory messages.
     */
    public static final String PROPERTIES_HOME_DIR = "(" + System.getProperty("user.dir") + ")";
    public static final String PROPERTIES_HOME = "Error: Properties in home directory corrupt!";
    public static final String PROPERTIES_HOME_NOT_FOUND = "Error: Properties in home directory can't be found (or no access)!";
    public static final String PROPERTIES_SAVE = "Error: Properties can't be saved!";
    public static final String PROPERTIES_SECURITY = "Error: No access to System property!";
    public static final String FILE_NULLPOINTER = "Error: Trying to get access to NULL-File!";
    public static final String SOCKET_SENDSONGNAME = "Error: Sending of song name failed!";
    public static final String SOCKET_SENDTIMESTAMP = "Error: Sending of timestamp failed!";
    public static final String SOCKET_SENDINVISIBLE = "Error: Sending of invisible failed!";

    /**
     * Method for displaying the corresponding error message.
     *
     * @param g The parent Gui.
     * @param s The error message.
     */
    public static void errorMessage(Gui g, String s)
    {
        // Shows a modal warning over g, blocking until the user dismisses it. The title is always
        // "Alert", whatever message is passed.
        JOptionPane.showMessageDialog(g, s, "Alert", JOptionPane.WARNING_MESSAGE);
    }
}
