/*
 * Shows a centered, lightly dimmed progress dialog with a spinner image and an optional message.
 * The static show builds and displays an instance: it resolves style, layout and view ids by name
 * through ResUtil, then stores the spinner drawable id and the spinner ImageView.
 * onWindowFocusChanged uses those two fields to load and start the spinner, and setSpinnerImage
 * uses them to swap it. imageView is only assigned inside show, so instances are meant to come
 * from show rather than the bare constructors.
 */
package com.quaravex.android.util.hud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.android.util.ui.ResUtil;

/**
 * A custom hud-style progress dialog. 自定义HUD样式进度信息窗口
 */
public class ProgressHUD extends Dialog {
	private ImageView imageView;
	private int drawableId;

	/**
	 * Set from ResUtil.getInstance and used to look up ids by resource name.
	 */
	private ResUtil R;

	public ProgressHUD(Context context) {
		super(context);
		R = ResUtil.getInstance(context);
	}

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
		R = ResUtil.getInstance(context);
	}

	/**
	 * Runs on each focus change and reloads drawableId as the spinner background. An
	 * AnimationDrawable is started here because it only animates once the window is attached and
	 * visible.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		Drawable drawable = getContext().getResources().getDrawable(drawableId);
		imageView.setBackgroundDrawable(drawable);
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable spinner = (AnimationDrawable) imageView
					.getBackground();
			spinner.start();
		}
	}

	/**
	 * Set the progress dialog message.
	 * 
	 * @param message
	 *            The message to be set, can be {@code null}.
	 */
	@SuppressWarnings("WeakerAccess")
	public void setMessage(CharSequence message) {
		// A null or empty message leaves the current text and visibility unchanged. A non-empty
		// one also reveals the text view that show hides for an empty message.
		if (message != null && message.length() > 0) {
			findViewById(R.viewId("text_message")).setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.viewId("text_message"));
			txt.setText(message);
			txt.invalidate();
		}
	}

	public void setSpinnerImage(int drawableId) {
		// Ids of zero or less are ignored, which keeps the current spinner.
		if (drawableId > 0) {
			this.drawableId = drawableId;
			// The running animation is stopped before its background is replaced.
			if (imageView.getBackground() instanceof AnimationDrawable) {
				AnimationDrawable spinner = (AnimationDrawable) imageView
						.getBackground();
				spinner.stop();
			}
			imageView.setBackgroundResource(drawableId);
			imageView.invalidate();
			Drawable drawable = getContext().getResources().getDrawable(
					drawableId);
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable spinner = (AnimationDrawable) drawable;
				spinner.start();
			}
		}
	}

	@SuppressWarnings("JavaDoc")
	public static ProgressHUD show(Context context, CharSequence message, int drawableId, //
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ResUtil R = ResUtil.getInstance(context);
		// The theme is looked up by name, and the message view is hidden when message is null or
		// empty.
		ProgressHUD dialog = new ProgressHUD(context, R.styleId("ProgressHUD"));
		dialog.drawableId = drawableId;
		dialog.setTitle("");
		dialog.setContentView(R.layoutId("progress_hud"));
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.viewId("text_message")).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.viewId("text_message"));
			txt.setText(message);
		}
		dialog.imageView = (ImageView) dialog
				.findViewById(R.viewId("image_spinner"));
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// Centers the window and dims what is behind it by 0.2 on a 0 to 1 scale.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}
}
