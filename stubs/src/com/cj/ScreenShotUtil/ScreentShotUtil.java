// Stand-in for the screenshot helper library (com.cj.ScreenShotUtil.ScreentShotUtil): draws the
// activity's window (its decor view) into a bitmap and writes it as a PNG to the given path.
package com.cj.ScreenShotUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreentShotUtil {

    private static final ScreentShotUtil instance = new ScreentShotUtil();

    public static ScreentShotUtil getInstance() {
        return instance;
    }

    /** context must be the activity whose screen is taken. */
    public void takeScreenshot(Context context, String fullPath) throws IOException {
        View decor = ((Activity) context).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(fullPath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
