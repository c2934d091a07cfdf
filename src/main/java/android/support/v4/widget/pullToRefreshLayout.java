package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container for one content child. Dragging down while the content is at its top
 * pulls a PullToRefreshHead into view; letting go past the head's height starts a refresh.
 */
public class pullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Finger travel is halved, so the head follows at half speed.
     */
    private static final float DRAG_RATE = 0.5f;

    private final PullToRefreshHead head;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean allowRefresh = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;

    public pullToRefreshLayout(Context context) {
        this(context, null);
    }

    public pullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        head = new PullToRefreshHead(context);
        head.reset();
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setAllowRefresh(boolean allow) {
        allowRefresh = allow;
    }

    public void setRefreshText(String pull, String release, String refreshing) {
        head.setRefreshText(pull, release, refreshing);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the refreshing head; starting a refresh calls the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            head.refreshing();
            moveTo(head.getMeasuredHeight());
            if (listener != null) {
                listener.onRefresh();
            }
        } else {
            head.reset();
            moveTo(0);
        }
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean canPull() {
        View content = getContent();
        return allowRefresh && isEnabled() && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging && !canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                int distance = (int) Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                if (distance >= head.getMeasuredHeight()) {
                    head.releaseToRefresh();
                } else {
                    head.pullToRefresh();
                }
                moveTo(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = dragging && offset >= head.getMeasuredHeight()
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                setRefreshing(release);
                return true;
            default:
                return true;
        }
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        head.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (refreshing) {
            offset = head.getMeasuredHeight();
        }
        View content = getContent();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        head.layout(left, top - head.getMeasuredHeight(), left + head.getMeasuredWidth(), top);
        View content = getContent();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }
}
