/*
 * Wraps a single list of Trademark items, null until setList is called.
 */
package net.valritor.video.bean;

import java.util.List;

public class RecyclerGridView {

	private List<Trademark> list;

	public List<Trademark> getList() {
		return list;
	}

	public void setList(List<Trademark> list) {
		this.list = list;
	}
}
