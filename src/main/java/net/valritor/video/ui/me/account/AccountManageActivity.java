/*
 * Shows and edits the user's profile: nickname, gender, signature, address count and avatar. Field
 * edits open ModifyNameActivity, and edited values come back through setDate on the interface this
 * screen publishes in the static setDateAble field. setDate turns gender labels back into the
 * codes "0", "1" or "2". The avatar is built in one working file: camera or album output is
 * written into it, cropped in place, shown, and uploaded once submit's PUT to users/0 succeeds.
 * With no stored login, LoginActivity is opened and the screen fills in when result code 10 comes
 * back.
 */
package net.valritor.video.ui.me.account;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravex.android.util.device.SDCardUtil;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.image.ImageUtils;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.base.MyApplication;
import net.valritor.video.bean.Address;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.ui.login.LoginActivity;
import net.valritor.video.ui.me.MeFragment;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.SharePreUtils;

import org.xutils.http.HttpMethod;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account_manage)
public class AccountManageActivity extends BaseActivity implements ModifyNameActivity.SetDateAble {

    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.iv_head_img)
    private ImageView iv_head_img;
    @ViewInject(R.id.tv_nickNameSet)
    private TextView tv_nickNameSet;
    @ViewInject(R.id.tv_sexSet)
    private TextView tv_sexSet;
    @ViewInject(R.id.tv_signSet)
    private TextView tv_signSet;
    @ViewInject(R.id.tv_addressSet)
    private TextView addressSetTv;
    @ViewInject(R.id.ll_head)
    private LinearLayout ll_head;

    /**
     * Current profile values. userSex holds the code that submit sends, not the label shown: "1"
     * for male, "2" for female, anything else for secrecy.
     */
    private String userNickName;
    private String userSex;
    private String userSign;
    /**
     * Extra key under which a MOD_* flag is sent; setDate switches on the same three flags.
     */
    public static final String SETFLAG = "set_flag";
    public static final int MOD_NICKNAME_FLAG = 0x2501;
    public static final int MOD_SEX_FLAG = 0x2502;
    public static final int MOD_SIGN_FLAG = 0x2503;
    public static ModifyNameActivity.SetDateAble setDateAble;
    private MyPopupWindow popupWindow;
    /**
     * Working avatar file: the camera target, the album copy's destination, the crop output and
     * the upload source. init fixes only its name, so it exists only after one of those steps
     * writes it, which is what submit checks.
     */
    private File file;

    @Override
    public void init() {
        titleTv.setText(getText(R.string.account_management));
        // Published before any edit screen can be opened, so setDate calls reach this instance.
        setDateAble = this;
        //检查是否存在文件夹,没有就重新创建
        if (!new File(Constant.DEFAULT_FOLDER).exists())
            new File(Constant.DEFAULT_FOLDER).mkdirs();
        // The name is DEFAULT_FOLDER followed by a millisecond count and "_photo.png", so each
        // opening of the screen gets a fresh name.
        file = new File(Constant.DEFAULT_FOLDER + System.currentTimeMillis() + "_photo.png");
    }

    @Override
    public void bindViews() {
        // Sizes scale with screen width against a 360-wide design: with screenW 1080 the avatar is
        // 225 px square and the header 360 px tall.
        LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(MyApplication.screenW * 75 / 360, MyApplication.screenW * 75 / 360);
        iv_head_img.setLayoutParams(ll1);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.screenW * 120 / 360);
        ll_head.setLayoutParams(ll2);

        if (SharePreUtils.isLogin(context)) {
            setUserInfo();
        } else {
            // Login is launched for a result; onActivityResult refills the screen when result code
            // 10 comes back.
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type", 5);
            startActivityForResult(intent, 1);
        }
    }

    private void setUserInfo() {
        // The address count is fetched from the server each time; every other field comes from the
        // locally stored user info.
        setAddressInfo();
        UserInfo userInfo = SharePreUtils.getUserInfo(context);
        userNickName = userInfo.getNickname();
        userSex = userInfo.getSex();
        userSign = userInfo.getSignature();
        if (userNickName != null) {
            tv_nickNameSet.setText(userNickName);
        }
        // The constant comes first in each comparison, so a null sex falls through to secrecy.
        if ("1".equals(userSex)) {
            tv_sexSet.setText(getText(R.string.male));
        } else if ("2".equals(userSex)) {
            tv_sexSet.setText(R.string.female);
        } else {
            tv_sexSet.setText(R.string.secrecy);
        }
        if (userSign != null) {
            tv_signSet.setText(userSign);
        }
        ImageHelper.load(context, iv_head_img, userInfo.getIcon());

    }

    @Event(value = {R.id.ll_head, R.id.ll_nickname, R.id.ll_gender, R.id.ll_signature, R.id.ll_address, R.id.ib_back, R.id.tv_save})
    private void onXClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head:
                changeIcon();
                break;
            case R.id.ll_nickname:
                // Each edit screen is started without a result; the new value comes back through
                // setDate.
                Intent intent = new Intent(this, ModifyNameActivity.class);
                intent.putExtra(SETFLAG, MOD_NICKNAME_FLAG);
                intent.putExtra("name", userNickName);
                startActivity(intent);
                break;
            case R.id.ll_gender:
                Intent intent2 = new Intent(this, ModifyNameActivity.class);
                intent2.putExtra(SETFLAG, MOD_SEX_FLAG);
                intent2.putExtra("sex", userSex);
                startActivity(intent2);
                break;
            case R.id.ll_signature:
                Intent intent3 = new Intent(this, ModifyNameActivity.class);
                intent3.putExtra(SETFLAG, MOD_SIGN_FLAG);
                intent3.putExtra("sign", userSign);
                startActivity(intent3);
                break;
            case R.id.ll_address:
                Intent intent4 = new Intent(this, AddressManageActivity.class);
                startActivity(intent4);
                break;
            case R.id.tv_save:
                submit();

                break;
            case R.id.ib_back:
                this.finish();
                break;
        }
    }

    /**
     * Popup with camera, album and cancel buttons. Every button, cancel included, dismisses it
     * after acting.
     */
    class MyPopupWindow extends BasePopupWindow {

        public MyPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        @Event(value = {R.id.btn_photograph, R.id.btn_album, R.id.btn_cancel})
        private void onXClick2(View v) {
            switch (v.getId()) {
                case R.id.btn_photograph:
                    // The camera capture is given the working file as its target.
                    ImageUtils.toCamera(context, file, Constant.DEFAULT_FOLDER);
                    break;
                case R.id.btn_album:
                    ImageUtils.toAlbum(context, Constant.DEFAULT_FOLDER);
                    break;
            }
            popupWindow.dismiss();
        }
    }

    private void changeIcon() {
        View viewPop = LayoutInflater.from(context).inflate(R.layout.pop_choose_picture, null);
        popupWindow = new MyPopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(titleTv, Gravity.BOTTOM, 0, 0);
        // The animation style is set after the popup is showing, so update() is needed for it to
        // take effect.
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();


    }

    private void uploadHeadIcon(String imgPath) {
        // The loading dialog stays up until a callback dismisses it. An exception while building
        // the request only shows the failure toast.
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        try {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, File> param = new HashMap<>();
            // The picture is sent under the parameter "User[file]", with an empty map of text
            // fields.
            param.put("User[file]", new File(imgPath));
            httpHelper.request(HttpMethod.POST, "uploads", new HashMap<String, String>(), param, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String t) {
                    ToastUtil.showShortText(context, R.string.tips_modify_success);
                    ShowDialog.getInstance().dismiss();
                    popupWindow.dismiss();
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    ShowDialog.getInstance().dismiss();
                    ToastUtil.showShortText(context, getText(R.string.tips_modify_failed));
                }
            });
        } catch (Exception e) {
            ToastUtil.showShortText(context, getText(R.string.tips_modify_failed));
        }
    }

    private void setAddressInfo() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        httpHelper.request(HttpMethod.GET, "addresses", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // Dismisses the shared loading dialog, both here and on each progress report.
                ShowDialog.getInstance().dismiss();

                List<Address> list = JsonUtil.convertJsonToList(res, Address.class);
                // The count is the length of the parsed list; for example, two addresses show
                // "2个地址".
                int addressCount = list.size();

                addressSetTv.setText(addressCount + "个地址");

            }

            @Override
            public void onLoading(long count, long current) {
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }


        });

    }

    private void submit() {
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // The nickname is read back from its label, where setDate puts edits, and trimmed. The
        // signature is sent as shown, untrimmed, and sex as its code.
        userNickName = tv_nickNameSet.getText().toString().trim();
        map.put("nickname", userNickName);
        map.put("signature", tv_signSet.getText().toString());
        map.put("sex", userSex);

        httpHelper.request(HttpMethod.PUT, "users/0", map, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String res) {
                // After the profile is saved, the avatar upload sends the picture at file's path,
                // if one was taken or chosen. finish follows immediately, so the upload callbacks
                // run after this screen is closing.
                if (file.exists()) {
                    uploadHeadIcon(file.getAbsolutePath());
                }
                ShowDialog.getInstance().dismiss();
                ToastUtil.showShortText(context, getText(R.string.tips_modify_success));
                MeFragment.ISUPDATEUSER = true;
                finish();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
                ToastUtil.showShortText(context, getText(R.string.tips_modify_failed));

            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10) {//登录页返回(LoginActivity 的结果码)
            setUserInfo();
        }
        if (resultCode == RESULT_OK) {//是否选择，没选择就不会继续
            if (requestCode == 1) {//拍照完成回调
                try {
                    //压缩图片
                    int angle = ImageUtils.readPictureDegree(file.getAbsolutePath());
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inSampleSize = 4;//宽高设为原来的四分之一
                    // For example, a 4000×3000 photo decodes to 1000×750.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
                    bitmap = ImageUtils.rotaingImageView(angle, bitmap);
                    FileOutputStream out = new FileOutputStream(file);
                    // The reduced, rotated image overwrites the original in file. PNG is lossless,
                    // so the quality value 90 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                    cropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 0) {//相册完成回调
                try {
                    String yuanPath;
                    Uri uri = data.getData();
                    //Android多媒体数据库的封装接口
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The image's file path is read from the media store's DATA column.
                        yuanPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    } else {
                        //从文件中选择照片
                        yuanPath = SDCardUtil.getImageAbsolutePath(context, uri);
                    }
                    if (cursor != null) cursor.close();
                    //文件流处理
                    File oldFile = new File(yuanPath);
                    InputStream inStream = new FileInputStream(oldFile);
                    FileOutputStream fs = new FileOutputStream(file);
                    int byteread = 0;
                    byte[] buffer = new byte[2048];
                    // Copies the picked image into file in 2048-byte chunks, so the crop step
                    // overwrites the app's copy and leaves the album original untouched.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                    cropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {//裁剪图片完成回调
                try {
                    //获取裁剪后的图片，并显示出来
                    ImageOptions options = new ImageOptions.Builder().setUseMemCache(false).build();
                    ImageHelper.load(iv_head_img, file.getAbsolutePath(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //裁剪图片
    public void cropImage() {
        // The crop reads from and writes to the same file, so the 200×200 square result replaces
        // the working image. Request code 2 sends the result to the branch that displays it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//XY的比例，四舍五入取整
        intent.putExtra("aspectY", 1);//裁剪区的比例，四舍五入取整
        intent.putExtra("outputX", 200);//导出图片的宽
        intent.putExtra("outputY", 200);//导出图片的高
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);//关闭人脸识别
        intent.putExtra("output", Uri.fromFile(file));//输出路径
        intent.putExtra("outputFormat", "JPEG");//输出格式
        startActivityForResult(intent, 2);
    }

    @Override
    public void setDate(int flag, CharSequence data) {
        switch (flag) {
            case MOD_NICKNAME_FLAG:
                tv_nickNameSet.setText(data);
                break;
            case MOD_SEX_FLAG:
                tv_sexSet.setText(data);
                if (getText(R.string.secrecy).toString().equals(data)) {
                    userSex = "0";
                } else if (getText(R.string.male).toString().equals(data)) {
                    userSex = "1";
                } else {
                    userSex = "2";
                }

                break;
            case MOD_SIGN_FLAG:
                tv_signSet.setText(data);
                break;
        }

    }

}
