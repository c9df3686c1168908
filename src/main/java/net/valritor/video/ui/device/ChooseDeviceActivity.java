/*
 * Lists new products for one brand and category, paged from the "products" endpoint, and lets the
 * user bind one as a device. The brand and category ids arrive as intent extras. Pull-down and
 * pull-up gestures change the shared page counter and run LoadDataThread, which calls
 * requestNewDevices and, half a second later, has the handler end the refresh spinner. Tapping a
 * row's add icon records the product in mNewDevice and opens a naming popup. A successful bind
 * reloads page 1 and fetches the new device into mDevice, after which a dialog offers warranty
 * binding.
 */
package net.valritor.video.ui.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.Device;
import net.valritor.video.bean.DeviceInfo;
import net.valritor.video.bean.NewDevice;
import net.valritor.video.ui.me.system.UserAgreeActivity;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.PopWindowUtils;
import net.valritor.video.utils.SharePreUtils;
import net.valritor.video.view.SwipeRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_device)
public class ChooseDeviceActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.lv_main)
	private ListView mainLv;
	@ViewInject(R.id.srl_main)
	private SwipeRefreshLayout mainSrl;
	@ViewInject(R.id.rl_empty)
	private RelativeLayout emptyRl;
	@ViewInject(R.id.tv_hint)
	private TextView hintTv;
	@ViewInject(R.id.tv_sign)
	private TextView signTv;

	/**
	 * Read from the intent extras "brandId" and "speciesId", each defaulting to 0 when absent, and
	 * sent as trademark_id and category_id.
	 */
	private int brandId, speciesId;
	/**
	 * Position of the last visible row, kept by onScroll for onScrollStateChanged.
	 */
	private int visibleLastIndex;
	private CommonAdapter<NewDevice> mAdapter;
	private List<NewDevice> mList = new ArrayList<>();
	/**
	 * The server's total match count from the latest page that parsed, shown in hintTv; it is not
	 * the size of mList.
	 */
	private int deviceCount = 0;
	/**
	 * Set by getDevice from the devices response and read by both warranty dialog buttons, so it
	 * must be filled before toBindWarranty runs.
	 */
	private Device mDevice;
	/**
	 * The product whose add icon was tapped last; bindDevice reads its name to prefill the popup.
	 */
	private NewDevice mNewDevice;

	@Override
	public void init() {
		titleTv.setText(getText(R.string.choose_device));
		if (getIntent() != null) {
			brandId = getIntent().getIntExtra("brandId", 0);
			speciesId = getIntent().getIntExtra("speciesId", 0);
		}
		signTv.setText(R.string.no_search_result);
		mainSrl.setRefreshing(true);
		mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down restarts paging, so the response replaces mList rather than adding
				// to it.
				page = 1;
				new LoadDataThread().start();
			}
		});
		mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// The page is advanced before the request; requestNewDevices steps it back if that
				// page fails.
				page++;
				new LoadDataThread().start();
				// The load indicator is cleared at once, without waiting for the response.
				mainSrl.setLoading(false);
			}
		});
		mainSrl.setRefreshing(false);
	}

	@Event({ R.id.ib_back, R.id.ib_settings })
	private void onXClick(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		// The settings button opens the help text page, chosen by the device-help flag.
		case R.id.ib_settings:
			Intent help = new Intent(context, UserAgreeActivity.class);
			help.putExtra(UserAgreeActivity.FLAG, UserAgreeActivity.FLAG_DEVICE_HELP);
			startActivity(help);
			break;
		}
	}

	@Override
	public void bindViews() {
		mAdapter = new CommonAdapter<NewDevice>(context, mList,
				R.layout.item_new_device) {

			@Override
			public void convert(ViewHolder helper, final NewDevice item,
					int position) {
				ImageView imageIv = helper.getView(R.id.iv_image);
				TextView titleTv = helper.getView(R.id.tv_name);
				ImageView chooseIv = helper.getView(R.id.iv_choose);

				ImageHelper.load(context, imageIv, item.getLogo(),
						R.drawable.loading, 0);
				titleTv.setText(item.getName());

				if (item.isbind()) {
					chooseIv.setImageResource(R.mipmap.ic_add_device_done);
				} else {
					chooseIv.setImageResource(R.drawable.ic_add);
				}
				// The listener captures this row's item, so a tap acts on the product shown in
				// that row; already bound products only get a toast.
				chooseIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!item.isbind()) {
							int deviceId = item.getProduct_id();
							// mNewDevice must be set before bindDevice, which reads its name.
							mNewDevice = item;
							bindDevice(deviceId);
						} else {
							ToastUtil.makeToast(context,
									getString(R.string.device_added));
						}
					}
				});
			}
		};
		mainLv.setAdapter(mAdapter);
		// emptyRl, with the no-results sign set in init, shows whenever mList is empty.
		mainLv.setEmptyView(emptyRl);
		// The first load runs here directly rather than through LoadDataThread, so the handler is
		// not involved.
		requestNewDevices();
	}

	/**
	 * Requests page 1 of "devices" filtered by product_id, using the list's limit; deviceId is the
	 * product id passed on from bindDevice, and failures are ignored, so no dialog appears.
	 */
	public void getDevice(final int deviceId) {
		Map<String, String> map = new HashMap<>();
		map.put("page", "1");
		map.put("limit", limit + "");
		map.put("product_id", deviceId + "");

		HttpHelper httpHelper = new HttpHelper(context);
		httpHelper.request(HttpMethod.GET, "devices", map,
				new HttpHelper.HttpRequestCallBack() {

					@Override
					public void onSuccess(String t) {
						try {
							DeviceInfo deviceInfo = JsonUtil
									.convertJsonToObject(t, DeviceInfo.class);
							// Only the first (newest) device of the product is kept. A parse
							// error or empty list is swallowed, and no dialog is shown.
							mDevice = deviceInfo.getList().get(0);
							toBindWarranty();
						} catch (Exception e) {
							e.printStackTrace();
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

	/**
	 * Shows a full-screen popup to name the device before the POST; deviceId is the product id,
	 * sent as device_id with the typed name as dname.
	 */
	public void bindDevice(final int deviceId) {
		View popView = getLayoutInflater().inflate(R.layout.pop_name_device,
				null);
		final PopupWindow pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setContentView(popView);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		final EditText nameEt = (EditText) popView.findViewById(R.id.et_name);
		nameEt.setText(mNewDevice.getName());
		popView.findViewById(R.id.tv_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String name = nameEt.getText().toString();
						// Blank or whitespace-only names are refused with a toast and the popup
						// stays open; for example "  " trims to length 0.
						if (name.trim().length() <= 0) {
							ToastUtil.makeToast(
									context,
									getString(R.string.tips_input_right_name));
							return;
						}
						// The popup closes before the request is sent, whatever its outcome.
						PopWindowUtils.popWindowDismiss(pop);
						try {
							HttpHelper httpHelper = new HttpHelper(context);
							Map<String, String> map = new HashMap<>();
							map.put("device_id", deviceId + "");
							map.put("dname", name);
							httpHelper.request(HttpMethod.POST,
									"devices",
									map,
									new HttpHelper.HttpRequestCallBack() {

										@Override
										public void onSuccess(String t) {
											// The list reloads from page 1. getDevice fills
											// mDevice asynchronously, then asks whether to bind
											// the warranty.
											page = 1;
											requestNewDevices();
											getDevice(deviceId);
											ToastUtil.makeToast(
													context,
													getString(R.string.bind_success));
										}

										@Override
										public void onLoading(long count,
												long current) {
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		pop.showAtLocation(titleTv, Gravity.CENTER, 0, 0);
	}

	/**
	 * Asks whether to bind a warranty for mDevice now or later; it relies on getDevice having set
	 * mDevice.
	 */
	public void toBindWarranty() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.to_bind_warranty);
		builder.setPositiveButton(R.string.bind_now,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context,
								WarrantyBindActivity.class);
						// putExtra only accepts mDevice because Device is Serializable or
						// Parcelable.
						intent.putExtra("device", mDevice);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.bind_later,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing later stores true under "device_" plus the device's pid, e.g.
						// pid 42 gives the key "device_42".
						SharePreUtils.getInstance(context).setPref(
								"device_" + mDevice.getPid(), true);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Fetches one page of new products (new=1) for this category and brand; the body must hold a
	 * "list" array and a "total" count.
	 */
	public void requestNewDevices() {
		HttpHelper httpHelper = new HttpHelper(context);
		Map<String, String> map = new HashMap<>();
		map.put("category_id", speciesId + "");
		map.put("trademark_id", brandId + "");
		map.put("page", page + "");
		map.put("limit", limit + "");
		map.put("new", "1");
		httpHelper.request(HttpMethod.GET, "products", map,
				new HttpHelper.HttpRequestCallBack() {

					@Override
					public void onSuccess(String t) {
						JSONObject object = JsonUtil.getJSONObject(t);
						List<NewDevice> list = null;
						try {
							list = JsonUtil.convertJsonToList(
									object.getString("list"), NewDevice.class);
							// If either key is missing, the JSONException is printed, list may
							// stay null and deviceCount keeps its earlier value, yet page 1 still
							// clears mList below.
							deviceCount = object.getInt("total");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Page 1 replaces the list. Later pages are appended when they hold any
						// entry.
						if (page == 1) {
							mList.clear();
						}
						if (list != null && page <= 1) {
							mList.addAll(list);
						} else if (list != null && list.size() > 0) {
							mList.addAll(list);
						}
						// The hint shows the server total, e.g. a total of 37 with a limit of 10
						// still reads 37 after the first page.
						hintTv.setText(String.format(
								getString(R.string.count_search_result),
								deviceCount));
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed later page is asked again by the next pull-up.
						if (page > 1) {
							page--;
						}
						ToastUtil.showShortText(context, strMsg);
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The page is not changed here, so this requests the current page again; with 8 rows, it
		// fires when scrolling stops and visibleLastIndex is 8.
		if (mAdapter.getCount() == visibleLastIndex
				&& scrollState == SCROLL_STATE_IDLE) {
			new LoadDataThread().start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row: first row 3 with 5 visible gives 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Runs a load off the main thread, then after 500 ms posts 0x101 so the handler can stop the
	 * refresh spinner.
	 */
	private class LoadDataThread extends Thread {

		@Override
		public void run() {
			requestNewDevices();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0x101);
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so it handles messages
	 * on the main thread's looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x101:
				// Only an active pull-down refresh is ended; after a pull-up nothing happens here.
				if (mainSrl.isRefreshing()) {
					mAdapter.notifyDataSetChanged();
					mainSrl.setRefreshing(false);
				}
				break;
			default:
				break;
			}
		}
	};

}
