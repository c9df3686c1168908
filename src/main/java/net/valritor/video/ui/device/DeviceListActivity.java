/*
 * Shows devices fetched from the devices endpoint in a grid and lets the user add one.
 * requestDeviceList loads one page into mList, which DeviceAdapter reads by reference, so
 * pull-down, pull-up and onStart only set page and call it again. The add button opens a menu
 * popup that leads either to ChooseBrandActivity or, after a camera permission check, to the
 * scanner. A scanned device comes back through onActivityResult, is shown in a confirm popup after
 * a short delay, and bindDevice posts it and reloads the list.
 */
package net.valritor.video.ui.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.bean.Device;
import net.valritor.video.bean.DeviceInfo;
import net.valritor.video.bean.ScanDevice;
import net.valritor.video.ui.scan.MipcaActivityCapture;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * description : 设备管理
 */
@ContentView(R.layout.activity_device_list)
public class DeviceListActivity extends BaseActivity implements AbsListView.OnScrollListener {
    @ViewInject(R.id.ib_other)
    private ImageButton otherIb;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.gv_device)
    private GridView deviceGv;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    private DeviceAdapter mAdapter;
    @ViewInject(R.id.ll_no_device)
    private LinearLayout noDeviceLl;
    /**
     * Index of the last visible grid cell, written by onScroll and compared in
     * onScrollStateChanged.
     */
    private int visibleLastIndex;
    /**
     * Backing list shared with DeviceAdapter. It is changed only in requestDeviceList's success
     * callback, and each change there is followed by notifyDataSetChanged.
     */
    private List<Device> mList = new ArrayList<>();
    /**
     * Device returned by the scanner. It is set in onActivityResult before addScanDevice runs, and
     * both AddDevicePopupWindow's constructor and bindDevice read it, so both need it non-null.
     */
    private ScanDevice device;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so both
     * places must use this same value.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    @Override
    public void init() {
        // The adapter gets mList itself, so later additions to mList appear once
        // notifyDataSetChanged is called.
        mAdapter = new DeviceAdapter(context, mList);
        deviceGv.setAdapter(mAdapter);
        requestDeviceList();
    }

    @Override
    public void bindViews() {
        titleTv.setText(R.string.device_list);
        otherIb.setImageResource(R.drawable.ic_add);
        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        // 设置监听器
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts at page 1, which makes requestDeviceList clear the list and
                // replace it with the response.
                page = 1;
                new LoadDataThread().start();
            }
        });
        // 实现加载监听
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is advanced before the load, and onFailure steps it back if the request
                // fails.
                page++;
                new LoadDataThread().start();
                // Clears the loading state at once, without waiting for the request started just
                // above.
                mainSrl.setLoading(false);// 设置加载完成
            }
        });
        // The indicator switched on above is switched off again before the method returns, so
        // binding leaves no spinner showing.
        mainSrl.setRefreshing(false);
    }

    /**
     * Requests one page of devices using the current page and limit. A parse error is printed and
     * mList stays as it was. onFailure steps page back and shows the error, so the list and views stay unchanged.
     */
    private void requestDeviceList() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        HttpHelper httpHelper = new HttpHelper(context);
        httpHelper.request(HttpMethod.GET, "devices", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    // If parsing throws or di is null, the exception is caught below and mList
                    // keeps its content, but the views below are still updated.
                    DeviceInfo di = JsonUtil.convertJsonToObject(t, DeviceInfo.class);
                    List<Device> list = di.getList();
                    // Page 1 replaces the list, even with an empty result. A later page is
                    // appended when it holds any device.
                    if (page == 1) {
                        mList.clear();
                    }
                    if (list != null && page <= 1) {
                        mList.addAll(list);
                    } else if (list != null && list.size() > 0) {
                        mList.addAll(list);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The choice comes from mList, not from this response. For example, page 1 with
                // zero devices clears mList, so the grid is hidden and noDeviceLl is shown. An
                // empty page 3 leaves mList and the views as they were, and page stays 3.
                if (mList.size() == 0) {
                    mainSrl.setVisibility(View.GONE);
                    noDeviceLl.setVisibility(View.VISIBLE);
                } else {
                    mainSrl.setVisibility(View.VISIBLE);
                    noDeviceLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed later page is asked again by the next pull-up.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });

    }

    @Event(value = {R.id.ib_back, R.id.ib_other})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_other:
                // The add button toggles: a second tap while the menu is showing closes it instead
                // of building another.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    addDevice();
                }
                break;
        }
    }

    private void addScanDevice() {
        View viewPop = LayoutInflater.from(context).inflate(R.layout.pop_add_scan_device, null);
        addDevicePopupWindow = new AddDevicePopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The confirm popup is shown 500 ms later by popupHandler, whose case 0x000 matches this
        // message 0. The constructor above has already filled the popup from device.
        popupHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Add-device menu, kept so onXClick can tell whether it is showing.
     */
    private MyPopupWindow popupWindow;

    /**
     * 显示popUpWindow
     */
    private void addDevice() {
        View viewPop = LayoutInflater.from(context).inflate(R.layout.pop_add_device, null);
        popupWindow = new MyPopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // titleTv supplies the window to attach to, and Gravity.BOTTOM with 0, 0 offsets places
        // the popup at the bottom.
        popupWindow.showAtLocation(titleTv, Gravity.BOTTOM, 0, 0);
        //设置动画
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        //刷新状态
        popupWindow.update();
    }


    /**
     * Menu with three areas: the background closes it, scan goes through the camera permission
     * check, and search opens ChooseBrandActivity. The popup is dismissed after each tap.
     */
    class MyPopupWindow extends BasePopupWindow {

        public MyPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        /**
         * popupWindow点击事件
         */
        @Event(value = {R.id.ll_scan, R.id.ll_search, R.id.ll_main})
        private void onXClick2(View v) {
            switch (v.getId()) {
                case R.id.ll_main:
                    dismiss();
                    break;
                case R.id.ll_scan:
                    cameraPermissionApply();
                    break;
                case R.id.ll_search:
                    Intent intent = new Intent(context, ChooseBrandActivity.class);
                    startActivity(intent);
                    break;
            }
            popupWindow.dismiss();
        }
    }

    /**
     * Binds the scanned device by posting its id with a loading dialog shown. On success it toasts
     * and reloads the list with the current page value. The dialog is closed on success, on
     * failure and also on any progress callback.
     */
    private void bindDevice() {
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // The id is turned into the string the request map needs, and device must already be set
        // by onActivityResult.
        map.put("device_id", device.getId() + "");
        httpHelper.request(HttpMethod.POST, "devices", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                ToastUtil.makeToast(context, getString(R.string.bind_success));
                requestDeviceList();
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onLoading(long count, long current) {
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * 申请照相机权限
     */
    public void cameraPermissionApply() {
        // If permission is already granted, the scanner opens at once. Otherwise the system asks,
        // and onRequestPermissionsResult opens the scanner if the user grants it.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(context, MipcaActivityCapture.class);
            intent.putExtra("isAddDevice", true);
            // onActivityResult does not check this request code 0. It checks only RESULT_OK and
            // the device extra.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 权限申请后的回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // A cancelled request gives an empty array and a denial gives a non-granted first
                // entry; in both cases the scanner is not opened.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(context, MipcaActivityCapture.class);
                    intent.putExtra("isAddDevice", true);
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not RESULT_OK, has no data, or carries no ScanDevice under "device"
        // leaves the screen as it is.
        if (resultCode == RESULT_OK && data != null) {
            device = (ScanDevice) data.getSerializableExtra("device");
            if (device != null) {
                addScanDevice();
            }
        }

    }

    // 处理UI
    private Handler handler = new Handler() {
        // Receives 0x101 from LoadDataThread on the main looper. The adapter is refreshed and the
        // spinner stopped only while a pull-down refresh is still showing.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;

            }
        }

        ;
    };

    @Override
    public void onStart() {
        super.onStart();
        // Reloads whenever the activity becomes visible again, for example after returning from
        // DeviceDetailActivity, from page 1, which replaces the list.
        page = 1;
        requestDeviceList();
    }

    /**
     * 滑动监听器，滑到底部时自动加载更多
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 总条数等于最后一个可见索引并且滑动状态为停止
        if (mAdapter.getCount() == visibleLastIndex
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 开启线程去获取数据
            new LoadDataThread().start();
        }
    }

    /**
     * Called on each scroll. For example, firstVisibleItem 8 with visibleItemCount 6 stores 13.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 最后一个可见索引 = 第一个可见索引 + 总可见数 - 1
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Confirm popup for a scanned device; it is built in addScanDevice and shown later by
     * popupHandler.
     */
    private AddDevicePopupWindow addDevicePopupWindow;
    /**
     * A message with what 0 shows addDevicePopupWindow at the bottom, so addScanDevice must assign
     * the window before sending it.
     */
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x000:
                    addDevicePopupWindow.showAtLocation(titleTv, Gravity.BOTTOM, 0, 0);
                    addDevicePopupWindow.update();
                    break;
            }
        }
    };

    /**
     * Confirm popup that shows the scanned device's image and name. Confirm binds the device, and
     * either button dismisses the popup.
     */
    class AddDevicePopupWindow extends BasePopupWindow {

        public AddDevicePopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
            ImageView iv = (ImageView) contentView.findViewById(R.id.iv_image);
            TextView tv = (TextView) contentView.findViewById(R.id.tv_name);
            ImageHelper.load(context, iv, device.getImg());
            tv.setText(device.getDevName());
        }

        /**
         * popupWindow点击事件
         */
        @Event(value = {R.id.btn_no, R.id.btn_confirm})
        private void onXClick2(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    bindDevice();
                    break;
            }
            dismiss();
        }
    }

    /**
     * 加载数据，开启线程延时0.5秒
     */
    private class LoadDataThread extends Thread {
        /**
         * Runs on a worker thread: it starts the request, waits 500 ms, then sends 0x101 so the
         * main thread can stop the refresh spinner.
         */
        public void run() {
            requestDeviceList();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 通过Handler发送消息到主线程中，handlerMessage中接收到就停止刷新
            handler.sendEmptyMessage(0x101);
        }
    }

    /**
     * Grid adapter over the list handed in, which is mList itself. Tapping a cell opens
     * DeviceDetailActivity with that Device as the "device" extra.
     */
    class DeviceAdapter extends BaseAdapter {
        private List<Device> deviceList = new ArrayList<>();
        private Context context;

        public DeviceAdapter(Context context, List<Device> mList) {
            this.context = context;
            deviceList = mList;
        }

        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so no id from Device is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused, so each cell
            // gets fresh views and a fresh click listener.
            View view = LayoutInflater.from(context).inflate(R.layout.item_device, null);
            ImageView imageIv = (ImageView) view.findViewById(R.id.iv_image);
            TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
            TextView brandTv = (TextView) view.findViewById(R.id.tv_brand);
            TextView addDateTv = (TextView) view.findViewById(R.id.tv_add_date);
            // Final so the click listener below captures this cell's device and not a later
            // position's.
            final Device device = deviceList.get(position);
            // Loads the image with R.drawable.loading as the placeholder; the remaining arguments
            // are passed as given.
            ImageHelper.load(context, imageIv, device.getImg(), R.drawable.loading,
                    0, 412, 274);
            nameTv.setText(device.getDevName());
            brandTv.setText(device.getTradName());
            addDateTv.setText(device.getAddtime());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DeviceDetailActivity.class);
                    intent.putExtra("device", device);
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
