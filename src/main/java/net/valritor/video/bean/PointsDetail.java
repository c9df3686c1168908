package net.valritor.video.bean;

/**
 * Holds one points record: a name, a prefix string, an int integral and a time.
 */
public class PointsDetail {

	private String name;
	/**
	 * Kept apart from integral and not combined with it here.
	 */
	private String prefix;
	private int integral;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
