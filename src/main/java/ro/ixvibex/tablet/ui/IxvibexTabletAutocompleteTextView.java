/*
 * Autocomplete text field whose suggestions come from the web service. The base class calls
 * createGetSuggestionsRequest with the typed text and a listener that receives a parsed
 * SearchSuggestionsPage, and calls getDropDownListItemView for each drop-down row. Rows are
 * inflated once, keep their icon and two text views in a holder stored as the view tag, and load
 * the suggestion image through the shared WebImageLoader.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.ui.HttpAutocompleteTextView;
import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.SearchSuggestion;
import ro.ixvibex.tablet.model.json.SearchSuggestionsPage;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

public class IxvibexTabletAutocompleteTextView extends HttpAutocompleteTextView<SearchSuggestionsPage> {
	private LayoutInflater inflater;
	
	public IxvibexTabletAutocompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor calls init, so the inflater exists whichever constructor the layout
		// system uses.
		init(context);
	}
	
	public IxvibexTabletAutocompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public IxvibexTabletAutocompleteTextView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected HttpGetStringTask<SearchSuggestionsPage> createGetSuggestionsRequest(
			String searchString, HttpRequestListener<SearchSuggestionsPage> httpRequestListener) {
		return IxvibexTabletWebService.getSearchSuggestions(httpRequestListener, searchString);
	}

	@Override
	protected View getDropDownListItemView(Object item, int position, View convertView, ViewGroup root) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_suggestion_list_item, root, false);
			holder = new ItemViewHolder();
			
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.text1 = (TextView)convertView.findViewById(R.id.text1);
			holder.text2 = (TextView)convertView.findViewById(R.id.text2);
			convertView.setTag(holder);
		}
		else {
			holder = (ItemViewHolder)convertView.getTag();
		}
		
		SearchSuggestion searchSuggestion = (SearchSuggestion)item;
		// Clears the icon first, so a recycled row does not keep the previous suggestion's image
		// while the new one loads.
		holder.icon.setImageDrawable(null);
		WebImageLoader.getInstance().loadImage(searchSuggestion.image_url, holder.icon);
		
		String text1 = searchSuggestion.text_1;
		String text2 = null;
		
		// When text_1 is present, the rows show text_1 then text_2; when it is empty or null,
		// text_2 moves up to the first line and the second line stays empty.
		if (!StringUtils.isEmptyOrNull(text1)) {
			text2 = searchSuggestion.text_2;
		}
		else {
			text1 = searchSuggestion.text_2;
		}
		if (StringUtils.isEmptyOrNull(text2)) {
			// An empty or null second line is replaced by a single space, so the second view
			// always gets non-empty text.
			text2 = " ";
		}
		holder.text1.setText(text1);
		holder.text2.setText(text2);
		return convertView;
	}

	public static class ItemViewHolder {
		private ImageView icon;
		private TextView text1;
		private TextView text2;
	}
}
