/*
 * Holds one commodity entry: an int type, name, icon, introduce text and url, plus two String ids,
 * proid and pid.
 */
package net.valritor.video.bean;

public class Commodity {

	/**
	 * The only number in the class, reading 0 until set. Nothing here checks which of the other
	 * fields are filled for a given type, so each of them may be null.
	 */
	private int type;
	private String name;
	private String icon;
	private String introduce;
	private String url;
	private String proid;
	private String pid;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
