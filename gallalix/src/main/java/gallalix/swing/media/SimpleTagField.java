package gallalix.swing.media;

import gallalix.media.util.ChangeableTag;
import gallalix.media.util.Tag;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Tag field provides a simple way to change the contents of a
 * ChangeableTag, and to see it.
 */
public class SimpleTagField
  extends JTextField
{
  // --------------------------------------------------------- Variables

  /**
   * The tag that is holded by the field.
   */
  private Tag tag;

  /**
   * If true then the field is used as a numeric field depending
   * on the tag automatically.
   */
  private boolean automatic = true;

  /**
   * If true then the field is a numeric field.
   */
  private boolean isNumeric;

  /**
   * If true then the field is used as a text field, and the
   * user is able to change the text.
   */
  private boolean isText;


  // -------------------------------------------------------- Constructor

  /**
   * Constructs a SimpleTagField.
   */
  public SimpleTagField(int columns) {
    super(columns);
    PlainDocument pdocument = new PlainDocument() {
	public void insertString(int offs, String text, AttributeSet attr)
	  throws BadLocationException {
	  // If any character is not 0 to 9, the whole insert is dropped, including pasted text.
	  if (isNumeric) {
	    for (int i = 0; i < text.length(); i++) {
	      char ch = text.charAt(i);
	      if ((ch < '0')||(ch > '9'))
		return;
	    }
	  }
	  // If the tag is changeable with a maximum length, then we must
	  // check the input, so that the field does not contain more char
	  // then supported.
	  if ((getTag() != null)&&
	      (tag instanceof ChangeableTag)&&
	      (((ChangeableTag)getTag()).getMaxLength() < (getLength() + text.length()))&&
	      (((ChangeableTag)getTag()).getMaxLength() != 0)) {
	    // The text is cut so the document holds exactly the tag's maximum length. For example,
	    // with a maximum of 4, a length of 3 and an insert of "ab", only "a" is kept. A maximum of
	    // 0 means there is no limit.
	    text = text.substring(0, ((ChangeableTag)getTag()).getMaxLength() - getLength());
	  }
	  super.insertString(offs, text, attr);
	}
      };

    pdocument.addDocumentListener(new DocumentListener() {
	void textChanged() {
	  // instanceof is false for null, so when this test passes the null check below is always
	  // true.
	  if (tag instanceof ChangeableTag) {
	    // Pass the new text of the field to the tag.
	    String text = getText();
	    if (tag != null) {
	      // Example: with a fixed maximum of 4, the text "ab" is passed to the tag as "ab  ".
	      if ((!((ChangeableTag)tag).changeableLength())&&
		  (getText().length() < ((ChangeableTag)tag).getMaxLength())) {
		// A tag with a fixed length needs the text padded with
		// spaces up to its maximum length. If the tag is changeable
		// over the length, then we must not add spaces to the end
		// of the text.
		while (text.length() < ((ChangeableTag)tag).getMaxLength()) {
		  text += " ";
		}
	      }
	      // If the tag refuses the text, the field keeps showing it anyway.
	      try {
		((ChangeableTag)tag).setText(text);
	      } catch (gallalix.media.MediaException e) {
		// It is only important that we handle the exception, it
		// does not matters what we do with it.
	      }
	    }
	  }
	}

	// All three document events run the same sync, so every edit is written straight to the tag.
	public void changedUpdate(DocumentEvent e) {
	  textChanged();
	}

	public void insertUpdate(DocumentEvent e) {
	  textChanged();
	}

	public void removeUpdate(DocumentEvent e) {
	  textChanged();
	}
      });
    setDocument(pdocument);
    // The field stays read-only until setTag is given a tag whose changeableTag() returns true.
    setEditable(false);
  }

  /**
   * Sets the given tag. The tag is used to change the alphanumeric text
   * contained in this field.
   */
  public void setTag(Tag tag) {
    // The tag is stored only after setText, so the document listener writes neither the emptied
    // field nor the trimmed text into it; in automatic mode the numeric filter of an earlier tag
    // is lifted first, so the text of this one is shown even if it contains non-digits.
    this.tag = null;
    if (automatic)
      isNumeric = false;
    if (tag == null) {
      setEditable(false);
      setText("");
      return;
    }
    // In automatic mode the field settings depend on the information
    // returned by the tag.
    if (tag.getText() != null) {
      // we have to remove the trailing spaces of the text, because we must
      // only represent the text not the binary length of the tag
      int del = 0;
      String text = tag.getText();
      // Only trailing spaces are removed; if the text is all spaces, the result is empty.
      for (int i = text.length() - 1;(i > -1)&&(text.charAt(i) == ' ');i--) {
	del++;
      }
      text = text.substring(0, text.length() - del);
      setText(text);
    }
    else
      setText("");
    this.tag = tag;

    // If a tag is changeable, then we mark the document as changeable.
    // See the documentation about the tag to get more details about
    // changeable tags.
    if (!(tag instanceof ChangeableTag)) {
      setEditable(false);
    } else {
      if (!((ChangeableTag)tag).changeableTag())
	setEditable(false);
      else
	setEditable(true);
    }

    // The numeric flag is set only after setText, so the current text of the tag is shown even if
    // it contains non-digits.
    if (automatic) {
      // getKey() must not return null, or this call throws.
      if (tag.getKey().equals("tracknumber")) {
	// A tracknumber can only be a number, so the text field
	// becomes a 'numeric' field.
	isNumeric = true;
	isText = false;
      } else {
	isNumeric = false;
	isText = true;
      }
    } else {
      // When automatic mode is off, the mode chosen with setNumerically stays.
      isText = !isNumeric;
    }
  }

  /**
   * Sets this field to the <I>automatically</I> mode. If <B>true</B>
   * then the tag settings are followed automatically.
   */
  public void setAutomatically(boolean automatic) {
    this.automatic = automatic;
  }

  /**
   * Returns <B>true</B> if the field settings depends on the tag settings.
   */
  public boolean changeAutomatically() {
    return automatic;
  }

  /**
   * Returns <B>true</B> if the field contains a alphanumeric text.
   */
  public boolean isTextField() {
    return isText;
  }

  /**
   * Returns <B>true</B> if the field only contains numbers.
   */
  public boolean isNumericField() {
    return isNumeric;
  }

  /**
   * Sets the field to a <I>numeric</I> field. If this is set to
   * <B>false</B> then the field is a text field.
   */
  public void setNumerically(boolean num) {
    isNumeric = num;
    if (isNumeric)
      isText = false;
    else
      isText = true;
  }

  /**
   * Returns the tag that is handled by the field.
   */
  public Tag getTag() {
    return tag;
  }
}
