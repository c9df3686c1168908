package net.valritor.video.bean;

import java.io.Serializable;

/**
 * Serializable holder of a brand: id, name, logo, a short brief, a longer introduce text, and a
 * subscription flag.
 */
public class Brand implements Serializable {

	private int id;
	private String name;
	private String logo;
	private String brief;
	private String introduce;
	/**
	 * isSubscribe is an int, not a boolean, so it reads 0 until set and keeps any other number it
	 * is given.
	 */
	private int isSubscribe;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(int isSubscribe) {
		this.isSubscribe = isSubscribe;
	}
}
