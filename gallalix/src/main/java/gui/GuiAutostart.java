package gui;

import java.io.File;

public class GuiAutostart {

	public GuiAutostart() {
	}
	
	// Removes the autostart entry via the native library
	public void deleteKey() {
		deleteAutostart();
	}
	
	// Creates the autostart entry for the current working directory via the native library
	public void setKey() {
		// An empty path resolves to the working directory, which becomes the registered autostart
		// path.
		File dump = new File("");
		setAutostart(dump.getAbsolutePath());
	}
	
	private native void setAutostart(String path);
	private native void deleteAutostart();
	
	static {
		// Runs at class load. A missing library fails class initialization with
		// UnsatisfiedLinkError.
		System.loadLibrary("Autostart");
	}
}
