/*
 * Checks under Robolectric that the image engine from GlideEngine.createGlideEngine shrinks a
 * picture for a grid cell, and sends a tall picture to the subsampling zoom view instead of the
 * plain ImageView. Each test writes a real PNG into the temporary folder through picture and hands
 * its path to the engine. Loading finishes asynchronously, so each test polls with Waits.until
 * before it asserts.
 */
package com.brivaren.spark.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivaren.spark.Waits;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * PictureSelector shows the phone's pictures through the engine: grid cells get thumbnails, and
 * the preview puts a long picture in the zooming view.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideEngineTest {

    /**
     * TemporaryFolder gives every test a fresh directory and deletes it afterwards, so generated
     * PNGs never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a blank RGB PNG of the requested size, named for example "400x300.png", and returns
     * its absolute path. TemporaryFolder.newFile throws if the name already exists, so each size
     * can be used once per test.
     */
    private String picture(int width, int height) throws Exception {
        File file = folder.newFile(width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void gridCellGetsThumbnail() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView cell = new ImageView(activity);
        ImageEngine engine = GlideEngine.createGlideEngine();

        engine.loadGridImage(activity, picture(400, 300), cell);

        // Waits until the load has put a bitmap drawable into the cell; asserting straight after
        // loadGridImage would race the asynchronous load.
        Waits.until(() -> cell.getDrawable() instanceof BitmapDrawable);
        // The 400-pixel-wide source must arrive 200 pixels wide, half its width, which shows the
        // grid load decodes a smaller thumbnail and not the full picture.
        assertEquals(200, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void longPictureGoesToZoomingView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView image = new ImageView(activity);
        image.setLayoutParams(new ViewGroup.LayoutParams(480, 800));
        SubsamplingScaleImageView longImage = new SubsamplingScaleImageView(activity);
        // A one-element array lets the anonymous callback flip a flag the test reads, since a
        // captured local must be effectively final and cannot be reassigned.
        boolean[] hidden = {false};
        OnImageCompleteCallback callback = new OnImageCompleteCallback() {
            @Override
            public void onShowLoading() {
            }

            @Override
            public void onHideLoading() {
                hidden[0] = true;
            }
        };

        // The 100x1000 picture is ten times taller than it is wide; it must be treated as a long
        // picture.
        GlideEngine.createGlideEngine().loadImage(activity, picture(100, 1000), image, longImage, callback);

        // onHideLoading is the signal that the engine is done. After it, the zoom view must be
        // visible and the ImageView gone with no drawable set.
        Waits.until(() -> hidden[0]);
        assertEquals(View.VISIBLE, longImage.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
        assertTrue(image.getDrawable() == null);
    }
}
