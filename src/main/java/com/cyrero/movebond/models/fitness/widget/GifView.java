/*
 * Custom view that draws a Movie decoded from a raw resource. Each draw moves the frame on by
 * elapsed uptime and, while the view is playing and visible, schedules the next draw. mMovieStart
 * and mCurrentTime together form the playback clock: onDraw derives the frame time from the start,
 * and resuming after a pause moves the start back by the frame time so playback continues from the
 * frame that was held. Until setMovieResource is called, the view draws nothing and measures like
 * a plain View.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from a raw resource in a loop, scaled to fit the view. Pausing keeps the current
 * frame; resuming goes on from it.
 */
public class GifView extends View {

    private Movie mMovie;
    private long mMovieStart;   //动画开始的时刻, 暂停时按已播放时长顺延
    private int mCurrentTime;   //当前帧在动画中的时刻
    private boolean mPaused;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie can't draw on a hardware canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int movieResId) {
        try (InputStream is = getResources().openRawResource(movieResId)) {
            // decodeStream returns null for data it can't decode, which leaves the view blank.
            mMovie = Movie.decodeStream(is);
        } catch (IOException ignored) {
            // the movie is already decoded; a failed close changes nothing
        }
        // Zero marks "not started", and onDraw sets the real start on the first frame drawn while
        // not paused.
        mMovieStart = 0;
        mCurrentTime = 0;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        if (mPaused && !paused) {
            // Runs only on a change from paused to playing. For example, paused at frame 400 ms
            // and resumed at uptime 10,000, the start becomes 9,600, so the next frame computes
            // 400 ms again.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentTime;
        }
        mPaused = paused;
        invalidate();
    }

    public boolean isPaused() {
        return mPaused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Asks for the GIF's natural size, limited by the parent's constraints through
        // resolveSize.
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            return;
        }
        if (!mPaused) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            // Some GIFs report a duration of 0, and a 1-second cycle keeps the modulo from
            // dividing by zero.
            int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
            // Wraps the elapsed time into the cycle: with a 1,500 ms GIF, 3,200 ms after the start
            // gives frame 200.
            mCurrentTime = (int) ((now - mMovieStart) % duration);
        }
        mMovie.setTime(mCurrentTime);
        // A uniform scale that fits the whole frame: a 100x50 GIF in a 300x300 view gets min(3, 6)
        // = 3 and is drawn from the top-left corner.
        float scale = Math.min(getWidth() * 1f / mMovie.width(), getHeight() * 1f / mMovie.height());
        canvas.save();
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Keeps the animation loop going; a paused or hidden view stops asking for frames until
        // something invalidates it again, such as setPaused.
        if (!mPaused && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
