/*
 * Turns finger drags into refresh and load-more requests by changing the padding of an inflated
 * header and footer. onTouchEvent tracks raw Y between events. At the top of the list a drag
 * resizes the header, at the bottom the footer, each by the move divided by OFFSET_RADIO. On
 * release, a header pulled past its full height locks there and calls onRefresh, and a footer
 * pulled past PULL_LOAD_MORE_DELTA calls onLoadMore. The busy flags block new pulls until the host
 * calls stopRefresh or stopLoadMore.
 */
package com.melviro.maydiary.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.maydiary.R;

/**
 * 支持下拉刷新和上拉加载更多的ListView
 */
public class XListView extends ListView {
	/**
	 * Footer pull, in pixels of bottom padding, beyond which releasing starts a load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Drag resistance: a 90-pixel finger move changes the header or footer by 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no previous touch position; it is reset on release so the next gesture starts
	 * fresh.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private View mHeaderView, mHeaderArrow, mHeaderProgressBar;
	private TextView mHeaderHintView, mHeaderTimeView;
	private int mHeaderViewHeight;
	private int mHeaderVisibleHeight = 0;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView, mFooterContent, mFooterProgressBar;
	private TextView mFooterHintView;
	private int mFooterHeight = 0;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The height is read from layout params, not measured, so the content view must declare a
		// fixed height in its layout.
		mHeaderViewHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added on the first setAdapter only, so repeated calls do not stack
		// footers.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		setFooterHeight(0);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterHeight(0);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderHeight(int height) {
		mHeaderVisibleHeight = Math.max(height, 0);
		// Top padding is visible minus full height: 30 pulled of a 60-pixel header gives -30,
		// exposing its lower half; beyond 60 the padding becomes space above the content.
		mHeaderView.setPadding(0, mHeaderVisibleHeight - mHeaderViewHeight, 0, 0);
		boolean ready = mHeaderVisibleHeight > mHeaderViewHeight;
		mHeaderArrow.setVisibility(mPullRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderProgressBar.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHintView.setText(mPullRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterHeight(int height) {
		mFooterHeight = Math.max(height, 0);
		mFooterView.setPadding(0, 0, 0, mFooterHeight);
		mFooterProgressBar.setVisibility(mPullLoading ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(mPullLoading ? View.INVISIBLE : View.VISIBLE);
		mFooterHintView.setText(mFooterHeight > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterHeight(0);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header starts growing only on a downward move at the top, then follows moves
			// either way while visible; setSelection(0) keeps the list pinned at its top
			// meanwhile.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				setHeaderHeight(mHeaderVisibleHeight + (int) (deltaY / OFFSET_RADIO));
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterHeight > 0 || deltaY < 0)) {
				// deltaY is negative for an upward drag, so subtracting it increases the footer
				// padding.
				setFooterHeight(mFooterHeight - (int) (deltaY / OFFSET_RADIO));
			}
			break;
		// Every other action, including ACTION_UP and ACTION_CANCEL, ends the gesture and settles
		// the header and footer.
		default:
			mLastY = -1;
			if (mHeaderVisibleHeight > 0 && !mPullRefreshing) {
				// Refresh starts only when enabled and pulled beyond the full header height; the
				// header then stays at that height until stopRefresh.
				if (mEnablePullRefresh && mHeaderVisibleHeight > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterHeight > 0) {
				// Decided before the reset, since setFooterHeight(0) overwrites mFooterHeight.
				boolean load = mFooterHeight > PULL_LOAD_MORE_DELTA;
				setFooterHeight(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
