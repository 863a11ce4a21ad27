import gallalix.media.MediaException;
import gallalix.media.MediaManager;
import gallalix.media.sound.util.ChangeableAudioTags;
import gallalix.media.util.ChangeableTag;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.Tag;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Vector;

/**
 * This is the ChangeableTag Container for OggComments
 * 
 * @see OggTagEdit
 */
public class OggTags extends ChangeableTags implements ChangeableAudioTags
{
	/**
	 * builds an OggTags Object
	 * @param lnr the comment lines in KEY=value form
	 * @param url the location of the ogg file
	 * @return the correct OggTags object with the corresponding values
	 */
	static OggTags getTags(String[] lnr, URL url)
	{
		// Builds tags from "KEY=value" lines; keys match case-insensitively, and a repeated key
		// keeps its last value, except FREETAG, which collects them all.
		String artist=null, title=null, copyright=null, version=null,
			album=null, tracknumber=null, performer=null, license=null,
			organization=null, description=null, genre=null, date=null,
			location=null, contact=null, isrc=null;
		Vector<String> freevec = new Vector<String>();
		
		// Null input gives an object with every standard tag empty.
		if(lnr == null)
			lnr = new String[0];
		
		int erg;
		for(int i=0; i<lnr.length; i++)
		{
			erg = lnr[i].indexOf("=");
			
			// Handled and malformed lines are set to null so the second pass sees only unknown
			// keys.
			if(erg != -1)
			{
				String tmpstr;
				tmpstr = lnr[i].substring(0, erg).toUpperCase();
				if(tmpstr.equals("ARTIST")){artist = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("TITLE")){title = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("COPYRIGHT")){copyright = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("VERSION")){version = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("ALBUM")){album = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("TRACKNUMBER")){tracknumber = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("PERFORMER")){performer = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("LICENSE")){license = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("ORGANIZATION")){organization = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("DESCRIPTION")){description = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("GENRE")){genre = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("DATE")){date = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("LOCATION")){location = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("CONTACT")){contact = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("ISRC")){isrc = lnr[i].substring(erg+1, lnr[i].length()); lnr[i] = null;}
				if(tmpstr.equals("FREETAG")){freevec.add(lnr[i].substring(erg+1, lnr[i].length()));lnr[i] = null;}
			}
			else
			{
				// garbage
				lnr[i] = null;
			}
		}
		// This second pass adds unknown keys as extra tags through getChTag, which creates them.
		String[] freestr = freevec.toArray(new String[0]);

		// get specified tags
		OggTags tags = new OggTags(
				artist, title, copyright, version, album, tracknumber,
				performer, license, organization, description, genre, date,
				location, contact, isrc, freestr, url);
		
		// include remaining tags
		for(int i=0; i<lnr.length; i++)
		{
			if(lnr[i] != null)
			{
				erg = lnr[i].indexOf("=");
				if(erg != -1)
				{
					ChangeableTag extags = tags.getChTag(lnr[i].substring(0, erg).toLowerCase());
					try
					{
						if(extags != null)
							extags.setText(lnr[i].substring(erg+1,
								lnr[i].length()));
					}
					catch(MediaException c){}
				}
			}
		}
		return tags;
	}
	
	/** returns the tags as OGG compatible Tags */
	synchronized String[] getStrings()
	{
		Vector<String> tmplist = new Vector<String>();
		// Author and title are written under the names ARTIST and TITLE; other keys are written in
		// upper case.
		for(ChangeableTag t : (LinkedList<ChangeableTag>)(LinkedList)tlist)
		{
			// Author and name are written even when empty; other tags only when not empty.
			if((t.getKey().equals("author"))&&(t.getText()!=null))
			{
				tmplist.add("ARTIST");
				tmplist.add(t.getText());
			}
			else if((t.getKey().equals("name"))&&(t.getText()!=null))
			{
				tmplist.add("TITLE");
				tmplist.add(t.getText());
			}
			else if((t.getText()!=null)&&(!t.getText().equals("")))
			{
				tmplist.add(t.getKey().toUpperCase());
				tmplist.add(t.getText());
			}
		}
		// THIS IS INCLUDED HERE
		// because we need a special method to get rid of
		// empty freetags
		for(int i=0; i<tlist.size(); i++)
		{
			ChangeableTag t = (ChangeableTag)tlist.get(i);
			if(t.getKey().equals("freetag"))
				if((t.getText()==null)||(t.getText().equals("")))
				{
					tlist.remove(i);
					// The index steps back so the element moved into the removed slot is still
					// checked.
					i--;
				}
		}
		
		return tmplist.toArray(new String[0]);
	}
	
	/**
	 * Arguments follow the tag order given in the list; the fixed tags use mode 1, and free tags
	 * use 2.
	 */
	OggTags(
			String a0, String a1, String a2, String a3, String a4, String a5,
			String a6, String a7, String a8, String a9, String a10, String a11,
			String a12, String a13, String a14, String[] a15, URL url)
	{
		turl = url;
		tlist.add(new ChangeableTag("author", a0, 1, 0));
		tlist.add(new ChangeableTag("name", a1, 1, 0));
		tlist.add(new ChangeableTag("copyright", a2, 1, 0));
		tlist.add(new ChangeableTag("version", a3, 1, 0));
		tlist.add(new ChangeableTag("album", a4, 1, 0));
		tlist.add(new ChangeableTag("tracknumber", a5, 1, 0));
		tlist.add(new ChangeableTag("performer", a6, 1, 0));
		tlist.add(new ChangeableTag("license", a7, 1, 0));
		tlist.add(new ChangeableTag("organization", a8, 1, 0));
		tlist.add(new ChangeableTag("description", a9, 1, 0));
		tlist.add(new ChangeableTag("genre", a10, 1, 0));
		tlist.add(new ChangeableTag("date", a11, 1, 0));
		tlist.add(new ChangeableTag("location", a12, 1, 0));
		tlist.add(new ChangeableTag("contact", a13, 1, 0));
		tlist.add(new ChangeableTag("isrc", a14, 1, 0));
		if(a15 == null) return; // no freestrings
		for(int i=0; i<a15.length; i++)
			tlist.add(new ChangeableTag("freetag", a15[i], 2, 0));
	}

	public int getType() {return MediaManager.MEDIA_TYPE_AUDIO;}
	public int getModus() {return 3;}

	public Tag getAlbum()
	{
		return getTag("album");
	}

	public Tag getTracknumber()
	{
		return getTag("tracknumber");
	}
	
	public Tag getPerformer()
	{
		return getTag("performer");
	}
	
	public Tag getGenre()
	{
		return getTag("genre");
	}
	
	public Tag getISRC()
	{
		return getTag("isrc");
	}

	public ChangeableTag getChAlbum()
	{
		return getChTag("album");
	}

	public ChangeableTag getChTracknumber()
	{
		return getChTag("tracknumber");
	}
	
	public ChangeableTag getChPerformer()
	{
		return getChTag("performer");
	}
	
	public ChangeableTag getChGenre()
	{
		return getChTag("genre");
	}
	
	public ChangeableTag getChISRC()
	{
		return getChTag("isrc");
	}
	
	public synchronized ChangeableTag[] getChFreeTags()
	{
		Tag[] tmp = getFreeTags();
		if(tmp == null)
			return null;
		ChangeableTag[] tmp2 = new ChangeableTag[tmp.length];
		for(int i = 0; i < tmp.length; i++)
			tmp2[i] = (ChangeableTag)tmp[i];
		return tmp2;
	}
	
	public synchronized ChangeableTag getChTag(String key)
	{
		if(key == null)
			throw new IllegalArgumentException("key null");
		// allow to ask for  "freetag", will return us an empty
		// one. BUT If a free tag with a null value still exists,
		// it is not being written back to it's components cause of
		// the getStrings method
		if(key.equals("freetag"))
		{
			ChangeableTag s = 
				new ChangeableTag("freetag", null, 2, 0);
			tlist.add(s);
			return s;
		}
		ChangeableTag s = (ChangeableTag)getTag(key);
		if(s != null)
			return s;
		// An unknown key is added as a new tag, with bytes that are invalid in a comment name
		// replaced by spaces.
		char[] tmp2 = new char[key.length()];
		key.getChars(0, key.length(), tmp2, 0);
		for(int i=0; i<tmp2.length; i++)
		{
			if((tmp2[i]<0x20)||(tmp2[i]>0x7D)||(tmp2[i]==0x3D))
				tmp2[i]=' ';
		}
		// replace characters not allowed in ogg comment names
		String repl = new String(tmp2);
		
		s = new ChangeableTag(repl, null, 2, 0);
		tlist.add(s);
		return s;
	}

	public synchronized void save() throws IOException
	{
		// Without a URL there is nothing to write, and the call does nothing.
		if(turl!=null)
		{
			String toConvert = turl.getPath();
			// check for (fake) fragment
			String addextention = turl.getRef();
			if(addextention != null)
				toConvert = toConvert + "#" + addextention;
			// convert to normal filenames
			new OggTagEdit(new File(toConvert), 0).writeTags(getStrings());
		}
	}
}
