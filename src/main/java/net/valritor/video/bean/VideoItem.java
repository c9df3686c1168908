/*
 * Serializable list item for one video, holding text and image strings, an int issuer and three
 * int flags, plus play, collection and comment counts and a time, all as strings.
 */
package net.valritor.video.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field changes the derived id and older
 * serialized items fail to load.
 */
public class VideoItem implements Serializable {

	private int id;
	private String title;
	private String introduce;
	private String image;
	private String pdf;
	private int issuer;
	/**
	 * is_video, is_available and hasContent are ints rather than booleans and read 0 until set.
	 */
	private int is_video;
	private int is_available;
	private int hasContent;
	/**
	 * Unlike Video, which keeps these counts as ints, they are Strings here, so copying between
	 * the two types needs Integer.parseInt one way and String.valueOf the other.
	 */
	private String playnum;
	private String collection;
	private String comment;
	private String time;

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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public int getIssuer() {
		return issuer;
	}

	public void setIssuer(int issuer) {
		this.issuer = issuer;
	}

	public int getIs_video() {
		return is_video;
	}

	public void setIs_video(int is_video) {
		this.is_video = is_video;
	}

	public int getIs_available() {
		return is_available;
	}

	public void setIs_available(int is_available) {
		this.is_available = is_available;
	}

	public int getHasContent() {
		return hasContent;
	}

	public void setHasContent(int hasContent) {
		this.hasContent = hasContent;
	}

	public String getPlaynum() {
		return playnum;
	}

	public void setPlaynum(String playnum) {
		this.playnum = playnum;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
