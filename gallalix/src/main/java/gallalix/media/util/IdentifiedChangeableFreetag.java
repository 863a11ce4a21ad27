/*
 * Views a free tag whose text has the form key=value as a separate key and value, and writes each
 * edit back to the wrapped tag as one key=value string. The wrapped tag's length rule covers the
 * whole string, so the key and the '=' use up part of the room left for the value.
 */
package gallalix.media.util;

import gallalix.media.MediaException;

public class IdentifiedChangeableFreetag extends ChangeableTag {
	private ChangeableTag ctag;
	protected int maxlen;
	public IdentifiedChangeableFreetag(ChangeableTag ctag) {
		this.ctag = ctag;
		this.maxlen = ctag.maxlen;
		String text = ctag.getText();
		if (text == null)
			text = "";
		int pos = 0;
		// Only the first '=' splits: "a=b=c" gives key "a" and value "b=c", and a text without '='
		// becomes the key with a null value.
		pos = text.indexOf('=');
		if (pos == -1)
			key = text;
		else
			key = text.substring(0, pos);
		if (pos != -1)
			this.text = text.substring(pos + 1, text.length());
		else
			this.text = null;
		type = ctag.getType();
	}
	

	public ChangeableTag getChangeableTag() {
		return ctag;
	}
	
	public int getMaxLength() {
		if (maxlen > -1) {
			// This is the room left for the value: maxlen 20 and key "mood" give 20-1-4=15.
			if (maxlen - 1 - key.length() >= 0)
				return maxlen - 1 - key.length();
			else
				return 0;
		} else
			// a value that is still null has the length 0
			return text == null ? 0 : text.length();
	}

	public boolean changeableTag() {
		// With maxlen 5 and key "abcd" no room is left for a value, so the tag counts as not
		// changeable.
		if (maxlen == -2)
			return false;
		else if (maxlen == 0 || maxlen - 1 - key.length() > 0)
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

	public void setKey(String fkey) throws MediaException {
		if (maxlen == -1 && fkey.length() != key.length()) {
			throw new MediaException("key length not changeable");
		}
		if (maxlen == -2)
			throw new MediaException("not changeable");
		if (maxlen > 0) {
			if (text != null) {
				if ((fkey.length() + 1 + text.length()) > maxlen)
					throw new MediaException("length out of bounds");
			} else if ((fkey.length() + 1) > maxlen) {
				throw new MediaException("length out of bounds");
			}
		}
		key = fkey;
		if (text != null)
			ctag.setText(fkey + "=" + text);
		else
			ctag.setText(fkey + "=");
	}
	public void setText(String ntext) throws MediaException {
		if (maxlen == -1) {
			if (text == null) {
				if (ntext.length() != 0)
					throw new MediaException("text length not changeable");
			} else if (ntext.length() != text.length())
				throw new MediaException("text length not changeable");
		}
		if (maxlen == -2)
			throw new MediaException("not changeable");
		if (maxlen > 0) {
			if ((key.length() + 1 + ntext.length()) > maxlen)
				throw new MediaException("length out of bounds");
		}
		text = ntext;
		ctag.setText(key + "=" + text);
	}
}
