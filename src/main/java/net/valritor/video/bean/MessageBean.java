package net.valritor.video.bean;

import java.io.Serializable;

/**
 * Serializable holder of one message: an int id, with title, content and add time as Strings.
 * Because it is Serializable, it can be put into a Bundle or an Intent extra.
 */
public class MessageBean implements Serializable {

	private int id;
	private String title;
	private String content;
	private String addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
