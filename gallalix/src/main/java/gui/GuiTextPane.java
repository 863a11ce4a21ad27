/*
 * Builds a styled transcript editor with a paragraph-number gutter, and drives the shared toolbar
 * and menu controls and the parent's audio player from it. Caret, key, mouse, focus and document
 * events from the text pane all come back to this object. It keeps cut, copy, paste, undo and redo
 * enablement and the font widgets in step with the caret, and marks the text unsaved on edits.
 * Enter inserts newlines with optional timestamps. Clicking a "#hh:mm:ss#" or "#hh:mm:ss-d#" token
 * spools the player there. In synchronous mode, setTranscriptPosition scrolls the text to follow
 * playback.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.UndoManager;

/**
 * actionPerformed tells toolbar buttons, menu items and combo boxes apart only by comparing the
 * event source with the GuiToolBars and GuiMenuBar getters; update() detaches and reattaches this
 * object on the two font combo boxes.
 */
public class GuiTextPane  extends JPanel implements CaretListener, ComponentListener, AdjustmentListener, ActionListener, DocumentListener, KeyListener, MouseListener, FocusListener {
	/**
	 * This is the display/textedit Panel of TranskriberAT, it is the first aggregation level, the parent is the Gui class itself
	 **/
  private Gui parent;
  
  /**
   * Created in createTextParagraphCombination, so it is null until the constructor has called
   * that; NumberingPanel.paint and every handler read it.
   */
  private javax.swing.JTextPane textPane;
  /**
   * Gutter repainted from the text pane's paint override; its height is kept equal to the text
   * pane's in componentResized.
   */
  private NumberingPanel paragraphNumeration;
  private JSplitPane splitPane;
  /**
   * Its vertical scroll bar is the master: adjustmentValueChanged copies its value to the gutter's
   * scroll bar.
   */
  private JScrollPane scrollPaneForText;
  /**
   * Both scroll bars are hidden, so this pane only moves when the text pane's scroll bar moves.
   */
  private JScrollPane scrollPaneForParagraphNumeration;
  
  /**
   * Draws paragraph numbers by mapping document offsets of the text pane to view coordinates, so
   * the numbers line up with wrapped text and varying font sizes.
   */
  @SuppressWarnings("serial")
  private class NumberingPanel extends JPanel {
	  /**
	   * The width of 40 matches the split pane's divider location and the width forced in
	   * componentResized.
	   */
	  public NumberingPanel() {
		  // Set the size of the numbering panel
		  setPreferredSize(new Dimension(40,40));
	  }
	  
	  /**
	   * Number 1 always goes at the document start. After that, for each paragraph element it
	   * looks at the first character of the next element. Trace with the threshold at 0 and text
	   * "a\n\nb\nc": element "a\n" is followed by '\n', so count becomes 1. Element "\n" is
	   * followed by 'b', so 2 is drawn beside "b". Element "b\n" is followed by 'c', so 3 is drawn
	   * beside "c". The last element's end lies past the text, so getText throws and nothing is
	   * drawn for it.
	   */
	  public void paint(Graphics g) {
		  super.paint(g);
		  g.setColor(Color.BLACK);
		  // A 12-point font, so the baseline offset of 12 added below puts each number roughly on
		  // its line's text.
		  Font font = new Font("Arial", Font.PLAIN, 12);
		  g.setFont(font);
		  javax.swing.text.Element root = textPane.getDocument().getDefaultRootElement();
		  // Counts the paragraph elements of a styled document, not visual rows, so wrapped lines
		  // get one number.
		  int lines = root.getElementCount();
		  
		  // Workaround for the case if text begins with empty rows, otherwise the first numeration would be missed
		  try {
			// Numbers are right-aligned 10 pixels from the gutter's right edge.
			Rectangle r = textPane.modelToView(root.getStartOffset());
			g.drawString(Integer.toString(1), this.getWidth() - 10 - g.getFontMetrics().stringWidth(Integer.toString(1)), (int)(r.getY() + 12));
		  } catch (BadLocationException e) {}
		  
		  
		  // Counts consecutive elements that are followed by a blank line; -1 marks "draw a number
		  // here".
		  int count = 0; // numbers how many continous "\n" in the input
		  // Starts at 2 because 1 has already been drawn at the document start.
		  int number = 2;
		  for (int i = 0; i < lines; i++) {
			  int endOffset = root.getElement(i).getEndOffset();
			  try {
				// The end offset of element i is the start of element i+1, so this reads that
				// paragraph's first character; code 10 is '\n', meaning the next paragraph is
				// empty.
				int value = textPane.getDocument().getText(endOffset, 1).charAt(0);
				if (value == 10) {
					count++;	
				} else {
					// A non-empty paragraph gets a number only if at least
					// paragraphNumberingAfterEmptyRows empty ones came before it; with the
					// threshold at 0 this always holds.
					if (count >= paragraphNumberingAfterEmptyRows) count = -1; else count = 0;
				}
				if (count == -1) {
					count = 0;
					// The number is placed at the y position of the paragraph that starts at
					// endOffset.
					Rectangle r = textPane.modelToView(endOffset);
					g.drawString(Integer.toString(number), this.getWidth() - 10 - g.getFontMetrics().stringWidth(Integer.toString(number)), (int)(r.getY() + 12));
					number++;
				}
			} catch (BadLocationException e) {
			}
		  }
	  }
  }
  
  /**
   * Records every undoable edit of the current document; the limit is set to 40 in the
   * constructor, and reset discards the edits and attaches it to the new document.
   */
  private UndoManager undomanager = new UndoManager();
  /**
   * Minimum number of preceding empty paragraphs before NumberingPanel draws a number; 0 numbers
   * every non-empty paragraph.
   */
  private int paragraphNumberingAfterEmptyRows = 0;
  /**
   * reset sets this to 0 so the next changedUpdate is swallowed and the flag returns to 1; while
   * it is 1, attribute changes mark the text unsaved.
   */
  private int dirtyhack = 1;
  /**
   * Counts text pane paints so the gutter is repainted on every fifth one.
   */
  private int anotherDirtyhack = 0; // yet another hack
  
  /**
   * Kept in step with the foreground colour at the caret by update(), so the dialog opens on the
   * current colour.
   */
  private JColorChooser colorChooser;
  private JDialog colorDialog;	
    
  /**
   * parent must be assigned before createTextParagraphCombination runs, because that method
   * registers parent as a key listener and the Enter action reads parent's properties.
   */
  public GuiTextPane(Gui parent) {
    this.parent = parent;
    this.setLayout(new java.awt.BorderLayout());
    this.add(createTextParagraphCombination(), java.awt.BorderLayout.CENTER);
    // At most 40 edits can be undone; older ones are dropped.
    undomanager.setLimit(40);
   
    // Initialize the Color Chooser
    colorChooser = new JColorChooser();
    
    colorChooser.setLocale(Locale.ENGLISH);
    
    // Runs on the dialog's OK button. With a null event, the StyledEditorKit action applies the
    // chosen foreground to the most recently focused text component, whether that is the selection
    // or the input attributes.
    ActionListener okColorChooserListener = new ActionListener() {
    	public void actionPerformed(ActionEvent evt) {
    		GuiToolBars.getColorButton().setColor(colorChooser.getColor());
    		
    		Action action = new StyledEditorKit.ForegroundAction("FONT_SIZE_"+colorChooser.getColor(), colorChooser.getColor());
			action.actionPerformed(null);
    	}
    };
    // Modal dialog; Cancel has no handler, so it just closes and changes nothing.
    colorDialog = JColorChooser.createDialog(
    		this,
    		parent.getString("chooseColor"),
    		true,
    		colorChooser,
    		okColorChooserListener, // OK button handler
    		null); // no CANCEL button handler
    
    // Centres the dialog over the parent window, using the parent's position and size at
    // construction time.
    colorDialog.setLocation(new Point((int)parent.getLocation().getX() + (parent.getWidth()/2) - (colorDialog.getWidth()/2), (int)parent.getLocation().getY() + (parent.getHeight()/2) - (colorDialog.getHeight()/2)));
    colorDialog.setLocale(Locale.ENGLISH);
    
    this.setVisible(true);
  }
  
  /**
   * Builds the text pane with its listeners and Enter binding, wraps it and the gutter in scroll
   * panes, and returns a split pane with a fixed 40-pixel gutter on the left.
   */
  @SuppressWarnings("serial")
  private JSplitPane createTextParagraphCombination() {
	    JPanel panel = new JPanel();
	    // The overridden paint keeps the gutter's numbers in step with text changes and scrolling.
	    textPane = new JTextPane() {
	    	public void paint(Graphics g) {
	    		super.paint(g);
	    		anotherDirtyhack++;
	    		// The counter wraps at 1000, a multiple of 5, so the every-fifth-paint rhythm is
	    		// not broken by the reset.
	    		if (anotherDirtyhack % 5 == 0) paragraphNumeration.repaint();
	    		if (anotherDirtyhack == 1000) anotherDirtyhack = 0;
	    	}
	    };
	    textPane.addCaretListener(this);
	    textPane.addComponentListener(this);
	    textPane.addKeyListener(this);
	    textPane.addFocusListener(this);
	    // Undo edits go straight to undomanager; undo and redo enablement is refreshed in
	    // keyReleased and in the undo/redo branches of actionPerformed.
	    textPane.getDocument().addUndoableEditListener(undomanager);
	    textPane.getDocument().addDocumentListener(this);
	    textPane.addCaretListener(this);
	    textPane.addMouseListener(this);
	    // The parent window also receives the text pane's key events, besides this object.
	    textPane.addKeyListener(parent);
	    
	    // Replaces Enter's default newline insertion. It inserts an optional timestamp before the
	    // break, one or two newlines depending on the double-enter property, and an optional
	    // timestamp at the start of the new paragraph.
	    KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	    Action myEnterAction = new AbstractAction() {
	    	public void actionPerformed(ActionEvent event) {	
				if (parent.getProperties().getTimestampAtEnter()) insertActualAudioPosition(null);				
				// Goes through insertString, so a selection is replaced and the newline takes the
				// current input attributes.
				if (parent.getProperties().getDoubleEnter()) insertString("\n\n", false, false);
				else insertString("\n", false, false);
				if (parent.getProperties().getTimestampAtParagraphBeginning()) insertActualAudioPosition(null);			
			}    	
	    };
	    // Bound in the default WHEN_FOCUSED input map, so it only acts while the text pane has
	    // focus.
	    textPane.getInputMap().put(enterStroke, myEnterAction);
	    
	    scrollPaneForText = new JScrollPane(textPane);
	    // Lets adjustmentValueChanged mirror text scrolling into the gutter.
	    scrollPaneForText.getVerticalScrollBar().addAdjustmentListener(this);
	    scrollPaneForText.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    scrollPaneForText.setFocusable(false);
	    scrollPaneForText.setBorder(null);
	    
	    paragraphNumeration = new NumberingPanel();
		scrollPaneForParagraphNumeration = new JScrollPane(paragraphNumeration);
		scrollPaneForParagraphNumeration.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneForParagraphNumeration.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPaneForParagraphNumeration.setBorder(null);
		scrollPaneForParagraphNumeration.setFocusable(false);
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPaneForParagraphNumeration, scrollPaneForText);
		// Maps F8 to a key with no registered action, so F8 no longer triggers the split pane's
		// own divider binding.
		splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F8"), new Object());
		// A zero-size divider at 40 pixels keeps the gutter width fixed and stops the user from
		// dragging it.
		splitPane.setDividerSize(0);
		splitPane.setDividerLocation(40);
		splitPane.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		scrollPaneForParagraphNumeration.setPreferredSize(new Dimension(40,splitPane.getHeight()));
		scrollPaneForText.setPreferredSize(new Dimension(splitPane.getWidth()-40,splitPane.getHeight()));
		panel.add(splitPane);
		panel.setPreferredSize(this.getPreferredSize());
		return splitPane;
  }

  /**
   * Reads the formatting at the caret and pushes it into the toolbar controls; it also enables cut
   * and copy only while text is selected.
   */
  private void update() {
		if (this.textPane.getSelectedText() != null) {
			GuiToolBars.getCutButton().setEnabled(true);
			GuiToolBars.getCopyButton().setEnabled(true);
			GuiMenuBar.getCutTranscriptMenuItem().setEnabled(true);
			GuiMenuBar.getCopyTranscriptMenuItem().setEnabled(true);
		} else {
			GuiToolBars.getCutButton().setEnabled(false);
			GuiToolBars.getCopyButton().setEnabled(false);
			GuiMenuBar.getCutTranscriptMenuItem().setEnabled(false);
			GuiMenuBar.getCopyTranscriptMenuItem().setEnabled(false);
		}
		// The caret mark is the selection anchor; without a selection it equals the caret
		// position.
		Element elementAtCaret = textPane.getStyledDocument().getCharacterElement(textPane.getCaret().getMark());
		AttributeSet attributeSetAtCaret = textPane.getInputAttributes();
		// At the very end of the document there is no character to inspect, so the input
		// attributes are used. Otherwise the character at the mark is used, and with a selection,
		// the character at its start.
		if (textPane.getCaret().getMark() < textPane.getStyledDocument().getLength()){
			elementAtCaret = textPane.getStyledDocument().getCharacterElement(textPane.getCaret().getMark());
			attributeSetAtCaret = elementAtCaret.getAttributes();
		}
		if (textPane.getSelectedText() != null) {
			elementAtCaret = textPane.getStyledDocument().getCharacterElement(textPane.getSelectionStart());
			attributeSetAtCaret = elementAtCaret.getAttributes();
		}
		
		// The listener is detached while the selection is set programmatically, so actionPerformed
		// does not re-apply the font to the text just because the caret moved.
		GuiToolBars.getFontComboBox().removeActionListener(this);
		GuiToolBars.getFontComboBox().setSelectedItem(StyleConstants.getFontFamily(attributeSetAtCaret));
		GuiToolBars.getFontComboBox().setFont(new java.awt.Font(StyleConstants.getFontFamily(attributeSetAtCaret), 0, 11));
		GuiToolBars.getFontComboBox().addActionListener(this);
		
		GuiToolBars.getFontSizeComboBox().removeActionListener(this);
		// The size is selected as its string form, the same form actionPerformed later parses back
		// with Integer.parseInt.
		GuiToolBars.getFontSizeComboBox().setSelectedItem(""+StyleConstants.getFontSize(attributeSetAtCaret));
		GuiToolBars.getFontSizeComboBox().addActionListener(this);
		
		boolean tempBold = StyleConstants.isBold(attributeSetAtCaret);
		boolean tempItalic = StyleConstants.isItalic(attributeSetAtCaret);
		boolean tempUnderlined = StyleConstants.isUnderline(attributeSetAtCaret);
		
		if (tempBold) {
			GuiToolBars.getBoldButton().setSelected(true);
		} else {
			GuiToolBars.getBoldButton().setSelected(false);
		}
		if (tempItalic) {
			GuiToolBars.getItalicButton().setSelected(true);
		} else {
			GuiToolBars.getItalicButton().setSelected(false);
		}
		if (tempUnderlined) {
			GuiToolBars.getUnderlinedButton().setSelected(true);
		} else {
			GuiToolBars.getUnderlinedButton().setSelected(false);
		}
		
		// Both the colour button and the chooser take the caret's foreground, so the dialog opens
		// on it.
		GuiToolBars.getColorButton().setColor(StyleConstants.getForeground(attributeSetAtCaret));
		colorChooser.setColor(StyleConstants.getForeground(attributeSetAtCaret));
		
  }
  
  /**
   * Every caret move, including those from clicks, typing and inserts, refreshes the toolbar
   * state.
   */
  public void caretUpdate(CaretEvent event) {
		this.update();
  }

  /**
   * Resizing the text pane gives the gutter the same height and copies the scroll range and
   * position, so the numbers drawn for lower paragraphs stay reachable and aligned.
   */
  public void componentResized(ComponentEvent event) {
		Object source = event.getSource();
		if (source == textPane) {
			paragraphNumeration.setPreferredSize(new Dimension(40, this.textPane.getHeight()));	
			paragraphNumeration.setSize(40, this.textPane.getHeight());
			scrollPaneForParagraphNumeration.getVerticalScrollBar().setMaximum(scrollPaneForText.getVerticalScrollBar().getMaximum());
			scrollPaneForParagraphNumeration.getVerticalScrollBar().setValue(scrollPaneForText.getVerticalScrollBar().getValue());
		}
  }

  public void componentMoved(ComponentEvent event) { }

  public void componentShown(ComponentEvent event) { }

  public void componentHidden(ComponentEvent event) { }

  /**
   * Only the text pane's vertical scroll bar is listened to; the gutter follows it one way.
   */
  public void adjustmentValueChanged(AdjustmentEvent event) {
	  Object source = event.getSource();
	  if (source == scrollPaneForText.getVerticalScrollBar()) {
		  scrollPaneForParagraphNumeration.getVerticalScrollBar().setValue(scrollPaneForText.getVerticalScrollBar().getValue());
	  }
  }
  
  /**
   * Only the input attributes change, so the size applies to text typed or inserted afterwards,
   * not to already selected text.
   */
  public void setTextSize(int textSize) {
		MutableAttributeSet attributeSet;
		attributeSet = textPane.getInputAttributes();
		String selectedName = null;
		if(textPane.getSelectedText()!=null) 
		  selectedName = textPane.getSelectedText();	
		StyleConstants.setFontSize(attributeSet, textSize);
  }	
  
  /**
   * Replaces any selection with string at the caret, using the current input attributes. Bold and
   * italic are switched on only for this insertion and switched back off afterwards if they were
   * off before; they are never switched off if already on.
   */
  public void insertString(String string, boolean bold, boolean italic) {
		int selectionBegin = 0;
		int selectionEnd = 0;
		DefaultStyledDocument styledDocument;
		MutableAttributeSet attributeSetAtCaret;
		String selectedText = textPane.getSelectedText();
		selectionBegin = textPane.getSelectionStart();
		selectionEnd = textPane.getSelectionEnd();
		// The cast requires the document to be a DefaultStyledDocument or a subclass of it.
		styledDocument = (DefaultStyledDocument) textPane.getDocument();
		attributeSetAtCaret = textPane.getInputAttributes();
		
		// The selection is removed first so the inserted text replaces it at the caret, which the
		// removal leaves at the selection start.
		if (selectedText != null)  {
			try {
				styledDocument.remove(selectionBegin, selectionEnd - selectionBegin);
			} catch (BadLocationException r) { };
		}
		
		// The previous bold and italic state is saved so only the flags turned on here are cleared
		// again after the insert.
		boolean tempBold = StyleConstants.isBold(attributeSetAtCaret);
		boolean tempItalic = StyleConstants.isItalic(attributeSetAtCaret);
		
		if (bold) StyleConstants.setBold(attributeSetAtCaret, true); 
		if (italic) StyleConstants.setItalic(attributeSetAtCaret, true); 

		try {
			styledDocument.insertString(textPane.getCaretPosition(), string, attributeSetAtCaret);
		} catch (BadLocationException r) {}
		
		if (!tempBold && bold) StyleConstants.setBold(textPane.getInputAttributes(), false);
		if (!tempItalic && italic) StyleConstants.setItalic(textPane.getInputAttributes(), false);
		
		// Returns focus to the text pane, since toolbar and menu actions also call this.
		textPane.requestFocus(true);
	}
   
  /**
   * Test filler of printable ASCII codes 33 to 124. After indices 100, 200 and so on (i > 50 skips
   * index 0) it adds a blank line; length 250 gives two breaks, after the 101st and 201st
   * characters.
   */
  public void fillTextPanePerRandom(int length) {
		Random generator = new Random();
		String temp = new String();
		for (int i = 0; i < length; i++) {
			// nextInt(92) yields 0..91, so characters range from '!' (33) to '|' (124).
			temp += (char) (generator.nextInt(92) + 33);
			if (i % 100 == 0 && i > 50) {
				temp += "\n\n";	
			}
		}
		this.insertString(temp, false, false);	
	}

	
  /**
   * Inserts the current player position between '#' signs, only when an audio file is loaded. A
   * non-null argument wraps it as " (name #pos# )", taking the name from the parent's current
   * audio file, not from the argument. With no audio and a null argument an empty string is
   * inserted.
   */
  public void insertActualAudioPosition(File file) {
		String insertString = "";
		if (file != null) {
			insertString += " ("+parent.getIo().getActualAudioFile().getName();
		}
		if (!parent.getGuiPlayer().getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) {
			insertString += " #"+GuiCenter.getPositionStr()+"# ";
		}
		if (file != null) {
			insertString += ")";
		}
		insertString(insertString, false, false);		
  }
  
  /**
   * Restores the default font family and size from the properties in both the toolbar combos and
   * the input attributes, so only text typed afterwards is affected.
   */
  public void resetFont() {
		GuiToolBars.getFontComboBox().setSelectedItem(parent.getProperties().getFontFamily());
		GuiToolBars.getFontComboBox().setFont(new java.awt.Font(parent.getProperties().getFontFamily(), 0, 11));
		GuiToolBars.getFontSizeComboBox().setSelectedItem(""+parent.getProperties().getFontSize());
		StyleConstants.setFontFamily(textPane.getInputAttributes(), parent.getProperties().getFontFamily());
		StyleConstants.setFontSize(textPane.getInputAttributes(), parent.getProperties().getFontSize());
		this.textPane.requestFocus();	
  }
  
  /**
   * With empty true, installs a fresh styled document and clears the title and text file. With
   * false, it keeps the document that openTextFile just loaded. In both cases it starts a new undo
   * history, marks the text saved, turns on timestamps at Enter and turns off synchronous mode.
   */
  public void reset(boolean empty) {
		if (empty) {		
			Document document = new DefaultStyledDocument();
			// An opened HTML transcript leaves an HTMLEditorKit, which takes only HTML documents.
			textPane.setEditorKit(new StyledEditorKit());
			textPane.setDocument(document);
			parent.setTitle("", parent.getIo().getActualAudioFile(), null);	
			parent.getIo().setActualTextFile(null);
		}

		undomanager.discardAllEdits();
		// The listeners are attached to whichever document is current; a new document carries
		// none.
		textPane.getDocument().addUndoableEditListener(undomanager);
		textPane.getDocument().addDocumentListener(this);
		GuiToolBars.getUndoButton().setEnabled(false);
		GuiToolBars.getRedoButton().setEnabled(false);
		// Marks the text saved before the change event that dirtyhack = 0 below swallows.
		parent.getIo().setTextSaved(true);
		
		// Timestamp at Enter and synchronous mode exclude each other, as the toolbar branches in
		// actionPerformed also enforce.
		parent.getProperties().setTimestampAtEnter(true);
		GuiToolBars.getAutoTimeStampButton().setSelected(true);
		
		parent.getProperties().setSynchronousMode(false);
		GuiToolBars.getSynchButton().setSelected(false);
		// Swallows the next changedUpdate, so a single attribute change right after loading or
		// resetting does not mark the text unsaved.
		dirtyhack = 0;	 
  }
  
  /**
   * Handles every toolbar button, menu item and combo box by its source. Each branch tests a
   * different control, so at most one runs per event.
   */
  public void actionPerformed(ActionEvent event) { 
		Object source = event.getSource();
		if (source == GuiToolBars.getNewTranscriptButton() || source == GuiMenuBar.getNewTranscriptMenuItem()) {
			if (!parent.getIo().isTextSaved()) {
				// OK_CANCEL dialogs return OK_OPTION, which has the same value (0) as YES_OPTION,
				// so OK confirms discarding unsaved text.
				int i = JOptionPane.showConfirmDialog(this, parent.getString("newEditorQuestion"), parent.getString("open"), JOptionPane.OK_CANCEL_OPTION);
				if (i == JOptionPane.YES_OPTION) reset(true);
			} else
				reset(true);
		}
		if (source == GuiToolBars.getOpenTranscriptButton() || source == GuiMenuBar.getOpenTranscriptMenuItem()) {
			if (!parent.getIo().isTextSaved()) {
				int i = JOptionPane.showConfirmDialog(this, parent.getString("newEditorQuestion"), parent.getString("open"), JOptionPane.OK_CANCEL_OPTION);
				if (i == JOptionPane.YES_OPTION) {
					// reset(false) runs only when openTextFile reports success, so a cancelled or
					// failed open leaves the undo history and flags as they were.
					if (parent.getIo().openTextFile(textPane, null)) reset(false);
				}
			} else if (parent.getIo().openTextFile(textPane, null)) reset(false);
		}
		if (source == GuiToolBars.getSaveTranscriptButton() || source == GuiMenuBar.getSaveTranscriptMenuItem()) {
			parent.getIo().saveTextFile(textPane);
		}
		if (source == GuiMenuBar.getSaveAsTranscriptMenuItem()) {
			parent.getIo().saveTextFileAs(textPane);
		}
		
		// The four recent-transcript menu items map to indices 0 to 3 of the stored list and
		// follow the same confirm-then-open pattern.
		if (source == GuiMenuBar.getLastOpenedTranscriptMenuItem0()) {
			if (!parent.getIo().isTextSaved()) {
				int i = JOptionPane.showConfirmDialog(this, parent.getString("newEditorQuestion"), parent.getString("open"), JOptionPane.OK_CANCEL_OPTION);
				if (i == JOptionPane.YES_OPTION) {
					if (parent.getIo().openTextFile(textPane, new File(parent.getProperties().getLastTranscriptFile(0)))) reset(false);
				}
			} else if (parent.getIo().openTextFile(textPane, new File(parent.getProperties().getLastTranscriptFile(0)))) reset(false);	
		}
		if (source == GuiMenuBar.getLastOpenedTranscriptMenuItem1()) {
			if (!parent.getIo().isTextSaved()) {
				int i = JOptionPane.showConfirmDialog(this, parent.getString("newEditorQuestion"), parent.getString("open"), JOptionPane.OK_CANCEL_OPTION);
				if (i == JOptionPane.YES_OPTION) {
					if (parent.getIo().openTextFile(textPane, new File(parent.getProperties().getLastTranscriptFile(1)))) reset(false);
				}
			} else if (parent.getIo().openTextFile(textPane, new File(parent.getProperties().getLastTranscriptFile(1)))) reset(false);		
		}
		if (source == GuiMenuBar.getLastOpenedTranscriptMenuItem2()) {
			if (!parent.getIo().isTextSaved()) {
				int i = JOptionPane.showConfirmDialog(this, parent.getString("newEditorQuestion"), parent.getString("open"), JOptionPane.OK_CANCEL_OPTION);
				if (i == JOptionPane.YES_OPTION) {
					if (parent.getIo().openTextFile(textPane, new File(parent.getProperties().getLastTranscriptFile(2)))) reset(false);
				}
			} else if (parent.getIo().openTextFile(textPane, new File(parent.getProperties().getLastTranscriptFile(2)))) reset(false);		
		}
		if (source == GuiMenuBar.getLastOpenedTranscriptMenuItem3()) {
			if (!parent.getIo().isTextSaved()) {
				int i = JOptionPane.showConfirmDialog(this, parent.getString("newEditorQuestion"), parent.getString("open"), JOptionPane.OK_CANCEL_OPTION);
				if (i == JOptionPane.YES_OPTION) {
					if (parent.getIo().openTextFile(textPane, new File(parent.getProperties().getLastTranscriptFile(3)))) reset(false);
				}
			} else if (parent.getIo().openTextFile(textPane, new File(parent.getProperties().getLastTranscriptFile(3)))) reset(false);
		}
		// After cut or copy the clipboard holds text, so paste is enabled without checking the
		// clipboard.
		if (source == GuiToolBars.getCutButton() || source == GuiMenuBar.getCutTranscriptMenuItem()) {
			textPane.cut();
			GuiToolBars.getPasteButton().setEnabled(true);
			GuiMenuBar.getPasteTranscriptMenuItem().setEnabled(true);
		}
		if (source == GuiToolBars.getCopyButton() || source == GuiMenuBar.getCopyTranscriptMenuItem()) {
			textPane.copy();   
			GuiToolBars.getPasteButton().setEnabled(true);
			GuiMenuBar.getPasteTranscriptMenuItem().setEnabled(true);
		}
		if (source == GuiToolBars.getPasteButton() || source == GuiMenuBar.getPasteTranscriptMenuItem()) textPane.paste();   
		
		// After an undo, redo becomes available; once nothing is left to undo, the undo controls
		// are disabled.
		if (source == GuiToolBars.getUndoButton() || source == GuiMenuBar.getUndoTranscriptMenuItem()) {
			if (undomanager.canUndo()) {
				undomanager.undo();
				GuiToolBars.getRedoButton().setEnabled(true);
				GuiMenuBar.getRedoTranscriptMenuItem().setEnabled(true);
			}
			if (!undomanager.canUndo()) {
				GuiToolBars.getUndoButton().setEnabled(false);
				GuiMenuBar.getUndoTranscriptMenuItem().setEnabled(false);
			}
		}
		if (source == GuiToolBars.getRedoButton() || source == GuiMenuBar.getRedoTranscriptMenuItem()) {
			if (undomanager.canRedo()) {
				undomanager.redo();
				GuiToolBars.getUndoButton().setEnabled(true);
				GuiMenuBar.getUndoTranscriptMenuItem().setEnabled(true);
			}
			if (!undomanager.canRedo()) {
				GuiToolBars.getRedoButton().setEnabled(false);
				GuiMenuBar.getRedoTranscriptMenuItem().setEnabled(false);
			}
		}
		
		// Also fires when update() is not running, for example when the user picks a family;
		// update() detaches this listener while it sets the combo itself.
		if (source == GuiToolBars.getFontComboBox()) { //  -- Font family
			String newFont = GuiToolBars.getFontComboBox().getSelectedItem().toString();
			GuiToolBars.getFontComboBox().setFont(new java.awt.Font(newFont, 0, 11));
			textPane.requestFocus();
			// With a null event the StyledEditorKit action applies to the most recently focused
			// text component, so it affects the text pane's selection or input attributes.
			Action action = new StyledEditorKit.FontFamilyAction("FONT_FAMILY_"+newFont, newFont);
			action.actionPerformed(null);
		}
		if (source == GuiToolBars.getFontSizeComboBox()) { //  -- Font size
			textPane.requestFocus();
			// A non-numeric combo entry would throw NumberFormatException here.
			int newSize = Integer.parseInt(GuiToolBars.getFontSizeComboBox().getSelectedItem().toString());
			Action action = new StyledEditorKit.FontSizeAction("FONT_SIZE_"+newSize, newSize);
			action.actionPerformed(null);
		}
	
		// Opens the modal colour dialog; the colour is applied by its OK listener set up in the
		// constructor.
		if (source == GuiToolBars.getColorButton()) { // -- Font color
			colorDialog.setVisible(true);
		}
		
		if (source == GuiMenuBar.getPasteAudioPositionMenuItem() || source == GuiToolBars.getPastePositionButton()) insertActualAudioPosition(null);
		if (source == GuiMenuBar.getPasteAudioPositionAndFileMenuItem()) insertActualAudioPosition(parent.getIo().getActualAudioFile());
		
		// Turning on timestamps at Enter turns off synchronous mode; turning them off leaves
		// synchronous mode as it is.
		if (source == GuiToolBars.getAutoTimeStampButton()) {
			if (GuiToolBars.getAutoTimeStampButton().isSelected()) { // timestamp on enter
				parent.getProperties().setTimestampAtEnter(true);
				parent.getProperties().setSynchronousMode(false);
				GuiToolBars.getSynchButton().setSelected(false);
			}
			else {
				parent.getProperties().setTimestampAtEnter(false);
			}
		}
		
		// Turning on synchronous mode turns off timestamps at Enter and scrolls at once to the
		// player's current position.
		if (source == GuiToolBars.getSynchButton()) { // synchronous mode
			if (GuiToolBars.getSynchButton().isSelected()) { 	// active
				parent.getProperties().setSynchronousMode(true);
				parent.getProperties().setTimestampAtEnter(false);
				GuiToolBars.getAutoTimeStampButton().setSelected(false);
				setTranscriptPosition((int)parent.getGuiPlayer().getPosition());
			}
			else {
				parent.getProperties().setSynchronousMode(false);
			}
		}
	}

  /**
   * Any insertion or removal, including ones made by undo or redo, marks the text unsaved.
   */
  public void insertUpdate(DocumentEvent event) {
		parent.getIo().setTextSaved(false);
  }

  public void removeUpdate(DocumentEvent event) {
		parent.getIo().setTextSaved(false);
  }

  /**
   * Attribute-only changes mark the text unsaved, except the first one after reset, which just
   * rearms the flag.
   */
  public void changedUpdate(DocumentEvent event) {
		if (dirtyhack == 1)	parent.getIo().setTextSaved(false);
		else dirtyhack = 1;
  }

  
  public void keyTyped(KeyEvent event) { }

  /**
   * Alt+digit inserts one of ten stored editor strings, using the stored bold flag and never
   * italic.
   */
  public void keyPressed(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Equality means only Alt on its own qualifies; Alt with Shift or Ctrl is ignored.
		if (event.getModifiers() == ActionEvent.ALT_MASK) {
			if (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) {
				// ActionEvent.ALT_MASK is 8 and VK_0 is 48, so the index is keyCode - 48. For
				// example, Alt+3 gives 51 + 8 - 56 = 3, so indices run 0 to 9.
				String tempString = new String(parent.getProperties().getEditorString(keyCode + event.getModifiers() - 56));
				char[] test = tempString.toCharArray();
				String newString = "";
				for (int i = 0; i < test.length; i++) {
					int j = (int)test[i];
					
					// Code 92 is a backslash: the two characters backslash and 'n' become a real
					// newline, so "A\nB" stored literally inserts A, a line break and B. Other
					// backslashes are kept.
					if (j == 92 && i + 1 < test.length && test[i+1] == 'n') {
						newString += '\n';
						i++;
					} else {
						newString += (char)j;
					}
				}
				insertString(newString, parent.getProperties().getEditorStringBold(), false);
			} 
		}
  }

  /**
   * Undo and redo availability can change with any keystroke, so the controls are re-synchronised
   * after each key release.
   */
  public void keyReleased(KeyEvent event) {
		@SuppressWarnings("unused")
		int keyCode = event.getKeyCode();
		if (undomanager.canUndo()) {
			GuiToolBars.getUndoButton().setEnabled(true);
			GuiMenuBar.getUndoTranscriptMenuItem().setEnabled(true);
		} else {
			GuiToolBars.getUndoButton().setEnabled(false);
			GuiMenuBar.getUndoTranscriptMenuItem().setEnabled(false);
		}
		if (undomanager.canRedo()) {
			GuiToolBars.getRedoButton().setEnabled(true);
			GuiMenuBar.getRedoTranscriptMenuItem().setEnabled(true);
		} else {
			GuiToolBars.getRedoButton().setEnabled(false);
			GuiMenuBar.getRedoTranscriptMenuItem().setEnabled(false);
		}
		if (event.getSource() == textPane) this.update();
  }

  /**
   * A single left click, with an audio file set, looks for timestamp tokens within 10 characters
   * on either side of the caret and spools the player to them. It starts playback only if the
   * player reports a loaded file.
   */
  public void mouseClicked(MouseEvent event) {
		if (event.getClickCount() == 1 && event.getButton() == MouseEvent.BUTTON1 && parent.getIo().getActualAudioFile() != null) {
			int cursorPosition = textPane.getCaretPosition();
			try {
				String tmp = textPane.getDocument().getText(0, textPane.getDocument().getLength());
				// The window is clamped to the text bounds and holds at most 20 characters, so a
				// 12-character "#hh:mm:ss-d#" stamp is found only when the caret is close to it.
				int l = cursorPosition - 10;
				int r = cursorPosition + 10;
				if (l < 0) l = 0;
				if (r > tmp.length()) r = tmp.length();
				// The text is split only on spaces, so a stamp at the start of a paragraph keeps
				// its leading newline, which the alternative patterns accept and the substring
				// then strips.
				StringTokenizer t = new StringTokenizer(tmp.substring(l, r), " ");
				while (t.hasMoreTokens()) {
					// Each matching token spools the player in turn, so with two stamps in the
					// window the later one decides.
					String tk = t.nextToken();
					// Check if audio jump
					if (tk.matches("\\#\\d\\d:\\d\\d:\\d\\d-\\d\\#") || tk.matches("\\\n\\#\\d\\d:\\d\\d:\\d\\d-\\d\\#")) {
						if (tk.charAt(0) == '\n') tk = tk.substring(1);
						// The delimiter string is a set of the characters '#', ':' and '-', so the
						// four numbers come out in order.
						StringTokenizer t2 = new StringTokenizer(tk, "##:-");
						// Milliseconds: "#01:02:03-4#" gives 3600000 + 120000 + 3000 + 400 =
						// 3723400.
						int time = (
								Integer.parseInt(t2.nextToken())*3600000 +	// Hours
								Integer.parseInt(t2.nextToken())*60000 +  	// Minutes 
								Integer.parseInt(t2.nextToken())*1000 + 	// Seconds
								Integer.parseInt(t2.nextToken())*100);		// 1/10 Seconds
						parent.getGuiPlayer().spool(time);	
						if (!parent.getGuiPlayer().getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) parent.getGuiPlayer().play();
					} else if (tk.matches("\\#\\d\\d:\\d\\d:\\d\\d\\#") || tk.matches("\\\n\\#\\d\\d:\\d\\d:\\d\\d\\#")) {
						if (tk.charAt(0) == '\n') tk = tk.substring(1);
						// Same parse without the tenth-of-a-second part.
						StringTokenizer t2 = new StringTokenizer(tk, "##:");
						// Seconds are summed and scaled: "#00:01:30#" gives (0 + 60 + 30) * 1000 =
						// 90000 ms.
						int time = (
								Integer.parseInt(t2.nextToken())*3600 +	// Hours
								Integer.parseInt(t2.nextToken())*60 +  	// Minutes
								Integer.parseInt(t2.nextToken()))*
								1000;									// Seconds
						parent.getGuiPlayer().spool(time);	
						if (!parent.getGuiPlayer().getState().equals(GuiPlayer.State.NO_AUDIO_FILE_LOADED)) parent.getGuiPlayer().play();
					}
				}
			} catch (BadLocationException exception) {
				if (this.parent.isPrintStackTrace()) exception.printStackTrace();
			}
		}
		if (event.getSource() == textPane) this.update();
  }

  public void mousePressed(MouseEvent event) { }

  public void mouseReleased(MouseEvent event) { }

  public void mouseEntered(MouseEvent event) { }

  public void mouseExited(MouseEvent event) { }

  /**
   * On focus, paste is enabled when the system clipboard holds non-empty text and disabled when it
   * holds no text flavour; empty text leaves the controls unchanged.
   */
  public void focusGained(FocusEvent event) {
		Object source = event.getSource();
		if (source == textPane) {
			Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable transfer = sysClip.getContents(null);
			try {
				String data = (String) transfer.getTransferData(DataFlavor.stringFlavor);
				if (data != null && !data.equals("")) {	
					GuiToolBars.getPasteButton().setEnabled(true);
					GuiMenuBar.getPasteTranscriptMenuItem().setEnabled(true);
				}
			} catch (UnsupportedFlavorException exception) {
				GuiToolBars.getPasteButton().setEnabled(false);
				GuiMenuBar.getPasteTranscriptMenuItem().setEnabled(false);
	    } catch (IOException exception) {
				GuiToolBars.getPasteButton().setEnabled(false);
				GuiMenuBar.getPasteTranscriptMenuItem().setEnabled(false);
			}
		}
  }

  public void focusLost(FocusEvent event) { }
  
  public JTextPane getTextPane() { return textPane; }

  /**
   * s is a player position in milliseconds. Only in synchronous mode, it walks the paragraphs and
   * compares s with each timestamp. If s lies between the previous paragraph's last stamp and a
   * stamp here, it centres the end of this paragraph in the viewport when the span runs above or
   * below the visible area.
   */
  public void setTranscriptPosition(int s) {
	if (parent.getProperties().getSynchronousMode()) {
		Element root = textPane.getDocument().getDefaultRootElement();
		try {
			textPane.modelToView(root.getStartOffset());
		} catch (BadLocationException e) {}
		  
		// Counts paragraph elements, not visual lines.
		int lines = root.getElementCount();
		  
		// timeOld is the last stamp seen up to the end of the previous paragraph; it starts at 0,
		// so the first stamp covers positions from 0.
		int timeOld = 0;	  
		int time = 0;
		int startOffsetOld = 0;
		
		// Checked only by the outer loop, so a paragraph with an out-of-order stamp is still
		// finished before the walk stops.
		boolean cont = true;	// workaround if timestamp is not right (out of order)
		
		for (int i = 0; i < lines && cont; i++) {
			int startOffset = root.getElement(i).getStartOffset();
			int endOffset = root.getElement(i).getEndOffset();
			try {
				// Default delimiters split on all whitespace, newlines included.
				StringTokenizer t = new StringTokenizer(textPane.getDocument().getText(startOffset, endOffset-startOffset));
				while (t.hasMoreTokens()) {
						String tk = t.nextToken();
						// Check if audio jump
						if (tk.matches("\\#\\d\\d:\\d\\d:\\d\\d-\\d\\#") || tk.matches("\\\n\\#\\d\\d:\\d\\d:\\d\\d-\\d\\#")) {
							if (tk.charAt(0) == '\n') tk = tk.substring(1);
							StringTokenizer t2 = new StringTokenizer(tk, "##:-");
							// Same millisecond arithmetic as in mouseClicked.
							time = (
									Integer.parseInt(t2.nextToken())*3600000 +	// Hours
									Integer.parseInt(t2.nextToken())*60000 +  	// Minutes 
									Integer.parseInt(t2.nextToken())*1000 + 	// Seconds
									Integer.parseInt(t2.nextToken())*100);		// 1/10 Seconds
							// A stamp more than 6 s earlier than the previous one ends the walk.
							// For example, 20000 followed by 2000 gives 20000 > 8000, so it stops.
							if (timeOld > time + 6000) {
								cont = false;
							}
							
							// The range is inclusive: with the previous stamp at 10000 and this
							// one at 20000, any s from 10000 to 20000 triggers the scroll check.
							if (s >= timeOld && s <= time) {
								Rectangle recStartOffset = textPane.modelToView(startOffsetOld);
								Rectangle recEndOffset = textPane.modelToView(endOffset);
								// Scrolls when the previous paragraph starts above the view or
								// this paragraph ends below it. Either way the new position
								// centres this paragraph's end vertically.
								if (recStartOffset.getY() < this.scrollPaneForText.getViewport().getViewPosition().getY()) {
									this.scrollPaneForText.getViewport().setViewPosition(
											new Point(0, (int) recEndOffset.getY() - (scrollPaneForText.getHeight()/2))
											);
								}
								if (recEndOffset.getY() > this.scrollPaneForText.getViewport().getViewPosition().getY() + scrollPaneForText.getHeight()) {
									this.scrollPaneForText.getViewport().setViewPosition(
											new Point(0, (int) recEndOffset.getY() - (scrollPaneForText.getHeight()/2))
											);
								}
							}
						} else if (tk.matches("\\#\\d\\d:\\d\\d:\\d\\d\\#") || tk.matches("\\\n\\#\\d\\d:\\d\\d:\\d\\d\\#")) {
							if (tk.charAt(0) == '\n') tk = tk.substring(1);
							StringTokenizer t2 = new StringTokenizer(tk, "##:");
							time = (
									Integer.parseInt(t2.nextToken())*3600 +	// Hours
									Integer.parseInt(t2.nextToken())*60 +  	// Minutes
									Integer.parseInt(t2.nextToken()))*
									1000;									// Seconds
							// Same out-of-order cut-off for stamps without tenths.
							if (timeOld > time + 6000) {
								cont = false;
							}
							if (s >= timeOld && s <= time) {
								Rectangle recStartOffset = textPane.modelToView(startOffsetOld);
								Rectangle recEndOffset = textPane.modelToView(endOffset);
								if (recStartOffset.getY() < this.scrollPaneForText.getViewport().getViewPosition().getY()) {
									this.scrollPaneForText.getViewport().setViewPosition(
											new Point(0, (int) recEndOffset.getY() - (scrollPaneForText.getHeight()/2))
											);
								}
								if (recEndOffset.getY() > this.scrollPaneForText.getViewport().getViewPosition().getY() + scrollPaneForText.getHeight()) {
									this.scrollPaneForText.getViewport().setViewPosition(
											new Point(0, (int) recEndOffset.getY() - (scrollPaneForText.getHeight()/2))
											);
								}
							}
						}				
				}
			} catch (BadLocationException e) {}
			
			// Carried into the next paragraph as the start of the span to keep visible.
			startOffsetOld = startOffset;
			// time keeps its last value when a paragraph has no stamp, so stampless paragraphs
			// extend the previous span.
			timeOld = time;
		}
	}
  }
  
}
