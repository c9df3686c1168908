/*
 * Pairs a telephone string with a list of RepairSite entries; the list is stored and returned as
 * the same reference, not copied.
 */
package net.valritor.video.bean;

import java.util.List;

public class RepairInfo {

	private String repairTel;
	private List<RepairSite> repairList;

	public String getRepairTel() {
		return repairTel;
	}

	public void setRepairTel(String repairTel) {
		this.repairTel = repairTel;
	}

	public List<RepairSite> getRepairList() {
		return repairList;
	}

	public void setRepairList(List<RepairSite> repairList) {
		this.repairList = repairList;
	}
}
