/*
 * Builds the app's header bar: tab buttons, a logo, an optional operator logo, a page-load
 * progress bar and a search field with autocomplete suggestions. onCreateView inflates the layout
 * and stores its views in fields. onActivityCreated runs after it and wires their listeners, so
 * the fields must already be set by then. Clicks, suggestions and searches are forwarded to the
 * hosting IxvibexActivity, but only when the activity is not null. The host drives the bar back
 * through setSelectedTab, the progress bar methods, openSearch and hideSearch.
 */
package ro.ixvibex.tablet.component;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.zenvetia.android.ui.HttpAutocompleteTextView;
import ro.ixvibex.mobile.AppConstants;
import ro.ixvibex.mobile.utils.TelephonyUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.dialog.UserDataDialogFragment;
import ro.ixvibex.tablet.model.json.SearchSuggestion;
import ro.ixvibex.tablet.ui.IxvibexTabletAutocompleteTextView;

/**
 * Header bar fragment.
 *
 */
public class HeaderFragment extends Fragment implements View.OnClickListener {

	/**
	 * These are the ids setSelectedTab(String) accepts; the settings button has no id here, so it
	 * can never be shown as selected.
	 */
	public static final String TAB_CINEMA_ID = "cinema";
	public static final String TAB_TV_ID = "tv";
	public static final String TAB_NEWS_ID = "news";
	public static final String TAB_ALERTS_ID = "listalarm";

	/**
	 * Focus target that hideSearch uses to move focus off the search field.
	 */
	private View dummyExpandView;
	private ImageView brandingLogo;

	private ProgressBar loadPageProgressBar;
	private ImageView ixvibexLogo;

	private Button tabItemCinema;
	private Button tabItemTV;
	private Button tabItemNews;
	private Button tabItemAlerts;
	private Button tabItemSettings;
	/**
	 * The tab currently marked selected, or null when none is; it is kept so the previous tab can
	 * be deselected on the next change.
	 */
	private View selectedTabItem;

	private IxvibexTabletAutocompleteTextView searchBarInput;
	private Button searchButton;

	private InputMethodManager inputMethodManager;

	/** {@inheritDoc} **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This needs the activity, so it is fetched in onCreate while the fragment is attached;
		// hideSearch later uses it to close the keyboard.
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// show the operator logo for the branded build or for SIM operator 22601
		if (AppConstants.BRANDING_TYPE == AppConstants.BrandingType.VODAFONE) {
			brandingLogo.setVisibility(View.VISIBLE);
			brandingLogo.setImageResource(R.drawable.header_logo_vodafone);
		} else if (AppConstants.OPERATOR_CODE_VODAFONE.equals(TelephonyUtils.getSimOperator(getActivity()))) {
			// Same logo as the branch above; when neither condition matches, the logo keeps the
			// visibility the layout gives it.
			brandingLogo.setVisibility(View.VISIBLE);
			brandingLogo.setImageResource(R.drawable.header_logo_vodafone);
		}

		ixvibexLogo.setOnClickListener(this);

		// search on enter key
		searchBarInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; returning false for other actions leaves
				// them to the default editor handling. Input is trimmed, so a field of only spaces
				// searches for an empty string.
				boolean consumed = false;
				
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch(searchBarInput.getText().toString().trim());
					consumed = true;
				}
				
				return consumed;
			}
		});
		
		
		// select suggestion
		searchBarInput.setAutocompleteListener(new HttpAutocompleteTextView.Listener() {

			@Override
			public void onStartLoading() {
			}

			/**
			 * When the user clicks on a suggestion, open that item's page. 
			 */
			@Override
			public void onSuggestionSelected(Object suggestion) {
				// The activity is null when the fragment is detached, and the selection is then
				// dropped.
				IxvibexActivity activity = (IxvibexActivity) getActivity();

				if (activity != null) {
					// The cast assumes the autocomplete only yields SearchSuggestion objects; a
					// type other than movie or actor opens nothing.
					SearchSuggestion searchSuggestion = (SearchSuggestion) suggestion;

					// type 1 is a movie, type 2 an actor
					if (searchSuggestion.type == SearchSuggestion.TYPE_MOVIE) {
						activity.openMoviePage(searchSuggestion.id);
					} else if (searchSuggestion.type == SearchSuggestion.TYPE_ACTOR) {
						activity.openActorPage(searchSuggestion.id);
					}

				}

			}

			@Override
			public void onEndLoading() {
			}
		});
		
		
		// search on button click
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same trimmed term as the keyboard search path.
				performSearch(searchBarInput.getText().toString().trim());
			}
		});
		
		// listen for click events on tab items
		tabItemCinema.setOnClickListener(this);
		tabItemTV.setOnClickListener(this);
		tabItemNews.setOnClickListener(this);
		tabItemAlerts.setOnClickListener(this);
		tabItemSettings.setOnClickListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// to the container itself.
		View layout = inflater.inflate(R.layout.header, container, false);

		dummyExpandView = layout.findViewById(R.id.dummyExpandView);

		ixvibexLogo = (ImageView) layout.findViewById(R.id.ixvibexLogo);
		loadPageProgressBar = (ProgressBar) layout.findViewById(R.id.loadPageIndeterminateProgressBar);
		tabItemCinema = (Button) layout.findViewById(R.id.tabItemCinema);
		tabItemTV = (Button) layout.findViewById(R.id.tabItemTV);
		tabItemNews = (Button) layout.findViewById(R.id.tabItemNews);
		tabItemAlerts = (Button) layout.findViewById(R.id.tabItemAlerts);
		tabItemSettings = (Button) layout.findViewById(R.id.tabItemSettings);
		searchBarInput = (IxvibexTabletAutocompleteTextView) layout.findViewById(R.id.searchBarInput);
		searchButton = (Button) layout.findViewById(R.id.searchBarButton);
		brandingLogo = (ImageView) layout.findViewById(R.id.brandingLogo);

		// The root view matches none of the branches in onClick, so taps on empty header space are
		// taken by this listener and do nothing.
		layout.setOnClickListener(this);

		return layout;
	}

	@Override
	public void onClick(View clickedView) {
		// Each click is matched by identity against the stored view fields; a null activity
		// (detached fragment) ignores the click.
		IxvibexActivity activity = (IxvibexActivity) getActivity();

		if (activity != null) {
			if (clickedView == tabItemCinema) {
				activity.openTheatresSchedulePage();
			} else if (clickedView == tabItemTV) {
				activity.openTVSchedulePage();
			} else if (clickedView == tabItemNews) {
				activity.openArticlesPage();
			} else if (clickedView == tabItemAlerts) {
				activity.openTVAlarms();
			} else if (clickedView == tabItemSettings) {
				// Settings opens a dialog rather than a page and does not change the selected tab.
				activity.openDialog(new UserDataDialogFragment(activity));
			} else if (clickedView == ixvibexLogo) {
				activity.openHomepage();
			}
		}
	}

	/**
	 * Sets selected the tab with the given id.
	 * 
	 * @param tabId the id of the tab to be selected
	 */
	public void setSelectedTab(String tabId) {
		// Null or empty clears the selection, while an unknown id falls through and leaves the
		// current tab selected. The cast picks the View overload instead of recursing into this
		// method.
		if (tabId == null || tabId.length() == 0) {
			setSelectedTab((View) null);
		} else {
			if (TAB_CINEMA_ID.equals(tabId)) {
				setSelectedTab(tabItemCinema);
			} else if (TAB_TV_ID.equals(tabId)) {
				setSelectedTab(tabItemTV);
			} else if (TAB_NEWS_ID.equals(tabId)) {
				setSelectedTab(tabItemNews);
			} else if (TAB_ALERTS_ID.equals(tabId)) {
				setSelectedTab(tabItemAlerts);
			}
		}
	}

	/**
	 * Updates the select state of tab items.
	 * @param tabItem the item that should be selected
	 */
	private void setSelectedTab(View tabItem) {
		// Example: with cinema selected, passing the TV button deselects cinema, selects TV and
		// records it. Passing TV again changes nothing.
		if (selectedTabItem != tabItem) {
			if (selectedTabItem != null) {
				selectedTabItem.setSelected(false);
			}

			if (tabItem != null) {
				tabItem.setSelected(true);
			}

			selectedTabItem = tabItem;
		}
	}

	/**
	 * Shows the progress bar.
	 */
	public void showProgressBar() {
		loadPageProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the progress bar.
	 */
	public void hideProgressBar() {
		loadPageProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Opens search panel.
	 */
	public void openSearch() {
		// This only gives the field focus and does not itself request the keyboard.
		searchBarInput.requestFocus();
	}
	
	
	/**
	 * Performs search for a given term.
	 * 
	 * @param term the search term
	 */
	private void performSearch(String term) {
		IxvibexActivity activity = (IxvibexActivity) getActivity();

		if (activity != null) {
			activity.openSearchPage(term);
		}
	}


	/**
	 * Hides search panel
	 */
	public void hideSearch() {
		// The steps run in order: the keyboard is closed using the field's window token, then
		// focus is cleared and given to the dummy view so the field does not keep focus.
		inputMethodManager.hideSoftInputFromWindow(searchBarInput.getWindowToken(), 0);
		searchBarInput.clearFocus();
		dummyExpandView.requestFocus();
	}

}
