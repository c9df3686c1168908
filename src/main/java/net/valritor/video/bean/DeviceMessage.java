package net.valritor.video.bean;

/**
 * Holds one message: an int type and type_id, plus a title, content and time as Strings.
 */
public class DeviceMessage {

	private int type;
	/**
	 * Read alongside type; both read 0 until set.
	 */
	private int type_id;
	private String title;
	private String content;
	private String time;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
