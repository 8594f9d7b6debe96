/*
 * Wraps exactly one child and paints a blurred rectangular shadow under it. onMeasure sizes the
 * shadow rectangle from the child's measured size, pads the layout to make room for it, then
 * measures again. onDraw rebuilds the paint from the current color and radius before drawing the
 * rectangle. The setters ask for a new layout and a redraw.
 */
package com.nornenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nornenix.R;

public class CardShadowLayout extends RelativeLayout {
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF shadowRect = new RectF();
    private boolean useTopPadding = false;
    protected int shadowColor = getContext().getResources().getColor(R.color.default_shadow);

    //阴影的模糊范围
    private float shadowRadius = dpToPx(7f);
    //阴影的扩散范围(x轴偏移量)
    private float shadowDx = 0f;
    //阴影的扩散范围(y轴偏移量)
    private float shadowDy = 0f;

    /**
     * Adds 0.5 but returns a float, so 7dp at density 2 gives 14.5.
     */
    private float dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return dp * density + 0.5f;
    }

    private void initAttributes(AttributeSet attrs) {
        // Shadow layers on shapes need software rendering, and setWillNotDraw(false) makes this
        // ViewGroup run onDraw.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CardShadowLayout);
        if (ta != null) {
            // Index 0 is the first CardShadowLayout styleable attribute, and it turns top padding
            // on.
            useTopPadding = ta.getBoolean(0, false);
            ta.recycle();
        }
    }


    private void updatePaint() {
        shadowPaint.reset();
        shadowPaint.setAntiAlias(true);
        // The fill is transparent so that only the shadow shows.
        shadowPaint.setColor(Color.TRANSPARENT);
        //添加shadowLayer。第一个参数为阴影的模糊范围；最后一个参数为阴影的颜色；
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    public CardShadowLayout(Context context) {
        this(context, null);
    }

    public CardShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CardShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * onDraw用于设置阴影
     */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePaint();
        canvas.drawRect(shadowRect, shadowPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //指定阴影的目标视图只能为一个
        if (getChildCount() != 1) {
            // Zero children also fail here, after the first measure pass.
            throw new IllegalStateException("子View只能有一个");
        }

        //获取要设置阴影目标视图的宽度和高度
        View view = getChildAt(0);
        if (shadowColor != 0) {
            //设置阴影矩形的宽度和高度
            float margin = shadowRadius + dpToPx(3);
            // At density 2, margin = 14.5 + 6.5 = 21, so the rectangle spans (21, 42) to
            // (childWidth - 21, childHeight + 2.5).
            shadowRect.left = 0 + margin;

            shadowRect.top = 0 + 2 * margin;
            shadowRect.right = view.getMeasuredWidth() - margin;
            shadowRect.bottom = view.getMeasuredHeight() + dpToPx(1);
            // The int cast truncates the margin. Bottom padding is always set, and top padding
            // only when the attribute is on.
            setPadding(0, useTopPadding ? (int) margin : 0, 0, (int) margin);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        requestLayout();
        postInvalidate();
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;

        requestLayout();
        postInvalidate();
    }
}
