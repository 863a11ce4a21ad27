package gui;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens an address in the system's browser.
 */
public class GuiBrowserStart {

	/**
	 * Opens url with java.awt.Desktop where it can browse, else with xdg-open;
	 * shows an error message when no browser can be started.
	 */
	public static void openURL(Gui parent, String url) {
		try {
			if (Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				// xdg-open is started without waiting for it to finish. Only a failure to launch
				// the process, or a malformed URI, reaches the error message.
				new ProcessBuilder("xdg-open", url).start();
			}
		} catch (Exception e) {
			GuiError.errorMessage(parent, GuiError.BROWSER_START);
		}
	}
}
