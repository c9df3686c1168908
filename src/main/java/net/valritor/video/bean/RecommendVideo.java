package net.valritor.video.bean;

/**
 * Holds one recommended video: an int id, a title and an image; the id reads 0 until set.
 */
public class RecommendVideo {

	private int id;
	private String title;
	private String image;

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
}
