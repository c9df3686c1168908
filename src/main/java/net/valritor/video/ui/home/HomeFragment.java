/*
 * Renders the video app's home screen: an advertising banner gallery with dot indicators, a paged
 * grid of categories, a grid of recommended videos and a strip of special banners. The raw "sites"
 * JSON is cached in preferences and read back on start, so the last response renders before any
 * network call completes. parseData turns that JSON into the shared adList, specialList and
 * categoryList, and the banner listeners and category adapters read those lists by index when
 * cells bind or are clicked. Three requests are started when views are bound: category lookup,
 * recommended videos and a fresh "sites" fetch whose success re-parses, re-caches and appends
 * special banners.
 */
package net.valritor.video.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseFragment;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.MyApplication;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.Category;
import net.valritor.video.bean.HomePageData;
import net.valritor.video.bean.RecommendVideo;
import net.valritor.video.ui.login.LoginActivity;
import net.valritor.video.ui.me.ViewHistoryActivity;
import net.valritor.video.ui.scan.MipcaActivityCapture;
import net.valritor.video.ui.search.SearchActivity;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.SharePreUtils;
import net.valritor.video.view.MyGridView;
import net.valritor.video.view.MyPagerGalleryView;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frag_home)
public class HomeFragment extends BaseFragment implements MyPagerGalleryView.MyOnItemClickListener {

    @ViewInject(R.id.adgallery)
    private MyPagerGalleryView myPagerGalleryView;
    @ViewInject(R.id.vp_category)
    private ViewPager categoryVp;
    @ViewInject(R.id.gv_recommend)
    private MyGridView recommendGv;
    private CommonAdapter recommendAdapter;

    @ViewInject(R.id.ad_oval_ll)
    private LinearLayout adOvalLl;
    @ViewInject(R.id.ll_special)
    private LinearLayout specialLl;
    /**
     * These lists are cleared and refilled in place by parseData, and click listeners index into
     * them at click time, so an index from the view must always be reduced to the current size.
     */
    private List<HomePageData.adInfo> adList = new ArrayList<>();
    private List<HomePageData.specialInfo> specialList = new ArrayList<>();
    /**
     * Assigned from the category lookup callback in InitializeClassesList.
     */
    List<Category.first> mFirstList;
    private List<Category.first> categoryList = new ArrayList<>();
    private List<RecommendVideo> recommendVideoList = new ArrayList<>();

    /**
     * Holds one inflated category grid page per page count, built by loadViews and served as-is by
     * MyViewPagerAdapter.
     */
    private List<View> mAllViews = new ArrayList<>();
    /**
     * Category cells per pager page; 19 categories give 3 pages holding 8, 8 and 3 cells.
     */
    private static final int GRIDVIEW_COUNT = 8;

    /**
     * Indices of the focused and previously focused indicator dot in adOvalLl, moved together when
     * the gallery selects a new banner.
     */
    private int curIndex = 0;
    private int oldIndex = 0;
    private int screenW;


    @Override
    public void init() {
        // screenW must be set before parseData runs below, because the category cells and banner
        // sizes it builds are scaled from it.
        screenW = DeviceUtil.getScreenWidth(context);
        MyApplication.screenW = screenW;

        // Same key getSpecialList writes after a successful request, so on a first launch nothing
        // is parsed here and the screen waits for the network.
        String defaultData = SharePrefHelper.getInstance(context).getPref("sites", "");
        if (!TextUtils.isEmpty(defaultData)) {
            parseData(defaultData);
        }
    }

    @Override
    public void bindViews() {
        Button tv_qc_code = context.findViewById(R.id.tv_qc_code);
        tv_qc_code.setText(getString(R.string.rich_scan));
        //set gallery height
        int height = 70 * screenW / 360;
        // Banner height is 70/360 of screen width; multiplying before dividing keeps precision,
        // e.g. 70 * 1080 / 360 = 210 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        myPagerGalleryView.setLayoutParams(lp);
        //set category height
        categoryVp.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 168 * screenW / 360));

        // Registers the fragment's empty interface callback; real banner taps are handled by the
        // listener set in startPagerGalleryView.
        myPagerGalleryView.setMyOnItemClickListener(this);
        myPagerGalleryView.setOnItemSelectedInterface(new MyPagerGalleryView.ScrollViewListener() {
            @Override
            public void ItemSelected(int position) {
                // Reduces the gallery position modulo the ad count to get the dot index, e.g.
                // position 7 with 3 ads gives dot 1.
                curIndex = position % adList.size();
                // Dots are only switched with more than one ad, matching initOvalLayout, which
                // builds no dots below two ads.
                if (adOvalLl.getChildAt(oldIndex) != null
                        && adOvalLl != null
                        && adList.size() > 1) {
                    adOvalLl.getChildAt(oldIndex).setBackgroundResource(R.mipmap.ic_norma);
                    adOvalLl.getChildAt(curIndex).setBackgroundResource(R.mipmap.ic_focused);
                    oldIndex = curIndex;
                }
            }
            @Override
            public void onTouchListener(MotionEvent mEvent) {

            }
        });
        categoryVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The three loads run independently; each fills its own list and view when its response
        // arrives.
        InitializeClassesList();
        loadRecommendVideos();
        getSpecialList();
    }

    /**
     * Routes clicks of the five listed ids; tv_refresh has no case and reaches the default branch.
     */
    @Event({R.id.tv_qc_code, R.id.tv_refresh, R.id.tv_all_special, R.id.btn_video_history, R.id.btn_search})
    private void onXClick(View view) {
        Intent intent =new Intent();
        switch (view.getId()) {
            case R.id.tv_qc_code:
                // The scanner opens only after camera permission is confirmed, here or in
                // onRequestPermissionsResult.
                cameraPermissionApply();
                break;
            case R.id.btn_search:
                startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.btn_video_history:
                // Viewing history requires a login; otherwise a toast is shown and the login
                // screen is opened instead.
                if (SharePreUtils.isLogin(context)) {
                    intent.setClass(context, ViewHistoryActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.makeToast(context, getString(R.string.need_login));
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_all_special:
                startActivity(new Intent(context, SpecialListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the home data, parses it into the shared lists, caches the raw response for the next
     * start and then inflates one banner view per special.
     */
    private void getSpecialList() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        httpHelper.request(HttpMethod.GET, "sites", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                // Must run before the loop below, which reads the specialList that parseData
                // refills.
                parseData(t);
                SharePrefHelper.getInstance(context).setPref("sites", t);

                for (int i = 0; i < specialList.size(); i++) {
                    final HomePageData.specialInfo si = specialList.get(i);
                    // Each special gets its own view whose click opens the detail screen with the
                    // special's id, which must be a numeric string for Integer.valueOf.
                    View v = View.inflate(context, R.layout.item_special, null);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("Id", Integer.valueOf(si.getId()));
                            startActivity(new Intent(context, SpecialDetailActivity.class).putExtras(mBundle));
                        }
                    });
                    ImageView banner_image = v.findViewById(R.id.home_list_item_image);
                    // Banner spans the full width at a 750:230 ratio, e.g. 1080 px wide gives 1080
                    // * 230 / 750 = 331 px tall.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.screenW,
                            MyApplication.screenW * 230 / 750, 1);
                    banner_image.setLayoutParams(params);

                    ImageHelper.load(context, banner_image, si.getBanner());
                    // Views are appended to specialLl after the cached or earlier ones already
                    // present.
                    specialLl.addView(v);
                }
            }

            @Override
            public void onLoading(long count, long current) {

            }

            // Failures are ignored, so whatever init rendered from the cache stays on screen.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }

        });
    }

    /**
     * Converts the JSON into HomePageData and rebuilds the shared lists from it; the response must
     * contain a special list, because subList is called on it without a null check.
     */
    private void parseData(String t){
        HomePageData homeData = JsonUtil.convertJsonToObject(t, HomePageData.class);
        // Clearing first keeps repeated calls from init and getSpecialList from stacking the same
        // ads and specials twice.
        adList.clear();
        specialList.clear();
        // Categories are replaced and the pager rebuilt only when the response has at least one;
        // an empty or missing list keeps the current pages.
        if (homeData.getCategory() != null && homeData.getCategory().size() > 0) {
            categoryList.clear();
            categoryList.addAll(homeData.getCategory());
            this.loadViews();
        }
        List<HomePageData.adInfo> madList = homeData.getAd();
        List<HomePageData.specialInfo> allSpecials = homeData.getSpecial();
        // at most 4 specials are shown on the home page
        List<HomePageData.specialInfo> mSpecialList = allSpecials.subList(0, Math.min(4, allSpecials.size()));

        if (mSpecialList.size() > 0){
            specialList.addAll(mSpecialList);
        }

        if (madList!=null && madList.size() > 0) {
            if (page == 1) {
                adList.clear();
            }
            adList.addAll(homeData.getAd());
        }
        // The gallery is restarted on every parse so it matches the refreshed adList, even when
        // that list is now empty.
        startPagerGalleryView();
    }

    /**
     * Collects banner image URLs in adList order, so gallery positions map onto adList indices,
     * then hands them to the gallery with a fresh horizontal container and the focused and normal
     * dot drawables.
     */
    public void startPagerGalleryView() {
        String[] imageUrls = new String[adList.size()];
        for (int i = 0; i < adList.size(); i++) {
            imageUrls[i] = adList.get(i).getImage();
        }
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(params);
        myPagerGalleryView.start(context, imageUrls, null, 4000, layout, R.mipmap.ic_focused, R.mipmap.ic_norma);
        // Rebuilds the indicator dots so their count matches the new adList.
        initOvalLayout();
        myPagerGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Gallery positions can exceed the ad count, so the same modulo as in ItemSelected
                // maps a tap to its ad.
                HomePageData.adInfo ad = adList.get(i%adList.size());

                // A "video" ad opens the player with typeid parsed as the video id; every other
                // type opens the special detail screen with typeid as its Id.
                if ("video".equals(ad.getType())) {
                    int vId = Integer.parseInt(ad.getTypeid());
                    JumpVideoPlayUtils.jumpVideoPlay(context, vId, 1);
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("Id", Integer.valueOf(ad.getTypeid()));
                    startActivity(new Intent(context, SpecialDetailActivity.class).putExtras(mBundle));
                }
            }
        });
    }

    @Override
    public void onItemClick(int curIndex) {
    }

    /**
     * The adapter keeps a reference to recommendVideoList, so later in-place refills plus a notify
     * are enough to update the grid without a new adapter.
     */
    private void loadRecommendVideos() {
        recommendAdapter = new CommonAdapter<RecommendVideo>(context, recommendVideoList, R.layout.item_recommend_video) {
            @Override
            public void convert(ViewHolder helper, RecommendVideo item, int position) {
                ImageView img = helper.getView(R.id.iv_video);
                helper.setText(R.id.tv_title, item.getTitle());
                ImageHelper.load(context, img, item.getImage());
            }
        };

        recommendGv.setAdapter(recommendAdapter);
        recommendGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same list the adapter displays, so the clicked cell and the opened
                // video always agree.
                RecommendVideo video = recommendVideoList.get(position);
                JumpVideoPlayUtils.jumpVideoPlay(context, video.getId(), 1);
            }
        });
        requestRecommendVideos();
    }

    private void requestRecommendVideos() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        httpHelper.request(HttpMethod.GET, "video/getrecommend", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                // Clearing and refilling in place keeps the list object the adapter already holds.
                List<RecommendVideo > list = JsonUtil.convertJsonToList(t, RecommendVideo.class);
                recommendVideoList.clear();
                recommendVideoList.addAll(list);
                // View.post queues the notify on the grid's UI thread, where adapter changes are
                // applied.
                recommendGv.post(new Runnable() {
                    @Override
                    public void run() {
                        recommendAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }

        });
    }

    /**
     * Request code matched in onRequestPermissionsResult to tell the camera request apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    public void cameraPermissionApply() {
        // When permission is missing the scanner is not opened here; it opens from the result
        // callback once the user grants it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            startActivity(new Intent(context, MipcaActivityCapture.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before reading the first result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(context, MipcaActivityCapture.class));
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * 获取首页分类列表
     */
    public void InitializeClassesList() {
        // Success stores the returned list in mFirstList; failure leaves mFirstList as an empty
        // list rather than null.
        RequestFirstCategory.JudgeSharedPreferences(context, new RequestFirstCategory.HttpRequestCallBack() {
            @Override
            public void success(List<Category.first> firstList) {
                mFirstList = new ArrayList<>();
                mFirstList = firstList;

            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                mFirstList = new ArrayList<>();
            }
        });
    }


    /**
     * With fewer than two ads the dot row is emptied and collapsed to zero height; otherwise one
     * dot is built per ad with the first one focused.
     */
    private void initOvalLayout() {
        if (adOvalLl != null && adList.size() < 2) {
            adOvalLl.removeAllViews();
            adOvalLl.getLayoutParams().height = 0;
        }else if(adOvalLl!=null){
            adOvalLl.removeAllViews();
            // Dots are 7 dp square with half that as side margin, e.g. density 3 gives 21 px dots
            // and 10 px margins.
            int Ovalheight = dip2px(context, 7);
            /**
             * Oval margin
             */
            int Ovalmargin = (int) (Ovalheight * 0.5);

            // One LayoutParams instance is shared by every dot, since all dots have the same size
            // and margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Ovalheight, Ovalheight);
            layoutParams.setMargins(Ovalmargin, 0, Ovalmargin, 0);
            for (int i = 0; i < adList.size(); i++) {
                View v = new View(context);
                v.setLayoutParams(layoutParams);
                v.setBackgroundResource(R.mipmap.ic_norma);
                adOvalLl.addView(v);
            }
            // The first dot starts focused to match the gallery's first banner.
            adOvalLl.getChildAt(0).setBackgroundResource(R.mipmap.ic_focused);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 7 dp at density 2.625 is
     * 18.375 + 0.5 = 18.875, giving 18 px.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The page count uses ceiling division, e.g. (19 + 8 - 1) / 8 = 3 pages, and each page gets
     * its own grid and adapter.
     */
    private void  loadViews(){
        // home gridview classify
        int pageCount = (categoryList.size() + GRIDVIEW_COUNT - 1) / GRIDVIEW_COUNT;// 页数
        List<MyAdapter> mGridViewAdapters = new ArrayList<>();
        // Old pages are discarded so a rebuild replaces the pager's views instead of adding to
        // them.
        mAllViews.clear();
        for (int i = 0; i < pageCount; i++) {
            View mView = View.inflate(context, R.layout.layout_home_category_gridview, null);
            GridView mGridView = mView.findViewById(R.id.langsi_popup_gridview);
            // The list argument is passed as null; the adapter reads categoryList directly and
            // uses its page index to pick its slice.
            MyAdapter adapter = new MyAdapter(context, null, i);
            mGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mGridViewAdapters.add(adapter);
            mAllViews.add(mView);
        }
        // A new pager adapter is set on each rebuild so the pager picks up the new mAllViews.
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        categoryVp.setAdapter(myViewPagerAdapter);
        myViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one page's slice of categoryList, starting at pagePosition * GRIDVIEW_COUNT.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private int pagePosition;

        private MyAdapter(Context context, List<Category.first> l,  int pagePosition) {
            this.mContext = context;
            this.pagePosition = pagePosition;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        /**
         * Remaining categories from this page's start, clamped to 0..8; with 19 categories page 0
         * gives 8 and page 2 gives 19 - 16 = 3.
         */
        public int getCount() {
            int count;
            if (categoryList == null) {
                count = 0;
            } else {
                count = categoryList.size() - (pagePosition * GRIDVIEW_COUNT);
            }

            if (count > GRIDVIEW_COUNT) {
                count = GRIDVIEW_COUNT;
            }else if (count <= 0) {
                count = 0;
            }

            return count;
        }
        @Override
        public Object getItem(int position) {
            // Cells read categoryList directly in getView, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            // Converts the in-page position to the index in categoryList, e.g. page 1, cell 2 is
            // index 10.
            int nowPosition = pagePosition * GRIDVIEW_COUNT + position;

            // Recycled cells carry their holder as the view tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView != null) {
                holder = (MyViewHolder)convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_home_category, parent, false);
                holder = new MyViewHolder();
                holder.name = convertView.findViewById(R.id.langsi_popup_app_name);
                holder.icon = convertView.findViewById(R.id.langsi_popup_app_icon);
                holder.layout = convertView.findViewById(R.id.langsi_popup_item_layout);
                convertView.setTag(holder);
            }

            final Category.first item = categoryList.get(nowPosition);
            // The listener is set again on every bind so a recycled cell opens the category it now
            // shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CategoryActivity.class);
                    intent.putExtra("category", item.getId());
                    startActivity(intent);
                }
            });
            // Cells are 90x84 and icons 42x42 per 360 of screen width, e.g. 270x252 px cells and
            // 126 px icons at 1080 px.
            int width = 90 * screenW / 360;
            int height = 84 * screenW / 360;
            LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(width, height);
            holder.layout.setLayoutParams(lp);
            holder.icon.setLayoutParams(new LinearLayout.LayoutParams(42 * screenW / 360, 42 * screenW / 360));
            holder.name.setText(item.getName());
            ImageHelper.load(holder.icon, item.getIcon());

            return convertView;
        }

    }

    /**
     * Caches the three views of a category cell between binds.
     */
    static class MyViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView name;
    }

    /**
     * Serves the prebuilt pages in mAllViews instead of inflating pages on demand.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mAllViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page from the pager; the view stays in mAllViews and is added back
            // when the page is needed again.
            categoryVp.removeView((View) object);
        }

        /**
         * Adds the prebuilt page view to the pager and returns that same view as the key checked
         * by isViewFromObject.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mAllViews.get(position), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return mAllViews.get(position);
        }
    }
}
