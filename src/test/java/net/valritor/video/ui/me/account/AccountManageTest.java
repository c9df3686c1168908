/*
 * Drives the profile and name screens through Robolectric against the test's `server`, checking
 * both what the screens show and what the server stores after a save. `openProfile` logs in, opens
 * `MainActivity`, switches to the Me tab and opens the profile, then waits for the user and the
 * address count to load. `answer` plays the device's camera or crop screen: it takes the next
 * intent started for a result, writes a red PNG to that intent's `EXTRA_OUTPUT` path and sends
 * `RESULT_OK` back. The two avatar tests register `MediaStoreStandIn` as the media store, so an
 * album pick resolves to the temp file in `picked`.
 */
package net.valritor.video.ui.me.account;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.utils.SharePreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile (AccountManageActivity) and its fields (ModifyNameActivity), from the Me tab. */
public class AccountManageTest extends AppTest {

    /**
     * Set by `openProfile`; the first test pauses and later restarts this controller to check that
     * the Me tab picks up the saved name and icon when it resumes.
     */
    private ActivityController<MainActivity> main;

    /** The album's one picture. */
    private static File picked;

    /**
     * The device's media store as far as a camera intent needs it: a scanned file keeps its own Uri; and the
     * album's picture, its file's path in the DATA column.
     */
    public static class MediaStoreStandIn extends Provider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Ignores the Uri, projection, selection and order, and always returns the same single
         * row, so `picked` must be set before any query reaches here or `getName` throws a
         * NullPointerException.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA});
            // The id 7 matches the content Uri that the album test hands back as the picked image.
            c.addRow(new Object[]{7, picked.getName(), picked.getPath()});
            return c;
        }
    }

    /**
     * Leaves `main` set to the running `MainActivity`, which the tests use later.
     */
    private AccountManageActivity openProfile() throws Exception {
        logIn();
        // One ad only: the home tab's carousel then stays still. (Its fling never ends under Robolectric,
        // whose clock stands while messages keep coming.)
        server.table("ads").remove(1);
        // `setup()` runs create, start and resume, so the tab views exist before they are tapped.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get().findViewById(R.id.rb_main_me));
        TextView name = main.get().findViewById(R.id.tv_user_name);
        // The user loads asynchronously, so the test polls until the Me tab shows the server
        // user's nickname.
        waitUntil("the Me tab's user", () -> "演示用户".equals(name.getText().toString()));
        tap(main.get().findViewById(R.id.tv_account_management));
        AccountManageActivity account = openNext(main.get());
        TextView addresses = account.findViewById(R.id.tv_addressSet);
        // Waiting for "1个地址" lets the address load finish first, so it cannot race with the taps
        // and assertions that follow.
        waitUntil("the address count", () -> "1个地址".equals(addresses.getText().toString()));
        return account;
    }

    /** What the device's camera or crop screen does: writes a picture where the intent says. */
    private static File answer(Activity activity, String action, int size) throws Exception {
        // This consumes the oldest pending request, so two calls answer the capture request first
        // and then the crop request.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        File out = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Capture is answered at 800 pixels and crop at 200; only the crop's file is later
        // compared with the upload.
        Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // The result carries no data, so the activity has to read the picture from the
        // `EXTRA_OUTPUT` file it chose itself.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        return out;
    }

    @Test
    public void newAvatarAndNicknameAreSavedAndTheMeTabShowsThem() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        AccountManageActivity account = openProfile();
        tap(account.findViewById(R.id.ll_head));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_photograph));
        answer(account, MediaStore.ACTION_IMAGE_CAPTURE, 800);
        File cropped = answer(account, "com.android.camera.action.CROP", 200);
        ImageView preview = account.findViewById(R.id.iv_head_img);
        waitUntil("the cropped picture's preview", () -> preview.getDrawable() != null);

        tap(account.findViewById(R.id.ll_nickname));
        ModifyNameActivity modify = openNext(account);
        ((EditText) modify.findViewById(R.id.et_modNickname)).setText("小维");
        tap(modify.findViewById(R.id.tv_other));
        // The name screen closes on its confirm button and the profile shows the new nickname at
        // once; only `tv_save` writes to the server.
        assertTrue(modify.isFinishing());
        assertEquals("小维", ((TextView) account.findViewById(R.id.tv_nickNameSet)).getText().toString());

        // `MainActivity` is sent to the background while the profile saves, so the resume at the
        // end tests its refresh.
        main.pause().stop();
        tap(account.findViewById(R.id.tv_save));
        JSONObject user = server.find("users", "id", "1");
        // The icon starts out empty and is set only when the upload completes, which comes after
        // the profile save.
        waitUntil("the avatar upload", () -> !user.getString("icon").isEmpty());
        assertEquals("小维", user.getString("nickname"));
        assertTrue(account.isFinishing());
        String icon = user.getString("icon");
        // The last path segment of the stored icon is the upload's key; its bytes must equal the
        // 200-pixel crop, not the capture.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.uploads.get(icon.substring(icon.lastIndexOf('/') + 1)));

        main.start().resume();
        TextView name = main.get().findViewById(R.id.tv_user_name);
        waitUntil("the Me tab's new name", () -> "小维".equals(name.getText().toString()));
        // The locally stored user info must hold the same icon as the server.
        assertEquals(icon, SharePreUtils.getUserInfo(main.get()).getIcon());
    }

    @Test
    public void anAlbumPictureIsCroppedAndAFailedAvatarUploadSaysSo() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        AccountManageActivity account = openProfile();
        tap(account.findViewById(R.id.ll_head));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_album));
        ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        picked = File.createTempFile("album", ".png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // Peeks without consuming, so `answer` can still take the same crop request; its input Uri
        // must name a copy holding the album file's bytes.
        Uri copy = shadowOf(account).peekNextStartedActivityForResult().intent.getData();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy.getPath()).toPath()));
        answer(account, "com.android.camera.action.CROP", 200);

        JSONObject user = server.find("users", "id", "1");
        user.put("sex", "2"); // changed elsewhere meanwhile; the save puts back the profile's own
        tap(account.findViewById(R.id.tv_save));
        // Polls up to 500 × 20 ms, about 10 s, for the profile save to put sex back to "1"; it
        // does not fail by itself when time runs out.
        for (int i = 0; i < 500 && !"1".equals(user.getString("sex")); i++) {
            Thread.sleep(20);
        }
        server.tokens.clear(); // the session ends meanwhile: the avatar's upload that follows the save is refused
        waitUntil("the failure", () -> account.getString(R.string.tips_modify_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The refused upload leaves the server's icon empty.
        assertTrue(user.getString("icon").isEmpty());
    }

    @Test
    public void genderAndSignatureShowOnTheProfileAndAnEmptyOneIsRefused() throws Exception {
        AccountManageActivity account = openProfile();
        TextView sex = account.findViewById(R.id.tv_sexSet);
        // The logged-in user starts as male.
        assertEquals(account.getString(R.string.male), sex.getText().toString());
        tap(account.findViewById(R.id.ll_gender));
        ModifyNameActivity modify = openNext(account);
        // The gender screen has no confirm step: tapping "woman" alone updates the profile.
        tap(modify.findViewById(R.id.ll_sex_woman));
        assertEquals(account.getString(R.string.female), sex.getText().toString());

        tap(account.findViewById(R.id.ll_signature));
        modify = openNext(account);
        EditText sign = modify.findViewById(R.id.et_modSign);
        sign.setText("");
        tap(modify.findViewById(R.id.tv_other));
        // An empty signature is refused with a toast, and the screen stays open.
        assertEquals(modify.getString(R.string.tips_content_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        sign.setText("爱修电器");
        tap(modify.findViewById(R.id.tv_other));
        assertEquals("爱修电器", ((TextView) account.findViewById(R.id.tv_signSet)).getText().toString());

        tap(account.findViewById(R.id.tv_save));
        JSONObject user = server.find("users", "id", "1");
        // Female is saved as "2"; the nickname, which was not edited, keeps its server value.
        waitUntil("the saved profile", () -> "2".equals(user.getString("sex")));
        assertEquals("爱修电器", user.getString("signature"));
        assertEquals("演示用户", user.getString("nickname"));
    }

    @Test
    public void loggedOutTheProfileOpensLoginAndFillsAfterIt() throws Exception {
        // Built without `logIn`, so during setup the profile starts the login screen for a result
        // instead of loading a user.
        AccountManageActivity account = Robolectric.buildActivity(AccountManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountManageActivity.class)).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(account).getNextStartedActivityForResult();
        assertEquals("net.valritor.video.ui.login.LoginActivity", login.intent.getComponent().getClassName());
        logIn();
        // The login result (code 10, with `isLogin` true) arrives after logging in: the nickname
        // fills at once, and the address count follows asynchronously.
        shadowOf(account).receiveResult(login.intent, 10, new Intent().putExtra("isLogin", true));
        assertEquals("演示用户", ((TextView) account.findViewById(R.id.tv_nickNameSet)).getText().toString());
        TextView addresses = account.findViewById(R.id.tv_addressSet);
        waitUntil("the address count", () -> "1个地址".equals(addresses.getText().toString()));
    }
}
