package gui;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Audio links in RTF transcripts. After a save every timestamp of the RTF file
 * becomes a HYPERLINK field to the running program (GuiServer:
 * http://localhost:port/file=path time=ms); before a load the links are turned
 * back into plain timestamps, which RTFEditorKit would otherwise drop.
 */
public class GuiRTFObject {

	/** A timestamp as GuiCenter.timeToString writes it, or without tenths. */
	private static final Pattern TIMESTAMP = Pattern
			.compile("#(\\d\\d):(\\d\\d):(\\d\\d)(?:-(\\d))?#");

	/** A link as renameLinks writes it; group 1 the address, 2 the visible text. */
	private static final Pattern LINK = Pattern
			.compile("\\{\\\\field\\{\\\\\\*\\\\fldinst\\s*HYPERLINK\\s*\"([^\"]*)\"\\s*\\}\\{\\\\fldrslt\\s*\\{?([^{}]*?)\\}?\\}\\}");

	private File textFile;
	private File audioFile;
	private String basePath;
	private GuiIO io;

	public GuiRTFObject(File textFile, File audioFile, String basePath) {
		this.textFile = textFile;
		this.audioFile = audioFile;
		this.basePath = basePath;
	}

	/**
	 * With this constructor audioFile stays null, so renameLinks returns at once; it serves
	 * readObject only.
	 */
	public GuiRTFObject(GuiIO io, File rtfFile) {
		this.io = io;
		this.textFile = rtfFile;
	}

	/**
	 * Rewrites the RTF file so that each timestamp links to the current audio
	 * file. Does nothing for a missing or non-RTF text file.
	 */
	public void renameLinks() {
		if (textFile == null || audioFile == null
				|| !"rtf".equals(GuiFileFilter.getExtension(textFile))
				|| !textFile.exists()) {
			return;
		}
		try {
			// Existing links are first reduced to their visible text, so that saving again does
			// not nest links.
			String rtf = LINK.matcher(read(textFile)).replaceAll("$2");
			String path = audioFile.getAbsolutePath();
			// Paths under basePath become relative. With basePath /a, /a/b.wav gives b.wav, but
			// /ab/c.wav is kept whole.
			if (basePath != null && path.startsWith(basePath + File.separator)) {
				path = path.substring(basePath.length() + 1);
			}
			String address = "http://localhost:"
					+ GuiIO.getParent().getProperties().getSingletonPort()
					+ "/file=" + path.replace(" ", "%20").replace("\\", "\\\\");
			Matcher m = TIMESTAMP.matcher(rtf);
			StringBuffer out = new StringBuffer();
			while (m.find()) {
				// #01:02:03-4# gives 3600000 + 120000 + 3000 + 400 = 3723400 ms.
				int ms = Integer.parseInt(m.group(1)) * 3600000
						+ Integer.parseInt(m.group(2)) * 60000
						+ Integer.parseInt(m.group(3)) * 1000
						+ (m.group(4) == null ? 0 : Integer.parseInt(m.group(4)) * 100);
				// quoteReplacement stops the backslashes of the RTF text from being read as
				// replacement escapes.
				m.appendReplacement(out, Matcher.quoteReplacement(
						"{\\field{\\*\\fldinst HYPERLINK \"" + address + "time="
								+ ms + "\"}{\\fldrslt " + m.group() + "}}"));
			}
			m.appendTail(out);
			// ISO-8859-1 maps each byte to one char and back, so bytes outside the timestamps are
			// written unchanged.
			Files.write(textFile.toPath(),
					out.toString().getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			System.err.println("Error: RTF links can't be written: " + e);
		}
	}

	/**
	 * Turns the links of the RTF file back into their timestamps, and opens the
	 * audio file they name when none is open. A file without links is left
	 * untouched.
	 */
	public void readObject() throws IOException {
		String rtf = read(textFile);
		Matcher m = LINK.matcher(rtf);
		if (!m.find()) {
			return;
		}
		// Only the first link's address chooses the audio file.
		String address = m.group(1);
		Files.write(textFile.toPath(), m.replaceAll("$2").getBytes(
				StandardCharsets.ISO_8859_1));
		int file = address.indexOf("/file=");
		// lastIndexOf lets a path that itself contains "time=" still split correctly.
		int time = address.lastIndexOf("time=");
		if (io.getActualAudioFile() == null && file >= 0 && time > file) {
			// The 6 is the length of "/file=". The check above ensures the path lies between it
			// and "time=".
			io.openMusicFile(new File(address.substring(file + 6, time)
					.replace("%20", " ").replace("\\\\", "\\")));
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()),
				StandardCharsets.ISO_8859_1);
	}
}
