/*
 * Draws a fixed set of single-color icons as Android Path shapes and hands them out as bitmaps
 * that are rendered once and then cached in static fields. Each public getter creates an ARGB_8888
 * bitmap at the icon's own size on its first call, wraps it in a Canvas, and calls a private draw
 * method, which forwards to a scaled variant with a default target rectangle and AspectFit. Every
 * scaled variant follows one pattern: save the canvas, place the icon's frame inside the target
 * rectangle with fitRect, translate and scale so path coordinates stay in viewBox units, fill the
 * paths in opaque black, then restore. Each icon keeps its Paint, Path and RectF objects in a
 * private nested holder class, and they are reset and reused on every draw instead of being
 * allocated again.
 */
package com.dalveno.questsam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Vector icons rendered into bitmaps, each drawn once and cached on first use.
 */
public class VectorIcons {

    /**
     * Cached bitmaps, one per icon; each stays null until its getter first runs and is then
     * returned on every later call, so all callers receive the same Bitmap object and drawing into
     * it changes the icon for every user.
     */
    private static Bitmap errorBitmap;
    private static Bitmap lockBitmap;
    private static Bitmap playlistAddBitmap;
    private static Bitmap refreshBitmap;
    private static Bitmap arrowsLeftRightBitmap;
    private static Bitmap swapBitmap;
    private static Bitmap notesBitmap;
    private static Bitmap historyBitmap;
    private static Bitmap checkCircleBitmap;
    private static Bitmap closeBitmap;
    private static Bitmap creditCardBitmap;
    private static Bitmap autorenewBitmap;

    /**
     * Placement rules for fitRect: AspectFit scales by the smaller of the width and height ratios
     * so the whole image fits, AspectFill by the larger so the container is covered and the rest
     * extends past it, Stretch returns the container rectangle itself, and Center keeps the
     * original size. Every mode except Stretch centers its result on the container's center.
     */
    public enum ScaleMode {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    /**
     * Renders the icon on the first call only; the null check is the only guard, so later calls
     * skip drawing and return the cached bitmap.
     */
    public static Bitmap getErrorIcon() {
        if (errorBitmap != null)
            return errorBitmap;

        // The 24 by 24 size matches the rectangle drawError passes down and the Error frame, so
        // fitRect returns the frame unchanged and the path lands at one pixel per viewBox unit.
        errorBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(errorBitmap);
        drawError(canvas);
        return errorBitmap;
    }

    /**
     * Same lazy pattern as getErrorIcon: the first call creates and fills the bitmap, and later
     * calls return it.
     */
    public static Bitmap getLockIcon() {
        if (lockBitmap != null)
            return lockBitmap;

        lockBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(lockBitmap);
        drawLock(canvas);
        return lockBitmap;
    }

    /**
     * Lazily drawn and cached like the other getters.
     */
    public static Bitmap getPlaylistAddIcon() {
        if (playlistAddBitmap != null)
            return playlistAddBitmap;

        playlistAddBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(playlistAddBitmap);
        drawPlaylistAdd(canvas);
        return playlistAddBitmap;
    }

    public static Bitmap getRefreshIcon() {
        if (refreshBitmap != null)
            return refreshBitmap;

        // Unlike the square icons, this bitmap is 16 by 20, matching both the rectangle
        // drawRefresh passes and the Refresh frame, so the icon fills it exactly at one pixel per
        // unit.
        refreshBitmap = Bitmap.createBitmap(16, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(refreshBitmap);
        drawRefresh(canvas);
        return refreshBitmap;
    }

    public static Bitmap getArrowsLeftRightIcon() {
        if (arrowsLeftRightBitmap != null)
            return arrowsLeftRightBitmap;

        arrowsLeftRightBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(arrowsLeftRightBitmap);
        drawArrowsLeftRight(canvas);
        return arrowsLeftRightBitmap;
    }

    public static Bitmap getSwapIcon() {
        if (swapBitmap != null)
            return swapBitmap;

        swapBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(swapBitmap);
        drawSwap(canvas);
        return swapBitmap;
    }

    public static Bitmap getNotesIcon() {
        if (notesBitmap != null)
            return notesBitmap;

        notesBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(notesBitmap);
        drawNotes(canvas);
        return notesBitmap;
    }

    public static Bitmap getHistoryIcon() {
        if (historyBitmap != null)
            return historyBitmap;

        historyBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(historyBitmap);
        drawHistory(canvas);
        return historyBitmap;
    }

    /**
     * Lazily drawn and cached; the bitmap holds the ring and the inner disc drawn by
     * drawCheckCircleScaled.
     */
    public static Bitmap getCheckCircleIcon() {
        if (checkCircleBitmap != null)
            return checkCircleBitmap;

        checkCircleBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(checkCircleBitmap);
        drawCheckCircle(canvas);
        return checkCircleBitmap;
    }

    public static Bitmap getCloseIcon() {
        if (closeBitmap != null)
            return closeBitmap;

        closeBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(closeBitmap);
        drawClose(canvas);
        return closeBitmap;
    }

    public static Bitmap getCreditCardIcon() {
        if (creditCardBitmap != null)
            return creditCardBitmap;

        // Standard 24 by 24 size, matching the CreditCard frame.
        creditCardBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(creditCardBitmap);
        drawCreditCard(canvas);
        return creditCardBitmap;
    }

    public static Bitmap getAutorenewIcon() {
        if (autorenewBitmap != null)
            return autorenewBitmap;

        autorenewBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(autorenewBitmap);
        drawAutorenew(canvas);
        return autorenewBitmap;
    }

    /**
     * Fits imageRect into containerRect according to scaleMode and writes the result to output.
     */
    public static void fitRect(ScaleMode scaleMode, RectF imageRect, RectF containerRect,
                               RectF output) {
        // When the image already equals the container, or no container is given, the image
        // rectangle is copied as is. The equality test runs first, and RectF.equals returns false
        // for a null argument, so a null container falls through to the second test. The icon
        // getters always take this branch, because their target rectangle equals the icon frame.
        if (imageRect.equals(containerRect) || containerRect == null) {
            output.set(imageRect);
            return;
        }

        // Stretch ignores aspect ratio, so the icon is distorted whenever the container's
        // width-to-height ratio differs from the image's.
        if (scaleMode == ScaleMode.Stretch) {
            output.set(containerRect);
            return;
        }

        // Per-axis ratios of container size to image size; abs keeps them positive even for an
        // inverted rectangle. Example: a 24 by 24 image in a 48 by 24 container gives scaleX 2 and
        // scaleY 1.
        float scaleX = Math.abs(containerRect.width() / imageRect.width());
        float scaleY = Math.abs(containerRect.height() / imageRect.height());

        // Stretch has already returned, so each remaining mode assigns a value in the switch
        // below.
        float scale = 0f;
        switch (scaleMode) {
            case AspectFit:
                // With scaleX 2 and scaleY 1, AspectFit picks 1, and the 24 by 24 image stays 24
                // by 24 inside the 48 by 24 container.
                scale = Math.min(scaleX, scaleY);
                break;
            case AspectFill:
                // For the same example AspectFill picks 2, making the image 48 by 48, which
                // extends 12 units above and below the 24-unit-high container.
                scale = Math.max(scaleX, scaleY);
                break;
            case Center:
                // Center keeps the image's own size, so an image larger than the container extends
                // past its edges.
                scale = 1;
                break;
        }

        float width = Math.abs(imageRect.width() * scale);
        float height = Math.abs(imageRect.height() * scale);

        // Centers the scaled size on the container's center. AspectFit example: center (24, 12)
        // with half sizes 12 and 12 gives (12, 0, 36, 24); AspectFill with half sizes 24 and 24
        // gives (0, -12, 48, 12).
        output.set(containerRect.centerX() - (width / 2f),
                containerRect.centerY() - (height / 2f),
                containerRect.centerX() + (width / 2f),
                containerRect.centerY() + (height / 2f));
    }

    /**
     * Draw with the default viewBox
     */
    private static void drawAutorenew(Canvas canvas) {
        // The target equals the Autorenew frame, so fitRect copies it and the path is drawn
        // without offset or scaling.
        drawAutorenewScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawCreditCard(Canvas canvas) {
        drawCreditCardScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawClose(Canvas canvas) {
        drawCloseScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawCheckCircle(Canvas canvas) {
        drawCheckCircleScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawHistory(Canvas canvas) {
        drawHistoryScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawNotes(Canvas canvas) {
        drawNotesScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawSwap(Canvas canvas) {
        drawSwapScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawArrowsLeftRight(Canvas canvas) {
        drawArrowsLeftRightScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawRefresh(Canvas canvas) {
        // The target here is 16 by 20 to match the Refresh frame. A 24 by 24 target would give
        // scale ratios 1.5 and 1.2, so AspectFit would pick 1.2, shrink the icon to 19.2 by 24,
        // and center it from x 2.4.
        drawRefreshScaled(canvas, new RectF(0, 0, 16, 20), ScaleMode.AspectFit);
    }

    private static void drawPlaylistAdd(Canvas canvas) {
        drawPlaylistAddScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawLock(Canvas canvas) {
        drawLockScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    private static void drawError(Canvas canvas) {
        drawErrorScaled(canvas, new RectF(0, 0, 24, 24), ScaleMode.AspectFit);
    }

    /**
     * Reusable drawing objects for the 'error' icon.
     */
    private static class Error {
        /**
         * Shared by every call of drawErrorScaled; the method resets path and paint before using
         * them, so nothing from an earlier draw carries over.
         */
        private static Paint paint = new Paint();
        /**
         * Frame in viewBox units that fitRect maps onto the target; the divisors in the
         * canvas.scale call must equal its width and height.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        /**
         * Scratch output for fitRect, overwritten on each draw.
         */
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
    }

    private static void drawErrorScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = Error.paint;
        // Opaque black; every icon in this class fills with this same color.
        int argb = Color.argb(255, 0, 0, 0);
        // Pairs with the restore at the end, so the translate and scale below do not remain on the
        // caller's canvas.
        canvas.save();
        RectF rect = Error.resizedFrame;
        VectorIcons.fitRect(scaleMode, Error.originalFrame, drawRect, rect);
        // Moves the origin to the fitted rectangle's corner, then scales so one viewBox unit spans
        // rect.width()/24 pixels. For a 48 by 48 target at (10, 10), the scale is 2 and the point
        // (12, 2) lands at (34, 14).
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = Error.bounds;
        // Records the icon's extent in viewBox units; the path below is built from literal
        // coordinates.
        bounds.set(2, 2, 22, 22);
        Path path = Error.path;
        // Clears the subpaths from the previous draw; without this, each call would append another
        // copy to the shared path.
        path.reset();
        path.moveTo(12, 2);
        // Four cubic segments approximate a circle of radius 10 around (12, 12), traced from the
        // top through the left, bottom and right.
        path.cubicTo(6.5f,2,2,6.5f,2,12);
        path.cubicTo(2,17.5f,6.5f,22,12,22);
        path.cubicTo(17.5f,22,22,17.5f,22,12);
        path.cubicTo(22,6.5f,17.5f,2,12,2);
        path.close();
        // Both rectangles run opposite to the circle, bottom edge leftward, so under the default
        // non-zero fill rule they are cut out of the disc instead of being filled.
        path.moveTo(13, 17);
        path.lineTo(11, 17);
        path.lineTo(11, 15);
        path.lineTo(13, 15);
        path.lineTo(13, 17);
        path.close();
        path.moveTo(13, 13);
        path.lineTo(11, 13);
        path.lineTo(11, 7);
        path.lineTo(13, 7);
        path.lineTo(13, 13);
        path.close();
        // The shared paint may hold settings from an earlier draw, so it is reset and then given
        // anti-aliasing, fill style and the color.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        // Undoes the translate and scale from the matching save.
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'lock' icon.
     */
    private static class Lock {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
    }

    private static void drawLockScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = Lock.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = Lock.resizedFrame;
        VectorIcons.fitRect(scaleMode, Lock.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = Lock.bounds;
        // Recorded extent only; the path uses literal coordinates.
        bounds.set(4, 1, 20, 22);
        Path path = Lock.path;
        path.reset();
        // Small circle of radius 2 around (12, 15). It lies inside the inner rectangle traced
        // last; that rectangle runs opposite to both the outer outline and this circle, so under
        // the non-zero rule the rectangle becomes a hole and this circle is filled inside it.
        path.moveTo(12, 17);
        path.cubicTo(13.1f,17,14,16.1f,14,15);
        path.cubicTo(14,13.9f,13.1f,13,12,13);
        path.cubicTo(10.9f,13,10,13.9f,10,15);
        path.cubicTo(10,16.1f,10.9f,17,12,17);
        path.close();
        // Outer outline: an arch with outer radius 5 and inner radius 3.1 around (12, 6) on top of
        // a body from y 8 to 22 whose corners are rounded with radius 2, all traced as one closed
        // subpath.
        path.moveTo(18, 8);
        path.lineTo(17, 8);
        path.lineTo(17, 6);
        path.cubicTo(17,3.2f,14.8f,1,12,1);
        path.cubicTo(9.2f,1,7,3.2f,7,6);
        path.lineTo(8.9f, 6);
        path.cubicTo(8.9f,4.3f,10.3f,2.9f,12,2.9f);
        path.cubicTo(13.7f,2.9f,15.1f,4.3f,15.1f,6);
        path.lineTo(15.1f, 8);
        path.lineTo(6, 8);
        path.cubicTo(4.9f,8,4,8.9f,4,10);
        path.lineTo(4, 20);
        path.cubicTo(4,21.1f,4.9f,22,6,22);
        path.lineTo(18, 22);
        path.cubicTo(19.1f,22,20,21.1f,20,20);
        path.lineTo(20, 10);
        path.cubicTo(20,8.9f,19.1f,8,18,8);
        path.close();
        // Inner rectangle 12 by 10, traced opposite to the outer outline, leaving a 2-unit wall
        // around the body.
        path.moveTo(18, 20);
        path.lineTo(6, 20);
        path.lineTo(6, 10);
        path.lineTo(18, 10);
        path.lineTo(18, 20);
        path.close();
        // Paint settings are rebuilt after reset because the paint object is shared across calls.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'playlist_add' icon.
     */
    private static class PlaylistAdd {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
    }

    private static void drawPlaylistAddScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = PlaylistAdd.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = PlaylistAdd.resizedFrame;
        VectorIcons.fitRect(scaleMode, PlaylistAdd.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = PlaylistAdd.bounds;
        // Recorded extent only; the path uses literal coordinates.
        bounds.set(2, 6, 23, 20);
        Path path = PlaylistAdd.path;
        path.reset();
        // Three horizontal bars, each 2 units high: the bars at y 10 to 12 and 6 to 8 are 12 wide,
        // and the bar at y 14 to 16 is 8 wide. They do not overlap, so their differing trace
        // directions do not affect the fill.
        path.moveTo(14, 10);
        path.lineTo(2, 10);
        path.lineTo(2, 12);
        path.lineTo(14, 12);
        path.lineTo(14, 10);
        path.close();
        path.moveTo(14, 6);
        path.lineTo(2, 6);
        path.lineTo(2, 8);
        path.lineTo(14, 8);
        path.lineTo(14, 6);
        path.close();
        path.moveTo(2, 16);
        path.lineTo(10, 16);
        path.lineTo(10, 14);
        path.lineTo(2, 14);
        path.lineTo(2, 16);
        path.close();
        // An angled polygon with its lowest point at (16, 20). Between x 11.5 and 14 it stays
        // below y 15, clear of the bars, so it fills as a separate shape.
        path.moveTo(21.5f, 11.5f);
        path.lineTo(23, 13);
        path.lineTo(16, 20);
        path.lineTo(11.5f, 15.5f);
        path.lineTo(13, 14);
        path.lineTo(16, 17);
        path.lineTo(21.5f, 11.5f);
        path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'refresh' icon.
     */
    private static class Refresh {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 16, 20);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
    }

    private static void drawRefreshScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = Refresh.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = Refresh.resizedFrame;
        VectorIcons.fitRect(scaleMode, Refresh.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        // The divisors are 16 and 20, this frame's own width and height, instead of the 24 used by
        // the square icons; mixing them up would squash the icon.
        canvas.scale(rect.width() / 16f, rect.height() / 20f);
        RectF bounds = Refresh.bounds;
        bounds.set(0, 0, 16, 20);
        Path path = Refresh.path;
        path.reset();
        // Starts at the top of the outer circle, then traces a triangle with points (8, 0), (3, 5)
        // and (8, 10) before dropping to the top of the inner circle at (8, 6).
        path.moveTo(8, 4);
        path.lineTo(8, 0);
        path.lineTo(3, 5);
        path.lineTo(8, 10);
        path.lineTo(8, 6);
        // Inner arc of radius 6 around (8, 12) runs clockwise from the top to the left side, a
        // short step joins it to the outer arc of radius 8, and the outer arc returns to (8, 4).
        // The result is a band covering three quarters of the ring, open in the upper-left
        // quarter, with the triangle at its top end.
        path.cubicTo(11.31f,6,14,8.69f,14,12);
        path.cubicTo(14,15.31f,11.31f,18,8,18);
        path.cubicTo(4.69f,18,2,15.31f,2,12);
        path.lineTo(0, 12);
        path.cubicTo(0,16.42f,3.58f,20,8,20);
        path.cubicTo(12.42f,20,16,16.42f,16,12);
        path.cubicTo(16,7.58f,12.42f,4,8,4);
        path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Fill type belongs to the Path, not the Paint, so the paint.reset above leaves it alone;
        // it only has to be set before drawPath.
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'arrows_left_right' icon.
     */
    private static class ArrowsLeftRight {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
        private static RectF bounds1 = new RectF();
        private static Path path1 = new Path();
        private static RectF bounds2 = new RectF();
        /**
         * Each piece of this icon has its own bounds and path pair, filled one after another with
         * the shared paint.
         */
        private static Path path2 = new Path();
    }

    private static void drawArrowsLeftRightScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = ArrowsLeftRight.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = ArrowsLeftRight.resizedFrame;
        VectorIcons.fitRect(scaleMode, ArrowsLeftRight.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = ArrowsLeftRight.bounds;
        // First bar: a 12 by 2 rectangle at the left edge, from y 6 to 8; addRect takes its
        // geometry directly from bounds.
        bounds.set(0, 6, 12, 8);
        Path path = ArrowsLeftRight.path;
        path.reset();
        path.addRect(bounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        RectF bounds1 = ArrowsLeftRight.bounds1;
        // Second bar, the same size, from y 16 to 18.
        bounds1.set(0, 16, 12, 18);
        Path path1 = ArrowsLeftRight.path1;
        path1.reset();
        path1.addRect(bounds1, Path.Direction.CW);
        // Paint is reset and rebuilt before each piece even though the settings repeat, so each
        // drawPath sees the same settings.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path1, paint);
        RectF bounds2 = ArrowsLeftRight.bounds2;
        // Extent of the arrow below, which spans the full width.
        bounds2.set(0, 4, 24, 20);
        Path path2 = ArrowsLeftRight.path2;
        path2.reset();
        // Arrow pointing right: a 2-unit shaft along y 11 to 13 from x 0 to a head whose tip is at
        // (24, 12). The points at x 7 and 12 lie on the shaft edges and add no corners.
        path2.moveTo(12, 13);
        path2.lineTo(20.2f, 13);
        path2.lineTo(14.6f, 18.6f);
        path2.lineTo(16, 20);
        path2.lineTo(24, 12);
        path2.lineTo(16, 4);
        path2.lineTo(14.6f, 5.4f);
        path2.lineTo(20.2f, 11);
        path2.lineTo(12, 11);
        path2.lineTo(7, 11);
        path2.lineTo(0, 11);
        path2.lineTo(0, 13);
        path2.lineTo(7, 13);
        path2.lineTo(12, 13);
        path2.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path2, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'swap' icon.
     */
    private static class Swap {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
        private static RectF bounds1 = new RectF();
        private static Path path1 = new Path();
        private static RectF bounds2 = new RectF();
        private static Path path2 = new Path();
    }

    private static void drawSwapScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = Swap.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = Swap.resizedFrame;
        VectorIcons.fitRect(scaleMode, Swap.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = Swap.bounds;
        // Here the bars sit on the right half, x 12 to 24, the mirror image of the left-half bars
        // in drawArrowsLeftRightScaled.
        bounds.set(12, 16, 24, 18);
        Path path = Swap.path;
        path.reset();
        path.addRect(bounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        RectF bounds1 = Swap.bounds1;
        bounds1.set(12, 6, 24, 8);
        Path path1 = Swap.path1;
        path1.reset();
        path1.addRect(bounds1, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path1, paint);
        RectF bounds2 = Swap.bounds2;
        bounds2.set(0, 4, 24, 20);
        Path path2 = Swap.path2;
        path2.reset();
        // Arrow pointing left with its tip at (0, 12), the mirror image of the arrow in
        // drawArrowsLeftRightScaled across x 12.
        path2.moveTo(12, 11);
        path2.lineTo(3.8f, 11);
        path2.lineTo(9.4f, 5.4f);
        path2.lineTo(8, 4);
        path2.lineTo(0, 12);
        path2.lineTo(8, 20);
        path2.lineTo(9.4f, 18.6f);
        path2.lineTo(3.8f, 13);
        path2.lineTo(12, 13);
        path2.lineTo(17, 13);
        path2.lineTo(24, 13);
        path2.lineTo(24, 11);
        path2.lineTo(17, 11);
        path2.lineTo(12, 11);
        path2.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path2, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'notes' icon.
     */
    private static class Notes {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
    }

    private static void drawNotesScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = Notes.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = Notes.resizedFrame;
        VectorIcons.fitRect(scaleMode, Notes.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = Notes.bounds;
        bounds.set(3, 6, 21, 18);
        Path path = Notes.path;
        path.reset();
        // Three 18 by 2 bars at y 16, 11 and 6, each spanning x 3 to 21. They do not overlap, so
        // their trace directions do not change the fill.
        path.moveTo(3, 18);
        path.lineTo(21, 18);
        path.lineTo(21, 16);
        path.lineTo(3, 16);
        path.lineTo(3, 18);
        path.close();
        path.moveTo(3, 13);
        path.lineTo(21, 13);
        path.lineTo(21, 11);
        path.lineTo(3, 11);
        path.lineTo(3, 13);
        path.close();
        path.moveTo(3, 6);
        path.lineTo(3, 8);
        path.lineTo(21, 8);
        path.lineTo(21, 6);
        path.lineTo(3, 6);
        path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'history' icon.
     */
    private static class History {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
    }

    private static void drawHistoryScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = History.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = History.resizedFrame;
        VectorIcons.fitRect(scaleMode, History.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = History.bounds;
        bounds.set(1, 3, 22, 21);
        Path path = History.path;
        path.reset();
        // Outer arc of radius 9 around (13, 12) from the top to the left, then a triangle with
        // points (1, 12), (5, 16) and (9, 12). The inner arc of radius 7 runs back around through
        // the top, right and bottom to (8.1, 16.9), and a step out to the outer arc closes the
        // band. This leaves the ring open in its lower-left part.
        path.moveTo(13, 3);
        path.cubicTo(8,3,4,7,4,12);
        path.lineTo(1, 12);
        path.lineTo(4.9f, 15.9f);
        path.lineTo(5, 16);
        path.lineTo(9, 12);
        path.lineTo(6, 12);
        path.cubicTo(6,8.1f,9.1f,5,13,5);
        path.cubicTo(16.9f,5,20,8.1f,20,12);
        path.cubicTo(20,15.9f,16.9f,19,13,19);
        path.cubicTo(11.1f,19,9.3f,18.2f,8.1f,16.9f);
        path.lineTo(6.7f, 18.3f);
        path.cubicTo(8.3f,20,10.5f,21,13,21);
        path.cubicTo(18,21,22,17,22,12);
        path.cubicTo(22,7,18,3,13,3);
        path.close();
        // Bent bar from (12, 8) down to (12, 13), then angled to about (16.3, 15.5), 1.5 units
        // wide on its vertical part. It sits in the ring's empty center, where the ring adds no
        // winding, so it is filled whichever way it is traced.
        path.moveTo(12, 8);
        path.lineTo(12, 13);
        path.lineTo(16.3f, 15.5f);
        path.lineTo(17, 14.3f);
        path.lineTo(13.5f, 12.2f);
        path.lineTo(13.5f, 8);
        path.lineTo(12, 8);
        path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'check_circle' icon.
     */
    private static class CheckCircle {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
        private static RectF bounds1 = new RectF();
        private static Path path1 = new Path();
    }

    private static void drawCheckCircleScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = CheckCircle.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = CheckCircle.resizedFrame;
        VectorIcons.fitRect(scaleMode, CheckCircle.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = CheckCircle.bounds;
        bounds.set(2, 2, 22, 22);
        Path path = CheckCircle.path;
        path.reset();
        // Ring: a circle of radius 10 and a circle of radius 8, both around (12, 12). The inner
        // one runs the opposite way, so the non-zero rule leaves its disc empty.
        path.moveTo(12, 2);
        path.cubicTo(6.5f,2,2,6.5f,2,12);
        path.cubicTo(2,17.5f,6.5f,22,12,22);
        path.cubicTo(17.5f,22,22,17.5f,22,12);
        path.cubicTo(22,6.5f,17.5f,2,12,2);
        path.close();
        path.moveTo(12, 20);
        path.cubicTo(7.6f,20,4,16.4f,4,12);
        path.cubicTo(4,7.6f,7.6f,4,12,4);
        path.cubicTo(16.4f,4,20,7.6f,20,12);
        path.cubicTo(20,16.4f,16.4f,20,12,20);
        path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        RectF bounds1 = CheckCircle.bounds1;
        // Extent of the solid disc drawn inside the ring's empty center.
        bounds1.set(6, 6, 18, 18);
        Path path1 = CheckCircle.path1;
        path1.reset();
        // Disc of radius 6 around (12, 12). The polygon from (7.8, 12) to (16.2, 9.6) in the same
        // path runs opposite to the disc, so the non-zero rule cuts it out.
        path1.moveTo(12, 6);
        path1.cubicTo(8.7f,6,6,8.7f,6,12);
        path1.cubicTo(6,15.3f,8.7f,18,12,18);
        path1.cubicTo(15.3f,18,18,15.3f,18,12);
        path1.cubicTo(18,8.7f,15.3f,6,12,6);
        path1.close();
        path1.moveTo(10.8f, 15);
        path1.lineTo(7.8f, 12);
        path1.lineTo(8.6f, 11.2f);
        path1.lineTo(10.8f, 13.3f);
        path1.lineTo(15.4f, 8.7f);
        path1.lineTo(16.2f, 9.6f);
        path1.lineTo(10.8f, 15);
        path1.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path1, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'close' icon.
     */
    private static class Close {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
    }

    private static void drawCloseScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = Close.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = Close.resizedFrame;
        VectorIcons.fitRect(scaleMode, Close.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = Close.bounds;
        bounds.set(5, 5, 19, 19);
        Path path = Close.path;
        path.reset();
        // One closed 12-point outline of two crossing bars meeting around (12, 12). Each corner is
        // offset 1.4 along both axes, which makes each bar about 2 units wide.
        path.moveTo(19, 6.4f);
        path.lineTo(17.6f, 5);
        path.lineTo(12, 10.6f);
        path.lineTo(6.4f, 5);
        path.lineTo(5, 6.4f);
        path.lineTo(10.6f, 12);
        path.lineTo(5, 17.6f);
        path.lineTo(6.4f, 19);
        path.lineTo(12, 13.4f);
        path.lineTo(17.6f, 19);
        path.lineTo(19, 17.6f);
        path.lineTo(13.4f, 12);
        path.lineTo(19, 6.4f);
        // A single outline that does not cross itself, so it fills as one piece under any fill
        // rule.
        path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'credit_card' icon.
     */
    private static class CreditCard {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
        private static RectF bounds1 = new RectF();
        private static Path path1 = new Path();
        private static RectF bounds2 = new RectF();
        private static Path path2 = new Path();
        /**
         * The card uses five bounds and path pairs, one for each filled piece, all sharing the one
         * paint.
         */
        private static RectF bounds3 = new RectF();
        private static Path path3 = new Path();
        private static RectF bounds4 = new RectF();
        private static Path path4 = new Path();
    }

    private static void drawCreditCardScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = CreditCard.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = CreditCard.resizedFrame;
        VectorIcons.fitRect(scaleMode, CreditCard.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = CreditCard.bounds;
        bounds.set(0, 3, 24, 21);
        Path path = CreditCard.path;
        path.reset();
        // Card outline 24 by 18 with corners rounded at radius 2, and an inner 20 by 14 rectangle
        // traced the opposite way, which leaves a 2-unit border.
        path.moveTo(22, 3);
        path.lineTo(2, 3);
        path.cubicTo(0.9f,3,0,3.9f,0,5);
        path.lineTo(0, 19);
        path.cubicTo(0,20.1f,0.9f,21,2,21);
        path.lineTo(22, 21);
        path.cubicTo(23.1f,21,24,20.1f,24,19);
        path.lineTo(24, 5);
        path.cubicTo(24,3.9f,23.1f,3,22,3);
        path.close();
        path.moveTo(22, 19);
        path.lineTo(2, 19);
        path.lineTo(2, 5);
        path.lineTo(22, 5);
        path.lineTo(22, 19);
        path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        RectF bounds1 = CreditCard.bounds1;
        // Stripe inside the border, 16 by 2, from y 9 to 11.
        bounds1.set(4, 9, 20, 11);
        Path path1 = CreditCard.path1;
        path1.reset();
        path1.addRect(bounds1, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path1, paint);
        RectF bounds2 = CreditCard.bounds2;
        // First of three short segments on the row y 13 to 15: x 4 to 10.6, then 12.6 to 16.3,
        // then 17.3 to 20.
        bounds2.set(4, 13, 10.6f, 15);
        Path path2 = CreditCard.path2;
        path2.reset();
        // The corners are read from bounds2 and traced clockwise, which fills the same rectangle
        // addRect would, so editing the set call above moves this shape.
        path2.moveTo(bounds2.left, bounds2.top);
        path2.lineTo(bounds2.right, bounds2.top);
        path2.lineTo(bounds2.right, bounds2.bottom);
        path2.lineTo(bounds2.left, bounds2.bottom);
        path2.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path2, paint);
        RectF bounds3 = CreditCard.bounds3;
        bounds3.set(12.6f, 13, 16.3f, 15);
        Path path3 = CreditCard.path3;
        path3.reset();
        // Traced from bounds3 in the same way as the previous segment.
        path3.moveTo(bounds3.left, bounds3.top);
        path3.lineTo(bounds3.right, bounds3.top);
        path3.lineTo(bounds3.right, bounds3.bottom);
        path3.lineTo(bounds3.left, bounds3.bottom);
        path3.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path3, paint);
        RectF bounds4 = CreditCard.bounds4;
        bounds4.set(17.3f, 13, 20, 15);
        Path path4 = CreditCard.path4;
        path4.reset();
        // Last segment, traced from bounds4; the gaps between segments are 2 and 1 units wide.
        path4.moveTo(bounds4.left, bounds4.top);
        path4.lineTo(bounds4.right, bounds4.top);
        path4.lineTo(bounds4.right, bounds4.bottom);
        path4.lineTo(bounds4.left, bounds4.bottom);
        path4.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path4, paint);
        canvas.restore();
    }

    /**
     * Reusable drawing objects for the 'autorenew' icon.
     */
    private static class Autorenew {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bounds = new RectF();
        private static Path path = new Path();
    }

    private static void drawAutorenewScaled(Canvas canvas, RectF drawRect, ScaleMode scaleMode) {
        Paint paint = Autorenew.paint;
        int argb = Color.argb(255, 0, 0, 0);
        canvas.save();
        RectF rect = Autorenew.resizedFrame;
        VectorIcons.fitRect(scaleMode, Autorenew.originalFrame, drawRect, rect);
        canvas.translate(rect.left, rect.top);
        canvas.scale(rect.width() / 24f, rect.height() / 24f);
        RectF bounds = Autorenew.bounds;
        bounds.set(1, 4, 23, 20);
        Path path = Autorenew.path;
        path.reset();
        // Lower-right half: a triangle tip at (19, 8) above a base from x 15 to 23 at y 12, joined
        // to a band between radius 6 and 8 around (12, 12) that runs from the right side to just
        // past the bottom.
        path.moveTo(19, 8);
        path.lineTo(15, 12);
        path.lineTo(18, 12);
        path.cubicTo(18,15.31f,15.31f,18,12,18);
        path.cubicTo(10.99f,18,10.03f,17.75f,9.2f,17.3f);
        path.lineTo(7.74f, 18.76f);
        path.cubicTo(8.97f,19.54f,10.43f,20,12,20);
        path.cubicTo(16.42f,20,20,16.42f,20,12);
        path.lineTo(23, 12);
        path.lineTo(19, 8);
        path.close();
        // Upper-left half, the point reflection of the first through (12, 12). Each point (x, y)
        // maps to (24 - x, 24 - y), so the tip (19, 8) becomes (5, 16) and the base end (23, 12)
        // becomes (1, 12).
        path.moveTo(6, 12);
        path.cubicTo(6,8.69f,8.69f,6,12,6);
        path.cubicTo(13.01f,6,13.97f,6.25f,14.8f,6.7f);
        path.lineTo(16.26f, 5.24f);
        path.cubicTo(15.03f,4.46f,13.57f,4,12,4);
        path.cubicTo(7.58f,4,4,7.58f,4,12);
        path.lineTo(1, 12);
        path.lineTo(5, 16);
        path.lineTo(9, 12);
        path.lineTo(6, 12);
        path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
