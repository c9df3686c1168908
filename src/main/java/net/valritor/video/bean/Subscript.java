/*
 * Holds a name and logo string together with trademark_id, which is kept as a String here rather
 * than an int.
 */
package net.valritor.video.bean;

public class Subscript {

	private String trademark_id;
	private String name;
	private String logo;

	public String getTrademark_id() {
		return trademark_id;
	}

	public void setTrademark_id(String trademark_id) {
		this.trademark_id = trademark_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
