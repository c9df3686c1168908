/*
 * Serializable bundle of one Video with its list of comments and its list of users who liked it.
 */
package net.valritor.video.bean;

import java.io.Serializable;
import java.util.List;

public class VideoInfo implements Serializable {

	private List<Comment> replayList;// 评论表
	private List<User> agreeList;// 赞表
	private Video videoInfo;

	public List<Comment> getReplayList() {
		return replayList;
	}

	public void setReplayList(List<Comment> replayList) {
		this.replayList = replayList;
	}

	public Video getVideoInfo() {
		return videoInfo;
	}

	public void setVideoInfo(Video videoInfo) {
		this.videoInfo = videoInfo;
	}

	public List<User> getAgreeList() {
		return agreeList;
	}

	public void setAgreeList(List<User> agreeList) {
		this.agreeList = agreeList;
	}

	@Override
	public String toString() {
		// Prints all three fields, so the output grows with the comment and like lists.
		return "VideoInfo{" +
				"replayList=" + replayList +
				", agreeList=" + agreeList +
				", videoInfo=" + videoInfo +
				'}';
	}
}
