/*
 * Spins a view a full turn about its vertical centre axis once per second, forever, at constant
 * speed. initialize sets the pivot to the view's centre and fixes the duration, interpolator and
 * repeat count, so any values set before it are overridden.
 */
package cn.zenbedex.captchalib.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private final Camera camera = new Camera();
    private int pivotX;
    private int pivotY;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding to the camera's state.
        camera.save();
        //调整旋转角度
        camera.rotateY(360 * interpolatedTime);
        camera.getMatrix(matrix);
        // Moves the pivot to the origin before the rotation and back after; for a 100 px wide view
        // that is -50 then +50.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
        camera.restore();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2;
        pivotY = height / 2;
        setDuration(1000);
        setInterpolator(new LinearInterpolator());
        setRepeatCount(Animation.INFINITE);
    }
}
