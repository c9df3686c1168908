/*
 * Version-check data: an int flag, a download URL, a version number and content text, each with a
 * getter and setter.
 */
package net.valritor.video.bean;

public class VerInfo {

	private int isnew;
	private String versionUrl;
	private String versionNum;
	/**
	 * Unlike the other fields this one is protected, so subclasses and classes in this package can
	 * reach it directly.
	 */
	protected String versionContent;

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public String getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}

	public String getVersionContent() {
		return versionContent;
	}

	public void setVersionContent(String versionContent) {
		this.versionContent = versionContent;
	}
}
