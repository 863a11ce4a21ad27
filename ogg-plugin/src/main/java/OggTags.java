/*
 * Converts Vorbis comment lines of the form KEY=value into a set of changeable tags, and converts
 * those tags back into comment lines. getTags parses the lines read by OggTagEdit: fifteen known
 * keys become fixed track-info tags, FREETAG lines become free tags, and any other key is added
 * through getChTag. getStrings flattens the tag list into an alternating array of names and
 * values. save rebuilds the file path from the stored URL and writes that array back through
 * OggTagEdit.writeTags, which then rereads the file.
 */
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
	 * @param lines the comment lines in KEY=value form
	 * @param url the location of the ogg file
	 * @return the correct OggTags object with the corresponding values
	 */
	static OggTags getTags(String[] lines, URL url)
	{
		// Each known field stays null unless a matching line exists. A repeated key overwrites the
		// earlier value, because each match reassigns the field.
		String artist=null, title=null, copyright=null, version=null,
			album=null, tracknumber=null, performer=null, license=null,
			organization=null, description=null, genre=null, date=null,
			location=null, contact=null, isrc=null;
		Vector<String> freevec = new Vector<String>();
		
		// A file with no comments reaches this method as null (OggTagEdit turns an empty list into
		// null), so an empty array lets both loops run zero times.
		if(lines == null)
			lines = new String[0];
		
		int separator;
		for(int i=0; i<lines.length; i++)
		{
			// Only the first '=' splits the line, so "TITLE=a=b" gives the name TITLE and the
			// value "a=b".
			separator = lines[i].indexOf("=");
			
			if(separator != -1)
			{
				String tmpstr;
				// The name is uppercased, so "title", "Title" and "TITLE" all match. A matched
				// line is set to null so the second loop skips it.
				tmpstr = lines[i].substring(0, separator).toUpperCase();
				if(tmpstr.equals("ARTIST")){artist = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("TITLE")){title = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("COPYRIGHT")){copyright = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("VERSION")){version = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("ALBUM")){album = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("TRACKNUMBER")){tracknumber = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("PERFORMER")){performer = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("LICENSE")){license = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("ORGANIZATION")){organization = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("DESCRIPTION")){description = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("GENRE")){genre = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("DATE")){date = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("LOCATION")){location = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("CONTACT")){contact = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				if(tmpstr.equals("ISRC")){isrc = lines[i].substring(separator+1, lines[i].length()); lines[i] = null;}
				// Every FREETAG line is kept, in order, so two FREETAG lines yield two free tags.
				if(tmpstr.equals("FREETAG")){freevec.add(lines[i].substring(separator+1, lines[i].length()));lines[i] = null;}
			}
			else
			{
				// garbage
				lines[i] = null;
			}
		}
		String[] freestr = freevec.toArray(new String[0]);

		// get specified tags
		OggTags tags = new OggTags(
				artist, title, copyright, version, album, tracknumber,
				performer, license, organization, description, genre, date,
				location, contact, isrc, freestr, url);
		
		// include remaining tags
		for(int i=0; i<lines.length; i++)
		{
			// Only lines with an unrecognised key are still non-null at this point.
			if(lines[i] != null)
			{
				separator = lines[i].indexOf("=");
				if(separator != -1)
				{
					// A lowercase "freetag" key cannot arrive here, because its uppercase form was
					// consumed above. A MediaException from setText is swallowed, so one bad line
					// does not stop the remaining lines from being applied.
					ChangeableTag extags = tags.getChTag(lines[i].substring(0, separator).toLowerCase());
					try
					{
						if(extags != null)
							extags.setText(lines[i].substring(separator+1,
								lines[i].length()));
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
		for(ChangeableTag t : (LinkedList<ChangeableTag>)(LinkedList)tlist)
		{
			// author and name are written whenever their text is non-null, even if it is empty.
			// For example, an author of "" still emits "ARTIST","". Every other tag needs
			// non-empty text.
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
				// The output alternates name and value. OggTagEdit.convertStrArr depends on this
				// order, because it cleans even indices as names and odd indices as values.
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
					// Stepping i back after a removal keeps the index on the element that shifted
					// into slot i. This pruning runs after tmplist has been filled, so it does not
					// change the returned array.
					tlist.remove(i);
					i--;
				}
		}
		
		return tmplist.toArray(new String[0]);
	}
	
	/**
	 * Arguments follow the tag order given in the list; the fixed tags are track info, and free
	 * tags are of unknown type.
	 */
	OggTags(
			String artist, String title, String copyright, String version,
			String album, String tracknumber, String performer, String license,
			String organization, String description, String genre, String date,
			String location, String contact, String isrc, String[] freestrings,
			URL url)
	{
		// Tags are added in a fixed order, and getStrings emits them in the same order.
		turl = url;
		tlist.add(new ChangeableTag("author", artist, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("name", title, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("copyright", copyright, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("version", version, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("album", album, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("tracknumber", tracknumber, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("performer", performer, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("license", license, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("organization", organization, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("description", description, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("genre", genre, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("date", date, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("location", location, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("contact", contact, Tag.TYPE_TRACKINFO, 0));
		tlist.add(new ChangeableTag("isrc", isrc, Tag.TYPE_TRACKINFO, 0));
		// With no free strings, the list holds only the fifteen fixed tags.
		if(freestrings == null) return; // no freestrings
		for(int i=0; i<freestrings.length; i++)
			tlist.add(new ChangeableTag("freetag", freestrings[i], Tag.TYPE_UNKNOWN, 0));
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
				new ChangeableTag("freetag", null, Tag.TYPE_UNKNOWN, 0);
			// Each request for "freetag" appends another empty free tag. getStrings drops it again
			// if it is still empty.
			tlist.add(s);
			return s;
		}
		ChangeableTag s = (ChangeableTag)getTag(key);
		if(s != null)
			return s;
		// Characters below 0x20, above 0x7D, or equal to '=' become spaces, so the key "a=b" is
		// stored as "a b". This is the same rule OggTagEdit applies to names.
		char[] tmp2 = new char[key.length()];
		key.getChars(0, key.length(), tmp2, 0);
		for(int i=0; i<tmp2.length; i++)
		{
			if((tmp2[i]<0x20)||(tmp2[i]>0x7D)||(tmp2[i]==0x3D))
				tmp2[i]=' ';
		}
		// replace characters not allowed in ogg comment names
		String repl = new String(tmp2);
		
		s = new ChangeableTag(repl, null, Tag.TYPE_UNKNOWN, 0);
		tlist.add(s);
		return s;
	}

	public synchronized void save() throws IOException
	{
		// Without a URL, save writes nothing.
		if(turl!=null)
		{
			String toConvert = turl.getPath();
			// check for (fake) fragment
			String addextention = turl.getRef();
			// A '#' in the file name is parsed as a URL fragment, so it is appended back to
			// restore the full path, in the same way OggSoundPluginStream does.
			if(addextention != null)
				toConvert = toConvert + "#" + addextention;
			// convert to normal filenames
			new OggTagEdit(new File(toConvert), 0).writeTags(getStrings());
		}
	}
}
