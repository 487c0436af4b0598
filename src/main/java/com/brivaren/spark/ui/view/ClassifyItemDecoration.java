/*
 * Draws letter group headers for a RecyclerView backed by the datas list, grouping adjacent items
 * by the same getFirstLetter value. getItemOffsets reserves a header gap above the first item and
 * above each item whose letter differs from the one before, and a one-dp divider gap otherwise.
 * onDrawOver then paints a header or divider into those gaps. The topmost visible child always
 * gets a header pinned to the top, which slides up as that child's group ends. Both methods index
 * datas by adapter position, so the list must match the adapter's items.
 */
package com.brivaren.spark.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.db.model.Classify;
import com.brivaren.spark.R;

import java.util.Collection;
import java.util.List;

/**
 * RecyclerView的分组头部
 */
public class ClassifyItemDecoration<T extends Classify> extends RecyclerView.ItemDecoration {

    /**
     * All three sizes are dp times density; at density 3 the header is 90px, the divider 3px and
     * the text offset 45px.
     */
    private float mHeaderHeight;//头部title的高度
    private float mDividerHeight;//分割线的高度
    private float mTextOffsetX;//文字与左侧的偏移量

    private Paint mPaint;//背景色画笔
    private Paint mTextPaint;//标题字体画笔
    private DisplayMetrics displayMetrics;
    private List<T> datas;

    public ClassifyItemDecoration(Context context, List<T> datas) {
        this.datas = datas;
        displayMetrics = context.getResources().getDisplayMetrics();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(context.getResources().getColor(R.color.common_main_bg));
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(context.getResources().getColor(R.color.text_sub_color));
        mTextPaint.setTextSize(15 * displayMetrics.density);
        mHeaderHeight = 30 * displayMetrics.density;// 分組頭部的高度
        mDividerHeight = 1 * displayMetrics.density;// 分組的分割線高度
        mTextOffsetX = 15 * displayMetrics.density;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, View view, @NonNull RecyclerView parent,@NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view being removed has no adapter position (-1), so it gets no extra offset.
        int position = parent.getChildAdapterPosition(view);
        if (position > -1) {
            if (position == 0) {
                outRect.top = (int) mHeaderHeight;//第一个item则设置偏移
            }else {
                // For letters A, A, B, position 1 matches its predecessor and gets the divider
                // height, while position 2 starts a new group and gets the header height; a null
                // item also falls through to the divider.
                if (datas.get(position)!=null){
                    String oneLetter=datas.get(position).getFirstLetter();
                    String twoLetter=datas.get(position-1).getFirstLetter();
                    if (!oneLetter.equals(twoLetter)){
                        outRect.top = (int) mHeaderHeight;//如果前后两个item首字母不一样，则设置偏移
                        return;
                    }
                }
                 outRect.top = (int) mDividerHeight;//首字母相同则只留分割线的高度
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        float left = 0;
        float right = parent.getWidth();
        // Children are visited in layout order, so index 0 is the topmost attached view.
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            float top;
            float bottom;
            int position=parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // The first child always shows a header pinned at 0 to header height, even mid-group.
            // If the next item starts another group and this view's bottom has risen above the
            // header bottom, the header moves with it. With a 90px header and a view bottom of 60,
            // it is drawn from -30 to 60, so the next group's header pushes it off.
            if (i==0){
                top=0;
                bottom=(int) mHeaderHeight;
                if (position<datas.size()-1&&!datas.get(position).getFirstLetter().equals(datas.get(position+1).getFirstLetter())){
                    if (view.getBottom() <= bottom) {//当view处于第一个时，始终不变，除非第一个的view快要被推出屏幕，此时再刷新位置
                        top = (view.getBottom() - (int) mHeaderHeight);
                        bottom = view.getBottom();
                    }
                }
            }else {
                // Other children draw a header only at a group start, filling the header gap that
                // getItemOffsets left above the view.
                if (datas.get(position)!=null&&!datas.get(position).getFirstLetter().equals(datas.get(position-1).getFirstLetter())){
                    top = view.getTop() - (int) mHeaderHeight;
                    bottom = view.getTop();
                } else {//非头部则设置一个分割线即可
                    // Fills the divider gap just above the view with the background paint.
                    c.drawRect(left, view.getTop() - (int) mDividerHeight, right,
                            view.getTop(), mPaint);
                    continue;
                }
            }
            //头部
            float textX = left + mTextOffsetX;
            // Ascent is negative, so this centers the glyphs vertically: with header 90, ascent
            // -42 and descent 11, the baseline sits at top + (90 - 11 + 42) / 2 = top + 60.5.
            float textY = (top + (mHeaderHeight - mTextPaint.getFontMetrics().descent - mTextPaint.getFontMetrics().ascent) / 2);
            c.drawRect(left, top, right, bottom, mPaint);
            c.drawText(datas.get(position).getFirstLetter(), textX, textY, mTextPaint);
        }
    }

    /**
     * Clears and refills the list passed to the constructor, so any other holder of that same list
     * sees the new contents.
     */
    public void setDatas(Collection<T> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
    }
}
