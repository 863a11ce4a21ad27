import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrack;
import gallalix.media.MediaTrackFormat;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.SpoolableMediaTrack;
import gallalix.media.SwitchableMediaTrack;
import gallalix.media.WriteableMediaTrack;
import gallalix.media.sound.AudioTrackFormat;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.ChangeableTag;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

// This class represents an AIFF audio file as a media track.
class AIFFAudioFile implements MediaTrack, SwitchableMediaTrack,
        SpoolableMediaTrack, WriteableMediaTrack, ReadableMediaTrack {
    private MediaStream stream;
    /**
     * Minimum bytes a read buffer must hold: framesinwrite frames times bytes per frame, for
     * example 2000 bytes at 4 bytes per frame. It is set once the sound data is loaded.
     */
    private int bufferlength;
    private boolean writeable;
    private int MAXUNCHUNKLENGTH = 1048576;
    private boolean write = false; // true if modus is write
    private RandomAccessFile rfile; // aiff file
    /**
     * Sound data of the SSND chunk; it keeps its own place in the file, so write_tags saves and
     * restores that pointer around all of its seeks.
     */
    private AudioData adata;
    private URL turl;
    private AIFFFORMHeader aheader;
    private COMMENChunk commch;
    private SSNDChunk ssndch;

    /**
     * At most one AUTH chunk; the constructor rejects a second. Like namech and copych, it stays
     * null when the file has none, until saveTags creates one.
     */
    AUTHChunk authorchu;

    NAMEChunk namech;

    CopyChunk copych;

    /**
     * ANNO chunks in file order, possibly several; saveTags maps free tags onto them by index.
     */
    LinkedList annochunks = new LinkedList();

    /**
     * Chunks of other types, kept so write_tags writes them back into the file.
     */
    LinkedList unknownchunks = new LinkedList();

    /**
     * Chunks that sit after SSND in the file or were created by saveTags; membership decides
     * whether a chunk's text may change length.
     */
    LinkedList behindchunks = new LinkedList();

    private AudioTrackFormat aformat;
    /**
     * Set only when the constructor got no tags object; when the caller passes one, that object is
     * filled instead and this field stays null.
     */
    AIFFAudioTags tags;

    /**
     * Frames moved per getNextTrackSample call; AIFFAudioFormat also uses it for its maximum frame
     * size.
     */
    static final int framesinwrite = 500;

    private void write_tags()
            throws IOException {
        // Read-only opens never enter write mode, so in that case nothing is written here.
        if (!write)
            return;
        try {
            // The FORM size counts the 4-byte form type plus each chunk's 8-byte header, body and
            // pad byte. For example, COMM 18, SSND 1008 and a 5-byte AUTH chunk behind the sound
            // data give 4 + 26 + 1016 + 14 = 1060.
            int size = 4;
            // The sound data pointer is saved so that frame reading or writing resumes at the same
            // place after the seeks below. streampos is the file pointer after setLastPosition,
            // and chunks behind the sound data are written from there on.
            adata.saveFilePointer();
            adata.setLastPosition();
            long streampos = rfile.getFilePointer();

            // COMM and SSND are rewritten at the offsets recorded when they were read or created.
            commch.loadPosition(rfile);
            commch.writeChunk(rfile);
            size = size + commch.getLength() + 8;

            ssndch.loadPosition(rfile);
            ssndch.writeChunk(rfile);
            size = size + ssndch.getLength() + 8;

            // chunks that lie behind the sound data are rewritten after it
            if (authorchu != null) {
                // A chunk behind SSND is written at streampos, and savePosition records that new
                // offset. streampos then grows by header, body and pad byte. A chunk in front is
                // overwritten where it was, which is why saveTags keeps those the same length.
                if ((authorchu.getPosition() > ssndch.getPosition())) {
                    rfile.seek(streampos);
                    authorchu.savePosition(rfile);
                    authorchu.writeChunk(rfile);
                    streampos = streampos + authorchu.getLength()
                            + 8 + (authorchu.getLength() & 1);
                    size = size + authorchu.getLength()
                            + 8 + (authorchu.getLength() & 1);
                } else {
                    authorchu.loadPosition(rfile);
                    authorchu.writeChunk(rfile);
                    size = size + authorchu.getLength()
                            + 8 + (authorchu.getLength() & 1);
                }
            }
            if (namech != null) {
                if (namech.getPosition() > ssndch.getPosition()) {
                    rfile.seek(streampos);
                    namech.savePosition(rfile);
                    namech.writeChunk(rfile);
                    streampos = streampos + namech.getLength()
                            + 8 + (namech.getLength() & 1);
                    size = size + namech.getLength() + 8 + (namech.getLength() & 1);
                } else {
                    namech.loadPosition(rfile);
                    namech.writeChunk(rfile);
                    size = size + namech.getLength()
                            + 8 + (namech.getLength() & 1);
                }
            }
            if (copych != null) {
                if (copych.getPosition() > ssndch.getPosition()) {
                    rfile.seek(streampos);
                    copych.savePosition(rfile);
                    copych.writeChunk(rfile);
                    streampos = streampos + copych.getLength()
                            + 8 + (copych.getLength() & 1);
                    size = size + copych.getLength() + 8 + (copych.getLength() & 1);
                } else {
                    copych.loadPosition(rfile);
                    copych.writeChunk(rfile);
                    size = size + copych.getLength()
                            + 8 + (copych.getLength() & 1);
                }
            }
            // Annotation chunks follow in list order. A chunk that saveTags removed from
            // annochunks is no longer written, and the space it took behind the sound data is
            // reused or cut off by setLength.
            for (Iterator anno = annochunks.iterator(); anno
                    .hasNext();) {
                ANNOChunk annoch = (ANNOChunk) anno.next();
                if (annoch.getPosition() > ssndch.getPosition()) {
                    rfile.seek(streampos);
                    annoch.savePosition(rfile);
                    annoch.writeChunk(rfile);
                    streampos = streampos + annoch.getLength()
                            + 8 + (annoch.getLength() & 1);
                    size = size + annoch.getLength() + 8 + (annoch.getLength() & 1);
                } else {
                    annoch.loadPosition(rfile);
                    annoch.writeChunk(rfile);
                    size = size + annoch.getLength()
                            + 8 + (annoch.getLength() & 1);
                }
            }

            for (Iterator unknown = unknownchunks.iterator(); unknown
                    .hasNext();) {
                UnknownChunk unkch = (UnknownChunk) unknown.next();
                if (unkch.getPosition() > ssndch.getPosition()) {
                    rfile.seek(streampos);
                    unkch.savePosition(rfile);
                    unkch.writeChunk(rfile);
                    streampos = streampos + unkch.getLength()
                            + 8 + (unkch.getLength() & 1);
                    size = size + unkch.getLength() + 8 + (unkch.getLength() & 1);
                } else {
                    unkch.loadPosition(rfile);
                    unkch.writeChunk(rfile);
                    size = size + unkch.getLength()
                            + 8 + (unkch.getLength() & 1);
                }
            }
            // Whatever lies behind the last chunk is stale.
            rfile.setLength(streampos);
            // The FORM header at offset 0 is rewritten last, once size covers every chunk.
            rfile.seek(0);
            aheader.setLength(size);
            aheader.writeChunk(rfile);
            adata.resetFilePointer();
        } catch (ChunkException e) {
            // Chunk errors surface as IOException, the only checked exception write_tags declares.
            throw new IOException(e.toString());
        }
    }

    /**
     * Picks the chunk class from the four-character name in head and lets it read the body from
     * rfile at the current position. A text chunk larger than MAXUNCHUNKLENGTH fails every match
     * and ends in the exception, as does an unrecognised chunk with length 0 or above the bound.
     */
    private ChunkHeader getChunk(ChunkHeader head) throws ChunkException,
            IOException {
        if (head.equalsChunkName("NAME")
                && head.getLength() <= MAXUNCHUNKLENGTH) {
            return NAMEChunk.readChunk(head, rfile);
        }
        if (head.equalsChunkName("AUTH")
                && head.getLength() <= MAXUNCHUNKLENGTH) {
            return AUTHChunk.readChunk(head, rfile);
        }
        if (head.equalsChunkName("ANNO")
                && head.getLength() <= MAXUNCHUNKLENGTH) {
            return ANNOChunk.readChunk(head, rfile);
        }
        if (head.equalsChunkName("(c)")
                && head.getLength() <= MAXUNCHUNKLENGTH) {
            return CopyChunk.readChunk(head, rfile);
        }
        if (head.equalsChunkName("COMM"))
            return COMMENChunk.readChunk(head, rfile);
        if (head.equalsChunkName("SSND")) {
            if (rfile != null)
                return SSNDChunk.readChunk(head, rfile);
            else
                return SSNDChunk.readChunk(head, rfile, commch);
        }
        if ((head.getLength() <= MAXUNCHUNKLENGTH)
                && (head.getLength() > 0))
            return UnknownChunk.readChunk(head, rfile);
        throw new ChunkException("wrong chunk format");
    }

    /**
     * Builds the track format from COMM: the rate truncated to a whole number, the sample size,
     * the channels and the length in milliseconds from getLength. More than 512 channels is
     * refused after the format is built.
     */
    private void initAudio() throws ChunkException {
        aformat = new AIFFAudioFormat((long) commch.getSampleRate(),
                commch.getSampleSize(), commch.getChannels(), getLength());
        if (commch.getChannels() > 512)
            throw new ChunkException("more then 512 channels not allowed");
    }

    void saveTags(AIFFAudioTags tags) throws IOException {
        try {
            // Without write access write mode is never entered, so write_tags could never store
            // these changes.
            if (!writeable)
                throw new IOException("not writeable");
            int l = annochunks.size();
            int annoindex = 0;
            ANNOChunk annoch;
            ChangeableTag tag = tags.getChAuthor();
            String tagstring = null;
            if (tag != null) {
                tagstring = tag.getText();
            }
            // chunks in front of the sound data may only be changed in place
            if (tagstring != null) {
                if (authorchu != null) {
                    if (!behindchunks.contains(authorchu)) {
                        // A chunk in front of SSND that has no text is left without one.
                        if (authorchu.getText() != null) {
                            if (tagstring.length() == authorchu.getText()
                                    .length())
                                authorchu.setText(tagstring);
                        }
                    } else
                        authorchu.setText(tagstring);
                } else {
                    authorchu = new AUTHChunk();
                    authorchu.setText(tagstring);
                    // Any position past SSND's makes write_tags append the chunk behind the sound
                    // data; savePosition then records its real offset.
                    authorchu.setPosition(ssndch.getPosition() + 1);
                    behindchunks.add(authorchu);
                }
            }
            tag = tags.getChName();
            tagstring = null;
            if (tag != null)
                tagstring = tag.getText();
            if (tagstring != null) {
                if (namech != null) {
                    if (!behindchunks.contains(namech)) {
                        if (namech.getText() != null) {
                            if (tagstring.length() == namech.getText().length())
                                namech.setText(tagstring);
                        }
                    } else
                        namech.setText(tagstring);
                } else {
                    namech = new NAMEChunk();
                    namech.setText(tagstring);
                    namech.setPosition(ssndch.getPosition() + 1);
                    behindchunks.add(namech);
                }
            }
            tag = tags.getChCopyright();
            tagstring = null;
            if (tag != null)
                tagstring = tag.getText();
            if (tagstring != null) {
                if (copych != null) {
                    if (!behindchunks.contains(copych)) {
                        if (copych.getText() != null) {
                            if (tagstring.length() == copych.getText().length())
                                copych.setText(tagstring);
                        }
                    } else
                        copych.setText(tagstring);
                } else {
                    copych = new CopyChunk();
                    copych.setText(tagstring);
                    copych.setPosition(ssndch.getPosition() + 1);
                    behindchunks.add(copych);
                }
            }
            ChangeableTag[] taglist = tags.getChFreeTags();
            if (taglist != null) {
                for (int i = 0; i < taglist.length; i++) {
                    tag = taglist[i];
                    tagstring = null;
                    if (tag != null)
                        tagstring = tag.getText();
                    if (tagstring != null) {
                        // Free tags map onto the existing ANNO chunks by index. Tags with no text
                        // are skipped without using up a chunk.
                        if (annoindex < l) {
                            annoch = (ANNOChunk) annochunks.get(annoindex);
                            if (annoch != null) {
                                // For a chunk without text, the decrement of i makes the same tag
                                // try the next chunk, while annoindex still advances.
                                if (annoch.getText() != null) {
                                    if (!behindchunks.contains(annoch)) {
                                        if (annoch.getText().length() == tagstring
                                                .length())
                                            annoch.setText(tagstring);
                                    } else {
                                        // An empty text deletes a chunk behind the sound data.
                                        // Stepping annoindex and l back keeps the next tag aligned
                                        // with the chunk that moved into this index.
                                        if (tagstring.equals("")) {
                                            annochunks.remove(annoindex);
                                            annoindex--;
                                            l--;
                                        } else
                                            annoch.setText(tagstring);
                                    }
                                } else
                                    i--;
                            } else
                                i--;
                            annoindex++;

                        } else {
                            // Tags beyond the last ANNO chunk become new chunks behind the sound
                            // data; empty ones create nothing.
                            if (!tagstring.equals("")) {
                                annoch = new ANNOChunk();
                                annoch.setText(tagstring);
                                annoch.setPosition(ssndch.getPosition() + 1);
                                annochunks.add(annoch);
                                behindchunks.add(annoch);
                            }
                        }
                    }
                }

            }
        } catch (ChunkException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Parses the whole chunk list, loads the sound data and publishes the text chunks as tags,
     * either into the passed tags object or into a new one.
     */
    public AIFFAudioFile(URL turl, MediaStream stream, boolean writeable,
            AIFFAudioTags tags) throws ChunkException, IOException {
        try {
            if (turl == null)
                throw new IOException("no path");
            // The URL fragment is put back into the file name, so a path containing '#' still
            // names the file. For example, path /a/b with fragment x opens /a/b#x.
            String filename = turl.getPath();
            String ref = turl.getRef();
            if (ref != null) {
                filename = filename + "#" + ref;
            }
            this.stream = stream;
            this.writeable = writeable;
            if (writeable)
                rfile = new RandomAccessFile(new File(filename).getPath(), "rw");
            else
                rfile = new RandomAccessFile(new File(filename).getPath(), "r");
            this.turl = turl;
            aheader = new AIFFFORMHeader();
            // Each chunk records its start offset before reading, so write_tags can rewrite it
            // there later.
            aheader.savePosition(rfile);
            aheader.readChunk(rfile);
            this.writeable = writeable;
            // Reading stops at end of file. A malformed chunk found after both COMM and SSND only
            // ends the scan; before that point it fails the open.
            while (true) {
                ChunkHeader head = new ChunkHeader();
                head.savePosition(rfile);
                try {
                    head.readChunk(rfile);
                } catch (EOFException e) {
                    break;
                } catch (ChunkException e) {
                    if (ssndch != null && commch != null)
                        break;
                    throw new ChunkException(e.getMessage());
                }
                ChunkHeader xchunk;
                try {
                    xchunk = getChunk(head);
                } catch (ChunkException e) {
                    if (ssndch != null && commch != null)
                        break;
                    throw new ChunkException(e.getMessage());
                }
                if (xchunk instanceof NAMEChunk) {
                    if (namech != null) {
                        throw new ChunkException("only one name chunk allowed");
                    }
                    if (ssndch != null) {
                        behindchunks.add(xchunk);
                    }
                    namech = (NAMEChunk) xchunk;
                }
                if (xchunk instanceof AUTHChunk) {
                    if (authorchu != null) {
                        throw new ChunkException(
                                "only one author chunk allowed");
                    }
                    if (ssndch != null) {
                        behindchunks.add(xchunk);
                    }
                    authorchu = (AUTHChunk) xchunk;
                }
                if (xchunk instanceof CopyChunk) {
                    if (copych != null) {
                        throw new ChunkException(
                                "only one copyright chunk allowed");
                    }
                    if (ssndch != null) {
                        behindchunks.add(xchunk);
                    }
                    copych = (CopyChunk) xchunk;
                }
                if (xchunk instanceof COMMENChunk) {
                    if (commch != null) {
                        throw new ChunkException("only one COMM chunk allowed");
                    }
                    if (ssndch != null) {
                        behindchunks.add(xchunk);
                    }
                    commch = (COMMENChunk) xchunk;
                }
                if (xchunk instanceof SSNDChunk) {
                    if (ssndch != null) {
                        throw new ChunkException("only one SSND chunk allowed");
                    }
                    ssndch = (SSNDChunk) xchunk;
                    // skip the sound data and the pad byte behind an odd length
                    rfile.seek(rfile.getFilePointer() + ssndch.getLength()
                            - 8L + (ssndch.getLength() & 1));
                }
                // ANNO and unknown chunks may repeat and are kept in file order.
                if (xchunk instanceof ANNOChunk) {
                    if (ssndch != null) {
                        behindchunks.add(xchunk);
                    }
                    annochunks.add(xchunk);
                }
                if (xchunk instanceof UnknownChunk) {
                    if (ssndch != null) {
                        behindchunks.add(xchunk);
                    }
                    unknownchunks.add(xchunk);
                }
                if (xchunk instanceof SSNDChunk) {
                    ssndch = (SSNDChunk) xchunk;
                }
            }
            if (commch == null) {
                throw new ChunkException("no COMM chunk found");
            }
            if (ssndch == null) {
                throw new ChunkException("no SSND chunk found");
            }
            // The scan only skipped over SSND. It is read again now with COMM passed in, which
            // also covers a file where COMM comes after SSND.
            ssndch.loadPosition(rfile);
            ssndch.readChunk(rfile, commch);
            initAudio();
            adata = ssndch.getAudioData();
            // For example, 500 frames at 4 bytes per frame need 2000 bytes.
            bufferlength = framesinwrite * adata.getBpFr();
            // Each behind flag starts true and stays true for a missing chunk or one without text;
            // only a chunk with text in front of SSND sets it to false.
            boolean authorbehind = true;
            String authorstring = null;
            boolean namebehind = true;
            String namestring = null;
            boolean copybehind = true;
            String copystring = null;
            boolean freebehind[];
            String freestring[];
            int l = annochunks.size();
            ANNOChunk annoch;
            if (authorchu != null) {
                authorstring = authorchu.getText();
                if (authorstring != null) {
                    if (behindchunks.contains(authorchu))
                        authorbehind = true;
                    else
                        authorbehind = false;
                } else
                    authorstring = null;
            }
            if (namech != null) {
                namestring = namech.getText();
                if (namestring != null) {
                    if (behindchunks.contains(namech))
                        namebehind = true;
                    else
                        namebehind = false;
                } else
                    namestring = null;
            }
            if (copych != null) {
                copystring = copych.getText();
                if (copystring != null) {
                    if (behindchunks.contains(copych))
                        copybehind = true;
                    else
                        copybehind = false;
                } else
                    copystring = null;
            }
            // One flag and one string per ANNO chunk, in list order; a chunk without text leaves a
            // null string and a true flag.
            freebehind = new boolean[l];
            freestring = new String[l];
            for (int i = 0; i < l; i++) {
                freebehind[i] = true;
                annoch = (ANNOChunk) annochunks.get(i);
                if (annoch != null) {
                    freestring[i] = annoch.getText();
                    if (freestring[i] != null) {
                        if (behindchunks.contains(annoch))
                            freebehind[i] = true;
                        else
                            freebehind[i] = false;
                    }
                } else {
                    freestring[i] = null;
                }
            }
            // A caller-provided tags object is refilled in place; AIFFAudioTags.save relies on
            // this to refresh itself after writing.
            if (tags != null) {
                tags.extractInfo(authorbehind, authorstring, namebehind,
                        namestring, copybehind, copystring, freebehind,
                        freestring, turl);
            } else {
                this.tags = new AIFFAudioTags(authorbehind, authorstring,
                        namebehind, namestring, copybehind, copystring,
                        freebehind, freestring, turl);
            }
        } catch (ChunkException e) {
            // The file handle is released on a failed open before the exception goes on.
            if (rfile != null)
                rfile.close();
            throw e;
        } catch (IOException e) {
            if (rfile != null)
                rfile.close();
            throw e;
        }
    }

    /**
     * Writes a fresh AIFF file holding only a FORM header, a COMM chunk with zero frames and an
     * empty SSND chunk. It then stores the creator's tags through AIFFAudioTags.save and returns a
     * stream opened on the new file.
     */
    public static MediaStream createAIFF(gallalixAIFFPlugin.AIFFAudioCreator creator,
            boolean writeable) throws IOException, ChunkException {
        if (creator.getURL() == null)
            throw new IOException("can't find url");
        if ((creator.getChannels() < 1)
                || (creator.getSampleSizeInBits() < 1)
                || (creator.getFramerate() < 1))
            throw new IOException("wrong audio parameter");
        String filename = creator.getURL().getPath();
        String ref = creator.getURL().getRef();
        if (ref != null) {
            filename = filename + "#" + ref;
        }
        RandomAccessFile rfile = new RandomAccessFile(new File(filename), "rw");
        // an existing file is written anew
        rfile.setLength(0);
        AIFFAudioTags initags = (AIFFAudioTags) creator.getTags();
        AIFFFORMHeader aheader = new AIFFFORMHeader();
        COMMENChunk commch = new COMMENChunk();
        SSNDChunk ssndch = new SSNDChunk();
        // FORM size is the 4-byte form type, plus the COMM header and body, plus the SSND header
        // and its 8-byte body: 4 + (8 + c) + 16 = 28 + c, for example 46 for an 18-byte COMM.
        aheader.setLength(20 + commch.getLength() + 8);
        // In AIFF, the 8 SSND bytes are the offset and block-size fields placed before the
        // samples, so no frames are stored yet.
        ssndch.setLength(8);
        commch.setChannels(creator.getChannels());
        commch.setSampleSize(creator.getSampleSizeInBits());
        commch.setSampleRate(creator.getFramerate());
        commch.setSampleFrames(0);
        aheader.writeChunk(rfile);
        commch.writeChunk(rfile);
        ssndch.writeChunk(rfile);
        rfile.close();
        // The file is closed before save, which reopens it by URL to add the tag chunks.
        initags.setURL(creator.getURL());
        initags.save();
        try {
            // Errors from opening the stream are reported as IOException.
            return new AIFFSoundPluginStream(creator.getURL(), writeable);
        } catch (SoundPluginException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int getType() {
        return MediaManager.MEDIA_TYPE_AUDIO;
    }

    /**
     * Readable and read-spoolable are always set; writeable, write-spoolable and switchable are
     * added only when the file was opened writeable.
     */
    public int getModus() {
        int modus = MediaManager.MODUS_TRACK_READABLE | MediaManager.MODUS_TRACK_RSPOOLABLE;
        if (writeable) {
            modus = modus | MediaManager.MODUS_TRACK_WRITEABLE | MediaManager.MODUS_TRACK_WSPOOLABLE
                    | MediaManager.MODUS_TRACK_SWITCHABLE;
        }
        return modus;
    }

    public MediaTrackFormat getFormat() {
        return aformat;
    }

    public String getResourceName() {
        return "AIFF";
    }

    public AIFFAudioTags getTags() {
        return tags;
    }

    public MediaStream getStream() {
        return stream;
    }

    /**
     * Milliseconds computed as frames / rate * 1000; for example, 88200 frames at 44100 Hz give
     * 2000.0, and the float cast rounds to single precision. Returns -1 when commch or rfile is
     * unset, as after close.
     */
    public synchronized double getLength() {
        if (commch == null)
            return -1;
        if (rfile == null)
            return -1;
        return (float) (commch.getSampleFrames()
                        / commch.getSampleRate() * 1000.0);
    }

    /**
     * Flushes the chunks if in write mode, then closes the file. commch is set to null, so a
     * second call does nothing and later track calls report the track as closed.
     */
    public synchronized void close() throws IOException {
        if (commch != null) {
            write_tags();
            rfile.close();
            commch = null;
        }
    }

    /**
     * True in read mode, the mode a track starts in.
     */
    public boolean readModus() {
        return !write;
    }

    /**
     * Toggles between read and write mode. Leaving write mode flushes all chunks through
     * write_tags. Entering it sets write and then calls adata.write(); any failure there is
     * reported as an IOException.
     */
    public synchronized void switchMode() throws IOException {
        boolean wasModus = write;
        if (commch == null)
            throw new IOException("track closed");
        if (!writeable)
            throw new IOException("track is not writeable");
        if (write) {
            if (wasModus) {
                write_tags();
                write = false;
            }
        } else {
            if (!write && !wasModus) {
                write = true;
                try {
                    adata.write();
                } catch (Exception e) {
                    throw new IOException("can't change to write modus");
                }
            }
        }
    }

    /**
     * Fills the buffer from offset 0 with up to framesinwrite frames. The buffer's position is
     * stamped before reading, so it is the time of its first frame. Returns the byte count, or -1
     * when no frame was read.
     */
    public int getNextTrackSample(MediaBuffer buffer) throws IOException {
        if (commch == null)
            throw new IOException("track closed");
        if (!buffer.getFormat().equals(aformat))
            throw new IllegalArgumentException("wrong buffer format");
        // readFrames may deliver framesinwrite frames, so a smaller buffer is refused.
        if (buffer.getSize() < bufferlength)
            throw new IOException("wrong buffer size");
        if (write)
            throw new IOException("write modus");
        buffer.setPos(getPos());
        int l = (adata.readFrames(framesinwrite, buffer.getBuffer()) * adata
                .getBpFr());
        buffer.setOffset(0);
        buffer.setLength(l);
        if (l == 0) {
            return -1;
        }
        return l;
    }

    /**
     * Converts milliseconds to a frame index (for example, 1500 ms at 44100 Hz gives frame 66150)
     * and seeks the sound data there. Returns the position actually reached, in milliseconds; a
     * negative result from adata.spool counts as failure.
     */
    public double spool(double pos) throws IOException {
        if (commch == null)
            throw new IOException("track closed");
        long frame = (int) (pos * commch.getSampleRate() / 1000.0);
        frame = adata.spool((int) frame);
        if (frame < 0) {
            throw new IOException("spool failed");
        }
        return getPos();
    }

    /**
     * Frame position converted to milliseconds; for example, frame 22050 at 44100 Hz gives 500.0.
     */
    public synchronized double getPos() throws IOException {
        if (commch == null)
            throw new IOException("track closed");
        return adata.getPosition() / commch.getSampleRate() * 1000.0;
    }

    /**
     * Writes the bytes from the buffer's offset to its length as frames and returns the bytes
     * written. A buffer with nothing pending returns 0, and a negative pending count ends in the
     * exceptions at the bottom.
     */
    public int writeNextTrackSample(MediaBuffer buffer) throws IOException {
        if (!write)
            throw new IOException("write modus");
        if (commch == null)
            throw new IOException("track closed");
        if (!buffer.getFormat().equals(aformat))
            throw new IllegalArgumentException("wrong buffer format");
        if (write) {
            int written;
            byte[] data = buffer.getBuffer();
            int pending = buffer.getLength() - buffer.getOffset();
            if (pending > 0) {
                try {
                    // Only whole frames are passed on: with 4 bytes per frame, 2002 pending bytes
                    // write 500 frames and return 2000, while the offset still moves by 2002.
                    written = adata.writeFrames(pending / adata.getBpFr(), buffer
                            .getOffset(), data)
                            * adata.getBpFr();
                    buffer.setOffset(buffer.getOffset() + pending);
                    // Stamped after writing, so the position is the time just past the written
                    // frames.
                    buffer.setPos(getPos());
                    return written;
                } catch (ChunkException e) {
                    throw new IOException(e.getMessage());
                }
            }
            if (pending == 0)
                return 0;
        }
        if (!writeable)
            throw new IOException("can't write data to this track");
        throw new IOException("wrong sample size");
    }
}
