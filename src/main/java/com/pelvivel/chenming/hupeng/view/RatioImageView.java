/*
 * Sizes an ImageView so that its one unfixed side follows from the fixed side through a
 * height-to-width ratio. The ratio is read from the ratio attribute or set through setRatio.
 * onMeasure turns the computed length into an exact spec for the other side.
 */
package com.pelvivel.chenming.hupeng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelvivel.chenming.hupeng.R;

public class RatioImageView extends ImageView {

    private float ratio;// 宽高比

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomViewPager);
        ratio = typedArray.getFloat(R.styleable.CustomViewPager_ratio, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0) {//宽度确定
            // Rounds to the nearest pixel: width 300 with ratio 0.75 gives 225.5, which truncates
            // to 225.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize * ratio + 0.5f), MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY & ratio != 0) {//高度确定
            // Height 225 with ratio 0.75 gives 300.5, which truncates to a width of 300.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightSize / ratio + 0.5f), MeasureSpec.EXACTLY);
        } else {
            // Reached when both sides or neither side are exact, or when the ratio is 0, which is
            // the value used when the attribute is absent.
            throw new RuntimeException("无法设定宽高比");
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置宽高比
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
