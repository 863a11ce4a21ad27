package gallalix.media.trackproperties;

public interface Balance {
	/**
	 * get the current balance-value.
	 * @return the current balance-value on a scale from -1.0 [left] to +1.0 [right]
	 */
	public double getBal();
	/**
	 * Uses the same -1.0 to +1.0 scale as getBal.
	 */
	public void setBal(double balanceValue);
	/**
	 * When this returns false, callers should not rely on getBal or setBal.
	 */
	public boolean balSupported();
}
