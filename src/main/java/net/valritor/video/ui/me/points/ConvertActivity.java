/*
 * Lists products that can be bought with points, loading them page by page from the "goods"
 * endpoint into a grid, and runs the purchase. Tapping a product's button copies its id, stock and
 * unit price into fields. convertProduct then opens an address popup, a prompt to add an address,
 * or a phone-number popup; both popups share the quantity counter in addCount and post to
 * "goods/buy". A successful purchase lowers the stored points balance locally and raises
 * MyPointsActivity's refresh flag. Addresses arrive asynchronously through requestAddress, which
 * updates hasAddress and, once a popup list exists, the selectable rows that set addressId.
 */
package net.valritor.video.ui.me.points;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.MyApplication;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.Address;
import net.valritor.video.bean.Product;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.ui.me.account.AddressAddActivity;
import net.valritor.video.ui.me.account.AddressManageActivity;
import net.valritor.video.utils.ExtraUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.PopWindowUtils;
import net.valritor.video.utils.SharePreUtils;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_convert)
public class ConvertActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	@ViewInject(R.id.gv_main)
	private GridView mainGv;
	@ViewInject(R.id.rl_empty)
	private RelativeLayout emptyRl;
	@ViewInject(R.id.srl_main)
	private SwipeRefreshLayout mainSrl;
	@ViewInject(R.id.tv_sign)
	private TextView signTv;
	@ViewInject(R.id.tv_point)
	private TextView pointTv;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_other)
	private TextView tv_other;

	/**
	 * Grid adapter over list; each cell's button copies its product into the selection fields the
	 * popups use.
	 */
	private CommonAdapter mAdapter;
	private List<Product> list = new ArrayList<Product>();
	/**
	 * Last visible grid position, written by onScroll and compared with the adapter size in
	 * onScrollStateChanged.
	 */
	private int visibleLastIndex;
	private UserInfo userInfo;
	/**
	 * Points per unit of the product last tapped; a successful purchase subtracts convertCount
	 * times this.
	 */
	private int convertPoint = 0;
	/**
	 * Stock of the product last tapped; addCount keeps convertCount from going above it.
	 */
	private int maxCount = 0;
	/**
	 * Quantity in the open popup, reset to 1 by both popups and changed only by addCount.
	 */
	private int convertCount = 1;
	private String goodId;
	private List<Address> addressList;
	/**
	 * Address list inside the address popup; null until createPop first runs, and requestAddress
	 * only fills it while non-null.
	 */
	private ListView lv_address;
	private Drawable defaultDrawable, notDefaultDrawable;
	/**
	 * True when the last completed address request returned at least one address; convertProduct
	 * reads it to choose between the popup and the add-address prompt.
	 */
	private boolean hasAddress = false;
	/**
	 * Consignee id sent by the address popup; set by setAddress while rows are bound or by tapping
	 * a row.
	 */
	private String addressId;
	private String phone;

	@Override
	public void init() {
		userInfo = SharePreUtils.getUserInfo(context);
		addressList = new ArrayList<Address>();
		// The balance comes from locally stored user info, and purchases update it locally rather
		// than re-reading it from the server.
		pointTv.setText(userInfo.getIntegral() + "");
		signTv.setText(getText(R.string.goods_empty));
		mainSrl.setRefreshing(true);
		mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Page 1 makes requestProducts replace the list instead of appending.
				page = 1;
				new LoadDataThread().start();
			}
		});
		mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// The load spinner is turned off as soon as the thread starts, not when the next
				// page arrives.
				page++;
				new LoadDataThread().start();
				mainSrl.setLoading(false);
			}
		});

		mainSrl.setRefreshing(false);
	}

	@Override
	public void bindViews() {
		tv_title.setText(getText(R.string.points_trade));
		tv_other.setVisibility(View.GONE);
		mAdapter = new CommonAdapter(context, list, R.layout.item_convert) {

			@Override
			public void convert(ViewHolder helper, Object item, int position) {
				final Product product = (Product) item;
				View view = helper.getConvertView();
				ImageView img = view.findViewById(R.id.iv_convert_img);
				// Image sized from screen width: half the width wide and a third of it high, e.g.
				// 1080 px gives 540 by 360.
				img.setLayoutParams(new LinearLayout.LayoutParams(
						MyApplication.screenW * 180 / 360,
						MyApplication.screenW * 120 / 360));
				TextView nameTv = view.findViewById(R.id.tv_convert_name);
				TextView integralTv = view.findViewById(R.id.tv_convert_integral);
				TextView totalTv = view.findViewById(R.id.tv_convert_total);
				Button convertBtn = view.findViewById(R.id.tv_convert);
				convertBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the product's id, stock and unit price before a popup opens;
						// parseInt throws if number or integral is not a plain integer string.
						goodId = product.getId();
						maxCount = Integer.parseInt(product.getNumber());
						convertPoint = Integer.parseInt(product.getIntegral());
						convertProduct(product.getType());
					}
				});
				ImageHelper.load(ConvertActivity.this.context, img, product.getImage());
				nameTv.setText(product.getName());
				integralTv.setText(product.getIntegral());
				totalTv.setText(product.getNumber());
			}
		};
		mainGv.setAdapter(mAdapter);
		mainGv.setEmptyView(emptyRl);
		// Both requests start here, so hasAddress can already hold a result when the first product
		// is tapped.
		requestProducts();
		requestAddress();
	}

	@Event({ R.id.ib_back, R.id.btn_convert_history })
	private void click(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_convert_history:
			Intent intent = new Intent(context, ConvertOrderActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void requestProducts() {

		HttpHelper httpHelper = new HttpHelper(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		httpHelper.request(HttpMethod.GET, "goods", map,
				new HttpHelper.HttpRequestCallBack() {
					@Override
					public void onSuccess(String res) {
						List<Product> products = JsonUtil.convertJsonToList(
								res, Product.class);
						// On page 1 the old items are dropped before the new ones are added, so a
						// refresh replaces the grid; other pages append.
						if (page == 1)
							if (products != null)
								list.clear();
						list.addAll(products);
						// Posting to the grid runs the adapter notification on the UI thread.
						mainGv.post(new Runnable() {
							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onLoading(long count, long current) {
					}

					// A failed request changes nothing, so the grid keeps its current items.
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}
				});
	}

	private void convertProduct(String type) {
		// Type "0" goes through the address flow; every other type uses the phone popup.
		if (type.equals("0")) {
			// This fetch is asynchronous, so the hasAddress check below uses an earlier request's
			// result; this one's response fills the popup's list if createPop has set lv_address
			// by the time it arrives.
			requestAddress();
			if (hasAddress) {
				createPop();
			} else {
				needAddress();
			}
		} else {
			createPop2();
		}

	}

	private void createPop() {
		final View popView = getLayoutInflater().inflate(
				R.layout.pop_convert, null);
		final PopupWindow pop = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setContentView(popView);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// The quantity starts at 1 and no address is chosen for each popup, so a previous
		// product's count or address is not carried over.
		convertCount = 1;
		addressId = null;
		lv_address = popView.findViewById(R.id.lv_convert);
		ImageButton addCountIb = popView.findViewById(R.id.ib_add_count);
		ImageButton minusCountIb = popView.findViewById(R.id.ib_minus_count);
		TextView needPointTv = popView.findViewById(R.id.tv_need_point);
		// The count starts at 1, so the cost shown equals the unit price until addCount changes
		// it.
		needPointTv.setText(convertPoint + "");
		addCountIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCount(popView, 1);
			}
		});
		minusCountIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCount(popView, -1);
			}
		});
		popView.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopWindowUtils.popWindowDismiss(pop);
					}
				});
		popView.findViewById(R.id.tv_convert_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// addressId comes from setAddress: the default address, the only address,
						// or the row tapped in this popup. With none of them nothing is sent.
						if (addressId == null) {
							ToastUtil.makeToast(context, getString(R.string.tips_choose_address));
							return;
						}
						PopWindowUtils.popWindowDismiss(pop);
						HttpHelper httpHelper = new HttpHelper(context);
						Map<String, String> map = new HashMap<String, String>();
						map.put("goodid", goodId);
						map.put("num", String.valueOf(convertCount));
						map.put("consignee", addressId);
						httpHelper.request(HttpMethod.POST, "goods/buy", map,
								new HttpHelper.HttpRequestCallBack() {
									@Override
									public void onSuccess(String res) {
										MyPointsActivity.isNeedRefresh = true;
										// The balance drops locally by quantity times unit price,
										// e.g. 3 units at 200 take 1000 down to 400; the user info
										// is then stored as JSON under "userInfo" and the label
										// updated.
										userInfo.setIntegral(userInfo
												.getIntegral()
												- (convertCount * convertPoint));
										pointTv.setText(userInfo.getIntegral()
												+ "");
										SharePrefHelper.getInstance(context)
												.setPref(
														"userInfo",
														JSON.toJSONString(userInfo));
										ToastUtil
												.showShortText(
														context,
														R.string.tips_trade_success);
									}

									@Override
									public void onLoading(long count,
											long current) {
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										// The popup is already dismissed, so a failure shows only
										// as a toast with the server message.
										ToastUtil.showShortText(context,
												strMsg);
									}
								});
					}
				});

		defaultDrawable = this.context.getResources().getDrawable(
				R.mipmap.address_sl);
		notDefaultDrawable = this.context.getResources().getDrawable(
				R.mipmap.address_sl_non);
		defaultDrawable.setBounds(0, 0, defaultDrawable.getMinimumWidth(),
				defaultDrawable.getMinimumHeight());
		notDefaultDrawable.setBounds(0, 0,
				notDefaultDrawable.getMinimumWidth(),
				notDefaultDrawable.getMinimumHeight());

		// Shown centred over the whole screen; tv_title only supplies the window to attach to.
		pop.showAtLocation(tv_title, Gravity.CENTER, 0, 0);
	}

	private void needAddress() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tips);
		builder.setMessage(getString(R.string.need_address));
		// The positive button opens the add-address screen; cancel just closes the dialog and
		// nothing is bought.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context,
								AddressAddActivity.class);
						intent.putExtra(AddressManageActivity.FLAG, AddressManageActivity.ADD_ADDRESS);
						// For result: onActivityResult then reloads the addresses.
						startActivityForResult(intent, AddressManageActivity.ADD_ADDRESS);
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				null);
		builder.create().show();
	}

	private void createPop2() {
		final View popView = getLayoutInflater().inflate(
				R.layout.pop_convert_phone, null);
		final PopupWindow pop = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setContentView(popView);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// Same quantity reset as the address popup; this flow needs no address, only a phone
		// number.
		convertCount = 1;
		ImageButton addCountIb = popView.findViewById(R.id.ib_add_count);
		ImageButton minusCountIb = popView.findViewById(R.id.ib_minus_count);
		TextView needPointTv = popView.findViewById(R.id.tv_need_point);
		needPointTv.setText(convertPoint + "");
		addCountIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCount(popView, 1);
			}
		});
		minusCountIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCount(popView, -1);
			}
		});
		popView.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopWindowUtils.popWindowDismiss(pop);
					}
				});
		popView.findViewById(R.id.tv_convert_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText phoneEt = popView.findViewById(R.id.et_phone);
						phone = phoneEt.getText().toString();
						// Only a blank entry is refused; the text is sent untrimmed and unchecked
						// otherwise, so " 123 " goes out with its spaces.
						if (phone.trim().length() > 0) {
							
							// A loading dialog covers the request and is dismissed in both
							// onSuccess and onFailure.
							ShowDialog.getInstance().showActivityAnimation(
									context,
									getString(R.string.loading));
							PopWindowUtils.popWindowDismiss(pop);
							HttpHelper httpHelper = new HttpHelper(context);
							Map<String, String> map = new HashMap<String, String>();
							map.put("goodid", goodId);
							map.put("num", String.valueOf(convertCount));
							map.put("consignee", phone);
							httpHelper.request(HttpMethod.POST,
									"goods/buy", map,
									new HttpHelper.HttpRequestCallBack() {
										@Override
										public void onSuccess(String res) {
											MyPointsActivity.isNeedRefresh = true;
											userInfo.setIntegral(userInfo
													.getIntegral()
													- (convertCount * convertPoint));
											pointTv.setText(userInfo.getIntegral()
													+ "");
											SharePrefHelper.getInstance(context)
													.setPref(
															"userInfo",
															JSON.toJSONString(userInfo));
											ToastUtil
													.showShortText(
															context,
															R.string.tips_trade_success);
											ShowDialog.getInstance().dismiss();
										}

										@Override
										public void onLoading(long count,
												long current) {
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											ShowDialog.getInstance().dismiss();
											ToastUtil.showShortText(context,
													strMsg);
										}
									});
						} else {
							ToastUtil.makeToast(context,
									getString(R.string.tips_input_right_phoneNo));
						}
					}
				});

		defaultDrawable = this.context.getResources().getDrawable(
				R.mipmap.address_sl);
		notDefaultDrawable = this.context.getResources().getDrawable(
				R.mipmap.address_sl_non);
		defaultDrawable.setBounds(0, 0, defaultDrawable.getMinimumWidth(),
				defaultDrawable.getMinimumHeight());
		notDefaultDrawable.setBounds(0, 0,
				notDefaultDrawable.getMinimumWidth(),
				notDefaultDrawable.getMinimumHeight());

		pop.showAtLocation(tv_title, Gravity.CENTER, 0, 0);
	}

	private void addCount(View popView, int num) {
		// Quantity stays within 1 to maxCount; e.g. with stock 3 and count 3, pressing plus shows
		// the limit toast and leaves 3.
		if ((convertCount + num) > 0 && (convertCount + num) <= maxCount) {
			convertCount += num;
		} else {
			ToastUtil.makeToast(context, getString(R.string.convert_num_limit));
		}
		// Labels are rewritten even after a rejected step; the total is count times unit price,
		// e.g. 2 × 150 = 300.
		TextView countTv = popView.findViewById(R.id.tv_count);
		TextView needPointTv = popView.findViewById(R.id.tv_need_point);
		countTv.setText(convertCount + "");
		needPointTv.setText(convertCount * convertPoint + "");
	}

	private void requestAddress() {

		HttpHelper httpHelper = new HttpHelper(context);
		Map<String, String> map = new HashMap<String, String>();
		httpHelper.request(HttpMethod.GET, "addresses", map,
				new HttpHelper.HttpRequestCallBack() {
					@Override
					public void onSuccess(String res) {
						// The old list is cleared and then replaced by the parsed one, so an
						// adapter built earlier by setAddress keeps the emptied list until
						// setAddress runs again.
						addressList.clear();
						addressList = JsonUtil.convertJsonToList(res,
								Address.class);
						if (addressList.size() > 0) {
							hasAddress = true;
							// Only fills rows once an address popup exists; otherwise the result
							// just waits in hasAddress and addressList.
							if (lv_address != null) {
								setAddress();
							}
						} else {
							hasAddress = false;
						}

					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}
				});
	}

	private void setAddress() {
		// A new adapter on each call, bound to the current addressList object.
		final CommonAdapter adapter = new CommonAdapter(context, addressList,
				R.layout.item_convert_address) {

			@Override
			public void convert(ViewHolder helper, Object item, int position) {
				View view = helper.getConvertView();
				TextView name = view.findViewById(R.id.tv_name);
				TextView mobile = view.findViewById(R.id.tv_mobile);
				ImageView checkIv = view.findViewById(R.id.iv_check);
				TextView detailAddress = view.findViewById(R.id.tv_detail);
				Address address = (Address) item;
				name.setText(address.getContact());
				mobile.setText(address.getMobile());
				// Selection is set while binding: the default row, or the only row, writes its id
				// into addressId, so the popup can preselect a consignee without a tap.
				if (address.getIsdefault().equals("1")) {
					addressId = address.getId();
					checkIv.setVisibility(View.VISIBLE);
				} else {
					// a single address counts as selected
					if (position == 0 && addressList.size() == 1) {
						addressId = address.getId();
						checkIv.setVisibility(View.VISIBLE);
					} else {
						checkIv.setVisibility(View.INVISIBLE);
					}
				}
				detailAddress.setText(address.getProvince()
						+ address.getCity()
						+ address.getCounty()
						+ address.getAddress());
			}
		};
		lv_address.setAdapter(adapter);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap replaces addressId and moves the mark, hiding it on every visible row and
				// showing it on the tapped one; each row's root is cast to LinearLayout.
				addressId = addressList.get(position).getId();
				for (int i = 0; i < lv_address.getChildCount(); i++) {
					LinearLayout ll = (LinearLayout) lv_address.getChildAt(i);
					ll.findViewById(R.id.iv_check).setVisibility(View.INVISIBLE);
				}
				view.findViewById(R.id.iv_check).setVisibility(View.VISIBLE);
			}
		});
		// Posted to the list view so the adapter is notified on its UI thread.
		lv_address.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result reloads addresses for a logged-in user, so a newly added address
		// sets hasAddress and fills an open popup's list.
		if (ExtraUtils.checkLogin(context)) {
			requestAddress();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starts another product load, without changing page, when the adapter size equals
		// visibleLastIndex and scrolling has stopped.
		if (mAdapter.getCount() == visibleLastIndex
				&& scrollState == SCROLL_STATE_IDLE) {
			new LoadDataThread().start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Last visible position, e.g. first 10 with 6 visible gives 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Runs requestProducts off the UI thread, waits 500 ms, then messages the handler; the wait
	 * does not track the response, which notifies the adapter itself on success.
	 */
	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			requestProducts();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0x0101);
		}
	}

	/**
	 * Created during construction with the no-argument constructor, so it runs on the main looper;
	 * message 0x0101 from LoadDataThread redraws the grid and stops the spinner, but only while a
	 * refresh is showing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x0101:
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
