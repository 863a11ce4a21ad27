/*
 * Changes the playback speed of the previous filter's buffers by repeating or dropping whole
 * frames into its own buffers, dividing their positions by the speed; at speed 1 the previous
 * buffers pass through untouched.
 */
package gallalix.media.box;

import gallalix.media.MediaBuffer;

public class SimpleSpeedFilter extends AbstractMediaFilter {
	private double speed=1.0;
	private MediaBuffer[]mbuffer;
	private double[]pos;
	private long free;
	
	@Override
	public synchronized void ready() {
		int offset,noffset,bperfr,frames;
		byte[]srcBuffer,dstBuffer;
		MediaBuffer[]tbuffer;
		
		if (speed!=1) {
			tbuffer=previousMediaFilter.getBuffers();
			for (int i=0;i<tbuffer.length;i++) {
				// Only buffers whose bit i+1 is set in the free mask are resampled.
				if ((free&(2<<i))==(2<<i)) {
					mbuffer[i].setMediaFormat(tbuffer[i].getFormat());
					mbuffer[i].setOffset(0);
					mbuffer[i].setPos(tbuffer[i].getPos()/speed);
					srcBuffer=tbuffer[i].getBuffer();
					dstBuffer=mbuffer[i].getBuffer();
					offset=tbuffer[i].getOffset();
					noffset=0;
					bperfr=mbuffer[i].getFormat().getBytesperFrame();
					frames=(tbuffer[i].getLength()-offset)/bperfr;
					for (int j=0;j<frames;j++) {
						// pos gains 1/speed per input frame and each whole unit emits one copy: at
						// 0.5 every frame is written twice, at 2 every other frame.
						pos[i]+=1/speed;
						if (speed<1) {
							while (pos[i]>=1) {
								System.arraycopy(srcBuffer,offset,dstBuffer,noffset,bperfr);
								noffset+=bperfr;
								pos[i]-=1;
							}
						}
						else {
							if (pos[i]>=1) {
								System.arraycopy(srcBuffer,offset,dstBuffer,noffset,bperfr);
								noffset+=bperfr;
								pos[i]-=1;
							}
						}
						offset+=bperfr;
					}
					mbuffer[i].setLength(noffset);
				}
			}
		}
		nextMediaFilter.ready();
		return;
	}
	
	@Override
	public synchronized void create() throws BoxException {
		MediaBuffer[]tbuffer;
		
		tbuffer=previousMediaFilter.getBuffers();
		mbuffer=new MediaBuffer[tbuffer.length];
		// Four times the input size holds the most output, four copies per frame at the slowest
		// speed of 0.25.
		for (int i=0;i<tbuffer.length;i++) mbuffer[i]=new MediaBuffer(tbuffer[i].getSize()*4,tbuffer[i].getFormat());
		pos=new double[tbuffer.length];
		nextMediaFilter.create();
	}
	
	public synchronized void setSpeed(double speed) throws BoxException {
		if (speed<.25||speed>4) throw new BoxException("speed out of range");
		this.speed=speed;
		for (int i=0;i<mbuffer.length;i++) {
			// Resets the phase so the first input frame is always emitted.
			if (speed<1) pos[i]=0;
			else pos[i]=1;
		}
		
		return;
	}

	@Override
	public void startFilter() throws BoxException {
		setSpeed(speed);
		nextMediaFilter.startFilter();
	}
	
	public synchronized double getSpeed() {
		return speed;
	}

	@Override
	public void setFree(long free)throws BoxException {
		this.free=free;
		previousMediaFilter.setFree(free);
	}
	
	@Override
	public MediaBuffer[] getBuffers() {
		if (speed==1) return previousMediaFilter.getBuffers();
		else return mbuffer;
	}
}
