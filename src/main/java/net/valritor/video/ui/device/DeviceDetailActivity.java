/*
 * Shows the device passed in the starting Intent under "device", fills the header views from it
 * and asks the server whether a warranty is bound, colouring the status text green or red. Taps on
 * the action row open the warranty, maintenance, message or video screens, rename the device in a
 * popup, or delete it after confirmation. Meanwhile it asks for location permission and runs the
 * AMap client until the first successful fix. It stores that fix in position and uses it, with the
 * device's bid, to fetch nearby repair sites into repairList. The maintenance screen receives
 * whatever position and repairList hold when it is opened.
 */
package net.valritor.video.ui.device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.Device;
import net.valritor.video.bean.DeviceWarranty;
import net.valritor.video.bean.Position;
import net.valritor.video.bean.RepairInfo;
import net.valritor.video.bean.RepairSite;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.PopWindowUtils;
import net.valritor.video.utils.SharePreUtils;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements AMapLocationListener so that getLocation can register the activity itself as the
 * client's callback, which receives fixes in onLocationChanged.
 */
@ContentView(R.layout.activity_device_detail)
public class DeviceDetailActivity extends BaseActivity implements AMapLocationListener {

    @ViewInject(R.id.iv_image)
    private ImageView imageIv;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.ib_other)
    private ImageButton otherIb;
    @ViewInject(R.id.tv_device_full_name)
    private TextView fullNameTv;
    @ViewInject(R.id.tv_warranty_status)
    private TextView warrantyStatusTv;
    @ViewInject(R.id.tv_brand)
    private TextView brandTv;
    @ViewInject(R.id.tv_add_date)
    private TextView addDateTv;

    /**
     * Read from the Intent in init; every request and view binding below dereferences it, so a
     * start without a "device" extra fails with a NullPointerException in init.
     */
    private Device mDevice;
    /**
     * The device's bid, sent as the brandid parameter when repair sites are requested.
     */
    private int businessId;
    /**
     * Starts empty and is only ever replaced wholesale by the list parsed in getRepairSites;
     * nothing appends to it.
     */
    private List<RepairSite> repairList = new ArrayList<>();

    /**
     * Request code matched in onRequestPermissionsResult to tell this location request apart from
     * any other permission result.
     */
    private static final int MY_PERMISSIONS_REQUEST = 2;
    public AMapLocationClientOption mLocationOption = null;
    private Position position = new Position();
    /**
     * Set by getRepairSites right after it issues its request, not when the response arrives.
     */
    private boolean hasLocation = false; //确保只定位一次

    @Override
    public void init() {
        mDevice = (Device) getIntent().getSerializableExtra("device");
        businessId = mDevice.getBid();
        requestWarrantyStatus();
    }

    @Override
    public void bindViews() {
        // Runs first: with fine location already granted this starts locating at once, otherwise
        // locating waits for onRequestPermissionsResult.
        locationPermissionApply();

        titleTv.setText(mDevice.getDevName());
        fullNameTv.setText(mDevice.getPname());
        otherIb.setImageResource(R.drawable.ic_edit);
        ImageHelper.load(context, imageIv, mDevice.getImg());
        brandTv.setText(mDevice.getTradName());
        addDateTv.setText(mDevice.getAddtime());

        // A true flag under "device_" plus the product id, e.g. device_42 for pid 42, opens the
        // bind-warranty prompt; the key is removed straight after, so the prompt shows once. A
        // missing key reads as false.
        boolean showPopup = SharePreUtils.getInstance(context).getPref("device_" + mDevice.getPid(), false);
        if (showPopup) {
            toBindWarranty();
            SharePreUtils.getInstance(context).removePref("device_" + mDevice.getPid());
        }
    }

    /**
     * One handler for seven views, dispatched by id; toBindWarranty also calls it directly with
     * the tv_warranty view to reuse the bind path.
     */
    @Event({R.id.tv_video, R.id.tv_warranty, R.id.tv_maintain, R.id.tv_message, R.id.tv_remove, R.id.ib_back, R.id.ib_other})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.tv_video:
                showVideo();
                break;
            case R.id.tv_warranty:
                // The whole Device is passed as the "device" extra, the same key init reads.
                Intent intent2 = new Intent(context, WarrantyBindActivity.class);
                intent2.putExtra("device", mDevice);
                startActivity(intent2);
                break;
            case R.id.tv_maintain:
                Intent intent3 = new Intent(context, MaintainInfoActivity.class);
                // Coordinates and sites are taken at click time. If no location fix or repair
                // response has arrived yet, the initial Position values and the empty list are
                // passed on.
                intent3.putExtra("startLat", position.getLat());
                intent3.putExtra("startLng", position.getLng());
                intent3.putExtra("sites", (Serializable) repairList);
                startActivity(intent3);
                break;
            case R.id.tv_message:
                Intent intent1 = new Intent(context, DeviceMessageActivity.class);
                // Only the product id is passed here, while the warranty screen gets the full
                // Device.
                intent1.putExtra("pid", mDevice.getPid());
                startActivity(intent1);
                break;
            case R.id.tv_remove:
                removeDevice();
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_other:
                renameDevice();
                break;
            default:
                break;
        }
    }

    /**
     * 拉取用户保修信息
     */
    private void requestWarrantyStatus() {
        // GET warranties/ plus the device id, with the product id as a parameter; e.g. id 7 and
        // pid 42 request warranties/7 with product_id=42.
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("product_id", "" + mDevice.getPid());
        httpHelper.request(HttpMethod.GET, "warranties/" + mDevice.getId(), map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                DeviceWarranty dw = JsonUtil.convertJsonToObject(res, DeviceWarranty.class);
                // Only the bind flag is used: bound shows the true text in green, otherwise the
                // false text in red.
                if (dw.isbind()) {
                    warrantyStatusTv.setText(R.string.device_bind_true);
                    warrantyStatusTv.setTextColor(getColor_(R.color.green));
                } else {
                    warrantyStatusTv.setText(R.string.device_bind_false);
                    warrantyStatusTv.setTextColor(getColor_(R.color.red));
                }
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable ex, int errCode, String errMsg) {

            }
        });
    }

    /**
     * 缺少保修信息弹窗提示
     */
    public void toBindWarranty() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.to_bind_warranty);
        builder.setPositiveButton(R.string.bind_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reuses the click handler, so "bind now" opens WarrantyBindActivity with the
                // device exactly as tapping tv_warranty would.
                onXClick(findViewById(R.id.tv_warranty));
            }
        });
        builder.setNegativeButton(R.string.bind_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 根据productId获取视频，如果为0个则提示没有视频，如果只有1个则直接跳转到看视频，如果多于1个则跳转到显示页面
     */
    public void showVideo() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("productid", "" + mDevice.getPid());
        // Uses the request variant without a token; the filter key here is productid, unlike
        // product_id in the warranty request.
        httpHelper.requestNoToken(HttpMethod.GET, "videos", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                List<VideoItem> list = JsonUtil.convertJsonToList(t, VideoItem.class);
                // Zero videos shows a toast, exactly one is played directly by its id, and two or
                // more open the list screen with the product id.
                if (list.size() > 0) {
                    if (list.size() == 1) {
                        VideoItem video = list.get(0);
                        JumpVideoPlayUtils.jumpVideoPlay(context, video.getId(), 1);
                    } else {
                        Intent intent = new Intent(context, DeviceVideoActivity.class);
                        intent.putExtra("deviceId", mDevice.getPid());
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.makeToast(context, getString(R.string.no_video));
                }
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable ex, int errCode, String errMsg) {

            }
        });
    }

    /**
     * 让用户重新编辑设备名称
     */
    public void renameDevice() {
        View popView = getLayoutInflater().inflate(R.layout.pop_name_device, null);
        // A popup that fills the screen; being focusable lets the EditText inside take keyboard
        // input.
        final PopupWindow pop = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        pop.setContentView(popView);
        pop.setFocusable(true); //设置PopupWindow可获得焦点
        pop.setOutsideTouchable(true); //设置PopupWindow外部可触摸

        final EditText nameEt = (EditText) popView.findViewById(R.id.et_name);
        nameEt.setText(mDevice.getDevName());
        // Places the cursor after the current name so typing continues it.
        nameEt.setSelection(nameEt.getText().length());

        // Asks the activity window for the soft keyboard so it shows with the popup.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //显示软键盘
        ((TextView) popView.findViewById(R.id.tv_title)).setText(R.string.edit_device_name);
        popView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameEt.getText().toString();
                // Blank or whitespace-only names are refused with a toast, but an accepted name is
                // posted untrimmed, e.g. "  Lamp " is sent as typed.
                if (name.trim().length() > 0) {
                    try {
                        HttpHelper httpHelper = new HttpHelper(context);
                        Map<String, String> map = new HashMap<>();
                        map.put("id", "" + mDevice.getId());
                        map.put("dname", name);
                        httpHelper.request(HttpMethod.POST, "device/updev", map, new HttpHelper.HttpRequestCallBack() {
                            @Override
                            public void onSuccess(String t) {
                                // Only on success do the popup close and the title change; on
                                // failure the popup stays open with the typed text.
                                PopWindowUtils.popWindowDismiss(pop);
                                ToastUtil.makeToast(context, getString(R.string.tips_edit_success));
                                titleTv.setText(name);
                            }

                            @Override
                            public void onLoading(long total, long current) {

                            }

                            @Override
                            public void onFailure(Throwable ex, int errCode, String errMsg) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.makeToast(context, getString(R.string.tips_input_right_name));
                }
            }
        });
        // A tap on ll_main closes the popup without sending anything.
        popView.findViewById(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopWindowUtils.popWindowDismiss(pop);
            }
        });
        pop.showAtLocation(titleTv, Gravity.CENTER, 0, 0);
    }

    /**
     * 删除设备
     */
    public void removeDevice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.confirm_remove_device);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The loading animation appears before the POST; onLoading and onFailure
                    // dismiss it, while onSuccess finishes the activity instead.
                    ShowDialog.getInstance().showActivityAnimation(context);
                    HttpHelper httpHelper = new HttpHelper(context);
                    Map<String, String> map = new HashMap<>();
                    map.put("id", "" + mDevice.getId());
                    httpHelper.request(HttpMethod.POST, "device/del", map, new HttpHelper.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            ToastUtil.makeToast(context, getString(R.string.remove_device_success));
                            // The device is gone on the server, so the screen finishes rather than
                            // showing stale data.
                            finish();
                        }

                        @Override
                        public void onLoading(long total, long current) {
                            ShowDialog.getInstance().dismiss();
                        }

                        @Override
                        public void onFailure(Throwable ex, int errCode, String errMsg) {
                            ShowDialog.getInstance().dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The confirm dialog closes right after the request is issued, without waiting for
                // its result.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 得到维修网点信息
     */
    public void getRepairSites() {
        // Sends the last stored fix; e.g. bid 3 at latitude 30.5 and longitude 114.3 sends brandid
        // 3, lat 30.5 and lng 114.3.
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("brandid", "" + businessId);
        map.put("lat", "" + position.getLat());
        map.put("lng", "" + position.getLng());
        httpHelper.request(HttpMethod.GET, "warranty/getrepair", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                RepairInfo repairInfo = JsonUtil.convertJsonToObject(t, RepairInfo.class);
                // Replaces the list that tv_maintain hands to MaintainInfoActivity.
                repairList = repairInfo.getRepairList();
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable ex, int errCode, String errMsg) {

            }
        });
        // Runs as soon as the request is issued, so onLocationChanged stops the client even if
        // this request later fails.
        hasLocation = true;
    }

    /***************************用户权限检测*************************/

    /**
     * 申请定位权限
     */
    public void locationPermissionApply() {
        // Only the fine permission is checked, but both coarse and fine are requested together.
        if( ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ){ //检查权限
            ActivityCompat.requestPermissions( context, //申请授权
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST );
        } else {
            getLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which belongs to coarse location given the request order;
        // a denial starts no locating, so position keeps its initial values.
        if (requestCode == MY_PERMISSIONS_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        }
    }

    /***************************定位相关*************************/

    /**
     * 定位
     */
    AMapLocationClient mLocationClient;
    public void getLocation() {
        // Each call builds a new client and overwrites mLocationClient.
        mLocationClient = new AMapLocationClient(this);  //初始化定位
        mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(this);//设置定位回调监听
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置高精度定位模式
        // Fixes repeat every 2000 ms until stopLocation is called, which onLocationChanged does
        // after the first successful fix.
        mLocationOption.setInterval(2000);//设置定位间隔,单位毫秒
        mLocationClient.setLocationOption(mLocationOption);//设置定位参数
        mLocationClient.startLocation();   //启动定位
    }

    @Override
    protected void onDestroy() {
        // mLocationClient stays null when getLocation never ran, such as after a denied
        // permission, hence the null check below.
        super.onDestroy();
        // A screen left before its first fix stops locating.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * 定位回调
     * @param amapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null location or a nonzero error code is ignored and leaves position unchanged.
        if(amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                Double geoLat = amapLocation.getLatitude();//获取纬度
                Double geoLng = amapLocation.getLongitude();//获取经度
                position.setLat(geoLat);
                position.setLng(geoLng);
                // Only a fix queries the sites. After a nonzero error code the client keeps
                // locating at the 2000 ms interval until one comes.
                getRepairSites();
                // getRepairSites has just set hasLocation, so the client stops after the first
                // fix.
                if (hasLocation) mLocationClient.stopLocation();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also called from init; here it refreshes the warranty status each time the screen
        // returns to the foreground, e.g. after coming back from WarrantyBindActivity.
        requestWarrantyStatus();
    }
}
