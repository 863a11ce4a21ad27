/*
 * Holds tags in one list and looks them up by key. getTags collects every tag with the key, while
 * getTag and the named getters take the first match. Subclasses fill tlist and report the type and
 * modus.
 */
package gallalix.media.util;

import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class Tags {
	protected URL turl;
	protected LinkedList tlist = new LinkedList();

	protected Tag[] getTags(String key) {
		LinkedList temp = new LinkedList();
		Iterator it = tlist.iterator();
		while (it.hasNext()) {
			Tag tag = (Tag) it.next();
			if (tag.getKey().equals(key))
				temp.add(tag);
		}
		Tag[] tags = new Tag[0];
		tags = (Tag[]) temp.toArray(tags);
		// No match gives null rather than an empty array, so getTag can test for null.
		if (tags.length == 0)
			return null;
		return tags;
	}

	public abstract int getType();

	public abstract int getModus();

	public URL getPath() {
		return turl;
	}

	public Tag getAuthor() {
		return getTag("author");
	}

	public Tag getName() {
		return getTag("name");
	}

	public Tag getCopyright() {
		return getTag("copyright");
	}

	public Tag getVersion() {
		return getTag("version");
	}

	public Tag getLicense() {
		return getTag("license");
	}

	public Tag getOrganization() {
		return getTag("organization");
	}

	public Tag getDescription() {
		return getTag("description");
	}

	public Tag getDate() {
		return getTag("date");
	}

	public Tag getLocation() {
		return getTag("location");
	}

	public Tag getContact() {
		return getTag("contact");
	}

	public Tag[] getFreeTags() {
		return getTags("freetag");
	}

	/**
	 * Returns the internal list itself, so tags added through it are found by later lookups.
	 */
	public LinkedList getList() {
		return tlist;
	}

	public Tag getTag(String k) {
		Tag[] tags = getTags(k);
		if (tags == null)
			return null;
		else
			return tags[0];
	}
}
