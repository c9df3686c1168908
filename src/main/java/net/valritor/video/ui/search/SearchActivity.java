/*
 * Hosts the search box and sends the typed keyword on to the category filter screen; when started
 * with a contact extra, it instead looks up a user to return to the caller. A search starts from
 * the Enter key, the search button, a history or hot keyword tap relayed by the fragment through
 * onHistoryItemText, or a barcode or keyword passed in the intent. Every one of these paths ends
 * in Search, which reads the box text. When nothing is passed in, the history fragment is shown in
 * the results area. The type picked from the drop-down is kept in typeIndex and sent with each
 * search, and past keywords are stored as one delimited string in shared preferences.
 */
package net.valritor.video.ui.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;
import com.quaravex.android.util.ui.ClearEditText;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.bean.Content;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.ui.home.CategoryFilterActivity;
import net.valritor.video.ui.video.EditVideoActivity;
import net.valritor.video.utils.HttpHelper;

import org.xutils.http.HttpMethod;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements FragmentCallBack{

    @ViewInject(R.id.title_search_layout)
    private LinearLayout searchTitleLl;//搜索框标题布局
    @ViewInject(R.id.ll_search)
    private LinearLayout searchLl;//搜索框无标题布局
    @ViewInject(R.id.et_search_content)
    private ClearEditText searchCet;//搜索框
    @ViewInject(R.id.tv_select_type)
    private TextView selectTypeTv;//分类显示
    /**
     * Index into Constant.SearchTypeArray: 0 all, 1 official, 2 business, 3 user, matching the
     * popup's buttons.
     */
    private int typeIndex=0;//所有视频为默认

    @Override
    public void init() {
        searchCet.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one press runs one search; returning false lets the
                // edit text still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //事件处理
                    Search();
                }
                return false;
            }
        });
    }

    @Override
    public void bindViews() {
        //获取传过来的二维码
        String barCode=getIntent().getStringExtra("barCode");
        String keyword=getIntent().getStringExtra("keyword");
        // Each non-empty extra runs its own search, so if both are present two searches run, the
        // second with the keyword.
        if(!TextUtils.isEmpty(barCode)){
            searchCet.setText(barCode);
            Search();
        }
        if(!TextUtils.isEmpty(keyword)){
            searchCet.setText(keyword);
            Search();
        }
        //加载历史搜索Fragment
        if(TextUtils.isEmpty(keyword) && TextUtils.isEmpty(barCode)){
            SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.search_results_layout,searchHistoryFragment);
            ft.commit();
        }

    }

    @Event(value = {R.id.tv_search,R.id.ib_back,R.id.ll_search_type})
    private void onXClick(View view) {
        switch (view.getId()){
            case R.id.tv_search:
                Search();
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.ll_search_type:
                SelectType();
                break;
        }
    }

    private void SelectType(){
        View viewPop = LayoutInflater.from(context).inflate(R.layout.pop_search_type_select, null);
        // The popup takes the full width and a height equal to the no-title search layout minus
        // the title layout, and drops down below the search layout.
        SelectTypePop popupWindow = new SelectTypePop(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, searchLl.getHeight()-searchTitleLl.getHeight());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAsDropDown(searchLl);
    }

    private class SelectTypePop extends BasePopupWindow{

        public SelectTypePop(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        /**
         * The close button leaves typeIndex unchanged but still rewrites the label and dismisses
         * the popup.
         */
        @Event(value = {R.id.tv_type_all,R.id.tv_type_official,R.id.tv_type_business,
                R.id.tv_type_user,R.id.tv_close})
        private void click(View view) {
            switch (view.getId()) {
                case R.id.tv_type_all:
                    typeIndex=0;
                    break;
                case R.id.tv_type_official:
                    typeIndex=1;
                    break;
                case R.id.tv_type_business:
                    typeIndex=2;
                    break;
                case R.id.tv_type_user:
                    typeIndex=3;
                    break;
            }
            selectTypeTv.setText(Constant.SearchTypeArray[typeIndex]);
            dismiss();
        }
    }

    /**
     *搜索
     */
    private void Search(){
        String keyword = searchCet.getText().toString().trim();
        // In contact mode the keyword is treated as a nickname and is not saved to history.
        if (getIntent().hasExtra("contact")) {//@ 好友：按昵称找到用户，交回给评论
            searchContact(keyword);
            return;
        }
        if (keyword.length() > 0) {
            saveHistorySearch(searchCet.getText().toString().trim());
        }
        // An empty keyword still opens the filter screen, and the category id is always sent
        // empty.
        Intent intent = new Intent(this, CategoryFilterActivity.class);
        intent.putExtra("categoryId", "");
        intent.putExtra("keyword", keyword);
        intent.putExtra("typeIndex", typeIndex);
        startActivity(intent);
    }

    private void searchContact(String nickname) {
        Map<String, String> map = new HashMap<>();
        map.put("nickname", nickname);
        // On success the user's id and nickname go back to the caller as a Content result and this
        // screen closes; on failure the server message is shown in a toast and the screen stays
        // open.
        new HttpHelper(context).request(HttpMethod.GET, "users", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                UserInfo user = JsonUtil.convertJsonToObject(res, UserInfo.class);
                Content content = new Content();
                content.usernId = user.getId();
                content.usernName = user.getNickname();
                setResult(RESULT_OK, new Intent().putExtra("Content", content));
                finish();
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }

    /**
     * 保存历史搜素记录
     * @param historyStr  要保存搜素内容
     */
    public  void saveHistorySearch(String historyStr){
        // Keeps history as one string with each keyword wrapped in pipes, newest last. Saving
        // moves a repeat to the end: from empty, saving cat gives |cat|, then dog gives |cat|dog|;
        // saving cat again first replaces |cat| with | to get |dog|, then appends cat| to give
        // |dog|cat|.
        SharedPreferences sp = context.getSharedPreferences("historyTable", MODE_PRIVATE);
        SharedPreferences.Editor editorHistory = sp.edit();
        String oldString=sp.getString("searchHistory","");
        String newString="";
        if(oldString==""){   //历史记录为空，直接保存数据
            newString= "|"+historyStr+"|";
        }else{
            newString=oldString.replace("|"+historyStr+"|","|");
            newString+=historyStr+"|";
        }
        editorHistory.putString("searchHistory",newString);
        editorHistory.commit();
    }

    /**
     * HistoryFragment历史记录搜索点击事件
     * @param TextStr 点击的记录文本
     */
    @Override
    public void onHistoryItemText(String TextStr) {
        // Null or blank text becomes an empty box; any other text is kept as is, and Search trims
        // it.
        String tstr=TextStr == null || TextStr.trim().equals("")?"":TextStr;
        searchCet.setText(tstr);
        Search();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Activity_code",resultCode+"");
        // Only handles an OK result for request code 3666, passing the returned media path, a
        // single thumbnail path, a duration of zero and the box text as title to the video editor.
        if(RESULT_OK==resultCode && 3666 == requestCode){
            Intent intent = new Intent(context,EditVideoActivity.class);
            intent.putExtra("video_path", data.getStringExtra("mediaModel"));
            intent.putExtra("video_thumbnail", new String[]{data.getStringExtra("imagePath")});
            intent.putExtra("video_long","0");
            intent.putExtra("video_title",searchCet.getText().toString());
            startActivity(intent);
        }
    }
}
