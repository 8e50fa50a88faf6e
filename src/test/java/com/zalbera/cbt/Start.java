/*
 * Runs the real app start against the stub server and waits for both dialogs, then gathers the
 * texts of the main window and of every shown dialog into one line, lets the Snackbar time out and
 * renders the decor view into a bitmap saved as PNG. Native graphics mode is needed so that
 * drawing produces real pixels.
 */
package com.zalbera.cbt;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalbera.cbt.activities.HomeActivity;
import com.zalbera.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (the manifest's Application, then HomeActivity), prints what the
 * screen and its dialogs say and writes target/home.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.until(() -> ShadowDialog.getShownDialogs().size() >= 2);
        List<String> texts = new ArrayList<>();
        Host.texts(home.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            Host.texts(dialog.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + String.join(" | ", texts));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the Snackbar, which hides the lower button, goes
        View screen = home.getWindow().getDecorView();
        // The bitmap matches the laid-out window size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Picture: target/home.png");
    }
}
