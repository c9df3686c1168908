/*
 * Combines one Shots record with the list of Reply objects attached to it; the list is kept by
 * reference, so edits to it show through the getter.
 */
package net.valritor.video.bean;

import java.util.List;

public class ScreenshotDetail {

	private Shots shots;
	private List<Reply> reply;

	public Shots getShots() {
		return shots;
	}

	public void setShots(Shots shots) {
		this.shots = shots;
	}

	public List<Reply> getReply() {
		return reply;
	}

	public void setReply(List<Reply> reply) {
		this.reply = reply;
	}

	/**
	 * Static nested, so it can be created without a ScreenshotDetail instance; unlike Screenshot
	 * it is not Serializable, and it carries videoid and videotime as ints.
	 */
	public static class Shots {

		private int videoid;
		private int videotime;
		private String content;
		private String time;

		public int getVideoid() {
			return videoid;
		}

		public void setVideoid(int videoid) {
			this.videoid = videoid;
		}

		public int getVideotime() {
			return videotime;
		}

		public void setVideotime(int videotime) {
			this.videotime = videotime;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
