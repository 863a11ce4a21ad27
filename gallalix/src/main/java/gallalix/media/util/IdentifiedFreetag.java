/*
 * Read-only view that splits a free tag's key=value text at the first '='; a text without '='
 * becomes the key, and the value stays null.
 */
package gallalix.media.util;

public class IdentifiedFreetag extends Tag {
	private Tag tag;
	public IdentifiedFreetag(Tag tag) {
		this.tag=tag;
		String text=tag.getText();
		if(text==null)text="";
		int pos=0;
		pos = text.indexOf('=');
		if (pos == -1)
			key = text;
		else
			key = text.substring(0, pos);
		if (pos != -1)
			this.text = text.substring(pos+1, text.length());
		type=tag.getType();
	}
	public Tag getTag(){
		return tag;
	}
}
