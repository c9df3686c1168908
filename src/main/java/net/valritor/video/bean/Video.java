/*
 * Serializable description of one video: ids, text, image and pdf strings, playback identifiers, a
 * Label list, int counters and flags, an IssuerNew and brand fields.
 */
package net.valritor.video.bean;

import com.letv.skin.model.Label;
import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so the Label objects and the IssuerNew held
 * here are written too and must themselves be serializable for writeObject to succeed; with no
 * serialVersionUID, any field change also alters the derived id.
 */
public class Video implements Serializable {

	private int id;
	private String title;
	private String introduce;
	private String image;
	private String content;
	private String pdf;
	private int is_available;
	private int vtype;
	/**
	 * videoid is an int and videounique a String; nothing here links the two or keeps them in
	 * step.
	 */
	private int videoid;
	private String videounique;
	private String qcloudurl;
	private int logid;
	/**
	 * The list is stored and returned by reference, so callers that change it change this video's
	 * labels.
	 */
	private List<Label> label;
	/**
	 * collection, comment, playnum and agreeNum are ints that read 0 until set, so a missing count
	 * looks like a real zero.
	 */
	private int collection;
	private int comment;
	private int playnum;
	private int agreeNum;
	/**
	 * isAgree and isCollection are ints rather than booleans, so checks against them compare
	 * numbers.
	 */
	private int isAgree;
	private int isCollection;
	private IssuerNew issuerNew;
	/**
	 * brandid and brandName are stored independently; setting one does not update the other.
	 */
	private int brandid;
	private String brandName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public int getIs_available() {
		return is_available;
	}

	public void setIs_available(int is_available) {
		this.is_available = is_available;
	}

	public int getVtype() {
		return vtype;
	}

	public void setVtype(int vtype) {
		this.vtype = vtype;
	}

	public int getVideoid() {
		return videoid;
	}

	public void setVideoid(int videoid) {
		this.videoid = videoid;
	}

	public String getVideounique() {
		return videounique;
	}

	public void setVideounique(String videounique) {
		this.videounique = videounique;
	}

	public String getQcloudurl() {
		return qcloudurl;
	}

	public void setQcloudurl(String qcloudurl) {
		this.qcloudurl = qcloudurl;
	}

	public int getLogid() {
		return logid;
	}

	public void setLogid(int logid) {
		this.logid = logid;
	}

	public List<Label> getLabel() {
		return label;
	}

	public void setLabel(List<Label> label) {
		this.label = label;
	}

	public int getCollection() {
		return collection;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getPlaynum() {
		return playnum;
	}

	public void setPlaynum(int playnum) {
		this.playnum = playnum;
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

	public int getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(int isCollection) {
		this.isCollection = isCollection;
	}

	public IssuerNew getIssuerNew() {
		return issuerNew;
	}

	public void setIssuerNew(IssuerNew issuerNew) {
		this.issuerNew = issuerNew;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
