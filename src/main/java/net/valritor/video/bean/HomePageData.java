package net.valritor.video.bean;

import java.util.List;

/**
 * Holds the three lists of a home page: ad entries, first-level categories that reuse
 * Category.first, and special entries. Each list is null until set.
 */
public class HomePageData {

	private List<adInfo> ad;
	private List<Category.first> category;
	private List<specialInfo> special;

	public List<adInfo> getAd() {
		return ad;
	}

	public void setAd(List<adInfo> ad) {
		this.ad = ad;
	}

	public List<Category.first> getCategory() {
		return category;
	}

	public void setCategory(List<Category.first> category) {
		this.category = category;
	}

	public List<specialInfo> getSpecial() {
		return special;
	}

	public void setSpecial(List<specialInfo> special) {
		this.special = special;
	}

	public static class adInfo {

		private String image;
		/**
		 * type and typeid are both Strings; adInfo stores them as given and does not resolve what
		 * typeid refers to.
		 */
		private String type;
		private String typeid;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTypeid() {
			return typeid;
		}

		public void setTypeid(String typeid) {
			this.typeid = typeid;
		}
	}

	/**
	 * Holds only an id and a banner image, both Strings that stay null until set.
	 */
	public static class specialInfo {

		private String id;
		private String banner;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getBanner() {
			return banner;
		}

		public void setBanner(String banner) {
			this.banner = banner;
		}
	}
}
