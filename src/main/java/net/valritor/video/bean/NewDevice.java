package net.valritor.video.bean;

/**
 * Holds one device product: an int product_id, a name, a logo and a bound flag. The flag is read
 * with isbind() and written with setIsbind(), and it is false until set.
 */
public class NewDevice {

	private int product_id;
	private String name;
	private String logo;
	private boolean isbind;

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public boolean isbind() {
		return isbind;
	}

	public void setIsbind(boolean isbind) {
		this.isbind = isbind;
	}
}
