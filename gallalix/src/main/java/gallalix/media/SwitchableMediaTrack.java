/*
 * Track contract that adds a read-mode query and a mode switch.
 */
package gallalix.media;

import java.io.IOException;

public interface SwitchableMediaTrack extends MediaTrack
{
	public boolean readModus();

	public void switchMode() throws IOException;
}
