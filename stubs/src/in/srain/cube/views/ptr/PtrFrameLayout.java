/* Stand-in for ultra-ptr's PtrFrameLayout with load-more (in.srain.cube.views.ptr), not served here:
 * wraps one content child; a drag down where checkCanDoRefresh allows calls onRefreshBegin, a drag
 * up where a PtrDefaultHandler2's checkCanDoLoadMore allows calls onLoadMoreBegin, once the drag
 * (divided by the resistance) passes ratio x a nominal 60dp header. No header/footer is drawn: the
 * content itself is offset while dragging. */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * onInterceptTouchEvent takes over a gesture once checkStart sees a move past the touch slop that
 * the handler allows, and onTouchEvent then offsets the content and passes the end of the drag to
 * endDrag. A refresh or load-more that starts sets refreshing, which blocks new drags and
 * autoRefresh until refreshComplete is called, after either kind.
 */
public class PtrFrameLayout extends FrameLayout {

    private static final int HEADER_HEIGHT_DP = 60;
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int DONE = 3;

    private final int touchSlop;
    private PtrHandler ptrHandler;
    private float resistance = 1.7f;
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    private boolean pullToRefresh;
    private boolean keepHeaderWhenRefresh = true;
    private boolean refreshing;
    private int mode = NONE;
    private float downY;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        this.ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        this.durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        this.durationToCloseHeader = duration;
    }

    /** True: start as soon as the threshold is passed while dragging; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /** True: the content stays pulled down until refreshComplete. */
    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        this.keepHeaderWhenRefresh = keepOrNot;
    }

    /**
     * Only calls onRefreshBegin and leaves the content where it is, unlike ultra-ptr, which
     * scrolls the header into view first.
     */
    public void autoRefresh() {
        if (!refreshing && ptrHandler != null) {
            refreshing = true;
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        refreshing = false;
        View content = getContent();
        if (content != null) {
            content.animate().translationY(0).setDuration(durationToCloseHeader);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    mode = checkStart(ev.getY() - downY);
                }
                return mode != NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the content did not take the touch: follow it here, a drag may still start
                downY = ev.getY();
                mode = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    mode = checkStart(dy);
                }
                if (mode == PULL_DOWN || mode == PULL_UP) {
                    float offset = mode == PULL_DOWN ? Math.max(0, dy) : Math.min(0, dy);
                    if (content != null) {
                        content.setTranslationY(offset / resistance);
                    }
                    if (pullToRefresh && Math.abs(offset / resistance) > threshold()) {
                        endDrag(true, offset);
                        mode = DONE; // nothing more until the next touch
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == PULL_DOWN || mode == PULL_UP) {
                    endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP, dy);
                }
                mode = NONE;
                return true;
            default:
                return mode != NONE;
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private float threshold() {
        return ratioOfHeaderHeightToRefresh * HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density;
    }

    private int checkStart(float dy) {
        if (refreshing || ptrHandler == null || Math.abs(dy) <= touchSlop) {
            return NONE;
        }
        View content = getContent();
        if (dy > 0 && ptrHandler.checkCanDoRefresh(this, content, null)) {
            return PULL_DOWN;
        }
        if (dy < 0 && ptrHandler instanceof PtrDefaultHandler2
                && ((PtrDefaultHandler2) ptrHandler).checkCanDoLoadMore(this, content, null)) {
            return PULL_UP;
        }
        return NONE;
    }

    private void endDrag(boolean released, float dy) {
        int dragged = mode;
        mode = NONE;
        View content = getContent();
        float pulled = dragged == PULL_DOWN ? Math.max(0, dy) : -Math.min(0, dy);
        boolean start = released && pulled / resistance > threshold();
        if (content != null) {
            float rest = start && keepHeaderWhenRefresh && dragged == PULL_DOWN ? threshold() : 0;
            content.animate().translationY(rest).setDuration(durationToClose);
        }
        if (!start) {
            return;
        }
        refreshing = true;
        if (dragged == PULL_DOWN) {
            ptrHandler.onRefreshBegin(this);
        } else {
            ((PtrDefaultHandler2) ptrHandler).onLoadMoreBegin(this);
        }
    }
}
