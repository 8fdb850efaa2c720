/*
 * Image helpers: URL suffixes that ask the image host for a slimmed or thumbnail version, a JPEG
 * squeeze for share thumbnails, a coloured frame around a bitmap, and a cheap blur of a view's
 * current drawing. Each bitmap method builds new bitmaps and leaves the caller to own the result.
 */
package com.syrarel.umooc.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * 图片地址后缀: 瘦身后的图片
     */
    public static String getLim() {
        return "?imageslim";
    }

    /**
     * 图片地址后缀: 缩放裁剪为 width x height 的缩略图
     */
    public static String getThumb(int width, int height) {
        return "?imageView2/1/w/" + width + "/h/" + height;
    }

    /**
     * 分享缩略图: JPEG, 不超过 32KB
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
        // Quality drops in steps of 10 from 100 and stops at 10, so at most ten encodings run and
        // the result can still be over 32KB. For example, 40KB at 100 and then 30KB at 90 returns
        // the 90 encoding.
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > 32 * 1024 && quality > 10) {
            // compress appends to the stream, so the stream is cleared before each retry.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * 在图片外加一圈 outline 像素宽的边框
     */
    public static Bitmap getOutlineBitmap(int width, int height, int outline, int color, Bitmap src) {
        // For example, 100x100 with outline 4 gives a 108x108 bitmap filled with color, with src
        // scaled into the rect from (4,4) to (104,104).
        Bitmap result = Bitmap.createBitmap(width + outline * 2, height + outline * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(src, null, new Rect(outline, outline, outline + width, outline + height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * 视图当前内容的模糊图(缩小再放大); 视图尚未布局时返回 null
     */
    public static Bitmap blur(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Shrinking to one eighth and scaling back up with filtering smears detail, so 800x600
        // passes through 100x75. max(1, …) keeps a side shorter than 8 pixels from becoming zero.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        // Only the returned bitmap stays alive; both intermediates are recycled here.
        bitmap.recycle();
        small.recycle();
        return blurred;
    }
}
