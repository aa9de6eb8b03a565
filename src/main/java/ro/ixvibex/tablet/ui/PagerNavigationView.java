/*
 * Draws one indicator drawable per page in a horizontal row, with a second drawable for the
 * selected page. The drawables and spacing come from the PagerNavigationView styleable attributes
 * in init, or from the setters. setNumPages triggers a new measure and a redraw. setSelectedPage
 * stores the page, redraws on change and tells the SelectionListener. Measuring sizes the view to
 * fit all indicators unless the parent fixes the size.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ro.ixvibex.tablet.R;

/**
 * A horizontal list displaying as small icons the number of pages and
 * highlighting which one is currently selected
 * 
 */
public class PagerNavigationView extends View {

	private Drawable indicatorDrawable;
	private Drawable selectedIndicatorDrawable;

	/**
	 * Pixel gap between neighbouring indicators; 0 when the attribute is absent.
	 */
	private int indicatorSpacing;

	/**
	 * numPages and selectedPage start at 0, and with 0 pages nothing is drawn.
	 */
	private int numPages;
	private int selectedPage;

	private SelectionListener selectionListener;

	public PagerNavigationView(Context context) {
		super(context);
		init(null);
	}

	public PagerNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PagerNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.PagerNavigationView);

		if (typedArray != null) {
			indicatorDrawable = typedArray.getDrawable(R.styleable.PagerNavigationView_indicator);
			selectedIndicatorDrawable = typedArray.getDrawable(R.styleable.PagerNavigationView_indicatorSelected);
			indicatorSpacing = typedArray.getDimensionPixelSize(R.styleable.PagerNavigationView_indicatorSpacing, 0);
			// A TypedArray must not be read after recycle, so all three values are taken out
			// first.
			typedArray.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// don't do anything on non existing icons
		if (indicatorDrawable == null || selectedIndicatorDrawable == null || numPages == 0)
			return;

		// draw the icons next to each other
		int x = 0;
		// Each icon is centred vertically. x advances by that icon's own width plus the spacing,
		// so a selected drawable of a different width shifts the icons after it. Example: with
		// widths of 10 and spacing of 4, pages sit at x = 0, 14 and 28.
		for (int i = 0; i < numPages; i++) {
			Drawable icon = i == selectedPage ? this.selectedIndicatorDrawable : this.indicatorDrawable;
			int y = (getHeight() - icon.getIntrinsicHeight()) / 2;

			icon.setBounds(x, y, x + icon.getIntrinsicWidth(), y + icon.getIntrinsicHeight());
			icon.draw(canvas);

			x += icon.getIntrinsicWidth() + indicatorSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if(specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			if(indicatorDrawable == null) {
				result = 0;
			} else {
				// Uses the unselected drawable's width for every page. Example: width 10, 3 pages
				// and spacing 4 give 30 + 8 = 38 pixels. AT_MOST then caps this at the spec size,
				// and UNSPECIFIED keeps it.
				result = (indicatorDrawable.getIntrinsicWidth() * numPages) + (indicatorSpacing * (numPages - 1));
			}

			if(specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if(specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			if(indicatorDrawable == null) {
				result = 0;
			} else {
				// Height of one unselected indicator, capped in the same way as the width.
				result = indicatorDrawable.getIntrinsicHeight();
			}

			if(specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	public Drawable getIndicatorDrawable() {
		return indicatorDrawable;
	}

	public void setIndicatorDrawable(Drawable indicatorDrawable) {
		this.indicatorDrawable = indicatorDrawable;
	}

	public Drawable getSelectedIndicatorDrawable() {
		return selectedIndicatorDrawable;
	}

	public void setSelectedIndicatorDrawable(Drawable selectedIndicatorDrawable) {
		this.selectedIndicatorDrawable = selectedIndicatorDrawable;
	}

	public int getIndicatorSpacing() {
		return indicatorSpacing;
	}

	public void setIndicatorSpacing(int indicatorSpacing) {
		this.indicatorSpacing = indicatorSpacing;
	}

	public int getNumPages() {
		return numPages;
	}

	/**
	 * Redraws only when the count changes. The width follows the count, so a new layout is
	 * requested too.
	 */
	public void setNumPages(int numPages) {
		// requestLayout is needed because the measured width depends on the count; invalidate
		// redraws the row.
		if(this.numPages != numPages) {
			this.numPages = numPages;
			requestLayout();
			invalidate();
		}
	}

	public int getSelectedPage() {
		return selectedPage;
	}

	public void setSelectedPage(int selectedPage) {
		setSelectedPage(selectedPage, false);
	}

	/**
	 * A redraw happens only when the page changes, but the listener is called on every public
	 * call, even for an unchanged page, and never for internal requests.
	 */
	private void setSelectedPage(int selectedPage, boolean internalRequest) {
		if(this.selectedPage != selectedPage) {
			this.selectedPage = selectedPage;
			invalidate();
		}

		if(!internalRequest && selectionListener != null) {
			selectionListener.onPageSelected(selectedPage);
		}
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public interface SelectionListener {
		public void onPageSelected(int page);
	}

}
