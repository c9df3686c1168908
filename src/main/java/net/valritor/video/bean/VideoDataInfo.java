/*
 * Holds one entry's ids, title and image as strings, an int issuer, and play, collection and
 * comment counts plus two times, all as strings.
 */
package net.valritor.video.bean;

public class VideoDataInfo {

	/**
	 * id and videoid are Strings here, unlike the int ids in Video and VideoItem, so matching
	 * across those types needs a conversion.
	 */
	private String id;
	private String videoid;
	private String title;
	private String image;
	private int issuer;
	/**
	 * Counts are text, so arithmetic needs parsing: "12" gives 12 through Integer.parseInt, while
	 * any value that is not a plain integer makes it throw NumberFormatException.
	 */
	private String playnum;
	private String collection;
	private String comment;
	private String time;
	/**
	 * Stored as given; nothing here checks its format against time.
	 */
	private String progressTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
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

	public int getIssuer() {
		return issuer;
	}

	public void setIssuer(int issuer) {
		this.issuer = issuer;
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

	public String getProgressTime() {
		return progressTime;
	}

	public void setProgressTime(String progressTime) {
		this.progressTime = progressTime;
	}
}
