package net.valritor.video.bean;

/**
 * Holds a device's warranty record: a bound flag, a number, an owner name and phone, a purchase
 * time, and three image references, kept as invoiceImg, typeImg and deviceImg.
 */
public class DeviceWarranty {

	private boolean isbind;
	private String number;
	private String real_name;
	private String phone;
	private String buytime;
	/**
	 * The three image fields are Strings that stay null until set, each independent of the others.
	 */
	private String invoiceImg;
	private String typeImg;
	private String deviceImg;

	/**
	 * The boolean is read with isbind() and written with setIsbind(); both use the isbind field,
	 * which is false until set.
	 */
	public boolean isbind() {
		return isbind;
	}

	public void setIsbind(boolean isbind) {
		this.isbind = isbind;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBuytime() {
		return buytime;
	}

	public void setBuytime(String buytime) {
		this.buytime = buytime;
	}

	public String getInvoiceImg() {
		return invoiceImg;
	}

	public void setInvoiceImg(String invoiceImg) {
		this.invoiceImg = invoiceImg;
	}

	public String getTypeImg() {
		return typeImg;
	}

	public void setTypeImg(String typeImg) {
		this.typeImg = typeImg;
	}

	public String getDeviceImg() {
		return deviceImg;
	}

	public void setDeviceImg(String deviceImg) {
		this.deviceImg = deviceImg;
	}
}
