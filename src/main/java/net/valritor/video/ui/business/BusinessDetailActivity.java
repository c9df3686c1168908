/*
 * Shows one business's detail screen: a header with logo, name and brief, one tab per trademark
 * with a subscribe toggle, and a panel for a nearby repair site. bindViews starts two flows that
 * run side by side. The brand request fills listBrand and then builds the pager, the tabs and the
 * tab views. The location flow gets permission, runs the AMap client until a fix, sends that
 * position with the business id to fetch repair sites, and stops. Subscribe toggles read and write
 * isSubscribe on the listBrand entries by tab index, and the click handlers use the position and
 * repairList left by the location flow.
 */
package net.valritor.video.ui.business;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.Brand;
import net.valritor.video.bean.BrandDetailInfo;
import net.valritor.video.bean.Position;
import net.valritor.video.bean.RepairInfo;
import net.valritor.video.bean.RepairSite;
import net.valritor.video.ui.device.AMapNaviActivity;
import net.valritor.video.ui.device.MaintainInfoActivity;
import net.valritor.video.ui.video.WebDocActivity;
import net.valritor.video.utils.ExtraUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.utils.ImageHelper;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// 品牌详情界面
@ContentView(R.layout.activity_business_detail)
public class BusinessDetailActivity extends BaseActivity implements AMapLocationListener {

    @ViewInject(R.id.iv_business)
    private ImageView businessIv;

    @ViewInject(R.id.tv_brief)
    private TextView briefTv;

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    @ViewInject(R.id.tabs)
    private TabLayout tabs;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.ll_head)
    private LinearLayout headLl;

    @ViewInject(R.id.iv_collapse)
    private ImageView collapseIv;

    @ViewInject(R.id.ll_repair_site)
    private LinearLayout repairSiteLl;

    @ViewInject(R.id.tv_site_name)
    private TextView siteNameTv;

    @ViewInject(R.id.tv_site_address)
    private TextView siteAddressTv;

    @ViewInject(R.id.tv_site_distance)
    private TextView siteDistanceTv;

    @ViewInject(R.id.tv_site_duration)
    private TextView siteDurationTv;

    @ViewInject(R.id.tv_site_phone)
    private TextView sitePhoneTv;

    /**
     * Taken from the "Id" extra, or -1 when the screen starts without extras; it is used in the
     * brand request path, the repair-site query and every tab fragment.
     */
    private int businessId;

    /**
     * Tab titles and pages, filled by initValue in listBrand order, so index i in these lists and
     * in listBrand is the same trademark; the pager adapter holds these same list objects.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * True while the header is hidden; the collapse arrow flips it.
     */
    private boolean isCollapse = false;

    /**
     * Trademarks from the brand reply; each tab's subscribe button keeps its index into this list
     * as its tag.
     */
    private List<Brand> listBrand = new ArrayList<>();

    /**
     * Replaced whole by each repair-site reply; item 0 is the site shown in the panel and the one
     * the navigate and call buttons use.
     */
    private List<RepairSite> repairList = new ArrayList<>();

    /**
     * Service phone from the repair-site reply, passed on only to the more-sites screen; empty
     * until that reply arrives.
     */
    private String repairTel = "";

    public AMapLocationClientOption mLocationOption = null;
    /**
     * Holds the last fix from onLocationChanged; until a fix arrives it keeps the values Position
     * starts with, and those are sent as the start point.
     */
    private Position position = new Position();

    /**
     * Becomes true once a repair-site request has been sent; onLocationChanged then stops the
     * client.
     */
    private boolean hasLocation = false;

    /**
     * Request code that links onRequestPermissionsResult to the request made in
     * locationPermissionApply.
     */
    private static final int MY_PERMISSIONS_REQUEST = 2;

    /**
     * Stays null until the brand reply is parsed.
     */
    private BrandDetailInfo brandDetailInfo;

    @Override
    public void init() {

        Bundle b = getIntent().getExtras();

        // Without extras the id falls back to -1 and the title to an empty string.
        businessId = b != null?b.getInt("Id"):-1;

        String name = b != null?b.getString("name"):"";

        titleTv.setText(name);

    }

    /**
     * xUtils routes clicks on these six view ids to this handler.
     */
    @Event({ R.id.ib_back, R.id.tv_introduce ,R.id.iv_collapse, R.id.tv_site_navigate, R.id.tv_site_call, R.id.tv_more_sites})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_introduce:
                // brandDetailInfo is only set once requestData succeeds; until then there is no
                // introduction to open.
                if (brandDetailInfo == null) {
                    break;
                }
                Intent webdoc = new Intent(this, WebDocActivity.class);
                webdoc.putExtra("title", brandDetailInfo.getBrand().getName());
                webdoc.putExtra("content",brandDetailInfo.getBrand().getId() +"");
                webdoc.putExtra("type", 1);
                startActivity(webdoc);
                break;
            case R.id.iv_collapse:
                // Flipping the flag and then the icon keeps the two in step: collapsed shows the
                // down arrow and hides the header, expanded shows the up arrow and the header.
                isCollapse = !isCollapse;
                if (isCollapse) {
                    collapseIv.setImageResource(R.mipmap.ic_collapse_down);
                    headLl.setVisibility(View.GONE);

                } else {
                    collapseIv.setImageResource(R.mipmap.ic_collapse_up);
                    headLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_site_navigate:
                // Starts navigation from the stored position to the first repair site, the one
                // shown in the panel.
                Intent intent = new Intent(this, AMapNaviActivity.class);
                intent.putExtra("startLat", position.getLat());
                intent.putExtra("startLng", position.getLng());
                intent.putExtra("endLat", repairList.get(0).getLocation().getLat());
                intent.putExtra("endLng", repairList.get(0).getLocation().getLng());
                startActivity(intent);
                break;
            case R.id.tv_site_call:
                // Dials the shown site's own number, not the service number in repairTel.
                ExtraUtils.call(context, repairList.get(0).getTel());
                break;
            case R.id.tv_more_sites:
                // Passes the start point, the service phone and the whole site list to the list
                // screen; the cast needs the list object from the reply to implement Serializable.
                Intent i = new Intent(this, MaintainInfoActivity.class);
                i.putExtra("startLat", position.getLat());
                i.putExtra("startLng", position.getLng());
                i.putExtra("repairTel", repairTel);
                i.putExtra("sites", (Serializable) repairList);
                startActivity(i);
            default:
                break;
        }
    }

    @Override
    public void bindViews() {

        // The location flow and the brand request do not wait for each other, so either reply can
        // arrive first.
        locationPermissionApply();

        requestData();

    }

    /**
     * Builds one ItemBusinessDetailFragment per trademark, keyed by business id and trademark id,
     * and links it to the tabs. It runs only from the brand reply, and only when listBrand is not
     * empty. Custom tab views are set after setupWithViewPager, because that call creates the tabs
     * from the adapter titles; before it, getTabAt has no tab to return.
     */
    private void initValue() {

        // Scrollable mode lets many trademarks run off the side of the screen instead of squeezing
        // into its width.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < listBrand.size(); i++) {
            fragments.add(ItemBusinessDetailFragment.newInstance(businessId, listBrand.get(i).getId()));
            titles.add(listBrand.get(i).getName());
        }
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabs.setupWithViewPager(viewPager);

        setupTabIcons();
        viewPager.setCurrentItem(0);
    }

    /**
     * Replaces each tab's default view with the title-and-button view; the loop bound
     * listBrand.size() equals the tab count because initValue makes one page per trademark.
     */
    private void setupTabIcons() {
        for (int i = 0; i < listBrand.size(); i++) {
            tabs.getTabAt(i).setCustomView(getTabView(i));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 顶部菜单的adapter
     */
    class FragmentViewPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * These are the activity's own list objects, not copies, so the pages and titles are
         * whatever initValue put into them.
         */
        private List<Fragment> fragments;
        private List<String> titles;

        public FragmentViewPagerAdapter(android.support.v4.app.FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list; titles must be at least as long, and
            // initValue keeps this by adding to both lists together.
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Inflates one tab: a title from titles and a button whose icon shows the trademark's
     * isSubscribe flag, with 1 drawn as subscribed and any other value as not. The button's tag
     * holds the position so the click handler can find its listBrand entry. On click, a flag of 0
     * sends a subscribe and any other value sends an unsubscribe, so the current flag, not the
     * icon, decides the action.
     */
    public View getTabView(int position) {
        final int  isSub = listBrand.get(position).getIsSubscribe();
        View v = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
        TextView tv = v.findViewById(R.id.txt_title);
        tv.setText(titles.get(position));
        ImageButton btn_but = v.findViewById(R.id.btn_but);
        btn_but.setImageResource(isSub == 1?R.mipmap.btn_check_2:R.mipmap.btn_check_1);
        btn_but.setTag(position);
        btn_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();

                Brand brand = listBrand.get(position);

                if (brand.getIsSubscribe() == 0) {
                    requestCollectionBrand(position, brand.getId() + "", (ImageButton) v);
                } else {
                    requestClearCollectionBrand(position, brand.getId() + "", (ImageButton) v);
                }

            }
        });
        return v;
    }

    /**
     * Loads the business with its trademarks. On success it parses the reply into brandDetailInfo,
     * fills the header, appends the trademarks to listBrand, and builds the tabs only if any
     * trademarks came back. The failure callback does nothing, so the screen keeps the name from
     * the intent and shows no tabs.
     */
    public void requestData() {

        HttpHelper httpHelper = new HttpHelper(context);

        Map<String, String> maps = new HashMap<>();
        maps.put("page", page + "");
        maps.put("limit", limit + "");
        httpHelper.request(HttpMethod.GET, "brands/" + businessId, maps, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result) {

                brandDetailInfo = JsonUtil.convertJsonToObject(result, BrandDetailInfo.class);

                Brand brand = brandDetailInfo.getBrand();
                titleTv.setText(brand.getName());
                ImageHelper.load(context, businessIv, brand.getLogo());
                briefTv.setText(brand.getBrief());
                // addAll appends to whatever listBrand already holds; initValue then makes pages
                // for the whole list.
                listBrand.addAll(brandDetailInfo.getTrademark());

                if (listBrand != null && listBrand.size() > 0) {
                    initValue();
                }

            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {

            }
        });
    }

    // 获取维修地点信息
    public void getRepairSites() {

        // Asks for repair sites of this business near the stored position; onLocationChanged calls
        // it on each fix that arrives before updates stop.
        HttpHelper httpHelper = new HttpHelper(context);

        Map<String, String> maps = new HashMap<>();
        maps.put("brandid", businessId + "");
        maps.put("lat", position.getLat() + "");
        maps.put("lng", position.getLng() + "");
        httpHelper.request(HttpMethod.GET, "warranty/getrepair", maps, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result) {

                RepairInfo repairInfo = JsonUtil.convertJsonToObject(result, RepairInfo.class);

                repairTel = repairInfo.getRepairTel();

                // The reply's list replaces the field, so the click handlers and the more-sites
                // screen use the latest result.
                repairList = repairInfo.getRepairList();
                if (repairList.size() > 0) {

                    repairSiteLl.setVisibility(View.VISIBLE);
                    RepairSite repairSite = repairList.get(0);

                    siteNameTv.setText(repairSite.getName());
                    siteAddressTv.setText(repairSite.getCity() + repairSite.getAddress());
                    // The pattern always prints two decimals after rounding: a distance of 3.456
                    // shows as 3.46 and 12 as 12.00, and the result fills the distance_km format
                    // string.
                    DecimalFormat df = new DecimalFormat( ".00" );
                    siteDistanceTv.setText(String.format(getText(R.string.distance_km).toString(), df.format(repairSite.getDistance())));
                    sitePhoneTv.setText(repairSite.getTel());
                    siteDurationTv.setText(repairSite.getOpentime() + " - " + repairSite.getClosetime());
                } else {
                    // With no sites the panel is hidden, and the navigate and call buttons inside
                    // it hidden with it.
                    repairSiteLl.setVisibility(View.GONE);
                }

            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {

            }
        });

        // The flag is set as soon as the request is sent, not on success. The first fix therefore
        // stops updates, even if this request fails.
        hasLocation = true;
    }

    /**
     * getLocation creates this client, sets high-accuracy mode with a fix every 2000 ms, and makes
     * this activity the listener. It stays null if permission is never granted, which is why
     * onDestroy checks it.
     */
    AMapLocationClient mLocationClient;

    // 开始定位
    public void getLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before its first fix stops locating.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    // 获取当前的定位信息
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if(aMapLocation !=null){

            // Only a fix (error code 0) asks for the repair sites; after an error the location
            // goes on until a fix comes.
            if(aMapLocation.getErrorCode() == 0){//获取成功

                position.setLat(aMapLocation.getLatitude());
                position.setLng(aMapLocation.getLongitude());

                // getRepairSites sets hasLocation before it returns, so the check below already
                // passes on the first fix and updates stop after a single request.
                getRepairSites();

                if(hasLocation) {
                    mLocationClient.stopLocation();//停止定位
                }
            }
        }

    }

    // 权限申请
    public void locationPermissionApply() {
        // Only fine location is checked. If it is missing, both coarse and fine are requested and
        // locating waits for onRequestPermissionsResult; otherwise locating starts at once.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(context,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST);

        } else {
            getLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // grantResults[0] answers the first permission asked for, coarse location;
                    // only when it is granted does locating start, otherwise no repair sites are
                    // requested.
                    getLocation();

                }
                return;
            }
        }
    }

    /**
     * Subscribes to one trademark by id. On success it marks the listBrand entry at brandPosition
     * as subscribed, turns the tab button to the checked icon, shows a toast and dismisses the
     * shared loading dialog. The failure callback does nothing, so the flag and the icon stay as
     * they were.
     */
    public void requestCollectionBrand(final int brandPosition, String detailId, final ImageButton button) {

        HttpHelper httpHelper = new HttpHelper(context);

        Map<String, String> maps = new HashMap<>();
        maps.put("trademark_id", detailId);
        httpHelper.request(HttpMethod.POST, "subscribes", maps, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result) {

                ToastUtil.makeToast(context, getString(R.string.tips_add_subscription));

                Brand brand = listBrand.get(brandPosition);
                brand.setIsSubscribe(1);
                // set writes back the same object that was changed in place; the next click on
                // this button reads this flag.
                listBrand.set(brandPosition, brand);

                button.setImageResource(R.mipmap.btn_check_2);

                ShowDialog.getInstance().dismiss();

            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {

            }
        });

    }

    /**
     * Reverses requestCollectionBrand. It shows the loading dialog first, sends a DELETE for the
     * trademark through HttpHelper2, and on success clears the flag, restores the unchecked icon
     * and shows a toast.
     */
    public void requestClearCollectionBrand(final int brandPosition, String detailId, final ImageButton button) {

        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        HttpHelper2 httpHelper =  new HttpHelper2(context);

        Map<String, String> maps = new HashMap<>();
        httpHelper.request(HttpMethod.DELETE, "subscribes/" + detailId, maps, new HttpHelper2.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result) {

                Brand brand = listBrand.get(brandPosition);
                brand.setIsSubscribe(0);
                listBrand.set(brandPosition, brand);
                button.setImageResource(R.mipmap.btn_check_1);

                ToastUtil.makeToast(context, getString(R.string.tips_remove_subscription));

                ShowDialog.getInstance().dismiss();

            }

            @Override
            public void onLoading(long total, long current) {
                // The dialog closes at the first progress report, so it can disappear before the
                // reply arrives.
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {
                // On failure only the dialog closes; the flag and the icon stay subscribed, so the
                // next tap tries the unsubscribe again.
                ShowDialog.getInstance().dismiss();
            }
        });
    }

}
