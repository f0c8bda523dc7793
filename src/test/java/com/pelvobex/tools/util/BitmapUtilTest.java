/*
 * Checks that BitmapUtil.decodeFile fits a 2000x500 PNG into an 800x600 bound while keeping its
 * 4:1 aspect ratio.
 */
package com.pelvobex.tools.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aWideImageIsFittedToTheMaximumWidth() throws Exception {
        File file = folder.newFile("wide.png");
        ImageIO.write(new BufferedImage(2000, 500, BufferedImage.TYPE_INT_RGB), "png", file);
        Bitmap bitmap = BitmapUtil.decodeFile(file.getPath(), 800, 600);
        // Width is the binding limit: 800 / 2000 = 0.4, so the height is 500 × 0.4 = 200, below
        // 600.
        assertEquals(800, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }
}
