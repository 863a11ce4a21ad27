package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * This class defines the GUI about screen.
 */
public class GuiAboutFrame extends JDialog implements ActionListener {

	private JButton	okButton;
	
	public GuiAboutFrame(Gui parent, String title, boolean modal) {
		super(parent, title, modal);
		setSize(460, 300);
		getContentPane().setBackground(Color.WHITE);
		// The offsets 230 and 150 are half of the 460 by 300 size set above, so the dialog's
		// centre lands on the parent's centre. For example, a parent at x=100 with width 800 gives
		// x = 100 + 400 - 230 = 270.
		setLocation(new Point((int)parent.getLocation().getX() + parent.getWidth() / 2 - 230,
							  (int)parent.getLocation().getY() + parent.getHeight() / 2 - 150));
		JLabel f4Logo = new JLabel(parent.createImageIcon("f4logo.png"));
		// The anchor markup is only drawn as styled text; a JLabel does not follow links when
		// clicked.
		JLabel aboutLabel = new JLabel("<html><p style=\"padding:5px; font-weight:bold\">" +
									   parent.getString("copyright") +
									   " - " + parent.getString("version") + " " + 
									   parent.getProperties().getActualVersion() +
									   "</p><p style=\"padding:5px\">" +
									   parent.getString("informationAt") + 
									   "<a href=\"" + 
									   parent.getString("informationAtUrl") + 
									   "\">" + 
									   parent.getString("informationAtUrl") + "</a>" +
									   "</p><p style=\"padding:5px\">" +
									   parent.getString("inChargePersons") + "<br>" +
									   parent.getString("writeUs") +
									   "<a href=\"mailto:" +
									   parent.getString("inChargeEmail") + "\">" +
									   parent.getString("inChargeEmail") + "</a>" +
									   "</p><p style=\"padding:5px\">" +
									   parent.getString("author")+ " Jane Doe, John Roe, Max Muster" +
									   "</p><p style=\"padding:5px; font-weight:bold\">" +
									   parent.getString("microsoft") + 
									   "</p></html>");
		okButton = new JButton(parent.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBackground(Color.WHITE);
		
		this.add(f4Logo,BorderLayout.WEST);
		this.add(aboutLabel,BorderLayout.CENTER);
		this.add(okButton,BorderLayout.SOUTH);
		
		// When modal is true, this call blocks until the dialog is closed, so the constructor
		// returns only after dismissal.
		this.setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == okButton) {
			dispose();
		}
	}
}
