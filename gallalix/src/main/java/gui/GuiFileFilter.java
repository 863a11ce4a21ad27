package gui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for the file choosers: it shows directories and the files
 * whose extension, in any case, is one of the filter's extensions.
 */
public class GuiFileFilter extends FileFilter {

	private String description;
	private List<String> extensions = new ArrayList<String>();

	public GuiFileFilter(String description) {
		this.description = description;
	}

	/**
	 * Adds a bare extension such as "mp3".
	 */
	public void addFilterExtension(String ext) {
		// Stored in lower case so accept can compare it with getExtension, which also lowers case.
		extensions.add(ext.toLowerCase());
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String ext = getExtension(f);
		return ext != null && extensions.contains(ext);
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the first extension added, "" when there is none.
	 */
	public String getFirstFilterExtension() {
		if (extensions.isEmpty()) {
			return "";
		}
		return extensions.get(0);
	}

	/**
	 * Returns the text after the last dot of the file name in lower case, null
	 * when the name has no dot.
	 */
	public static String getExtension(File f) {
		String name = f.getName();
		// Examples: "a.tar.gz" gives "gz", ".hidden" gives "hidden", and "name." gives "".
		int i = name.lastIndexOf('.');
		if (i < 0) {
			return null;
		}
		return name.substring(i + 1).toLowerCase();
	}
}
