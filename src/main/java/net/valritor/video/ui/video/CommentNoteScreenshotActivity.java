/*
 * Lets the user write one of three kinds of text about a video, chosen by the "KEY_SCREENSHOT"
 * extra: a comment (501), a note (502) or a screenshot with text (503). init reads the extras,
 * hides the panel the chosen mode does not use and sets up the comment box, whose input filter
 * opens SearchActivity whenever "@" is typed so a user can be mentioned. Picked users land in
 * cidNameMap, which markAtNames uses to rewrite each "@name" into the marked form sent by
 * comment(). screenshotses posts notes and screenshots, and after a screenshot upload returns a
 * link it shares through the platform stored in typeShare, which the share popup sets. Every exit
 * goes through finish, which adds the slide animation.
 */
package net.valritor.video.ui.video;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.log.LogUtil;
import com.quaravex.android.util.string.StringVerifyUtil;
import com.quaravex.android.util.toast.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.bean.ClickEventBean;
import net.valritor.video.bean.Content;
import net.valritor.video.ui.search.SearchActivity;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.SpannableStringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 评论 笔记 截图
 */
@ContentView(R.layout.activity_comment_note_screenshot)
public class CommentNoteScreenshotActivity extends BaseActivity {

    /**
     * Request code for the SearchActivity round trip started by goAt; onActivityResult handles
     * only this code.
     */
    private final static int CODE_PERSON = 1;//@ 好友

    private HttpHelper httpHelper;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.et_content_2)
    private EditText et_content_2;

    @ViewInject(R.id.tv_comment_count)
    private TextView tv_comment_count;

    private String userName;

    private String parentid;
    @ViewInject(R.id.tv_share)
    private TextView tv_share;

    /**
     * Mode from the "KEY_SCREENSHOT" extra: 501 comment, 502 note, 503 screenshot. It decides
     * which panel init hides and which request screenshotses sends.
     */
    private int type;

    @ViewInject(R.id.tv_video_time)
    private TextView tv_video_time;//视频时间

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.tv_title_name_2)
    private TextView tv_title_name_2;

    @ViewInject(R.id.iv_screenshot)
    private ImageView iv_screenshot;//截图

    @ViewInject(R.id.ll_note_screenshot)
    private LinearLayout ll_note_screenshot;//笔记 截图

    @ViewInject(R.id.ll_comment)
    private LinearLayout ll_comment;//评论

    /**
     * Playback time from the "nowtime" extra, read as an int and stored widened. Screenshots send
     * it as "videotime" and notes send it as "nowtime".
     */
    private long nowtime;

    /**
     * Local path of the screenshot, set only in mode 503. It is both the uploaded file and the
     * image given to the QQ, WeChat and Weibo shares.
     */
    String imagePath;

    private String videoId;

    /**
     * Text of et_content, kept at submit time so the share methods can reuse it after the upload
     * returns.
     */
    private String shareContent;

    private int typeShare;// 0:没选中，1表示微信好友，2表示微信朋友圈，3表示qq空间，4表示qq好友，5表示新浪微博

    /**
     * Link parsed from the screenshot upload response and used as the share target. It keeps its
     * previous value if parsing fails.
     */
    private String url;

    /**
     * True when the mention flow began from a typed "@", which must then be removed when the
     * picked name is inserted. The tv_at button sets it false because no character was typed.
     */
    private boolean isAt = true;

    private String videoName;

    @Override
    public void init() {
        et_content_2.setFilters(new InputFilter[]{new MyInputFilter()});
        et_content_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the editor's full length rather than the changed range, so the counter
                // stays right after pastes and deletions alike.
                tv_comment_count.setText(et_content_2.getText().length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up for et_content_2 as soon as the screen opens.
        imm.showSoftInput(et_content_2, InputMethodManager.SHOW_FORCED);

        httpHelper = new HttpHelper(context);
        // A missing extra defaults to comment mode (501).
        type = getIntent().getIntExtra("KEY_SCREENSHOT", 501);//默认评论
        videoId = getIntent().getStringExtra(JumpVideoPlayUtils.VIDEO_ID);
        parentid = getIntent().getStringExtra("parentid");
        userName = getIntent().getStringExtra("userName");
        nowtime = getIntent().getIntExtra("nowtime", 0);
        videoName = getIntent().getStringExtra("videoName");


        switch (type) {
            case 501://评论
                ll_note_screenshot.setVisibility(View.GONE);

                et_content_2.requestFocus();
                // setFilters replaces the whole array, so MyInputFilter must be listed again next
                // to the 140-character limit or typed "@" would stop opening the search screen.
                et_content_2.setFilters(new InputFilter[]{new MyInputFilter(), new InputFilter.LengthFilter(140)});//输入限制

                break;
            case 502://笔记
                ll_comment.setVisibility(View.GONE);
                tv_share.setVisibility(View.GONE);
                tv_video_time.setVisibility(View.GONE);
                iv_screenshot.setVisibility(View.GONE);

                // Notes keep only the text panel; the share label, time and image are hidden, and
                // the title reads "bookmark - videoName".
                String bookmark = getResources().getString(R.string.bookmark);
                tv_title_name.setText(bookmark + " - " + videoName);
                break;
            case 503://截图
                ll_comment.setVisibility(View.GONE);
                // The screenshot is loaded with the memory cache off, so a new capture saved under
                // the same path is not shown from a stale cached bitmap.
                imagePath = getIntent().getStringExtra("image");
                ImageOptions options = new ImageOptions.Builder()
                        .setUseMemCache(false)    //设置是否使用缓存
                        .build();
                ImageHelper.load(iv_screenshot, imagePath, options);

                String feedback = getResources().getString(R.string.feedback);
                tv_title_name.setText(feedback + " - " + videoName);
                break;
            default:
                break;
        }
    }

    @Override
    public void bindViews() {
        // Only replies arrive with a userName, so only they get the "reply - name" header.
        if (!TextUtils.isEmpty(userName))
            tv_title_name_2.setText(getString(R.string.reply) + " - " + userName);
    }

    @Event(value = {R.id.tv_cancel, R.id.tv_at, R.id.tv_cancel_comment, R.id.tv_share,
            R.id.tv_sure, R.id.tv_send_2})
    private void onXClick(View v) {
        switch (v.getId()) {

            case R.id.tv_cancel://评论 取消
                finish();
                break;
            case R.id.tv_cancel_comment://笔记  取消
                finish();
                break;
            case R.id.tv_sure://笔记确定
                screenshotses();
                break;
            case R.id.tv_send_2://评论 发布
                comment();
                break;
            case R.id.tv_share://笔记 标签
                goneInputMethod();
                // The popup is shown 500 ms later, after goneInputMethod has asked the keyboard to
                // hide.
                tv_share.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sharePop();
                    }
                }, 500);
                break;
            case R.id.tv_at://@
                // Tapping the button inserts no "@" into the text, so onActivityResult must not
                // delete the character before the cursor.
                isAt = false;
                goAt();
                break;
        }
    }

    /**
     * 设置 @ 高亮
     * @return
     */
    private String markAtNames() {
        String content = String.valueOf(et_content_2.getText());
        // Longer names are marked first, and a mention already marked (after "凵") is not matched
        // again, so with "Tom" and "Tommy" both picked each mention gets its own marker.
        List<Map.Entry<String, String>> picked = new ArrayList<>(cidNameMap.entrySet());
        // The comparator subtracts a's length from b's, which orders names longest first.
        Collections.sort(picked, (a, b) -> b.getValue().length() - a.getValue().length());
        Iterator<Map.Entry<String, String>> entries = picked.iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String userName = "@" + entry.getValue();
            // Each plain "@name" in the text is rewritten into the marked form the server
            // receives, built from the name and the user id. For example, with the map {"12":
            // "Tom"}, "hi @Tom" becomes "hi 凵@Tom凵12乄". Only names picked through the search
            // screen are in the map, so a hand-typed "@someone" stays plain. The name is matched as
            // plain text, whatever characters it holds.
            String markedName = "凵@" + entry.getValue() + "凵" + entry.getKey() + "乄";
            Log.i("content userName2", markedName);
            content = content.replaceAll("(?<!凵)" + Pattern.quote(userName), Matcher.quoteReplacement(markedName));

            Log.i("content userName2", content);
        }
        return content;
    }

    /**
     * Maps user id to display name for each user picked on the search screen. Entries are only
     * ever added here, and picking the same id again overwrites its name.
     */
    private Map<String, String> cidNameMap = new HashMap<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called only for RESULT_OK, so cancelled or failed results are dropped entirely.
        if (resultCode == RESULT_OK) {//注意，是RESULT_OK，而不是RESULT_FIRST_USER
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case CODE_PERSON://跳回好友


                    // SearchActivity returns the picked user as a serialized Content under
                    // "Content".
                    Content content = (Content) data.getSerializableExtra("Content");

                    cidNameMap.put(content.usernId, content.usernName);


                    // Worked example: the text is "hi @" with the cursor at 4 because the filter
                    // let the typed "@" through. Inserting at 4 gives "hi @@Tom", and deleting
                    // range 3–4 removes the typed "@", leaving "hi @Tom". The curIndex > 0 check
                    // skips the deletion when nothing precedes the cursor.
                    int curIndex = et_content_2.getSelectionStart();
                    et_content_2.getText().insert(curIndex, "@" + content.usernName);// 加上@符号
                    if (curIndex > 0 && isAt) {
                        et_content_2.getText().replace(curIndex - 1, curIndex, "");//删除输入的 @
                    }

                    SpannableStringUtil spannableStringUtil = new SpannableStringUtil(context, et_content_2);
                    // The highlighted display is rebuilt from the marked text, which covers every
                    // name in cidNameMap and not only the one just picked.
                    spannableStringUtil.setAtImageSpan2(markAtNames());

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 过滤 @ 符号 输入框
     */
    private class MyInputFilter implements InputFilter {


        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only an insertion that is exactly one "@", either the ASCII or the full-width form,
            // starts the search. A pasted "a@b" does not.
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {//英文和中文符号
                isAt = true;
                goAt();
            }

            // Returning the source unchanged keeps the "@" in the text; onActivityResult removes
            // it later when a name is picked.
            return source;
        }
    }

    /**
     * 标签
     */
    private void sharePop() {
        View viewPop = LayoutInflater.from(context).inflate(R.layout.pop_my_share, null);
        final SharePopupWindow popupWindow = new SharePopupWindow(
                viewPop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int[] location = new int[2];
        RelativeLayout rl = (RelativeLayout) tv_share.getParent();
        rl.getLocationOnScreen(location);
        // Anchored to the bottom of the share label's parent, at full width.
        popupWindow.showAtLocation(rl,
                Gravity.BOTTOM, 0, rl.getHeight());//基于底部显示

        TextView shareTipTv = viewPop.findViewById(R.id.tv_share_tip);
        // The label still reads the default "share" text only while nothing is picked. Otherwise a
        // red tip names the current choice, and tapping it resets typeShare to 0 and restores the
        // default label.
        if (tv_share.getText().equals(getString(R.string.share))) {
            shareTipTv.setTextColor(getColor_(R.color.c_text));
            shareTipTv.setText(R.string.choose_share);
        } else {
            shareTipTv.setTextColor(getColor_(R.color.red));
            shareTipTv.setText(String.format(getString(R.string.not_share), tv_share.getText()));
        }

        shareTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeShare = 0;
                tv_share.setText(R.string.share);
                popupWindow.dismiss();
            }
        });


        // The SDK is initialized each time the popup opens, before any option can be picked.
        ShareSDK.initSDK(context);

        popupWindow.update();
    }

    /**
     * 标签 选择
     */
    class SharePopupWindow extends BasePopupWindow {
        public SharePopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        @Event(value = {R.id.ll_wx_friend, R.id.ll_sina_blog, R.id.ll_wx_moment, R.id.ll_qq, R.id.ll_qq_qone})
        private void onXClick2(View v) {
            // Each option stores its numeric code in typeShare and shows its name on the label.
            // The code is read only after a screenshot upload succeeds.
            switch (v.getId()) {
                case R.id.ll_wx_moment:
                    typeShare = 2;
                    tv_share.setText(R.string.wx_moments);
                    break;
                case R.id.ll_wx_friend:
                    typeShare = 1;
                    tv_share.setText(R.string.wx_friend);
                    break;
                case R.id.ll_sina_blog:
                    typeShare = 5;
                    tv_share.setText(R.string.sina_blog);
                    break;
                case R.id.ll_qq_qone:
                    typeShare = 3;
                    tv_share.setText(R.string.qq_qzone);
                    break;
                case R.id.ll_qq:
                    typeShare = 4;
                    tv_share.setText(R.string.qq);
                    break;
                default:
                    break;
            }
            dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide transition is applied on every exit path, including cancel and successful
        // submit.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 发布截图
     */
    private void screenshotses() {
        // Notes and screenshots both require non-empty text in et_content; otherwise the user sees
        // a toast and nothing is sent.
        if (TextUtils.isEmpty(et_content.getText())) {
            ToastUtil.showShortText(context, R.string.tips_content_empty);
            return;
        }

        // The loading dialog is dismissed in each success and failure callback below.
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));

        String methodName = null;

        Map<String, String> map = new HashMap<>();
        Map<String, File> mapFile = new HashMap<>();

        shareContent = et_content.getText().toString();
        map.put("videoid", "" + videoId);
        map.put("content", shareContent);

        // Screenshots go as a multipart upload, with the file under "Screenshots[file]" and the
        // playback time as "videotime", to the "screenshots" method.
        if (type == 503) {//截图
            map.put("videotime", "" + nowtime);
            mapFile.put("Screenshots[file]", new File(imagePath));
            methodName = "screenshots";

            httpHelper.request(HttpMethod.POST, methodName, map, mapFile, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    ToastUtil.showShortText(context, R.string.add_success);
                    ShowDialog.getInstance().dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // The response's "url" becomes the link the share methods send.
                        url = jsonObject.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (type == 503) {//截图
                        // The share runs before finish, with the platform chosen in the popup. A
                        // code of 0 means nothing was picked, so nothing is shared.
                        switch (typeShare) {
                            case 0:
                                break;
                            case 1:
                                share_WxFriend();//微信好友
                                break;
                            case 2:
                                wx_moment();//微信朋友圈
                                break;
                            case 3:
                                qzone();//qq空间
                                break;
                            case 4:
                                qq();//qq好友
                                break;
                            case 5:
                                sina_weibo();//新浪微博
                                break;
                            default:
                                break;
                        }
                    }


                    finish();

                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    page--;
                    ShowDialog.getInstance().dismiss();
                }
            });

        } else if (type == 502) {//笔记

            // Notes carry no file, only the video id, the text and the time under "nowtime",
            // posted to "marks".
            map.put("nowtime", "" + nowtime);

            methodName = "marks";

            httpHelper.request(HttpMethod.POST, methodName, map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    ToastUtil.showShortText(context, R.string.add_success);
                    ShowDialog.getInstance().dismiss();

                    finish();

                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    page--;
                    ShowDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * 评论
     */
    private void comment() {
        if (TextUtils.isEmpty(et_content_2.getText())) {
            ToastUtil.showShortText(context, R.string.tips_content_empty);
            return;
        }

        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));

        String methodName = null;

        Map<String, String> map = new HashMap<>();

        map.put("videoid", "" + videoId);
        // Each marker is padded with a space before "凵@" and after "乄". For example, "hi @Tom"
        // with {"12": "Tom"} becomes "hi  凵@Tom凵12乄 ". The last replace collapses "凵@  乄" to a
        // single space.
        String strs = markAtNames().replace("凵@", " 凵@").replace("乄", "乄 ").replace("凵@  乄", "凵@ 乄");
        LogUtil.i("strs " + strs);
        // The marked text is URL-encoded before it goes into the form.
        map.put("content", StringVerifyUtil.toURLEncoded(strs));
        // parentid is present only for replies, so a top-level comment omits the field.
        if (!TextUtils.isEmpty(parentid)) {
            map.put("parentid", parentid);
        }


        methodName = "replays";

        httpHelper.request(HttpMethod.POST, methodName, map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                finish();
                ShowDialog.getInstance().dismiss();
                ToastUtil.showShortText(context, R.string.review_success);

                // Broadcasts VIDEO_COMMENT on the default EventBus so subscribers can react to the
                // new comment.
                EventBus.getDefault().post(new ClickEventBean(ClickEventBean.VIDEO_COMMENT));
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                page--;
                ShowDialog.getInstance().dismiss();
            }
        });

    }

    /**
     * 点击 @
     */
    private void goAt() {
        Intent intent = new Intent(context, SearchActivity.class);
        // Result comes back in onActivityResult under CODE_PERSON with the picked Content.
        intent.putExtra("contact", "");
        startActivityForResult(intent, CODE_PERSON);
    }

    /**
     * One listener is shared by every share method. All three callbacks are empty, so success,
     * error and cancel are not reported to the user.
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    /**
     * 分享QQ空间
     */
    private void qzone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(videoName);
        // QZone gets the title link and text but no image path, unlike the QQ, WeChat and Weibo
        // shares.
        sp.setTitleUrl(url); // 标题的超链接
        sp.setText(shareContent);
        Platform qzone = ShareSDK.getPlatform(context, "QZone");
        qzone.setPlatformActionListener(platformActionListener);
        qzone.share(sp);
    }

    /**
     * 分享 qq 好友
     */
    private void qq() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(videoName);
        sp.setTitleUrl(url); // 标题的超链接
        sp.setText(shareContent);
        sp.setImagePath(imagePath);
        Platform qq = ShareSDK.getPlatform(context, "QQ");
        qq.setPlatformActionListener(platformActionListener);
        qq.share(sp);
    }

    /**
     * 分享朋友圈
     */
    private void wx_moment() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle(videoName);
        sp.setText(shareContent);
        sp.setImagePath(imagePath);
        sp.setUrl(url);

        Platform friend = ShareSDK.getPlatform(context, "WechatMoments");
        friend.setPlatformActionListener(platformActionListener); // 设置分享事件回调
        friend.share(sp);

    }

    /**
     * 分享新浪微博
     */
    private void sina_weibo() {
        Platform platform_sina = ShareSDK.getPlatform(SinaWeibo.NAME);


        System.out.println("platform_sina.isValid()----"
                + platform_sina.isValid());

        // An invalid Weibo session has its stored account removed before sharing.
        if (!platform_sina.isValid()) {
            platform_sina.removeAccount();
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle(videoName);
        sp.setText(shareContent);
        sp.setUrl(url);
        sp.setImagePath(imagePath);

        platform_sina.setPlatformActionListener(platformActionListener); // 设置分享事件回调
        platform_sina.share(sp);
    }

    /**
     * 分享微信好友
     */
    private void share_WxFriend() {


        Platform platform_wxFriend = ShareSDK.getPlatform(this,
                Wechat.NAME);

        Platform.ShareParams sp = new Platform.ShareParams();// 微信使用
        sp.setShareType(4);
        sp.setTitle(videoName); // 标题
        sp.setText(shareContent); // 内容
        sp.setUrl(url); // 链接

        sp.setImagePath(imagePath);

        platform_wxFriend.setPlatformActionListener(platformActionListener); // 设置回调
        platform_wxFriend.share(sp);

    }

    /**
     * 隐藏键盘
     */
    private void goneInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is first requested for et_content, then hidden from that field's window;
        // the hide is the step the 500 ms popup delay waits on.
        inputManager.showSoftInput(et_content, 0);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
