/*
 * Backs a list of search results in which each element becomes a row with a picture, a main line
 * and a detail line. Movie items show their poster, title and cast preview, and every other item
 * is treated as an Actor showing image, name and birth date. Rows are recycled through a holder
 * stored in each row view's tag.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.Movie;

/**
 * DataType is unbounded, but getView only handles Movie elements and elements that can be cast to
 * Actor.
 */
public class SearchResultsListAdapter<DataType> extends BaseAdapter {

	/**
	 * Caches the three child views of one row so recycled rows skip the findViewById lookups.
	 */
	public static class ItemViewHolder {
		private ImageView imageView;
		private TextView mainText;
		private TextView detailText;
	}

	private LayoutInflater inflater;
	private DataType[] itemsList;
	
	public SearchResultsListAdapter(Context context, DataType[] itemsList) {
		inflater = LayoutInflater.from(context);
		this.itemsList = itemsList;
	}
	
	@Override
	public int getCount() {
		return itemsList.length;
	}

	@Override
	public DataType getItem(int position) {
		return itemsList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemViewHolder;
		// Only a newly inflated row needs its children looked up; a recycled row already carries
		// the holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_results_item_view, parent, false);
			itemViewHolder = new ItemViewHolder();
			
			itemViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			itemViewHolder.mainText = (TextView) convertView.findViewById(R.id.mainText);
			itemViewHolder.detailText = (TextView) convertView.findViewById(R.id.detailText);
			
			convertView.setTag(itemViewHolder);
		}
		else {
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}
		
		DataType item = getItem(position);
		if (item instanceof Movie) {
			Movie movie = (Movie) item;
			// Clearing first means a recycled row starts without the picture of the result it
			// showed before.
			itemViewHolder.imageView.setImageDrawable(null);
			WebImageLoader.getInstance().loadImage(movie.poster_url, itemViewHolder.imageView);
			itemViewHolder.mainText.setText(movie.title);
			itemViewHolder.detailText.setText(movie.cast_preview_text);
		}
		else {
			// Any element that is not a Movie reaches this cast, so the array must hold only Movie
			// and Actor objects.
			Actor actor = (Actor) item;
			itemViewHolder.imageView.setImageDrawable(null);
			WebImageLoader.getInstance().loadImage(actor.image_url, itemViewHolder.imageView);
			itemViewHolder.mainText.setText(actor.name);
			itemViewHolder.detailText.setText(actor.birth_date);
		}
		return convertView;
	}

}
