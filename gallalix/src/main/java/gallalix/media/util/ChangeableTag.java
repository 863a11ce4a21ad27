/*
 * Tag whose text can be edited under a length rule held in maxlen. A value of -2 forbids any
 * change, -1 keeps the current length fixed, 0 allows any length, and a positive value is an upper
 * bound. setText applies these rules in order before it stores the new text.
 */
package gallalix.media.util;

import gallalix.media.MediaException;

public class ChangeableTag extends Tag {
	protected int maxlen;
	protected ChangeableTag() {}
	public ChangeableTag(String key, String text, int type, int maxlen) {
		super(key, text, type);
		// A fixed-length tag needs a text to take its length from.
		if (maxlen == -1 && text == null)
			throw new IllegalArgumentException("option -1 and text==null");
		if (maxlen < -2)
			throw new IllegalArgumentException();
		this.maxlen = maxlen;
	}
	/**
	 * @return if the tag haven't a fixed length, the method returns the current text-length.
	 */
	public int getMaxLength() {
		// Under -1 or -2 the current text length is returned, 0 for a null text.
		if (maxlen > -1)
			return maxlen;
		else
			return text == null ? 0 : text.length();
	}

	public boolean changeableTag() {
		if (maxlen != -2)
			return true;
		else
			return false;
	}

	public boolean changeableLength() {
		if (maxlen > -1)
			return true;
		else
			return false;
	}

	public void setText(String text) throws MediaException {
		if (maxlen == -2)
			throw new MediaException("not changeable");
		if (maxlen == -1 && text == null)
			throw new IllegalArgumentException("option -1 and text==null");
		if (text == null) {
			this.text = null;
			return;
		}
		// Example: with maxlen -1 and text "abc", "xyz" is accepted but "ab" is rejected.
		if (maxlen == -1 && this.text.length() != text.length())
			throw new MediaException("text length not changeable");
		// With maxlen 0 this bound is skipped, so a text of any length passes.
		if (text.length() > maxlen && maxlen > 0)
			throw new MediaException("length out of bounds");
		this.text = text;
	}
}
