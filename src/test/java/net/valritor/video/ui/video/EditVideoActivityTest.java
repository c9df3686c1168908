/*
 * Robolectric tests of the video editor, opened before each test by openEditor with a planted
 * 95-second clip, as My videos would send it. Helpers drive the screen: tap waits out xUtils'
 * click throttle, type fills a field, pick chooses a row in the category or brand drawer, and
 * answerPicture acts as the crop app by writing a PNG to the requested output. The tests cover a
 * full submit checked against the fake server's stored video and uploads, a gallery picture
 * reached through a content URI, an empty title, an upload the cloud refuses, and the confirmation
 * on back.
 */
package net.valritor.video.ui.video;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.me.MyVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit and upload: title, intro, category, brand and cover; submit uploads the file to LeCloud, then posts the video. */
public class EditVideoActivityTest extends AppTest {

    /**
     * The planted clip; the submit test compares its bytes with the upload.
     */
    private File clip;
    /**
     * The editor under test, built afresh before each test.
     */
    private EditVideoActivity edit;

    @Before
    public void openEditor() throws Exception {
        // Granted before the editor is built, so it starts with read access to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        logIn();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        clip = ChooseVideoActivityTest.deviceVideo(new File(dcim, "Camera/clip.mp4"), 95000);
        // as MyVideoActivity sends it after a pick
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
                .putExtra("video_path", clip.getAbsolutePath()).putExtra("video_long", 95);
        // video_long is in seconds: 95 for the 95000 ms clip.
        edit = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
    }

    /** A tap on a view bound with xUtils' @Event, which drops a click within 300 ms of the last one. */
    private void tap(int id) throws InterruptedException {
        Thread.sleep(350);
        edit.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        EditText field = edit.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Picks the drawer row with the given name once it shows. */
    private void pick(String name) {
        ListView list = edit.findViewById(R.id.lv_category_list);
        // Rows load asynchronously, so it waits until the name appears among the drawn children.
        waitUntil("the row " + name, () -> row(list, name) >= 0);
        int row = row(list, name);
        // Passes the child view with its index as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static int row(ListView list, String name) {
        // Scans only the laid-out children and returns the index of the first whose tv_item text
        // equals name, or -1.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static void savePicture(File file, int size, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // One solid colour per picture, so pictures of a different size or colour differ in bytes.
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality of 100.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Plays the crop app: writes the picture where the intent asks, answers OK. */
    private void answerPicture(Intent asked, int size, int color) throws Exception {
        // The output path comes from EXTRA_OUTPUT in the crop intent. The result carries no data,
        // so the editor has to read the cover from that file.
        savePicture(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), size, color);
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, null);
    }

    @Test
    public void submitUploadsTheVideoWhichThenShowsInMyVideos() throws Exception {
        type(R.id.et_video_name, "冰箱清洁");
        type(R.id.et_introduce, "清洁冰箱内壁");
        tap(R.id.ll_equipment_category);
        // Each pick opens the next level; three levels give the path shown with ">" between names.
        pick("家电");
        pick("厨房电器");
        pick("冰箱");
        waitUntil("the category", () -> ((TextView) edit.findViewById(R.id.tv_category)).length() > 0);
        assertEquals("家电>厨房电器>冰箱", ((TextView) edit.findViewById(R.id.tv_category)).getText().toString());
        tap(R.id.ll_brand_choice);
        pick("海尔集团"); // a group: its brands take the rows, in the drawer still open
        ListView rows = edit.findViewById(R.id.lv_category_list);
        waitUntil("the group's brands", () -> row(rows, "统帅") >= 0);
        // The group lists exactly two brands.
        assertEquals(2, rows.getAdapter().getCount());
        View root = edit.getWindow().getDecorView(); // the drawer slides as the window is drawn
        // Three rounds of 300 ms and a draw give the drawer time to settle. It must still be open,
        // because choosing a group does not close it.
        for (int i = 0; i < 3; i++) {
            idle(Duration.ofMillis(300));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) edit.findViewById(R.id.dl_layout_category)).isDrawerOpen(edit.findViewById(R.id.ll_select_category)));
        pick("海尔");
        assertEquals("海尔", ((TextView) edit.findViewById(R.id.tv_brand_choice)).getText().toString());
        // Choosing a brand again replaces the earlier one.
        tap(R.id.ll_brand_choice);
        pick("美的");
        assertEquals("美的", ((TextView) edit.findViewById(R.id.tv_brand_choice)).getText().toString());

        tap(R.id.fl_bg);
        Thread.sleep(350);
        // The cover frame opens a popup whose album button starts an ACTION_PICK.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_album).performClick();
        Intent album = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/photo.png");
        savePicture(photo, 400, Color.BLUE);
        // The album answers with a file URI to a 400 px blue picture.
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        answerPicture(crop, 200, Color.GREEN);
        // The cover read back here is the cropped 200 px green file, which differs from the 400 px
        // blue album picture, so the check below proves the cropped one was uploaded.
        byte[] cover = Files.readAllBytes(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());

        tap(R.id.tv_submit);
        // Submit uploads the clip, posts the video and then finishes the editor.
        waitUntil("the upload and the new video", edit::isFinishing);
        assertEquals(edit.getString(R.string.tips_upload_success), ShadowToast.getTextOfLatestToast());
        JSONObject video = (JSONObject) server.table("videos").get(server.table("videos").size() - 1);
        assertEquals("冰箱清洁", video.getString("title"));
        assertEquals("清洁冰箱内壁", video.getString("introduce"));
        // Each category level is sent by its id, one per drawer level.
        assertEquals(Arrays.asList("101", "201", "301"), video.getJSONArray("category").toJavaList(String.class));
        assertEquals("4", video.getString("trademark_id"));
        // The length is sent in seconds, taken from the video_long extra: 95.
        assertEquals("95", video.getString("time"));
        // The cover URL contains /files/ followed by the upload name; stripping everything through
        // /files/ gives the key under which the fake server kept the bytes.
        assertArrayEquals(cover, server.uploads.get(video.getString("image").replaceFirst(".*/files/", "")));
        JSONObject upload = server.find("lecloud_uploads", "video_unique", video.getString("videounique"));
        // The clip upload is found through the videounique of the posted video and is stored as
        // <video_unique>_clip.mp4 with the clip's exact bytes.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), server.uploads.get(upload.getString("video_unique") + "_clip.mp4"));

        MyVideoActivity myVideos = openNext(edit);
        GridView grid = myVideos.findViewById(R.id.gv_main);
        // My videos now has two cells, with the new video first.
        waitUntil("the new video in My videos", () -> grid.getChildCount() == 2);
        assertEquals("冰箱清洁", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    /** The device's gallery: its one picture's row, the path in the data column (not the second one). */
    public static class Gallery extends Provider {
        /**
         * Ignores the uri, projection and selection and returns the same single row, so any query
         * for the picked image finds the DCIM photo's path in DATA.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{1, "photo.png", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/photo.png").getPath()});
            return row;
        }
    }

    @Test
    public void aGalleryPictureIsCroppedForTheCover() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/photo.png");
        savePicture(photo, 400, Color.BLUE);
        tap(R.id.fl_bg);
        Thread.sleep(350);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_album).performClick();
        // The album answers with a content URI rather than a file, so the editor has to resolve it
        // through the provider to a path.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // By the time the crop is started, its output file already holds the album photo's bytes,
        // so the editor copied the picture there first.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath()));
    }

    @Test
    public void anEmptyTitleIsRefused() throws Exception {
        type(R.id.et_introduce, "清洁冰箱内壁");
        tap(R.id.tv_submit);
        // Without a title the toast is the only result: no cloud upload is started and the editor
        // stays open.
        assertEquals(edit.getString(R.string.imput_video_name), ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("lecloud_uploads").isEmpty());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void anUploadTheCloudRefusesIsReportedAndNothingIsPosted() throws Exception {
        Files.write(clip.toPath(), new byte[0]); // the clip lost its content
        type(R.id.et_video_name, "冰箱清洁");
        type(R.id.et_introduce, "清洁冰箱内壁");
        tap(R.id.ll_equipment_category);
        pick("数码");
        waitUntil("the category", () -> ((TextView) edit.findViewById(R.id.tv_category)).length() > 0);
        int videos = server.table("videos").size();
        tap(R.id.tv_submit);
        // The cloud's refusal text is shown as the toast.
        waitUntil("the refusal", () -> "upload init failed".equals(ShadowToast.getTextOfLatestToast()));
        // No video row was added.
        assertEquals(videos, server.table("videos").size());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void backAsksFirst() throws Exception {
        tap(R.id.ib_back);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.to_cancel_edit), shadowOf(ask).getMessage().toString());
        // The negative button dismisses the question; idle runs the queued work before the editor
        // is checked to be still open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(edit.isFinishing());
        tap(R.id.ib_back);
        // The positive button confirms, and the editor finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(edit.isFinishing());
    }
}
