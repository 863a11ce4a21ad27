/*
 * Holds the playback timeline slider and a status line in static fields, so the static methods act
 * on the most recently built panel and need a constructor call first. Any change of the slider
 * value, by the user or through setPosition, fires stateChanged. That handler pushes the value to
 * the control bar clock, the transcript pane and the window title. setDuration rescales the slider
 * to a length in milliseconds and labels only its two ends. timeToString formats milliseconds for
 * those labels, the control bar and the title.
 */
package gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * This class defines the center region of the GUI. It consists of a
 * timeline slider at the top and a status line at the bottom.
 * The timeline is the indicator of the current playing position. Its value
 * is passed to the control bar, the transcript pane and the window title.
 * The timeline provides its own labels which show the position in
 * a human readable format.
 * The status bar displays system messages (e.g. the welcome text at the
 * start of the program).
 */
public class GuiCenter extends JPanel implements ChangeListener {
	
	private static Gui parent;
	private static JSlider timeline;
	private static JToolBar statusBar;
	private static JLabel statusText;
	
	/**
	 * Forces the thumb rectangle to 15 by 20 pixels each time before the standard thumb painting
	 * runs.
	 */
	class MyBasicSliderUI extends BasicSliderUI {
		
		Image im;
		
	    public MyBasicSliderUI(JSlider js) { super(js); }
	    
	    public void paintThumb(Graphics g) {
	        thumbRect.width=15;
	        thumbRect.height=20;
	        super.paintThumb(g);
	    }
	}
	
	/**
	 * Splits milliseconds into hours, minutes, seconds and tenths and joins them as HH:MM:SS-T.
	 * GuiControlBar.setPosition splits this text at the dash. For example, 3723456 gives 1 h,
	 * remainder 123456 gives 2 min, remainder 3456 gives 3 s, and 456 / 100 gives 4, so the result
	 * is "01:02:03-4".
	 */
	public static String timeToString(int time) {
		
		int hours = time / 3600000;
		int minutes = (time % 3600000) / 60000;
		int seconds = ((time % 3600000) % 60000) / 1000;
		int millis = ((time % 3600000) % 60000) % 1000;
		Integer hours_str = new Integer(hours);
		Integer minutes_str = new Integer(minutes);
		Integer seconds_str = new Integer(seconds);
		Integer millis_str = new Integer(millis / 100);
		
		String addHoursZero = "";
		String addMinutesZero = "";
		String addSecondsZero = "";
		String addMillisZero = "";
		
		// Parts below 10 get a leading zero; the tenths part is always one digit, so its pad stays
		// empty.
		if(hours <= 9)
			addHoursZero = "0";
		if(minutes <= 9)
			addMinutesZero = "0";
		if(seconds <= 9)
			addSecondsZero = "0";
			
		String newString = addHoursZero +
						hours_str.toString() + ":" +
						addMinutesZero +
						minutes_str.toString() + ":" +
						addSecondsZero +
						seconds_str.toString() + "-" +
						addMillisZero +
						millis_str.toString();
		
		return newString;
	}

	/**
	 * Creates one label per slider value from 0 to the maximum, with the zero time at both ends
	 * and empty text between, so the table grows with the maximum.
	 */
	private	static Hashtable getNormalLabels() {
		Hashtable labels = new Hashtable();
		String newString;
		for(int i = 0; i <= timeline.getMaximum(); i++) {
			if(i == 0 || i == timeline.getMaximum())
				newString = "00:00:00-0";
			else
				newString = "";
			labels.put(new Integer(i), new JLabel(newString));
		}
		return labels;
	}
	
	public GuiCenter(Gui pr, int maxSliderPosition) {
		parent = pr;
		
		this.setLayout(new BorderLayout());
		timeline = new JSlider(JSlider.HORIZONTAL,0,maxSliderPosition,0);
		timeline.setUI(new MyBasicSliderUI(timeline));
		// With both spacings equal to the whole range, ticks fall only at the start and the end.
		timeline.setMajorTickSpacing(maxSliderPosition);
		timeline.setMinorTickSpacing(maxSliderPosition);
		timeline.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
		timeline.addChangeListener(this);
		timeline.addMouseListener(parent);
		timeline.setFocusable(false);
		timeline.setLabelTable(getNormalLabels());
		timeline.setPaintLabels(true);
		
		JPanel panelMarginNorth = new JPanel();
		panelMarginNorth.setPreferredSize(new Dimension(10,10));
		
		statusBar = new JToolBar();
		statusBar.setPreferredSize(new Dimension(10,20));
		statusBar.setBorder(new LineBorder(Color.DARK_GRAY, 1));
		statusBar.setFloatable(false);
		JPanel panelMarginWest = new JPanel();
		panelMarginWest.setPreferredSize(new Dimension(10,10));
		panelMarginWest.setMaximumSize(new Dimension(10,10));
		statusText = new JLabel(parent.getString("welcome"));
		statusBar.add(panelMarginWest);
		statusBar.add(statusText);
		
		this.add(panelMarginNorth, BorderLayout.NORTH);
		this.add(timeline,BorderLayout.CENTER);
		this.add(statusBar,BorderLayout.SOUTH);
		this.setVisible(true);
	}
	
	/**
	 * Replaces the label table with just two entries, zero and the formatted duration. For
	 * example, 90000 labels the right end "00:01:30-0". Tick spacing equal to the duration keeps
	 * ticks only at the two ends.
	 */
	public static void setDuration(int duration) {
		timeline.setMaximum(duration);
		timeline.setMajorTickSpacing(duration);
		timeline.setMinorTickSpacing(duration);
		Hashtable labels = new Hashtable();
		labels.put(new Integer(timeline.getMaximum()), new JLabel(timeToString(duration)));
		labels.put(new Integer(0), new JLabel("00:00:00-0"));
		timeline.setLabelTable(labels);
	}
	
	public int getDuration() {
		return timeline.getMaximum();
	}
	
	/**
	 * A changed value already fires stateChanged, which sets the title; here the title is set
	 * again only when an audio file is loaded.
	 */
	public void setPosition(int s) {
		timeline.setValue(s);
		if(!parent.getGuiPlayer().getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED))
			parent.setTitle(timeToString(timeline.getValue()),
							parent.getIo().getActualAudioFile(),
							parent.getIo().getActualTextFile());
	}
	
	public static int getPosition() {
		return timeline.getValue();
	}
	
	public static String getPositionStr() {
		return timeToString(timeline.getValue());
	}
	
	//pass the new timeline position to control bar, transcript and title
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == timeline) {
			GuiControlBar.setPosition(timeline.getValue());
			parent.getTextPane().setTranscriptPosition(timeline.getValue());
			parent.setTitle(timeToString(getTimeline().getValue()),
							parent.getIo().getActualAudioFile(),
							parent.getIo().getActualTextFile());
		}
	}
	
	/**
	 * Events with id 2000 skip normal dispatch and instead rewind the player to 0, stop it and
	 * rewind again. All other ids go through standard processing.
	 */
	protected void processEvent(AWTEvent ev) {
	    int id = ev.getID();
	    if(id == 2000) {
	    	parent.getGuiPlayer().spool(0d);
			parent.getGuiPlayer().stop();
			parent.getGuiPlayer().spool(0d);
	    }
	    else
	    	super.processEvent(ev);
	}
	
	/**
	 * The timeline is disabled only while no audio file is loaded.
	 */
	public static void setEnabledElements(GuiPlayer.State state) {
		if(state.equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED))
			timeline.setEnabled(false);
		else
			timeline.setEnabled(true);
	}
	
	/**
	 * Normal messages are black and errors from setStatusError are red, on the same label; each
	 * call replaces the previous text and colour.
	 */
	public static void setStatusText(String statusText) {
		GuiCenter.statusText.setForeground(Color.BLACK);
		GuiCenter.statusText.setText(statusText);
	}
	
	public static void setStatusError(String statusError) {
		statusText.setForeground(Color.RED);
		statusText.setText(statusError);
	}
	
	public static JSlider getTimeline() {
		return timeline;
	}
}
