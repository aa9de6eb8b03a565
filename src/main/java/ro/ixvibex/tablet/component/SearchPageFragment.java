/*
 * Shows search results in two lists, movies and actors, and opens the tapped result's page in the
 * hosting activity. The constructor creates an adapter only for a result array that has entries.
 * onCreateView inflates the layout and gives both lists their adapter, which may be null, and the
 * same click handler.
 */
package ro.ixvibex.tablet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.SearchPage;
import ro.ixvibex.tablet.ui.SearchResultsListAdapter;

@SuppressLint("ValidFragment")
public class SearchPageFragment extends BasePageFragment 
	implements AdapterView.OnItemClickListener {
	
	private ListView moviesList;
	private ListView actorsList;
	
	private SearchResultsListAdapter<Movie> moviesListAdapter; 
	private SearchResultsListAdapter<Actor> actorsListAdapter; 

	/**
	 * An adapter stays null when its array is null or empty, so that list is set up with a null
	 * adapter.
	 */
	public SearchPageFragment(SearchPage searchPage, Context ixvibexActivity) {
		super(ixvibexActivity);
		
		if (searchPage.movies != null && searchPage.movies.length > 0)
			moviesListAdapter = new SearchResultsListAdapter<Movie>(ixvibexActivity, searchPage.movies);
		
		if (searchPage.actors != null && searchPage.actors.length > 0)
			actorsListAdapter = new SearchResultsListAdapter<Actor>(ixvibexActivity, searchPage.actors);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.search_page, container, false);

		moviesList = (ListView) pageView.findViewById(R.id.moviesList);
		actorsList = (ListView) pageView.findViewById(R.id.actorsList);

		moviesList.setAdapter(moviesListAdapter);
		moviesList.setOnItemClickListener(this);
		
		actorsList.setAdapter(actorsListAdapter);
		actorsList.setOnItemClickListener(this);

		return pageView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IxvibexActivity ixvibexActivity = getIxvibexActivity();
		if (ixvibexActivity != null) {
			// The item is read from the adapter of the list that was tapped, so one handler serves
			// both lists. Any item that is not a Movie is cast to Actor.
			Object item = parent.getAdapter().getItem(position);
			if (item instanceof Movie)
				ixvibexActivity.openMoviePage(((Movie)item).id);
			else
				ixvibexActivity.openActorPage(((Actor)item).id);
		}
	}
}
