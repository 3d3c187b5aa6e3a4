package unnamed;

import java.io.File;

/**
 * Callbacks through which a transfer reports its total size, each started file and its cumulative
 * bytes to a progress display.
 */
public interface TransferListener
{
	public boolean updateProgress(long bytes);
	public boolean isShowing();
	public void setVisible(boolean visible);
	public void setTotalSize(long bytes);
	public void fileStarted(int status, File file, String message);

}
