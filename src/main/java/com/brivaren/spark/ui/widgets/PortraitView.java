/*
 * Draws up to nine portraits in a centred grid inside a rounded, filled background. Each portrait
 * shows its downloaded bitmap, or the uppercased first letter of its title until the bitmap
 * arrives. Each add and each measure pass calls calcute, which rebuilds the cell rectangles, the
 * grid-line path and each title's text size and bounds for the current size and count. onDraw then
 * clips to the rounded rectangle, draws the cells and lines, and strokes the border outside the
 * clip.
 */
package com.brivaren.spark.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;

import java.util.ArrayList;
import java.util.List;

public class PortraitView extends View {
    public PortraitView(Context context) {
        super(context);
        init();
    }

    /**
     * wid and hei are 0 until the first measure, so cells computed before then are empty;
     * onMeasure recomputes them.
     */
    int wid = 0;
    int hei = 0;
    int rectSize = 0;

    int borderRadius = 0;
    int backgroudColor = 0;
    int borderColor = 0;
    int borderWidth = 0;
    int lineWidth = 2;
    int lineColor = 0;

    Paint paint;
    Path path;
    Path clipPath;

    List<PortraitBean> portraitList = new ArrayList<>();
    List<RectF> rectList = new ArrayList<>();

    public PortraitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // init runs first so its background blue serves as the fallback when the attribute is
        // absent.
        init();
        TypedArray ty = context.obtainStyledAttributes(attrs, R.styleable.PortraitView);
        // indices into R.styleable.PortraitView
        borderRadius = (int) ty.getDimension(2, 0);
        borderColor = ty.getColor(1, 0);
        borderWidth = (int) ty.getDimension(3, 0);
        backgroudColor = ty.getColor(0, backgroudColor);
        lineWidth = (int) ty.getDimension(5, 2);
        lineColor = ty.getColor(4, 0xffffffff);

        ty.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        wid = getMeasuredWidth();
        hei = getMeasuredHeight();
        clipPath.reset();
        // The clip shape doubles as the border outline drawn at the end of onDraw.
        clipPath.addRoundRect(new RectF(0, 0, wid, hei), borderRadius, borderRadius, Path.Direction.CW);

        calcute();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        clipPath = new Path();

        backgroudColor = 0xff45a0ff;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        clipPath.reset();
        // The shape is rebuilt from the last measured size, so before the first measure it is
        // empty.
        clipPath.addRoundRect(new RectF(0, 0, wid, hei), borderRadius, borderRadius, Path.Direction.CW);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public PortraitView addPortrait(String title, String imgUrl) {
        // Adds past the ninth are ignored, but the view is still returned so calls can be chained.
        if (portraitList.size() >= 9)
            return this;
        PortraitBean bean = new PortraitBean(title, imgUrl);
        portraitList.add(bean);
        // The layout is recomputed before the download starts, so the new cell shows its letter
        // until the image is ready.
        calcute();
        invalidate();
        downLoadImage(bean);
        return this;
    }

    public PortraitView resetPortrait() {
        portraitList.clear();
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Everything drawn before restore, including the grid lines, is cut to the rounded
        // corners.
        canvas.clipPath(clipPath);
        canvas.drawColor(backgroudColor);
        if (portraitList.isEmpty())
            return;
        for (int i = 0; i < portraitList.size(); i++) {
            PortraitBean portraitBean = portraitList.get(i);
            // calcute makes at least as many rectangles as there are portraits (1, 2, 4, 6 or 9),
            // so index i always exists after an add.
            RectF rectF = rectList.get(i);
            if (portraitBean.bitmap != null && !portraitBean.bitmap.isRecycled()) {
                // The whole bitmap is scaled into the square cell, so a non-square image is
                // stretched.
                canvas.drawBitmap(portraitBean.bitmap, portraitBean.bitmapRect, rectF, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                // The paint is shared, and the previous frame left it in stroke style with the
                // border colour, so fill and white are set again for the letter.
                paint.setColor(0xffffffff);
                // The letter is centred from its measured bounds. In a 100 px cell with text 50
                // wide and 60 tall, x starts 25 in and the baseline sits 20 above the cell bottom.
                canvas.drawText(portraitBean.subTitle(), rectF.left + (rectSize - portraitBean.textWid) / 2, rectF.bottom - (rectSize - portraitBean.textHei) / 2, paint);
            }

        }
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        canvas.restore();
        // Drawn after restore, so the border stroke is not cut by the rounded clip.
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(clipPath, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    void downLoadImage(PortraitBean portraitBean) {
        // With no image URL the portrait keeps showing its letter.
        if (StringUtils.isEmpty(portraitBean.imgUrl))
            return;
        Glide.with(getContext()).asBitmap()
                .load(HttpConstants.imgUrl(portraitBean.imgUrl))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Glide calls this once the bitmap is decoded; storing it and invalidating
                        // swaps the letter for the image on the next draw.
                        portraitBean.setBitmap(resource);
                        invalidate();
                    }
                });
    }

    /**
     * Picks a layout by count: one square, two side by side, a 2x2 grid for three or four, a 3x2
     * grid for five or six, and a 3x3 grid otherwise. Cells from a layout that the list does not
     * fill stay empty.
     */
    private void calcute() {
        rectList.clear();
        path.reset();
        int cell;
        if (portraitList.size() <= 1) {
            //1， 正方形
            cell = Math.min(wid, hei);
            int left = (wid - Math.min(wid, hei)) / 2;
            int top = (hei - Math.min(wid, hei)) / 2;
            rectList.add(new RectF(left, top, left + cell, top + cell));
        } else if (portraitList.size() <= 2) {
            //2 竖分割
            cell = Math.min(wid, hei) / 2;
            // With wid 300 and hei 200 the cell is 100, so left is 50 and top is 50, putting two
            // squares in the middle band.
            int left = (wid - cell * 2) / 2;
            int top = (hei - cell) / 2;
            rectList.add(new RectF(left, top, left + cell, top + cell));
            rectList.add(new RectF(left + cell, top, left + cell * 2, top + cell));
            path.moveTo(left, top);
            path.lineTo(wid, top);
            path.moveTo(0, top + cell);
            path.lineTo(wid, top + cell);
            path.moveTo(left + cell, top);
            path.lineTo(left + cell, top + cell);

        } else if (portraitList.size() <= 4) {
            //4 田分割
            cell = Math.min(wid, hei) / 2;
            // For wid 300 and hei 200, cell is 100, left 50 and top 0, giving squares at x 50 and
            // 150 and y 0 and 100.
            int left = (wid - Math.min(wid, hei)) / 2;
            int top = (hei - Math.min(wid, hei)) / 2;
            for (int i = 0; i < 4; i++) {
                int x = i % 2 * cell;
                int y = i / 2 * cell;
                rectList.add(new RectF(left + x, top + y, left + x + cell, top + y + cell));
            }
            path.moveTo(left, top + cell);
            path.lineTo(left + cell * 2, top + cell);
            path.moveTo(left + cell, top);
            path.lineTo(left + cell, top + cell * 2);
        } else if (portraitList.size() <= 6) {
            cell = Math.min(wid, hei) / 3;
            int left = (wid - cell * 3) / 2;
            // Two rows of three: for a 300x300 view the cell is 100, left is 0 and top is 50, so
            // the grid spans y 50 to 250.
            int top = (hei - cell * 2) / 2;
            for (int i = 0; i < 6; i++) {
                int x = i % 3 * cell;
                int y = i / 3 * cell;
                rectList.add(new RectF(left + x, top + y, left + x + cell, top + y + cell));
            }
            path.moveTo(left, top);
            path.lineTo(left + cell * 3, top);
            path.moveTo(left, top + cell);
            path.lineTo(left + cell * 3, top + cell);
            path.moveTo(left, top + cell * 2);
            path.lineTo(left + cell * 3, top + cell * 2);

            path.moveTo(left + cell, top);
            path.lineTo(left + cell, top + cell * 2);

            path.moveTo(left + cell * 2, top);
            path.lineTo(left + cell * 2, top + cell * 2);

        } else {
            cell = Math.min(wid, hei) / 3;
            int left = (wid - Math.min(wid, hei)) / 2;
            int top = (hei - Math.min(wid, hei)) / 2;
            for (int i = 0; i < 9; i++) {
                int x = i % 3 * cell;
                int y = i / 3 * cell;
                rectList.add(new RectF(left + x, top + y, left + x + cell, top + y + cell));
            }
            path.moveTo(left, top + cell);
            path.lineTo(left + cell * 3, top + cell);
            path.moveTo(left, top + cell * 2);
            path.lineTo(left + cell * 3, top + cell * 2);

            path.moveTo(left + cell, top);
            path.lineTo(left + cell, top + cell * 3);

            path.moveTo(left + cell * 2, top);
            path.lineTo(left + cell * 2, top + cell * 3);
        }

        this.rectSize = cell;
        // The letter height is 70% of a cell, so one cell leaves a 15% margin on each side.
        float maxSize = 0.7f * rectSize;
        paint.setTextSize(maxSize);
        for (PortraitBean portraitBean : portraitList) {
            Rect rect = new Rect();
            // Bounds come from the shared paint at the size just set; onDraw uses textWid and
            // textHei to centre each letter.
            paint.getTextBounds(portraitBean.subTitle(), 0, portraitBean.subTitle().length(), rect);
            portraitBean.textRect = rect;
            portraitBean.textWid = rect.width();
            portraitBean.textHei = rect.height();
            portraitBean.textSize = maxSize;
        }
    }

    private static class PortraitBean {
        public String title;
        public String imgUrl;

        public Bitmap bitmap;
        public Rect bitmapRect;
        public Rect textRect;

        public int textWid = 0;
        public int textHei = 0;
        public float textSize = 0;


        public PortraitBean(String title, String imgUrl) {

            this.title = title;
            this.imgUrl = imgUrl;
        }

        public String subTitle() {
            String trimmed = title.trim();
            // A blank title yields an empty string, which draws nothing in its cell.
            return trimmed.isEmpty() ? "" : trimmed.substring(0, 1).toUpperCase();
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The source rectangle covers the whole bitmap and is used when drawing it into a
            // cell.
            bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
