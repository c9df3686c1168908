/*
 * Holds one bookmark on a video: its own id, the video's id and name, two time strings, a content
 * text, an image and an add time.
 */
package net.valritor.video.bean;

public class BookMarks {

	/**
	 * This is the only int field; it reads 0 until set, while every String field stays null until
	 * set.
	 */
	private int id;
	private String videoid;
	private String vname;
	private String vtime;
	/**
	 * nowtime is a separate String from vtime, and neither is parsed or compared here.
	 */
	private String nowtime;
	private String content;
	private String image;
	private String addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getVtime() {
		return vtime;
	}

	public void setVtime(String vtime) {
		this.vtime = vtime;
	}

	public String getNowtime() {
		return nowtime;
	}

	public void setNowtime(String nowtime) {
		this.nowtime = nowtime;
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

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
