/*
 * Adds pull-to-refresh and load-more to ListView. onTouchEvent resizes the header row as the user
 * drags down, and on release past the header content height it enters the refreshing state and
 * calls onRefresh. Dragging up at the bottom past that height, or tapping the footer, calls
 * onLoadMore. The refreshing and loading flags block repeat calls until the owner calls
 * stopRefresh or stopLoadMore. setPullLoadEnable decides whether loading is allowed and which
 * footer text shows.
 */
package com.sytanix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanix.app.R;

/**
 * 下拉刷新、上拉（点击）加载更多的列表。
 * 头部是列表的第一行（高度随下拉变化），底部是最后一行。
 */
public class XListView extends ListView {
	// 头部状态：正常、松开刷新、正在刷新
	private static final int NORMAL = 0, READY = 1, REFRESHING = 2;

	private IXListViewListener listener;
	private View header, headerContent, arrow, headerBar, footerBar;
	private TextView headerHint, headerTime, footerHint;
	private boolean refreshing, loading, enableLoad, showFooter;
	/**
	 * lastY is -1 while no touch is in progress; pullUp sums the upward drag at the bottom, in
	 * pixels.
	 */
	private float lastY = -1, pullUp;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inf = LayoutInflater.from(context);
		// 头部：初始高度为 0
		header = inf.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		arrow = header.findViewById(R.id.xlistview_header_arrow);
		headerBar = header.findViewById(R.id.xlistview_header_progressbar);
		// 外加一层容器：列表把高度为 0 的行按内容测量，容器内的 0 才生效
		LinearLayout box = new LinearLayout(context);
		box.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(box);
		// 底部：点击加载更多
		View footer = inf.inflate(R.layout.xlistview_footer, null);
		footerBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		setHeaderState(NORMAL);
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/**
	 * @param enable 是否还有下一页可加载
	 * @param show false 表示没有任何数据
	 */
	public void setPullLoadEnable(boolean enable, boolean show) {
		enableLoad = enable;
		showFooter = show;
		updateFooter();
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so owners can call it after every load.
		if (refreshing) {
			refreshing = false;
			setHeaderState(NORMAL);
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			updateFooter();
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	// 头部、底部行不交给列表项点击事件（底部行加载更多）
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Positions count the header and footer rows. With one header, 5 data rows and one footer,
		// position 0 is ignored, 6 loads more, and 1 to 5 go to the item listener.
		if (position < getHeaderViewsCount()) {
			return false;
		}
		if (position >= getCount() - getFooterViewsCount()) {
			startLoadMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int h = header.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// With no earlier down event dy is 0, so the first move never makes the header jump.
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulls down only at the top and when not refreshing; once the header is open, upward
			// moves shrink it too.
			if (getFirstVisiblePosition() == 0 && !refreshing && (h > 0 || dy > 0)) {
				// 下拉头部（阻尼 1.8）
				setVisibleHeight((int) (h + dy / 1.8f));
				// A 90 px drag grows the header by 50 px; once the header is taller than its
				// content, the hint switches to release-to-refresh.
				setHeaderState(header.getLayoutParams().height > contentHeight() ? READY : NORMAL);
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// 在底部上拉
				pullUp -= dy;
				if (enableLoad && !loading) {
					footerHint.setText(pullUp > contentHeight() ? R.string.xlistview_footer_hint_ready
							: R.string.xlistview_footer_hint_normal);
				}
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && h > 0) {
				if (h > contentHeight()) {
					// 松开刷新
					refreshing = true;
					setHeaderState(REFRESHING);
					// The header stays at content height, showing progress, until stopRefresh
					// collapses it.
					setVisibleHeight(contentHeight());
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			// Fires when released after pulling up further than the header content height, for
			// example 130 px past a 120 px header.
			if (pullUp > contentHeight()) {
				startLoadMore();
			}
			pullUp = 0;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Ignored when setPullLoadEnable disabled loading or a load is already running, so
		// repeated taps call onLoadMore once.
		if (!enableLoad || loading) {
			return;
		}
		loading = true;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	// 头部内容高度（未布局时按 60dp）
	private int contentHeight() {
		int h = headerContent.getHeight();
		// Before layout the content height is 0, so 60 dp is used instead: 120 px at density 2.
		return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
	}

	private void setVisibleHeight(int h) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0.
		lp.height = Math.max(h, 0);
		header.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		arrow.setVisibility(state == REFRESHING ? View.INVISIBLE : View.VISIBLE);
		arrow.setRotation(state == READY ? 180 : 0);
		headerBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == NORMAL ? R.string.xlistview_header_hint_normal
				: state == READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	// 底部：正在加载 / 没有数据 / 已全部加载 / 点击加载更多
	private void updateFooter() {
		footerBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(loading ? View.GONE : View.VISIBLE);
		// showFooter false comes first and shows no data. Next, enableLoad false shows that
		// everything is loaded. Otherwise the tap-to-load hint shows.
		footerHint.setText(!showFooter ? R.string.xlistview_footer_hint_no
				: !enableLoad ? R.string.xlistview_footer_hint_end : R.string.xlistview_footer_hint_normal);
	}

	/**
	 * 刷新、加载更多的监听
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
