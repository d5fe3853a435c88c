package com.jalvirix.delhaize.common.headerlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * List for a {@link SectionAdapter}: while the rows of a section with a header view scroll, a copy
 * of that header is drawn pinned at the top, and the next section's header pushes it out as it
 * arrives. List header views (addHeaderView) come before the sections and get no pinned header.
 * Row clicks go to the adapter's onItemClick with adapter positions.
 */
public class HeaderListView extends FrameLayout {

    private final ListView mListView;
    private SectionAdapter<?> mAdapter;
    private AbsListView.OnScrollListener mOnScrollListener;
    /**
     * One pinned header view per section header view type, reused as the adapter's convertView.
     */
    private final SparseArray<View> mPinnedHeaderViews = new SparseArray<View>();
    private View mPinnedHeaderView;
    private int mPinnedHeaderOffset;

    public HeaderListView(Context context) {
        this(context, null);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        mListView.setOnScrollListener(mInternalOnScrollListener);
        mListView.setOnItemClickListener(mInternalOnItemClickListener);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Like ListView, add header views before setting the adapter.
     */
    public void addHeaderView(View view) {
        mListView.addHeaderView(view);
    }

    /**
     * A null adapter empties the list.
     */
    public void setAdapter(SectionAdapter<?> adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
        updatePinnedHeader(mListView.getFirstVisiblePosition());
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    private final AbsListView.OnScrollListener mInternalOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            updatePinnedHeader(firstVisibleItem);
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    private final AdapterView.OnItemClickListener mInternalOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int adapterPosition = position - mListView.getHeaderViewsCount();
            if (mAdapter != null && adapterPosition >= 0 && adapterPosition < mAdapter.getCount()) {
                mAdapter.onItemClick(parent, view, adapterPosition, id);
            }
        }
    };

    /**
     * Shows the header of the section holding the first visible cell, or none.
     */
    private void updatePinnedHeader(int firstVisibleItem) {
        View header = null;
        int offset = 0;
        int position = firstVisibleItem - mListView.getHeaderViewsCount();
        if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
            int section = mAdapter.getSection(position);
            if (mAdapter.displaySectionHeaderView(section)) {
                header = getPinnedHeaderView(section);
                int nextSection = section + 1;
                if (nextSection < mAdapter.numberOfSections() && mAdapter.displaySectionHeaderView(nextSection)) {
                    // list position of the next section's header cell
                    int nextHeaderPosition = mAdapter.getPosition(nextSection, 0) - 1 + mListView.getHeaderViewsCount();
                    int childIndex = nextHeaderPosition - firstVisibleItem;
                    if (childIndex >= 0 && childIndex < mListView.getChildCount()) {
                        offset = Math.min(0, mListView.getChildAt(childIndex).getTop() - header.getMeasuredHeight());
                    }
                }
            }
        }
        mPinnedHeaderView = header;
        mPinnedHeaderOffset = offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedHeaderView != null) {
            canvas.save();
            canvas.translate(mListView.getLeft(), mListView.getTop() + mPinnedHeaderOffset);
            mPinnedHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    private View getPinnedHeaderView(int section) {
        int viewType = mAdapter.getSectionHeaderItemViewType(section);
        View convertView = mPinnedHeaderViews.get(viewType);
        View header = mAdapter.getSectionHeaderView(section, convertView, this);
        mPinnedHeaderViews.put(viewType, header);
        // the pinned copy is drawn by this view, never attached to it
        header.measure(MeasureSpec.makeMeasureSpec(mListView.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}
