/*
 * Holds one order in a list: an int id, plus name, image, status and add time as Strings.
 */
package net.valritor.video.bean;

public class ConvertOrder {

	private int id;
	private String name;
	private String image;
	/**
	 * status is a String, so order states are kept as text exactly as set.
	 */
	private String status;
	private String addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
