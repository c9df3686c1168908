package net.valritor.video.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import net.valritor.video.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * RecyclerView + SwipeRefreshLayout base fragment
 *
 * <p>
 *     If you wanna use this fragment, DO NOT
 *     forget to call super keyWord in your own onRefresh() method!
 * </p>
 */
@ContentView(R.layout.frag_recycler_swipe_base)
public abstract class BaseRecyclerSwipeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "BaseRecyclerSwipeFragment";

    @ViewInject(R.id.rv_recyclerview)
    public RecyclerView rv_recyclerview;

    @ViewInject(R.id.sr_swipe_refresh)
    public SwipeRefreshLayout sr_swipe_refresh;

    @Override
    public void bindViews() {
        // Registering this fragment as the listener means a swipe calls onRefresh, so subclasses
        // get pull-to-refresh by overriding it.
        sr_swipe_refresh.setOnRefreshListener(this);
        rv_recyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onRefresh() {
        // Hides the spinner at once; an override that skips super leaves the refresh indicator
        // showing.
        sr_swipe_refresh.setRefreshing(false);
    }
}
