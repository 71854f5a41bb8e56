/*
 * Shows a bitmap that slowly zooms in while staying centred on the screen. Callers set the bitmap
 * and an optional listener, then call start, which sizes everything from the display and the
 * bitmap and runs a one-second animation. Each animation frame rebuilds the shared matrix from the
 * current scale and asks for a redraw. onDraw then paints the bitmap through that matrix.
 */
package com.pelralor.li.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SplashView extends View {

    private Bitmap bitmap;
    private Matrix matrix;
    private MatrixAnimation matrixAnimation;
    private Animation.AnimationListener listener;

    private int screenWidth;
    private int screenHeight;
    private int imageWidth;
    private int imageHeight;
    private float begRatio;
    private float endRatio;
    private float translateX;
    private float translateY;
    private float currentRatio;

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be set before start, because init reads its width and height.
     */
    public void setBitmap(Bitmap bitmap) {

        this.bitmap = bitmap;
    }

    /**
     * Only takes effect if set before start, because init is where it is handed to the animation.
     */
    public void setListener(Animation.AnimationListener listener) {

        this.listener = listener;
    }

    public void start() {

        init();
        startAnimation(matrixAnimation);
    }

    public void init() {

        this.screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();

        // The scale starts where the image height fills the screen height and ends 10% larger. For
        // a 1920 px tall screen and a 1280 px image, that is 1.5 to 1.65.
        this.begRatio = (float) screenHeight / (float) imageHeight;
        this.endRatio = begRatio * 1.1f;

        this.matrix = new Matrix();
        this.matrixAnimation = new MatrixAnimation();
        this.matrixAnimation.setDuration(1000);
        this.matrixAnimation.setAnimationListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.drawBitmap(bitmap, matrix, null);
    }

    private class MatrixAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            super.applyTransformation(interpolatedTime, t);
            // The scale and offsets are derived each frame. With a 1080x1920 screen and a 720x1280
            // image, at the end the image is 1188x2112, so translateX is (1080-1188)/2 = -54 and
            // translateY is (1920-2112)/2 = -96, which keeps the centre fixed.
            currentRatio = begRatio + (endRatio - begRatio) * interpolatedTime;
            translateX = (screenWidth - imageWidth * currentRatio) / 2.0f;
            translateY = (screenHeight - imageHeight * currentRatio) / 2.0f;
            matrix.reset();
            // Scaling comes before translating so that the offsets are in screen pixels, not in
            // scaled image units.
            matrix.postScale(currentRatio, currentRatio);
            matrix.postTranslate(translateX, translateY);
            invalidate();
        }
    }
}
