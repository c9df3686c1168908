/*
 * Collects the title, introduction, category, brand and cover image for a recorded video, then
 * publishes it in two stages. The upload SDK sends the video file on a background thread, and the
 * app server then receives the metadata and thumbnail. Once read permission is granted, bindViews2
 * sets up the preview and drawer list. The category drawer walks a tree through
 * requestCategoryData and sideOnclick until a request returns no children, which fixes categoryId.
 * The brand drawer uses getBrandData and needs a chosen category. The camera or album result is
 * copied into coverFile and cropped, and the cropped file becomes the thumbnail that is sent.
 */
package net.valritor.video.ui.video;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letvcloud.sdk.gandalf.BlockCallback;
import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.device.SDCardUtil;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.image.ImageUtils;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.log.LogUtil;
import com.quaravex.android.util.network.NetworkUtils;
import com.quaravex.android.util.toast.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.MyApplication;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.TextViewInfo;
import net.valritor.video.bean.TextViewValueInfo;
import net.valritor.video.ui.me.MyVideoActivity;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.letv.LCUploader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_video)
public class EditVideoActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.fl_bg)
    private FrameLayout bgFl;
    @ViewInject(R.id.iv_thumbnail)
    private ImageView iv_thumbnail;
    @ViewInject(R.id.et_video_name)
    private EditText et_video_name;
    @ViewInject(R.id.tv_category)
    private TextView tv_category;
    @ViewInject(R.id.tv_brand_choice)
    private TextView tv_brand_choice;
    @ViewInject(R.id.et_introduce)
    private EditText et_introduce;

    @ViewInject(R.id.dl_layout_category)
    private DrawerLayout dl_layout_category;
    @ViewInject(R.id.ll_select_category)
    private LinearLayout ll_select_category;
    @ViewInject(R.id.lv_category_list)
    private ListView lv_category_list;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.v_type)
    private View v_type;

    private MyPopupWindow popupWindow;

    private int categoryId = 0;
    private int brandId = 0;

    private static final int MY_PERMISSIONS_REQUEST_DOWNLOAD_READ = 2;

    private File coverFile;

    private String videoTitle;
    private String videoId;
    private String videoPath;
    private String videoThumbnail;
    private String videoUnique;
    private int videoLong;

    private boolean isIntent = false;

    private List<TextViewInfo> textViewArray = new ArrayList<>();
    private List<TextViewValueInfo> viewValueArray = new ArrayList<>();
    private List<TextViewValueInfo> itemViewValueArray = new ArrayList<>();

    private CommonAdapter<TextViewValueInfo> sideAdapter;
    private boolean isClearfirstData = true;
    private boolean isRequest = true;
    private boolean isAddRequest = true;

    /**
     * Views are bound by bindViews2 rather than the base bindViews. On Android 6.0 and later this
     * waits for the read-storage grant, and on older versions it runs at once. The cover file gets
     * a new timestamped name each time the screen opens, so an earlier session's cover is not
     * overwritten.
     */
    @Override
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          initSDcard();
        } else {
            bindViews2();
        }
        if (!new File(Constant.DEFAULT_FOLDER).exists()) {
            new File(Constant.DEFAULT_FOLDER).mkdirs();
        }
        coverFile = new File(Constant.DEFAULT_FOLDER + System.currentTimeMillis() + "_thumbnail.png");
    }

    /**
     * 初始化获取内存卡读写权限
     */
    private void initSDcard() {
        // When the permission is already held, the views are bound right away. Otherwise binding
        // is deferred to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_DOWNLOAD_READ);
        }else {
            bindViews2();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_DOWNLOAD_READ:
                // A denied or cancelled request leaves grantResults empty or not granted, and the
                // screen then closes rather than binding views that read the video file.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bindViews2();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void bindViews() {
    }

    /**
     * Used instead of bindViews()
     */
    public void bindViews2() {
        // The preview frame is half the screen width and one third of it tall, so a 720 px screen
        // gives 360 by 240. The (int) cast applies to d before multiplying, so a density of 2.75
        // gives margins of 40 and 50 px.
        float d = DeviceUtil.getDensity(context);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(MyApplication.screenW * 180 / 360, MyApplication.screenW * 120 / 360, 1);
        ll.setMargins(0, (int) d * 20, 0, (int) d * 25);
        bgFl.setLayoutParams(ll);
        // The video_path extra is required. The default thumbnail is assumed to sit next to the
        // video with the .mp4 part of the path changed to .png, and it is replaced only after a
        // cover has been cropped.
        videoPath = getIntent().getStringExtra("video_path");
        videoThumbnail = videoPath.replace(".mp4", ".png");
        videoLong = getIntent().getIntExtra("video_long", 0);
        titleTv.setText(R.string.submit_to);
        Bitmap bitmap = VideoUtil.createVideoThumbnail(videoPath, 300, 200, MediaStore.Images.Thumbnails.MINI_KIND);
        iv_thumbnail.setImageBitmap(bitmap);

        sideAdapter = new CommonAdapter<TextViewValueInfo>(context, itemViewValueArray, R.layout.item_category_side) {
            @Override
            public void convert(ViewHolder helper, TextViewValueInfo item, int position) {
                TextView view = helper.getView(R.id.tv_item);
                view.setText(item.getName());
            }
        };
        lv_category_list.setAdapter(sideAdapter);
        // The drawer list holds either category rows or brand rows. Brand rows carry a level of 1
        // or more set by getBrandData, while category rows are built without a level.
        lv_category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextViewValueInfo info = itemViewValueArray.get(position);
                if (info.getLevel() > 0) {
                    tv_brand_choice.setText(info.getName());
                    brandId = info.getId();
                    // Brand rows of type 1 are final picks and close the drawer; other types load
                    // the next level in their place, asking for type 1 below the first level and
                    // type 0 deeper down.
                    if (info.getType() != 1) {
                        itemViewValueArray.clear();
                        if (info.getLevel() > 1) {
                            // Level trace: the drawer opens with getBrandData(2, categoryId, 1).
                            // Tapping a level-1 row loads getBrandData(1, id, 2), and tapping a
                            // level-2 row loads getBrandData(0, id, 3).
                            getBrandData(0, info.getId(),info.getLevel() + 1);
                        } else {
                            getBrandData(1, info.getId(),info.getLevel() + 1);
                        }
                    } else {
                        dl_layout_category.closeDrawer(ll_select_category);
                    }
                }else {
                    // isRequest is false while a category request is in flight, so taps made
                    // during a load are ignored.
                    if (isRequest) {
                        sideOnclick(position);
                    }
                }
            }
        });
    }

    @Event({R.id.ib_back, R.id.fl_bg, R.id.ll_equipment_category,
            R.id.ll_brand_choice, R.id.tv_submit, R.id.iv_exit})
    private void onXClick2(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                cancelEdit();
                break;
            case R.id.fl_bg:
                changeCover();
                break;
            // Each open of the category drawer starts from the root: the breadcrumb, the
            // accumulated rows and the shown rows are all emptied before categories/0 is requested
            // at depth 0.
            case R.id.ll_equipment_category:
                if (!isIntent) {
                    goneInputMethod();
                    textViewArray.clear();
                    viewValueArray.clear();
                    itemViewValueArray.clear();
                    sideAdapter.notifyDataSetChanged();
                    dl_layout_category.openDrawer(ll_select_category);
                    tv_type.setText(R.string.type);
                    v_type.setVisibility(View.VISIBLE);
                    requestCategoryData(0, 0);
                }
                break;
            case R.id.ll_brand_choice:
                // Brands belong to a category, so the brand drawer only opens after a category
                // leaf has set categoryId.
                if (!isIntent && categoryId != 0) {
                    goneInputMethod();
                    itemViewValueArray.clear();
                    v_type.setVisibility(View.GONE);
                    tv_type.setText(R.string.brand);
                    dl_layout_category.openDrawer(ll_select_category);
                    getBrandData(2,categoryId,1);
                }
                break;
            // The field checks happen in Upload, so this tap may only show a toast.
            case R.id.tv_submit:
                Upload(videoPath);
                break;

            case R.id.iv_exit:
                //设置导航栏关闭
                dl_layout_category.closeDrawer(ll_select_category);
                break;
        }
    }

    private void cancelEdit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.to_cancel_edit);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void changeCover() {
        View viewPop = LayoutInflater.from(context).inflate(R.layout.pop_choose_picture, null);
        popupWindow = new MyPopupWindow(viewPop, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(titleTv,
                Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();
    }

    /**
     * Hides the soft keyboard from the introduction field's window before a drawer opens.
     */
    private void goneInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) et_introduce.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et_introduce, 0);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(et_introduce.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A row's type is its depth in the category tree. When it is not deeper than the levels on the
     * breadcrumb, its name goes on the breadcrumb and the next depth is loaded; clearing
     * isClearfirstData stops the second branch from also running for the same tap.
     */
    private void sideOnclick(int position) {
        try {
            TextViewValueInfo tInfo = itemViewValueArray.get(position);
            if (tInfo.getType() <= textViewArray.size()) {
                isClearfirstData = false;
                TextViewInfo info = new TextViewInfo();
                info.setTextViewName(tInfo.getName());
                textViewArray.add(info);
                setClickTagAndUpdateSlidingView(position);
                requestCategoryData(tInfo.getType() + 1, tInfo.getId());
            }
            if (isClearfirstData) {
                setClickTagAndUpdateSlidingView(position);
                requestCategoryData(lv_category_list.getChildCount(), tInfo.getId());
            }
        } catch (Exception e) {
        }
    }

    private void setClickTagAndUpdateSlidingView(int position) {
        String name = itemViewValueArray.get(position).getName();
        TextViewInfo info = new TextViewInfo();
        info.setTextViewName(name);
    }

    /**
     * Loads the children of id and tags them with the depth type. viewValueArray keeps every row
     * fetched since the drawer opened, and only those whose type equals this depth are copied into
     * the shown list. The list is disabled and isRequest cleared until a callback arrives. An
     * empty answer means id is a leaf: the drawer closes, the breadcrumb is shown and id becomes
     * categoryId.
     */
    private void requestCategoryData(final int type,final int id) {
        if (viewValueArray != null) {
            isRequest = false;
            itemViewValueArray.clear();
            lv_category_list.setEnabled(false);
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            httpHelper.request(HttpMethod.GET, "categroys/" + id, map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String t) {
                    List<TextViewValueInfo> list = JsonUtil.convertJsonToList(t, TextViewValueInfo.class);
                    if (list != null) {
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                TextViewValueInfo info = new TextViewValueInfo();
                                info.setType(type);
                                info.setName(list.get(i).getName());
                                info.setIsSelected(false);
                                info.setIcon(list.get(i).getIcon());
                                info.setId(list.get(i).getId());
                                viewValueArray.add(info);
                            }
                            for (int s = 0; s < viewValueArray.size(); s++) {
                                if (viewValueArray.get(s).getType() == type) {
                                    itemViewValueArray.add(viewValueArray.get(s));
                                }
                            }
                            lv_category_list.setEnabled(true);
                            sideAdapter.notifyDataSetChanged();
                            isRequest = true;
                            if (!isClearfirstData) {
                                isClearfirstData = true;
                            }
                        } else {
                            isRequest = true;
                            lv_category_list.setEnabled(true);
                            dl_layout_category.closeDrawer(ll_select_category);
                            String selectedCategory = "";
                            // The breadcrumb names are joined with ">", so ["Camera", "Lens"] is
                            // shown as "Camera>Lens".
                            for (int x = 0; x < textViewArray.size(); x++) {
                                if (x == 0) {
                                    selectedCategory = textViewArray.get(x).getTextViewName();
                                } else {
                                    selectedCategory = selectedCategory + ">" + textViewArray.get(x).getTextViewName();
                                }
                            }
                            tv_category.setText(selectedCategory);
                            categoryId = id;
                        }
                    }
                }

                @Override
                public void onLoading(long count, long current) {
                    isRequest = true;
                    lv_category_list.setEnabled(true);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    isRequest = true;
                    lv_category_list.setEnabled(true);
                }
            });
        }

    }

    /**
     * Fetches brand rows under sorts/{id} with the type as a query parameter. Each row gets the
     * given level so the click listener treats it as a brand. Rows are appended to the shown list,
     * so callers clear it first. An empty answer or a failure leaves the list unchanged.
     */
    private void getBrandData(int type, int id, final int level){
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("type",""+type);
        httpHelper.request(HttpMethod.GET, "sorts/"+id, map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                List<TextViewValueInfo> list = JsonUtil.convertJsonToList(t, TextViewValueInfo.class);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        TextViewValueInfo textViewValueInfo = list.get(i);
                        textViewValueInfo.setLevel(level);
                    }
                    itemViewValueArray.addAll(list);
                    sideAdapter.notifyDataSetChanged();
                }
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
     * The checks run in order: title, introduction, then category. Only the first missing field is
     * reported. When all are present, a loading dialog is shown and the SDK upload runs off the UI
     * thread, because tryUpload blocks.
     */
    protected void Upload(final String filePath) {
        if (TextUtils.isEmpty(et_video_name.getText().toString())) {
            ToastUtil.showLongText(context, R.string.imput_video_name);
        } else {
            videoTitle = et_video_name.getText().toString();
            if (TextUtils.isEmpty(et_introduce.getText())) {
                ToastUtil.showShortText(context, R.string.tips_input_video_explain);
            } else {
                if (categoryId == 0) {
                    ToastUtil.showShortText(context, R.string.qtxsblb);
                } else {
                    if (isAddRequest) {
                        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
                        new Thread(new Runnable() {
                            public void run() {
                                initUpload(filePath);
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * handleInit stores the video id and unique key that uploadVideo later sends to the app
     * server. Only a completion code of 0 moves on to that second request. Any other code shows
     * the SDK message and drops the loading dialog.
     */
    private void initUpload(String filePath) {
        LCUploader lc = LCUploader.create(Constant.LETV_APPKEY, Constant.LETV_APPSECRET);
        BlockCallback bcb = new BlockCallback() {
            public void handleInit(String strToken) {
                try {
                    JSONObject obj = new JSONObject(strToken);
                    videoId = obj.getString("video_id");
                    videoUnique = obj.getString("video_unique");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.i("letv handleInit>>>" + strToken);
            }

            public void handleComplete(final int code, final String message) {
                LogUtil.i("letv handleComplete>>>" + message);
                System.out.println(String.format("%d, %s", code, message));
                // LCUploader calls back on its own threads; the screen is changed on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (code == 0) {
                            uploadVideo();
                        } else {
                            ToastUtil.showLongText(context,message);
                            ShowDialog.getInstance().dismiss();
                        }
                    }
                });
            }

            public void handleProgress(double progress, double rate) {
                System.out.println(String.format("%f, %f", progress, rate));
            }
        };
        // When no local IP is found, a fixed private address is passed instead, so tryUpload
        // always gets a non-empty IP string.
        String ipStr = NetworkUtils.getIP();
        if (TextUtils.isEmpty(ipStr)) {
            ipStr = "192.168.253.2";
        }
        lc.tryUpload(filePath, ipStr, "0", bcb);
    }

    /**
     * Posts the SDK identifiers, duration, introduction, category, brand and title, with the
     * thumbnail as the multipart part "Video[file]". A brand of 0 is sent when none was picked. On
     * success the user is taken to their video list and this screen closes.
     */
    private void uploadVideo() {
        ShowDialog.getInstance().showActivityAnimation(context);
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        Map<String, File> mapFile = new HashMap<>();
        map.put("videounique", videoUnique);
        map.put("videoid", videoId);
        map.put("time", videoLong + "");
        map.put("introduce", et_introduce.getText().toString());
        map.put("categroy_id", categoryId + "");
        map.put("trademark_id", brandId + "");
        map.put("title", videoTitle);

        mapFile.put("Video[file]", new File(videoThumbnail));

        httpHelper.request(HttpMethod.POST, "videos", map, mapFile,new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                ToastUtil.showShortText(context,R.string.tips_upload_success);
                ShowDialog.getInstance().dismiss();
                Intent intent = new Intent(context,MyVideoActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoading(long count, long current) {}

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showLongText(context,strMsg);
                ShowDialog.getInstance().dismiss();
            }
        });
    }


    /**
     * The cover-picker popup. Every button, including cancel, dismisses it after its action.
     */
    class MyPopupWindow extends BasePopupWindow {
        public MyPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        @Event({R.id.btn_photograph, R.id.btn_album, R.id.btn_cancel})
        private void onXClick2(View v) {
            switch (v.getId()) {
                case R.id.btn_photograph:
                    // The camera writes into coverFile, which onActivityResult then reads for
                    // request code 1.
                    ImageUtils.toCamera(context, coverFile, Constant.DEFAULT_FOLDER);
                    break;
                case R.id.btn_album:
                    ImageUtils.toAlbum(context, Constant.DEFAULT_FOLDER);
                    break;
                case R.id.btn_cancel:
                    break;
            }
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request codes: 1 is the camera, 0 the album and 2 the crop.
            if (requestCode == 1) {// 系统相机返回
                try {
                    int angle = ImageUtils.readPictureDegree(coverFile.getAbsolutePath());
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Decodes at a quarter of the width and height, so a 4000 by 3000 photo
                    // becomes 1000 by 750. The image is then rotated by its recorded orientation
                    // and rewritten as a PNG over coverFile before cropping.
                    bitmapOptions.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath(), bitmapOptions);
                    bitmap = ImageUtils.rotaingImageView(angle, bitmap);
                    FileOutputStream out = new FileOutputStream(coverFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                    //裁剪图片
                    cropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 0) {// 手机相册返回
                try {
                    Uri uri = data.getData();

                    String yuanPath;
                    // The file path is read from the row's data column; without a cursor or a
                    // row the path is resolved from the URI.
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        yuanPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    } else {
                        yuanPath = SDCardUtil.getImageAbsolutePath(context, uri);
                    }
                    if (cursor != null) cursor.close();
                    // The picked image is copied byte for byte into coverFile in 2 KB chunks, so
                    // the crop always works on the app's own file and never on the gallery
                    // original.
                    File oldFile = new File(yuanPath);
                    InputStream inStream = new FileInputStream(oldFile); //读入原文件
                    FileOutputStream fs = new FileOutputStream(coverFile);
                    byte[] buffer = new byte[2048];
                    int byteread;
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                    //裁剪图片
                    cropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 2) {// 裁剪图片返回
                try {
                    // The memory cache is skipped because coverFile keeps the same path after each
                    // crop, and a cached bitmap would show the old cover. From here on,
                    // uploadVideo sends this file as the thumbnail.
                    ImageOptions options = new ImageOptions.Builder()
                            .setUseMemCache(false)
                            .build();
                    ImageHelper.load(iv_thumbnail, coverFile.getAbsolutePath(), options);
                    videoThumbnail = coverFile.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the system crop activity for a square 200 by 200 image written back over coverFile. The
     * result arrives in onActivityResult with request code 2.
     */
    public void cropImage() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(coverFile), "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(coverFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);
    }
}
