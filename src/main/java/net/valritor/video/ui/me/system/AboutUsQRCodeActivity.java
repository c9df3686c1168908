/*
 * Shows a QR code image: init sets the title and reads the "QRUrl" extra sent by AboutUsActivity,
 * and bindViews loads that URL into the image view.
 */
package net.valritor.video.ui.me.system;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.utils.ImageHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us_qrcode)
public class AboutUsQRCodeActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    @ViewInject(R.id.iv_download_code)
    private ImageView iv_download_code;

    private String QRUrl;

    @Override
    public void init() {
        titleTv.setText(R.string.qr_code);
        if (getIntent() != null) {
            QRUrl = getIntent().getStringExtra("QRUrl");
        }

    }

    @Event(R.id.ib_back)
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void bindViews() {
        // The Handler posts to the current thread's looper, so the image load runs as a later
        // message, after this callback returns, and reads QRUrl at that time.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageHelper.load(context, iv_download_code, QRUrl);
            }
        });
    }
}
