/*
 * Drives the app from its launcher activity through up to ten screens and saves each screen's
 * decor view as a numbered PNG. After each launch it waits for the next intent the app starts and
 * launches that in turn. Intents for other packages are printed and skipped. The run ends after
 * ten screens, or after twenty seconds pass without a new intent for this package.
 */
package com.solvatro.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the manifest's launcher activity against the
 * news-server stand-in and follows the activities the app starts, saving each screen to
 * target/screens/. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Host.serveNews();
        try {
            File dir = new File("target/screens");
            dir.mkdirs();
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            int n = 1;
            ActivityController<Activity> current = Host.launch(intent);
            save(current.get(), dir, n);
            // n counts saved screens, the first one included, so at most ten images are written,
            // 01 through 10.
            while (n < 10) {
                Intent next = nextOwnActivity(context, 20000);
                if (next == null) {
                    break;
                }
                // The previous activity is torn down only if it has finished itself; otherwise it
                // stays created underneath the new one.
                if (current.get().isFinishing()) {
                    current.pause().stop().destroy();
                }
                current = Host.launch(next);
                Host.settle(3000);
                save(current.get(), dir, ++n);
            }
        } finally {
            Host.stopNews();
        }
    }

    private static Intent nextOwnActivity(Context context, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Host.settle(100);
            Intent next = Host.nextStartedActivity();
            if (next == null) {
                continue;
            }
            // Only explicit intents naming a component in this package count. Implicit intents,
            // such as a browser link, have no component and are only logged.
            if (next.getComponent() != null && context.getPackageName().equals(next.getComponent().getPackageName())) {
                return next;
            }
            System.out.println("left to the system: " + next);
        }
        return null;
    }

    private static void save(Activity activity, File dir, int n) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // For example, the third screen, if it is a MainActivity, is saved as
        // "03-MainActivity.png".
        File png = new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + n + ": " + activity.getClass().getSimpleName() + " -> " + png.getPath());
    }
}
