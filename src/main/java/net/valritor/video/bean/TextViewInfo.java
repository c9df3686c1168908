package net.valritor.video.bean;

/**
 * Holds a single name string with one getter and one setter.
 */
public class TextViewInfo {

	private String textViewName;

	public String getTextViewName() {
		return textViewName;
	}

	public void setTextViewName(String textViewName) {
		this.textViewName = textViewName;
	}
}
