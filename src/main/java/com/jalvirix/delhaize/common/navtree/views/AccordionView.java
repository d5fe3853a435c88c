/*
 * Draws a tree navigation menu as a vertical stack: one cell view for each selected ancestor
 * level, with a ListView of the deepest level's items always kept as the last child. A TreeAdapter
 * supplies the flattened nodes with their depth levels. refreshViews compares the deepest depth
 * with the child count and either adds cells (forward) or moves the surplus cells into a
 * per-cell-type cache (back). Every update then runs the same chain: shrink the list, swap in a
 * new leaf adapter, wait, expand the list, and return to idle. mState blocks overlapping updates
 * and list clicks while the chain runs, and a request that arrives meanwhile is replayed once at
 * the end.
 */
package com.jalvirix.delhaize.common.navtree.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.navtree.MenuCellListFactory;
import com.jalvirix.delhaize.common.navtree.NData;

import eu.jalvirix.androidlab.ui.treenav.adapter.BaseViewHolder;
import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;
import eu.jalvirix.androidlab.ui.treenav.adapter.TreeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Custom accordion animated view which realises the concept of navigation between tree menu items.<br/>
 * Each level of the tree is represented by a collection of views stacked vertically, being each one of
 * them a cell representation of a tree node. The last item is always a {@link ListView} with the children of 
 * the last selected item as data.<br/>
 * <p>
 * The current element selected is the last one in the view, while the ones above are the selected for the previous
 * levels in the tree. Every view implements an {@link OnClickListener} which performs a back navigation on the tree
 * to the selected item.
 * 
 */
public class AccordionView extends LinearLayout{
	
	private static final String TAG = AccordionView.class.getSimpleName();
	public static final int DEFAULT_ANIMATION_DURATION = 200;
	/**
	 * Pause between the end of the shrink and the start of the expand; it stays at 200 ms because
	 * setAnimationDuration does not change it.
	 */
	private static final int ANIM_DELAY = DEFAULT_ANIMATION_DURATION;
	private static final int ANIM_STATE_IDLE = 0;
	private static final int ANIM_STATE_TRANSITIONING = 1;
	
	private TreeAdapter<NData> mAdapter;
    /**
     * Recycled cell views keyed by the cell type written as a string, so cells removed by a back
     * step can be reused by a later forward step of the same type.
     */
    private final HashMap<String, LinkedList<View>> mCachedItemViews = new HashMap<String, LinkedList<View>>();
	
	private ScaleAnimation listViewShrinkAnim;
	private ScaleAnimation listViewExpandAnim;
	private Animation newItemTranslationAnim;
	
	/**
	 * refreshViews sets this to transitioning, and only the end of the expand animation returns it
	 * to idle.
	 */
	private int mState = ANIM_STATE_IDLE;
	
	private Handler mHandler = new Handler();
	
	private Context mContext;
	private MenuCellListFactory mMenuCellListFactory = new MenuCellListFactory();
	
	/**
	 * Always the last child; every child before it is a static cell, so getChildCount() - 1 is the
	 * number of selected levels on screen.
	 */
	private ListView mTreeLeafListView;
	/**
	 * Built by each update step but attached to the list view only when the shrink animation ends,
	 * so the old items stay visible while the list collapses.
	 */
	private TreeAdapter<NData> mTreeLeafAdapter;
	private LayoutInflater mInflater;
	
	public AccordionView(Context context) {
		super(context);
		this.mContext = context;
		initiliase(mContext);
	}
	
	public AccordionView(Context context, AttributeSet attr) {
		super(context, attr);
		this.mContext = context;
		initiliase(mContext);
	}
	
	/**
	 * Called from both constructors; calling it again would add a second list view, because
	 * initialiseLayout always adds one.
	 */
	public void initiliase(Context context){
		initialiseLayout(context);
		initiliaseAnimations(context);
	}
	
	private void initialiseLayout(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(android.R.color.white);
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching and then added explicitly; it is the only child at this
		// point, and later cells are always inserted before it, which keeps it last.
		mTreeLeafListView = (ListView) mInflater.inflate(R.layout.accordion_list_view, this, false);
		mTreeLeafListView.setOnItemClickListener(onListItemClickListener);
		addView(mTreeLeafListView);
	}

	private void initiliaseAnimations(Context context) {
		newItemTranslationAnim = AnimationUtils.loadAnimation(context, R.anim.menu_item_translation);
		newItemTranslationAnim.setDuration(DEFAULT_ANIMATION_DURATION);
		
		// Keeps the width and scales the height from full to zero; with no pivot given, the
		// scaling is anchored at the top-left corner.
		listViewShrinkAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0f);
		listViewShrinkAnim.setDuration(DEFAULT_ANIMATION_DURATION);
		listViewShrinkAnim.setAnimationListener(mShrinkAnimListener);
		
		listViewExpandAnim = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f);
		listViewExpandAnim.setDuration(DEFAULT_ANIMATION_DURATION);
		listViewExpandAnim.setAnimationListener(mExpandAnimListener);
	}
	
	/**
	 * Changes only the shrink and expand durations; the new-cell translation and the ANIM_DELAY
	 * pause keep their values.
	 */
	public void setAnimationDuration(int duration){
		if(listViewShrinkAnim != null)
			listViewShrinkAnim.setDuration(duration);
		if(listViewExpandAnim != null)
			listViewExpandAnim.setDuration(duration);
	}
	
	/**
	 * The adapter is notified only when the hash code of the data source list differs from the
	 * last one seen, so repeated calls with unchanged data do not restart the animation chain.
	 */
	public void refresh(){
		if (dataSetHasBeenUpdated()){
			Log.v(TAG, "Llamar a notifyDataSetChanged y actualizar lista");
			mAdapter.notifyDataSetChanged();
		}else{
			Log.v(TAG, "NOO Llamar a notifyDataSetChanged. No se actualizara la lista");
		}
	}
	
	/**
	 * Starts at -1 and is written both by dataSetHasBeenUpdated and by mDataObserver, so a change
	 * the observer has already drawn is not notified again by refresh().
	 */
	private int mLastDataSetHashCode = -1;
	private boolean dataSetHasBeenUpdated(){
		boolean dataSetUpdated = false;
		if (mAdapter != null && mAdapter.getDataSourceList() != null){
			// List hash codes depend on the elements, so any change that leaves the hash equal
			// counts as unchanged.
			int currentDataSetHashCode = mAdapter.getDataSourceList().hashCode();
			Log.v(TAG, "mLastDataSetHashCode = "+mLastDataSetHashCode);
			Log.v(TAG, "currentDataSetHashCode = "+currentDataSetHashCode);
			if (mLastDataSetHashCode != currentDataSetHashCode){
				mLastDataSetHashCode = currentDataSetHashCode;
				dataSetUpdated = true;
				Log.v(TAG, "dataSet has changed");
			} else {
				Log.v(TAG, "dataSet has NOT CHANGE");
			}
		}else{
			dataSetUpdated = false;
		}
		return dataSetUpdated;
	}
	
	private final Object mLock = new Object();
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized(mLock) {
				// The hash is recorded before redrawing, so a following refresh() sees this data
				// as already handled.
				mLastDataSetHashCode = mAdapter.getDataSourceList().hashCode();
				refreshViews();
			}
		}

		@Override
		public void onInvalidated() {
		}
	};
	
	/**
	 * Needs a non-null adapter with at least one item, because refreshViews reads the last item's
	 * depth straight away; the previous adapter no longer reaches this view.
	 */
	public void setAdapter(TreeAdapter<NData> adapter){
		if(mAdapter != null){
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		
		refreshViews();
	}
	
	private boolean mPendingUpdateRequest = false;

	private void refreshViews() {
		// A request made during a transition is only flagged; the expand listener runs
		// refreshViews again when the chain finishes, so several such requests collapse into one.
		if(mState == ANIM_STATE_TRANSITIONING){
			Log.i(TAG, "Ignoring update request.");
			mPendingUpdateRequest = true;
		}else{
			mState = ANIM_STATE_TRANSITIONING;
			
			int numItemsOnDataSet = mAdapter.getCount();
			int numViews = getChildCount();
			int currentMaxDepthLevel = mAdapter.getItem(numItemsOnDataSet-1).getDepthLevel();
			
			// Example: with two static cells plus the list (3 children), a deepest depth of 3 goes
			// forward and adds one cell; a deepest depth of 2 takes the back path with nothing to
			// remove and only rebinds; a depth of 1 drops one cell.
			if(currentMaxDepthLevel >= numViews){
				// forward step should be performed
				updateForwardStep();
			}else {
				// backward step should be performed
				updateBackStep();
			}
		}
	}

	/** Recycle views only when a back operation is performed
	 */
	private void updateForwardStep() {
		Log.v(TAG, "Perform updateForwardStep()");
		int numItemsOnDataSet = mAdapter.getCount();
		View newStaticAnimatedView = null;
		List<CommandTreeNode<NData>> lvDataSet = new ArrayList<CommandTreeNode<NData>>();
		
		// Cells for levels above the new parent: those already on screen are rebound in place by
		// position, and further ones come from the cache (or are inflated when it returns null)
		// and are inserted just before the list view.
		int numStaticViews = getChildCount()-1;// exclude the list view
		int currentMaxDepthLevel = mAdapter.getItem(numItemsOnDataSet-1).getDepthLevel();
		
		for(int i=0; i<numItemsOnDataSet; i++){
			CommandTreeNode<NData> node = mAdapter.getItem(i);
			int cellType = mAdapter.getItemViewType(i);
			// Item i is bound to child i, which lines up because the nodes above the leaf level
			// are expected in depth order, one per level, before the leaf items.
			if (node.getDepthLevel() < currentMaxDepthLevel - 1){
				if (i < numStaticViews){
					// shouldn't be animated
					mAdapter.getView(i, getChildAt(i), this);
				}else {
					// shouldn't be animated
					View newStaticView = mAdapter.getView(i, getCachedView(cellType) , this);
					newStaticView.setOnClickListener(onStaticViewClickListener);
					addView(newStaticView, getChildCount() - 1);
				}
			}else if (node.getDepthLevel() == currentMaxDepthLevel - 1){
				// new item selected. this should been animated
				newStaticAnimatedView = mAdapter.getView(i, getCachedView(cellType), this);
				newStaticAnimatedView.setOnClickListener(onStaticViewClickListener);
				addView(newStaticAnimatedView, getChildCount()-1);
			}else if (node.getDepthLevel() == currentMaxDepthLevel){
				// Leaf nodes get no cells; they become the data of the new list adapter.
				lvDataSet.add(node);
			}
		}
		
		mTreeLeafAdapter = new TreeAdapter<NData>(mContext, mMenuCellListFactory, lvDataSet);
		
		// Both animations start together; the shrink listener then installs mTreeLeafAdapter and
		// continues the chain.
		newStaticAnimatedView.startAnimation(newItemTranslationAnim);
		mTreeLeafListView.startAnimation(listViewShrinkAnim);
	}

	private void updateBackStep() {
		Log.v(TAG, "perform updateBackStep()");
		int numItemsOnDataSet = mAdapter.getCount();
		List<CommandTreeNode<NData>> listViewDataSet = new ArrayList<CommandTreeNode<NData>>();
		
		// Number of static cells now shown, which equals the deepest depth before this update.
		// Example: 3 cells plus the list (4 children) and a new deepest depth of 1 give 2 cells to
		// drop, later removed from index 4 - 1 - 2 = 1, which leaves the first cell and the list.
		int maxDepthBeforeUpdate = getChildCount()-1;
		int numViewsToRemove = 0;
		int currentMaxDepthLevel = mAdapter.getItem(numItemsOnDataSet-1).getDepthLevel();
		numViewsToRemove = maxDepthBeforeUpdate - currentMaxDepthLevel;
		
		for(int i=0; i<numViewsToRemove; i++){
			// Walks upward from the cell just above the list: with 4 children, i = 0 takes index 2
			// and i = 1 takes index 1. Each cell is queued under the type held in its
			// BaseViewHolder tag.
			int indexChildViewToRecycle = getChildCount() - 2 - i;
			View recycleView = getChildAt(indexChildViewToRecycle);
			
			int cellType = ((BaseViewHolder) recycleView.getTag()).getType();
			Log.i("AppDel", "BUG: Cell type to recycle = "+cellType);
			addCachedView(cellType, recycleView);
		}
		
		for(int i=0; i<numItemsOnDataSet; i++){
			CommandTreeNode<NData> node = mAdapter.getItem(i);
			if (node.getDepthLevel() < currentMaxDepthLevel){
				// Refresh views. These are static cells and should not be animated
				mAdapter.getView(i, getChildAt(i), this);
			}else{
				listViewDataSet.add(node);
			}
		}
		
		// remove exceeding views
		removeViews(getChildCount()-1-numViewsToRemove, numViewsToRemove);
		
		// create a new list view adapter with the correspondent data set
		// and assign it to the tree leaf list view (last element)
		mTreeLeafAdapter = new TreeAdapter<NData>(mContext, mMenuCellListFactory, listViewDataSet);
		
		// Unlike the forward step, no cell animates; only the list goes through the shrink and
		// expand chain.
		mTreeLeafListView.startAnimation(listViewShrinkAnim);
	}
	
	private View.OnClickListener onStaticViewClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// The clicked cell's child index serves as its adapter position, matching how the
			// cells were bound; unlike list clicks, these are not blocked during a transition.
			mAdapter.onItemClick(null, view, indexOfChild(view), view.getId());
		}
	};

	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mState != ANIM_STATE_TRANSITIONING){
				// The list holds only the leaf items, which follow one adapter entry per static
				// cell, so its positions are shifted by the cell count. Example: with 2 cells,
				// list position 0 becomes adapter position 2.
				int offset = getChildCount() - 1;
				
				mAdapter.onItemClick(mTreeLeafListView, view, position+offset, id);
			}	
		}
	};
	
	private Animation.AnimationListener mShrinkAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// The new items are swapped in while the list is collapsed, and the list stays hidden
			// until the delayed expand posted on mHandler.
			mTreeLeafListView.setAdapter(mTreeLeafAdapter);
			mTreeLeafListView.setVisibility(INVISIBLE);
			mHandler.postDelayed(mListViewExpandTriggerTask, ANIM_DELAY);
		}
	};
	
	private Animation.AnimationListener mExpandAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// End of the chain: the view is idle again and a flagged request is replayed. The flag
			// can be cleared after the call, because an idle refreshViews never sets it.
			mState = ANIM_STATE_IDLE;
			if(mPendingUpdateRequest){
				refreshViews();
				mPendingUpdateRequest = false;
			}
		}
	};
	
	private Runnable mListViewExpandTriggerTask = new Runnable() {
		@Override
		public void run() {
			// The list becomes visible as the expand starts, scaling its height from zero back to
			// full.
			mTreeLeafListView.startAnimation(listViewExpandAnim);
			mTreeLeafListView.setVisibility(VISIBLE);
		}
	};

	/** Navigates one step back on the current navigation tree, if possible.
	 * @return true if the operation ended successfully, false otherwise
	 */
	public boolean goBackOnNavigationHistory() {
		// Delegates to the adapter; this view changes only if the adapter then notifies its
		// observers.
		return mAdapter.goBackOnNavigationHistory();
	}
	
	private View getCachedView(int cellType) {
		// reuses a removed view of the same cell type, or null so a new view is inflated
		LinkedList<View> cellTypeViewCollection = mCachedItemViews.get(String.valueOf(cellType));
		return cellTypeViewCollection == null ? null : cellTypeViewCollection.poll();
	}

	private boolean addCachedView(int cellType, View view) {
		// Creates the queue for a type on first use; views are added at the tail and getCachedView
		// takes them from the head, so reuse is first in, first out.
		LinkedList<View> cellTypeViewCollection = mCachedItemViews.get(String.valueOf(cellType));
		if(cellTypeViewCollection == null) {
			cellTypeViewCollection = new LinkedList<View>();
			mCachedItemViews.put(String.valueOf(cellType), cellTypeViewCollection);
		}
		return cellTypeViewCollection.add(view);
	}	
	
	public void reset(){
		// Help garbage collector
		mAdapter.unregisterDataSetObserver(mDataObserver);
		mDataObserver = null;
		mAdapter = null;
		mTreeLeafAdapter = null;
		
		onListItemClickListener = null;
		mShrinkAnimListener = null;
		mExpandAnimListener = null;
		onStaticViewClickListener = null;
		mListViewExpandTriggerTask = null;
	}
	
}
