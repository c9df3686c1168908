/*
 * Lets the user pick a video from local storage and returns it to the calling screen. getVideos
 * scans on a worker thread into the videos field and sends 0x0c to myHandler. The handler builds
 * the grid adapter when something was found and shows the empty view otherwise. Tapping a cell
 * puts the file path and its length in seconds into a result Intent and finishes, while
 * pull-to-refresh and load-more only stop their spinners.
 */
package net.valritor.video.ui.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.android.util.device.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.VideoBean;
import net.valritor.video.utils.TimeUtils;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择本地视频
 */
@ContentView(R.layout.activity_public_gridview)
public class ChooseVideoActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.gv_main)
	private GridView mainGv;
	@ViewInject(R.id.srl_main)
	private SwipeRefreshLayout mainSrl;
	@ViewInject(R.id.rl_empty)
	private RelativeLayout emptyRl;
	@ViewInject(R.id.tv_sign)
	private TextView signTv;

	private CommonAdapter<VideoBean> mAdapter;
	private ArrayList<VideoBean> videos;

	@Override
	public void init() {
		// The spinner shows from the start and is stopped by myHandler once the scan reports back.
		mainSrl.setRefreshing(true);
		getVideos();

		mainSrl.setColor(R.color.c_accent,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		// Refresh does not rescan; it only hides the spinner.
		mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新状态改变的监听
				mainSrl.setRefreshing(false);
			}
		});

		mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// 加载状态改变的监听
				mainSrl.setLoading(false);
			}
		});
	}

	/**
	 * 获取本地视频
	 */
	private void getVideos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The scan runs off the main thread, and the message carries no data, so the
				// result is handed over through the videos field.
				videos = VideoUtil.scanVideoSdCard();
				myHandler.sendEmptyMessage(0x0c);
			}
		}).start();
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0x0c) {
				// When the scan finds nothing, the spinner stops, mAdapter stays unset and the
				// empty view shows.
				if (videos != null && videos.size() > 0) {
					setAdapters();
				} else {
					mainSrl.setRefreshing(false);
					mainGv.setEmptyView(emptyRl);
				}
			}
		};
	};

	public void setAdapters() {
		mAdapter = new CommonAdapter<VideoBean>(context, videos,
				R.layout.item_local_video) {
			@Override
			public void convert(ViewHolder helper, VideoBean item, int position) {
				ImageView cover = helper.getView(R.id.iv_cover);
				// The cover is half the screen width wide and a third of it tall (120/360); e.g. a
				// 1080-pixel width gives 540 by 360.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						DeviceUtil.getScreenWidth(context) / 2,
						DeviceUtil.getScreenWidth(context) * 120 / 360);
				cover.setLayoutParams(params);
				helper.setImageBitmap(R.id.iv_cover, item.getBitmap());
				helper.setText(R.id.tv_name, item.getVideoName());
				try {
					// A MediaPlayer is prepared for each bound cell just to read the duration in
					// milliseconds, which is shown as hours-minutes-seconds of duration/1000; e.g.
					// 95000 ms becomes 95 s. On IOException the time text is not set.
					MediaPlayer mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(item.getLocationPath());
					mediaPlayer.prepare();
					int duration = mediaPlayer.getDuration();
					helper.setText(R.id.tv_time,
							TimeUtils.s2hms(duration / 1000));
					mediaPlayer.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		mainSrl.setRefreshing(false);
		mainGv.setAdapter(mAdapter);
		// The empty view is attached after the adapter so it shows if the grid has no items.
		mainGv.setEmptyView(emptyRl);
	}

	/**
	 * xUtils binds this method to the back button by id, and pressing it closes the screen.
	 */
	@Event({ R.id.ib_back })
	private void onXClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

	@Override
	public void bindViews() {
		tv_title.setText(R.string.local_video);
		signTv.setText(R.string.no_video);
		mainGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes videos directly, the same list the adapter was built with.
				VideoBean video = videos.get(position);
				Intent intent = new Intent();
				intent.putExtra("video_path", video.getLocationPath());
				// The length in seconds goes under "video_long", which the caller hands on to the editor.
				try {
					MediaPlayer mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(video.getLocationPath());
					mediaPlayer.prepare();
					intent.putExtra("video_long", mediaPlayer.getDuration() / 1000);
					mediaPlayer.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// RESULT_OK is set before finish so the caller receives it, even when reading the
				// duration failed and only "video_path" is in the Intent.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断当前是否滚动中
		if (mAdapter.getCount() == visibleLastIndex
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			new LoadDataThread().start(); // 线程开启
		}
	}

	private int visibleLastIndex;

	/**
	 * @param view
	 *            The view whose scroll state is being reported
	 * @param firstVisibleItem
	 *            指的是当前第一个可见项的ID，结合visibleItemCount可以在onScroll中计算出当前可见项的范围。
	 * @param visibleItemCount
	 *            指的是当前可见的项数。
	 * @param totalItemCount
	 *            指的是加载的项数。
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible cell; e.g. a first cell of 4 with 6 cells visible gives 9.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			// getVideos starts its own thread, so this thread only waits 500 ms and then sends
			// 0x0101.
			getVideos();
			try {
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
			case 0x0101:
				// Redraws the grid and stops the spinner only while the spinner is still showing.
				if (mainSrl.isRefreshing()) {
					mAdapter.notifyDataSetChanged();
					mainSrl.setRefreshing(false);
				}
				break;
			}
		}
	};
}
