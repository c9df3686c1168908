package net.valritor.video.bean;

/**
 * Holds one product: id, name, image, integral, number and type, all kept as Strings.
 */
public class Product {

	private String id;
	private String name;
	private String image;
	/**
	 * integral and number are text too, so any arithmetic or numeric comparison on them needs
	 * parsing first.
	 */
	private String integral;
	private String number;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
