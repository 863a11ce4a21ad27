package gallalix.media.trackproperties;

public interface Volume {
	/**
	 * Together with getMinVol this bounds the range that setVol accepts.
	 */
	public double getMaxVol();
	public double getMinVol();
	/** get the current volume value */
	public double getVol();
	/** sets the output volume-value of the track
	 * @param volValue the scale from 0 or min Vol [mute] to max Vol [loudest] 
	 */
	public void setVol(double volValue);
	/**
	* Indicats support of volume manipulation with this producer object.
	*/
	public boolean volSupported();
}
