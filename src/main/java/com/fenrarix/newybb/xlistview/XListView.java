/*
 * Extends ListView with a pull-down header that triggers refresh and a footer that triggers
 * loading more, reporting both to an IXListViewListener. onTouchEvent grows the header as the
 * finger moves and, on release, starts a refresh if the header is taller than REFRESH_HEIGHT; the
 * owner ends it with stopRefresh. A footer click and reaching the last row when scrolling stops
 * both go through startLoadMore, which the four state flags gate; stopLoadMore or noLoad end it.
 * The header is added in the constructor, so item click positions are shifted by one.
 */
package com.fenrarix.newybb.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

/**
 * 下拉刷新、上拉加载更多的列表：头部一行（下拉后松开即刷新），底部"查看更多"（点它或滑到底即加载）。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉超过这个高度松开才刷新 */
	private static final int REFRESH_HEIGHT = 60;

	private IXListViewListener mListener;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private View mFooter;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Pull-to-refresh is on by default. Loading more stays off until setPullLoadEnable(true).
	 */
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * Set by noLoad and cleared only by setPullLoadEnable, so after noLoad neither a footer click
	 * nor scrolling to the end loads again.
	 */
	private boolean mNoMore;
	/**
	 * -1 means no press is being tracked, and moves are ignored until an ACTION_DOWN sets it.
	 */
	private float mLastY = -1;
	private boolean mFooterAdded;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed, so it stays hidden until it is pulled.
		setHeaderHeight(0);
		addHeaderView(header);
		mFooter = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.xlistview_footer_progressbar);
		mFooter.findViewById(R.id.xlistview_footer_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The view registers itself through super. A later setOnScrollListener call by a caller
		// would replace it and stop scroll-triggered loading.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部一行在第一次设置适配器前加上，点击列表项时的下标不受它影响
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		// Disabling collapses the header at once; enabling leaves its height as it is.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// Re-enabling resets the "no more" state and the footer hint, so loading can start again
		// after noLoad.
		mNoMore = false;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/** 已是最后一页：底部显示"没有更多"，不再加载 */
	public void noLoad() {
		mNoMore = true;
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_nomore);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		// If noLoad has run, the "no more" hint is kept rather than reset.
		if (!mNoMore) {
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Layout params are created only when the content has none; otherwise only the height is
		// changed.
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Only one load runs at a time, and none runs during a refresh, after noLoad, or while
		// loading is disabled.
		if (!mPullLoad || mLoading || mNoMore || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_ready);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used so the pull distance is not affected by the list moving under
			// the finger.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float pulled = ev.getRawY() - mLastY;
			// The header grows only for a downward pull while the first row is visible and no
			// refresh is running.
			if (mPullRefresh && !mRefreshing && mLastY >= 0 && pulled > 0 && getFirstVisiblePosition() == 0) {
				// Dividing by 1.8 damps the pull. A 180 px drag gives a 100 px header, past 60, so
				// it will refresh; a 100 px drag gives 55 and will not.
				int height = (int) (pulled / 1.8f);
				setHeaderHeight(height);
				mHeaderHint.setText(height > REFRESH_HEIGHT ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		// This branch also covers ACTION_UP and ACTION_CANCEL, ending the gesture.
		default:
			mLastY = -1;
			// During a refresh the header keeps its pulled height until stopRefresh collapses it.
			if (!mRefreshing && mHeaderContent.getLayoutParams().height > REFRESH_HEIGHT) {
				startRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer row. With 10
		// items the count is 12, and load starts when position 11 is visible at rest.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
