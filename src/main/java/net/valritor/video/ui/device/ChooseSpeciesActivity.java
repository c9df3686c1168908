/*
 * Shows a brand's categories in a grid, paged from the "categroy/brandcatelist" endpoint, with the
 * brand id and title taken from intent extras. Pull-down resets the shared page counter to 1 and
 * pull-up advances it; both run LoadDataThread, which requests the page and then lets the handler
 * end the refresh spinner. Tapping a category opens ChooseDeviceActivity with the brand id and
 * that category's id as brandId and speciesId.
 */
package net.valritor.video.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.Species;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_species)
public class ChooseSpeciesActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.gv_species)
	private GridView speciesGv;
	@ViewInject(R.id.srl_main)
	private SwipeRefreshLayout mainSrl;

	/**
	 * From the "brandId" extra, default 0; sent as id in each request and passed on to
	 * ChooseDeviceActivity.
	 */
	private int brandId;
	private int visibleLastIndex;
	private SpeciesAdapter mAdapter;
	private List<Species> speciesList = new ArrayList<>();

	@Override
	public void init() {
		// The adapter is built before the first request, so requestSpecies' callback finds it set.
		mAdapter = new SpeciesAdapter(context, speciesList);
		speciesGv.setAdapter(mAdapter);

		if (getIntent() != null) {
			brandId = getIntent().getIntExtra("brandId", 0);
			titleTv.setText(getIntent().getStringExtra("brandName"));
			// The first page is requested only when an intent is present.
			requestSpecies();
		}
	}

	@Override
	public void bindViews() {
		mainSrl.setRefreshing(true);
		mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down restarts at page 1, so the response replaces the grid.
				page = 1;
				new LoadDataThread().start();
			}
		});
		mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// The next page of the brand's categories is appended.
				page++;
				new LoadDataThread().start();
				mainSrl.setLoading(false);
			}
		});
		mainSrl.setRefreshing(false);
	}

	/**
	 * The request carries the brand id and the page; page 1 clears the list before adding.
	 */
	private void requestSpecies() {
		HttpHelper httpHelper = new HttpHelper(context);
		Map<String, String> map = new HashMap<>();
		map.put("id", String.valueOf(brandId));
		map.put("page", "" + page);
		map.put("limit", "" + limit);
		httpHelper.request(HttpMethod.GET, "categroy/brandcatelist", map,
				new HttpHelper.HttpRequestCallBack() {

					@Override
					public void onSuccess(String t) {
						try {
							// The whole body is parsed as a bare array; a parse error is printed
							// and, because it throws before the clear, leaves speciesList as it
							// was.
							List<Species> list = JsonUtil.convertJsonToList(t,
									Species.class);
							if (page == 1) {
								speciesList.clear();
							}
							// Page 1 replaces the list. Past page 1, a response is appended only
							// when it holds any entry.
							if (list != null && page <= 1) {
								speciesList.addAll(list);
							} else if (list != null && list.size() > 0) {
								speciesList.addAll(list);
							}
							mAdapter.notifyDataSetChanged();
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
						// A failed later page is asked again by the next pull-up.
						if (page > 1) {
							page--;
						}
						ToastUtil.showShortText(context, strMsg);
					}
				});
	}

	@Event({ R.id.ib_other, R.id.ib_back })
	private void onXClick(View view) {
		switch (view.getId()) {
		case R.id.ib_other:
			Intent intent = new Intent(context, ChooseBrandActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_back:
			finish();
			break;
		}
	}

	/**
	 * Adapter over the activity's own speciesList instance, so items added in requestSpecies show
	 * after notifyDataSetChanged.
	 */
	class SpeciesAdapter extends BaseAdapter {

		private List<Species> speciesList = new ArrayList<Species>();
		private Context context;

		public SpeciesAdapter(Context context, List<Species> speciesList) {
			this.context = context;
			// The passed list replaces the empty one made by the field initializer, so adapter and
			// activity share one list.
			this.speciesList = speciesList;
		}

		@Override
		public int getCount() {
			return speciesList.size();
		}

		@Override
		public Object getItem(int position) {
			return speciesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on each call; convertView is not used.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_species, null);
			ImageView imageIv = (ImageView) view.findViewById(R.id.iv_image);
			TextView nameTv = (TextView) view.findViewById(R.id.tv_name);

			final Species species = speciesList.get(position);
			ImageHelper.load(context, imageIv, species.getIcon());
			nameTv.setText(species.getName());

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ChooseDeviceActivity.class);
					intent.putExtra("brandId", brandId);
					// The category id travels as speciesId, which ChooseDeviceActivity sends as
					// category_id.
					intent.putExtra("speciesId", species.getCategory_id());
					startActivity(intent);
				}
			});

			return view;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The page is left as is, so the current page is requested again; with 12 cells, it fires
		// once scrolling stops and visibleLastIndex is 12.
		if (mAdapter.getCount() == visibleLastIndex
				&& scrollState == SCROLL_STATE_IDLE) {
			new LoadDataThread().start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible cell: first cell 4 with 8 visible gives 11.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Requests the page off the main thread, waits 500 ms, then posts 0x101 to the handler.
	 */
	private class LoadDataThread extends Thread {

		@Override
		public void run() {
			requestSpecies();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0x101);
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x101:
				// Only an active pull-down refresh is ended here.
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
