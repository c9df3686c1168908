package net.valritor.video.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Base of every fragment: injects the @ContentView layout and the @ViewInject / @Event members each time
 * the view is created, then, once the view stands in the activity (HomeFragment looks up its scan button
 * through the activity), runs init() and bindViews().
 */
public abstract class BaseFragment extends Fragment implements PublicMethod {

    /**
     * 宿主 Activity
     */
    protected Activity context;

    /**
     * 分页: 当前页 and 每页条数
     */
    protected int page = 1;
    protected int limit = 10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        bindViews();
    }

    public int getColor_(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
