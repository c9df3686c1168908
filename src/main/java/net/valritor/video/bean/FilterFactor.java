package net.valritor.video.bean;

import java.util.List;

/**
 * Holds one filter: a display name, the param it applies to, and a Data page of IdName options.
 */
public class FilterFactor {

	private String name;
	private String param;
	private Data data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {

		private List<IdName> list;
		/**
		 * hasMore is an int, not a boolean, and reads 0 until set; the option list stays null
		 * until setList.
		 */
		private int hasMore;

		public List<IdName> getList() {
			return list;
		}

		public void setList(List<IdName> list) {
			this.list = list;
		}

		public int getHasMore() {
			return hasMore;
		}

		public void setHasMore(int hasMore) {
			this.hasMore = hasMore;
		}
	}
}
