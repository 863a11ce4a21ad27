/*
 * Media plugin that offers the Java Sound default audio devices as an audio source named
 * "default". loadCreator returns a DefaultAudioCreator, and each stream it builds holds one track.
 * That track either plays through a SourceDataLine or captures from a TargetDataLine, both in
 * signed little-endian PCM made from the creator's rate, sample size and channels. A playback
 * write goes straight to the line when the line has room; otherwise, if a handler is set, an
 * AsynWriter thread feeds the buffer in pieces and calls the handler back when it is done. Both
 * tracks guard line access by locking the line object.
 */
package gallalix.media;

import gallalix.media.loader.MediaPlugin;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.AudioTrackFormat;
import gallalix.media.trackproperties.Balance;
import gallalix.media.trackproperties.Volume;
import gallalix.media.util.MediaTrackHandler;
import gallalix.media.util.Tags;
import gallalix.util.plugin.PluginException;

import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

class DefaultMediaPlugin extends MediaPlugin {

	/**
	 * The one extension this plugin reports for audio, filled in by the constructor.
	 */
	String[] ext = new String[1];

	/**
	 * Creator named "default" for the given URL; it builds single-track streams on the default
	 * audio devices.
	 */
	private class DefaultAudioCreator extends AudioCreator {

		/*
		 * This is Wrapper for a non MediaStream DataLine.
		 */
		private class DefaultAudioStream extends MediaStream {

			MediaTrack[] tracks = new MediaTrack[1];

			DefaultAudioStream(DefaultAudioCreator audioCreator, boolean read)
					throws IOException, MediaException {
				// read true builds the playback track and false the capture track;
				// createWriteableMediaStream passes true.
				if (read)
					tracks[0] = new DefaultAudioOutTrack(audioCreator, this);
				else
					tracks[0] = new DefaultAudioInTrack(audioCreator, this);

				if (tracks[0] == null)
					throw new MediaException();
			}

			public MediaTrack[] getMediaTracks() {
				return tracks;
			}

			public Tags getTags() {
				// Live device streams carry no tags.
				return null;
			}

			public void close() throws IOException {
				// Closing the stream closes its only track, and with it the line.
				tracks[0].close();
			}

		}

		private class DefaultAudioOutTrack implements MediaTrack,
				LiveMediaTrack, WriteableMediaTrack, Balance, Volume {

			/**
			 * Daemon thread that pushes one buffer at a time into the line, in pieces no larger
			 * than the line's free space, so that writeNextTrackSample can return at once. Its
			 * state is shared under this object's monitor: write hands over a buffer and wakes the
			 * thread, while pause, restart, stopSdl and end change flags and wake it too.
			 */
			private class AsynWriter extends Thread {

				private byte buf[];

				int off;

				int length;

				/**
				 * Set by the thread on its first wait for data; the constructor spins until it
				 * sees this flag.
				 */
				volatile boolean ready = false;

				/**
				 * Tells the loop to drop the current buffer without calling the handler back.
				 */
				volatile boolean clear = false;

				volatile boolean paused = false;

				/**
				 * Once set, the thread returns the next time it finds no buffer.
				 */
				volatile boolean closed = false;

				MediaTrackHandler handler;
				
				private SourceDataLine sdl;

				public AsynWriter(SourceDataLine sdl) {
					setDaemon(true);
					this.sdl = sdl;
					start();
					// wait until the writer thread is waiting for data
					while (!ready) {
					}
				}

				public void write(MediaBuffer buf, MediaTrackHandler handler) {
					synchronized (this) {
						this.buf = buf.getBuffer();
						off = buf.getOffset();
						this.handler = handler;
						// The bytes to write run from offset to length: a length of 4000 and an
						// offset of 1000 leave 3000 bytes, starting at index 1000.
						length = buf.getLength() - buf.getOffset();
						notifyAll();
					}
				}

				public synchronized void pause() {
					paused = true;
					synchronized (sdl) {
						sdl.stop();
					}
				}

				public synchronized void restart() {
					synchronized (sdl) {
						sdl.start();
					}
					paused = false;
					notifyAll();
				}

				/**
				 * Drops the current buffer and ends the thread, once the track is closed.
				 */
				public synchronized void end() {
					closed = true;
					stopSdl();
				}

				public synchronized void stopSdl() {
					// Clearing buf and setting clear make run drop the rest of the buffer with no
					// callback. Resetting paused keeps the loop from parking, and flush discards
					// what the line still holds.
					clear = true;
					paused = false;
					buf = null;
					synchronized (sdl) {
						sdl.stop();
						sdl.flush();
					}
					notifyAll();
				}

				public void run() {
					synchronized (this) {
						// The whole loop holds this monitor; each wait() releases it, so write,
						// pause and the other synchronized methods can get in.
						while (true) {
							try {
								// Parks until write supplies a buffer, and returns (ending the
								// thread) once closed is set.
								while (buf == null) {
									ready = true;
									if (closed)
										return;
									wait();
								}
							} catch (Exception e) {
							}
							int read = 0;
							while (length != 0 && !clear) {
								if (!paused) {
									// Writes only what the line can take now, so sdl.write does
									// not block while the monitor is held. For example, with 3000
									// bytes left and 1024 free, it writes 1024.
									read = sdl.available();
									if (read > length)
										read = length;
									synchronized (sdl) {
										sdl.write(buf, off, read);
									}
									off += read;
									length -= read;
									
								}
								try {
									// A short timed wait releases the monitor between pieces so
									// that control calls are not starved.
									wait(1);
								} catch (Exception e) {
								}
								// While paused, waits without a timeout until restart or stopSdl
								// sends a notify.
								if (paused) {
									try {
										wait();
									} catch (Exception e) {
									}
								}
							}
							// Only a buffer that was fully written triggers the handler; a cleared
							// buffer is dropped silently.
							if (!clear) {
								handler.readyTrack(DefaultAudioOutTrack.this);
								buf = null;
							}
							// Resets clear so that the next buffer is written normally.
							clear = false;
						}
					}
				}
			}

			private DefaultAudioCreator creator;

			private DefaultAudioStream stream;

			private AudioTrackFormat aformat;

			private AudioFormat saformat;

			private SourceDataLine sdl;

			private AsynWriter asynWriter;

			/**
			 * stopped and paused move together: both are true after pause and both false while
			 * running, while stop sets only stopped.
			 */
			boolean stopped = false;

			boolean paused = false;

			MediaTrackHandler handler;

			/**
			 * -1 means isReady has not yet sampled the line position.
			 */
			long ltime = -1;

			long pos;

			int bperFr;

			public DefaultAudioOutTrack(DefaultAudioCreator audioCreator,
					DefaultAudioStream stream) throws MediaException {
				this.creator = audioCreator;
				this.stream = stream;

				aformat = new AudioTrackFormat(audioCreator.getFramerate(),
						audioCreator.getSampleSizeInBits(), audioCreator
								.getChannels()) {
					public double getLength() {
						return -1;
					}

					public int getMaxTrackFrameSize() {
						return 5000;
					}
					
					public boolean IndependentSpoolable(){
						return true;
					}
				};

				// Signed, little-endian PCM with the track's rate, sample size and channels.
				saformat = new AudioFormat(aformat.getFramerate(), aformat
						.getSampleSizeInBits(), aformat.getChannels(), true,
						false);
				
				bperFr = aformat.getBytesperFrame();

				try {
					DataLine.Info info = new DataLine.Info(SourceDataLine.class,
							saformat);
					sdl = (SourceDataLine) AudioSystem.getLine(info);
					sdl.open(saformat);
					// The line is started straight away, so playback begins as soon as data is
					// written.
					sdl.start();
				} catch (Exception e) {
					// Any failure becomes a MediaException, which createWriteableMediaStream turns
					// into null.
					throw new MediaException("cant't open line");
				}

				asynWriter = new AsynWriter(sdl);

			}

			public synchronized void setHandler(MediaTrackHandler handler) {
				this.handler = handler;
			}

			public int getType() {
				return MediaManager.MEDIA_TYPE_AUDIO;
			}

			public int getModus() {
				return MediaManager.MODUS_TRACK_WRITEABLE;
			}

			public MediaStream getStream() {
				return stream;
			}

			public String getResourceName() {
				return "default audio out device";
			}

			public MediaTrackFormat getFormat() {
				return aformat;
			}

			public double getLength() {
				return -1;
			}

			public boolean isReady() {
				synchronized (sdl) {
					// The first call records the position. A later advance refreshes the
					// timestamp, and a position unchanged for over a second makes the track ready;
					// in other cases, ready means the line is inactive.
					if (ltime==-1) {
						ltime = System.currentTimeMillis();
						pos = sdl.getMicrosecondPosition();
					} else if (pos != sdl.getMicrosecondPosition()) {
						if (pos < sdl.getMicrosecondPosition()) {
							ltime = System.currentTimeMillis();
							pos = sdl.getMicrosecondPosition();
						}
					} else if (ltime + 1000 < System.currentTimeMillis()) {
						// position has not moved for a second
						return true;
					}
					return !sdl.isActive();
				}
			}

			public synchronized double getBal() {
				synchronized (sdl) {
					FloatControl con = (FloatControl) sdl
							.getControl(FloatControl.Type.PAN);
					return con.getValue();
				}
			}

			public synchronized void setBal(double bal) {
				synchronized (sdl) {
					FloatControl con = (FloatControl) sdl
							.getControl(FloatControl.Type.PAN);
					con.setValue((float) bal);
				}
			}

			public synchronized boolean balSupported() {
				try {
					synchronized (sdl) {
						FloatControl con = (FloatControl) sdl
								.getControl(FloatControl.Type.PAN);
						if (con != null)
							return true;
					}
				} catch (IllegalArgumentException iae) {
				}
				return false;
			}

			public synchronized double getMaxVol() {
				synchronized (sdl) {
					FloatControl con = (FloatControl) sdl
							.getControl(FloatControl.Type.MASTER_GAIN);
//					Get the maximum and minimum in dB
					double maxVol = con.getMaximum();
					double minVol = con.getMinimum();

					// the upper bound lies one eighth of the dB range below
					// the maximum gain
					double dbrange = (maxVol - minVol);
					// With a range of -80 to +6 dB, the range is 86, so the cap is 6 - 10.75 =
					// -4.75 dB, about 0.58 linear.
					return Math.pow(10, (con.getMaximum() - dbrange / 8) / 20);
				}
			}

			public synchronized double getMinVol() {
				synchronized (sdl) {
					FloatControl con = (FloatControl) sdl
							.getControl(FloatControl.Type.MASTER_GAIN);
					// Converts dB to linear gain: -80 dB gives 0.0001.
					return Math.pow(10., con.getMinimum() / 20.0F);
				}
			}

			public synchronized double getVol() {
				synchronized (sdl) {
					FloatControl con = (FloatControl) sdl
							.getControl(FloatControl.Type.MASTER_GAIN);
					return Math.pow(10., con.getValue() / 20.0F);
				}
			}

			/**
			 * Sets the current volume of the TrackPlayer
			 */
			public void setVol(double vol) {
				synchronized (sdl) {
					FloatControl con = (FloatControl) sdl
							.getControl(FloatControl.Type.MASTER_GAIN);
					// Converts linear gain to dB: 0.5 becomes about -6.02 dB. A vol of 0 gives
					// -Infinity, which is set as the control's minimum.
					double value = Math.log(vol) / Math.log(10.0) * 20.0;
					con.setValue((float) Math.max(value, con.getMinimum()));
				}
			}

			public boolean volSupported() {
				try {
					synchronized (sdl) {
						FloatControl con = (FloatControl) sdl
								.getControl(FloatControl.Type.MASTER_GAIN);
						if (con != null)
							return true;
					}
				} catch (IllegalArgumentException iae) {
				}
				return false;
			}

			public synchronized double getPos() {
				synchronized (sdl) {
					return sdl.getMicrosecondPosition() / 1000.;
				}
			}

			public synchronized void pause() {
				// Does nothing in the stopped-but-not-paused state that stop leaves behind; in
				// every other state it toggles between paused and running.
				if (!((stopped && paused) || (!stopped && !paused)))
					return;

				if (!paused) {
					stopped = true;
					paused = true;
					asynWriter.pause();
				} else {
					paused = false;
					stopped = false;
					asynWriter.restart();
				}
			}

			public synchronized void stop() {
				paused = false;
				stopped = true;
				asynWriter.stopSdl();
			}

			public synchronized int writeNextTrackSample(MediaBuffer buf)
					throws IOException {
				int avail = 0;
				if (!buf.getFormat().equals(aformat)) {
					throw new IllegalArgumentException(
							"wrong buffer format");
				}
				// A stopped or paused track is restarted by the next write.
				if (stopped) {
					paused = false;
					stopped = false;
					asynWriter.restart();
				}
				int write = buf.getLength() - buf.getOffset();
				if (write < 0)
					return 0;
				synchronized (sdl) {
					avail = sdl.available();
				}
				// When the line lacks room and a handler is set, the whole buffer goes to the
				// writer thread and -2 signals that it is pending, with the offset left unchanged.
				// Without a handler, only the whole frames that fit now are written: 1030 bytes
				// free with 4-byte frames writes 1028.
				if (avail < write) {
					if (handler != null) {
						if (write %bperFr != 0)
							throw new IOException("wrong buffer size");
						asynWriter.write(buf, handler);
						return -2;
					} else
						// just fill up;
						write = avail - avail % aformat.getBytesperFrame();
				}
				int result = 0;
				synchronized (sdl) {
					if (write % bperFr != 0)
						throw new IOException("wrong buffer size");
					result = sdl.write(buf.getBuffer(), buf.getOffset(), write);
				}
				// Moves the offset past what was written, so the caller can submit the rest again.
				buf.setOffset(buf.getOffset() + result);
				return result;
			}

			public synchronized void close() throws IOException {
				// The writer thread is ended before the line is closed, so it stops touching the
				// line first.
				asynWriter.end();
				synchronized (sdl) {
					sdl.close();
				}
			}
		}

		private class DefaultAudioInTrack implements MediaTrack, LiveMediaTrack,
				ReadableMediaTrack {

			private DefaultAudioCreator creator;

			private DefaultAudioStream stream;

			private AudioTrackFormat aformat;

			private AudioFormat taformat;

			private TargetDataLine tdl;

			boolean stopped = false;

			boolean paused = false;

			int bperFr;

			public DefaultAudioInTrack(DefaultAudioCreator audioCreator,
					DefaultAudioStream stream) throws MediaException {
				this.creator = audioCreator;
				this.stream = stream;

				// Maps sample bits to bytes: 8 or fewer give 1, up to 16 give 2, and up to 32 give
				// 4.
				bperFr = audioCreator.getSampleSizeInBits();

				if (bperFr <9)
					bperFr = 1;
				else if (bperFr < 17)
					bperFr = 2;
				else if (bperFr <33)
					bperFr = 4;
				
				aformat = new AudioTrackFormat(audioCreator.getFramerate(),
						audioCreator.getSampleSizeInBits(), audioCreator
								.getChannels()) {
					public double getLength() {
						return -1;
					}

					public int getMaxTrackFrameSize() {
						return 3000 * bperFr ;
					}

					public boolean IndependentSpoolable() {
						return true;
					}
				};

				taformat = new AudioFormat(aformat.getFramerate(), aformat
						.getSampleSizeInBits(), aformat.getChannels(), true,
						false);

				try {
					DataLine.Info info = new DataLine.Info(TargetDataLine.class,
							taformat);
					tdl = (TargetDataLine) AudioSystem.getLine(info);
					tdl.open(taformat);
				} catch (Exception e) {
					throw new MediaException("cant't open line");
				}

				// The line is opened but not started; stopped makes the first read start it.
				stopped = true;
			}

			// TODO implement this
			public synchronized void setHandler(MediaTrackHandler handler) {
			}

			public int getType() {
				return MediaManager.MEDIA_TYPE_AUDIO;
			}

			public int getModus() {
				return MediaManager.MODUS_TRACK_READABLE;
			}

			public MediaStream getStream() {
				return stream;
			}

			public String getResourceName() {
				return "default audio in device";
			}

			public MediaTrackFormat getFormat() {
				return aformat;
			}

			public double getLength() {
				return -1;
			}

			public boolean isReady() {
				synchronized (tdl) {
					return !tdl.isActive();
				}
			}

			public double getPos() {
				synchronized (tdl) {
					return tdl.getMicrosecondPosition() / 1000.;
				}
			}

			public synchronized void pause() {
				// Same toggle rule as the playback track, acting directly on the capture line.
				if (!((stopped && paused) || (!stopped && !paused)))
					return;

				if (!paused) {
					stopped = true;
					paused = true;
					synchronized (tdl) {
						tdl.stop();
					}
				} else {
					paused = false;
					stopped = false;
					synchronized (tdl) {
						tdl.start();
					}
				}
			}

			public synchronized void stop() {
				paused = false;
				stopped = true;
				synchronized (tdl) {
					tdl.stop();
					tdl.flush();
				}
			}

			public synchronized int getNextTrackSample(MediaBuffer buf)
					throws IOException {
				if (!buf.getFormat().equals(aformat)) {
					throw new IllegalArgumentException(	"wrong buffer format");
				}
				if (stopped) {
					paused = false;
					stopped = false;
					synchronized (tdl) {
						tdl.start();
					}
				}
				
				
				// Reads up to 3000 times bperFr bytes, fewer if the line holds less: 1001 bytes
				// available with bperFr 2 reads 1000.
				int read = 3000* bperFr;
				
				if (read < 0)
					return 0;
				int avail = tdl.available();
				if (avail < read) {
					// just fill up;
					read = avail - avail % bperFr;
				}
				int result = 0;
				// Stamps the buffer with the line position in milliseconds before reading.
				buf.setPos(getPos());
				buf.setOffset(0);
				synchronized (tdl) {
					if (read % bperFr != 0)
						throw new IOException("wrong buffer size");
					result = tdl.read(buf.getBuffer(), buf.getOffset(),	read);
				}
				buf.setOffset(0);
				// Afterwards the buffer holds result bytes starting at index 0.
				buf.setLength(result);
				return result;
			}

			public synchronized void close() throws IOException {
				synchronized (tdl) {
					tdl.close();
				}
			}
		}

		public DefaultAudioCreator(URL url) {
			super("default");
			setURL(url);
		}

		/**
		 * Returns null instead of throwing when the capture line cannot be opened.
		 */
		public MediaStream createReadableMediaStream() throws IOException {
			try {
				return new DefaultAudioStream(this, false);
			} catch (MediaException e) {
				return null;
			}
		}

		/**
		 * Returns null instead of throwing when the playback line cannot be opened.
		 */
		public MediaStream createWriteableMediaStream() throws IOException {
			try {
				return new DefaultAudioStream(this, true);
			} catch (MediaException e) {
				return null;
			}
		}

		/**
		 * Read-write streams are not offered by this creator.
		 */
		public MediaStream createRWriteableMediaStream() {
			return null;
		}
	}

	public DefaultMediaPlugin() throws PluginException {
		ext[0] = "default";
	}

	public int getPriority(int type) {

		// The same priority is reported for every type.
		return 4;
	}

	public String getName() {

		return "Default Java Audio Plugin";
	}

	public String getProducer() {

		return "gallalix developer";
	}

	public String getVersion() {

		return "1.0";
	}

	public Calendar getDate() {
		Calendar c = Calendar.getInstance(Locale.GERMANY);
		c.set(2005, 8, 2, 1, 1, 1);
		return c;
	}

	public String[] getCreatorExtensions(int type) {
		// Only audio reports an extension; every other type gets null.
		if (MediaManager.MEDIA_TYPE_AUDIO == type)
			return ext;

		return null;
	}

	public MediaCreator loadCreator(int type, String ext, URL url)
			throws IOException {

		// Only audio with the extension "default" gives a creator; anything else returns null.
		if (type == MediaManager.MEDIA_TYPE_AUDIO && ext.equals("default")) {
			return new DefaultAudioCreator(url);
		} else {
			return null;
		}
	}
}
