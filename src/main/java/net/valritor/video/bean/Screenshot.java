/*
 * Serializable record of an id, title, image, content, an int videotime and two time strings, all
 * set and read through plain accessors.
 */
package net.valritor.video.bean;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, changing the field list changes the derived id and breaks
 * loading older serialized copies.
 */
public class Screenshot implements Serializable {

	private int id;
	private String title;
	private String image;
	private String content;
	/**
	 * videotime is an int while time and replytime are strings, so only videotime can be compared
	 * numerically without parsing first.
	 */
	private int videotime;
	private String time;
	private String replytime;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getVideotime() {
		return videotime;
	}

	public void setVideotime(int videotime) {
		this.videotime = videotime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
}
