/*
 * Serializable record of an int id, a device name and an image string; the id reads 0 until set.
 */
package net.valritor.video.bean;

import java.io.Serializable;

public class ScanDevice implements Serializable {

	private int id;
	private String devName;
	private String img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
