package net.valritor.video.ui.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.SecondCategory;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Describe: 右边分类为Gridview的一级分类界面
 */
@ContentView(R.layout.activity_category_gridview)
public class CategoryActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private String category;

    @ViewInject(R.id.gv_main)
    private GridView mainGv;

    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;

    @ViewInject(R.id.rg_side)
    private RadioGroup sideRg;

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    @ViewInject(R.id.tv_category)
    private TextView categoryTv;

    @ViewInject(R.id.tv_sign)
    private TextView signTv;

    private CommonAdapter<SecondCategory.second> mAdapter;

    private List<SecondCategory.second> secondList = new ArrayList<>();
    private List<SecondCategory.second> thirdList = new ArrayList<>();

    private SecondCategory.second mCategory = new SecondCategory.second();

    private int visibleLastIndex;

    @Override
    public void init() {
        titleTv.setText(R.string.view_category);
        signTv.setText(getText(R.string.category_empty));
        mainGv.setEmptyView(findViewById(R.id.rl_empty));

        mainSrl.setRefreshing(true);
        //设置进度动画的颜色
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        //刷新监听
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides the indicator and requests no data.
                mainSrl.setRefreshing(false);
            }
        });
        //加载监听
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more only hides its indicator and requests no data.
                mainSrl.setLoading(false);
            }
        });
        // The indicator is switched on while listeners are attached and off again before any
        // request starts.
        mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        // The parent category id comes from the launching intent's "category" extra.
        category = getIntent().getStringExtra("category");
        //二级分类
        requestSecondCategory(category);
    }


    /**
     * 根据父类ID判断子类有哪些
     */
    private void requestSecondCategory(String parentCategory) {
        HttpHelper httpHelper = new HttpHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", parentCategory);
        httpHelper.request(HttpMethod.GET, "categroy/secondlist", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                SecondCategory secondCategory = JsonUtil.convertJsonToObject(t, SecondCategory.class);
                // A failed parse or a failed request leaves secondList and the side bar as they
                // were.
                if (secondCategory != null) {
                    secondList.clear();
                    secondList.addAll(secondCategory.getSecond());
                    loadSecondCategories();
                }
            }

            @Override
            public void onLoading(long totalLength, long endLength) {

            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * 根据父类ID判断子类有哪些
     */
    private void requestThirdCategory(String parentCategory) {
        HttpHelper httpHelper = new HttpHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", parentCategory);
        // Third-level categories use the same endpoint as second-level ones, keyed by the selected
        // second-level id.
        httpHelper.request(HttpMethod.GET, "categroy/secondlist", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                SecondCategory secondCategory = JsonUtil.convertJsonToObject(t, SecondCategory.class);
                // A failed parse leaves the grid showing the previous third-level list.
                if (secondCategory != null) {
                    thirdList.clear();
                    thirdList.addAll(secondCategory.getSecond());
                    loadThirdCategories();
                }
            }

            @Override
            public void onLoading(long totalLength, long endLength) {

            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * 二级分类
     */
    private void loadSecondCategories() {
        //初始化rgList
        List<RadioButton> listRadioButton = new ArrayList<>();
        // The first second-level category is preselected and drives the initial third-level
        // request and mCategory. An empty list throws here.
        String checkedId = secondList.get(0).getId();
        RadioButton rbCheck = null;
        for (SecondCategory.second category : secondList) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_radio_button, null);
            final RadioButton rb = view.findViewById(R.id.rb);
            //左侧导航栏
            int w = (int) (DeviceUtil.getDensity(context) * 50.0F);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w);
            listRadioButton.add(rb);
            // The button's view id is the category id parsed as an integer, so the checked-change
            // listener can rebuild the id string from checkedId. A non-numeric id throws
            // NumberFormatException here.
            rb.setId(Integer.parseInt(category.getId()));
            rb.setText(category.getName());

            if (checkedId.equals(category.getId())) {
                rbCheck = rb;
                categoryTv.setText(rb.getText());
            }
            rb.setLayoutParams(layoutParams);

            sideRg.addView(view);
            listRadioButton.add(rb);
        }

        if (rbCheck != null) {
            rbCheck.setChecked(true);
        }

        //加载右边三级分类信息
        requestThirdCategory(checkedId);

        //初始化数据
        mCategory.setId(checkedId);
        mCategory.setName((String) rbCheck.getText());

        sideRg
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                        // Every button is reset to the normal text colour first, so only the
                        // checked one keeps the accent colour.
                        for (int i = 0; i < group.getChildCount(); i++) {
                            RadioButton button = (RadioButton) group.getChildAt(i);
                            button.setTextColor(getColor_(R.color.c_text));
                        }
                        RadioButton button = group.findViewById(checkedId);
                        button.setTextColor(getColor_(R.color.c_accent));

                        // mCategory tracks the current selection and is what the click-rank screen
                        // receives.
                        mCategory.setId("" + checkedId);
                        mCategory.setName((String) button.getText());
                        categoryTv.setText(button.getText());

                        requestThirdCategory("" + checkedId);
                    }
                });
    }

    /**
     * 三级分类
     */
    private void loadThirdCategories() {
        // The adapter wraps thirdList itself, so clicked positions index straight into that list.
        mAdapter = new CommonAdapter<SecondCategory.second>(context, thirdList, R.layout.item_third_category) {
            @Override
            public void convert(ViewHolder helper, SecondCategory.second item, int position) {
                TextView tv = helper.getView(R.id.tv_name);
                ImageView iv = helper.getView(R.id.iv_image);

                tv.setText(item.getName());
                // Icon side is 80/360 of the grid's current width, so a 720 px grid gives 160 px
                // square icons. The width is read each time a cell is bound.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mainGv.getWidth() * 80 / 360, mainGv.getWidth() * 80 / 360);
                iv.setLayoutParams(params);
                ImageHelper.load(context, iv, item.getIcon());

            }
        };
        mainGv.setAdapter(mAdapter);
        mainGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CategoryFilterActivity.class);
                // The position maps to thirdList because the grid shows that list in order.
                intent.putExtra("categoryId", thirdList.get(position).getId());
                startActivity(intent);
            }
        });
        mAdapter.notifyDataSetChanged();
    }


    @Event({R.id.ll_click_rank, R.id.tv_search, R.id.ib_back})
    private void onXClick2(View v) {
        switch (v.getId()) {
            case R.id.ll_click_rank:
                Intent intent = new Intent(context, ClickRankActivity.class);
                // Passes the currently selected second-level category, as kept in mCategory.
                intent.putExtra("name", mCategory.getName());
                intent.putExtra("id", mCategory.getId());
                startActivity(intent);
                break;
            // Back and search both close this screen.
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_search:
                finish();
                break;
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts LoadDataThread only when scrolling has stopped and the adapter count equals the
        // last visible position.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last visible item, e.g. first 10 with 6 visible gives 15.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 257:
                    // Message 257 from LoadDataThread refreshes the grid only while the refresh
                    // indicator is showing. Otherwise it is ignored.
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;

            }
        }
    };

    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            requestSecondCategory(category);
            handler.sendEmptyMessage(257);
        }
    }
}
