/*
 * Base for a pipeline stage that owns a daemon worker thread and lists of audio, video and live
 * tracks, and runs the subclass's worker() one step at a time under the object's lock. Tracks and
 * neighbouring filters may change only while the box is clear: create() leaves that state and
 * clear() stops the box and returns to it. After startBox() wakes the thread, worker() runs again
 * after each wait of wtime milliseconds, or as soon as setCondition() interrupts the wait, until
 * stopBox() or signalStop() sets the stopped flag. destroy() ends the thread and passes the
 * destroy on to the previous filter.
 */
package gallalix.media.box;

import gallalix.media.LiveMediaTrack;
import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaTrack;

public abstract class MediaInOutBox extends Thread implements MediaFilter {
    /**
     * mediaIn decides whether add() demands readable or writeable tracks; clear is true from
     * construction until create(), and again after clear().
     */
    private boolean mediaIn, clear;

    /**
     * Read by the worker thread and set from caller threads; threadstarted lets run() do one step
     * right after startBox() with no condition pending, and condition asks for one extra step.
     */
    private	volatile boolean threadstopped = true, threaddestroyed = false, threadstarted = false, condition = false;
    /**
     * Milliseconds passed to wait() in run(); zero makes the thread sleep until it is notified or
     * interrupted.
     */
    private volatile int wtime;


    /**
     * add() and remove() replace these arrays instead of changing them in place, so a reader
     * holding an old reference keeps a consistent list.
     */
    protected MediaTrack[] 	atracks = new MediaTrack[0],
            vtracks = new MediaTrack[0];

    /**
     * The tracks from atracks and vtracks that are LiveMediaTrack instances, kept in step by add()
     * and remove().
     */
    protected LiveMediaTrack[] ltracks = new LiveMediaTrack[0];

    /**
     * Per-track end flags, indexed like atracks and vtracks; null while stopped, when outOfData()
     * reports no data.
     */
    protected volatile boolean[] stoppedatracks, stoppedvtracks;

    protected MediaFilter previousMediaFilter, nextMediaFilter;

    protected boolean isNormalState(){
        if(!threadstopped && !threaddestroyed) return true;
        return false;
    }

    protected boolean isStopped(){
        return threadstopped;
    }

    protected boolean isDestroyed() {
        return threaddestroyed;
    }

    protected void setReactivationTime(int rtime){
        wtime = rtime;
    }

    /**
     * The flag is set before the interrupt so run(), woken out of wait(), sees condition true and
     * leaves its waiting loop; called from worker() itself, the pending flag makes the next pass
     * of run() call worker() again at once.
     */
    protected void setCondition(){
        condition = true;
        interrupt();
    }

    /**
     * Sets only the flag: a step already running finishes, and run() then keeps waiting until
     * signalStart() or startBox().
     */
    protected synchronized void signalStop() {
        threadstopped = true;
    }

    /**
     * The interrupt wakes the thread, but it runs worker() only once condition is set or a timed
     * wait ends.
     */
    protected synchronized void signalStart() {
        threadstopped = false;
        interrupt();
    }

    /**
     * One unit of work, called by run() while holding this object's lock, so it never overlaps a
     * synchronized method of the box.
     */
    protected abstract void worker();

    /**
     * The thread starts at once but stays parked in run(), because threadstopped is true until
     * startBox().
     */
    public MediaInOutBox(boolean mediaIn) {
        setReactivationTime(10);
        this.stoppedvtracks = null;
        this.stoppedatracks = null;

        this.threadstopped = true;

        this.mediaIn = mediaIn;
        clear = true;
        setDaemon(true);
        start();
    }

    public boolean isClear(){
        return clear;
    }

    /**
     * A failure to stop is only printed, and the box becomes clear anyway.
     */
    public synchronized void clear() {
        try{
            stopBox();
        }catch(BoxException e){
            System.err.println(e);
        }
        clear = true;
    }

    /**
     * MediaOutBox.create() adds its tracks before calling this, because add() refuses once clear
     * is false.
     */
    public synchronized void create() throws BoxException {
        clear = false;
    }

    public synchronized void add(MediaTrack track) throws BoxException {
        // The audio type bit selects audio and the video bit video; if both are set, video wins because it
        // is tested last.
        MediaTrack[] mtrack = null,ttrack;

        if(!isClear()) throw new BoxException("can't change structure");

        if((track.getType() & MediaManager.MEDIA_TYPE_AUDIO) == MediaManager.MEDIA_TYPE_AUDIO) mtrack = atracks;
        if((track.getType() & MediaManager.MEDIA_TYPE_VIDEO) == MediaManager.MEDIA_TYPE_VIDEO) mtrack = vtracks;
        if(mtrack == null) throw new BoxException("incorrect track type");

        // An input box takes only readable tracks, an output box only writeable ones.
        if(mediaIn){
            if((track.getModus() & MediaManager.MODUS_TRACK_READABLE) != MediaManager.MODUS_TRACK_READABLE) throw new BoxException("not a readable track");
        }else{
            if((track.getModus() & MediaManager.MODUS_TRACK_WRITEABLE) != MediaManager.MODUS_TRACK_WRITEABLE) throw new BoxException("not a writeable track");
        }

        // Copies into an array one longer, e.g. 2 tracks become 3 with the new one at index 2.
        ttrack = new MediaTrack[mtrack.length+1];
        for(int i = 0; i < mtrack.length; i++) ttrack[i] = mtrack[i];
        ttrack[mtrack.length] = track;
        if(mtrack == atracks) atracks = ttrack;
        else vtracks = ttrack;

        if(!(track instanceof LiveMediaTrack)) return;
        LiveMediaTrack[] tltracks = new LiveMediaTrack[ltracks.length+1];
        for(int i = 0; i < ltracks.length; i++) tltracks[i] = ltracks[i];
        tltracks[ltracks.length] = (LiveMediaTrack) track;
        ltracks = tltracks;
    }

    /**
     * Tracks are matched by reference; the result tells whether the track was found, and ltracks
     * is searched only when it was.
     */
    public synchronized boolean remove(MediaTrack track) throws BoxException {
        MediaTrack[] mtrack = null,ttrack;
        int index = -1, t = -1;
        int c = 0;

        if(!isClear()) throw new BoxException("can't change structure");

        if((track.getType() & MediaManager.MEDIA_TYPE_AUDIO) == MediaManager.MEDIA_TYPE_AUDIO) mtrack = atracks;
        if((track.getType() & MediaManager.MEDIA_TYPE_VIDEO) == MediaManager.MEDIA_TYPE_VIDEO) mtrack = vtracks;
        if(mtrack == null) throw new BoxException("incorrect track type");

        for(int i = 0; i < mtrack.length; i++){
            if(track == mtrack[i]) index = i;
        }

        if(index != -1){
            ttrack = new MediaTrack[mtrack.length-1];
            for(int i = 0; i < mtrack.length; i++) if(mtrack[i] != track){
                ttrack[c] = mtrack[i];
                c++;
            }
            if(mtrack == atracks) atracks = ttrack;
            else vtracks = ttrack;

            for(int i = 0; i < ltracks.length; i++){
                if(track == ltracks[i]) t = i;
            }

            if(t != -1){
                c = 0;
                LiveMediaTrack[] tltracks = new LiveMediaTrack[ltracks.length-1];
                for(int i = 0; i < ltracks.length; i++){
                    if(ltracks[i] != track){
                        tltracks[c] = ltracks[i];
                        c++;
                    }
                }
                ltracks = tltracks;
            }
        }
        return index != -1;
    }

    public MediaBuffer[] getBuffers() {
        return new MediaBuffer[0];
    }

    public long getDepend(int num) {
        return 0;
    }

    public void setFree(long free) throws BoxException  {
        return;
    }

    /**
     * The filter index counts audio tracks first, then video: with 2 audio tracks, index 3 is
     * video track 1. Out-of-range indexes, and a stopped box, report no data.
     */
    public boolean outOfData(int filter){
        // Local copies hold one snapshot, so a stopBox() that nulls the fields between the check
        // and the indexing cannot cause a NullPointerException.
        boolean[] astopped = stoppedatracks, vstopped = stoppedvtracks;
        if(isClear() || astopped == null || vstopped == null) return true;

        if(filter < atracks.length){
            return astopped[filter];
        }
        filter -= atracks.length;

        if(filter < vtracks.length){
            return vstopped[filter];
        }
        return true;
    }

    public void setNextFilter(MediaFilter filter) {
        if(isClear()){
            nextMediaFilter = filter;
        }
    }

    public synchronized void setPreviousFilter(MediaFilter filter) {
        if(isClear()){
            previousMediaFilter = filter;
        }
    }

    public synchronized void startBox() throws BoxException  {
        if(isClear()) throw new BoxException("call first create");

        // A running box goes through the overridable stopBox() first; notifyAll() then wakes run()
        // out of wait(), and threadstarted makes it do one step at once.
        if(!threadstopped) stopBox();

        this.threadstopped = false;
        this.threadstarted = true;
        notifyAll();
    }

    /**
     * With the flag arrays dropped, outOfData() reports no data for any track until the next
     * start.
     */
    public synchronized void stopBox() throws BoxException  {
        threadstopped = true;
        stoppedatracks = null;
        stoppedvtracks = null;
    }

    public void run(){
        while(!threaddestroyed){
            synchronized(this){
                // wait until the box is started or a condition is signalled, then run one work step
                while(threadstopped || !condition){
                    // Clears an interrupt left by setCondition() or signalStart() so the next
                    // wait() is not cut short by a stale flag.
                    Thread.interrupted();

                    if(this.threadstarted){
                        this.threadstarted = false;
                        if(!this.threadstopped) break;
                    }

                    try {
                        // A notify or a timeout while running breaks out to call worker(), so with
                        // wtime above zero a started box steps at that period.
                        wait(wtime);
                        if(threadstopped) continue;
                    } catch (Exception e) {
                        // destroy() sets threaddestroyed before interrupting, which ends the
                        // thread here; any other interrupt goes back to the loop test, where a set
                        // condition allows a step.
                        if(threaddestroyed) return;
                        continue;
                    }
                    break;
                }
                // Reset before the step, so a setCondition() made inside worker() asks for a new
                // step.
                condition = false;
                worker();
            }
        }
    }

    @Override
    public synchronized void destroy(){
        if(!isClear())clear();

        // The guard passes the destroy upstream once, even if destroy() is called again.
        if(!threaddestroyed) {
            threaddestroyed = true;
            interrupt();
            if (previousMediaFilter != null) previousMediaFilter.destroy();
        }
    }
}
