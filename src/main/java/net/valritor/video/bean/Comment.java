/*
 * Serializable holder of one comment: the writer's id, name and icon, the user it replies to, the
 * text and add time, agree data, the video it belongs to with its title and image, and a separate
 * time string.
 */
package net.valritor.video.bean;

import java.io.Serializable;

public class Comment implements Serializable {

	private String id;
	/**
	 * userid is an int while id and videoid are Strings, so the ids of a comment are kept in two
	 * different forms.
	 */
	private int userid;
	private String username;
	private String icon;
	private String replyUser;
	private String content;
	private String addtime;
	/**
	 * agreeNum and isAgree are stored independently; setting isAgree does not change agreeNum, so
	 * both must be updated together when an agree changes.
	 */
	private int agreeNum;
	/**
	 * An int flag that reads 0 until set.
	 */
	private int isAgree;
	private String videoid;
	private String title;
	private String image;
	/**
	 * A separate String from addtime; neither is parsed here.
	 */
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getReplyUser() {
		return replyUser;
	}

	public void setReplyUser(String replyUser) {
		this.replyUser = replyUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public int getAgreeNum() {
		return agreeNum;
	}

	public void setAgreeNum(int agreeNum) {
		this.agreeNum = agreeNum;
	}

	public int getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(int isAgree) {
		this.isAgree = isAgree;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
