/*
 * Stand-in for the PullToRefresh-ListView library's eu.erikw.PullToRefreshListView: a ListView that
 * calls onRefresh when it is pulled down from its top and let go.
 */
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * This stub draws no header or spinner, unlike the library, which shows a pull-down header while
 * pulling and refreshing; here only the touch movement is tracked.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float PULL_DP = 60;

	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean atTop;
	private boolean pulled;
	private float downY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Ends the refresh; the next pull starts another.
	 */
	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (atTop && ev.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density) {
				pulled = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulled && !refreshing && onRefreshListener != null) {
				refreshing = true;
				onRefreshListener.onRefresh();
			}
			pulled = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
