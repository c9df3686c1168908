/*
 * Refund button for this skin that returns one layout resource name for the pause style, the play
 * style and the base layout, leaving all behaviour to the base class.
 */
package com.letv.skin.v4;

import android.content.Context;
import android.util.AttributeSet;

import com.letv.skin.base.BaseRefundBtn;

public class SVRefundBtn extends BaseRefundBtn {

	public SVRefundBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SVRefundBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SVRefundBtn(Context context) {
		super(context);
	}


	@Override
	protected String getPauseStyle() {
		return "s_skin_v4_btn_refund_layout";
	}

	@Override
	protected String getPlayStyle() {
		return "s_skin_v4_btn_refund_layout";
	}
	
	@Override
	protected String getLayout() {
		return "s_skin_v4_btn_refund_layout";
	}

}
