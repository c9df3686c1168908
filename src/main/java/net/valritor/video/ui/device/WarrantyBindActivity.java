/*
 * Lets the user register warranty details for the device passed in the intent under "device", or
 * view them read-only once the server reports them bound. init derives the product id, device id,
 * term and three per-device image files, then asks the server for the current warranty state. A
 * tap on one of three image tiles stores the slot in imgIndex and opens a popup offering camera or
 * album. onActivityResult writes the picked picture into that slot's file and shows it. submit
 * posts the form fields plus whichever image files exist, so imgIndex is the state tying tile
 * click, popup and result handling together.
 */
package net.valritor.video.ui.device;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.android.util.date.DateUtil;
import com.quaravex.android.util.device.SDCardUtil;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.image.ImageUtils;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.bean.Device;
import net.valritor.video.bean.DeviceWarranty;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.SharePreUtils;

import org.xutils.http.HttpMethod;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_warranty_bind)
public class WarrantyBindActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView titleTv;

	@ViewInject(R.id.tv_type)
	private TextView typeTv;

	@ViewInject(R.id.tv_model)
	private TextView modelTv;

	@ViewInject(R.id.tv_brand)
	private TextView brandTv;

	@ViewInject(R.id.tv_buy_date)
	private TextView buyDateTv;

	@ViewInject(R.id.et_number)
	private EditText numberEt;

	@ViewInject(R.id.tv_period)
	private TextView periodTv;

	@ViewInject(R.id.et_user_name)
	private EditText userNameEt;

	@ViewInject(R.id.et_user_phone)
	private EditText userPhoneEt;

	@ViewInject(R.id.rl_image1)
	private RelativeLayout image1Rl;

	@ViewInject(R.id.rl_image2)
	private RelativeLayout image2Rl;

	@ViewInject(R.id.rl_image3)
	private RelativeLayout image3Rl;

	@ViewInject(R.id.iv_image1)
	private ImageView image1Iv;

	@ViewInject(R.id.iv_image2)
	private ImageView image2Iv;

	@ViewInject(R.id.iv_image3)
	private ImageView image3Iv;

	@ViewInject(R.id.tv_image1)
	private TextView image1Tv;

	@ViewInject(R.id.tv_image2)
	private TextView image2Tv;

	@ViewInject(R.id.tv_image3)
	private TextView image3Tv;

	@ViewInject(R.id.tv_submit)
	private TextView submitTv;
	@ViewInject(R.id.iv_image)
	private ImageView imageIv;
	/**
	 * Read from the intent in init; every later step dereferences it, so the activity cannot start
	 * without the "device" extra.
	 */
	private Device device;
	private int productId;
	private int deviceId;
	private String number = "";
	/**
	 * Replaced in init by device.getTerm(); bindViews displays 0 as 12, but submit posts the
	 * stored value unchanged.
	 */
	private int term = 12;
	private String buytime = "";
	private String userName = "";
	private String userPhone = "";
	/**
	 * Named from the device id, e.g. id 7 gives "7_invoice.png" in DEFAULT_FOLDER. The files
	 * outlive the activity, so submit also uploads pictures left from an earlier visit for the
	 * same device.
	 */
	private File invoiceImg = null;
	private File typeImg = null;
	private File deviceImg = null;
	private MyPopupWindow popupWindow;

	/**
	 * Slot chosen by the last tile tap: 0 is the invoice, 1 the type picture and 2 the device
	 * picture; onActivityResult trusts it to pick the target file.
	 */
	private int imgIndex = 0;
	/**
	 * Set only from the server reply; until that reply arrives, tile taps still open the picker.
	 */
	private boolean hasBind = false;

	@Override
	public void init() {
		device = (Device) getIntent().getSerializableExtra("device");
		// Starts the purchase date at today, so after init the date text is only empty if the
		// format resource itself yields nothing.
		buyDateTv.setText(String.format(
				getText(R.string.year_month_day).toString(),
				Integer.parseInt(DateUtil.getYear()),
				Integer.parseInt(DateUtil.getMonth()),
				Integer.parseInt(DateUtil.getDay())));
		// The folder must exist before the camera or the album copy writes into these paths.
		if (!new File(Constant.DEFAULT_FOLDER).exists()) {
			new File(Constant.DEFAULT_FOLDER).mkdirs();
		}
		invoiceImg = new File(Constant.DEFAULT_FOLDER + device.getId()
				+ "_invoice.png");
		typeImg = new File(Constant.DEFAULT_FOLDER + device.getId()
				+ "_type.png");
		deviceImg = new File(Constant.DEFAULT_FOLDER + device.getId()
				+ "_device.png");
		productId = device.getPid();
		deviceId = device.getId();
		term = device.getTerm();
		requestInfo();
	}

	@Override
	public void bindViews() {
		titleTv.setText(R.string.warranty_bind);
		typeTv.setText(device.getCateName());
		brandTv.setText(device.getTradName());
		modelTv.setText(device.getSortName() == null ? getString(R.string.none_text) : device.getSortName());
		// A term of 0 is shown as 12 months.
		periodTv.setText(String.format(getText(R.string.warranty_period_text)
				.toString(), term == 0 ? 12 : term));
		ImageHelper.load(context, imageIv, device.getImg());

	}

	@Event({ 2131624220, 2131624217, 2131624385, 2131624230 })
	private void onXClick(View view) {
		// Any id not listed here falls through and does nothing.
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		case R.id.tv_buy_date:
			chooseDate();
			break;
		}
	}

	/**
	 * Fetches the warranty for this device with product_id as a parameter. Failures are ignored,
	 * which leaves the image hints and submit button at whatever visibility the layout gives them.
	 */
	private void requestInfo() {
		HttpHelper httpHelper = new HttpHelper(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", productId + "");
		httpHelper.request(HttpMethod.GET, "warranties/" + deviceId, map,
				new HttpHelper.HttpRequestCallBack() {

					@Override
					public void onSuccess(String res) {
						DeviceWarranty dw = JsonUtil.convertJsonToObject(res, DeviceWarranty.class);
						// When bound, the stored values replace the form and every input is
						// locked.
						hasBind = dw.isbind();
						if (hasBind) {
							// 已绑定不可编辑
							buyDateTv.setClickable(false);
							numberEt.setEnabled(false);
							userNameEt.setEnabled(false);
							userPhoneEt.setEnabled(false);
							// trim means a number made only of spaces also counts as blank and
							// shows the none text; the phone is shown as returned, with no blank
							// check.
							String number = dw.getNumber().trim().length() > 0 ? dw.getNumber() : getString(R.string.none_text);
							
							String userName = dw.getReal_name().trim().length()>0 ? dw.getReal_name() : getString(R.string.none_text);
							
							buyDateTv.setText(dw.getBuytime());
							numberEt.setText(number);
							userNameEt.setText(userName);
							userPhoneEt.setText(dw.getPhone());

							ImageHelper.load(context, image1Iv, dw.getInvoiceImg());
							ImageHelper.load(context, image2Iv, dw.getTypeImg());
							ImageHelper.load(context, image3Iv, dw.getDeviceImg());
							image1Tv.setVisibility(View.GONE);
							image2Tv.setVisibility(View.GONE);
							image3Tv.setVisibility(View.GONE);
							// This only affects the ImageViews; taps on the surrounding tiles are
							// stopped by the hasBind check in onWindowFocusChanged.
							image1Iv.setClickable(false);
							image2Iv.setClickable(false);
							image3Iv.setClickable(false);
							submitTv.setVisibility(View.GONE);

						} else {
							// 未绑定可编辑
							userNameEt.requestFocus();
							// Prefills the phone with the logged-in user's stored mobile number.
							userPhoneEt.setText(SharePreUtils.getUserInfo(
									context).getMobile());
							image1Tv.setVisibility(View.VISIBLE);
							image2Tv.setVisibility(View.VISIBLE);
							image3Tv.setVisibility(View.VISIBLE);
							submitTv.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

					}
				});
	}

	private void chooseImage() {
		// The popup fills the whole window and is anchored to the title view only to reach the
		// window token.
		View viewPop = LayoutInflater.from(context).inflate(
				R.layout.pop_choose_picture, null);
		popupWindow = new MyPopupWindow(viewPop,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(titleTv, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.pop_anim_style);
		popupWindow.update();
	}

	public void chooseDate() {
		// Opens on today; the picker wants a 0-based month, hence the minus one below.
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear 从 0 开始
						int month = monthOfYear + 1;
						// Only the month is zero-padded, e.g. monthOfYear 2 gives "03", while day
						// 5 stays 5.
						String m = month + "";
						if (month < 10) {
							m = "0" + month;
						}
						buyDateTv.setText(String.format(getText(
								R.string.year_month_day).toString(), year, m,
								dayOfMonth));
					}
				}, Integer.parseInt(DateUtil.getYear()),
				Integer.parseInt(DateUtil.getMonth()) - 1,
				Integer.parseInt(DateUtil.getDay()));
		dlg.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs each time focus returns, e.g. after the camera closes, so heights and listeners are
		// reapplied every time. Tile width is only known after layout, so height is set to width
		// here to make the tiles square.
		if (hasFocus) {
			RelativeLayout[] rls = { image1Rl, image2Rl, image3Rl };
			for (int i = 0; i < 3; i++) {
				final RelativeLayout rl = rls[i];
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
				params.height = rl.getWidth();
				rl.setLayoutParams(params);
				rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.rl_image1:
							imgIndex = 0;
							break;
						case R.id.rl_image2:
							imgIndex = 1;
							break;
						case R.id.rl_image3:
							imgIndex = 2;
							break;
						}
						// When bound, the tap still updates imgIndex but opens nothing.
						if (!hasBind) {
							chooseImage();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave the slot file and its preview untouched.
		if (resultCode == RESULT_OK) {
			File file = null;
			switch (imgIndex) {
			case 0:
				file = invoiceImg;
				break;
			case 1:
				file = typeImg;
				break;
			case 2:
				file = deviceImg;
				break;
			}
			if (requestCode == 1) {
				// 相机
				try {
					// The photo is read back at a quarter of its width and height (a 4000x3000
					// shot becomes 1000x750). It is turned upright by its EXIF angle and then
					// rewritten as PNG over the same file the camera filled.
					int angle = ImageUtils.readPictureDegree(file
							.getAbsolutePath());
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inSampleSize = 4; // 图片宽高都为原来的四分之一
					Bitmap bitmap = BitmapFactory.decodeFile(
							file.getAbsolutePath(), bitmapOptions);

					bitmap = ImageUtils.rotaingImageView(angle, bitmap);
					// The bitmap is already in memory, so the original file can be replaced.
					file.delete();
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 0) {
				// 相册
				try {
					// Album pictures have no target file yet. The source is copied byte for byte
					// in 2048-byte chunks, with no scaling or rotation.
					file.delete();
					Uri uri = data.getData();
					String yuanPath = "";
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					if (cursor != null && cursor.moveToFirst()) {

						// The path is taken from the first row's data column. When there is no
						// cursor or row, the path is resolved from the Uri instead.
						yuanPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					} else {
						yuanPath = SDCardUtil.getImageAbsolutePath(context, uri);
					}
					// Closed on both branches because the query may return a cursor with no rows.
					if (cursor != null) cursor.close();
					File oldFile = new File(yuanPath);
					InputStream inStream = new FileInputStream(oldFile); // 读入原文件

					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fs = new FileOutputStream(file);
					int byteread = 0;
					byte[] buffer = new byte[2048];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}

					inStream.close();
					fs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// Memory cache is off because the slot path is reused, and a cached bitmap for the
				// same path would hide the new picture.
				ImageOptions options = new ImageOptions.Builder()
						.setUseMemCache(false).build();
				switch (imgIndex) {
				case 0:
					ImageHelper.load(
							image1Iv, invoiceImg.getAbsolutePath(), options);
					image1Tv.setVisibility(View.GONE);
					break;
				case 1:
					ImageHelper.load(
							image2Iv, typeImg.getAbsolutePath(), options);
					image2Tv.setVisibility(View.GONE);
					break;
				case 2:
					ImageHelper.load(
							image3Iv, deviceImg.getAbsolutePath(), options);
					image3Tv.setVisibility(View.GONE);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Reads the form at submit time; only date and phone are required, while the number and name
	 * may be empty strings.
	 */
	private void submit() {
		buytime = buyDateTv.getText().toString().trim();
		number = numberEt.getText().toString().trim();
		userName = userNameEt.getText().toString().trim();
		userPhone = userPhoneEt.getText().toString().trim();
		// With the date text always set by init, the phone is in practice the deciding field.
		if (buytime.length() > 0 && userPhone.length() > 0) {
			ShowDialog.getInstance().showActivityAnimation(context);
			HttpHelper httpHelper = new HttpHelper(context);
			Map<String, String> map = new HashMap<String, String>();
			map.put("device_id", deviceId + "");
			map.put("product_id", productId + "");
			map.put("number", number + "");
			map.put("term", term + "");
			map.put("buytime", buytime);
			map.put("real_name", userName);
			map.put("phone", userPhone);
			// Only files that exist are sent, so slots never filled are left out of the upload.
			Map<String, File> fileMap = new HashMap<String, File>();
			if (invoiceImg.exists()) {
				fileMap.put("invoice_img", invoiceImg);
			}
			if (typeImg.exists()) {
				fileMap.put("type_img", typeImg);
			}
			if (deviceImg.exists()) {
				fileMap.put("device_img", deviceImg);
			}
			httpHelper.request(HttpMethod.POST, "warranties", map, fileMap,
					new HttpHelper.HttpRequestCallBack() {

						@Override
						public void onSuccess(String res) {
							// On success the activity closes; nothing is refreshed locally.
							ToastUtil.showShortText(context,
									getString(R.string.bind_warranty_success));
							finish();
							ShowDialog.getInstance().dismiss();
						}

						@Override
						public void onLoading(long count, long current) {
							// The progress dialog is closed on the first progress report as well
							// as on success and failure.
							ShowDialog.getInstance().dismiss();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// No message is shown on failure, and the form stays filled so the
							// user can submit again.
							ShowDialog.getInstance().dismiss();
						}
					});
		} else {
			ToastUtil.makeToast(context, getString(R.string.please_input_info));
		}
	}

	/**
	 * 弹出选择拍照的popwindow
	 */
	class MyPopupWindow extends BasePopupWindow {

		/**
		 * Popup for picking the image source; its button handler reads imgIndex and the slot files
		 * from the enclosing activity.
		 */
		public MyPopupWindow(View contentView, int width, int height) {
			super(contentView, width, height);
		}

		@Event({ R.id.btn_photograph, R.id.btn_album, R.id.btn_cancel2 })
		private void onXClick2(View v) {
			// The camera is given the slot file to write into, while the album gets only the
			// folder; onActivityResult later copies the album pick into the slot. Every button,
			// cancel included, closes the popup.
			switch (v.getId()) {

			case R.id.btn_photograph:
				File file = null;
				switch (imgIndex) {
				case 0:
					file = invoiceImg;
					break;
				case 1:
					file = typeImg;
					break;
				case 2:
					file = deviceImg;
					break;
				}
				ImageUtils.toCamera(context, file, Constant.DEFAULT_FOLDER);
				break;
			case R.id.btn_album:
				ImageUtils.toAlbum(context, Constant.DEFAULT_FOLDER);
				break;
			}
			popupWindow.dismiss();
		}

	}

}
