package com.pelvivel.chenming.hupeng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource once through Movie, scaled to fill the view, and stays on its last frame.
 */
public class GifView extends View {
    private Movie movie;
    /** Uptime of the first drawn frame, 0 before that. */
    private long start;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie does not draw on hardware canvases.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Decodes the GIF at once, so getMovie() is ready right after this call.
     */
    public void setMovieResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        start = 0;
        requestLayout();
        invalidate();
    }

    public Movie getMovie() {
        return movie;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (start == 0) {
            start = now;
        }
        int time = (int) Math.min(now - start, movie.duration());
        movie.setTime(time);
        // Scale to cover the view, centred; the overflow is cut off.
        float scale = Math.max(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (time < movie.duration()) {
            invalidate();
        }
    }
}
