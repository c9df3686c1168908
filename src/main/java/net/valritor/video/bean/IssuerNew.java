/*
 * Serializable holder of an issuer id and five string fields for names and icons, accessed only
 * through plain getters and setters; every field starts as 0 or null.
 */
package net.valritor.video.bean;

import java.io.Serializable;

public class IssuerNew implements Serializable {

	private int issuer;
	private String name;
	private String icon;
	private String bname;
	private String bicon;
	private String ricon;

	public int getIssuer() {
		return issuer;
	}

	public void setIssuer(int issuer) {
		this.issuer = issuer;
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

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getBicon() {
		return bicon;
	}

	public void setBicon(String bicon) {
		this.bicon = bicon;
	}

	public String getRicon() {
		return ricon;
	}

	public void setRicon(String ricon) {
		this.ricon = ricon;
	}

}
