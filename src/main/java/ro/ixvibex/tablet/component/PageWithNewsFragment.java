/*
 * Lays out a two-pane page whose left pane comes from a subclass and whose right pane is a news
 * list, and routes taps from both panes to the hosting activity. The constructor builds the
 * right-list adapter from the page's news and, for actor or movie pages, hands it that actor or
 * movie. onCreateView places the subclass's left content and the inflated right layout side by
 * side, and onActivityCreated later finds the list in the activity and attaches the adapter. Taps
 * in the horizontal related-items strip and in the news list arrive through two separate
 * onItemClick overloads.
 */
package ro.ixvibex.tablet.component;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ro.zenvetia.android.ui.SimpleHorizontalListView;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.ItemInfo;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.ActorPage;
import ro.ixvibex.tablet.model.json.Article;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.MoviePage;
import ro.ixvibex.tablet.model.json.PageWithNews;
import ro.ixvibex.tablet.ui.PageWithNewsRightListAdapter;
import ro.ixvibex.tablet.ui.RelatedItemsAdapter;

public abstract class PageWithNewsFragment extends BasePageFragment 
	implements View.OnClickListener, SimpleHorizontalListView.OnItemClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Built once in the constructor, so it outlives view recreation; it feeds the right list and
	 * also resolves a tapped position back to its item.
	 */
	private PageWithNewsRightListAdapter articlesListAdapter;

	public PageWithNewsFragment(PageWithNews page, Context ctx) {
		super(ctx);
		this.articlesListAdapter = new PageWithNewsRightListAdapter(page.news, ctx);
		
		// ActorPage is tested first; a page of neither kind leaves the adapter with no actor or
		// movie set.
		if (page instanceof ActorPage) {
			this.articlesListAdapter.setActor(((ActorPage)page).actor);
		} else if (page instanceof MoviePage) {
			this.articlesListAdapter.setMovie(((MoviePage)page).movie);
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout pageContainer = new LinearLayout(context);
		pageContainer.setOrientation(LinearLayout.HORIZONTAL);
		pageContainer.setBaselineAligned(true);
		pageContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Creaza continutul principal (in stanga)
		View mainContent = createPageLeftContent(inflater, savedInstanceState);
		// Width 0 with weights 2 and 1 splits the row two thirds to one third; in a 1200 px wide
		// container the left pane gets 800 px and the right pane 400 px.
		LinearLayout.LayoutParams mainContentParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
      mainContentParams.weight = 2f;
      pageContainer.addView(mainContent, mainContentParams);
      
      // Creaza continutul secundar (in dreapta)
      View rightContent = inflater.inflate(R.layout.page_with_news_right_content, null);
      LinearLayout.LayoutParams rightContentParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
      rightContentParams.weight = 1f;
      pageContainer.addView(rightContent, rightContentParams);
		
		return pageContainer;
	}
	
	protected abstract View createPageLeftContent(LayoutInflater inflater, Bundle savedInstanceState);

 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
 		super.onActivityCreated(savedInstanceState);

 		// The list is found through the activity rather than this fragment's own view, which works
 		// only once the page view is attached, so this lookup is done here and not in
 		// onCreateView.
 		ListView articlesList = (ListView) getActivity().findViewById(R.id.articlesListView);
 		articlesList.setOnItemClickListener(this);
 		articlesList.setAdapter(articlesListAdapter);
 	}
 	
	@Override
	public void onItemClick(Adapter adapter, View view, int position, long id) {
		// Without a hosting activity the tap is ignored. The adapter is cast to
		// RelatedItemsAdapter, so only the related-items strip may use this handler.
		IxvibexActivity ixvibexActivity = getIxvibexActivity();
		if (ixvibexActivity != null) {
			RelatedItemsAdapter relatedItemsAdapter = (RelatedItemsAdapter)adapter;
			Object item = relatedItemsAdapter.getItem(position);
			if (item instanceof Actor) {
				ixvibexActivity.openActorPage(((Actor)item).id);
			} else if (item instanceof Movie) {
				// One movie tap leads to two places: a strip showing trailers plays the trailer,
				// and any other view type opens the movie page.
				if (relatedItemsAdapter.getMovieViewType() == RelatedItemsAdapter.MovieViewType.TRAILER) {
					ixvibexActivity.openMovieTrailer(((Movie)item).id, ((Movie)item).trailer_url);
				} else {
					ixvibexActivity.openMoviePage(((Movie)item).id);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Articles open their page. ItemInfo rows are dispatched on their info type to the
		// concrete fragment: the movie types call MoviePageFragment methods and ACTOR_AWARDS calls
		// ActorPageFragment, each reached by casting this.
		IxvibexActivity ixvibexActivity = getIxvibexActivity();
		if (ixvibexActivity != null) {
			Object item = articlesListAdapter.getItem(position);
			if (item instanceof Article)
				ixvibexActivity.openArticlePage(((Article)item).id);
			else if (item instanceof ItemInfo) {
				ItemInfo itemInfo = (ItemInfo)item;
				if (itemInfo.infoType == ItemInfo.InfoType.MOVIE_DIRECTORS || itemInfo.infoType == ItemInfo.InfoType.MOVIE_CAST) {
					((MoviePageFragment)this).openCrewListDialog(itemInfo);
				} else if (itemInfo.infoType == ItemInfo.InfoType.MOVIE_AWARDS) {
					((MoviePageFragment)this).openAwards();
				} else if (itemInfo.infoType == ItemInfo.InfoType.MOVIE_USER_REVIEWS) {
					((MoviePageFragment)this).openUserReviews();
				} else if (itemInfo.infoType == ItemInfo.InfoType.MOVIE_CRITICS_REVIEW) {
					((MoviePageFragment)this).openCriticReview();
				} else if (itemInfo.infoType == ItemInfo.InfoType.ACTOR_AWARDS) {
					((ActorPageFragment)this).openAwards();
				}
			}
		}
	}
}
