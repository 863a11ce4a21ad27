/*
 * Runs a background thread that wakes every sleepTime milliseconds. While enabled and while the
 * transcript has unsaved changes, it exports the transcript as RTF to a new numbered file in the
 * autosave directory taken from the properties. The constructor, setRun and setUserDir each create
 * that directory if missing. If it cannot be made, they report an error and turn autosave off in
 * the properties. The constructor starts the thread only when the directory exists.
 */
package gui;

import java.io.File;

/**
 * This class is responsible for the threaded auto save feature.
 */
public class GuiEditAutoSave extends Thread{

	private int sleepTime;
	private Gui parent;
	private File autosave;
	// read by the autosave thread while the GUI thread sets it
	private volatile boolean run;
	
	private String userDir;
	
	public GuiEditAutoSave(Gui parent, int sleepTime, boolean run){
		this.parent = parent;
		this.sleepTime = sleepTime;
		this.run = run;
		
		userDir = parent.getProperties().getAutoSaveUrl();
		
		boolean temp = false;
		
		File tempDir = new File(userDir);
		if(!tempDir.exists())
			temp = tempDir.mkdir();
		else
			temp = true;
		
		if(temp)
			start();
		else{
			GuiError.errorMessage(parent, parent.getString("autosaveUrlNotFound"));
			parent.getProperties().setAutoSaveStatus(false);
		}
	}
	
	/**
	 * Loops forever; an interrupt only cuts one sleep short. userDir is joined directly to the
	 * file name, so it needs a trailing separator.
	 */
	public void run(){
		long number;
		
		while(true){
			try {
				sleep(sleepTime);
			} catch (InterruptedException exception) {
				if(parent.isPrintStackTrace())
					exception.printStackTrace();
			}
			if(run){
				if(!parent.getIo().isTextSaved()){
					// Counts up from 1 until an unused name is found, so earlier autosaves are
					// kept. For example, if "talk.rtf" is open and talk.rtf1.rtf exists, the next
					// file is talk.rtf2.rtf.
					if(parent.getIo().getActualTextFile() == null) {
						number = 1;
						autosave = new File(userDir + "unbenannt." + number + ".rtf");
						while(autosave.exists()) {
							number++;
							autosave = new File(userDir + "unbenannt." + number + ".rtf");
						}
					}
					else {
						number = 1;
						autosave = new File(userDir + parent.getIo().getActualTextFile().getName() + number  + ".rtf");
						while(autosave.exists()) {
							number++;
							autosave = new File(userDir + parent.getIo().getActualTextFile().getName() + number  + ".rtf");
						}
					}
					if(parent.getIo().exportRTF(autosave, parent.getTextPane().getTextPane())) {
						GuiCenter.setStatusText(parent.getString("transcriptFileAutoSaved") + " (" + autosave.getName() + ")");
					}
					else {
						GuiCenter.setStatusError(parent.getString("transcriptFileAutoSaveFailed") + " (" + autosave.getName() + ")");
					}
				}
			}
		}
	}
	
	/**
	 * Enabling rechecks or creates the directory before setting the flag; disabling always
	 * succeeds.
	 */
	public void setRun(boolean run){
		boolean temp = true;
		
		if(run){
			temp = false;
			File tempDir = new File(userDir);
			if(!tempDir.exists())
				temp = tempDir.mkdir();
			else
				temp = true;
		}
		
		if(temp)
			this.run = run;
		else{
			GuiError.errorMessage(parent, parent.getString("autosaveUrlNotFound"));
			parent.getProperties().setAutoSaveStatus(false);
		}
	}
	
	public void setSleepTime(int sleepTime){
		this.sleepTime = sleepTime;
	}

	public String getUserDir() {
		return userDir;
	}

	/**
	 * The new path is stored before the check, so after a failure it stays in place while autosave
	 * is switched off.
	 */
	public void setUserDir(String userDir) {
		this.userDir = userDir;
		boolean temp = false;
		
		File tempDir = new File(userDir);
		if(!tempDir.exists())
			temp = tempDir.mkdir();
		else
			temp = true;
		
		if(!temp){
			GuiError.errorMessage(parent, parent.getString("autosaveUrlNotFound"));
			parent.getProperties().setAutoSaveStatus(false);
			setRun(false);
		}
	}
}
