package net.valritor.video.bean;

import java.util.List;

/**
 * Wraps a list of Device records; the list is null until setList is called.
 */
public class DeviceInfo {

	private List<Device> list;

	public List<Device> getList() {
		return list;
	}

	public void setList(List<Device> list) {
		this.list = list;
	}
}
