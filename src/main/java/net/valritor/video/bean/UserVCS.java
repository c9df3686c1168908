/*
 * Holds a nickname, icon and signature string with three int counts for collections, subscriptions
 * and messages.
 */
package net.valritor.video.bean;

public class UserVCS {

	private String nickname;
	private String icon;
	private String signature;
	/**
	 * Each count defaults to 0, so a bean whose counts were never filled shows zero everywhere.
	 */
	private int collectionNum;
	private int subscribeNum;
	private int messageNum;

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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getCollectionNum() {
		return collectionNum;
	}

	public void setCollectionNum(int collectionNum) {
		this.collectionNum = collectionNum;
	}

	public int getSubscribeNum() {
		return subscribeNum;
	}

	public void setSubscribeNum(int subscribeNum) {
		this.subscribeNum = subscribeNum;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}
}
