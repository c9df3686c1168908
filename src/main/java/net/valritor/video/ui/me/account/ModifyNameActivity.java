/*
 * Edits one account field (the nickname, the gender or the signature), picked by an int flag in
 * the launching intent's extras. The new value goes back through the SetDateAble callback that
 * AccountManageActivity keeps in a static field. bindViews shows only the controls for that field.
 * onXClick either sends typed text through submit or, for gender, sends the chosen label at once,
 * and each path that passes a value back finishes the activity.
 */
package net.valritor.video.ui.me.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravex.android.util.string.StringUtils;
import com.quaravex.android.util.toast.ToastUtil;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_name)
public class ModifyNameActivity extends BaseActivity {

	@ViewInject(R.id.iv_sex_pri)
	private ImageView iv_sex_pri;
	@ViewInject(R.id.tv_other)
	private TextView tv_other;
	@ViewInject(R.id.iv_sex_man)
	private ImageView iv_sex_man;
	@ViewInject(R.id.iv_sex_woman)
	private ImageView iv_sex_woman;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.et_modNickname)
	private EditText et_modNickname;
	@ViewInject(R.id.et_modSign)
	private EditText et_modSign;
	@ViewInject(R.id.ll_sex)
	private LinearLayout ll_sex;
	/**
	 * Which field is being edited, read from the extras in bindViews and passed back unchanged as
	 * the first argument of setDate.
	 */
	private int flag;
	private SetDateAble setDateAble;

	/**
	 * Callback for passing an edited value back. The flag tells the receiver which field changed:
	 * MOD_NICKNAME_FLAG, MOD_SEX_FLAG or MOD_SIGN_FLAG of AccountManageActivity.
	 */
	public interface SetDateAble {
		public void setDate(int flag, CharSequence data);
	}

	@Override
	public void init() {
		// Read from AccountManageActivity's static field; submit and the gender clicks both call
		// it, so it has to be set there first.
		setDateAble = AccountManageActivity.setDateAble;
	}

	@Override
	public void bindViews() {
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt(AccountManageActivity.SETFLAG);
		switch (flag) {
		case AccountManageActivity.MOD_NICKNAME_FLAG:
			tv_title.setText(R.string.nickname);
			tv_other.setText(getText(R.string.ok));
			String name = bundle.getString("name", getString(R.string.nickname));
			et_modNickname.setText(name);
			et_modSign.setVisibility(View.GONE);
			ll_sex.setVisibility(View.GONE);
			break;
		case AccountManageActivity.MOD_SEX_FLAG:
			tv_title.setText(getText(R.string.gender));
			// Without a stored value the male mark shows, as setSex treats "1" and unknown codes
			// as male.
			String sex = bundle.getString("sex", "1");
			setSex(sex);
			tv_other.setVisibility(View.GONE);
			et_modNickname.setVisibility(View.GONE);
			et_modSign.setVisibility(View.GONE);

			break;
		case AccountManageActivity.MOD_SIGN_FLAG:
			tv_title.setText(getText(R.string.signature));
			tv_other.setText(getText(R.string.ok));
			String sign = bundle.getString("sign", getString(R.string.signature_tips));
			et_modSign.setText(sign);
			et_modNickname.setVisibility(View.GONE);
			ll_sex.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Event({ R.id.ib_back, R.id.tv_other, R.id.ll_sex_pri, R.id.ll_sex_man,
			R.id.ll_sex_woman })
	private void onXClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_other:
			submit();
			break;
		case R.id.ll_sex_pri:
			setSex("0");
			// The receiver gets the display text, not the code; the code only moves the check
			// mark.
			setDateAble.setDate(flag, getText(R.string.secrecy));
			finish();

			break;
		case R.id.ll_sex_man:
			setSex("1");
			setDateAble.setDate(flag, getText(R.string.male));
			finish();
			break;
		case R.id.ll_sex_woman:
			setSex("2");
			setDateAble.setDate(flag, getText(R.string.female));
			finish();
			break;
		}
	}

	/**
	 * Hides all three marks, then shows exactly one: "0" gives the private mark, "2" the woman
	 * mark, anything else, including "1" or null, the man mark.
	 */
	private void setSex(String sex) {
		iv_sex_pri.setVisibility(View.GONE);
		iv_sex_man.setVisibility(View.GONE);
		iv_sex_woman.setVisibility(View.GONE);

		if ("0".equals(sex)) {
			iv_sex_pri.setVisibility(View.VISIBLE);
		} else if ("2".equals(sex)) {
			iv_sex_woman.setVisibility(View.VISIBLE);
		} else {
			iv_sex_man.setVisibility(View.VISIBLE);
		}

	}

	private void submit() {
		String data = "";
		switch (flag) {
		case AccountManageActivity.MOD_SIGN_FLAG:
			data = et_modSign.getText().toString();
			break;
		case AccountManageActivity.MOD_NICKNAME_FLAG:
			data = et_modNickname.getText().toString();
			break;
		}
		// Empty text shows a toast and keeps the screen open, so the callback never receives it.
		if (StringUtils.isEmpty(data)) {
			ToastUtil.showShortText(context, getText(R.string.tips_content_empty));
		} else {
			setDateAble.setDate(flag, data);
			finish();
		}
	}
}
