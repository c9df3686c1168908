/*
 * Runs a paged keyword search and shows the results in a list with pull-to-refresh and load-more.
 * The arguments give the keyword and an issuer filter, and requestSearchText sends them with the
 * page and limit fields as a GET to "searches". Its callback rebuilds or extends resultListData,
 * which is the list the adapter reads. Refresh sets page to 1 and load-more adds one before each
 * request, while a failed request steps page back. LoadDataThread runs a request, waits 500 ms,
 * then signals handler to redraw and stop the refresh spinner.
 */
package net.valritor.video.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseFragment;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_listview)
public class SearchListFragment extends BaseFragment implements AbsListView.OnScrollListener {
	@ViewInject(R.id.lv_main)
	private ListView mainLv;
	@ViewInject(R.id.srl_main)
	private SwipeRefreshLayout mainSrl;
	@ViewInject(R.id.rl_empty)
	private RelativeLayout emptyRl;
	@ViewInject(R.id.rl_toolbar)
	private RelativeLayout toolbarLl;
	@ViewInject(R.id.tv_sign)
	private TextView signTv;
	private CommonAdapter<VideoItem> mAdapter;
	private List<VideoItem> resultListData = new ArrayList<>();
	public String keyWord = "";
	public int typeIndex;
	private int visibleLastIndex;

	@Override
	public void init() {
		// getArguments() is used without a null check, so the fragment must be created with a
		// Bundle; missing keys fall back to an empty keyword and type 0.
		Bundle mBundle = getArguments();
		keyWord = mBundle.getString("keyword", "");
		typeIndex = mBundle.getInt("typeIndex", 0);
		toolbarLl.setVisibility(View.GONE);
		signTv.setText(getText(R.string.business_empty));
		mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//刷新状态改变的监听
				SearchListFragment.this.page = 1;
				new LoadDataThread().start();
			}
		});


		mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				//加载状态改变的监听
				SearchListFragment.this.page += 1;
				new LoadDataThread().start();
				// The load spinner is stopped at once, before the request started on the thread
				// above has answered.
				mainSrl.setLoading(false);
			}

		});

	}

	@Override
	public void bindViews() {
		mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An item whose is_available is 1 only shows a toast; any other value opens the
				// player with the item id and code 1005.
				if (1 == mAdapter.getItem(position).getIs_available()) {
					ToastUtil.showLongText(context, R.string.available);
				} else {
					int videosId = mAdapter.getItem(position).getId();
					// Any exception from the jump is caught and shown as a toast instead of
					// leaving the click handler.
					try {
						JumpVideoPlayUtils.jumpVideoPlay(context, videosId, 1005);
					} catch (Exception e) {
						ToastUtil.makeToast(context, getString(R.string.tips_video_err));
					}
				}
			}
		});

		mAdapter = new CommonAdapter<VideoItem>(context, resultListData, R.layout.item_video) {
			@Override
			public void convert(ViewHolder helper, VideoItem item, int position) {
				ImageView videoIcon = helper.getView(R.id.iv_video_image);
				ImageHelper.load(context, videoIcon, mAdapter.getItem(position).getImage());
				int issuer = item.getIssuer();
				// Issuer numbers start at 1, so issuer 1 reads ISUSER[0]; the bracketed label is
				// both put before the title and shown alone in tv_publisher.
				String publisher = "[" + Constant.ISUSER[issuer - 1] + "] ";
				TextView titleText = helper.getView(R.id.tv_video_title);
				titleText.setText(publisher + mAdapter.getItem(position).getTitle());
				helper.setText(R.id.tv_publisher, publisher);
				helper.setText(R.id.watch_number_text, item.getPlaynum());
				helper.setText(R.id.comment_number_text, item.getComment());
				helper.setText(R.id.collection_number_text, item.getCollection());
				TextView image_video_time = helper.getView(R.id.image_video_time);
				// A null time counts as 0; otherwise the string is parsed with Integer.valueOf
				// before it is formatted.
				String time = TimerUtils.stringForTime(mAdapter.getItem(position).getTime() != null ? Integer.valueOf(mAdapter.getItem(position).getTime()) : 0);
				if (item.getIs_video() == 0) {
					image_video_time.setText(time);
				} else {
					image_video_time.setVisibility(View.GONE);
				}
				ImageView iv_doc = helper.getView(R.id.iv_doc);
				ImageView iv_web = helper.getView(R.id.iv_web);
				ImageView iv_video = helper.getView(R.id.iv_video);
				// Each of the three icons shows its off image when its feature is absent: no pdf,
				// hasContent 0, or is_video 0.
				if (TextUtils.isEmpty(item.getPdf())) {
					iv_doc.setImageResource(R.mipmap.ic_doc_off);
				} else {
					iv_doc.setImageResource(R.mipmap.ic_doc);
				}
				if (item.getHasContent() == 0) {
					iv_web.setImageResource(R.mipmap.ic_web_off);
				} else {
					iv_web.setImageResource(R.mipmap.ic_web);
				}
				if (item.getIs_video() == 0) {
					iv_video.setImageResource(R.mipmap.ic_video_off);
				} else {
					iv_video.setImageResource(R.mipmap.ic_video);
				}
			}
		};
		mainLv.setAdapter(mAdapter);
		// Set after the adapter so the empty layout shows whenever resultListData has no items.
		mainLv.setEmptyView(emptyRl);

		// The first search runs as soon as the views are bound, using the arguments read in init.
		requestSearchText();
	}

	/**
	 * Only the keyword changes; nothing is requested until requestSearchText runs again.
	 */
	public void setKeyword(Bundle mBundle) {
		keyWord = mBundle.getString("keyword", "");
	}

	public void requestSearchText() {
		HttpHelper httpHelper = new HttpHelper(context);
		Map<String, String> map = new HashMap<>();
		map.put("keyword", keyWord);
		map.put("page", page + "");
		map.put("limit", limit + "");
		map.put("issuer", typeIndex + "");
		// All values go as strings; e.g. keyword "cat", page 2 and typeIndex 3 send page "2" and
		// issuer "3".
		httpHelper.request(HttpMethod.GET, "searches", map, new HttpHelper.HttpRequestCallBack() {
			@Override
			public void onSuccess(String t) {
				List<VideoItem> listData = JsonUtil.convertJsonToList(t, VideoItem.class);
				// Page 1 replaces the old results. On page 1 any non-null list is added, even an
				// empty one, so the empty view can show. Otherwise a null or empty list adds
				// nothing and shows the no-more-content toast; e.g. page 3 returning [] leaves the
				// list as it was.
				if (page == 1) {
					resultListData.clear();
				}
				if (listData != null && page <= 1) {
					resultListData.addAll(listData);
				} else if (listData != null && listData.size() > 0) {
					resultListData.addAll(listData);
				} else
					ToastUtil.makeToast(context, getString(R.string.no_more_content));
				// The adapter refresh is posted to the list view so it runs on the UI thread after
				// the data has changed.
				mainLv.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();

					}
				});
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed load-more asks for the same page next time.
				if (page > 1) {
					page--;
				}
				ToastUtil.makeToast(context, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {

			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//判断当前是否滚动中
		//判断滚动到底部
		if (mAdapter.getCount() == visibleLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			new LoadDataThread().start();    //线程开启
		}
	}

	/**
	 * @param view             The view whose scroll state is being reported
	 * @param firstVisibleItem 指的是当前第一个可见项的ID，结合visibleItemCount可以在onScroll中计算出当前可见项的范围。
	 * @param visibleItemCount 指的是当前可见的项数。
	 * @param totalItemCount   指的是加载的项数。
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; e.g. a first row of 10 with 5 rows visible gives 14.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			requestSearchText();
			try {
				// The 500 ms pause only delays the handler message; the request itself answers
				// through its own callback.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0x0101);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Redraws the list and stops the spinner only while the spinner is showing;
				// otherwise the message has no effect.
				case 0x0101:
					if (mainSrl.isRefreshing()) {
						mAdapter.notifyDataSetChanged();
						mainSrl.setRefreshing(false);
					}
					break;
			}
		}
	};
}
