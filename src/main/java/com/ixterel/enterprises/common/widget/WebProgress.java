/*
 * Draws a thin horizontal progress bar for page loading and animates it in two phases. show()
 * starts a linear run towards 90%, and a progress of 90 or more through setWebProgress runs the
 * finish animation: it decelerates to 90%, jumps to 100% while fading out, then hides the view and
 * resets it. The field TAG is shared by startAnim, setFinish, doEnd and setProgress, and it
 * decides whether a finish may start and whether the end hides the bar. The duration scales are
 * static, so every instance shares them and the last resized instance sets them.
 */
package com.ixterel.enterprises.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class WebProgress extends FrameLayout {

    //进度条完全加载的时间 单位是毫秒
    private static int CURRENT_MAX_UNIFORM_SPEED_DURATION = 1500;
    /**
     * Static and rewritten by onSizeChanged in proportion to view width, so all instances share
     * the last computed value; for example, a 540 px wide bar on a 1080 px screen gives rate 0.5,
     * which makes uniform 750 ms and decelerate 225 ms.
     */
    private static int CURRENT_MAX_DECELERATE_SPEED_DURATION = 450;
    //进度条完全加载的时间 单位是毫秒不要改*
    public static final int MAX_UNIFORM_SPEED_DURATION = 1500;
    //进度条完全加载的时间 单位是毫秒不要改*
    public static final int MAX_DECELERATE_SPEED_DURATION = 450;
    //进度条淡出的时间 单位是毫秒
    public static final int DO_END_ALPHA_DURATION = 630;
    //进度条结束的延时 单位是毫秒
    public static final int DO_END_PROGRESS_DURATION = 0;

    private int mColor;

    private Paint mPaint;

    private float mCurrentProgress = 0;
    private Animator mAnimator;

    private int mTargetWidth = 0;
    private int mTargetHeight;

    /**
     * Holds one of UN_START, STARTED or FINISH, and doEnd hides the bar only when it is FINISH.
     */
    private int TAG = 0;
    public static final int UN_START = 0;
    public static final int STARTED = 1;
    public static final int FINISH = 2;
    /**
     * Set by show() and cleared by setFinish(), it makes setWebProgress call show() only for the
     * first in-progress value of a load.
     */
    private boolean isShow = false;

    public static int WEB_PROGRESS_DEFAULT_HEIGHT = 3;
    public static String WEB_PROGRESS_COLOR = "#2483D9";


    public WebProgress(Context context) {
        this(context, null);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {

        mPaint = new Paint();
        mColor = Color.parseColor(WebProgress.WEB_PROGRESS_COLOR);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        // Width starts at the screen width so that gradients and offerLayoutParams have a size
        // before the first layout; onSizeChanged later replaces it with the measured width.
        mTargetWidth = context.getResources().getDisplayMetrics().widthPixels;
        mTargetHeight = dip2px(WEB_PROGRESS_DEFAULT_HEIGHT);
    }


    public void setColor(int color) {
        this.mColor = color;
        mPaint.setColor(color);
    }


    public void setColor(String color) {
        setColor(Color.parseColor(color));
    }

    public void setColor(int color1, int color2) {
        // The gradient spans the current mTargetWidth by mTargetHeight, so calling this before
        // layout uses the screen width; the shader takes precedence over the solid paint colour.
        LinearGradient mColorBarShader = new LinearGradient(0, 0, mTargetWidth, mTargetHeight, color1, color2, Shader.TileMode.CLAMP);
        mPaint.setShader(mColorBarShader);
    }

    public void setColor(String color1, String color2) {
        setColor(Color.parseColor(color1), Color.parseColor(color2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Under AT_MOST the width is capped at the screen width and the height becomes the bar
        // height, while EXACTLY and UNSPECIFIED keep the spec sizes.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, getContext().getResources().getDisplayMetrics().widthPixels);
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            height = mTargetHeight;
        }
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only the bar is drawn, as a rectangle whose right edge is progress/100 of the width; at
        // 45 on a 400 px view it ends at 180 px, and super.dispatchDraw is not called.
        canvas.drawRect(0, 0, mCurrentProgress / 100 * getWidth(), getHeight(), mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTargetWidth = getMeasuredWidth();
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        if (mTargetWidth >= widthPixels) {
            CURRENT_MAX_DECELERATE_SPEED_DURATION = MAX_DECELERATE_SPEED_DURATION;
            CURRENT_MAX_UNIFORM_SPEED_DURATION = MAX_UNIFORM_SPEED_DURATION;
        } else {
            float rate = mTargetWidth / (float) widthPixels;
            CURRENT_MAX_UNIFORM_SPEED_DURATION = (int) (MAX_UNIFORM_SPEED_DURATION * rate);
            CURRENT_MAX_DECELERATE_SPEED_DURATION = (int) (MAX_DECELERATE_SPEED_DURATION * rate);
        }
    }


    /**
     * Called by setWebProgress right after startAnim has set STARTED, so the running finish
     * animation ends with TAG == FINISH and doEnd hides the view.
     */
    private void setFinish() {
        isShow = false;
        TAG = FINISH;
    }

    /**
     * 完成状态
     *
     * @param isFinish
     */
    private void startAnim(boolean isFinish) {
        float needMove = isFinish ? 100 : 90;
        // Cancelling a running AnimatorSet fires its onAnimationEnd, which runs doEnd and sets
        // UN_START; TAG is therefore assigned STARTED last.
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
        if (mCurrentProgress == 0) {
            mCurrentProgress = 0.00000001f;
        }
        setAlpha(1f);
        if (!isFinish) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mCurrentProgress, needMove);
            // The duration shrinks with the progress already shown: starting from about 0 it is
            // 1500 × 0.95 = 1425 ms, and from 50 it is 1500 × 0.45 = 675 ms.
            float sWeightThreshold = 1f - mCurrentProgress / 100;
            sWeightThreshold -= 0.05f;
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration((long) (CURRENT_MAX_UNIFORM_SPEED_DURATION * sWeightThreshold));
            valueAnimator.addUpdateListener(mAnimatorUpdateListener);
            valueAnimator.start();
            mAnimator = valueAnimator;
        } else {
            ValueAnimator valueAnimator1 = null;
            // The deceleration step is built only below 90; from 90 upward the set is just the
            // fade together with the jump from 90 to 100.
            if (mCurrentProgress < 90) {
                valueAnimator1 = ValueAnimator.ofFloat(mCurrentProgress, 90);
                float sWeightThreshold = 1f - mCurrentProgress / 100;
                sWeightThreshold -= 0.05f;
                valueAnimator1.setInterpolator(new LinearInterpolator());
                valueAnimator1.setDuration((long) (CURRENT_MAX_DECELERATE_SPEED_DURATION * sWeightThreshold));
                // This replaces the linear interpolator set two lines above, because the later
                // setter wins.
                valueAnimator1.setInterpolator(new DecelerateInterpolator());
                valueAnimator1.addUpdateListener(mAnimatorUpdateListener);
            }
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1f, 0f});
            objectAnimator.setDuration(DO_END_ALPHA_DURATION);

            ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(90, 100);
            // Zero duration makes the bar snap to 100 at the start of the 630 ms fade.
            valueAnimator2.setDuration(DO_END_PROGRESS_DURATION);
            valueAnimator2.addUpdateListener(mAnimatorUpdateListener);


            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.playTogether(objectAnimator, valueAnimator2);

            AnimatorSet animatorSet1 = animatorSet2;
            if (valueAnimator1 != null) {
                AnimatorSet animatorSet = new AnimatorSet();
                // Plays the fade-and-jump set only after the climb to 90 has finished.
                animatorSet.play(animatorSet2).after(valueAnimator1);
                animatorSet1 = animatorSet;
            }
            // The listener sits on the outer set only, so doEnd runs once, when the whole finish
            // sequence ends or is cancelled.
            animatorSet1.addListener(mAnimatorListenerAdapter);
            animatorSet1.start();
            mAnimator = animatorSet1;
        }
        TAG = STARTED;
    }

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float lastUpdateValue = (float) animation.getAnimatedValue();
            mCurrentProgress = lastUpdateValue;
            invalidate();
        }
    };
    private AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            doEnd();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void doEnd() {
        // Hides and resets the bar only after a completed finish; a cancel part-way leaves
        // progress below 100 and the view visible, with TAG back at UN_START.
        if (TAG == FINISH && mCurrentProgress == 100) {
            setVisibility(GONE);
            mCurrentProgress = 0;
            setAlpha(1f);
        }
        TAG = UN_START;
    }


    public void reset() {
        mCurrentProgress = 0;
        // Cancelling a finish set also triggers doEnd through its end listener.
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
    }

    public void setProgress(int progress) {
        float fProgress = Float.valueOf(progress);
        setProgress(fProgress);
    }

    //you can change the parmas like you want。
    public FrameLayout.LayoutParams offerLayoutParams() {
        // Uses the current target sizes, so call setHeight first to get a different height.
        FrameLayout.LayoutParams params = new LayoutParams(mTargetWidth, mTargetHeight);
        return params;
    }

    public WebProgress setHeight(int height) {
        // The height is in dp; it affects only later measures and offerLayoutParams, and the
        // method returns this for chaining.
        mTargetHeight = dip2px(height);
        return this;
    }

    //完成进度的具体安排，要求准确
    public void setProgress(float progress) {
        // A 100 that arrives before any animation has started hides the bar immediately, without
        // the fade.
        if (TAG == UN_START && progress == 100) {
            setVisibility(GONE);
            return;
        }
        if (getVisibility() == GONE) {
            setVisibility(View.VISIBLE);
        }
        // Values below 90 only make the bar visible, because the linear run started by show()
        // moves it; 90 and above start the finish once, and repeats are ignored after FINISH.
        if (progress < 90) {
            return;
        }
        if (TAG != FINISH) {
            startAnim(true);
        }
    }

    //show
    public void show() {
        isShow = true;
        setVisibility(View.VISIBLE);
        mCurrentProgress = 0;
        startAnim(false);
    }

    //hide
    public void hide() {
        setWebProgress(100);
    }


    public void setWebProgress(int newProgress) {
        // Small values are raised by 10, so 5 becomes 15, which keeps the bar from starting empty.
        if (newProgress < 20) {
            newProgress += 10;
        }
        //加载中，如对进度条的进度不满意，自己修改progress
        if (newProgress >= 0 && newProgress < 90) {
            if (!isShow) {
                WebProgress.this.show();
            } else {
                setProgress(newProgress);
            }
        } else {//加载完成
            // setProgress starts the finish and sets STARTED, and setFinish then marks it FINISH
            // while the animation is still running.
            setProgress(newProgress);
            WebProgress.this.setFinish();
        }
    }


    //other methodes
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5, truncated to 8.
        return (int) (dpValue * scale + 0.5f);
    }

}
