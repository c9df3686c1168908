package net.valritor.video.bean;

/**
 * Holds one collected video: its video id, title and image, all Strings that stay null until set.
 */
public class CollectionVideo {

	private String videoid;
	private String title;
	private String image;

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
}
