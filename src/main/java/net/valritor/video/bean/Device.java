package net.valritor.video.bean;

import java.io.Serializable;

/**
 * Serializable holder of one device record: its id, two related int ids, the device name, several
 * naming strings, an image, an int term and an add time.
 */
public class Device implements Serializable {

	private int id;
	/**
	 * pid and bid read 0 until set, just like id.
	 */
	private int pid;
	private int bid;
	private String devName;
	/**
	 * pname, tradName, cateName and sortName are four separate Strings, each null until set.
	 */
	private String pname;
	private String tradName;
	private String cateName;
	private String sortName;
	private String img;
	/**
	 * term is an int with no unit fixed here; it is stored and returned exactly as given.
	 */
	private int term;
	private String addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getTradName() {
		return tradName;
	}

	public void setTradName(String tradName) {
		this.tradName = tradName;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
