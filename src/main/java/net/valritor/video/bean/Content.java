/*
 * Public-field record of a start and end index with text and user fields.
 */
package net.valritor.video.bean;

import java.io.Serializable;

public class Content implements Serializable {

	public int start;
	public int end;
	public String c;
	public String usernName;
	public String usernId;

}
