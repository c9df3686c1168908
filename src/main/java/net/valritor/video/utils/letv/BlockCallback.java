/*
 * Receives an upload's init data, its progress and rate, and its final code.
 */
package net.valritor.video.utils.letv;

public interface BlockCallback {
	public void handleInit(String str);
	public void handleProgress(double value, double rate);
	public void handleComplete(int errorCode, String msg);
}
