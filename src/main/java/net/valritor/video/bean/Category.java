package net.valritor.video.bean;

import java.util.List;

/**
 * Holds the first-level category list. Each entry is the nested first class with an id, name and
 * icon, and HomePageData reuses that class for its own category list.
 */
public class Category {

	/**
	 * Null until setFirst; the blank entry f is a separate object and not part of this list.
	 */
	private List<first> first;
	/**
	 * A blank first-level entry, filled through its setters (RequestFirstCategory builds cached entries so).
	 */
	public first f = new first();

	public List<first> getFirst() {
		return first;
	}

	public void setFirst(List<first> first) {
		this.first = first;
	}

	public static class first {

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
