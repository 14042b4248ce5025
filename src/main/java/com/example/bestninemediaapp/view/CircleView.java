/*
 * Draws a ring-style progress indicator: a filled disc, a full grey ring, and a colored arc that
 * starts at twelve o'clock and spans progressPercent of the circle, with the value text and a
 * fixed "Posts" label in the center. onSizeChanged derives the radius and arc rectangle that
 * onDraw needs, and setProgress updates the color, percent and text and then requests a redraw.
 */
package com.example.bestninemediaapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.funny.storydownloader.R;

import androidx.core.content.ContextCompat;

import app.util.ScreenUtils;

public class CircleView extends View {

    public Paint fillPaint; // 实心画笔
    public Paint strokePaint; // 空心画笔
    public TextPaint valuePaint; // 绘制中间数值文字的画笔
    public TextPaint labelPaint; // 绘制底部文字的画笔

    public float strokeWidth; // 空心圆环宽度
    public float radius; // 实心圆半径
    public float viewWidth; // 画布宽度
    public float viewHeight; // 画布高度
    public RectF arcRect; // 空心圆环对应的矩形

    public int bgColor;
    public int progressColor;

    /**
     * Stored on a 0 to 100 scale, not as a fraction.
     */
    public float progressPercent = 0f; // 进度百分比

    public String centerText;

    public CircleView(Context context) {
        super(context);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * percent is a fraction: 0.3 becomes 30. Results outside 0 to 100, and NaN, leave the old
     * percent in place, while color and text are still replaced. color must be a string
     * Color.parseColor accepts, such as "#00B9FF".
     */
    public void setProgress(float percent, String text, String color) {
        this.progressColor = Color.parseColor(color);
        float p = percent * 100;
        if (p >= 0 && p <= 100) {
            progressPercent = p;
        }
        centerText = text;
        invalidate();
    }

    public void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokeWidth = ScreenUtils.dpToPx(getContext(), 5);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        valuePaint.setTextSize(ScreenUtils.sp2px(getContext(),20));
        valuePaint.setTextAlign(Paint.Align.CENTER);


        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
        labelPaint.setTextSize(ScreenUtils.sp2px(getContext(),15));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        bgColor = Color.parseColor("#E5E5E5");

        progressPercent = 0f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, fillPaint);

        strokePaint.setColor(bgColor);
        // An angle of -90 is the top of the circle, and this full 360-degree sweep draws the grey
        // track under the progress arc.
        canvas.drawArc(arcRect, -90, 360, false, strokePaint);

        strokePaint.setColor(progressColor);
        // Each percent is 3.6 degrees, drawn clockwise: 30 percent sweeps 108 degrees.
        canvas.drawArc(arcRect, -90, progressPercent * 3.6f, false, strokePaint);

        if (!TextUtils.isEmpty(centerText)) {
            float centerX = arcRect.centerX();
            float centerY = arcRect.centerY();

            Paint.FontMetrics fontMetrics = valuePaint.getFontMetrics();

            // Font top is negative and bottom positive, so subtracting their mean from centerY
            // places the baseline where the glyph box is vertically centered.
            int baseY = (int) (centerY - fontMetrics.top / 2 - fontMetrics.bottom / 2);// 基线中间点的y轴计算公式

            canvas.drawText(centerText, centerX, baseY, valuePaint);

            // The label sits 40 raw pixels below the value's baseline, so the gap is not scaled by
            // screen density.
            canvas.drawText("Posts", centerX, baseY + 40, labelPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The ring's stroke runs from viewWidth / 2 - strokeWidth out to viewWidth / 2, so this
        // radius fills the disc exactly up to the ring's inner edge.
        radius = viewWidth / 2 - strokeWidth;
        float offset = strokeWidth / 2;
        // The rectangle is inset by half the stroke because the stroke is centered on the arc
        // path. At a width of 200 px with a 10 px stroke, the rectangle spans 5 to 195 and the
        // ring reaches the view's edges without clipping.
        arcRect = new RectF(offset, offset, viewWidth - offset, viewHeight - offset);
    }
}
