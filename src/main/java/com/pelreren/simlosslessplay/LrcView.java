/*
 * Shows time-synced lyrics that scroll, can be dragged and flung, and fade out near the top and
 * bottom edges. bind() loads lyricSource, sets up the paint and the indicator overlay, splits each
 * lyric into display lines with relayoutLines(), and creates the handler that drives playback sync
 * through start(), setPlayState() and scrollToTime(). Touch input moves scrollOffset directly;
 * releases and time changes animate it with scrollAnimator or flingAnimator. onDraw places each
 * line from scrollOffset and indicatorCenterY. The indicator overlay appears while the user
 * browses, shows the centred line's time, and a tap on its play button hands indicatorIndex to
 * LyricSeekRunnable.
 */
package com.pelreren.simlosslessplay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LrcView extends View implements View.OnClickListener {
    Handler handler;
    PlayerService callback;
    PlayerState playState;
    /**
     * Display-line index of the highlighted lyric's first wrapped line, or -1 when no lyric has
     * started yet.
     */
    int highlightIndex = -1;
    /**
     * Display line nearest the indicator centre, derived from scrollOffset in updateIndicator().
     */
    int indicatorIndex = -1;
    private float fadeHeight = 0.0f;
    private float scrollOriginY;
    private TextPaint textPaint;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private ValueAnimator flingAnimator;
    private View indicatorView;
    private TextView indicatorTimeView;
    private int normalTextSize;
    private int highlightTextSize;

    ValueAnimator scrollAnimator;
    float flingVelocityY;
    float lineHeight;
    private float lineSpacing;
    /**
     * Pixels scrolled; a value of i * lineHeight centres display line i on indicatorCenterY.
     */
    float scrollOffset;
    private float touchStartY;
    private float targetScrollY;

    private long startTime;

    boolean touching;
    boolean indicatorShown;
    /**
     * While true, scrollToTime still updates highlightIndex but neither scrolls nor redraws.
     */
    boolean seekLocked;
    long lastPosition;
    long lastUpdateTime;
    long lastSeekTime;
    int indicatorCenterY;
    /**
     * LyricLine display lines built by relayoutLines(), several per lyric when a lyric wraps.
     */
    List lines;
    View indicatorCenterView;
    private LyricLoader lyricSource;
    Runnable hideIndicatorTask;

    static void cancelScrollAnimator(LrcView view) {
        if (view.scrollAnimator != null) {
            view.scrollAnimator.cancel();
            view.scrollAnimator = null;
        }
    }

    static void smoothScrollToOffset(LrcView view, float f) {
        view.smoothScrollTo(f, null);
    }

    static void scrollToPosition(LrcView view, long time) {
        view.scrollToTime(time, null);
    }

    public boolean hasLyrics() {
        return !this.lines.isEmpty();
    }

    @Override
    public void onClick(View view) {
        // Posts the seek only for an in-range line, since an index outside lines would fail inside
        // the runnable.
        if (view.getId() == R.id.indicatorPlayView) {
            setIndicatorShown(false);
            if (indicatorIndex >= 0 && indicatorIndex < lines.size()) {
                handler.post(new LyricSeekRunnable(this));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        new StringBuilder("onTouchEvent ").append(event.getAction()).toString();
        // With no lyrics the view neither scrolls nor consumes touches.
        if (lines.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float eventY = event.getY();
        switch (event.getAction()) {
            // Records where the drag began so ACTION_MOVE can compute the offset relative to this
            // point, and stops any fling still running.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                scrollOriginY = scrollOffset;
                targetScrollY = scrollOriginY;
                touchStartY = eventY;
                flingVelocityY = 0.0f;
                cancelFling();
                break;
            // Release handling tries each case in order and the first that matches animates and
            // returns: a tap, overscroll at the top, overscroll at the bottom, a small drag, then
            // a fling.
            case MotionEvent.ACTION_UP:
                touching = false;
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                if (indicatorShown && Math.abs(scrollOriginY - scrollOffset) < Math.min(MainActivityV2.spToPx(getContext(), 14.0f) / 2, MainActivityV2.dpToPx(getContext(), 2.0f))) {
                    setIndicatorShown(false);
                    smoothScrollTo(Math.max(highlightIndex, 0) * lineHeight, null);
                    return true;
                } else if (isOutOfRange() && scrollOffset < 0.0f) {
                    smoothScrollTo(0.0f, null);
                    return true;
                } else if (isOutOfRange() && scrollOffset > lineHeight * (lines.size() - 1)) {
                    smoothScrollTo(lineHeight * (lines.size() - 1), null);
                    return true;
                } else if (!indicatorShown && scrollOffset == targetScrollY) {
                    float scrollBuf = Math.abs(scrollOffset - scrollOriginY);
                    if (scrollBuf > 0.0f && scrollBuf <= lineHeight / 2.0f) {
                        smoothScrollTo(Math.max(highlightIndex, 0) * lineHeight, null);
                        return true;
                    }
                }
                // Flings faster than 1600 px/s move the content by 0.05 s worth of velocity,
                // capped at 640 px and clamped to the lyric range. For example, a velocity of
                // +4000 gives 200 px, so scrollOffset drops by 200; a velocity of 20000 gives 1000
                // px, capped to 640.
                if (Math.abs(flingVelocityY) > 1600.0f * 1.0f) {
                    float vel = flingVelocityY * 1.0f;
                    float flingTarget = Math.min(Math.max(0.0f, scrollOffset - (Math.min(Math.abs(vel) * 0.05f, 640.0f) * (vel / Math.abs(vel)))), (lines.size() - 1) * lineHeight);
                    flingAnimator = ValueAnimator.ofFloat(scrollOffset, flingTarget);
                    flingAnimator.addUpdateListener(new LrcFlingUpdateListener(this));
                    flingAnimator.addListener(new LrcFlingAnimatorListener(this));
                    flingAnimator.setDuration(420L);
                    flingAnimator.setInterpolator(new DecelerateInterpolator());
                    flingAnimator.start();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Velocity is computed in pixels per second and capped at the system's maximum
                // fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                targetScrollY = (scrollOriginY + touchStartY) - eventY;
                // touchOffsetY is measured from the middle of the total content height, so
                // scrollBeyond becomes positive only when targetScrollY falls below 0 or goes
                // above lines.size() * lineHeight.
                float touchOffsetY = (targetScrollY - (lines.size() * lineHeight) * 0.5f);
                float scrollBeyond = Math.abs(touchOffsetY) - (lines.size() * lineHeight) * 0.5f;
                // damp scrolling past either end of the lyrics
                if (scrollBeyond > 0.0f) {
                    // The overshoot is cut by 60% up to 360 px, and 360 * 0.6 = 216 keeps the
                    // curve continuous beyond that. For example, 100 px beyond leaves 40 px shown,
                    // and 460 px beyond has 288 px removed.
                    targetScrollY -= ((scrollBeyond > 360.0f ? ((scrollBeyond - 360.0f) * 0.72f) + 216.00002f : scrollBeyond * 0.6f) * touchOffsetY) / Math.abs(touchOffsetY);
                }
                float scrollBuf2 = Math.abs(targetScrollY - scrollOriginY);
                if (scrollBuf2 > 0.0f) {
                    scrollOffset = targetScrollY;
                    // The indicator appears only once the drag exceeds half a line, so small
                    // jitters do not open it.
                    if (scrollBuf2 > lineHeight / 2.0f) {
                        setIndicatorShown(true);
                    }
                    updateIndicator();
                }
                flingVelocityY = velocityTracker.getYVelocity();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        refreshView();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i = 0;
        while (i < lines.size()) {
            float centerX = getMeasuredWidth() * 0.5f;
            // offsetY is the text baseline: the line's centre relative to indicatorCenterY, raised
            // by lineSpacing and shifted by scrollOffset.
            float offsetY = ((i + 0.5f) * lineHeight + indicatorCenterY) - lineSpacing - scrollOffset;
            if (!(offsetY + lineSpacing <= 0.0f)) {
                // Lines are drawn top to bottom, so the first line that starts below the view ends
                // the loop.
                if (offsetY - (lineHeight - lineSpacing) >= getMeasuredHeight()) {
                    return;
                }

                // firstLineIndex is the index of a lyric's first display line, so every wrapped part of the
                // highlighted lyric gets the highlight style.
                if (((LyricLine) lines.get(i)).firstLineIndex == highlightIndex) {
                    textPaint.setTextSize(MainActivityV2.spToPx(getContext(), highlightTextSize));
                    textPaint.setColor(getResources().getColor(R.color.lyric_highlight));
                } else {
                    textPaint.setTextSize(MainActivityV2.spToPx(getContext(), normalTextSize));
                    textPaint.setColor(getResources().getColor(R.color.lyric_normal));
                }
                // fade lines near the top and bottom edges
                if (offsetY < fadeHeight) {
                    // Alpha rises linearly from 26 at the edge. For example, a line halfway into
                    // the fade band gets 230 * 0.5 + 26 = 141.
                    textPaint.setAlpha((int) (23000.0f * offsetY / fadeHeight * 0.01f) + 26);
                } else if (offsetY > (((getMeasuredHeight() + lineHeight) - lineSpacing) - fadeHeight)) {
                    textPaint.setAlpha((int) ((getMeasuredHeight() + lineHeight - lineSpacing - offsetY) * 23000.0f / fadeHeight * 0.01f) + 26);
                } else {
                    textPaint.setAlpha(255 & 0xFF);
                }
                canvas.drawText(((LyricLine) lines.get(i)).text, centerX, offsetY, textPaint);
            }
            i++;
        }
    }

    @Override
    protected void onLayout(boolean action, int left, int top, int right, int bottom) {
        super.onLayout(action, left, top, right, bottom);
        if (action) {
            // Wrapping depends on the view width, so a layout change rebuilds the display lines.
            refreshLyrics();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The fade band at each edge is 10% of the measured height.
        fadeHeight = (0.1f * getMeasuredHeight());
    }

    public void setPlayState(PlayerState state) {
        this.playState = state;
        // Behaviour depends only on the enum's position: ordinal 2 leaves pending work untouched,
        // ordinal 3 restarts the handler with message 1 when lyrics exist, and every other state
        // just clears pending work.
        switch (playState.ordinal()) {
            case 2:
                return;
            case 3:
                cancelPendingMessages();
                if (handler != null && !lines.isEmpty()) {
                    lastSeekTime = -1L;
                    handler.sendEmptyMessage(1);
                }
                return;
            default:
                cancelPendingMessages();
                return;
        }
    }

    public LrcView(Context context) {
        super(context);
        lines = new ArrayList();
        lastSeekTime = -1L;
        startTime = -1L;
        // Both constructors leave textPaint and handler null; bind() must run before
        // relayoutLines(), touch handling on non-empty lyrics, or drawing of any lines.
        hideIndicatorTask = new LrcScrollRunnable(this);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lines = new ArrayList();
        lastSeekTime = -1L;
        startTime = -1L;
        hideIndicatorTask = new LrcScrollRunnable(this);
    }

    public MusicInfo getMusicInfo() {
        return lyricSource != null ? lyricSource.info : null;
    }

    public long getStartTime() {
        return startTime;
    }

    public void relayoutLines() {
        // Both metrics are measured at the highlight size, so line height fits the larger text;
        // lineHeight is ceil(-top) plus lineSpacing, which is ceil(bottom).
        textPaint.setTextSize(MainActivityV2.spToPx(getContext(), highlightTextSize));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        lineSpacing = (float) Math.ceil((double) fontMetrics.bottom);
        lineHeight = ((float) Math.ceil((double) (-fontMetrics.top))) + lineSpacing;
        new StringBuilder("measureLineHeight mLineHeight=").append(lineHeight).append(" mLineSpace=").append(lineSpacing).append(" ")
                .append(fontMetrics.top).append(" ").append(fontMetrics.bottom).toString();
        lines.clear();
        // scrollToTime's search expects display lines in ascending timestamp order, so it relies
        // on the iteration order of lyricSource.lines.
        for (Map.Entry entry : (Set<Map.Entry>) lyricSource.lines.entrySet()) {
            long timestamp = (Long) entry.getKey();
            String line = (String) entry.getValue();
            // lineIndex is the index the lyric's first display line will get. Every wrapped part
            // stores it in firstLineIndex and shares the same timestamp.
            int lineIndex = lines.size();
            // Wraps at the measured width with word-breaking from StaticLayout; each resulting
            // layout line becomes one LyricLine, with newline characters stripped.
            StaticLayout lrcLayout = new StaticLayout(line, textPaint, getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            new StringBuilder("resetLyrics ").append(getMeasuredWidth()).append(",").append(lrcLayout.getLineCount()).toString();
            // a lyric line wider than the view is split into several display lines
            for (int i = 0; i < lrcLayout.getLineCount(); i++) {
                LyricLine lyric = new LyricLine(null);
                lyric.timestamp = timestamp;
                lyric.text = line.substring(lrcLayout.getLineStart(i), lrcLayout.getLineEnd(i)).replaceAll("\\r\\n|\\r|\\n", "");
                lyric.firstLineIndex = lineIndex;
                lines.add(lyric);
            }
        }
    }

    private void smoothScrollTo(float f, Long duration) {
        String s = "SmoothScrollAnimator smoothScrollTo " + f;
        // Starts from the current scrollOffset, so an interrupted animation continues from
        // wherever it stopped; the default duration is 640 ms with a slight overshoot.
        scrollAnimator = ValueAnimator.ofFloat(scrollOffset, f);
        scrollAnimator.addUpdateListener(new LrcAnimatorUpdateListener(this));
        scrollAnimator.addListener(new LrcAnimatorListener(this));
        scrollAnimator.setDuration(duration != null ? duration : 640L);
        scrollAnimator.setInterpolator(new OvershootInterpolator(0.5f));
        scrollAnimator.start();
    }

    private void scrollToTime(long time, Long duration) {
        // Finds the last display line whose timestamp is at or before time. With timestamps 0,
        // 5000 and 9000, a time of 6000 gives index 1, a time of 10000 gives index 2, and an empty
        // list stays at -1.
        int selectedIndex = -1;
        int i = 0;
        while (i < lines.size()) {
            if (((LyricLine) lines.get(i)).timestamp > time) {
                selectedIndex = i - 1;
                break;
            }
            if (i == lines.size() - 1) {
                selectedIndex = lines.size() - 1;
                break;
            }
            i++;
        }
        if (selectedIndex >= 0) {
            // Maps a wrapped continuation line back to its lyric's first display line.
            selectedIndex = ((LyricLine) lines.get(selectedIndex)).firstLineIndex;
        }
        if (highlightIndex != selectedIndex) {
            highlightIndex = selectedIndex;
            if (seekLocked) {
                return;
            }
            // While the user browses with the indicator, a highlight change only redraws, so the
            // list is not pulled away from where the user scrolled.
            if (indicatorShown) {
                refreshView();
                return;
            } else {
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                smoothScrollTo(selectedIndex * lineHeight, duration);
                return;
            }
        } else if (seekLocked) {
            return;
        } else {
            // For an unchanged highlight with no indicator, keeps indicatorIndex aligned with the
            // highlight without scrolling.
            if (!indicatorShown) {
                indicatorIndex = selectedIndex;
                refreshView();
                return;
            }
            return;
        }
    }

    final void setIndicatorShown(boolean shown) {
        indicatorShown = shown;
        if (indicatorView != null) {
            // Each call clears the pending hideIndicatorTask; showing reposts it 5000 ms later, so
            // repeated calls while shown restart the delay.
            handler.removeCallbacks(hideIndicatorTask);
            if (indicatorShown) {
                if (indicatorView.getVisibility() != View.VISIBLE) {
                    indicatorView.setVisibility(View.VISIBLE);
                }
                handler.postDelayed(hideIndicatorTask, 5000L);
            } else if (indicatorView.getVisibility() == View.VISIBLE) {
                indicatorView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void storeFontSize(int i, int i2) {
        normalTextSize = i;
        highlightTextSize = i2;
        String s = "setLyricsFontSize " + i + "," + i2;
    }

    public void bind(View indicatorView, LyricLoader lyricSource, PlayerService service, int normalFontSize, int highlightFontSize) {
        // Clears state from the previous lyrics before the new source is installed.
        reset();
        this.lyricSource = lyricSource;
        callback = service;
        startTime = lyricSource.startTime;
        storeFontSize(normalFontSize, highlightFontSize);
        // One-time setup on the first bind: the paint, the indicator's child views and the layout
        // listener are kept across later binds.
        if (this.indicatorView == null) {
            this.indicatorView = indicatorView;
            indicatorTimeView = (TextView) indicatorView.findViewById(R.id.indicatorTimeView);
            indicatorCenterView = indicatorView.findViewById(R.id.indicatorCenterView);
            indicatorView.findViewById(R.id.indicatorPlayView).setOnClickListener(this);
            indicatorView.addOnLayoutChangeListener(new IndicatorLayoutListener(this));
            // Computes the indicator centre in this view's coordinates from the indicator's
            // current layout.
            indicatorCenterY = indicatorView.getTop() + indicatorCenterView.getTop() + (indicatorCenterView.getHeight() / 2);
            textPaint = new TextPaint();
            textPaint.setDither(true);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        }
        // Must follow the setup block because relayoutLines() uses textPaint.
        relayoutLines();
        refreshView();
        if (handler == null) {
            handler = new LyricsHandler(this, service);
        }
    }

    public void reset() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        cancelFling();
        setIndicatorShown(false);
        seekLocked = false;
        startTime = -1L;
        lines.clear();
        scrollOffset = 0.0f;
        highlightIndex = -1;
        indicatorIndex = -1;
    }

    final void updateIndicator() {
        indicatorIndex = (int) ((0.5f * lineHeight + scrollOffset) / lineHeight);
        if (indicatorShown) {
            if (indicatorIndex >= 0 && indicatorIndex < lines.size()) {
                // Formats the line timestamp in milliseconds as mm:ss; for example, 83000 gives
                // 01:23.
                indicatorTimeView.setText(String.format("%02d:%02d", new Object[]{Long.valueOf(((LyricLine) lines.get(indicatorIndex)).timestamp / 1000 / 60), Long.valueOf(((LyricLine) lines.get(indicatorIndex)).timestamp / 1000 % 60)}));
                indicatorTimeView.setVisibility(View.VISIBLE);
            } else {
                indicatorTimeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    final void cancelFling() {
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    final void refreshView() {
        // invalidate() is only valid on the UI thread; other threads go through postInvalidate().
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private boolean isOutOfRange() {
        return scrollOffset > lineHeight * ((float) (lines.size() - 1)) || scrollOffset < 0.0f;
    }

    public void cancelPendingMessages() {
        if (handler != null) {
            // Removing every callback and message also drops a pending hideIndicatorTask; a
            // LrcRefreshTask is posted afterwards.
            handler.removeCallbacksAndMessages(null);
            handler.post(new LrcRefreshTask(this));
        }
    }

    public void start() {
        cancelPendingMessages();
        String s = "lyrics start " + handler + "," + lines.size();
        if (handler != null && !lines.isEmpty()) {
            lastSeekTime = -1L;
            // Message 0 is sent when playing and message 1 otherwise; lastSeekTime is reset to -1
            // beforehand.
            handler.sendEmptyMessage(playState == PlayerState.MPS_PLAYING ? 0 : 1);
        }
    }

    private void refreshLyrics() {
        if (!lines.isEmpty()) {
            // Remembers the highlighted timestamp (0 when none) because the rebuild changes the
            // line indices.
            long lastTime = highlightIndex >= 0 && highlightIndex < lines.size() ? ((LyricLine) lines.get(highlightIndex)).timestamp : 0L;
            relayoutLines();
            // Resetting the highlight makes scrollToTime see a change, so it re-highlights and
            // scrolls in 100 ms.
            highlightIndex = -1;
            scrollToTime(lastTime, (long) 100);
        }
    }

    public void setFontSize(int normalFontSize, int highlightFontSize) {
        if (normalFontSize != normalTextSize || highlightFontSize != highlightTextSize) {
            storeFontSize(normalFontSize, highlightFontSize);
            refreshLyrics();
        }
    }
}
