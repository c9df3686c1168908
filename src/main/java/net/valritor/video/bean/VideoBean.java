/*
 * Holds a video name, a local path string, a Bitmap and a parent string; it is not Serializable.
 */
package net.valritor.video.bean;

import android.graphics.Bitmap;

public class VideoBean {

	private String videoName;
	private String locationPath;
	/**
	 * Only the reference is kept, so a bean that stays alive keeps its Bitmap in memory too.
	 */
	private Bitmap bitmap;
	private String fileParentVideo;

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getLocationPath() {
		return locationPath;
	}

	public void setLocationPath(String locationPath) {
		this.locationPath = locationPath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setFileParentVideo(String fileParentVideo) {
		this.fileParentVideo = fileParentVideo;
	}
}
