/*
 * Builds the homepage's left content: a pager of featured movies titled with the preferred city,
 * and one horizontal list. A radio tab bar switches that list between soon, box office and trailer
 * items. The constructor prepares every adapter from the Homepage data, and createPageLeftContent
 * binds them to the inflated views. Poster and trailer taps in the pager open pages on the hosting
 * IxvibexActivity.
 */
package ro.ixvibex.tablet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import ro.zenvetia.android.ui.SimpleHorizontalListView;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.City;
import ro.ixvibex.tablet.model.json.Homepage;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.ui.HomeMoviesPagerAdapter;
import ro.ixvibex.tablet.ui.PagerNavigationView;
import ro.ixvibex.tablet.ui.RelatedItemsAdapter;

/**
 * The homepage fragment.
 *
 */
@SuppressLint("ValidFragment")
public class HomepageFragment extends PageWithNewsFragment implements RadioGroup.OnCheckedChangeListener, HomeMoviesPagerAdapter.OnMovieItemClickListener {

	/**
	 * This is kept after construction because createPageLeftContent needs main_titles for the page
	 * count.
	 */
	private Homepage homepage;
	/**
	 * The adapter is null when there are no main titles, and createPageLeftContent uses that to
	 * choose the empty-state layout.
	 */
	private HomeMoviesPagerAdapter homeMoviesPagerAdapter;

	private ViewPager topMoviesViewPager;
	private PagerNavigationView topMoviesPagerNavigationView;

	private SimpleHorizontalListView relatedItemsList;
	private RelatedItemsAdapter soonMoviesAdapter;
	private RelatedItemsAdapter boxOfficeMoviesAdapter;
	private RelatedItemsAdapter movieTrailersAdapter;

	public HomepageFragment(Homepage homepage, Context context) {
		super(homepage, context);

		this.homepage = homepage;

		// A null or empty main_titles array leaves the pager adapter null.
		if (homepage.main_titles != null && homepage.main_titles.length > 0) {
			homeMoviesPagerAdapter = new HomeMoviesPagerAdapter(context, homepage.main_titles);
			homeMoviesPagerAdapter.setOnMovieItemClickListener(this);
		}

		// All three list adapters are built up front, so switching tabs only swaps the adapter
		// instead of rebuilding one.
		soonMoviesAdapter = new RelatedItemsAdapter(context, null, null, homepage.soon, RelatedItemsAdapter.MovieViewType.TITLE_ONLY);
		boxOfficeMoviesAdapter = new RelatedItemsAdapter(context, null, null, homepage.box_office, RelatedItemsAdapter.MovieViewType.BOX_OFFICE);
		movieTrailersAdapter = new RelatedItemsAdapter(context, null, null, homepage.trailers, RelatedItemsAdapter.MovieViewType.TRAILER);
	}

	/** {@inheritDoc} */
	@Override
	public View createPageLeftContent(LayoutInflater inflater, Bundle savedInstanceState) {
		View homepageLayout = inflater.inflate(R.layout.homepage, null);

		TextView topMoviesTitleText = (TextView) homepageLayout.findViewById(R.id.topMoviesTitleText);
		topMoviesViewPager = (ViewPager) homepageLayout.findViewById(R.id.topMoviesViewPager);
		topMoviesPagerNavigationView = (PagerNavigationView) homepageLayout.findViewById(R.id.topMoviesPagerNavigationView);
		relatedItemsList = (SimpleHorizontalListView) homepageLayout.findViewById(R.id.relatedItemsList);

		if (homeMoviesPagerAdapter != null) {
			City preferredCity = City.getPreferredCity(context);
			// With no preferred city, the name in the title becomes an empty string.
			String cityName = preferredCity == null ? "" : preferredCity.name;

			topMoviesTitleText.setText(context.getString(R.string.homepage_article_title, cityName));

			topMoviesViewPager.setAdapter(homeMoviesPagerAdapter);
			// The page count comes from the same array the adapter was given, so the navigation
			// view and the pager agree on the number of pages.
			topMoviesPagerNavigationView.setNumPages(homepage.main_titles.length);
			topMoviesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int page) {
					// Mirrors the pager position in the navigation view; for example, swiping to
					// the third movie selects page 2.
					topMoviesPagerNavigationView.setSelectedPage(page);
				}

				@Override
				public void onPageScrollStateChanged(int state) {}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			});
		} else {
			City preferredCity = City.getPreferredCity(context);
			String cityName = preferredCity == null ? "" : preferredCity.name;

			// The title is made multi-line so the empty-state text can wrap; the pager and its
			// navigation are then hidden.
			topMoviesTitleText.setSingleLine(false);
			topMoviesTitleText.setText(context.getString(R.string.homepage_no_movies_title, cityName));

			topMoviesViewPager.setVisibility(View.GONE);
			topMoviesPagerNavigationView.setVisibility(View.GONE);
		}

		// The soon list is shown first, before any tab change.
		relatedItemsList.setAdapter(soonMoviesAdapter);
		relatedItemsList.setOnItemClickListener(this);

		RadioGroup relatedItemsTabBar = (RadioGroup) homepageLayout.findViewById(R.id.relatedItemsTabsBar);
		relatedItemsTabBar.setOnCheckedChangeListener(this);

		return homepageLayout;
	}

	/** {@inheritDoc} */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// NO_ID arrives when the group's check is cleared, and the list is then left as it is.
		if (checkedId != RadioGroup.NO_ID) {
			if (checkedId == R.id.soonMoviesTab) {
				relatedItemsList.setAdapter(soonMoviesAdapter);
			} else if (checkedId == R.id.trailersTab) {
				relatedItemsList.setAdapter(movieTrailersAdapter);
			} else if (checkedId == R.id.boxOfficeTab) {
				relatedItemsList.setAdapter(boxOfficeMoviesAdapter);
			}

			// Resets the scroll so the newly shown list starts at its first item rather than at
			// the old offset.
			relatedItemsList.scrollTo(0, 0);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onMoviePosterClick(Movie movie) {
		// The activity is null when the fragment is no longer attached, and the tap is then
		// ignored.
		IxvibexActivity activity = getIxvibexActivity();

		if (activity != null) {
			activity.openMoviePage(movie.id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onMovieTrailerClick(Movie movie) {
		IxvibexActivity activity = getIxvibexActivity();

		if (activity != null) {
			// The movie's trailer URL is passed along with its id.
			activity.openMovieTrailer(movie.id, movie.trailer_url);
		}
	}

}
