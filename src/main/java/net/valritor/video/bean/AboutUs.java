package net.valritor.video.bean;

import java.io.Serializable;

/**
 * Instances of this class represent information about company:
 * <ul>
 * <li><code>id</code> id of this record</li>
 * <li><code>codeImgUrl</code> url of the code image</li>
 * <li><code>protocol</code> protocol text</li>
 * <li><code>phone</code> contact phone</li>
 * </ul>
 */
public class AboutUs implements Serializable {

	/**
	 * No serialVersionUID is declared, so adding, removing or retyping fields changes the computed
	 * one, and instances serialized earlier no longer read back.
	 */
	private int id;
	private String phone;
	private String wxPublic;
	private String codeImgUrl;
	private String protocol;
	private String help_content;
	/**
	 * An int, so a record without it reads as 0 rather than null.
	 */
	private int help_vid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWxPublic() {
		return wxPublic;
	}

	public void setWxPublic(String wxPublic) {
		this.wxPublic = wxPublic;
	}

	public String getCodeImgUrl() {
		return codeImgUrl;
	}

	public void setCodeImgUrl(String codeImgUrl) {
		this.codeImgUrl = codeImgUrl;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHelp_content() {
		return help_content;
	}

	public void setHelp_content(String help_content) {
		this.help_content = help_content;
	}

	public int getHelp_vid() {
		return help_vid;
	}

	public void setHelp_vid(int help_vid) {
		this.help_vid = help_vid;
	}
}
