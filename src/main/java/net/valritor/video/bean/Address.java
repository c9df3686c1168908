/*
 * Serializable holder of one delivery address: contact details, the province, city and county with
 * the street address, a record id and a default flag, all kept as Strings.
 */
package net.valritor.video.bean;

import java.io.Serializable;

public class Address implements Serializable {

	private String address;
	private String city;
	private String contact;
	private String county;
	private String id;
	private String isdefault;
	private String mobile;
	private String province;

	/**
	 * Leaves every field null; the setters fill it in afterwards.
	 */
	public Address() {
	}

	/**
	 * The parameters follow alphabetical field order, not address order. Since all eight are
	 * Strings, the compiler cannot catch swapped arguments, so pass them exactly as address, city,
	 * contact, county, id, isdefault, mobile, province.
	 */
	public Address(String address, String city, String contact, String county, String id,
			String isdefault, String mobile, String province) {
		this.address = address;
		this.city = city;
		this.contact = contact;
		this.county = county;
		this.id = id;
		this.isdefault = isdefault;
		this.mobile = mobile;
		this.province = province;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
