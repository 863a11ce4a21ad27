import gallalix.media.MediaManager;
import gallalix.media.sound.util.ChangeableAudioTags;
import gallalix.media.util.ChangeableTag;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.Tag;

import java.io.IOException;
import java.net.URL;

// This class represents the tags of an aiff audio file
public class AIFFAudioTags extends ChangeableTags implements
        ChangeableAudioTags {
    /**
     * Lets createAIFF point tags built before the file existed at the new file, so save knows
     * where to write.
     */
    void setURL(URL turl) {
        this.turl = turl;

    }

    void extractInfo(boolean authorbehind, String authorstring,
            boolean namebehind, String namestring, boolean copybehind,
            String copystring, boolean freebehind[], String freestring[],
            URL turl) {
        tlist.clear();
        this.turl = turl;
        if (authorbehind)
            tlist.add(new ChangeableTag("author", authorstring,
                    Tag.TYPE_TRACKINFO, 0));
        else
            tlist.add(new ChangeableTag("author", authorstring,
                    Tag.TYPE_TRACKINFO, -1));
        if (namebehind)
            tlist.add(new ChangeableTag("name", namestring,
                    Tag.TYPE_TRACKINFO, 0));
        else
            tlist.add(new ChangeableTag("name", namestring,
                    Tag.TYPE_TRACKINFO, -1));
        if (copybehind)
            tlist.add(new ChangeableTag("copyright", copystring,
                    Tag.TYPE_TRACKINFO, 0));
        else
            tlist.add(new ChangeableTag("copyright", copystring,
                    Tag.TYPE_TRACKINFO, -1));
        if (freebehind == null)
            return;
        // Free tags keep ANNO chunk order; entries with null text are left out.
        for (int i = 0; i < freebehind.length; i++) {
            if (freestring[i] != null) {
                if (freebehind[i])
                    tlist.add(new ChangeableTag("freetag", freestring[i],
                            Tag.TYPE_UNKNOWN, 0));
                else
                    tlist.add(new ChangeableTag("freetag", freestring[i],
                            Tag.TYPE_UNKNOWN, -1));
            }
        }
    }

    AIFFAudioTags(boolean authorbehind, String authorstring,
            boolean namebehind, String namestring, boolean copybehind,
            String copystring, boolean freebehind[], String freestring[],
            URL turl) {
        extractInfo(authorbehind, authorstring, namebehind, namestring,
                copybehind, copystring, freebehind, freestring, turl);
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
     * Asking for "freetag" appends a new free tag with no text on every call and returns it; any
     * other name returns the existing tag cast to ChangeableTag.
     */
    public ChangeableTag getChTag(String name) {
        if (name.equals("freetag")) {
            ChangeableTag nt = new ChangeableTag("freetag", null,
                    Tag.TYPE_UNKNOWN, 0);
            tlist
                    .add(nt);
            return nt;
        } else {
            return (ChangeableTag) getTag(name);
        }
    }

    /**
     * Returns null when getFreeTags returns null; otherwise it returns the same tags cast one by
     * one to ChangeableTag.
     */
    public ChangeableTag[] getChFreeTags() {
        Tag[] freeTags = getFreeTags();
        if (freeTags == null) {
            return null;
        }
        ChangeableTag[] chTags = new ChangeableTag[freeTags.length];
        for (int i = 0; i < freeTags.length; i++) {
            chTags[i] = (ChangeableTag) freeTags[i];
        }
        return chTags;
    }

    /**
     * Does nothing without a URL. Because the read-only reopen refreshes this object, text that
     * saveTags declined shows its old value again, such as a different-length author in front of
     * the sound data.
     */
    public void save() throws IOException {
        AIFFAudioFile afile;
        if (turl != null) {
            try {
                afile = new AIFFAudioFile(turl, null, true, null);
                afile.switchMode();
                afile.saveTags(this);
                afile.close();
                afile = new AIFFAudioFile(turl, null, false, this);
                afile.close();
            } catch (ChunkException e) {
                throw new IOException(e.getMessage());
            }
        }
    }

}
