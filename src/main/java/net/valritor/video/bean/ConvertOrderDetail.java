/*
 * Holds one order's full detail: the item's name, image and goodtype, quantity and countIntegral,
 * status and add time, the delivery contact, mobile and address, and the shipping fields. It has
 * no id field, so which order it describes is known only to the code that fetched it.
 */
package net.valritor.video.bean;

public class ConvertOrderDetail {

	private String name;
	private String image;
	/**
	 * An int that reads 0 until set; its meaning is not fixed by this class.
	 */
	private int goodtype;
	private int num;
	/**
	 * Stored apart from num and not derived from it here, so num 2 keeps whatever countIntegral
	 * was set, not twice a unit value.
	 */
	private int countIntegral;
	private String status;
	private String addtime;
	private String contact;
	private String mobile;
	private String address;
	/**
	 * shiptime, expresscompany and express all stay null until set, so any view showing them must
	 * allow null.
	 */
	private String shiptime;
	private String expresscompany;
	private String express;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getGoodtype() {
		return goodtype;
	}

	public void setGoodtype(int goodtype) {
		this.goodtype = goodtype;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getCountIntegral() {
		return countIntegral;
	}

	public void setCountIntegral(int countIntegral) {
		this.countIntegral = countIntegral;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShiptime() {
		return shiptime;
	}

	public void setShiptime(String shiptime) {
		this.shiptime = shiptime;
	}

	public String getExpresscompany() {
		return expresscompany;
	}

	public void setExpresscompany(String expresscompany) {
		this.expresscompany = expresscompany;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}
}
