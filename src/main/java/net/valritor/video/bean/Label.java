/*
 * Serializable tag with a title, a checked flag and a time string.
 */
package net.valritor.video.bean;

import java.io.Serializable;

public class Label implements Serializable {

	    private String title;
	    private boolean cheak;

	    private String time;

	    public boolean isCheak() {
	        return cheak;
	    }

	    public void setCheak(boolean cheak) {
	        this.cheak = cheak;
	    }

	    public Label() {
	    }

	    public String getTime() {
	        return time;
	    }

	    public void setTime(String time) {
	        this.time = time;
	    }

	    /**
	     * Sets only the title, leaving the flag false and time null.
	     */
	    public Label(String tag) {
	        title = tag;
	    }

	    public String getTitle() {
	        return title;
	    }

	    public void setTitle(String title) {
	        this.title = title;
	    }

	    @Override
	    public String toString() {
	        // The time is not included in the string.
	        return "Label{" +
	                "title='" + title + '\'' +
	                ", cheak=" + cheak +
	                '}';
	    }


}
