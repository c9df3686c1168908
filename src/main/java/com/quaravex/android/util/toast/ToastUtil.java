/*
 * Shows Android toasts from plain text or string resource ids, in short or long duration, and does
 * nothing when the context is null.
 */
package com.quaravex.android.util.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Behaves like showLongText with a String.
	 */
	public static void makeToast(Context context, String str) {
		if (context != null)
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	public static void showShortText(Context context, int resid) {
		if (context != null) {
			// Any exception, such as the one getString throws for an unknown resource id, is
			// dropped, so no toast appears.
			try {
				Toast.makeText(context, context.getString(resid), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

	public static void showShortText(Context context, CharSequence text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

		}
	}
	
	public static void showLongText(Context context, int resid) {
		if (context != null) {
			// A failed lookup here is handled the same way and shows nothing.
			try {
				Toast.makeText(context, context.getString(resid), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
			}
		}
	}

	public static void showLongText(Context context, CharSequence text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

}
