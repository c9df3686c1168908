/*
 * Serializable record of a user id, icon, alias and phone number, all strings.
 */
package net.valritor.video.bean;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, any field change alters the derived id and older serialized
 * copies no longer load.
 */
public class User implements Serializable {

	private String userid;
	private String icon;
	private String alias;
	private String phoneNum;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
