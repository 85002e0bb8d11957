/*
 * Replacement for an outside swipe-list library the app carries under its own package (not served
 * by a registry): own code, only the members the app calls. A ListView whose rows can be swiped
 * left or right and tapped. A horizontal drag on a row past a quarter of the list's width (at
 * least three touch slops) calls onStartOpen once for that row; a touch that does not move past
 * the touch slop calls onClickFrontView, or, when open-on-long-press is on and the touch was held
 * past the long-press timeout, onStartOpen to the right. Rows themselves do not move.
 */
package com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListView;

public class SwipeListView extends ListView {

    private SwipeListViewListener listener;
    private int swipeActionLeft;
    private int swipeActionRight;
    private boolean swipeOpenOnLongPress = true;

    private final int touchSlop;
    private float downX;
    private float downY;
    private long downTime;
    private int downPosition = INVALID_POSITION;
    /** The touch has moved sideways past the slop: it is a swipe. */
    private boolean swiping;
    /** The touch has moved up or down past the slop: it is a scroll, neither swipe nor tap. */
    private boolean scrolling;
    /** onStartOpen has been called for this touch. */
    private boolean opened;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /** The action handed to onStartOpen for a swipe to the left. */
    public void setSwipeActionLeft(int action) {
        swipeActionLeft = action;
    }

    /** The action handed to onStartOpen for a swipe to the right. */
    public void setSwipeActionRight(int action) {
        swipeActionRight = action;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    /** Forgets the touch in progress, so it ends as neither swipe nor tap. */
    public void resetSwipeState() {
        downPosition = INVALID_POSITION;
        swiping = false;
        scrolling = false;
        opened = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Rows with clickable views get the touch first; a swipe takes it from them.
        if (handleSwipe(ev, false)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handleSwipe(ev, true)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Follows one touch; returns true while it is a swipe, whose events the list then keeps from
     * its own scrolling and clicking. A tap counts only where the list itself gets it (canTap):
     * a tap that a clickable view in the row took is that view's.
     */
    private boolean handleSwipe(MotionEvent ev, boolean canTap) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetSwipeState();
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                downPosition = pointToPosition((int) downX, (int) downY);
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (downPosition == INVALID_POSITION) {
                    return false;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && !scrolling) {
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        // Keep a paging parent from taking the sideways drag, and end the list's
                        // own press on the row.
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > touchSlop) {
                        scrolling = true;
                    }
                }
                if (swiping && !opened && Math.abs(dx) > swipeDistance()) {
                    opened = true;
                    open(downPosition, dx > 0);
                }
                return swiping;
            }
            case MotionEvent.ACTION_UP: {
                boolean wasSwipe = swiping;
                if (canTap && !swiping && !scrolling && downPosition != INVALID_POSITION) {
                    if (swipeOpenOnLongPress
                            && ev.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                        open(downPosition, true);
                    } else {
                        int position = adapterPosition(downPosition);
                        if (listener != null && position >= 0) {
                            listener.onClickFrontView(position);
                        }
                    }
                }
                resetSwipeState();
                return wasSwipe;
            }
            case MotionEvent.ACTION_CANCEL: {
                boolean wasSwipe = swiping;
                resetSwipeState();
                return wasSwipe;
            }
            default:
                return swiping;
        }
    }

    private int swipeDistance() {
        return Math.max(getWidth() / 4, touchSlop * 3);
    }

    private void open(int listPosition, boolean right) {
        int position = adapterPosition(listPosition);
        if (listener != null && position >= 0) {
            listener.onStartOpen(position, right ? swipeActionRight : swipeActionLeft, right);
        }
    }

    /** The adapter position of a list position, or -1 for a header, footer or no row. */
    private int adapterPosition(int listPosition) {
        if (listPosition == INVALID_POSITION || listPosition >= getCount() - getFooterViewsCount()) {
            return -1;
        }
        return listPosition - getHeaderViewsCount();
    }
}
