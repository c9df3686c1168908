/*
 * Checks the home scan button end to end. The first tap asks for the camera; the test grants it
 * and answers the request. scan then opens the capture screen, starts its preview and feeds it one
 * synthetic NV21 frame holding a QR code. A web address leads to the in-app web page, other text
 * to search as a barcode, and once granted the button goes straight to the scanner.
 */
package net.valritor.video.ui.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.search.JumpWepPageActivity;
import net.valritor.video.ui.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's scan button: the camera permission, then the scanner; a web address opens the web page, other text searches. */
public class ScanTest extends AppTest {

    @Test
    public void theScannerOpensOnceTheCameraIsGrantedAndACodeLeadsOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.tv_qc_code));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // The permission request is also recorded as a started activity; taking it off the queue
        // keeps openNext in scan from picking it up.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting alone does not reach the screen, so the result is delivered by hand with
        // request code 2.
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent web = scan(main, "https://example.com/manual");
        assertEquals(JumpWepPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/manual", web.getStringExtra("webUrl"));

        tap(main.findViewById(R.id.tv_qc_code)); // granted now: straight to the scanner
        Intent search = scan(main, "6901234567892");
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("6901234567892", search.getStringExtra("barCode"));
    }

    /** Opens the scanner that main started and shows it one camera frame holding a QR code of the text. */
    private static Intent scan(MainActivity main, String text) throws Exception {
        MipcaActivityCapture capture = openNext(main);
        SurfaceView preview = capture.findViewById(R.id.sv_capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are copied before the loop so any change to the list during surfaceCreated
        // cannot break it. Robolectric makes no real surface, so the test calls surfaceCreated
        // itself to start the camera.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface);
        }
        Camera camera = Camera.open();
        // The frame must match the camera's preview size, so the QR code is drawn at that size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 is a full-size luma plane followed by chroma at half width and half height, hence
        // width * height * 3 / 2 bytes; a 320×240 preview needs 115,200. The fill of 128 makes
        // chroma neutral, then the loop writes luma as 0 for dark modules and 255 for light ones.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The frame goes straight to the capture screen's preview callback. The screen finishes
        // once it has read the code and started the next screen, whose intent is returned.
        capture.onPreviewFrame(nv21, camera);
        waitUntil("the scanned code to be read", capture::isFinishing);
        return shadowOf(capture).getNextStartedActivity();
    }
}
