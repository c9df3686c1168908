package net.valritor.video.utils.letv;

import android.os.Bundle;

/**
 * Builds the play parameters of a LeCloud video.
 */
public class LetvParamsUtils {

	/**
	 * uu is the account's app key and vu the video's unique id. The three further strings are empty
	 * at every call and nothing reads them.
	 */
	public static Bundle setVodParams(String uu, String vu, String p3, String p4, String p5) {
		Bundle bundle = new Bundle();
		bundle.putString("uu", uu);
		bundle.putString("vu", vu);
		return bundle;
	}
}
