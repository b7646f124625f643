/*
 * A ListView with a pull-down header and a load-more footer. Each has a small state machine whose
 * value is kept in headerState or footerState and copied into child visibility by setHeaderState
 * and setFooterState. Touch events move the header from NONE through PULL and RELEASE to
 * REFRESHING, then call the refresh listener. An idle scroll that leaves the last row visible
 * moves the footer from MORE to LOADING and calls the load listener. Only onRefreshComplete,
 * onLoadComplete and setResultSize leave REFRESHING or LOADING, and while either is set no new
 * refresh or load starts.
 */
package com.mimezo.iphotograph.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimezo.iphotograph.R;

// 下拉刷新、滑到底部加载更多的ListView：头部是第0行，底部在所有数据之后
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
    // 下拉刷新的回调
    public interface OnRefreshListener {
        void onRefresh();
    }
    // 加载更多的回调
    public interface OnLoadListener {
        void onLoad();
    }

    // 一页的条数，不足一页说明已全部加载
    private static final int PAGE_SIZE = 20;
    // 头部的状态
    private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    // 底部的状态
    private static final int MORE = 0, LOADING = 1, LOAD_FULL = 2, NO_DATA = 3;

    private View headerLayout, arrow, refreshing;
    private TextView tip;
    private View loading, more, loadFull, noData;
    /**
     * NONE hides the header. PULL and RELEASE show the arrow and tip, and RELEASE turns the arrow
     * 180 degrees. REFRESHING shows only the spinner. The constructor switches it to REFRESHING at
     * once, so a new list accepts no pull and no load until onRefreshComplete.
     */
    private int headerState = NONE;
    /**
     * Exactly one of the four footer views is visible for each of MORE, LOADING, LOAD_FULL and
     * NO_DATA.
     */
    private int footerState = MORE;
    // 按下时的纵坐标，不在顶部按下时为-1
    private float startY = -1;
    // 下拉超过这个距离，松开即刷新
    private final float releaseDistance;
    /**
     * Called from onTouchEvent without a null check, so it must be set before the user can pull
     * past the threshold.
     */
    private OnRefreshListener onRefreshListener;
    /**
     * Called from onScrollStateChanged without a null check, so it must be set before the list can
     * stop at its end.
     */
    private OnLoadListener onLoadListener;

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        headerLayout = header.findViewById(R.id.layout);
        arrow = header.findViewById(R.id.arrow);
        refreshing = header.findViewById(R.id.refreshing);
        tip = (TextView) header.findViewById(R.id.tip);
        View footer = inflater.inflate(R.layout.listview_footer, this, false);
        loading = footer.findViewById(R.id.loading);
        more = footer.findViewById(R.id.more);
        loadFull = footer.findViewById(R.id.loadFull);
        noData = footer.findViewById(R.id.noData);
        // Header and footer count as rows. The header is position 0 and the footer is position
        // getCount() - 1, which the touch and scroll checks rely on.
        addHeaderView(header);
        addFooterView(footer);
        // The list listens to its own scrolling. A later setOnScrollListener call would replace
        // this listener and switch off load-more.
        setOnScrollListener(this);
        // 列表一打开就在取第一页，ListPage 取完时调用 onRefreshComplete
        setHeaderState(REFRESHING);
        // 60 dp in pixels. On a density-2 screen a drag of 120 px or more gives RELEASE instead of
        // PULL.
        releaseDistance = 60 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    // 刷新结束，收起头部
    public void onRefreshComplete() {
        setHeaderState(NONE);
    }

    // 加载结束，底部回到“更多”
    public void onLoadComplete() {
        setFooterState(MORE);
    }

    // 根据这一次取到的条数设置底部：0条无数据，不足一页已全部加载，满一页还有更多
    public void setResultSize(int resultSize) {
        // With PAGE_SIZE 20, a count of 0 gives NO_DATA, 5 gives LOAD_FULL, and 20 or more gives
        // MORE. A negative count also falls into LOAD_FULL.
        if (resultSize == 0) {
            setFooterState(NO_DATA);
        } else if (resultSize < PAGE_SIZE) {
            setFooterState(LOAD_FULL);
        } else {
            setFooterState(MORE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction() is compared whole, so a second finger's pointer-down or pointer-up, which
        // carries an index in its upper bits, matches no case.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 只有列表在顶部时，下拉才是刷新
            startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // 刷新中、加载中都不再下拉刷新：同时只取一页
            if (startY >= 0 && headerState != REFRESHING && footerState != LOADING) {
                // Example at density 2 (threshold 120): down at y 10 and move to y 40 gives 30, so
                // PULL. Move to y 300 gives 290, so RELEASE. Moving back above 10 gives NONE.
                float distance = ev.getY() - startY;
                setHeaderState(distance <= 0 ? NONE : distance < releaseDistance ? PULL : RELEASE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // UP and CANCEL end the gesture alike. A drag past the threshold starts a refresh, a
            // shorter one collapses the header, and REFRESHING is left as it is.
            if (headerState == RELEASE) {
                setHeaderState(REFRESHING);
                // The state is set before the callback, so a listener that calls onRefreshComplete
                // synchronously ends in NONE and is not overwritten.
                onRefreshListener.onRefresh();
            } else if (headerState == PULL) {
                setHeaderState(NONE);
            }
            // Reset so that a MOVE without a new DOWN at the top cannot change the header.
            startY = -1;
            break;
        }
        // The event is always passed on, so the list still scrolls and clicks rows while the
        // header is pulled.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在底部（底部那一行可见）时加载更多，刷新中不加载
        if (scrollState == SCROLL_STATE_IDLE && footerState == MORE && headerState != REFRESHING
                && getLastVisiblePosition() == getCount() - 1) {
            // LOADING is set before onLoad. It blocks further loads and pulls until onLoadComplete
            // or setResultSize moves the footer on.
            setFooterState(LOADING);
            onLoadListener.onLoad();
        }
    }

    /**
     * Required by OnScrollListener. Only the idle state in onScrollStateChanged matters here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Every header view is driven from this one value, so the views always agree with headerState.
     * The tip text only shows in PULL and RELEASE.
     */
    private void setHeaderState(int state) {
        headerState = state;
        headerLayout.setVisibility(state == NONE ? View.GONE : View.VISIBLE);
        arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
        arrow.setRotation(state == RELEASE ? 180 : 0);
        tip.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
        tip.setText(state == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
        refreshing.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
    }

    private void setFooterState(int state) {
        footerState = state;
        loading.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
        more.setVisibility(state == MORE ? View.VISIBLE : View.GONE);
        loadFull.setVisibility(state == LOAD_FULL ? View.VISIBLE : View.GONE);
        noData.setVisibility(state == NO_DATA ? View.VISIBLE : View.GONE);
    }
}
