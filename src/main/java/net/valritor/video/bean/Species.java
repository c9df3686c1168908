/*
 * Holds an int category_id with a name and icon string; category_id reads 0 until set.
 */
package net.valritor.video.bean;

public class Species {

	private int category_id;
	private String name;
	private String icon;

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
