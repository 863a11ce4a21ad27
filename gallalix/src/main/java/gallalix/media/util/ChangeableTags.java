/*
 * Editable counterpart of Tags: each named getter asks getChTag for a fixed key, and save writes
 * the changes back. Here getChTag and getChFreeTags return null, so a subclass has to override
 * them to return real tags.
 */
package gallalix.media.util;

import java.io.IOException;

public abstract class ChangeableTags extends Tags {
	public synchronized ChangeableTag getChAuthor() {
		return getChTag("author");
	}
	public synchronized ChangeableTag getChName() {
		return getChTag("name");
	}
	public synchronized ChangeableTag getChCopyright() {
		return getChTag("copyright");
	}
	public ChangeableTag getChVersion() {
		return getChTag("version");
	}
	public ChangeableTag getChLicense() {
		return getChTag("license");
	}
	public ChangeableTag getChOrganization() {
		return getChTag("organization");
	}
	public ChangeableTag getChDescription() {
		return getChTag("description");
	}
	public ChangeableTag getChDate() {
		return getChTag("date");
	}
	public ChangeableTag getChLocation() {
		return getChTag("location");
	}
	public ChangeableTag getChContact() {
		return getChTag("contact");
	}
	public ChangeableTag[] getChFreeTags() {		
		return null;
	}
	public ChangeableTag getChFreeTag() {
		return getChTag("freetag");
	}
	/**
	 * Every named getter above goes through this one lookup, so overriding it serves them all.
	 */
	public ChangeableTag getChTag(String key){
		return null;
	}
	public abstract void save() throws IOException ;
}
