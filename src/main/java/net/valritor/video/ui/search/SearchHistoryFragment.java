/*
 * Fills the search screen's history area with the user's past keywords and a set of hot keyword
 * buttons from the server. History comes from the server first and falls back to the keywords
 * SearchActivity saved in shared preferences when the server returns none; the list is then
 * resized to show every row. Taps on a history row or a hot keyword are passed to the host through
 * FragmentCallBack, which runs the search there. Clearing asks for confirmation, wipes the local
 * store, asks the server to delete everything and then reloads the list.
 */
package net.valritor.video.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.android.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseFragment;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.Keyword;
import net.valritor.video.utils.DeleteDialog;
import net.valritor.video.utils.HttpHelper;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frag_search_history)
public class SearchHistoryFragment extends BaseFragment {

    @ViewInject(R.id.ll_search_history)
    private LinearLayout searchHistoryLl;

    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;

    @ViewInject(R.id.ll_hot_keywords)
    private LinearLayout hotKeywordsLl;

    @ViewInject(R.id.history_list)
    private ListView historyLv;

    @ViewInject(R.id.tv_sign)
    private TextView signTv;

    @ViewInject(R.id.clear_history_data)
    private TextView clear_history_data;

    private CommonAdapter<String> historyAdapter;
    private List<String> historyList=new ArrayList<>();

    //历史记录点击回调
    public FragmentCallBack callBack;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to a SearchActivity; any other host
        // throws ClassCastException here.
        callBack =(SearchActivity)context;
    }

    @Override
    public void init() {
        signTv.setText(getText(R.string.search_history_empty));
        // While the adapter holds no rows, the list shows the empty layout in its place.
        historyLv.setEmptyView(emptyRl);
    }

    @Override
    public void bindViews() {
        // Hot keywords load independently of the history list; their callback never touches the
        // adapter.
        requestHotSearch();
        historyAdapter = new CommonAdapter<String>(context,historyList,R.layout.item_search_history) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                // Reads the row text from the adapter by position; it is the same string as item.
                String keyword = historyAdapter.getItem(position);
                TextView search_historyLv_text = helper.getView(R.id.search_history_list_text);
                search_historyLv_text.setText(keyword);
            }
        };
        // The adapter must be set before requestSearchHistory runs, because its success callback
        // notifies the adapter and measures rows through it.
        historyLv.setAdapter(historyAdapter);
        requestSearchHistory();

        historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the tapped keyword to SearchActivity, which puts it in the box and
                // searches.
                callBack.onHistoryItemText(historyAdapter.getItem(position));
            }
        });
        clear_history_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clearHistory =getString(R.string.clear_all_search_history);
                new DeleteDialog(context,clearHistory,new DeleteDialog.OnDeleteListener(){
                    @Override
                    public void delete() {
                        SharedPreferences sp = context.getSharedPreferences("historyTable", Context.MODE_PRIVATE);
                        SharedPreferences.Editor spe = sp.edit();
                        // The local copy is removed at once, before the server replies, so the
                        // device-saved history is gone whatever the server call returns.
                        spe.remove("searchHistory");
                        spe.commit();
                        HttpHelper httpHelper=new HttpHelper(context);
                        Map<String, String> map = new HashMap<>();
                        map.put("id", "all");
                        httpHelper.request(HttpMethod.GET, "search/delhistory", map, new HttpHelper.HttpRequestCallBack() {
                            @Override
                            public void onLoading(long total, long current) {
                            }
                            @Override
                            public void onSuccess(String t) {
                                // Emptied first because requestSearchHistory appends to
                                // historyList rather than replacing it; if the server has nothing,
                                // the reload then falls back to the now-empty local store.
                                historyList.clear();
                                requestSearchHistory();
                            }

                            @Override
                            public void onFailure(Throwable ex, int errorNo, String strMsg) {
                            }
                        });
                    }
                }).show();
            }
        });
    }

    /**
     * 请求服务器搜索历史记录或获取设备保存搜索记录
     */
    public void requestSearchHistory(){
        HttpHelper httpHelper=new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // Page and limit are inherited values, not declared in this class.
        map.put("page", page+"");
        map.put("limit", limit+"");
        httpHelper.request(HttpMethod.GET, "search/history", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onLoading(long total, long current) {
            }
            @Override
            public void onSuccess(String t) {
                List<Keyword> list = JsonUtil.convertJsonToList(t, Keyword.class);
                // A null or empty server list falls back to the device copy.
                if(list == null || list.size()==0 )
                    //获取设备保存搜索记录
                    list= GetHistorySearch();
                // Rows are appended after any already in historyList; with nothing from either
                // source, the list is cleared and the whole history section hidden.
                if(list !=null && list.size() >0){
                    for (Keyword keyword : list) {
                        historyList.add(keyword.getKeyword());
                    }
                    searchHistoryLl.setVisibility(View.VISIBLE);
                    historyLv.setVisibility(View.VISIBLE);
                }else{
                    historyList.clear();
                    searchHistoryLl.setVisibility(View.GONE);
                }
                //显示历史记录
                historyAdapter.notifyDataSetChanged();
                // Resized after the notify call so the measurement sees the new rows.
                setListViewHeightBasedOnChildren(historyLv);
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {
            }
        });
    }

    private List<Keyword> GetHistorySearch(){
        List<Keyword> searchList=new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("historyTable", Context.MODE_PRIVATE);
        if(sp.contains("searchHistory")){
            String historyStr=sp.getString("searchHistory","");
            // Drops the leading and trailing pipe before splitting: |dog|cat| becomes dog|cat,
            // giving dog then cat. Each is inserted at the front, so the result is cat, dog,
            // newest first, reversing the stored order.
            String[] historys=historyStr.substring(1,historyStr.length()-1).split("\\|");
            for (int i=0;i<historys.length;i++) {
                String history=historys[i];
                Keyword keyword=new Keyword();
                if (history.trim() != "") {
                    keyword.setKeyword(history);
                    searchList.add(0, keyword);
                }
            }
        }
        return searchList;
    }

    /**
     * 请求服务器热点搜索记录
     */
    public void requestHotSearch(){
        HttpHelper httpHelper=new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", page+"");
        map.put("limit", limit+"");
        httpHelper.request(HttpMethod.GET, "search/hothistory", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onLoading(long total, long current) {
            }
            @Override
            public void onSuccess(String t) {
                List<Keyword> list = JsonUtil.convertJsonToList(t, Keyword.class);
                // Each keyword becomes a centred text view with a 16 pixel right margin, appended
                // to the hot keyword layout; a tap searches it like a history row. A null list
                // adds nothing.
                if(list !=null ){
                    for (final Keyword keyword : list) {
                        TextView textView=new TextView(context);
                        textView.setText(keyword.getKeyword());
                        textView.setTextColor(getColor_(R.color.c_text));
                        textView.setGravity(Gravity.CENTER);
                        textView.setBackgroundResource(R.drawable.bg_keyword);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0,0,16,0);//4个参数按顺序分别对应左、上、右、下
                        textView.setLayoutParams(params);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callBack.onHistoryItemText(keyword.getKeyword());
                            }
                        });
                        // Each successful response adds its views after any already in the layout.
                        hotKeywordsLl.addView(textView);
                    }
                }
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * 重新计算listview高度
     * @param listView 要重新计算高度的ListView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes unspecified size specs for both dimensions, so each row
                // reports its natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds the row heights and the dividers between them: three rows of 40 pixels with a 2
            // pixel divider give 120 + 2 × 2 = 124, so every row fits without the list scrolling.
            params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }
}
