/*
 * Groups a Special text block, an int videoCount and a list of VideoItem entries.
 */
package net.valritor.video.bean;

import java.util.List;

public class SpecialDetailsInfo {

	private Special special;
	/**
	 * Stored on its own and not derived from the video list, so the count and the list size can
	 * differ; 0 if never set.
	 */
	private int videoCount;
	private List<VideoItem> video;

	public Special getSpecial() {
		return special;
	}

	public void setSpecial(Special special) {
		this.special = special;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public List<VideoItem> getVideo() {
		return video;
	}

	public void setVideo(List<VideoItem> video) {
		this.video = video;
	}

	public static class Special {

		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
