/*
 * Tag made of a key, a text and a type. The key must be non-null and the type non-negative, while
 * the text may be null, which toString prints as "key=".
 */
package gallalix.media.util;

public class Tag {
	protected String key = null;
	protected String text = null;
	/**
	 * A tag built with the protected constructor keeps TYPE_UNKNOWN unless a subclass sets the
	 * type.
	 */
	protected int type = TYPE_UNKNOWN;
	public static final int TYPE_TECHNICAL = 0;
	public static final int TYPE_TRACKINFO = 1;
	public static final int TYPE_UNKNOWN = 2;

	protected Tag() {
	}

	public Tag(String k, String text, int type) {
		if (type < 0)
			throw new IllegalArgumentException();
		if (k == null)
			throw new IllegalArgumentException();
		this.text = text;
		this.type = type;
		this.key = k;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public String toString() {
		if (text == null)
			return key + "=";
		return key + "=" + text;
	}
}
