/*
 * Builds the program's eight toolbars from icons, localized strings, mnemonics, key codes and
 * settings supplied by the parent Gui, and wires their buttons to the parent and to the parent's
 * text pane as listeners. Every component is stored in a static field, so once a GuiToolBars has
 * been constructed, any code can reach the buttons through the static getters without holding the
 * instance. getAllToolBars packs the toolbars into one panel, and setEnabledElements switches the
 * position-related buttons on or off to match the player state. Both read the static fields, so
 * they need a constructor call first; before that the fields are null.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.text.StyledEditorKit;

/**
 * Contains some toolbars for the UI.
 * Also has some getter methods which the rest of the code can access the toolbar elements.
 * Depending on the player state some buttons are deactivated, these are also managed here.
 *
 */
public class GuiToolBars {

    /**
     * Source of icons, strings, mnemonics, keys and properties, and the action listener for
     * several buttons; it must be set before any create method runs, because they all read it.
     */
    private Gui parent;

    /**
     * Static, so a second GuiToolBars replaces the components of the first, and the getters then
     * return only the newest ones.
     */
    private static JToolBar audioFileToolBar, transcriptFileToolBar, transcriptEditToolBar, propertiesToolBar;
    private static JToolBar transcriptUndoToolBar, transcriptFontSelectionToolBar, transcriptFontFormatToolBar, transcriptPositionToolBar;

    /**
     * Icon buttons for audio, transcript files, undo/redo and clipboard; each is sized to a fixed
     * 22 by 22 pixels in its create method.
     */
    private static JButton openAudioButton, newTranscriptButton, openTranscriptButton, saveTranscriptButton, undoButton, redoButton,
    cutButton, copyButton, pasteButton;
    /**
     * The family combo gets no listener in this class, while the size combo reports both actions
     * and mouse events to the text pane.
     */
    private static JComboBox fontComboBox, fontSizeComboBox;
    private static JToggleButton boldButton, italicButton, underlinedButton;
    private static JColorButton colorButton;
    private static JButton pastePositionButton;
    /**
     * Their initial selection comes from the parent's properties when the position toolbar is
     * built.
     */
    private static JToggleButton autoTimeStampButton, synchButton;
    private static JButton propertiesButton;

    /**
     * Shows each font family name drawn in that font, so the list previews the faces; one label is
     * reused for every cell.
     */
    private class FontComboItemRenderer extends JLabel implements ListCellRenderer {

        public FontComboItemRenderer() {
            // A JLabel is not opaque by default and would not paint its own background without
            // this.
            setOpaque(true);
        }


        /**
         * Called by the combo for each visible item and for the selected item; the returned label
         * is only used to paint, so returning the same instance each time is enough.
         */
        public Component getListCellRendererComponent (JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // The value's string is taken as a family name; a name with no installed font falls
            // back to a default face, but still shows the text.
            setFont(new Font(value.toString(), Font.PLAIN, 12));
            setText(value.toString());
            return this;
        }
    }

    /** defines a button with a color indicator. The color indicator is displayed on the bottom
     * of the button.
     */
    public class JColorButton extends JButton {

        /**
         * Starts black, so the strip shows black until setColor is called.
         */
        private Color color = Color.black;

        public void paint(Graphics g) {
            super.paint(g);
            g.setColor(color);
            // A 3-pixel strip inset 5 pixels from each side and ending 2 pixels above the bottom;
            // on a 22 by 22 button it spans x 5 to 17 and y 17 to 20.
            g.fillRect(5,getHeight()-5,getWidth()-10,3);
        }

        public void setColor(Color color) {
            this.color = color;
            // Repaints at once, so the strip follows the new color without waiting for another
            // paint event.
            repaint();
        }
    }


    /** creates all toolbars defined in this class.
     * @param parent the parent Gui
     */
    public GuiToolBars(Gui parent) {
        // Must come first: every create method below reads parent for icons, strings and
        // listeners.
        this.parent = parent;

        // create toolbars
        audioFileToolBar = createAudioFileTools();
        // The text pane that the parent returns at this moment is the one registered as listener
        // on the transcript buttons, so it should exist before this constructor runs.
        transcriptFileToolBar = createTranscriptFileTools();
        transcriptEditToolBar = createTranscriptEditTools();
        transcriptUndoToolBar = createTranscriptUndoTools();
        transcriptFontSelectionToolBar = createTranscriptFontSelectionTools();
        transcriptFontFormatToolBar = createTranscriptFontFormatTools();
        transcriptPositionToolBar = createTranscriptPositionTools();
        propertiesToolBar = createPropertyTool();
    }

    /** creates the audio file toolbar.
     * @return the generated toolbar
     */
    private JToolBar createAudioFileTools() {
        // create ToolBar for the controll of audio files ...
        try {
            // open button
            openAudioButton = new JButton("", parent.createImageIcon("openAudio_s.gif"));
            // Both the icon and this string come from the parent; if either call throws, the catch
            // below ends the program.
            openAudioButton.setToolTipText(parent.getString("openAudioFile"));
            openAudioButton.addActionListener(parent);

            openAudioButton.setFocusable(true);
            openAudioButton.setMaximumSize(new Dimension(22,22));
            // Maximum and preferred size are both set, so the toolbar cannot stretch the button
            // beyond 22 by 22.
            openAudioButton.setPreferredSize(new Dimension(22,22));
        } catch (Exception e) {
            System.err.println("Error: Creation of audioFileToolBar failed (language or image file corrupt!?)");
            e.printStackTrace();
            // Any failure while building a toolbar terminates the whole process with status 0
            // instead of showing a partial toolbar.
            System.exit(0);
        }

        JToolBar toolbar = new JToolBar();
        toolbar.add(openAudioButton);
        return toolbar;
    }


    /** creates the transcript file toolbar
     * @return the generated toolbar
     */
    private JToolBar createTranscriptFileTools() {
        // create ToolBar for the controll of transcript files ...
        try {
            // new button
            newTranscriptButton = new JButton("", parent.createImageIcon("new_s.gif"));
            newTranscriptButton.setToolTipText(parent.getString("newTranscript"));
            newTranscriptButton.addActionListener(parent);
            // New and open notify both the parent and the text pane, so each can react to the same
            // click.
            newTranscriptButton.addActionListener(parent.getTextPane());

            newTranscriptButton.setFocusable(true);
            newTranscriptButton.setMaximumSize(new Dimension(22,22));
            newTranscriptButton.setPreferredSize(new Dimension(22,22));

            // open button
            openTranscriptButton = new JButton("", parent.createImageIcon("open_s.gif"));
            openTranscriptButton.setToolTipText(parent.getString("openTranscript"));
            openTranscriptButton.addActionListener(parent);
            openTranscriptButton.addActionListener(parent.getTextPane());

            openTranscriptButton.setFocusable(true);
            openTranscriptButton.setMaximumSize(new Dimension(22,22));
            openTranscriptButton.setPreferredSize(new Dimension(22,22));

            // save button
            saveTranscriptButton = new JButton("", parent.createImageIcon("save_s.gif"));
            saveTranscriptButton.setToolTipText(parent.getString("saveTranscript"));
            // Save is handled by the text pane alone; the parent is not registered here.
            saveTranscriptButton.addActionListener(parent.getTextPane());

            saveTranscriptButton.setFocusable(true);
            saveTranscriptButton.setMaximumSize(new Dimension(22,22));
            saveTranscriptButton.setPreferredSize(new Dimension(22,22));
        } catch (Exception e) {
            System.err.println("Error: Creation of transcriptFileToolBar failed (language or image file corrupt!?)");
            e.printStackTrace();
            System.exit(0);
        }

        JToolBar toolbar = new JToolBar();
        toolbar.add(newTranscriptButton);
        toolbar.add(openTranscriptButton);
        toolbar.add(saveTranscriptButton);
        return toolbar;
    }
    
    /**
     * Builds a one-button toolbar with a text label instead of an icon, so it is made 100 pixels
     * wide rather than 22.
     */
    private JToolBar createPropertyTool() {
        try {
			// properties button
			propertiesButton = new JButton(parent.getString("properties"));
			propertiesButton.setToolTipText(parent.getString("properties"));
			propertiesButton.addActionListener(parent);

			propertiesButton.setFocusable(true);
			propertiesButton.setMaximumSize(new Dimension(100,22));
			propertiesButton.setPreferredSize(new Dimension(100,22));
		} catch (Exception e) {
			System.err.println("Error: Creation of transcriptEditToolBar failed (language or image file corrupt!?)");
			e.printStackTrace();
			System.exit(0);
		}
	    JToolBar toolbar = new JToolBar();
	    toolbar.add(propertiesButton);
	    return toolbar;
    }



    /** creates the transcript edit toolbar
     * @return the generated toolbar
     */
    private JToolBar createTranscriptEditTools() {
        // create ToolBar for the controll of transcript editing ...
        try {
            // cut button
            cutButton = new JButton("", parent.createImageIcon("cut_s.png"));
            cutButton.setToolTipText(parent.getString("cut"));
            cutButton.addActionListener(parent.getTextPane());

            cutButton.setFocusable(true);
            cutButton.setMaximumSize(new Dimension(22,22));
            cutButton.setPreferredSize(new Dimension(22,22));
            // Clipboard buttons start disabled; setEnabledElements never touches them, so they
            // stay disabled until other code enables them through their getters.
            cutButton.setEnabled(false);

            // copy button
            copyButton = new JButton("", parent.createImageIcon("copy_s.gif"));
            copyButton.setToolTipText(parent.getString("copy"));
            copyButton.addActionListener(parent.getTextPane());

            copyButton.setFocusable(true);
            copyButton.setMaximumSize(new Dimension(22,22));
            copyButton.setPreferredSize(new Dimension(22,22));
            copyButton.setEnabled(false);

            // paste button
            pasteButton = new JButton("", parent.createImageIcon("paste_s.gif"));
            pasteButton.setToolTipText(parent.getString("paste"));
            pasteButton.addActionListener(parent.getTextPane());

            pasteButton.setFocusable(true);
            pasteButton.setMaximumSize(new Dimension(22,22));
            pasteButton.setPreferredSize(new Dimension(22,22));
            pasteButton.setEnabled(false);
        } catch (Exception e) {
            System.err.println("Error: Creation of transcriptEditToolBar failed (language or image file corrupt!?)");
            e.printStackTrace();
            System.exit(0);
        }

        JToolBar toolbar = new JToolBar();
        toolbar.add(cutButton);
        toolbar.add(copyButton);
        toolbar.add(pasteButton);
        return toolbar;
    }

    /** creates the transcript undo/redo toolbar
     * @return the generated toolbar
     */
    private JToolBar createTranscriptUndoTools() {
        // create ToolBar for the controll of transcript undo ...
        try {
            // undo button
            undoButton = new JButton("", parent.createImageIcon("undo_s.gif"));
            undoButton.setToolTipText(parent.getString("undo"));
            undoButton.addActionListener(parent);
            // Undo and redo notify both the parent and the text pane, and start disabled like the
            // clipboard buttons.
            undoButton.addActionListener(parent.getTextPane());

            undoButton.setFocusable(true);
            undoButton.setMaximumSize(new Dimension(22,22));
            undoButton.setPreferredSize(new Dimension(22,22));
            undoButton.setEnabled(false);

            // redo button
            redoButton = new JButton("", parent.createImageIcon("redo_s.gif"));
            redoButton.setToolTipText(parent.getString("redo"));
            redoButton.addActionListener(parent);
            redoButton.addActionListener(parent.getTextPane());

            redoButton.setFocusable(true);
            redoButton.setMaximumSize(new Dimension(22,22));
            redoButton.setPreferredSize(new Dimension(22,22));
            redoButton.setEnabled(false);

        } catch (Exception e) {
            System.err.println("Error: Creation of transcriptUndoToolBar failed (language or image file corrupt!?)");
            e.printStackTrace();
            System.exit(0);
        }

        JToolBar toolbar = new JToolBar();
        toolbar.add(undoButton);
        toolbar.add(redoButton);
        return toolbar;
    }

    /** creates the transcript font selection toolbar
     * @return the generated toolbar
     */
    private JToolBar createTranscriptFontSelectionTools() {
        // create ToolBar for the controll of transcript fonts ...
        try {
            // The renderer set here makes every entry display in its own font.
            fontComboBox = new JComboBox();
            fontComboBox.setRenderer(new FontComboItemRenderer());
            fontComboBox.setToolTipText(parent.getString("font"));

            fontComboBox.setMaximumSize(new Dimension(150,22));
            fontComboBox.setPreferredSize(new Dimension(150,22));

            // The names come from the fonts installed on the running machine, so the list differs
            // between systems.
            String[] avialableFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            // add all available fonts to the font combobox ...
            for(int i = 0; i < avialableFonts.length; i++) {
                fontComboBox.addItem(avialableFonts[i]);
            }

            fontSizeComboBox = new JComboBox();
            fontSizeComboBox.setToolTipText(parent.getString("textSize"));
            fontSizeComboBox.addActionListener(parent.getTextPane());
            fontSizeComboBox.addMouseListener(parent.getTextPane());

            fontSizeComboBox.setMaximumSize(new Dimension(50,22));
            fontSizeComboBox.setPreferredSize(new Dimension(50,22));

            // Adds the sizes 8 through 48 inclusive, 41 entries, stored as strings rather than
            // numbers.
            for(int i = 8; i < 49; i++)
                fontSizeComboBox.addItem(new String(i + ""));

        } catch (Exception e) {
            System.err.println("Error: Creation of transcriptFontSelectionToolBar failed (language or image file corrupt!?)");
            e.printStackTrace();
            System.exit(0);
        }


        JToolBar toolbar = new JToolBar();
        toolbar.add(fontComboBox);
        toolbar.add(fontSizeComboBox);
        return toolbar;
    }


    /** creates the transcript font format toolbar
     * @return the generated toolbar
     */
    private JToolBar createTranscriptFontFormatTools() {
        // create ToolBar for the controll of transcript fonts ...
        try {
            // StyledEditorKit actions apply their style to the text component that last had focus,
            // not to a fixed pane, which is why these buttons end up non-focusable.
            Action action;

            action = new StyledEditorKit.BoldAction();
            // The button's text becomes the parent's mnemonic for bold in upper case; a mnemonic
            // of b gives the label B.
            action.putValue(Action.NAME,  Character.toUpperCase(parent.getMnemonic("bold")) + "");
            boldButton = new JToggleButton(action);
            boldButton.setToolTipText(parent.getString("bold"));

            boldButton.setFocusable(true);
            boldButton.setMaximumSize(new Dimension(22,22));
            boldButton.setFont(new Font("Arial",Font.BOLD, 14));
            boldButton.setPreferredSize(new Dimension(22,22));
            // This later false overrides the true set above, so clicking the button leaves focus,
            // and the style target, in the text editor.
            boldButton.setFocusable(false);

            action = new StyledEditorKit.ItalicAction();
            action.putValue(Action.NAME, Character.toUpperCase(parent.getMnemonic("italic")) + "");
            italicButton = new JToggleButton(action);
            italicButton.setToolTipText(parent.getString("italic"));

            italicButton.setFocusable(true);
            italicButton.setMaximumSize(new Dimension(22,22));
            italicButton.setFont(new Font("Arial",Font.ITALIC, 14));
            italicButton.setPreferredSize(new Dimension(22,22));
            italicButton.setFocusable(false);

            action = new StyledEditorKit.UnderlineAction();
            // Swing renders a label starting with html as HTML, which underlines the letter itself
            // so the button previews its effect.
            action.putValue(Action.NAME, "<html><u>" + Character.toUpperCase(parent.getMnemonic("underlined")) + "</u></html>");
            underlinedButton = new JToggleButton(action);
            underlinedButton.setToolTipText(parent.getString("underlined"));

            underlinedButton.setFocusable(true);
            underlinedButton.setMaximumSize(new Dimension(22,22));
            underlinedButton.setFont(new Font("Arial",Font.PLAIN, 14));
            underlinedButton.setPreferredSize(new Dimension(22,22));
            underlinedButton.setFocusable(false);


            colorButton = new JColorButton();
            // Only the text pane listens to this button; the color strip changes only when
            // something calls setColor.
            colorButton.addActionListener(parent.getTextPane());
            colorButton.setToolTipText(parent.getString("colorButtonTooltip"));

            colorButton.setFocusable(true);
            colorButton.setMaximumSize(new Dimension(22,22));
            colorButton.setFont(new Font("Arial",Font.BOLD, 14));
            colorButton.setPreferredSize(new Dimension(22,22));
            colorButton.setText("A");
            // The letter A is drawn in gray, while the strip below it shows the chosen color.
            colorButton.setForeground(Color.gray);
            // Non-focusable for the same reason as the style buttons: a click must not take focus
            // away from the text.
            colorButton.setFocusable(false);

        } catch (Exception e) {
            System.err.println("Error: Creation of transcriptFontFormatToolBar failed (language or image file corrupt!?)");
            e.printStackTrace();
            System.exit(0);
        }

        JToolBar toolbar = new JToolBar();
        toolbar.add(boldButton);
        toolbar.add(italicButton);
        toolbar.add(underlinedButton);
        toolbar.add(colorButton);
        return toolbar;
    }

    /** creates the transcript position toolbar
     * @return the generated toolbar
     */
    private JToolBar createTranscriptPositionTools() {
        // create ToolBar for the controll of transcript positions ...
        try {
            // paste position button
            pastePositionButton = new JButton(parent.getString("pastePosition") +
                    " " + KeyEvent.getKeyText(parent.getKey("pastePosition")));
            pastePositionButton.setToolTipText(parent.getString("pastePosition"));
            pastePositionButton.addActionListener(parent.getTextPane());

            pastePositionButton.setFocusable(true);
            pastePositionButton.setMaximumSize(new Dimension(110,22));
            pastePositionButton.setPreferredSize(new Dimension(110,22));

            // auto timestamp button
            autoTimeStampButton = new JToggleButton(parent.getString("autoTimeStamp"));
            autoTimeStampButton.setToolTipText(parent.getString("autoTimeStampTooltip"));
            autoTimeStampButton.addActionListener(parent.getTextPane());

            autoTimeStampButton.setFocusable(true);
            autoTimeStampButton.setMaximumSize(new Dimension(110,22));
            autoTimeStampButton.setPreferredSize(new Dimension(110,22));
            // Starts in the saved timestamp-at-enter setting, so the toggle reflects the
            // properties before any click.
            autoTimeStampButton.setSelected(parent.getProperties().getTimestampAtEnter());
            autoTimeStampButton.setFocusable(false);

            // synch mode button
            synchButton = new JToggleButton(parent.getString("synchMode"));
            synchButton.setToolTipText(parent.getString("synchModeTooltip"));
            synchButton.addActionListener(parent.getTextPane());

            synchButton.setFocusable(true);
            synchButton.setMaximumSize(new Dimension(80,22));
            synchButton.setPreferredSize(new Dimension(80,22));
            // Likewise starts in the saved synchronous-mode setting.
            synchButton.setSelected(parent.getProperties().getSynchronousMode());
            synchButton.setFocusable(false);
        } catch (Exception e) {
            System.err.println("Error: Creation of transcriptPositionToolBar failed (language or image file corrupt!?)");
            e.printStackTrace();
            System.exit(0);
        }

        JToolBar toolbar = new JToolBar();
        toolbar.add(pastePositionButton);
        // Separators keep the three position controls visually apart within one toolbar.
        toolbar.addSeparator();
        toolbar.add(autoTimeStampButton);
        toolbar.addSeparator();
        toolbar.add(synchButton);
        return toolbar;
    }


    /** returns a JPanel which is ready to insert to a frame. Sets a
     * ToolBarLayout manager.
     * @return a JPanel which contains all toolbars
     */
    public JPanel getAllToolBars() {
        // build the JPanel which contains all toolbars ...
        JPanel panel = new JPanel();
        // The panel order set here differs from creation order and decides where each toolbar
        // appears; ToolBarLayout arranges them.
        panel.setLayout(new ToolBarLayout());
        // A Swing component has only one parent, so calling this method again moves the same
        // toolbars into the new panel and empties the earlier one.
        panel.add(audioFileToolBar);
        panel.add(transcriptFileToolBar);
        panel.add(propertiesToolBar);
        panel.add(transcriptPositionToolBar);
        panel.add(transcriptEditToolBar);
        panel.add(transcriptUndoToolBar);
        panel.add(transcriptFontSelectionToolBar);
        panel.add(transcriptFontFormatToolBar);
        return panel;
    }

    /**
     * Needs a constructed GuiToolBars, since it reads the static buttons, and a non-null state,
     * since it calls equals on it.
     */
    public static void setEnabledElements(GuiPlayer.State state) {
        if(state.equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) {
            // With no audio loaded, positions and timestamps cannot refer to anything, so all
            // three position controls are turned off.
            pastePositionButton.setEnabled(false);

            synchButton.setEnabled(false);
            autoTimeStampButton.setEnabled(false);

        } else if(state.equals(GuiPlayer.State.STOPPED) || state.equals(GuiPlayer.State.PAUSED)) {
            // Stopped or paused enables all three controls again.
            pastePositionButton.setEnabled(true);

            synchButton.setEnabled(true);
            autoTimeStampButton.setEnabled(true);

        } else if(state.equals(GuiPlayer.State.PLAYING)) {

            // While playing, synchButton is left untouched and keeps whatever enabled state it had
            // before; it is only switched in the two branches above.
            pastePositionButton.setEnabled(true);

            autoTimeStampButton.setEnabled(true);
        }
    }


    /**
     * Each getter returns the component from the latest construction, or null if no GuiToolBars
     * has been built yet.
     */
    public static JToolBar getAudioFileToolBar() {
        return audioFileToolBar;
    }

    public static JToolBar getTranscriptEditToolBar() {
        return transcriptEditToolBar;
    }

    public static JToolBar getTranscriptFileToolBar() {
        return transcriptFileToolBar;
    }

    public static JToolBar getTranscriptFontFormatToolBar() {
        return transcriptFontFormatToolBar;
    }

    public static JToolBar getTranscriptFontSelectionToolBar() {
        return transcriptFontSelectionToolBar;
    }

    public static JToolBar getTranscriptPositionToolBar() {
        return transcriptPositionToolBar;
    }

    public static JToolBar getTranscriptUndoToolBar() {
        return transcriptUndoToolBar;
    }

    /**
     * Button getters let other code enable, disable or inspect these buttons, for example
     * clipboard and undo buttons, which start disabled.
     */
    public static JButton getOpenAudioButton() {
        return openAudioButton;
    }

    public static JButton getNewTranscriptButton() {
        return newTranscriptButton;
    }

    public static JButton getOpenTranscriptButton() {
        return openTranscriptButton;
    }

    public static JButton getSaveTranscriptButton() {
        return saveTranscriptButton;
    }

    public static JButton getCopyButton() {
        return copyButton;
    }

    public static JButton getCutButton() {
        return cutButton;
    }

    public static JButton getPasteButton() {
        return pasteButton;
    }

    public static JButton getRedoButton() {
        return redoButton;
    }

    public static JButton getUndoButton() {
        return undoButton;
    }

    public static JButton getPastePositionButton() {
        return pastePositionButton;
    }


    /**
     * The toggle getters expose the selection state, which other code can read or set to match the
     * text under the caret.
     */
    public static JToggleButton getBoldButton() {
        return boldButton;
    }

    public static JToggleButton getItalicButton() {
        return italicButton;
    }

    public static JToggleButton getUnderlinedButton() {
        return underlinedButton;
    }

    public static JColorButton getColorButton() {
        return colorButton;
    }

    /**
     * The combos hold strings, so the size combo returns values such as 12 as a string, not an
     * integer.
     */
    public static JComboBox getFontSizeComboBox() {
        return fontSizeComboBox;
    }

    public static JComboBox getFontComboBox() {
        return fontComboBox;
    }

    public static JToggleButton getAutoTimeStampButton() {
        return autoTimeStampButton;
    }

    public static JToggleButton getSynchButton() {
        return synchButton;
    }


    /** get the properties button
     * @return the properties button
     */
    public static JButton getPropertiesButton() {
		// There is no getter for the properties toolbar itself; it is reachable only through the
		// panel from getAllToolBars.
		return propertiesButton;
    }
}
