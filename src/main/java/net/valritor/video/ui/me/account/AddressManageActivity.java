/*
 * Shows the user's saved addresses in a list and lets them add, edit, delete and mark one as
 * default through the server's addresses path. bindViews builds the row adapter over mList and
 * loads it with requestAddressList, which replaces mList with the parsed JSON and refreshes the
 * adapter on the list view's thread. Add and edit open AddressAddActivity with FLAG and, for
 * edits, the Address under ADDRESS_BEAN; onActivityResult then patches mList from the returned
 * bean without reloading. Delete removes the row locally once the server confirms, while setting a
 * default reloads the whole list. Pull-to-refresh reloads through LoadDataThread and the handler.
 */
package net.valritor.video.ui.me.account;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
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
import net.valritor.video.bean.Address;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.utils.DeleteDialog;
import net.valritor.video.utils.ExtraUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.utils.SharePreUtils;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 地址管理
 * 
 *
 */
@ContentView(R.layout.activity_public_listview)
public class AddressManageActivity extends BaseActivity implements AbsListView.OnScrollListener {
	
	/**
	 * Used both as the mode value under FLAG and as request codes, so onActivityResult knows which
	 * result came back.
	 */
	public static final int ADD_ADDRESS = 513;
	public static final int MOD_ADDRESS = 514;
	/**
	 * Intent extra keys shared with AddressAddActivity.
	 */
	public static final String FLAG = "flag";
	public static final String ADDRESS_BEAN = "address_bean";
	
	@ViewInject(R.id.srl_main)
	private SwipeRefreshLayout mainSrl;
	
	@ViewInject(R.id.lv_main)
	private ListView mainLv;
	
	@ViewInject(R.id.rl_empty)
	private RelativeLayout emptyRl;

	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.tv_other)
	private TextView otherTv;
	
	@ViewInject(R.id.tv_sign)
	private TextView signTv;
	
	private UserInfo userInfo;
	/**
	 * Last visible row position, kept by onScroll for onScrollStateChanged.
	 */
	private int visibleLastIndex;
	private CommonAdapter mAdapter;
	/**
	 * Row position stored when edit is tapped; onActivityResult replaces mList at this index when
	 * the edit returns.
	 */
	private int editIndex = -1;	//编辑的序号
	
	private List<Address> mList = new ArrayList<Address>();
	
	Drawable drawable;
	Drawable notDrawable;
	
	/**
	 * Error number of the last failed list request; onRestart retries when it is 2, then resets it
	 * to -1.
	 */
	private int errCode = -1;
	
	@Override
	public void init() {
		
		otherTv.setText(getText(R.string.add));
		titleTv.setText(getText(R.string.address_management));
		signTv.setText(getText(R.string.address_empty));
		userInfo = SharePreUtils.getUserInfo(context);
		
		drawable = context.getResources().getDrawable(R.mipmap.address_sl);
		notDrawable = context.getResources().getDrawable(R.mipmap.address_sl_non);
		
		 /** 这一步必须要做,否则不会显示图片 */
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        notDrawable.setBounds(0, 0, notDrawable.getMinimumWidth(), notDrawable.getMinimumHeight());
		
		mainSrl.setRefreshing(true);
		mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
		// Pull-down resets page to 1 and reloads on a worker thread; the handler later stops the
		// spinner.
		mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				new LoadDataThread().start();
			}

		});

		// Pull-up does no paging here; the loading state is cleared at once.
		mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				mainSrl.setLoading(false);
			}
		});
		mainSrl.setRefreshing(false);
	}

	@Override
	public void bindViews() {
		
		// Evaluated once when views are bound, against whatever mList holds at that moment.
		if(mList.size()>9){
			otherTv.setVisibility(View.GONE);
		}else{
			otherTv.setVisibility(View.VISIBLE);
		}
		
		mAdapter = new CommonAdapter(context, mList, R.layout.item_address){

			@Override
			public void convert(ViewHolder helper, Object item, int position) {
				
				final Address address = mList.get(position);
				
				View view = helper.getConvertView();
				
				TextView tv_setDefault = (TextView)view.findViewById(R.id.tv_setDefault);
				TextView tv_edit = (TextView)view.findViewById(R.id.tv_adressEdit);
				TextView tv_del = (TextView)view.findViewById(R.id.tv_adressDel);
				
				TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
				TextView tv_phone = (TextView)view.findViewById(R.id.tv_phoneNo);
				TextView tv_adress = (TextView)view.findViewById(R.id.tv_adress);
				
				tv_name.setText(address.getContact());
				tv_phone.setText(address.getMobile());
				tv_adress.setText(address.getProvince()+address.getCity()+address.getCounty()+address.getAddress());
				
				// "1" marks the default address; any other value shows the set-default prompt.
				if (address.getIsdefault().equals("1")) {
					tv_setDefault.setCompoundDrawables(drawable, null, null, null);
					tv_setDefault.setText(R.string.default_address);
				} else {
					tv_setDefault.setCompoundDrawables(notDrawable, null, null, null);
					tv_setDefault.setText(R.string.set_default);
				}
				tv_setDefault.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Only a non-default row ("0") sends a request; tapping the default row
						// does nothing.
						if (address.getIsdefault().equals("0")) {
							setDefault(address.getId(), "1");
						}
					}
				});
				
				tv_edit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Stored so the edited bean returns to the same position.
						editIndex = position;
						editAddress(address);
					}
				});
				tv_del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletion waits for confirmation; position is passed so the row can be
						// removed after the server agrees.
						new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
							
							@Override
							public void delete() {
								delAddress(address.getId(), position);
							}
						}).show();
					}
				});
			}
			
		};
		
		mainLv.setAdapter(mAdapter);
		mainLv.setEmptyView(emptyRl);
		
		requestAddressList();
	}
	
	@Event(value = { R.id.ib_back, R.id.tv_other })
	private void onXClick(View v) {
		switch (v.getId()) {
		case R.id.tv_other:
			// At five or more entries a toast replaces the form; below that the form opens in add
			// mode with ADD_ADDRESS as request code.
			if (mList.size() < 5) {//设置最大地址数为5
				Intent intent = new Intent(this, AddressAddActivity.class);
				intent.putExtra(FLAG, ADD_ADDRESS);
				startActivityForResult(intent, ADD_ADDRESS);
			} else {
				ToastUtil.makeToast(context,getString(R.string.address_max));
			}
			break;
		case R.id.ib_back:
			finish();
		default:
			break;
		}
	}

	private void editAddress(Address adressBean) {
		
		Intent editAdressIntent = new Intent(this, AddressAddActivity.class);
		editAdressIntent.putExtra(FLAG, MOD_ADDRESS);
		Bundle bundle = new Bundle();
		bundle.putSerializable(ADDRESS_BEAN, adressBean);
		editAdressIntent.putExtras(bundle);
		// MOD_ADDRESS doubles as request code so onActivityResult replaces the row at editIndex.
		startActivityForResult(editAdressIntent, MOD_ADDRESS);
	}
	
	private void delAddress(String id, final int index) {

		// Uses HttpHelper2 and sends the user's access token among the parameters.
		HttpHelper2 httpHelper = new HttpHelper2(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", userInfo.getAccesstoken());

		httpHelper.request(HttpMethod.DELETE, "addresses/" + id, map, new HttpHelper2.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String res) {
				ToastUtil.showShortText(context, getText(R.string.tips_delete_success));
				// Removes by the position captured when the row was bound.
				mList.remove(index);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.showShortText(context, getText(R.string.tips_delete_failed));
			}
		});
	}

	private void setDefault(String id, String isDefault) {
		HttpHelper httpHelper = new HttpHelper(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("isdefault", isDefault);
		
		httpHelper.request(HttpMethod.PUT, "addresses/" + id, map, new HttpHelper.HttpRequestCallBack() {
			@Override
			public void onSuccess(String res) {
				// Reloads everything rather than flipping one flag, so every row's isdefault comes
				// from the server; a failure leaves the list as it is.
				requestAddressList();
			}
			
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Retries only after a list request failed with error number 2, and only if the reloaded
		// user info has an id; errCode is reset either way.
		if (errCode == 2) {
			userInfo = SharePreUtils.getUserInfo(context);
			
			if (userInfo.getId() != null) {
				requestAddressList();
			}
			errCode = -1;
		}
	}
	
	private void requestAddressList() {
		
		//发送请求
				HttpHelper httpHelper = new HttpHelper(context);
				Map<String, String> map = new HashMap<String, String>();
				
				httpHelper.request(HttpMethod.GET, "addresses", map, new HttpHelper.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String res) {
						
						List<Address> list = JsonUtil.convertJsonToList(res,Address.class);
						
						// Refills the same list object the adapter holds, then posts
						// notifyDataSetChanged to the list view so the adapter is told on the UI
						// thread.
						mList.clear();
						mList.addAll(list);
						mainLv.post(new Runnable() {
							
							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					}
					
					@Override
					public void onLoading(long count, long current) {
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Kept for onRestart.
						errCode = errorNo;
					}
					
				});
	}
	
	
	/**
	 * 重写onActivityResult。刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Nothing is updated unless checkLogin returns true.
		if(ExtraUtils.checkLogin(context)){
			// 38144: 登录页返回
			if (requestCode == 38144) {
				//重新请求列表
				requestAddressList();
			} else if (resultCode == RESULT_OK) {
				
				switch (requestCode) {
				case ADD_ADDRESS:
					Address address = (Address)data.getExtras().get(
							AddressManageActivity.ADDRESS_BEAN);
					if (address != null) {
						mList.add(address);
						mainLv.post(new Runnable() {
							
							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					}
					break;
				case MOD_ADDRESS:
					Address address1 = (Address)data.getExtras().get(
							AddressManageActivity.ADDRESS_BEAN);
					if (address1 != null) {
						// Inserting then removing replaces the row: with [A, B, C] and editIndex
						// 1, adding B' gives [A, B', B, C] and removing index 2 leaves [A, B', C].
						mList.add(editIndex, address1);
						mList.remove(editIndex+1);
						mainLv.post(new Runnable() {
							
							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 上拉刷新数据
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starts a reload when scrolling stops and the adapter count equals visibleLastIndex.
		if (mAdapter.getCount() == visibleLastIndex
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			new LoadDataThread().start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With first visible row 3 and 4 rows visible this gives 6.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 上拉刷新
	 */
	private class LoadDataThread extends Thread {
		/**
		 * Runs the list request, then sends message 257 so the handler, not this thread, touches
		 * the views.
		 */
		public void run() {
			requestAddressList();
			// 257: 更新界面
			handler.sendEmptyMessage(257);
		}
	}

	/**
	 * Created without a Looper while the activity is built, so it handles messages on the main
	 * thread and may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 257:
				// Acts only during a pull-to-refresh: refreshes the adapter, then stops the
				// spinner.
				if (mainSrl.isRefreshing()) {
					mAdapter.notifyDataSetChanged();
					mainSrl.setRefreshing(false);
				}
				break;
			}
		}
	};

}
