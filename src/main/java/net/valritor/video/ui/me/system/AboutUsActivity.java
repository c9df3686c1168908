/*
 * Shows the about screen and fills it from the server. On init it copies the optional new-version
 * extras into a VerInfo, hides the toolbar's extra text, sets the title and requests the "configs"
 * endpoint. The response fills the phone and WeChat-public text views and stores the QR image URL.
 * One annotated handler routes taps: back closes the screen, the phone text is dialed, the rating
 * entry tries the app markets on a worker thread behind a loading dialog, and the QR entry passes
 * the stored URL to AboutUsQRCodeActivity.
 */
package net.valritor.video.ui.me.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.AboutUs;
import net.valritor.video.bean.VerInfo;
import net.valritor.video.utils.ExtraUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.MarketsScorerUtils;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.tv_about_tel)
    private TextView tv_about_tel;

    @ViewInject(R.id.tv_about_wx)
    private TextView tv_about_wx;

    @ViewInject(R.id.tv_other)
    private TextView tv_other;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Built only when the intent carries extras, so it stays null otherwise; a missing key becomes
     * an empty string, not null.
     */
    private VerInfo verInfo;
    /**
     * Written by the configs success callback and read by the QR click; null until that callback
     * runs.
     */
    private String QRUrl;

    @Override
    public void init() {
        // getExtras returns null when the activity is started without extras, which is why the
        // block below is guarded.
        Bundle mBundle = getIntent().getExtras();
        if (null != mBundle) {
            verInfo = new VerInfo();
            verInfo.setVersionNum(mBundle.getString("newVersion", ""));
            verInfo.setVersionUrl(mBundle.getString("newVersionUrl", ""));
        }
        tv_other.setVisibility(View.GONE);
        tv_title.setText(R.string.about);
        getAboutUs();
    }

    @Override
    public void bindViews() {

    }

    @Event({R.id.ib_back, R.id.tv_about_tel, R.id.ll_about_grade, R.id.ll_about_update,
            R.id.ll_about_agree, R.id.ll_about_qrcode, R.id.ll_about_get_permission,
            R.id.ll_about_notice})
    private void xClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_about_tel:
                //拨打客服热线
                ExtraUtils.call(context, tv_about_tel.getText().toString().trim());
                break;
            case R.id.ll_about_grade:
                // The dialog is shown on the UI thread before the worker starts, and the worker
                // dismisses it at the end on both the success and the failure path.
                ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> markets = new ArrayList<>();
                        // Copying into an ArrayList gives the scorer a resizable list, not the
                        // fixed-size view that Arrays.asList returns.
                        markets.addAll(Arrays.asList(getResources().getStringArray(R.array.app_store)));
                        try {
                            // Any exception, such as no listed market being installed, becomes a
                            // toast; the toast is posted with runOnUiThread because this code runs
                            // on the worker thread.
                            MarketsScorerUtils.marketScorer(context, getPackageName(), markets);
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.not_has_markets, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        ShowDialog.getInstance().dismiss();
                    }
                }).start();
                break;
            case R.id.ll_about_agree:
                startActivity(new Intent(context, UserAgreeActivity.class));
                break;
            case R.id.ll_about_qrcode:
                // QRUrl is set only after the configs request succeeds; before that, the entry
                // does nothing.
                if (null != QRUrl) {
                    startActivity(new Intent(this, AboutUsQRCodeActivity.class).putExtra("QRUrl", QRUrl));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sends a GET with no parameters; the callback writes to the views and to QRUrl.
     */
    private void getAboutUs() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        httpHelper.request(HttpMethod.GET, "configs", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // The parsed fields go straight into the views, so an absent phone or WeChat value
                // shows as empty text.
                AboutUs aboutUs = JsonUtil.convertJsonToObject(res, AboutUs.class);
                tv_about_tel.setText(aboutUs.getPhone());
                tv_about_wx.setText(aboutUs.getWxPublic());
                QRUrl = aboutUs.getCodeImgUrl();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Shows the failure message reported by HttpHelper; the views keep their layout
                // text and QRUrl stays null.
                ToastUtil.showShortText(context, strMsg);
            }
        });

    }
}
