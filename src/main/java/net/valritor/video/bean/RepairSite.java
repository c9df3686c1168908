/*
 * Serializable record of one site: name, city, address, telephone, opening and closing times as
 * text, a distance and a Position, reached only through plain getters and setters with no checks.
 */
package net.valritor.video.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field makes copies serialized before the change fail to load.
 */
public class RepairSite implements Serializable {

	private String name;
	private String city;
	private String address;
	private String tel;
	private String opentime;
	private String closetime;
	/**
	 * Defaults to 0.0 when never set, which reads the same as a site at zero distance.
	 */
	private double distance;
	private Position location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getClosetime() {
		return closetime;
	}

	public void setClosetime(String closetime) {
		this.closetime = closetime;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public Position getLocation() {
		return location;
	}

	public void setLocation(Position location) {
		this.location = location;
	}
}
