package com.dalveno.questsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VectorIconsTest {
    static int inkedPixels(Bitmap icon) {
        int inked = 0;
        for (int x = 0; x < icon.getWidth(); x++) {
            for (int y = 0; y < icon.getHeight(); y++) {
                if (Color.alpha(icon.getPixel(x, y)) > 0) inked++;
            }
        }
        return inked;
    }

    @Test
    public void iconsTheScreensShowAreDrawnOnceAndKept() {
        Bitmap[] icons = {VectorIcons.getRefreshIcon(), VectorIcons.getNotesIcon(), VectorIcons.getCheckCircleIcon(),
                VectorIcons.getErrorIcon(), VectorIcons.getHistoryIcon(), VectorIcons.getArrowsLeftRightIcon(),
                VectorIcons.getSwapIcon()};
        for (Bitmap icon : icons) {
            int inked = inkedPixels(icon);
            assertTrue(inked > 10 && inked < icon.getWidth() * icon.getHeight());
        }
        assertEquals(16, icons[0].getWidth());
        assertEquals(20, icons[0].getHeight());
        assertSame(icons[3], VectorIcons.getErrorIcon());
    }

    @Test
    public void fitRectPlacesTheFrameByScaleMode() {
        RectF image = new RectF(0, 0, 16, 20);
        RectF container = new RectF(0, 0, 24, 24);
        Object[][] cases = {
            {VectorIcons.ScaleMode.AspectFit, new RectF(2.4f, 0, 21.6f, 24)},
            {VectorIcons.ScaleMode.AspectFill, new RectF(0, -3, 24, 27)},
            {VectorIcons.ScaleMode.Stretch, new RectF(0, 0, 24, 24)},
            {VectorIcons.ScaleMode.Center, new RectF(4, 2, 20, 22)},
        };
        RectF out = new RectF();
        for (Object[] c : cases) {
            VectorIcons.fitRect((VectorIcons.ScaleMode) c[0], image, container, out);
            RectF expected = (RectF) c[1];
            assertEquals(c[0] + " left", expected.left, out.left, 1e-4);
            assertEquals(c[0] + " top", expected.top, out.top, 1e-4);
            assertEquals(c[0] + " right", expected.right, out.right, 1e-4);
            assertEquals(c[0] + " bottom", expected.bottom, out.bottom, 1e-4);
        }
        VectorIcons.fitRect(VectorIcons.ScaleMode.AspectFill, image, new RectF(0, 0, 16, 20), out);
        assertEquals(image, out);
    }
}
