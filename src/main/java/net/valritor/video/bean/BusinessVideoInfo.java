package net.valritor.video.bean;

/**
 * Holds one entry of six String fields: id, name, logo, brief and the two counts click and
 * videonum.
 */
public class BusinessVideoInfo {

	private String id;
	private String name;
	private String logo;
	private String brief;
	/**
	 * Both counts are Strings, so any arithmetic on them needs parsing first.
	 */
	private String click;
	private String videonum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getVideonum() {
		return videonum;
	}

	public void setVideonum(String videonum) {
		this.videonum = videonum;
	}
}
