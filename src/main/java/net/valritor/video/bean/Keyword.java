package net.valritor.video.bean;

/**
 * Wraps a single keyword string, which is null until setKeyword is called.
 */
public class Keyword {

	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
