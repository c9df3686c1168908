package net.valritor.video.bean;

/**
 * Holds one task row: a rule id, a title, an integral value, progress counters and an int status.
 */
public class DailyTask {

	private int ruleid;
	private String title;
	private int integral;
	/**
	 * Progress is two separate ints, such as nowfinish 1 with needfinish 3. No ratio or completion
	 * is derived here, and status is set independently of both counters.
	 */
	private int nowfinish;
	private int needfinish;
	private int status;

	public int getRuleid() {
		return ruleid;
	}

	public void setRuleid(int ruleid) {
		this.ruleid = ruleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getNowfinish() {
		return nowfinish;
	}

	public void setNowfinish(int nowfinish) {
		this.nowfinish = nowfinish;
	}

	public int getNeedfinish() {
		return needfinish;
	}

	public void setNeedfinish(int needfinish) {
		this.needfinish = needfinish;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
