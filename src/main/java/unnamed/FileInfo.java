/*
 * Holds metadata for one remote file entry: size, link count, group and owner ids, modification
 * time and a directory flag.
 */
package unnamed;

public class FileInfo
{
	private long size;
	private int linkCount;
	private int groupId;
	private int ownerId;
	private long modifiedTime;
	public boolean directory;

	
	public long getSize()
	{
		return this.size;
	}

	public boolean parseType(String type)
	{
		// The directory flag is true when the type's first character is 'd'; an empty type string
		// throws StringIndexOutOfBoundsException.
		this.directory = (type.charAt(0) == 'd');
		return false;
	}
	
	public void setDirectory(boolean directory)
	{
		this.directory = directory;
	}

	public void setLinkCount(int count)
	{
		this.linkCount = count;
	}

	public void setGroupId(int id)
	{
		this.groupId = id;
	}

	public void setSize(long size)
	{
		this.size = size;
	}
	
	public void setModifiedTime(long time)
	{
		this.modifiedTime = time;
	}
	
	public void setOwnerId(int id)
	{
		this.ownerId = id;
	}

	
}
