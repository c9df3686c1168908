/*
 * Shows a launch screen, configures analytics, and after a short delay routes the user onward.
 * bindViews sets the analytics key and channel and goes fullscreen; init loads a cached background
 * image, then posts a 1500 ms task. That task first lets getIntents handle a link that opens a
 * business page or a video. Only if nothing was opened does it choose between the first-run splash
 * and the main screen, using a stored first-start flag. Each path of the delayed task ends by
 * finishing this activity, so it does not stay on the back stack.
 */
package net.valritor.video.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.log.LogUtil;
import com.quaravex.android.util.string.StringVerifyUtil;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.ui.business.BusinessDetailActivity;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.SharePreUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 启动页面
 */
@ContentView(R.layout.activity_launch)
public class LaunchActivity extends BaseActivity {

        /**
         * Posts the delayed routing task to the looper of the thread that runs init.
         */
        private Handler handler;
@ViewInject(R.id.iv_launch)
private ImageView iv_launch;
        @Override
        public void bindViews() {
            try {
                // Runs before the fullscreen flags, so if this package's info cannot be found, the
                // exception skips going fullscreen as well.
                umeng();
                //设置把 头部的状态栏去掉
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void init() {
            needConnect =false;
            setBackImage();
            handler = new Handler();
            // The 1500 ms delay keeps the launch image on screen before routing. getIntents
            // returns false when it has already started another screen and finished, so then
            // nothing more happens here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 判断是点击别的app
                    if (getIntents()){
                        // The flag defaults to true, so an install that never stored it is sent to
                        // SplashActivity.
                        boolean isFirst = SharePrefHelper.getInstance(context).getPref("isFirstStartApp", true);
                        if(isFirst){
                            startActivity(new Intent(context,SplashActivity.class));
                        }else{
                            startActivity(new Intent(context,MainActivity.class));
                        }
                        finish();
                    }
                }
            },1500);
        }

        private void setBackImage() {
            // The stored value is a path whose last segment is the cached file name:
            // "img/ad/x.png" loads DEFAULT_FOLDER + "x.png". An empty value or a missing file
            // leaves the layout's own image in place.
            String image = SharePreUtils.getInstance(context).getPref(Constant.LAUNCH_IMAGE, "");
            if(!image.isEmpty()){
                String[] split = image.split("/");
                //设置启动页面背景
                if (new File(Constant.DEFAULT_FOLDER + split[split.length - 1]).exists()){
                    try {
                        Bitmap backImage = BitmapFactory.decodeFile(Constant.DEFAULT_FOLDER + split[split.length - 1]);
                        // A file that exists but does not decode to a non-empty bitmap falls back
                        // to the bundled launcher image. The stored value is cleared so later
                        // launches skip that file.
                        if (backImage == null || backImage.getWidth() <= 0 || backImage.getHeight()<=0){
                            iv_launch.setImageResource(R.mipmap.launcher);
                            // 背景图没得时候
                            SharePreUtils.getInstance(context).setPref(Constant.LAUNCH_IMAGE,"");
                        }else{
                            iv_launch.setImageBitmap(backImage);
                        }
                    }catch (Exception e){
                        // Any failure while decoding also clears the stored value, without
                        // changing the image shown.
                        LogUtil.e("launch:" +e.getMessage());
                        SharePreUtils.getInstance(context).setPref(Constant.LAUNCH_IMAGE,"");
                    }
                }
            }
        }

        private void umeng() throws PackageManager.NameNotFoundException {
            AnalyticsConfig.setAppkey(this,"YOUR_UMENG_APP_KEY");
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The channel is read from this package's manifest meta-data entry UMENG_CHANNEL.
            String msg = appInfo.metaData.getString("UMENG_CHANNEL");
            LogUtil.i("msgmsgmsgmsgmsg>>"+msg);
            AnalyticsConfig.setChannel(msg);
        }

        /**
         * 跳运营商馆或跳视频
         * @return 没有跳转时返回 true，继续正常启动
         */
        public boolean getIntents() {
            Intent intent= getIntent();
            boolean isEnd = true;
            Uri data = intent.getData();
            // A link without any parameter value opens nothing: the app starts as usual.
            if (data != null && intent.getDataString().contains("=")){
                String dataString =  intent.getDataString();
                LogUtil.i("dataString="+dataString);
                // The id is the first parameter's value (empty when the link gives none).
                String id = dataString.split("=", -1)[1];
                String[] datas = null;
                String companyid = null;
                String companyidKey = null;
                String companyName = null;
                // A link with "?" and two parameters joined by "&" is read as two query parameters:
                // for a business the first is company_id and the second holds the URL-encoded name,
                // e.g. "?company_id=12&name=Foo" opens business 12; otherwise the first is the video
                // id. A business or video id that is not a number opens nothing.
                if (dataString.matches("[^?]*\\?[^&?]*=[^&?]*&[^&?]*=.*")){
                    datas = dataString.split("\\?")[1].split("&");
                    companyidKey = datas[0].split("=")[0];
                    companyid = datas[0].split("=", -1)[1];
                    companyName = datas[1].split("=", -1)[1];
                    id = companyid;
                }else{
                    id = dataString.split("=", -1)[1];
                }
                // Only a first key of exactly company_id with a numeric value opens a business.
                // MainActivity is started first, so leaving the business page returns to the main
                // screen; isBack is set to true in the extras.
                if (!TextUtils.isEmpty(companyidKey) && "company_id".equals(companyidKey) && companyid.trim().matches("\\d+")){
                    Intent mainintent =new Intent(context,MainActivity.class);
                    startActivity(mainintent);
                    Intent businessIntent =new Intent(context,BusinessDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("Id", Integer.parseInt(companyid.trim()));
                    bundle.putString("name", StringVerifyUtil.toURLDecoded(companyName));
                    bundle.putBoolean("isBack",true);
                    businessIntent.putExtras(bundle);
                    startActivity(businessIntent);
                    finish();
                    isEnd = false;
                }else if(id!=null && id.trim().length() > 0 && !"undefined".equals(id.trim()) && id.matches("\\d+")){
                    // A numeric id, taken from the lone parameter or from the first of two, opens
                    // the video player directly. Returning false stops the delayed task from also
                    // routing to the splash or main screen.
                    JumpVideoPlayUtils.jumpVideoPlay(context,Integer.parseInt(id),1);
                    finish();
                    isEnd = false;
                }
            }
            return isEnd;
        }
    }
