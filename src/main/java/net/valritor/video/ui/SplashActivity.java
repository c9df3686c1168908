/*
 * Shows a pager of five guide images whose last page reveals a 16:9 video panel that streams a
 * clip. Reaching the last page starts playback, after a confirmation dialog when not on Wi-Fi. A
 * one-second timer then posts to a main-thread handler, which enables the skip link once the video
 * is actually playing. Skip, clip completion or declining the dialog all lead to gotoMain, which
 * on the first call ever shows a language popup instead of going straight to MainActivity.
 * hasStart keeps playVideo from scheduling the timer more than once, so later visits to the last
 * page only resume playback.
 */
package net.valritor.video.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.ui.me.system.SetLanguageActivity;
import net.valritor.video.utils.LanguageUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    @ViewInject(R.id.vp_splash)
    private ViewPager vp_splash;
    /**
     * Drawable resources shown one per page; the array length sets the page count, and its last
     * index is the page that shows the video panel.
     */
    private int[] images = {R.mipmap.guide_01, R.mipmap.guide_02, R.mipmap.guide_03, R.mipmap.guide_04, R.mipmap.guide_05};
    /**
     * Page views built in init in the same order as images; the adapter hands out these same
     * instances instead of inflating a view per page.
     */
    private List<View> listView;
    @ViewInject(R.id.pb_loading)
    private ProgressBar loadingPb;

    @ViewInject(R.id.rl_splash)
    private RelativeLayout splashRl;
    @ViewInject(R.id.vv_splash)
    private VideoView splashVv;
    @ViewInject(R.id.tv_skip)
    private TextView skipTv;
    @ViewInject(R.id.rl_video)
    private RelativeLayout videoRl;

    private int seconds = 10;
    /**
     * Set by playVideo; once true, returning to the last page only resumes the video, which also
     * keeps the TimerTask from being scheduled a second time (Timer rejects an already scheduled
     * task with IllegalStateException).
     */
    private boolean hasStart = false;
    private final Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread and cannot touch views, so each tick only sends a what=1
     * message to handler on the main thread.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    @Override
    public void bindViews() {
        // Places the video panel a quarter of the screen height down and gives it a 16:9 height
        // taken from the width: on a 1080x1920 screen, top = 480 and height = (int) 607.5 = 607.
        int top = (int) (DeviceUtil.getScreenHeight(context) * 0.25);
        int height = (int) (DeviceUtil.getScreenWidth(context) * 0.5625);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(0, top, 0, 0);
        videoRl.setLayoutParams(params);
    }

    @Override
    public void init() {
        listView = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setId(i);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layout);
            // Each page is its own inflated item_splash view with the guide image set as its
            // background.
            View view = LayoutInflater.from(context).inflate(R.layout.item_splash, null);

            ImageView vp_bg = (ImageView) view.findViewById(R.id.iv_splash);
            vp_bg.setBackgroundResource(images[i]);
            listView.add(view);
        }
        // Applies the page-0 state before the adapter is set, so the video panel starts hidden;
        // listView must already be filled because setPage reads its size.
        setPage(0);

        Uri uri = Uri.parse("http://video-host.example/video/user_guide.mp4");
        splashVv.setVideoURI(uri);

        // Finishing the clip goes through the same click handler as tapping skip.
        splashVv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                skipTv.performClick();
            }
        });

        splashVv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The placeholder stays over the panel until the stream is ready to play.
                findViewById(R.id.placeholder).setVisibility(View.GONE);
            }
        });

        skipTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Skip stays disabled until handler sees the video playing.
        skipTv.setEnabled(false);
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMain();
            }
        });

        vp_splash.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the prebuilt view for this page; it stays in listView and is added again
                // if the page comes back.
                container.removeView(listView.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the view itself as the page key, which is what the identity check in
                // isViewFromObject expects.
                container.addView(listView.get(position), 0);
                return listView.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        vp_splash.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change reruns setPage, which either hides the panel and pauses the
                // video or shows it and starts or resumes playback.
                setPage(position);
            }

        });
    }

    private void gotoMain() {
        // The flag defaults to true, so the first call ever shows the language popup; it is
        // cleared right away, so later calls go straight to MainActivity even if no language was
        // picked.
        if (SharePrefHelper.getInstance(context).getPref("isFirstStartApp", true)) {
            showPop();
            SharePrefHelper.getInstance(context).setPref("isFirstStartApp", false);
        } else {
            startActivity(new Intent(context, MainActivity.class));
            finish();
        }
    }

    private SetLanguagePop popupWindow;
    private void showPop() {
        View viewPop = LayoutInflater.from(context).inflate(R.layout.pop_first_language_set, null);
        popupWindow = new SetLanguagePop(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Shown centered with zero offsets at MATCH_PARENT size, covering the activity window that
        // splashVv belongs to.
        popupWindow.showAtLocation(splashVv, Gravity.CENTER, 0, 0);
        popupWindow.update();
    }

    class SetLanguagePop extends BasePopupWindow {

        public SetLanguagePop(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        @Event({R.id.iv_language_chinese, R.id.tv_language_english})
        private void onXClick(View view) {
            // The current configuration locale, compared below to decide whether a restart is
            // needed.
            Locale locale = getResources().getConfiguration().locale;
            Locale setLocale = null;

            switch (view.getId()) {
                case R.id.iv_language_chinese:
                    setLocale = Locale.SIMPLIFIED_CHINESE;

                    SharePrefHelper.getInstance(context).setPref("languages", 20529);
                    break;
                case R.id.tv_language_english:
                    setLocale = Locale.ENGLISH;

                    SharePrefHelper.getInstance(context).setPref("languages", 20530);
                    break;
            }

            dismiss();

            // Restarts only on an actual change; Locale.equals compares language, country and
            // variant, so a device on en_US still differs from Locale.ENGLISH (en) and restarts.
            if (!locale.equals(setLocale)) {
                LanguageUtils.setLanguage(context, setLocale);
                SetLanguageActivity.restartApplication(context);
            }

            // MainActivity is started and the splash finished whichever language was chosen, after
            // any restart request.
            startActivity(new Intent(context, MainActivity.class));
            finish();
        }

    }

    private void playVideo() {
        splashVv.start();
        // The first tick fires at once, then every 1000 ms.
        timer.schedule(task, 0, 1000);

        hasStart = true;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Ticks that arrive while the stream is still buffering change nothing, so the spinner
            // stays and skip stays disabled until the first tick that finds the video playing.
            if (splashVv.isPlaying()) {
                loadingPb.setVisibility(View.GONE);
                skipTv.setText(R.string.skip_off);
                skipTv.setEnabled(true);
            }
            super.handleMessage(message);
        }
    };

    private void setPage(int index) {
        // Pages 0 to size-2 (0 to 3 with five images) hide the video panel and pause playback;
        // only the last page (4) or an out-of-range index takes the else branch.
        if (index >= 0 && index < listView.size() - 1) {
            splashRl.setVisibility(View.GONE);
            if (splashVv != null && splashVv.isPlaying()) {
                splashVv.pause();
            }
        } else {
            splashRl.setVisibility(View.VISIBLE);

            // First arrival at the last page: play at once on Wi-Fi, otherwise ask first;
            // cancelling skips the video and leaves through gotoMain.
            if (!hasStart) {
                boolean isWifi = NetworkUtils.isWifiConnect(context);
                if (isWifi) {
                    playVideo();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.tips);
                    builder.setMessage(R.string.no_wifi_play);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playVideo();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoMain();
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } else {
                // Returning to the last page after playback has begun just resumes it.
                splashVv.start();
            }
        }
    }
}
