package gui;

import gallalix.util.ApplicationUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;

/**
 * Diese Klasse implementiert den Einstiegspunkt der Anwendung.<br />
 * <br />
 * Verarbeitet beim Start der Anwendung die Parameter und erzeugt das Hauptfenster namens <code>Gui</code>.
 */
public class GuiMain {
	//main-Methode
	
	/**
	 * Einstiegspunkt des Programms.<br />
	 * <br />
	 * Die Methode wird beim Start des Programmes ausgeführt.<br />
	 * <br />
	 * Sie behandelt die Aufrufsargumente.
	 * Außerdem wird das Hauptfenster erzeugt und dessen Icon gesetzt.<br />
	 *
	 * @param	args	Die mitgegebenen Argumente
	 */
	public static void main(String[] args) {
		System.out.println("Used JVM version: " + System.getProperty("java.version"));
		
		// Die Aufrufargumente auswerten
		if (args.length > 0) {
			// Only "debug" is recognised as the first argument; any other value is reported but
			// still passed to Gui.
			if (args[0].equals("debug")) {
				System.out.println("debug mode");
				
				try {
					ApplicationUtil.activateDebug();
				} catch (IOException e) {
					System.err.println("can't activate debug mode");
				}
			} else 
				System.err.println("unknown option");
		}
		
		// Hauptfenster initialisieren
		Gui gui;
		
		// Without arguments Gui receives null rather than an empty array.
		if (args.length >= 1)
			gui = new Gui(args);
		else
			gui = new Gui(null);
		
		// Das Icon laden
		Toolkit tk = gui.getToolkit();
	    Image image = tk.getImage(gui.getClass().getResource("/gui/images/f4.gif"));
	    // prepareImage returns false until the image is fully loaded; polling every 100 ms ensures
	    // the icon is set only once complete. Interrupts are ignored, so the loop only ends when
	    // loading finishes.
	    while (! tk.prepareImage(image, -1, -1, gui)) {
	    	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				//We don't care
			}
	    }
	    
	    gui.setIconImage(image);
	}
}
