package net.valritor.video.ui.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.ScanDevice;
import net.valritor.video.ui.search.JumpWepPageActivity;
import net.valritor.video.ui.search.SearchActivity;
import net.valritor.video.utils.HttpHelper;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫一扫：相机预览帧交给 zxing 解码。
 * With the extra isAddDevice the scanned code is looked up on the server and the device goes back
 * to the caller as "device" (a ScanDevice). Without it a web address opens in
 * JumpWepPageActivity and any other text is searched for (SearchActivity "barCode").
 */
@ContentView(R.layout.activity_mipca_capture)
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @ViewInject(R.id.sv_capture_preview)
    private SurfaceView previewSv;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    private boolean isAddDevice;
    private Camera camera;
    private MultiFormatReader reader = new MultiFormatReader();
    private Handler handler = new Handler();

    @Override
    public void init() {
        isAddDevice = getIntent().getBooleanExtra("isAddDevice", false);
        titleTv.setText(R.string.rich_scan);
    }

    @Override
    public void bindViews() {
        previewSv.getHolder().addCallback(this);
    }

    @Event(R.id.ib_back)
    private void onXClick(View view) {
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            // No camera or it is in use: nothing to scan with.
            e.printStackTrace();
            ToastUtil.showShortText(context, R.string.scan_camera_failed);
            finish();
            return;
        }
        // The frames stay landscape; onPreviewFrame turns them to match this portrait display.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.startPreview();
        requestFrame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * One frame at a time: the next one is asked for only after the last one was decoded in vain.
     */
    private void requestFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text == null) {
                            requestFrame();
                        } else {
                            onScanned(text);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Decodes the luminance (Y) plane of an NV21 frame, turned 90° clockwise like the display.
     * Returns null when no code is found.
     */
    private String decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void onScanned(String text) {
        if (isAddDevice) {
            requestDevice(text);
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(context, JumpWepPageActivity.class);
            intent.putExtra("webUrl", text);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("barCode", text);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks the server which device the scanned code stands for and returns it to the caller. On
     * failure the message is shown and scanning goes on.
     */
    private void requestDevice(String code) {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        httpHelper.request(HttpMethod.GET, "device/scan", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                ScanDevice device = JsonUtil.convertJsonToObject(res, ScanDevice.class);
                if (device == null) {
                    ToastUtil.showShortText(context, R.string.scan_device_unknown);
                    requestFrame();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("device", device);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showShortText(context, strMsg);
                requestFrame();
            }
        });
    }
}
