/*
 * Starts MainActivity from a launcher intent, then keeps starting whatever activity the current
 * screen asked for until none is left, so the screen reported is the last one reached. It prints
 * that screen's action bar title and texts, draws its window into a bitmap and, when a dialog is
 * showing, its texts too, drawn centred over a tinted copy of the screen. The result is saved as
 * target/screen.png.
 */
package com.cydarix.mfl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cydarix.mfl.ui.Screens;
import com.cydarix.mfl.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches MainActivity as the launcher does, follows the screens it
 * opens, prints the texts of the screen a person then sees, and of a dialog over it, and writes a
 * PNG of them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity screen = Screens.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Screens.waitUntil(() -> true);
        // Peeking and then taking each started intent consumes it, so the loop ends once the
        // newest screen has started nothing.
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // Each intent needs an explicit component, since its class is loaded by name.
            screen = Screens.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            Screens.waitUntil(() -> true);
        }

        View view = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getActionBar().getTitle() + "\"");
        for (String text : Screens.texts(view)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's size, so the view must already be laid out when this
        // runs.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            for (String text : Screens.texts(dialogView)) {
                System.out.println("  " + text);
            }
            // Tints the screen beneath, so the dialog stands out in the picture.
            canvas.drawColor(0x99000000);
            // Centres the dialog by half the size difference; a 720-pixel-wide window and a
            // 600-pixel-wide dialog give an offset of 60.
            canvas.translate((view.getWidth() - dialogView.getWidth()) / 2f, (view.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/screen.png");
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }
}
