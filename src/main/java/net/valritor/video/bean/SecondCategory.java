/*
 * Wraps a list of the nested second type, each holding id, name and icon as strings.
 */
package net.valritor.video.bean;

import java.util.List;

public class SecondCategory {

	private List<second> second;

	public List<second> getSecond() {
		return second;
	}

	public void setSecond(List<second> second) {
		this.second = second;
	}

	/**
	 * The type shares its name with the field that lists it; being static, it can be built without
	 * an enclosing SecondCategory.
	 */
	public static class second {

		private String id;
		private String name;
		private String icon;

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

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
