/*
 * Carries an image, an info text and a url as strings for one share action, with no checks on any
 * of them.
 */
package net.valritor.video.bean;

public class ShareBean {

	private String image;
	private String info;
	private String url;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
