/*
 * Output stage that pulls audio buffers from the previous filter and feeds them to a MediaWriter
 * bound to writeable tracks made by the registered audio creators. create() picks the first audio
 * buffer upstream, sizes the scratch buffer, and has each AudioCreator make a track that is added
 * to the box. startBox() builds a fresh writer and per-track end flags; the worker thread then
 * runs worker() after ready() calls or retry requests. The box stops itself once the writer
 * reports the audio finished or the end code, and reports start, position and stop to an optional
 * handler.
 */
package gallalix.media.box;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaCreator;
import gallalix.media.MediaTrack;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.AudioFormat;

public class MediaOutBox extends MediaInOutBox {

    /**
     * Creators registered while clear; mctracks keeps the tracks made from them so clear() can
     * remove and close them.
     */
    private MediaCreator[] mcreator = new MediaCreator[0];
    private MediaTrack[] mctracks = new MediaTrack[0];

    private MediaWriter wri;

    /**
     * Upstream buffer taken but not yet fully written; null while waiting for ready().
     */
    private MediaBuffer audiobuffer = null;

    /**
     * worker() sets aformat to null when the audio ends; copyaformat keeps the create() value so
     * startBox() can restore it.
     */
    private AudioFormat aformat, copyaformat;
    private byte[] abuf;

    /**
     * Index of the chosen audio buffer among the upstream buffers, -1 when there is none.
     */
    private int anumber;

    /**
     * readyreading is set by ready() and cleared once a buffer has been written.
     */
    private boolean readyreading, end, paused = false, aallOutEnd = false;
    private double pos = 0, interval, lastpos = 0;

    private BoxPositionHandler handler;
    private double btime = 0;

    private void boxStopped(){};

    /**
     * Stopped here means that no writer exists, whatever the base flag says; startBox() uses it to
     * decide whether to stop first.
     */
    protected boolean isStopped(){
        if(wri == null) return true;
        return false;
    }

    protected synchronized void worker(){
        if(paused || wri == null) return;

        if(aformat != null && !aallOutEnd){
            // A buffer is taken only after ready(), and only if its format still equals the one
            // the tracks were made for.
            if(!previousMediaFilter.outOfData(anumber)){
                if(audiobuffer == null && readyreading){
                    MediaBuffer[] buffers = previousMediaFilter.getBuffers();
                    if(buffers[anumber].getFormat().equals(aformat)) audiobuffer = buffers[anumber];
                }
            }else{
                // Upstream has no data: another step is requested, and once the writer has no
                // audio left either, clearing aformat makes this step stop the box below.
                setCondition();
                if(wri.aoutOfData()) aformat = null;
            }

            if(audiobuffer != null){
                try {
                    if(wri.aliveReady()){
                        // -3 sets aallOutEnd, which stops the box below; 0 means the buffer was
                        // fully written; any other result asks for another step to retry the same
                        // buffer.
                        int result = wri.awrite(audiobuffer);
                        if(result == -3) aallOutEnd = true;
                        else if(result == 0){
                            audiobuffer = null;
                            try {
                                readyreading = false;
                                // Hands the buffer back to the previous filter with the same value
                                // that startBox() passes.
                                previousMediaFilter.setFree(4294967295L);
                            } catch (BoxException e) {}
                        } else setCondition();
                    }
                } catch (BoxException e){}
            }
        }

        if(wri != null){
            // Reports at most once per interval of writer position: with interval 0.5 and lastpos
            // 1.0, position 1.6 reports because 1.0 <= 1.1, but position 1.4 does not.
            if(aformat != null && lastpos <= wri.getPos()-interval){
                lastpos = wri.getPos();
                if(handler != null) handler.position(BoxPositionHandler.TYPE_POSITION, wri.getPos());
            }
        }

        // Also taken at once when create() found no audio buffer; end marks a finish reached by
        // the worker itself, not by stopFilter().
        if(aformat == null){
            end = true;
            try {
                stopBox();
            } catch (BoxException e) {}
            boxStopped();
            return;
        }

        if(aallOutEnd){
            end = true;
            try {
                stopBox();
            } catch (BoxException e) {}
            boxStopped();
            return;
        }

    }

    /**
     * A reactivation time of 0 makes the thread wait with no timeout, so steps happen only on
     * start and on setCondition().
     */
    public MediaOutBox() {
        super(false);

        audiobuffer = null;

        setReactivationTime(0);
    }

    /**
     * super.clear() comes first: it stops the writer and makes the box clear, which remove()
     * requires.
     */
    public synchronized void clear(){
        if(isClear()) return;

        super.clear();

        for(int i = 0; i < mctracks.length; i++){
            try{
                remove(mctracks[i]);
            }catch(Exception e){ }
        }
        for(int i = 0; i < mctracks.length; i++){
            try {
                mctracks[i].close();
            } catch (Exception e) { }
        }
        mctracks = new MediaTrack[0];
    }

    public synchronized void add(MediaCreator creator) throws BoxException{
        if(!isClear()) throw new BoxException("can't change structure");

        MediaCreator[] tcreator = new MediaCreator[mcreator.length+1];
        for(int i = 0; i < mcreator.length; i++) tcreator[i] = mcreator[i];
        tcreator[mcreator.length] = creator;
        mcreator = tcreator;

    }

    /**
     * Removes the last match found by reference; a creator that is not registered is ignored.
     */
    public synchronized void remove(MediaCreator creator) throws BoxException {
        if(!isClear()) throw new BoxException("can't change structure");

        int index = -1;
        for(int i = 0; i < mcreator.length; i++){
            if(mcreator[i] == creator) index = i;
        }
        if(index != -1){
            int t = 0;
            MediaCreator[] tcreator = new MediaCreator[mcreator.length-1];
            for(int i = 0; i < mcreator.length; i++){
                if(i != index){
                    tcreator[t] = mcreator[i];
                    t++;
                }
            }
            mcreator = tcreator;
        }
    }

    public synchronized double getPos(){
        // While running, this is the writer position plus the base time; when stopped, it is the
        // value stopBox() saved, the writer position divided by 10000, plus the base time.
        if(wri != null) return (double)(wri.getPos())+btime;
        return pos+btime;
    }

    /**
     * Toggles: the first call pauses the writer and parks the thread, the next restarts the writer
     * and wakes the thread; without a writer it does nothing.
     */
    public synchronized void pause() throws BoxException {
        if(wri != null){
            if(!paused){
                paused = true;
                signalStop();
                try { wri.pause(); } catch (BoxException e) {}
            }else{
                paused = false;
                try { wri.start(); } catch (BoxException e) {}
                signalStart();
            }
        }
    }

    public void pauseFilter() throws BoxException {
        if(isClear()) throw new BoxException("call first create");
        pause();
    }

    public void stopFilter() throws BoxException  {
        if(isClear()) throw new BoxException("call first create");
        stopBox();
    }

    public synchronized void create() throws BoxException {

        // An already created box is not rebuilt.
        if(!isClear()) return;

        anumber = -1;

        aformat = null;

        if(previousMediaFilter != null){

            MediaBuffer[] buffers = previousMediaFilter.getBuffers();

            for(int i = 0; i < buffers.length; i++){
                // Only the first audio buffer is used.
                if(buffers[i].getFormat() instanceof AudioFormat){

                    aformat = (AudioFormat) buffers[i].getFormat();
                    anumber = i;
                    break;

                }
            }

            // Scratch buffer of framerate times bytes per frame, e.g. 44100 × 4 = 176400 bytes; it
            // is kept when the size already matches.
            if(aformat != null && (abuf == null || abuf.length != (int)(aformat.getFramerate()*aformat.getBytesperFrame()))) abuf = new byte[(int)(aformat.getFramerate()*aformat.getBytesperFrame())];
        }
        else throw new BoxException("no filter definite");

        // Tracks are added while the box is still clear, before super.create(); a creator that
        // throws is skipped silently.
        if(aformat != null)
            for(int i = 0; i < mcreator.length; i++){
                try {
                    if(mcreator[i] instanceof AudioCreator){
                        mcreator[i].setMediaFormat(aformat);
                        MediaTrack tmtrack = ((AudioCreator) mcreator[i]).createWriteableAudioTrack();
                        add(tmtrack);
                        MediaTrack[] tmctracks = new MediaTrack[mctracks.length+1];
                        for(int j = 0; j < mctracks.length; j++) tmctracks[j] = mctracks[j];
                        tmctracks[mctracks.length] = tmtrack;
                        mctracks = tmctracks;
                    }
                }catch (Exception e) {}
            }

        this.copyaformat = this.aformat;
        super.create();
    }

    public synchronized void startBox() throws BoxException  {
        if(isClear()) throw new BoxException("call first create");
        if(!isStopped()) stopBox();

        if(previousMediaFilter != null){

            // Fresh end flags, all false; the same arrays go to the writer and are read by
            // outOfData().
            this.stoppedatracks = new boolean[atracks.length];
            for(int i = 0; i < atracks.length; i++) stoppedatracks[i] = false;

            this.stoppedvtracks = new boolean[vtracks.length];
            for(int i = 0; i < vtracks.length; i++) stoppedvtracks[i] = false;

            this.end = false;
            this.lastpos = 0;

            this.readyreading = false;
            this.pos = 0;
            this.audiobuffer = null;
            paused = false;
            wri = null;

            this.aallOutEnd = false;

            this.aformat = this.copyaformat;
            // The writer gets the scratch buffer, audio format, track lists and flag arrays; its
            // video slots are null.
            wri = new MediaWriter(null, abuf, null, aformat, atracks, vtracks, stoppedatracks, stoppedvtracks, this);

            // Frees the upstream buffer before the first step, as worker() does after each written
            // buffer.
            try { previousMediaFilter.setFree(4294967295L); } catch (BoxException e) {}
            if(handler != null) handler.position(BoxPositionHandler.TYPE_START, btime);
        }
        else
            throw new BoxException("no previous filter definite");

        // super.startBox() wakes the thread for an immediate first step.
        super.startBox();
    }

    public synchronized void stopBox() throws BoxException  {

        // Only a box with a writer is stopped, so repeated calls do nothing and the handler gets
        // one TYPE_STOP.
        if(wri != null){
            super.stopBox();
            wri.stop();
            pos = (double)(wri.getPos())/(double)(10000);
            wri = null;

            audiobuffer = null;
            paused = false;
            if(handler != null) handler.position(BoxPositionHandler.TYPE_STOP, getPos());
        }
    }

    /**
     * Allowed only while no writer exists; a negative base throws IllegalArgumentException.
     */
    public synchronized void setBaseTime(double btime) throws BoxException {
        if(wri != null) throw new BoxException("not stopped");

        if(btime < 0) throw new IllegalArgumentException("negativ value");
        this.btime = btime;
    }

    /**
     * Set only while clear; with interval 0 a position is reported on every step in which it has
     * not gone back.
     */
    public synchronized void setHandler(double interval, BoxPositionHandler handler) throws BoxException {
        if(!isClear()) throw new BoxException("can't change structure");

        if(interval < 0) throw new IllegalArgumentException();
        this.handler = handler;
        this.interval = interval;
    }

    public boolean isAllOutEnd() {
        return aallOutEnd;
    }

    public boolean isEnd() {
        return end;
    }

    public boolean stopped(){
        if(wri == null) return true;
        return false;
    }

    public boolean isPaused(){
        return paused;
    }

    /**
     * The check outside the lock skips the signal when no writer exists; setCondition() wakes the
     * thread for a step that can take the buffer.
     */
    public void ready(){
        if(wri != null) synchronized(this){
            readyreading = true;
            setCondition();
        }
    }

    public void startFilter() throws BoxException {
        startBox();
    }
}
