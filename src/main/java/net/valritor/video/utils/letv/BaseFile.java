package net.valritor.video.utils.letv;

/**
 * A file to upload, as LCUploader sees it: its name and size in bytes.
 */
public abstract class BaseFile {

	protected String name;
	protected long length;

	public String Name() {
		return name;
	}

	public long Length() {
		return length;
	}
}
