/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView from the library com.wang.avi:library, which no
 * Maven repository serves. It is compiled with the app so that Splash and activity_splash keep
 * their class name. It draws a plain filled circle instead of the library's animated indicators
 * and has only the member the app calls, show(). It declares no XML attributes of its own.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: a filled white circle, centred in the view.
 */
public class AVLoadingIndicatorView extends View {

    /** Size used when the layout gives wrap_content. */
    private static final int TAMANO_DP = 48;

    /** Opaque white, which shows on the splash screen's blue background. */
    private static final int COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR);
    }

    /**
     * Makes the indicator visible.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tamano = (int) (TAMANO_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(tamano + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(tamano + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int ancho = getWidth() - getPaddingLeft() - getPaddingRight();
        int alto = getHeight() - getPaddingTop() - getPaddingBottom();
        float radio = Math.min(ancho, alto) / 2f;
        if (radio <= 0) {
            return;
        }
        float cx = getPaddingLeft() + ancho / 2f;
        float cy = getPaddingTop() + alto / 2f;
        canvas.drawCircle(cx, cy, radio, paint);
    }
}
