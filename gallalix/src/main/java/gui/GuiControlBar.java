/*
 * Builds the playback control panel once and keeps every button, slider and label in static
 * fields. The player code reaches them through static getters and setters, and the constructor
 * must run before any static method. Button clicks and volume and spool slider changes go to the
 * parent. The parent also gets mouse events from the labels and the speed slider, while the panel
 * handles none itself. setEnabledButtons mirrors a player state onto the buttons, and setPosition
 * shows a time as a large HH:MM:SS and a small tenth digit.
 */
package gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;

/**
 * This class defines the control bar panel. 
 * It consists of several buttons and slider controls which are situated
 * beneath one another.
 */
public class GuiControlBar extends JPanel {

	private static Gui parent;
	
	private static JToggleButton playButton;
	private static JButton spoolForwardButton;
	private static JButton spoolBackButton;
	private static JButton stopButton;
	
	private static JSlider volumeSlider;
	private static JLabel volumeLabel;
	
	private static JSlider spoolSlider;
	private static JLabel spoolLabel;
	
	private static JSlider speedSlider;
	private static JLabel speedLabel;
	
	private static JLabel positionLabel;
	private static JLabel positionTenthLabel;
	
	/**
	 * Creation runs in two guarded blocks. An exception in either prints an error and ends the
	 * program with status 0, so a half-built panel is never shown.
	 */
	private JPanel createComponents() {
		JPanel panel = new JPanel();
		
		try {
			// Each caption is the name of the key bound to that action in the parent's key map,
			// and each tooltip is the localized action name. The play toggle shows the key bound
			// to pause. Focus is disabled so clicking a button does not take keyboard focus.
			stopButton = new JButton(KeyEvent.getKeyText(parent.getKey("stop")),parent.createImageIcon("stop.gif"));
			stopButton.setToolTipText(parent.getString("stop"));
			stopButton.addActionListener(parent);
			stopButton.setMaximumSize(new Dimension(80,40));
			stopButton.setPreferredSize(new Dimension(80,40));
			stopButton.setFocusable(false);
			
			spoolBackButton = new JButton(KeyEvent.getKeyText(parent.getKey("previoustime")),parent.createImageIcon("prev_clock.gif"));
			spoolBackButton.setToolTipText(parent.getString("previoustime"));
			spoolBackButton.addActionListener(parent);
			spoolBackButton.setMaximumSize(new Dimension(80,40));
			spoolBackButton.setPreferredSize(new Dimension(80,40));
			spoolBackButton.setFocusable(false);
			
			playButton = new JToggleButton(KeyEvent.getKeyText(parent.getKey("pause")),parent.createImageIcon("play.gif"));
			playButton.setToolTipText(parent.getString("play") + "/" + parent.getString("pause"));
			playButton.addActionListener(parent);
			playButton.setMaximumSize(new Dimension(80,40));
			playButton.setPreferredSize(new Dimension(80,40));
			playButton.setFocusable(false);
			
			spoolForwardButton = new JButton(KeyEvent.getKeyText(parent.getKey("nexttime")),parent.createImageIcon("next_clock.gif"));
			spoolForwardButton.setToolTipText(parent.getString("nexttime"));
			spoolForwardButton.setMaximumSize(new Dimension(80,40));
			spoolForwardButton.setPreferredSize(new Dimension(80,40));
			spoolForwardButton.addActionListener(parent);
			spoolForwardButton.setFocusable(false);
		}
		catch(Exception e) {
			System.err.println("Error: Creation of Controllbuttons failed (language file corrupt!?)");
			if(parent.isPrintStackTrace())
				e.printStackTrace();
			System.exit(0);
		}
		
		try {
			// The range is 0 to 51 with an initial value of 20, which is then replaced by the
			// stored volume. Labels appear only at multiples of 10 and show i/10, for example 30
			// shows "3", giving a 0 to 5 scale. The loop stops below the maximum, so value 51 has
			// no label.
			volumeSlider = new JSlider(JSlider.HORIZONTAL,0,51,20);
			volumeSlider.setValue(parent.getProperties().getVolume());
			volumeSlider.setFocusable(false);
			volumeSlider.setPaintLabels(true);
			volumeSlider.setMajorTickSpacing(10);
			volumeSlider.setMinorTickSpacing(1);
			volumeSlider.setPreferredSize(new Dimension(170,40));
			Hashtable labels = new Hashtable();
			String newString;
			for(int i = 0; i < volumeSlider.getMaximum(); i++) {
				if(i == 0 || i == 10 || i == 20 || i == 30 || i == 40 || i == 50)
					newString = i/10 + "";
				else
					newString = "";
				
				labels.put(new Integer(i), new JLabel(newString));
			}
			volumeSlider.setLabelTable(labels);
			volumeSlider.setPaintLabels(true);
			// Leaves the model flagged as adjusting, which change listeners can read through
			// getValueIsAdjusting.
			volumeSlider.setValueIsAdjusting(true);
			volumeSlider.setDoubleBuffered(false);
			volumeSlider.addChangeListener(parent);
			volumeSlider.setToolTipText(parent.getString("volume"));
			volumeLabel = new JLabel(parent.getString("volume"),JLabel.CENTER);
			volumeLabel.setPreferredSize(new Dimension(180,15));
			volumeLabel.addMouseListener(parent);
			
			// The stored spool interval in milliseconds is truncated to whole seconds for the 0 to
			// 6 range; for example, 2500 becomes 2. Out-of-range results such as 8000 becoming 8
			// fall back to 1. Integer division makes anything from -999 to 6999 pass the check.
			if(parent.getProperties().getSpoolInterval()/1000 <= 6 && parent.getProperties().getSpoolInterval()/1000 >= 0)
				spoolSlider = new JSlider(JSlider.HORIZONTAL,0,6,parent.getProperties().getSpoolInterval()/1000);
			else
				spoolSlider = new JSlider(JSlider.HORIZONTAL,0,6,1);
			spoolSlider.setFocusable(false);
			spoolSlider.setMajorTickSpacing(1);
			spoolSlider.setMinorTickSpacing(1);
			spoolSlider.setPaintLabels(true);
			spoolSlider.setToolTipText(parent.getString("spoolInterval"));
			spoolSlider.addChangeListener(parent);
			spoolSlider.setPreferredSize(new Dimension(170,40));
			spoolLabel = new JLabel(parent.getString("spoolInterval"),JLabel.CENTER);
			spoolLabel.setPreferredSize(new Dimension(180,15));
			spoolLabel.addMouseListener(parent);
			
			// Runs from 50 to 150, starting at 100. With snapping, the thumb settles on the
			// nearest multiple of 5 from 50, and the major spacing of 25 labels 50, 75, 100, 125
			// and 150. No change listener is attached, so the parent learns of changes only
			// through mouse events.
			speedSlider = new JSlider(JSlider.HORIZONTAL,50,150,100);
			speedSlider.setFocusable(false);
			speedSlider.setMajorTickSpacing(25);
			speedSlider.setMinorTickSpacing(5);
			speedSlider.setPaintLabels(true);
			speedSlider.setToolTipText(parent.getString("speed"));
			speedSlider.addMouseListener(parent);
			speedSlider.setSnapToTicks(true);
			speedSlider.setPreferredSize(new Dimension(170,40));
			
			speedLabel = new JLabel(parent.getString("speed"),JLabel.CENTER);
			speedLabel.addMouseListener(parent);
			speedLabel.setPreferredSize(new Dimension(180,15));
			
			positionLabel = new JLabel("00:00:00");
			positionLabel.setPreferredSize(new Dimension(105,45));
			positionLabel.setFont(new Font("Arial",Font.BOLD,26));
			
			positionTenthLabel = new JLabel("0");
			positionTenthLabel.setPreferredSize(new Dimension(25,45));
			positionTenthLabel.setFont(new Font("Arial",Font.BOLD,12));
		}
		catch(Exception e) {
			System.err.println("Error: Creation of SliderControls failed (language file corrupt!?)");
			if(parent.isPrintStackTrace())
				e.printStackTrace();
			System.exit(0);
		}
		
		// The panel keeps JPanel's default flow layout, so this order is the on-screen order,
		// wrapped into rows by the 180 pixel width set below.
		panel.add(positionLabel);
		panel.add(positionTenthLabel);
		panel.add(stopButton);
		panel.add(playButton);
		panel.add(spoolBackButton);
		panel.add(spoolForwardButton);
		panel.add(volumeLabel);
		panel.add(volumeSlider);
		panel.add(spoolLabel);
		panel.add(spoolSlider);
		panel.add(speedLabel);
		panel.add(speedSlider);
		panel.setPreferredSize(new Dimension(180,370));
		panel.setMaximumSize(new Dimension(180,370));
		
		return panel;
	}
	
	public GuiControlBar(Gui parent) {
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		GuiControlBar.parent = parent;
		this.add(createComponents());
		this.setVisible(true);
		// All buttons start disabled until an audio file is loaded.
		setEnabledButtons(GuiPlayer.State.NO_AUDIO_FILE_LOADED);
	}
	
	/**
	 * States other than the four tested leave the buttons as they are. The play toggle is shown
	 * pressed only while playing.
	 */
	public static void setEnabledButtons(GuiPlayer.State state) {
		if(state.equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) {
			stopButton.setEnabled(false);
			spoolBackButton.setEnabled(false);
			playButton.setEnabled(false);
			playButton.setSelected(false);
			spoolForwardButton.setEnabled(false);
		}
		else if(state.equals(GuiPlayer.State.STOPPED) || state.equals(GuiPlayer.State.PAUSED)) {	
			stopButton.setEnabled(true);
			spoolBackButton.setEnabled(true);
			playButton.setEnabled(true);
			playButton.setSelected(false);
			spoolForwardButton.setEnabled(true);
		}
		else if(state.equals(GuiPlayer.State.PLAYING)) {						
			stopButton.setEnabled(true);
			spoolBackButton.setEnabled(true);
			playButton.setEnabled(true);
			playButton.setSelected(true);
			spoolForwardButton.setEnabled(true);
		}
	}
	
	/**
	 * The value is read as milliseconds. For example, 65300 formats as "00:01:05-3" and is split
	 * into "00:01:05" and "3".
	 */
	public static void setPosition(int seconds) {
		positionLabel.setText(GuiCenter.timeToString(seconds).split("-")[0]);
		positionTenthLabel.setText(GuiCenter.timeToString(seconds).split("-")[1]);
	}
	
	public static JToggleButton getPlayButton() {
		return playButton;
	}
	
	public static JButton getStopButton() {
		return stopButton;
	}
	
	public static JButton getSpoolBackButton() {
		return spoolBackButton;
	}
	
	public static JButton getSpoolForwardButton() {
		return spoolForwardButton;
	}
	
	public static JSlider getSpeedSlider() {
		return speedSlider;
	}
	
	public static JSlider getSpoolSlider() {
		return spoolSlider;
	}
	
	public static JSlider getVolumeSlider() {
		return volumeSlider;
	}
	
	public static JLabel getSpeedLabel() {
		return speedLabel;
	}
	
	public static JLabel getSpoolLabel() {
		return spoolLabel;
	}
	
	public static JLabel getVolumeLabel() {
		return volumeLabel;
	}
}
