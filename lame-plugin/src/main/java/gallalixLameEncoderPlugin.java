/*
 * Plugin that loads a native library when constructed and reports "mp3" as its extension for
 * audio. For audio requests on "mp3" it hands out a LameEncoderCreator, whose only working stream
 * is the write-only LameEncoderStream. The creator owns a LameAudioTags holding five named tags,
 * and LameAudioTrack reads their texts when it opens a file.
 */
import gallalix.media.MediaCreator;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.loader.MediaPlugin;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.sound.util.ChangeableAudioTags;
import gallalix.media.util.ChangeableTag;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.Tag;
import gallalix.util.plugin.PluginException;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class gallalixLameEncoderPlugin extends MediaPlugin
{
    /**
     * Only writing is supported here, since the readable and read-write factories return null.
     */
    static class LameEncoderCreator extends AudioCreator
    {

        static class LameAudioTags extends ChangeableTags implements ChangeableAudioTags
        {

            void setURL(URL turl) {
                this.turl = turl;
            }

            LameAudioTags(LameEncoderCreator parent, URL turl)
            {
                this.parent = parent;
                this.turl = turl;
                // These names are the ones LameAudioTrack reads through getChPerformer, getChName,
                // getChAlbum, getChDescription and getChTracknumber.
                tlist.add(new ChangeableTag("performer", null, Tag.TYPE_TRACKINFO, 30));
                tlist.add(new ChangeableTag("name", null, Tag.TYPE_TRACKINFO, 30));
                tlist.add(new ChangeableTag("album", null, Tag.TYPE_TRACKINFO, 30));
                tlist.add(new ChangeableTag("description", null, Tag.TYPE_TRACKINFO, 28));
                tlist.add(new ChangeableTag("tracknumber", null, Tag.TYPE_TRACKINFO, 0));
            }

            public int getType()
            {
                return MediaManager.MEDIA_TYPE_AUDIO;
            }

            public int getModus()
            {
                return 3;
            }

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

            /**
             * The result of getTag is cast without a check, so a tag stored under this name must
             * be a ChangeableTag.
             */
            public ChangeableTag getChTag(String name)
            {
                return (ChangeableTag)getTag(name);
            }

            public ChangeableTag[] getChFreeTags()
            {
                return null;
            }

            public void save()
            {
            }


            private final LameEncoderCreator parent;
        }


        /**
         * super.setURL is called instead of this.setURL. The override would call tags.setURL while
         * tags is still null.
         */
        protected LameEncoderCreator(gallalixLameEncoderPlugin parent, URL url)
        {
            super("mp3");
            this.parent = parent;
            super.setURL(url);
            // tags is created once per creator and returned by getTags, so edits made before
            // createWriteableMediaStream reach the file.
            tags = new LameAudioTags(this, url);
        }

        public ChangeableTags getTags()
        {
            return tags;
        }

        /**
         * This keeps the creator's URL and the tags' URL the same.
         */
        public void setURL(URL turl)
        {
            this.turl = turl;
            tags.setURL(turl);
        }

        /**
         * Each call builds a new stream, and with it a new track that opens the file at the
         * creator's URL.
         */
        public MediaStream createWriteableMediaStream() throws IOException
        {
            return new LameEncoderStream(this);
        }

        public MediaStream createReadableMediaStream() throws IOException
        {
            return null;
        }

        public MediaStream createRWriteableMediaStream() throws IOException
        {
            return null;
        }

        private LameAudioTags tags;

        private final gallalixLameEncoderPlugin parent;
    }


    public gallalixLameEncoderPlugin() throws SoundPluginException, PluginException
    {
        // The native methods of LameAudioTrack can run only after this library is loaded, so the
        // plugin must be constructed before any track.
        System.load(loadNativeLib("mp3lameencoderv01v10.dll", this.getClass().getClassLoader()));
        ext = new String[1];
        ext[0] = "mp3";
    }

    /**
     * Track requests get 2 and all other requests get 4.
     */
    public int getPriority(int type)
    {
        if(type == PRIORITY_TRACK)
            return 2;
        else
            return 4;
    }

    public String getName()
    {
        return "Lame Encoder Plugin";
    }

    public String getProducer()
    {
        return "gallalix developer";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public Calendar getDate()
    {
        Calendar date = Calendar.getInstance(Locale.GERMANY);
        date.set(2005, 8, 21, 1, 1, 1);
        return date;
    }

    public Image getIcon()
    {
        // The name has no leading slash, so it resolves next to this class, which sits in the
        // default package.
        URL url = getClass().getResource("icon.bmp");
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public String[] getCreatorExtensions(int type)
    {
        // Extensions are reported only when the audio bit of type is set.
        if((type & MediaManager.MEDIA_TYPE_AUDIO) == MediaManager.MEDIA_TYPE_AUDIO)
            return ext;
        else
            return null;
    }

    public MediaCreator loadCreator(int type, String filetype, URL url)
            throws IOException
    {
        // Only audio requests for "mp3" get a creator; a null filetype throws
        // NullPointerException.
        if(type == MediaManager.MEDIA_TYPE_AUDIO && filetype.equals("mp3"))
            return new LameEncoderCreator(this, url);
        else
            return null;
    }

    /**
     * The array is created in the constructor and returned as is by getCreatorExtensions.
     */
    String ext[];
}
