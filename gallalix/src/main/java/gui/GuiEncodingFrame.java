/*
 * Modal dialog that exports the player's current track to a file. Pressing start takes the track
 * out of the player, hands it to a MediaBox together with an AudioCreator for the chosen
 * extension, and starts the box. The box calls position about once a second to drive the progress
 * bar. Once the box reports its end, OK is enabled. OK or cancel then tears the box down, gives
 * the track back to the player and spools it to the position saved at start.
 */
package gui;

import gallalix.media.MediaManager;
import gallalix.media.MediaTrack;
import gallalix.media.box.BoxException;
import gallalix.media.box.BoxPositionHandler;
import gallalix.media.box.MediaBox;
import gallalix.media.sound.AudioCreator;
import gallalix.swing.media.SwingMediaHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;

/**
 * Dialogbox for exporting various formats
 *
 */
public class GuiEncodingFrame extends JDialog implements ActionListener, BoxPositionHandler
{
    private Gui parent;

    private File exportFile;
    private String exportFormat;

    /**
     * Set by start, even if setting up the box failed; only when it is true do OK and cancel move
     * the track back to the player.
     */
    private boolean encoding;

    /**
     * These are static, so each new dialog replaces the buttons and bar seen by every instance.
     */
    public static JButton okButton;
    public static JButton startButton;
    private static JButton cancelButton;

    public static JProgressBar progressBar;
    private static JSlider compressionSlider;

    private MediaBox box;

    /**
     * The track taken out of the player for encoding; it is null until start has run.
     */
    private MediaTrack etrack;
    /**
     * Player position read before encoding, so that OK and cancel can spool back to it.
     */
    private double position;

    /**
     * A modal dialog that shows the user different options
     * in exporting files.
     *
     * @param owner The parent gui.
     * @param file The file to export to.
     */
    public GuiEncodingFrame(Gui owner, File file)
    {
        super(owner, owner.getString("encoding"), true);

        parent = owner;
        exportFile = file;

        String ext = parent.getIo().getActualFileFilter().getFirstFilterExtension();

        // The taller size leaves room for the compression row, which is added only for Speex (spx)
        // output.
        if (ext.equals("spx"))
            setSize(360, 140);
        else
            setSize(360, 80);

        // Width 360 and height 140 give the offsets 180 and 70; a dialog 80 high placed this way
        // has its centre 30 pixels above the parent's centre.
        setLocation(new Point((int) parent.getLocation().getX() + parent.getWidth() / 2 - 180, (int) parent.getLocation().getY() + parent.getHeight() / 2 - 70));  //center dialog on parent

        okButton = new JButton(parent.getString("ok"));
        okButton.addActionListener(this);
        // Only position enables OK, once the box reports its end, so OK cannot finish an export
        // that is still running.
        okButton.setEnabled(false);
        startButton = new JButton(parent.getString("start"));
        startButton.addActionListener(this);
        cancelButton = new JButton(parent.getString("cancel"));
        cancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 3));
        buttonPanel.add(startButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        progressBar = new JProgressBar();

        // The slider value is compression, not quality, and it starts at 100, the highest
        // compression.
        compressionSlider = new JSlider(0, 100, 100);

        Hashtable labels = new Hashtable();

        String newString = new String();
        // The label table holds one entry per value 0 to 100. Only values 0, 20, 40, 60, 80 and
        // 100 get text, shown as 0%, 20%, 40%, 60%, 80% and 100%.
        for (int i = 0; i <= compressionSlider.getMaximum(); i++)
        {
            newString = "";

            if ((i % 20) == 0)
                newString = i + "%";

            // JSlider's label table maps Integer keys to components, hence the boxed key for every
            // value.
            labels.put(new Integer(i), new JLabel(newString));
        }

        compressionSlider.setLabelTable(labels);
        compressionSlider.setPaintLabels(true);
        compressionSlider.setValueIsAdjusting(true);
        compressionSlider.setDoubleBuffered(false);
        compressionSlider.setFocusable(false);

        JLabel highQualityLabel = new JLabel("<html>" + parent.getString("highQuality") + ",<br> " + parent.getString("lowCompression") + "</html>");
        highQualityLabel.setMinimumSize(new Dimension(180, 60));
        highQualityLabel.setFont(new Font("Arial", Font.PLAIN, 9));

        JLabel lowQualityLabel = new JLabel("<html>" + parent.getString("lowQuality") + ",<br> " + parent.getString("highCompression") + "</html>");
        lowQualityLabel.setFont(new Font("Arial", Font.PLAIN, 9));
        lowQualityLabel.setMinimumSize(new Dimension(180, 60));

        JPanel cp = new JPanel();
        cp.setLayout(new BorderLayout());

        JPanel pn = new JPanel();
        pn.setLayout(new BorderLayout());
        pn.add(progressBar, BorderLayout.CENTER);
        pn.add(buttonPanel, BorderLayout.SOUTH);

        cp.add(pn, BorderLayout.SOUTH);

        JPanel headline = new JPanel();
        headline.setLayout(new GridLayout(1, 3));
        headline.add(new JLabel());

        JLabel lb = new JLabel();
        lb.setText("<html><center>" + parent.getString("compression") + "</center></html>");
        lb.setMinimumSize(new Dimension(400, 20));
        lb.setPreferredSize(new Dimension(400, 20));
        lb.setMaximumSize(new Dimension(400, 20));
        lb.setFont(new Font("Arial", Font.BOLD, 13));

        headline.add(lb);
        headline.add(new JLabel());

        // For other formats the slider and its labels never reach the content pane, and the slider
        // is also disabled below.
        if (ext.equals("spx"))
        {
            cp.add(headline, BorderLayout.NORTH);
            cp.add(highQualityLabel, BorderLayout.WEST);
            cp.add(lowQualityLabel, BorderLayout.EAST);
            cp.add(compressionSlider, BorderLayout.CENTER);
        }


        setContentPane(cp);

        box = new MediaBox();

        if (!ext.equals("spx"))
            compressionSlider.setEnabled(false);

        // Closing the window ends like cancel, or like OK once encoding has ended, so the track
        // always goes back to the player.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent event)
            {
                (cancelButton.isEnabled() ? cancelButton : okButton).doClick();
            }
        });

        // The dialog is modal, so this call blocks and the constructor returns only after dispose.
        setVisible(true);
    }

    /**
     * Decides which button was pressed.
     *
     * @param event The ActionEvent from the source.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == okButton)
        {
            if (encoding)
            {
                try
                {
                    // The box is cleared and emptied of the track before it is destroyed, and only
                    // then does the player take the track back and get recreated.
                    box.clear();
                    box.removeInTrack(etrack);
                    box.destroy();

                    parent.getGuiPlayer().getPlayer().addInTrack(etrack);
                    parent.getGuiPlayer().getPlayer().create();

                    // The cast drops the fractional part of the saved position.
                    parent.getGuiPlayer().spool((int) position);
                }
                catch (BoxException e)
                {
                    e.printStackTrace();
                }
            }

            // Disposing ends the modal loop begun in the constructor.
            dispose();
        }

        if (event.getSource() == cancelButton)
        {   //stop also the Creator
            if (encoding)
            {
                try
                {
                    // Unlike OK, the box may still be running here, so it is stopped before the
                    // same tear-down; a box that start could not create has nothing to stop.
                    try
                    {
                        box.stop();
                    }
                    catch (BoxException e)
                    {
                        e.printStackTrace();
                    }
                    box.clear();
                    box.removeInTrack(etrack);
                    box.destroy();

                    parent.getGuiPlayer().getPlayer().addInTrack(etrack);
                    parent.getGuiPlayer().getPlayer().create();

                    parent.getGuiPlayer().spool((int) position);
                }
                catch (BoxException e)
                {
                    e.printStackTrace();
                }
            }

            dispose();
        }

        if (event.getSource() == startButton)
        {
            // Disabled at once so the track cannot be taken from the player twice.
            startButton.setEnabled(false);

            GuiFileFilter.getExtension(exportFile);

            try
            {
                String ext = parent.getIo().getActualFileFilter().getFirstFilterExtension();

                // The creator is looked up by the short "aif" extension rather than "aiff".
                if (ext.equals("aiff"))
                    ext = "aif";

                AudioCreator creator = MediaManager.getAudioCreator(ext, exportFile.toURL());

                if (ext.equals("spx"))
                {
                    // Quality is the inverse of compression scaled to 0 to 1; for example, a
                    // slider value of 30 gives 70 and then 0.7.
                    Double quality = new Double(100 - compressionSlider.getValue());
                    creator.setQuality(quality / 100.0);
                }

                etrack = parent.getGuiPlayer().getActualTrack();

                // The position is read before the player is rewound to 0 by the next call.
                position = parent.getGuiPlayer().getPosition();

                parent.getGuiPlayer().spool(0.0);

                parent.getGuiPlayer().getPlayer().clear();
                parent.getGuiPlayer().getPlayer().removeInTrack(etrack);


                // If no creator or no track is found, the box is never started, position is never
                // called, and OK stays disabled; in that case only cancel or closing the window
                // ends the dialog.
                if ((creator != null) && (etrack != null))
                {
                    box.addCreator(creator);
                    box.addInTrack(etrack);

                    box.setHandler(1000.0, SwingMediaHandler.createBoxPositionHandler(this));  //only every 1000 milliseconds the Progressbar gets updated

                    box.create();
                    box.start();
                }
                encoding = true;
            }
            catch (MalformedURLException mue)
            {
                mue.printStackTrace();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            catch (BoxException be)
            {
                be.printStackTrace();
            }
            encoding = true;
        }
    }

    public void position(int type, double position)
    {
        // The bar shows the percentage done; for example, position 30 of a track of length 120
        // gives 25. The type argument is not used.
        progressBar.setValue((int) ((position / etrack.getLength()) * 100));

        // At the end the bar is forced to 100 and cancel is disabled, so closing the window
        // afterwards acts as OK.
        if (box.isEnd())
        {
            progressBar.setValue(100);
            okButton.setEnabled(true);
            cancelButton.setEnabled(false);
        }
    }
}
