/*
 * Carries one reply as an int type, its text and a creation time string, with plain getters and
 * setters and no checks.
 */
package net.valritor.video.bean;

public class Reply {

	private int type;
	private String content;
	private String created_at;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
