/*
 * A horizontally scrolling list that creates views only for the items inside the visible window.
 * The outer scroll view wraps one inner HListView and passes adapter and click-listener calls on
 * to it. Every scroll change calls setupElements, which recycles cells that left the visible
 * rectangle and binds cells that came into it. All cells take the width measured from item 0, so
 * the inner width is that width times the adapter count, and a cell index is an x offset divided
 * by that width. Views are reused only when the adapter returns the same convertView it was given.
 */
package ro.zenvetia.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SimpleHorizontalListView extends HorizontalScrollView {

	private HListView listView;

	public SimpleHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public SimpleHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SimpleHorizontalListView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		listView = new HListView(context);
		// The inner view is WRAP_CONTENT so that its onMeasure can report the full
		// count-times-cell-width width, which sets the scroll range.
		addView(listView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The scroll offset has already changed when this runs, so the visible rectangle that
		// setupElements reads covers the new window.
		listView.setupElements();
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public Adapter getAdapter() {
		return listView.getAdapter();
	}

	public void setAdapter(Adapter adapter) {
		listView.setAdapter(adapter);
	}
	
	public OnItemClickListener getOnItemClickListener() {
		return listView.getOnItemClickListener();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}
	
	public static interface OnItemClickListener {

		/**
		 * 
		 * @param parent
		 *            The adapter of the clicked item.
		 * @param view
		 *            The item view that was clicked.
		 * @param position
		 *            The position of the view in the adapter.
		 * @param id
		 *            The row id of the item that was clicked.
		 */
		void onItemClick(Adapter parent, View view, int position, long id);
	}
	
	static class HListView extends ViewGroup implements View.OnClickListener{

		private Adapter adapter;
		private boolean adapterDataValid;
		/**
		 * View built from item 0 only to measure the cell size; it is never attached, and a reset
		 * drops it so that the next measure builds it again.
		 */
		private View auxChild;
		private int cellWidth;
		private Rect gridVisibleRect;
		private Rect auxChildRect;
		/**
		 * Attached cells keyed by adapter position, with at most one view per position.
		 */
		private HashMap<Integer, View> visibleViews;
		/**
		 * Detached cells waiting to be passed to the adapter as convertView.
		 */
		private LinkedList<View> recycledViews;
		/**
		 * Scratch list of positions to drop, so visibleViews is not changed while its key set is
		 * iterated.
		 */
		private ArrayList<Integer> auxRemoveFromVisibleList;
		private DataSetObserver datasetObserver;
		private OnItemClickListener itemClickListener;
		
		public HListView(Context context) {
			super(context);
			init();
		}
		
		public HListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		public HListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		private void init(){
			adapterDataValid = false;
			refreshVisibleViews = false;
			gridVisibleRect = new Rect();
			auxChildRect = new Rect();
			visibleViews = new HashMap<Integer, View>();
			recycledViews = new LinkedList<View>();
			auxRemoveFromVisibleList = new ArrayList<Integer>();
			datasetObserver = new DataSetObserver() {
				
				@Override
				public void onChanged() {
					super.onChanged();
					// Data may come back after onInvalidated, and the count may have changed: the
					// list is measured and laid out again.
					adapterDataValid = true;
					refreshVisibleViews = true;
					requestLayout();
					setupElements();
				}
				
				@Override
				public void onInvalidated() {
					super.onInvalidated();
					resetAdapterData();
				}
			};
		}
		
		/**
		 * Does nothing unless data was valid. Otherwise it drops every child, the measuring view
		 * and both caches, and sets cellWidth to 0 so that setupElements stops until the next
		 * measure.
		 */
		final void resetAdapterData(){
			if(adapterDataValid){
				auxChild = null;
				adapterDataValid = false;
				removeAllViews();
				recycledViews.clear();
				visibleViews.clear();
				cellWidth = 0;
				requestLayout();
			}
		}
		
		@Override
		public void onClick(View v) {
			if(itemClickListener != null){
				// Finds the clicked view by identity among the visible cells; a view not in
				// visibleViews, such as the measuring view, reports nothing.
				for(Integer key : visibleViews.keySet()){
					View view = visibleViews.get(key);
					if(view == v){
						int position = key;
						itemClickListener.onItemClick(adapter, v, position, adapter.getItemId(position));
						return;
					}
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if(adapterDataValid){
				// Cell size comes only from item 0, measured with an unspecified width and the
				// parent's height spec. With no items auxChild stays null and cellWidth keeps its
				// current value, which is 0 after a reset.
				if(auxChild == null && adapter.getCount() > 0){
					auxChild = getView(null, 0, false, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
				}
				if(auxChild != null){
					cellWidth = auxChild.getMeasuredWidth();
					height = auxChild.getMeasuredHeight();
				}
			}
			setMeasuredDimension(measureWidth(widthMeasureSpec, cellWidth), measureHeight(heightMeasureSpec, height));
		}
		
		private int measureWidth(int measureSpec, int measuredWidth){
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);
			int size = 0;

			if (specMode == MeasureSpec.EXACTLY) {
				size = specSize;
			} else {
				int items = 0;
				if(adapterDataValid){
					items = adapter.getCount();
				}
				// For example, 10 items at a cell width of 120 give 1200, and under AT_MOST 800
				// that becomes 800; without valid data the width is 0.
				size = measuredWidth * items;
				if (specMode == MeasureSpec.AT_MOST) {
					size = Math.min(size, specSize);
				}
			}
			return size;
		}
		
		private int measureHeight(int measureSpec, int measuredHeight){
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);
			int size = 0;
			
			if (specMode == MeasureSpec.EXACTLY) {
				size = specSize;
			} else {
				size = measuredHeight;
				if (specMode == MeasureSpec.AT_MOST) {
					size = Math.min(size, specSize);
				}
			}
			return size;
		}
		
		boolean refreshVisibleViews;
		
		/**
		 * Compares each cell's hit rectangle, in this view's coordinates, with gridVisibleRect, so
		 * gridVisibleRect must be filled before this runs.
		 */
		private void recycleInvisibleViews(){
			for(Integer index : visibleViews.keySet()){
				View view = visibleViews.get(index);
				view.getHitRect(auxChildRect);
				// intersect overwrites auxChildRect, which is only scratch space here. Cells past
				// the adapter's end, after items were removed, go too.
				if(index >= adapter.getCount() || auxChildRect.intersect(gridVisibleRect) == false){
					auxRemoveFromVisibleList.add(index);
				}
			}
			
			for(Integer index : auxRemoveFromVisibleList){
				View view = visibleViews.remove(index);
				// Detaching rather than removing lets getView reattach the same view with
				// attachViewToParent.
				detachViewFromParent(view);
				recycledViews.add(view);
			}
			auxRemoveFromVisibleList.clear();
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			setupElements(l, t, r, b);
		}
		
		final void setupElements(){
			getLocalVisibleRect(gridVisibleRect);
			setupElements(gridVisibleRect.left, gridVisibleRect.top, gridVisibleRect.right, gridVisibleRect.bottom);
		}
		
		// Lays out the cells that fall between l and r, reusing recycled views where possible
		private void setupElements(int l, int t, int r, int b){
			if(adapterDataValid == false || cellWidth == 0){
				return;
			}
			
			recycleInvisibleViews();
			// Starts at the cell containing l, rounded down to a cell boundary, and steps one cell
			// width until r. With cellWidth 100, l 250 and r 520, leftItem runs 200, 300, 400,
			// 500, which gives indexes 2 to 5.
			for(int leftItem = (l / cellWidth) * cellWidth; leftItem < r; leftItem += cellWidth){
				int index = leftItem / cellWidth;
				if(index >= adapter.getCount()){
					break;
				}
				View view = visibleViews.get(index);
				if(view == null){
					// New cells are measured at most this view's height, then laid out exactly
					// cellWidth wide and full height, whatever their measured size.
					int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
					View recycledView = recycledViews.poll(); 
					view = getView(recycledView, index, true, MeasureSpec.UNSPECIFIED, heightSpec);
					if(view != null){
						view.layout(leftItem, 0, leftItem + cellWidth, getHeight());
						visibleViews.put(index, view);
					}
				} else {
					// After a data change, each cell that is already visible is rebound and
					// measured again in place, but it is not laid out again.
					if(refreshVisibleViews){
						int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
						view = getView(view, index, false, MeasureSpec.UNSPECIFIED, heightSpec);
					}
				}
			}
			// The flag is cleared after one pass, so only cells visible then are rebound; the
			// others are bound anew when they next come into view.
			refreshVisibleViews = false;
		}
		
		/**
		 * The click listener is set only on views the adapter creates fresh, because recycled
		 * views already carry it. Fresh views go through addViewInLayout and recycled ones through
		 * attachViewToParent, since they were only detached; neither path requests another layout.
		 */
		private View getView(View convertView, int position, boolean addPanelToView, int widthMeasureSpec, int heightMeasureSpec) {
			boolean recycled = convertView != null;
			View view = getView(convertView, position, widthMeasureSpec, heightMeasureSpec);
			if(view != null){
				if(!recycled){
					view.setOnClickListener(this);
				}
				if(addPanelToView){
					if(recycled){
						attachViewToParent(view, -1, view.getLayoutParams());
					} else {
						addViewInLayout(view, -1, view.getLayoutParams(), true);
					}
				}
			}
			return view;
		}
		
		private View getView(View convertView, int position, int widthMeasureSpec, int heightMeasureSpec) {
			View view = adapter.getView(position, convertView, this);
			// visibleViews and recycledViews track the view object that was handed out, so a
			// different returned view makes this throw.
			if(convertView != null && convertView != view){
				throw new RuntimeException(SimpleHorizontalListView.class.getSimpleName() + " does not support adapters that do not return the convertView in getView(int position, View convertView, ViewGroup parent) method.");
			}
			if(view != null){
				LayoutParams layoutParam = view.getLayoutParams();
				if(layoutParam == null){
					// Views without layout params get wrap-content width and match-parent height.
					layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					view.setLayoutParams(layoutParam);
				}
				view.measure(widthMeasureSpec, heightMeasureSpec);
			}
			return view;
		}

		
		public Adapter getAdapter() {
			return adapter;
		}

		/**
		 * The old observer is removed first so that the old adapter's changes stop arriving.
		 * resetAdapterData then clears the old state, and only after that is data marked valid for
		 * the new adapter. A null adapter leaves the list empty.
		 */
		public void setAdapter(Adapter adapter) {
			if(this.adapter != null){
				this.adapter.unregisterDataSetObserver(datasetObserver);
			}
			this.adapter = adapter;
			resetAdapterData();
			if(this.adapter != null){
				adapterDataValid = true;
				this.adapter.registerDataSetObserver(datasetObserver);
			}
		}
		
		public OnItemClickListener getOnItemClickListener() {
			return itemClickListener;
		}

		public void setOnItemClickListener(OnItemClickListener l) {
			itemClickListener = l;
		}
		
	}

}
