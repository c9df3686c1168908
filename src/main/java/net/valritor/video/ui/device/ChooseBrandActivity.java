/*
 * Lets the user pick a brand from a list grouped by first letter, then opens ChooseSpeciesActivity
 * with the chosen brand's id and name. bindViews loads the recommended brands, and each non-blank
 * change to the search box sends a keyword search. Both results replace mList and go through
 * bindData, which uses sortList to build letter sections for the RecyclerView and the alphabet for
 * the SideBar. Touching a letter scrolls to that section through moveToPosition; when the target
 * is below the screen, the scroll listener finishes the job using the shared mIndex and move
 * fields.
 */
package net.valritor.video.ui.device;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.ui.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.adapter.SortRecyclerListAdapter;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.RecyclerGridView;
import net.valritor.video.bean.Trademark;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.view.SideBar;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择品牌页面
 */
@ContentView(R.layout.activity_choose_brand)
public class ChooseBrandActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener {

    /**
     * Rebuilt on every bindData call. It stays null until the first successful load, which
     * onTouchingLetterChanged checks for.
     */
    private SortRecyclerListAdapter sortRecyclerListAdapter;
    @ViewInject(R.id.country_lvcountry)
    private RecyclerView country_lvcountry;
    @ViewInject(R.id.et_search_content)
    private ClearEditText searchCet;
    @ViewInject(R.id.sidbar_dialog)
    private TextView sidbar_dialog;
    @ViewInject(R.id.sidebar)
    private SideBar sidebar;
    @ViewInject(R.id.tv_recommend)
    private TextView recommendTv;
    @ViewInject(R.id.tv_hint)
    private TextView hintTv;
    @ViewInject(R.id.tv_sign)
    private TextView signTv;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.gv_top_listview)
    private ListView gv_top_listview;

    /**
     * Adapter for the flat list in gv_top_listview. It is also rebuilt in bindData.
     */
    private CommonAdapter<Trademark> mAdapter;

    /**
     * Replaced, not appended to, by each response.
     */
    private List<Trademark> mList = new ArrayList<>();
    /**
     * Sets the order of the sections, with "#" last. sortList matches first letters exactly
     * against these strings, so a letter not in the array falls into no section.
     */
    public static String[] strArray = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};


    private LinearLayoutManager linearLayoutManager;
    /**
     * mIndex is the adapter position of the last letter jump. move is set when that target was
     * below the screen, so onScrolled can align it on the next scroll.
     */
    int mIndex = 0;
    boolean move = false;

    @Override
    public void init() {
        titleTv.setText(R.string.choose_trademark);

        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        country_lvcountry.setLayoutManager(linearLayoutManager);
        sidebar.setTextView(sidbar_dialog);
        sidebar.setOnTouchingLetterChangedListener(this);

        country_lvcountry.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollToPosition leaves a target that was below the screen at the bottom. This
                // second pass scrolls by its top offset to bring it to the top. For example,
                // mIndex 40 with first visible 35 uses child 5.
                if (move) {
                    move = false;
                    int n = mIndex - linearLayoutManager.findFirstVisibleItemPosition();
                    if (0 <= n && n < country_lvcountry.getChildCount()) {
                        int top = country_lvcountry.getChildAt(n).getTop();
                        country_lvcountry.scrollBy(0, top);
                    }
                }
            }
        });
        searchCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text sends no request and leaves the last results on
                // screen. Every other change sends its own request.
                if (!s.toString().trim().isEmpty()) {
                    searchTrademarks(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void bindViews() {
        signTv.setText(getText(R.string.no_search_result));
        // Recommended brands fill the page before anything is typed.
        getRecommendTrademarks();
    }

    @Event(value = {R.id.ib_back})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }

    }

    /**
     * 获取推荐品牌
     */
    private void getRecommendTrademarks() {
        HttpHelper httpHelper = new HttpHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("recommend", "1");
        httpHelper.request(HttpMethod.GET, "trademark/getall", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                mList = JsonUtil.convertJsonToList(response, Trademark.class);
                // An empty result changes nothing, so the hint and list keep their earlier state.
                if (mList.size() > 0) {
                    hintTv.setText(String.format(getString(R.string.count_search_result), mList.size()));
                    recommendTv.setVisibility(View.VISIBLE);
                    bindData(mList);
                }
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * 根据关键字搜索品牌
     */
    private void searchTrademarks(String text) {
        HttpHelper httpHelper = new HttpHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("keyword", text);
        map.put("type", "2");
        httpHelper.request(HttpMethod.GET, "searches", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                mList = JsonUtil.convertJsonToList(response, Trademark.class);
                if (mList.size() > 0) {
                    hintTv.setText(String.format(getString(R.string.count_search_result), mList.size()));
                    // INVISIBLE hides the recommended label but keeps its layout space, so the
                    // list does not shift.
                    recommendTv.setVisibility(View.INVISIBLE);
                    bindData(mList);
                } else {
                    // Only the hint changes, so the previous list stays visible under it.
                    hintTv.setText(R.string.no_search_result);
                }
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * 请求品牌列表
     */
    private void requestTrademarks() {
        ShowDialog.getInstance().showActivityAnimation(context);
        HttpHelper httpHelper = new HttpHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("recommend", "1");
        httpHelper.request(HttpMethod.GET, "trademark/getall", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                mList = JsonUtil.convertJsonToList(response, Trademark.class);
                bindData(mList);
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onLoading(long count, long current) {
                // Also dismissed on the first progress callback, so the dialog can close before
                // the data arrives.
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * Rebuilds both adapters on each call, and hands the sidebar only the letters that have
     * brands.
     */
    public void bindData(List<Trademark> trademarkList) {
        /*给页面赋值
            实现listview的展示
        */
        /*处理集合的排序*/
        Object[] objArray = sortList(trademarkList);
        // Index 0 of sortList's result holds the sections; index 1 holds the letter strings.
        sortRecyclerListAdapter = new SortRecyclerListAdapter(context, (List<RecyclerGridView>) objArray[0]);
        country_lvcountry.setAdapter(sortRecyclerListAdapter);
        sidebar.setAlphabetArray((String[]) objArray[1]);
        sortRecyclerListAdapter.setListViewOnItemClickListener(new SortRecyclerListAdapter.gridViewOnItemClickListener() {
            @Override
            public void onItemClick(Trademark trademark, int position) {
                Intent intent = new Intent(context, ChooseSpeciesActivity.class);
                intent.putExtra("brandId", trademark.getId());
                intent.putExtra("brandName", trademark.getName());
                startActivity(intent);
            }
        });
        // Built on the field mList, not on the trademarkList parameter. The callers shown pass
        // mList, so both lists show the same data.
        mAdapter = new CommonAdapter<Trademark>(this, mList, R.layout.item_list_view_category) {
            @Override
            public void convert(ViewHolder helper, Trademark item, int position) {
                TextView text_name = helper.getView(R.id.tv_name);
                text_name.setText(item.getName());
            }
        };
        gv_top_listview.setAdapter(mAdapter);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (sortRecyclerListAdapter != null) {
            //判断接口触摸到的字母，去适配器中去查找首字母相同的集合付给RecyclerView进行显示
            int position = sortRecyclerListAdapter.getPositionForSection(s.charAt(0));

            if (position >= 0) {
                moveToPosition(position);
                mIndex = position;
            }
        }
    }

    /**
     * 点击右方的菜单快速进并行定位显示
     */
    private void moveToPosition(int position) {
        // Picks a scroll by where the target sits. For example, with rows 10 to 20 visible: target
        // 5 calls scrollToPosition, which puts it at the top; target 15 scrolls by the top of
        // child 5; target 30 calls scrollToPosition and sets move, so the listener can align it
        // afterwards.
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            country_lvcountry.scrollToPosition(position);
        } else if (position <= lastItem) {
            int top = country_lvcountry.getChildAt(position - firstItem).getTop();
            country_lvcountry.scrollBy(0, top);
        } else {
            country_lvcountry.scrollToPosition(position);
            move = true;
        }

    }

    /**
     * For each of the 27 strings in strArray, scans the whole input, so brands keep their input
     * order within a section and empty letters get no section. For example, first letters B, A, B
     * give sections [A] and [B, B] and letters {"A", "B"}. An empty input gives "".split(","),
     * which is a one-element array holding an empty string.
     */
    public static Object[] sortList(List<Trademark> trademarkList) {
        Object[] objArray = new Object[2];
        String mStr = "";
        String cursorStr = "";
        List<RecyclerGridView> mList = new ArrayList<>();
        for (int i = 0; i < strArray.length; i++) {
            RecyclerGridView gridViewList = new RecyclerGridView();
            List<Trademark> trademarks = new ArrayList<>();
            for (int j = 0; j < trademarkList.size(); j++) {
                Trademark trademark = trademarkList.get(j);
                // trim allows stray spaces around the stored letter. A null first letter throws
                // NullPointerException.
                if (trademark.getFirst_letter().trim().equals(strArray[i])) {
                    // cursorStr stops a letter with several brands from being added to mStr more
                    // than once. split later drops the trailing comma.
                    if (!(strArray[i].trim().equals(cursorStr))) {
                        mStr = mStr + strArray[i] + ",";
                        cursorStr = strArray[i];
                    }
                    trademarks.add(trademark);
                }
            }
            if (trademarks.size() > 0) {
                gridViewList.setList(trademarks);
                mList.add(gridViewList);
            }
        }
        Log.i("sortList", "sortList: ");
        String[] letters = mStr.split(",");
        objArray[0] = mList;
        objArray[1] = letters;
        return objArray;
    }
}
