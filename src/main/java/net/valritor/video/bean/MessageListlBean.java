package net.valritor.video.bean;

import java.io.Serializable;

/**
 * Serializable holder of one list entry tied to a video: an int video id, a title, content, an
 * image, a video time and a creation time.
 */
public class MessageListlBean implements Serializable {

	private int videoid;
	private String title;
	private String content;
	private String image;
	/**
	 * videotime is an int with no unit fixed here, while created_at is a String, so the two times
	 * are kept in different forms and never compared here.
	 */
	private int videotime;
	private String created_at;

	public int getVideoid() {
		return videoid;
	}

	public void setVideoid(int videoid) {
		this.videoid = videoid;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getVideotime() {
		return videotime;
	}

	public void setVideotime(int videotime) {
		this.videotime = videotime;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
