/*
 * Adapts an array of cities to a grid, one text view per cell showing the city name. The
 * background of each cell depends on its position in the grid: cells in the first row and in the
 * first column get edge variants, and the top-left cell gets its own. The column count given to
 * the constructor has to match the grid's real column count for these edges to line up.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.City;

public class CitiesGridAdapter extends BaseAdapter {
	private City[] cities;
	private LayoutInflater inflater;
	/**
	 * Used as a divisor in getView, so it must be greater than zero.
	 */
	private int numColumns;
	
	public CitiesGridAdapter(Context context, City[] cities, int numColumns) {
		inflater = LayoutInflater.from(context);
		Log.d(getClass().getSimpleName(), "numColumns = " + numColumns);
		this.cities = cities;
		this.numColumns = numColumns;
	}
	
	@Override
	public int getCount() {
		return cities.length;
	}
	
	@Override
	public City getItem(int position) {
		return cities[position];
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the array changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cityNameView;
		if (convertView == null) {
			// The inflated layout's root must be a TextView, as the cast here and the reuse below
			// expect.
			cityNameView = (TextView)inflater.inflate(R.layout.dialog_cities_grid_item_view, parent, false);
		}
		else {
			cityNameView = (TextView)convertView;
		}
		
		// Example with 3 columns: position 3 gives 3 % 3 = 0, so it is a left cell; 3 < 3 is
		// false, so it is not top, and it gets the left background.
		final boolean isLeftItem = (position % numColumns == 0) ? true : false;
		// Position 4 with 3 columns is neither left (remainder 1) nor top, so it gets the plain
		// background.
		final boolean isTopItem = (position < numColumns) ? true : false;
		
		int bgResource;
		if (isLeftItem && isTopItem) {
			bgResource = R.drawable.city_grid_item_bg_top_left;
		}
		else if (isTopItem) {
			bgResource = R.drawable.city_grid_item_bg_top;
		}
		else if (isLeftItem) {
			bgResource = R.drawable.city_grid_item_bg_left;
		}
		else {
			bgResource = R.drawable.city_grid_item_bg;
		}
		
		cityNameView.setBackgroundResource(bgResource);
		cityNameView.setText(getItem(position).name);
		
		return cityNameView;
	}
}
