/*
 * Actor detail page: it fills the header from ActorPage.actor, hides rows whose fields are empty,
 * and passes the actor's best movies and gallery to the inherited related-items section. Clicks on
 * the biography, the rating, the related-items right label and the gallery preview open dialogs or
 * activity screens, each only while getIxvibexActivity() returns an activity. The filmography
 * adapter is built when its dialog opens and read back by onChildClick, and rating changes return
 * through onUserRatingChanged to update both the actor and the label.
 */
package ro.ixvibex.tablet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.dialog.BaseDialogFragment;
import ro.ixvibex.tablet.component.dialog.DialogWithFeedData;
import ro.ixvibex.tablet.component.dialog.UserRatingDialogFragment;
import ro.ixvibex.tablet.model.GroupItem;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.ActorAwardsPage;
import ro.ixvibex.tablet.model.json.ActorPage;
import ro.ixvibex.tablet.model.json.IxvibexData;
import ro.ixvibex.tablet.model.json.FilmographyItem;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.UserRating;
import ro.ixvibex.tablet.ui.ActorAwardsExpandableListAdapter;
import ro.ixvibex.tablet.ui.ActorFilmographyExpandableListAdapter;
import ro.ixvibex.tablet.ui.RelatedItemsAdapter;
import ro.ixvibex.tablet.webservice.AnalyticsHandler;

/**
 * Suppresses the lint check that expects a public no-argument fragment constructor; the only
 * constructor here takes the page and a Context.
 */
@SuppressLint("ValidFragment")
public class ActorPageFragment extends PageWithRelatedItemsListFragment  
							   implements ExpandableListView.OnChildClickListener, 
							   			  UserRatingDialogFragment.UserRatingChangeListener{

	private ActorPage actorPage;
	/**
	 * Null until openFilmographyDialog runs; after that it holds the adapter of the most recently
	 * opened filmography dialog.
	 */
	private ActorFilmographyExpandableListAdapter actorFilmographyExpandableListAdapter;
	
	private ImageView imageView;
	
	/**
	 * ratingView and biographyContainer are kept so onClick can match the clicked view by
	 * identity; userRatingText is rewritten when the user's rating changes.
	 */
	private View ratingView;
	private TextView userRatingText;
	private View biographyContainer;
	
	public ActorPageFragment(ActorPage actorPage, Context context) {
		super(actorPage, context);
		this.actorPage = actorPage;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up on the activity, not on the fragment's own view, so these IDs must
		// already be in the activity's layout when this runs.
		imageView = (ImageView)getActivity().findViewById(R.id.imageView);		
		TextView nameText = (TextView)getActivity().findViewById(R.id.nameText);
		TextView realNameLabelText = (TextView)getActivity().findViewById(R.id.realNameLabelText);
		TextView realNameText = (TextView)getActivity().findViewById(R.id.realNameText);
		TextView birthdateLabelText = (TextView)getActivity().findViewById(R.id.birthdateLabelText);
		TextView birthdateText = (TextView)getActivity().findViewById(R.id.birthdateText);
		TextView birthplaceLabelText = (TextView)getActivity().findViewById(R.id.birthplaceLabelText);
		TextView birthplaceText = (TextView)getActivity().findViewById(R.id.birthplaceText);
		TextView ratingText = (TextView)getActivity().findViewById(R.id.ratingText);
		ratingView = getActivity().findViewById(R.id.ratingView);
		
		RatingBar ratingBar = (RatingBar)getActivity().findViewById(R.id.ratingBar);
		userRatingText = (TextView)getActivity().findViewById(R.id.userRatingText);
		View lineSeparator1 = getActivity().findViewById(R.id.lineSeparator1);
		biographyContainer = getActivity().findViewById(R.id.biographyContainer);
		TextView biographyText = (TextView)getActivity().findViewById(R.id.biographyText);
		
		Actor actor = actorPage.actor;
		
		// No load starts for a null or empty image URL, so imageView keeps what the layout gives
		// it.
		if(!StringUtils.isEmptyOrNull(actor.image_url))
			WebImageLoader.getInstance().loadImage(actor.image_url, imageView);
		nameText.setText(actor.name);
		
		// Empty optional fields hide both label and value with GONE, so the rows below move up.
		if(StringUtils.isEmptyOrNull(actor.realname)){
			realNameLabelText.setVisibility(View.GONE);
			realNameText.setVisibility(View.GONE);
		} else
			realNameText.setText(actor.realname);
		
		if(StringUtils.isEmptyOrNull(actor.birth_date)){
			birthdateLabelText.setVisibility(View.GONE);
			birthdateText.setVisibility(View.GONE);
		} else
			birthdateText.setText(actor.birth_date);
		
		if(StringUtils.isEmptyOrNull(actor.birth_place)){
			birthplaceLabelText.setVisibility(View.GONE);
			birthplaceText.setVisibility(View.GONE);
		} else
			birthplaceText.setText(actor.birth_place);
		
		ratingText.setText(IxvibexData.getRatingText(actor.rating));
		ratingBar.setRating(IxvibexData.getRating(actor.rating));
		
		// The biography block uses INVISIBLE, which keeps its space, and gets a click listener
		// only when there is a lead, so onClick's biography branch can fire only then.
		if(StringUtils.isEmptyOrNull(actor.biography_lead)){
			biographyContainer.setVisibility(View.INVISIBLE);
			lineSeparator1.setVisibility(View.INVISIBLE);
		} else{
			// Html.fromHtml parses the lead's markup and toString drops the styling, leaving plain
			// text.
			biographyText.setText(Html.fromHtml(actor.biography_lead).toString());
			biographyContainer.setOnClickListener(this);
		}
		
		if(actor.user_vote != null)
			userRatingText.setText(getString(R.string.user_rating, actor.user_vote.value));
		
		// The rating view is clickable even with no vote yet; the related-items section then gets
		// the best_movies_of title, the all_movies label, the best movies shown with title and
		// role, and the gallery.
		ratingView.setOnClickListener(this);
		
		// Init Gallery:
		setRelatedItemsData(
				getString(R.string.best_movies_of, actor.name), 
				getString(R.string.all_movies),
				null, 
				null,
				actor.best_movies, 
				RelatedItemsAdapter.MovieViewType.TITLE_AND_ROLE_NAME, 
				actor.gallery);	
	}
	
	/**
	 * The two-argument inflate attaches the actor layout directly to container.
	 */
	protected void addMainView(LayoutInflater inflater, ViewGroup container){
		inflater.inflate(R.layout.actor_page_main, container);
	}
	
	@Override
	public void onClick(View v) {
		// relatedItemsRightLabelText and galleryPreviewContainer are inherited views; views not
		// matched here go to super.onClick, which is also skipped when there is no activity.
		IxvibexActivity activity = getIxvibexActivity();
		
		// Clicks do nothing while no IxvibexActivity is available.
		if(activity != null){
			if(v == biographyContainer)
				openActorBiography();
			else if(v == relatedItemsRightLabelText)
				openFilmographyDialog();
			else if(v == galleryPreviewContainer)
				activity.openActorGallery(actorPage.actor.id);
			else if(v == ratingView){
				// The dialog receives the actor itself and this fragment as listener, so a saved
				// vote comes back through onUserRatingChanged.
				UserRatingDialogFragment userRatingDialogFragment = new UserRatingDialogFragment(context, actorPage.actor, this);
				activity.openDialog(userRatingDialogFragment);
			} else
				super.onClick(v);
		}
	}
	
	private void openFilmographyDialog(){
		// One group per role, skipping null entries and roles with no movies; a role "Actor" with
		// 3 movies gets the header "Actor (3)". Expects filmography and each item's movies to be
		// non-null.
		ArrayList<GroupItem<Movie>> filmographyAdapterElements = new ArrayList<GroupItem<Movie>>();
		
		for(FilmographyItem filmographyItem : actorPage.actor.filmography)
			if(filmographyItem != null && filmographyItem.movies.length > 0)
				filmographyAdapterElements.add(new GroupItem<Movie>(filmographyItem.role + " (" + filmographyItem.movies.length + ")", filmographyItem.movies));
		
		// Stored in the field because onChildClick, attached below, looks movies up in this
		// adapter.
		actorFilmographyExpandableListAdapter = new ActorFilmographyExpandableListAdapter(context, filmographyAdapterElements);
		
		BaseDialogFragment dialogFragment = new BaseDialogFragment(context);
		dialogFragment.setTitle(getString(R.string.filmography_list_title, actorPage.actor.name));
		ExpandableListView expandableListView = dialogFragment.setExpandableListContent(actorFilmographyExpandableListAdapter, true, 0);
		expandableListView.setOnChildClickListener(this);
		
		AnalyticsHandler.getInstance().trackActorFilmographyDialogView(actorPage.actor.id);
		getIxvibexActivity().openDialog(dialogFragment);
	}
	
	private void openActorBiography(){
		BaseDialogFragment dialogFragment = new BaseDialogFragment(context);
		dialogFragment.setTitle(getString(R.string.biography_dialog_title, actorPage.actor.name));
		// The dialog shows the full biography, not the biography_lead shown on the page.
		dialogFragment.setTextView(actorPage.actor.biography, true);

		AnalyticsHandler.getInstance().trackActorBiographyDialogView(actorPage.actor.id);
		getIxvibexActivity().openDialog(dialogFragment);
	}
	
	/**
	 * Opens a dialog that loads an ActorAwardsPage for this actor's id and, given the data, builds
	 * one expandable group per awards collection, named after it and listing its awards; nothing
	 * opens without an activity.
	 */
	public void openAwards(){
		IxvibexActivity activity = getIxvibexActivity();
		
		if(activity != null){
			DialogWithFeedData<ActorAwardsPage> dialogFragmentWithFeedData =
					new DialogWithFeedData<ActorAwardsPage>(context, getString(R.string.awards), "http://api.moviesite.example/index.php?acckey=YOUR_ACCESS_KEY&_action=actor_awards&actor_id=" + actorPage.actor.id, ActorAwardsPage.class, true){

						@Override
						public void setupContentView(ActorAwardsPage data) {
							ArrayList<GroupItem<ActorAwardsPage.ActorAward>> actorAwards = new ArrayList<GroupItem<ActorAwardsPage.ActorAward>>();
							GroupItem<ActorAwardsPage.ActorAward> actorAwardGroup;
							
							for(ActorAwardsPage.AwardsCollection awardsCollection : data.awards){
								actorAwardGroup = new GroupItem<ActorAwardsPage.ActorAward>(awardsCollection.name, awardsCollection.list);
								actorAwards.add(actorAwardGroup);
							}
							
							ActorAwardsExpandableListAdapter adapter = new ActorAwardsExpandableListAdapter(context, actorAwards);
							setExpandableListContent(adapter);
						}
					};
			
			activity.openDialog(dialogFragmentWithFeedData);
		}
	}

	/**
	 * Returns true, marking the click as handled, even when no activity is there to open the
	 * movie.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		IxvibexActivity activity = getIxvibexActivity();
		
		if(activity != null){
			// The listener is attached only after the adapter field is assigned, so the positions
			// index the groups built in openFilmographyDialog.
			Movie movie = actorFilmographyExpandableListAdapter.getChild(groupPosition, childPosition);
			activity.openMoviePage(movie.id);
		}
		
		return true;
	}

	@Override
	public void onUserRatingChanged(UserRating userRating) {
		// Stored on the actor, so the next rating dialog, which receives actorPage.actor, starts
		// from this vote.
		actorPage.actor.user_vote = userRating;
		
		// A value of 0 shows the plain vote prompt; any other value, such as 8, is formatted into
		// user_rating.
		if(userRating.value == 0)
			userRatingText.setText(getString(R.string.vote));
		else
			userRatingText.setText(getString(R.string.user_rating, userRating.value));
	}
}
