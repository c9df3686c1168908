/*
 * Holds one account's profile: string id, access token, mobile, nickname, icon, sex and signature,
 * an int integral and isSign, and two flags kept as strings.
 */
package net.valritor.video.bean;

public class UserInfo {

	private String id;
	/**
	 * Kept as a plain String and returned as is by getAccesstoken.
	 */
	private String accesstoken;
	private String mobile;
	private String nickname;
	private String icon;
	private String sex;
	private String signature;
	/**
	 * integral and isSign are ints that read 0 until set, so an unset value and a real zero look
	 * the same.
	 */
	private int integral;
	private int isSign;
	/**
	 * isremind and isPubCollection are Strings while isSign is an int, so checks on them compare
	 * text rather than numbers.
	 */
	private String isremind;
	private String isPubCollection;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getIsSign() {
		return isSign;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}

	public String getIsremind() {
		return isremind;
	}

	public void setIsremind(String isremind) {
		this.isremind = isremind;
	}

	public String getIsPubCollection() {
		return isPubCollection;
	}

	public void setIsPubCollection(String isPubCollection) {
		this.isPubCollection = isPubCollection;
	}
}
