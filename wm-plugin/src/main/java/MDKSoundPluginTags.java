/*
 * Reads and writes the text tags of an audio file through native calls keyed by an integer handle.
 * extractinfo rebuilds the tag list from a handle, renaming the driver's "author" to "performer"
 * and its numbered entries to "freetag". save reverses that mapping on a fresh handle, writes the
 * file, then rereads it. Tags come either from a handle owned by an open track, which is left open
 * here, or from a URL, for which this class opens and closes its own handle.
 */
import gallalix.media.MediaManager;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.sound.util.ChangeableAudioTags;
import gallalix.media.util.ChangeableTag;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.Tag;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

class MDKSoundPluginTags extends ChangeableTags implements ChangeableAudioTags {
	private native static int openTagna(String file) throws SoundPluginException,NullPointerException,IOException;
	private native static String getTagna(int p,String id) throws IOException;
	private native static void clearFreeVec(int p);
	private native static void writeTagna(int p,String id,String tag);
	private native static void writena(int p,String file) throws IOException;
	private native static void closena(int p) throws IOException;

	/**
	 * Clears the list first, so calling it again after save replaces entries instead of
	 * duplicating them. The ten fixed tags are always added, even when the driver returns null
	 * text.
	 */
	private void extractinfo(int p) throws IOException {
		int i;
		tlist.clear();
		String tmp=null;
		tlist.add(new ChangeableTag("performer",getTagna(p,"author"),Tag.TYPE_TRACKINFO,0));
		tlist.add(new ChangeableTag("name",getTagna(p,"name"),Tag.TYPE_TRACKINFO,0));
		tlist.add(new ChangeableTag("copyright",getTagna(p,"copyright"),Tag.TYPE_TRACKINFO,0));
		tlist.add(new ChangeableTag("album",getTagna(p,"album"),Tag.TYPE_TRACKINFO,0));
		tlist.add(new ChangeableTag("tracknumber",getTagna(p,"tracknumber"),Tag.TYPE_TRACKINFO,0));
		tlist.add(new ChangeableTag("organization",getTagna(p,"organization"),Tag.TYPE_TRACKINFO,0));
		tlist.add(new ChangeableTag("description",getTagna(p,"description"),Tag.TYPE_TRACKINFO,0));
		tlist.add(new ChangeableTag("date",getTagna(p,"date"),Tag.TYPE_TRACKINFO,0));
		tlist.add(new ChangeableTag("genre",getTagna(p,"genre"),Tag.TYPE_TRACKINFO,0));
		tlist.add(new ChangeableTag("isrc",getTagna(p,"isrc"),Tag.TYPE_TRACKINFO,0));
		// Free tags are numbered from 1 and read until the first null: with entries "1" and "2"
		// present, the loop adds two freetags and stops when "3" returns null.
		for (i = 1,tmp = getTagna(p, String.valueOf(i)); tmp != null; tmp = getTagna(p, String.valueOf(i))) {
			tlist.add(new ChangeableTag("freetag",tmp,Tag.TYPE_TRACKINFO,0));
			i++;
		}
	}
	
	/**
	 * The handle belongs to the caller and is not closed here.
	 */
	MDKSoundPluginTags(int p,URL url) throws IOException {
		this.turl=url;
		extractinfo(p);
	}
	
	MDKSoundPluginTags(URL url) throws IOException,SoundPluginException {
		int p;
		String file;
		file=url.getPath();
		String fragment=url.getRef();
		// URL splits a '#' in the path off as the reference, so it is put back to reach the real
		// file name; File then turns the string into the platform's path form.
		if (fragment!=null) file=file+"#"+fragment;
		p=openTagna((new java.io.File(file)).getPath());
		this.turl=url;
		try {
			extractinfo(p);
		} finally {
			closena(p);
		}
	}

	public int getType() {
		return MediaManager.MEDIA_TYPE_AUDIO;
	}

	public int getModus() {
		return 3;
	}
	
	public Tag getAlbum() {
		return getTag("album");
	}
	
	public Tag getTracknumber() {
		return getTag("tracknumber");
	}
	
	public Tag getPerformer() {
		return getTag("performer");
	}
	
	public Tag getGenre() {
		return getTag("genre");
	}
	
	public Tag getISRC() {
		return getTag("isrc");
	}

	public ChangeableTag getChAlbum() {
		return getChTag("album");
	}
	
	public ChangeableTag getChTracknumber() {
		return getChTag("tracknumber");
	}
	
	public ChangeableTag getChPerformer() {
		return getChTag("performer");
	}
	
	public ChangeableTag getChGenre() {
		return getChTag("genre");
	}
	
	public ChangeableTag getChISRC() {
		return getChTag("isrc");
	}
	
	/**
	 * Asking for "freetag" appends a new empty free tag on every call instead of looking one up;
	 * any other key is cast from the tag getTag finds.
	 */
	public ChangeableTag getChTag(String key) {
		if (key.equals("freetag")) {
			ChangeableTag tmp=new ChangeableTag("freetag",null,Tag.TYPE_TRACKINFO,0);
			tlist.add(tmp);
			return tmp;
		}
		else return (ChangeableTag)getTag(key);
	}
	
	public ChangeableTag[] getChFreeTags() {
		Tag[] tmp=getFreeTags();
		if (tmp==null) return null;
		ChangeableTag[] result=new ChangeableTag[tmp.length];
		for (int i=0; i<tmp.length; i++) result[i]=(ChangeableTag)tmp[i];
		return result;
	}
	
	public void save() throws IOException {
		try {
			String file;
			file=turl.getPath();
			String fragment=turl.getRef();
			if (fragment!=null) file=file+"#"+fragment;
			int p=openTagna((new java.io.File(file)).getPath());
			// Stored free tags are dropped first, so the renumbered ones written below replace
			// them; three freetags in the list become ids 1, 2 and 3, in list order.
			clearFreeVec(p);
			int id=1;
			Tag tmp;
			String key,text;
			Iterator it=tlist.iterator();
			while (it.hasNext()) {
				tmp=(Tag)it.next();
				text=tmp.getText();
				key=tmp.getKey();
				if (text==null) text="";
				if (key.equals("freetag")) {
					key=String.valueOf(id);
					id++;
				}
				if (key.equals("performer")) key="author";
				writeTagna(p,key,text);
			}
			writena(p,(new java.io.File(file)).getPath());
			// Rereading after the write keeps the in-memory list matching what the file now holds.
			extractinfo(p);
			closena(p);
		} catch (SoundPluginException e) {
			throw new IOException(e.getMessage());
		}
	}
}
