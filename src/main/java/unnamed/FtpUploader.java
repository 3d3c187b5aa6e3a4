package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class FtpUploader extends Uploader
{

	public String server;
	public FtpClient  ftp;
	public List files;
	
	/**
	 * Method to upload a list of files
	 */  
	public void setFiles(List files)
	{
	 	pollTimer.start();
	 	setFileList(files);
		
	    UploadEvent evt = new UploadEvent(this);
		try
		{
			// Create the ftp client
			this.ftp = new FtpClient(server);
			this.ftp.setConnectionMode(this.connectionMode);
			// Connect to the ftp server
			this.ftp.connect();
			// Read the welcome message
			this.ftp.readWelcome();
			// Negotiate the login protocol
			if(this.ftp.loginFromUrl())
			{
				this.ftp.setTransferType("I"); 
				// Change the current working directory to the desired value
				this.ftp.changeToUrlPath();
				// Control stream
				OutputStream out = ftp.getOutput();
				// upload the files specified
				this.uploadFiles(files, out);
				List remoteFiles = null;
				//	Check remote directory listing
				if((remoteFiles = this.ftp.listDirectory("")) != null)
				{
					StringBuffer content = new StringBuffer();
				 	// Generate our ftp page
					content.append("<html><head><title>File Upload Handler</title>");
					if(this.styleSheet != null)
						content.append("<link rel='stylesheet' type='text/css' href='"+this.styleSheet+"'>");
					content.append("</head><body>");
					content.append("<table border=1 width='99%'>");
					content.append("<tr><td colspan='2' class='th'>Directory listing</td></tr>");
					content.append("<tr><td class='th2'><nobr>File Name</nobr></td>");
					content.append("<td class='th2'><nobr>File size</nobr></td></tr>");
				 	int count = 0; String tr = "";
				 	Iterator it = remoteFiles.iterator();
				 	// Loop over the files
				 	while(it.hasNext())
				 	{
				 		tr = count++ % 2 == 0 ?  "<tr class='t1'><td>" : "<tr class='t2'><td>";
				 		// Get the entry
				 		RemoteFile entry = (RemoteFile)it.next();
				 		content.append(tr+entry.getName()+"</td>");
				 		content.append("<td>"+entry.getInfo().getSize()+"</td></tr>");
				 	}
				 	content.append("</table></html>");
				 	// Set the event content
				 	evt.setContent(content.toString());
				}
		        // Close out the ftp streams
				this.writeLine(out, "quit");
		        out.close();
		        ftp.getInput().close();
			}
			else
			{
				throw new IOException("Login Failed");
			}
		}
		catch(IOException ex)
		{
			// Close the control connection
			if(this.ftp != null && this.ftp.socket != null)
				try { this.ftp.socket.close(); } catch(IOException e) {}
		    JOptionPane.showMessageDialog(this.parent, ex.getMessage());
		}
	    this.fireEvent(evt);
	    this.done = true;

	}
	
	// Upload the list of files to the ftp server
	public void uploadFiles(Object[] fa, OutputStream out)
	{
	  	// Dispatch each file
		for(int i = 0; i < fa.length && this.control.isRunning(); i++)
		{
			try
			{
				// Get the file handle
				File file = (File)fa[i];
				// Directories are handed to copyFile on the control stream
				if(file.isDirectory())
				{
					this.copyFile(file, out);
					continue;
				} 
				
				// Open the data connection
				FtpClient.DataConnection conn = this.ftp.openDataConnection();
				
				if(conn != null)
				{
					// Set the controller to show the file processing as started
					control.fileStarted(0, file, "");
					// Send the STOR command
					this.writeLine(out, "STOR "+file.getName());
					if(this.ftp.checkExists())
					{
						// Get the streams
						OutputStream data = conn.getOutputStream();
						// Send the file to the server
						copyFile(file, data);
						// Close the stream
						data.close();
						// Wait for the server to confirm
						if(this.ftp.expectResponse("226"))
						{
							// Continue uploading files
							continue; 
						}
					}
				}
				this.control.setRunning(false);
				// Else show the error
				JOptionPane.showMessageDialog(this.parent, this.ftp.getLastResponse(), "Upload Failed", JOptionPane.ERROR_MESSAGE);
				return;
			}
			catch(SocketException ex) { this.showInterruptedError(ex); }
			catch(IOException ex)
		    {
				this.showError(ex);
		    }
		}
	}
	
	/**
	 * Upload the list of files to the servers
	 */
	public void uploadFiles(List files, OutputStream out)
	{
		uploadFiles(files.toArray(), out);
	}
	
	// Method to store the files
	public void setFileList(List files)
	{
		this.files = files;
	}
	
	/** 
	 * Set the ftp server url
	 */
	public void setPath(String path)
	{
		this.server = path;
	}

}
