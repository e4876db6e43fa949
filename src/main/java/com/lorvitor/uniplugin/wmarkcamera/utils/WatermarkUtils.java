/*
 * Stamps a watermark onto a photo: a title, several content lines and a bottom line, drawn over a
 * translucent rounded panel near the lower left. drawWatermark2Bitmap builds the content paint and
 * start point. drawTextToBitmap makes a mutable copy. drawMultiLineText adds the title and bottom
 * paints, runs drawText once to get the block's vertical bounds, paints the panel and a lighter
 * band, then runs drawText again so the text sits on top. Text sizes come from the "mark_settings"
 * preferences that setSettings writes and getSettings reads. Sizes and offsets scale by bitmap
 * width over screen width.
 */
package com.lorvitor.uniplugin.wmarkcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.lorvitor.uniplugin.wmarkcamera.model.WatermarkSettings;
import com.lorvitor.uniplugin.wmarkcamera.model.TextBlockBounds;

public class WatermarkUtils {

    /**
     * Stores the three text sizes (in sp) with commit, which writes synchronously, so the result
     * reports whether storage succeeded; returns false without writing if either argument is null.
     */
    public static boolean setSettings(Context context, WatermarkSettings watermarkSettings) {
        if (watermarkSettings == null || context == null) return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("mark_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("titleTextSize", watermarkSettings.getTitleTextSize());
        edit.putInt("contentTextSize", watermarkSettings.getContentTextSize());
        edit.putInt("bottomTextSize", watermarkSettings.getBottomTextSize());
        return edit.commit();
    }

    public static WatermarkSettings getSettings(Context context) {
        WatermarkSettings settings = new WatermarkSettings();
        settings.setTitleTextSize(18);
        settings.setContentTextSize(16);
        settings.setBottomTextSize(16);
        // The 18/16/16 values survive only when context is null; with a context, each key not yet
        // stored falls back to 14/12/12 instead.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mark_settings", Context.MODE_PRIVATE);
            int titleTextSize = sharedPreferences.getInt("titleTextSize", 14);
            int contentTextSize = sharedPreferences.getInt("contentTextSize", 12);
            int bottomTextSize = sharedPreferences.getInt("bottomTextSize", 12);
            settings.setTitleTextSize(titleTextSize);
            settings.setContentTextSize(contentTextSize);
            settings.setBottomTextSize(bottomTextSize);
        }
        return settings;
    }

    /**
     * 将水印文字绘制在Bitmap中
     *
     * @param context   上下文环境
     * @param bitmap    需要绘制文字的Bitmap图片
     * @param contentStr 多行内容文字
     * @param titleStr  标题文字
     * @param bottomStr 底部文字
     * @param marginStart 文字左侧起始位置(dp)
     * @param bottom    文字距图片底部的距离(dp)
     * @return 返回绘制过文字后的Bitmap
     */
    public static Bitmap drawWatermark2Bitmap(Context context, Bitmap bitmap, String contentStr,
                                              String titleStr, String bottomStr, int marginStart, int bottom) {
        // When all three strings are empty the same bitmap instance comes back undrawn; otherwise
        // nulls become "" so split and drawText never see null.
        if (TextUtils.isEmpty(contentStr) && TextUtils.isEmpty(titleStr) && TextUtils.isEmpty(bottomStr))
            return bitmap;
        contentStr = TextUtils.isEmpty(contentStr) ? "" : contentStr;
        titleStr = TextUtils.isEmpty(titleStr) ? "" : titleStr;
        bottomStr = TextUtils.isEmpty(bottomStr) ? "" : bottomStr;

        int bitmapWidth = bitmap.getWidth();
        // 内容文字画笔
        Paint contentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contentTextPaint.setColor(Color.BLACK);// 内容文字颜色
        WatermarkSettings settings = getSettings(context);
        contentTextPaint.setTextSize(getTextSize(context, settings.getContentTextSize(), bitmapWidth));
        // This value is in px here and is multiplied again by the width ratio in
        // drawMultiLineText.
        int textStartX = dp2px(context, marginStart);
        // startY is the anchor for drawText: the bottom line goes 40 ratio-units below it, the
        // content and title above. Example: bottom 20dp, density 3, ratio 2, height 4000 gives
        // dp2px(22)=66, times 2 = 132, so startY = 3868.
        int startY = bitmap.getHeight() - (int) (dp2px(context, bottom + 2) * getWidthRatio(context, bitmapWidth));
        return drawTextToBitmap(context, bitmap, contentStr, titleStr, bottomStr, contentTextPaint, textStartX, startY);
    }


    private static Bitmap drawTextToBitmap(Context context, Bitmap mPhoto,
                                           String contentStr, String titleStr, String bottomStr, Paint contentTextPaint,
                                           int textStartX, int startY) {
        if (mPhoto == null) {
            return null;
        }
        android.graphics.Bitmap.Config bitmapConfig = mPhoto.getConfig();
        contentTextPaint.setDither(true); // 获取跟清晰的图像采样
        contentTextPaint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // The copy is a new mutable bitmap, so the caller's bitmap is not drawn on; a null config
        // is replaced with ARGB_8888 first because copy needs one.
        mPhoto = mPhoto.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(mPhoto);

        drawMultiLineText(context, contentStr, titleStr, bottomStr, textStartX, startY,
                contentTextPaint, canvas, mPhoto);
        return mPhoto;
    }


    /**
     * 绘制水印背景和多行文字
     * contentStr 按换行拆分的内容文字，titleStr 标题文字，bottomStr 底部文字
     */

    private static void drawMultiLineText(Context context, String contentStr, String titleStr,
                                          String bottomStr, float textStartX, float startY, Paint contentTextPaint,
                                          Canvas canvas, Bitmap mPhoto) {
        // An empty contentStr still yields one empty element, so one content line's height stays
        // reserved. Trailing blank lines are dropped by split.
        String[] infos = contentStr.split("\n");
        Paint.FontMetrics fm = contentTextPaint.getFontMetrics();
        // Ascent is negative, so -ascent + descent is the full height from the top of the glyphs
        // to the bottom.
        float lineHeight = -fm.ascent + fm.descent + 0;// 行高
        int bitmapWidth = mPhoto.getWidth();
        if (contentTextPaint.getStyle() == Paint.Style.FILL_AND_STROKE
                || contentTextPaint.getStyle() == Paint.Style.STROKE) {
            // 重点在于空心字体要多消耗空间
            lineHeight += contentTextPaint.getStrokeWidth();
        }
        // The gap between content lines is 10% of the line height.
        float lineSpacing = lineHeight * 0.10f;

        Paint titleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titleTextPaint.setColor(Color.WHITE);
        WatermarkSettings settings = getSettings(context);
        titleTextPaint.setTextSize(getTextSize(context, settings.getTitleTextSize(), bitmapWidth));

        Paint bottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomTextPaint.setColor(Color.WHITE);
        bottomTextPaint.setTextSize(getTextSize(context, settings.getBottomTextSize(), bitmapWidth));

        // Every offset below is a fixed pixel count times this ratio, so the layout keeps its
        // proportion on photos wider than the screen.
        float widthRatio = getWidthRatio(context, bitmapWidth);
        textStartX = textStartX * widthRatio;
        // 先测量文字区域，再绘制背景，最后在背景上重新绘制文字
        TextBlockBounds blockBounds = drawText(canvas, titleStr, bottomStr, infos, textStartX,
                startY, titleTextPaint, contentTextPaint, bottomTextPaint, lineHeight, lineSpacing, context, bitmapWidth);

        // The first drawText pass has already painted text, which this translucent panel now
        // covers; that is why the text is drawn again at the end. The panel reaches 45 ratio-units
        // above the title baseline and 25 below the bottom line, and is two fifths of the bitmap
        // width plus margins wide. Example: ratio 1, startY 1000, two content lines of height plus
        // spacing 50: the title sits at 860, so the panel spans 815 to 1065.
        RectF rectBackground = new RectF(textStartX - 15,
                blockBounds.getStartY() - 45 * widthRatio,
                textStartX + (bitmapWidth / 5 * 2) + 20 * widthRatio,
                blockBounds.getEndY() + 25 * widthRatio);
        Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setColor(Color.parseColor("#730000FF"));
        canvas.drawRoundRect(rectBackground, 20 * widthRatio, 20 * widthRatio, mRectPaint);

        // The band is drawn only when there is content. It runs from 20 ratio-units below the
        // title baseline to 20 below the lowest content baseline; in the example above, 880 to
        // 990.
        if (!TextUtils.isEmpty(contentStr)) {
            Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint.setColor(Color.parseColor("#40FFFFFF"));
            RectF rectBottom = new RectF(textStartX - 15,
                    blockBounds.getStartY() + 20 * widthRatio,
                    textStartX + (bitmapWidth / 5 * 2) + 20 * widthRatio,
                    blockBounds.getBottomStartY() + 20 * widthRatio);
            canvas.drawRect(rectBottom, mLinePaint);
        }

        // The second pass paints identical text at identical positions, now above the panel and
        // band.
        drawText(canvas, titleStr, bottomStr, infos, textStartX,
                startY, titleTextPaint, contentTextPaint, bottomTextPaint, lineHeight, lineSpacing, context, bitmapWidth);
    }

    /**
     * 从下往上绘制底部文字、多行内容文字和标题文字，并返回文字区域的位置
     * titleStr 标题文字，bottomStr 底部文字，infos 内容文字的各行
     */
    private static TextBlockBounds drawText(Canvas canvas, String titleStr, String bottomStr,
                                            String[] infos, float textStartX, float startY, Paint titleTextPaint,
                                            Paint contentTextPaint, Paint bottomTextPaint, float lineHeight,
                                            float lineSpacing, Context context, int bitmapWidth) {
        TextBlockBounds blockBounds = new TextBlockBounds();
        // The bottom line sits 40 ratio-units below startY; all content positions are measured up
        // from it.
        float bottomY = startY + 40 * getWidthRatio(context, bitmapWidth);
        canvas.drawText(bottomStr, textStartX, bottomY, bottomTextPaint);// 绘制底部文字
        int length = infos.length;
        int startIndex = length - 1;
        // Lines are placed bottom-up: step i draws infos[length-1-i], so the last line is lowest.
        // In the example, infos[1] lands at 1040-70=970 and infos[0] at 920.
        for (int i = 0; i < infos.length; i++) {
            float contentY = bottomY
                    - ((lineHeight + lineSpacing) * (i + 1)
                    + 20 * getWidthRatio(context, bitmapWidth));
            canvas.drawText(infos[startIndex - i], textStartX, contentY, contentTextPaint);
            if (i == 0) {
                blockBounds.setBottomStartY(contentY);
            }
        }

        // Equals startY minus length line steps minus 40 ratio-units. That puts the title 60
        // ratio-units above the top content baseline; in the example the title is at
        // 1000-100-40=860.
        float titleY = startY - ((lineHeight + lineSpacing) * (startIndex + 1)
                + 40 * getWidthRatio(context, bitmapWidth));
        canvas.drawText(titleStr, textStartX, titleY, titleTextPaint);// 绘制标题文字

        // The text width is never measured, so endX just repeats the start X; callers here use
        // only the Y values and the index.
        blockBounds.setStartX(textStartX);
        blockBounds.setStartY(titleY);
        blockBounds.setEndX(textStartX);
        blockBounds.setEndY(bottomY);
        blockBounds.setIndex(startIndex);

        return blockBounds;
    }

    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10dp at density 2.625
        // gives 26.75, so 26.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getTextSize(Context context, int sp, int bitmapWidth) {
        float widthRatio = getWidthRatio(context, bitmapWidth);
        // The scaled sp is truncated once before the 2.75 factor and once after. Example: sp 12,
        // ratio 2.78 gives 33, then 90.75, so 90; Paint takes this as a pixel size.
        return (int) ((int) (sp * widthRatio) * 2.75);
    }

    public static float getWidthRatio(Context context, int bitmapWidth) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Float division, so a widthPixels of zero yields Infinity rather than an exception.
        return (float) bitmapWidth / screenWidth;
    }

    public static float getHeightRatio(Context context, int bitmapHeight) {
        // Same as getWidthRatio but against screen height in pixels.
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return (float) bitmapHeight / screenHeight;
    }

}
