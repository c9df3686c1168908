package net.valritor.video.bean;

/**
 * Holds an int id, type and level with a name and icon string, plus a selection flag that is only
 * written through setIsSelected.
 */
public class TextViewValueInfo {

	private int id;
	private String name;
	private String icon;
	private int type;
	private int level;
	/**
	 * Starts false until setIsSelected is called.
	 */
	private boolean isSelected;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
