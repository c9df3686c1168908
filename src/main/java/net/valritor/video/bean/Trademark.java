/*
 * Holds an int id, a name and a first_letter string; first_letter is stored as given, not derived
 * from name.
 */
package net.valritor.video.bean;

public class Trademark {

	private int id;
	private String name;
	private String first_letter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirst_letter() {
		return first_letter;
	}

	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}
}
