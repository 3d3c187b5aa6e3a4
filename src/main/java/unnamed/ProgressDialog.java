/*
 * Shows transfer progress in its own non-resizable JFrame, using counters, the running flag,
 * timeFormat and formatSize inherited from UploadProgress. A caller sets the total with
 * setTotalSize, announces each file with fileStarted or beginFile, which numbers the files and
 * shows the window on first use, then reports cumulative bytes through updateProgress.
 * updateProgress recomputes elapsed time, average speed, time left and the bar, and returns the
 * running flag. finish turns the dialog into a completed or cancelled summary and relabels Cancel
 * as Exit; only after that does closing the window hide it.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class ProgressDialog extends UploadProgress
	{
		// Defaults to the script theme
		public JLabel fileLabel = new JLabel();
		public JLabel operationLabel = new JLabel();
		public JLabel elapsedValue = new JLabel();
		public JLabel remainingValue = new JLabel();
		public JLabel percentLabel = new JLabel();
		private JLabel remainingLabel = new JLabel();
		private JLabel statusLabel = new JLabel();
		private JLabel elapsedLabel = new JLabel();
		private JPanel buttonPanel = new JPanel();
		private JProgressBar progressBar = new JProgressBar();
		private JButton cancelButton = new JButton();
		/**
		 * Every widget lives in this frame, and setVisible and isShowing act on the frame rather
		 * than on this object.
		 */
		public JFrame frame;
		public JPanel panel = new JPanel();
		/**
		 * Captions sit in grid column 0 and their values in column 1.
		 */
		public GridBagLayout layout = new GridBagLayout();

		// Constructor
		public ProgressDialog() {
			super();
			frame = new  JFrame();
			frame.setResizable(false);
			// DO_NOTHING_ON_CLOSE makes the close box do nothing on its own; the window listener
			// added in buildLayout decides when to hide.
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			// buildLayout adds the panel and window listener to the frame, so the frame must be
			// created first.
			buildLayout();
		}

		/**
		 * Method to update the progress bar according to the info in the thread
		 */
		public boolean updateProgress(long bytes)
		{
			// bytes is the running total transferred so far, not an increment since the last call.
			long curTime = System.currentTimeMillis();
			this.bytesDone = bytes;
			// Elapsed time counts from shownTime, which setVisible(true) records.
			elapsedTime = curTime - this.shownTime;
			// Speed is in bytes per second, and both divisions are guarded against zero. Example:
			// 500000 bytes after 2000 ms gives 250000 B/s, and with a total of 1000000 the time
			// left is 500000*1000/250000 = 2000 ms.
			if(elapsedTime > 0)
			    avgSpeed = (this.bytesDone * 1000) / elapsedTime;
			else
				avgSpeed = 0;
			if(avgSpeed > 0)
			    timeLeft = ((this.totalBytes - this.bytesDone) * 1000) / avgSpeed;
			else
				timeLeft = 0;
			// Durations in milliseconds are wrapped in a Date, so timeFormat's pattern and time
			// zone decide how they read.
			this.elapsedValue.setText(timeFormat.format(new Date(elapsedTime)));
			StringBuffer buff = new StringBuffer();
			buff.append(timeFormat.format(new Date(timeLeft)));
			buff.append(" ( at ");
			buff.append(this.formatSize(avgSpeed));
			buff.append("/s )");
			this.remainingValue.setText(buff.toString());
			// The bar's maximum is 1000, so 250000 of 1000000 bytes gives 250, a quarter of the
			// bar. A zero total skips the bar update entirely.
			if(totalBytes > 0)
			{
				// Progress in tenths of a percent
				int percent = (int)((bytesDone * 1000) / totalBytes);
				// Only values above zero are written, so this call never moves the bar back to
				// zero.
				if(percent > 0)
				    this.progressBar.setValue(percent);
			}
			// Yielding gives other threads, such as the event thread repainting these labels, a
			// chance to run.
			Thread.yield();
			this.updatePercent();
			// Returns the inherited running flag, which beginFile sets to true.
			return (this.running);
		}
		
		// Method to shorten a filename to an acceptable length
		public String shortenName(String filename)
		{
			// Names of 30 characters or fewer are returned unchanged. Longer names keep their
			// first and last 14 characters around "...", so a 40-character name becomes 31
			// characters.
			if(filename.length() < 31)
				return(filename);
			StringBuffer newName = new StringBuffer();
			newName.append(filename.substring(0,14));
			newName.append("...");
			newName.append(filename.substring(filename.length() - 14, filename.length()));
			return(newName.toString());
		}

		/**
		 * Method to start the file without an exception
		 */
		public void fileStarted(int status, File file, String message)
		{
			beginFile(status, file.getName(), message);
		}
		
		/**
		 * Method to start the file upload
		 */
		public void beginFile(int status, String file, String message)
		{
			// fileNumber counts the files started. The title and operation text are set only while
			// it is below 2 after this increment, so later files keep the first file's mode.
			this.fileNumber += 1;
			// Show this stuff on the first upload only
			if(this.fileNumber < 2)
			{
				// Status 1 marks a download and sets the download flag that finish reads; any
				// other status is treated as an upload.
				if(status == 1)
				{
					this.download = true;
					this.frame.setTitle("Download in Progress");
					this.operationLabel.setText("Download:");
				}
				else
				{
					this.frame.setTitle("Upload in Progress");
					this.operationLabel.setText("Upload");
				}
			}
			// Set the text fields
			StringBuffer statusText = new StringBuffer();
			statusText.append(this.shortenName(file));
			// Add the number of files we've uploaded so far
			statusText.append(" (");
			statusText.append(this.fileNumber);
			statusText.append(" of ");
			// fileCount is inherited and not set here, so the label reads like "name (3 of 10)"
			// only if the caller has filled it.
			statusText.append(this.fileCount);
			statusText.append(")");
			// set the text and show the text on screen
			this.fileLabel.setText(statusText.toString());
			// Mark the thread as running
			this.running = true;
			// The first file shows the window, and through setVisible this also starts the
			// elapsed-time clock.
			if(!this.isShowing())
				this.setVisible(true);
		}
		
		/** 
		 * Method to check any indication if we wre showing 
		 */
		public boolean isShowing(){
			// A null frame counts as not showing.
			return(this.frame != null && this.frame.isVisible());
		}
		
		/**
		 * Construct the window
		 */
		private void buildLayout()
		{
			this.panel.setLayout(this.layout);
			// The panel is fixed at 340x150 by giving it equal minimum, preferred and maximum
			// sizes.
			Dimension size = new Dimension(340, 150);
			this.panel.setMaximumSize(size);
			this.panel.setMinimumSize(size);		
			this.panel.setPreferredSize(size);
			this.operationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			this.operationLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			this.fileLabel.setHorizontalAlignment(SwingConstants.LEFT);
			this.fileLabel.setText("Gathering data...");
			this.percentLabel.setToolTipText("");
			this.percentLabel.setHorizontalAlignment(SwingConstants.LEFT);
			this.percentLabel.setHorizontalTextPosition(SwingConstants.LEFT);
			this.progressBar.setMaximumSize(new Dimension(200, 25));
			this.progressBar.setMinimumSize(new Dimension(200, 25));		
			this.progressBar.setPreferredSize(new Dimension(200, 25));
			this.progressBar.setStringPainted(true);
			// A maximum of 1000 matches the tenths-of-a-percent value that updateProgress
			// computes.
			this.progressBar.setMaximum(1000);
			this.cancelButton.setText("Cancel");
			this.cancelButton.addActionListener(new ActionListener()
			{ 
				public void actionPerformed(ActionEvent e)
				{ 
					cancelUpload(e); 
				} 
			});

			this.elapsedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			this.elapsedLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			this.elapsedLabel.setText("Time Elapsed:");
			this.remainingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			this.remainingLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			this.remainingLabel.setText("Time Left:");
			this.elapsedValue.setHorizontalAlignment(SwingConstants.LEFT);
			this.elapsedValue.setHorizontalTextPosition(SwingConstants.LEFT);
			this.remainingValue.setHorizontalAlignment(SwingConstants.LEFT);
			this.remainingValue.setHorizontalTextPosition(SwingConstants.LEFT);
			this.statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			this.statusLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			this.statusLabel.setText("Status:");
			this.frame.addWindowListener(new WindowAdapter()
			{ 
				public void windowClosing(WindowEvent e)
				{ 
					// The close box hides the window only once finish has changed the button's
					// action command to "Exit"; before that, closing is ignored.
					if(cancelButton.getActionCommand().equals("Exit"))
						setVisible(false);
				} 
			});

			// Initialize the panel
			this.panel.add(this.fileLabel,         new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 4, 0, 0), 0, 0));
			this.panel.add(this.operationLabel,             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 0, 4), 0, 0));
			this.frame.getContentPane().add(this.panel);
			this.panel.add(this.percentLabel,      new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 0, 0), 0, 0));
			// Grid rows: 0 holds operation and file, 1 status and percent, 2 elapsed, 3 remaining,
			// and 5 a button panel spanning both columns with the bar and the button.
			this.panel.add(this.buttonPanel,   new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
			this.buttonPanel.add(this.progressBar, null);
			this.buttonPanel.add(this.cancelButton, null);
			this.panel.add(this.elapsedLabel,          new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
	           ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 0, 0, 4), 0, 0));
			this.panel.add(this.remainingLabel,            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
		           ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 0, 0, 4), 0, 0));
			this.panel.add(this.elapsedValue,           new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 4, 0, 0), 0, 0));
			this.panel.add(this.remainingValue,           new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 4, 0, 0), 0, 0));
			this.panel.add(this.statusLabel,            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		           ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(4, 0, 0, 4), 0, 0));
			this.frame.setSize(375, 161);
		}

		/** 
		 * @param totalSize total number of bytes to transfer
		 */
		public void setTotalSize(long totalSize)
		{
			// The formatted total, with a trailing space, is cached in statusText for
			// updatePercent's "done of total" text.
			this.totalBytes = totalSize;
			this.statusText = this.formatSize(totalSize)+" ";
		}

		/**
		 * Method to show or hide the gui
		 */
		public void setVisible(boolean visible)
		{
			// Showing resets shownTime, so elapsed time restarts on each show. A hide request
			// hides the frame if the inherited finished flag is false or finish has already run;
			// otherwise it calls finish, so the dialog stays open with its summary.
			if(visible)
			{
			    this.shownTime = System.currentTimeMillis();
				this.frame.setVisible(visible);
			}
			else if(!this.finished || this.cancelButton.getActionCommand().equals("Exit"))
				this.frame.setVisible(visible);
			else
				this.finish();
		}
		
		/**
		 * Method to set the progress to finished
		 */
		public void finish()
		{
			this.fileLabel.setText(" ");
			// Setting the command to "Exit" is what later lets the close box and setVisible(false)
			// hide the frame.
			this.cancelButton.setText("Exit ");
			this.cancelButton.setActionCommand("Exit");
			// The running flag separates completed from cancelled. A completed transfer runs
			// updateProgress with the full total, so the bar reaches 1000 and the labels show the
			// whole size.
			if(this.running)
			{
				this.updateProgress(this.totalBytes);
				if(this.download)
					this.frame.setTitle("Download Completed");
				else
					this.frame.setTitle("Upload Completed");
				this.fileLabel.setText("Completed");
			}
			else
			{
				if(this.download)
					this.frame.setTitle("Download Canelled");
				else
					this.frame.setTitle("Upload Cancelled");
				this.fileLabel.setText("Cancelled");
			}
			// Clear the time left label
			this.remainingLabel.setText("");
			// Show the files actually transferred
			this.remainingValue.setText((fileNumber)+" File(s) Transferred");
		}
		
		/**
		 * Method to set the file percentage
		 */
		public void updatePercent()
		{
			// Joins the bytes done so far with the total cached by setTotalSize; before that call,
			// statusText keeps its inherited initial value.
			this.percentLabel.setText(this.formatSize(this.bytesDone)+" of "+this.statusText);
		}
		
	}
