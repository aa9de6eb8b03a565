/*
 * Shows one movie's page. The constructor keeps the movie from a MoviePage response, and
 * onActivityCreated fills the activity's views from it and registers this fragment as their click
 * listener. onClick then sends each click to a dialog or to an IxvibexActivity navigation method.
 * The user-data buttons send a request through setUserData, whose answer comes back to
 * onDataReceived or onError, and rating changes return from UserRatingDialogFragment through
 * onUserRatingChanged. The movie object is state shared by all of these: the callbacks overwrite
 * its movie_user_links and user_vote, and later clicks and refreshes read those values.
 */
package ro.ixvibex.tablet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.dialog.BaseDialogFragment;
import ro.ixvibex.tablet.component.dialog.DialogWithFeedData;
import ro.ixvibex.tablet.component.dialog.MovieTVScheduleDialog;
import ro.ixvibex.tablet.component.dialog.MovieTheatresScheduleDialog;
import ro.ixvibex.tablet.component.dialog.UserRatingDialogFragment;
import ro.ixvibex.tablet.model.GroupItem;
import ro.ixvibex.tablet.model.ItemInfo;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.IxvibexData;
import ro.ixvibex.tablet.model.json.City;
import ro.ixvibex.tablet.model.json.ErrorResponse;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.MovieAwardsPage;
import ro.ixvibex.tablet.model.json.MoviePage;
import ro.ixvibex.tablet.model.json.MovieUserData;
import ro.ixvibex.tablet.model.json.MovieUserDataItem;
import ro.ixvibex.tablet.model.json.UserRating;
import ro.ixvibex.tablet.model.json.UserReview;
import ro.ixvibex.tablet.ui.MovieAwardsExpandableListAdapter;
import ro.ixvibex.tablet.ui.MovieCrewExpandableListAdapter;
import ro.ixvibex.tablet.ui.MovieUserReviewsListAdapter;
import ro.ixvibex.tablet.ui.RelatedItemsAdapter;
import ro.ixvibex.tablet.webservice.AnalyticsHandler;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

/**
 * The only constructor takes arguments, but Android re-creates fragments through a no-argument
 * constructor. The ValidFragment lint check flags this, and the annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class MoviePageFragment extends PageWithRelatedItemsListFragment implements ExpandableListView.OnChildClickListener, HttpRequestListener<IxvibexData>, UserRatingDialogFragment.UserRatingChangeListener {

	/**
	 * Index i here pairs with MovieUserDataItem.DATA_TYPE_ACTIONS[i] and with the i-th child of
	 * userDataContainer, so this array needs at least as many entries as DATA_TYPE_ACTIONS.
	 */
	private static int[] userDataViewIcons = new int[] { R.drawable.movie_user_data_wishlist_icon_selector, R.drawable.movie_user_data_seen_icon_selector, R.drawable.movie_user_data_favorite_icon_selector, R.drawable.movie_user_data_owned_icon_selector };
	/**
	 * The first button uses the left selector, the last uses the right one, and the two in the
	 * middle share the center selector. Indexing matches userDataViewIcons.
	 */
	private static int[] userDataViewBackgrounds = new int[] { R.drawable.movie_user_data_btn_left_selector, R.drawable.movie_user_data_btn_center_selector, R.drawable.movie_user_data_btn_center_selector, R.drawable.movie_user_data_btn_right_selector };

	/**
	 * Taken from the response in the constructor. onDataReceived replaces movie_user_links and
	 * onUserRatingChanged replaces user_vote, so later refreshes and dialogs see the updated
	 * values.
	 */
	private Movie movie;
	/**
	 * Rebuilt on every openCrewListDialog(ItemInfo) call. onChildClick reads its children, so it
	 * always refers to the crew dialog opened most recently.
	 */
	private MovieCrewExpandableListAdapter movieCrewExpandableListAdapter;
	/**
	 * Both arrays are read once from resources and passed to TimeUtils.timeForSchedulePreview for
	 * the two TV schedule preview rows.
	 */
	private String[] weekDaysNames;
	private String[] monthsNames;
    /**
     * Holds the task started by the latest setUserData call so that cancelPendingDownloads can
     * cancel it.
     */
    private HttpGetStringTask<?> setUserDataTask;

    /**
     * These views are kept as fields because onClick identifies the clicked view by reference
     * comparison against them, and onUserRatingChanged rewrites userRatingText.
     */
    private View ratingView;
    private TextView userRatingText;
    private TextView storylineLeadText;
    private Button trailerButton;
    private Button bookingButton;
    private Button tvAlarmsButton;
    private View scheduleContainer;
    private ViewGroup userDataContainer;

	/**
	 * Resources are read here, so the context must already be usable when the fragment is built,
	 * not just when it is attached.
	 */
	public MoviePageFragment(MoviePage response, Context context) {
		super(response, context);
		movie = response.movie;
		weekDaysNames = context.getResources().getStringArray(R.array.week_days_names);
		monthsNames = context.getResources().getStringArray(R.array.months_names);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up on the activity rather than on the fragment's own view. The layout
		// inflated by addMainView must already be in the activity's hierarchy when this runs.
		super.onActivityCreated(savedInstanceState);

		ImageView imageView = (ImageView) getActivity().findViewById(R.id.imageView);
		TextView originalTitleText = (TextView) getActivity().findViewById(R.id.originalTitleText);
		TextView titleText = (TextView) getActivity().findViewById(R.id.titleText);
		TextView genreText = (TextView) getActivity().findViewById(R.id.genreText);
		TextView ratingText = (TextView) getActivity().findViewById(R.id.ratingText);
        TextView ratingSufixText = (TextView) getActivity().findViewById(R.id.ratingSufixText);
		ratingView = getActivity().findViewById(R.id.ratingView);
		RatingBar ratingBar = (RatingBar) getActivity().findViewById(R.id.ratingBar);
        userRatingText = (TextView) getActivity().findViewById(R.id.userRatingText);
		storylineLeadText = (TextView) getActivity().findViewById(R.id.storylineLeadText);
		trailerButton = (Button) getActivity().findViewById(R.id.trailerButton);
        bookingButton = (Button) getActivity().findViewById(R.id.bookingButton);
        tvAlarmsButton = (Button) getActivity().findViewById(R.id.tvAlarmsButton);
        View lineSeparator1 = getActivity().findViewById(R.id.lineSeparator1);
		scheduleContainer = getActivity().findViewById(R.id.scheduleContainer);
        TextView schedulePreviewTitle = (TextView) getActivity().findViewById(R.id.schedulePreviewTitle);
        TextView scheduleLocation1Text = (TextView) getActivity().findViewById(R.id.scheduleLocation1Text);
        TextView scheduleDates1Text = (TextView) getActivity().findViewById(R.id.scheduleDates1Text);
		TextView scheduleLocation2Text = (TextView) getActivity().findViewById(R.id.scheduleLocation2Text);
		TextView scheduleDates2Text = (TextView) getActivity().findViewById(R.id.scheduleDates2Text);
		userDataContainer = (ViewGroup) getActivity().findViewById(R.id.movieUserDataContainer);

		// The poster is requested only for a non-empty URL. Otherwise the image view keeps
		// whatever its layout gives it.
		if(!StringUtils.isEmptyOrNull(movie.poster_url)) {
			WebImageLoader.getInstance().loadImage(movie.poster_url, imageView);
		}
		
		// For example, an original_title of "Heat" and a year of 1995 give "Heat (1995)".
		originalTitleText.setText(movie.original_title+" ("+movie.year+")");
		titleText.setText(movie.title);

		if(StringUtils.isEmptyOrNull(movie.genre)) {
			genreText.setVisibility(View.GONE);
		} else {
			genreText.setText(getString(R.string.genre, movie.genre));
		}
		
		// The text and the bar are both derived from movie.rating, while the suffix string formats
		// rating_imdb separately.
		ratingText.setText(Movie.getRatingText(movie.rating));
        ratingSufixText.setText(getActivity().getString(R.string.movie_rating_part2, movie.rating_imdb));
		ratingBar.setRating(IxvibexData.getRating(movie.rating));
		
		if(StringUtils.isEmptyOrNull(movie.storyline_lead)) {
			storylineLeadText.setVisibility(View.GONE);
		} else {
			// Html.fromHtml followed by toString removes tags and styling, leaving plain text. The
			// full storyline opens in a dialog when this text is clicked.
			storylineLeadText.setText(Html.fromHtml(movie.storyline_lead).toString());
            storylineLeadText.setOnClickListener(this);
		}

		if(StringUtils.isEmptyOrNull(movie.trailer_url)) {
			trailerButton.setVisibility(View.GONE);
		} else {
			trailerButton.setOnClickListener(this);
		}

		// With both schedules null or empty, the preview is hidden with INVISIBLE rather than
		// GONE, so it still takes its space in the layout.
		if((movie.theatre_schedule==null || movie.theatre_schedule.length==0) && (movie.tv_schedule==null || movie.tv_schedule.length==0)) {
            scheduleContainer.setVisibility(View.INVISIBLE);
            lineSeparator1.setVisibility(View.INVISIBLE);
        } else {
            scheduleContainer.setOnClickListener(this);
            // A non-empty theatre schedule takes precedence, and the TV preview appears only when
            // there are no theatre entries. onClick uses the same order for scheduleContainer.
            if(movie.theatre_schedule!=null && movie.theatre_schedule.length>0) {
                bookingButton.setVisibility(View.VISIBLE);
                bookingButton.setOnClickListener(this);
                schedulePreviewTitle.setText(R.string.theatre_schedule_preview_title);
                scheduleLocation1Text.setText(movie.theatre_schedule[0].cinema_name);
                // For example, a shows_day_name of "Monday" and grouped_hours of "18:00, 21:00"
                // give "Monday: 18:00, 21:00".
                scheduleDates1Text.setText(movie.theatre_schedule[0].shows_day_name+": "+movie.theatre_schedule[0].grouped_hours);
                // The second row is filled only when there are at least two entries. With one
                // entry, it keeps its layout text.
                if(movie.theatre_schedule.length>1) {
                    scheduleLocation2Text.setText(movie.theatre_schedule[1].cinema_name);
                    scheduleDates2Text.setText(movie.theatre_schedule[1].shows_day_name+": "+movie.theatre_schedule[1].grouped_hours);
                }
            } else if(movie.tv_schedule!=null && movie.tv_schedule.length>0) {
                tvAlarmsButton.setVisibility(View.VISIBLE);
                tvAlarmsButton.setOnClickListener(this);
                schedulePreviewTitle.setText(R.string.tv_schedule_preview_title);
                scheduleLocation1Text.setText(movie.tv_schedule[0].station);
                scheduleDates1Text.setText(TimeUtils.timeForSchedulePreview(weekDaysNames, monthsNames, movie.tv_schedule[0].time));
                if(movie.tv_schedule.length>1) {
                    scheduleLocation2Text.setText(movie.tv_schedule[1].station);
                    scheduleDates2Text.setText(TimeUtils.timeForSchedulePreview(weekDaysNames, monthsNames, movie.tv_schedule[1].time));
                }
            }
		}

        // setupUserData(true) is the single call that wires the buttons' listeners, backgrounds,
        // labels and icons. Later refreshes pass false.
        userDataContainer.setVisibility(View.VISIBLE);
		setupUserData(true);

        // Without a user_vote, the text keeps its layout default until onUserRatingChanged sets
        // it.
        if(movie.user_vote!=null) {
            userRatingText.setText(getString(R.string.user_rating, movie.user_vote.value));
        }
        ratingView.setOnClickListener(this);

		// The cast preview and gallery go to the base class, which builds the related-items area.
		// Clicks on its right label come back to onClick as relatedItemsRightLabelText.
		setRelatedItemsData(getString(R.string.cast), getString(R.string.full_team), movie.cast_preview, RelatedItemsAdapter.ActorViewType.NAME_AND_ROLE_NAME, null, null, movie.gallery);
	}

    /**
     * Child i of userDataContainer is bound to action DATA_TYPE_ACTIONS[i] and label labels[i].
     * Each child must hold a label TextView at index 0 and a count TextView at index 1, and
     * movie_user_links must have an entry for every action. When creation is false, only the
     * selected state, the enabled state and the counts are refreshed.
     */
    private void setupUserData(boolean creation) {
        String[] labels = context.getResources().getStringArray(R.array.movie_user_data_labels);
        for(int i=0; i<MovieUserDataItem.DATA_TYPE_ACTIONS.length; i++) {
            ViewGroup userDataView = (ViewGroup) userDataContainer.getChildAt(i);
            MovieUserDataItem data = movie.movie_user_links.get(MovieUserDataItem.DATA_TYPE_ACTIONS[i]);
            // status 1 means the movie is linked to the current user
            userDataView.setSelected(data.current_user_status==1);
            // A disabled entry turns off the button, its label and its count, so the whole button
            // both looks and acts inactive.
            userDataView.setEnabled(!data.disabled);
            if(creation) {
                userDataView.setOnClickListener(this);
                userDataView.setBackgroundResource(userDataViewBackgrounds[i]);
                TextView label = (TextView) userDataView.getChildAt(0);
                label.setText(labels[i]);
                label.setCompoundDrawablesWithIntrinsicBounds(0, userDataViewIcons[i], 0, 0);
            }
            userDataView.getChildAt(0).setEnabled(!data.disabled);
            TextView countText = (TextView) userDataView.getChildAt(1);
            countText.setEnabled(!data.disabled);
            // Shows the number of users across all accounts, formatted with movie_user_data_value.
            countText.setText(getString(R.string.movie_user_data_value, data.all_users_count));

        }
    }

	@Override
	protected void addMainView(LayoutInflater inflater, ViewGroup container) {
		// Inflating with a non-null container attaches the main layout directly to it, which the
		// activity lookups in onActivityCreated depend on.
		inflater.inflate(R.layout.movie_page_main, container);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are dropped while the fragment has no IxvibexActivity.
		IxvibexActivity activity = getIxvibexActivity();
		if(activity!=null) {
			// Each view is matched by reference in a fixed order. A view not matched anywhere
			// falls through to the base class's onClick.
			if(v==relatedItemsRightLabelText) {
				openCrewListDialog();
			} else if(v==galleryPreviewContainer) {
				activity.openMovieGallery(movie.id);
			} else if(v==storylineLeadText) {
                openMovieStoryLine();
			} else if(v==trailerButton) {
				activity.openMovieTrailer(movie.id, movie.trailer_url);
            } else if(v==ratingView) {
                // When voting is enabled, this fragment is passed as the listener, so the chosen
                // rating comes back through onUserRatingChanged. Otherwise only a toast is shown.
                if(movie.user_vote_enabled) {
                    UserRatingDialogFragment fragment = new UserRatingDialogFragment(context, movie, this);
                    activity.openDialog(fragment);
                } else {
                    Toast.makeText(context, context.getString(R.string.movie_voting_disabled_message), Toast.LENGTH_LONG).show();
                }
			} else  if(v.getParent()==userDataContainer) {
                // Any direct child of the container lands here. For example, the second child maps
                // to DATA_TYPE_ACTIONS[1].
                int index = userDataContainer.indexOfChild(v);
                setUserData(MovieUserDataItem.DATA_TYPE_ACTIONS[index]);
            } else if(v==scheduleContainer) {
                // Uses the same precedence as the preview: theatres first, then TV.
                if(movie.theatre_schedule!=null && movie.theatre_schedule.length>0) {
                    activity.openDialog(new MovieTheatresScheduleDialog(context, movie, City.getPreferredCityId(context)));
                } else if(movie.tv_schedule!=null && movie.tv_schedule.length>0) {
                    activity.openDialog(new MovieTVScheduleDialog(context, movie, movie.tv_schedule, activity));
                }
            } else if(v==bookingButton) {
                // The booking button is made visible only when the theatre schedule is non-empty,
                // so it opens the theatre dialog without checking again.
                activity.openDialog(new MovieTheatresScheduleDialog(context, movie, City.getPreferredCityId(context)));
            } else if(v==tvAlarmsButton) {
                activity.openDialog(new MovieTVScheduleDialog(context, movie, movie.tv_schedule, activity));
            } else {
                super.onClick(v);
            }
		}
	}

    /**
     * Shows the full storyline, whereas the page shows only storyline_lead. The view is tracked
     * before the dialog opens.
     */
    private void openMovieStoryLine() {
        IxvibexActivity activity = getIxvibexActivity();
        if(activity!=null) {
            BaseDialogFragment dialogFragment = new BaseDialogFragment(context);
            dialogFragment.setTitle(getString(R.string.storyline_dialog_title, movie.original_title));
            dialogFragment.setTextView(movie.storyline, true);
            AnalyticsHandler.getInstance().trackMovieStorylineDialogView(movie.id);
            activity.openDialog(dialogFragment);
        }
    }

    /**
     * Records a crew dialog view, then opens the list with no group expanded.
     */
    public void openCrewListDialog() {
        AnalyticsHandler.getInstance().trackMovieCrewDialogView(movie.id);
        openCrewListDialog(null);
    }

    /**
     * Groups are added in the order directors, writers, cast, crew, and empty lists are skipped.
     * The expanded index is taken as the list size just before the matching group is added, so it
     * equals that group's position. For example, with no directors, some writers and an itemInfo
     * of type MOVIE_CAST, the cast group is at index 1.
     */
    public void openCrewListDialog(ItemInfo itemInfo) {
        ArrayList<GroupItem<Actor>> adapterGroups = new ArrayList<GroupItem<Actor>>();
        // -1: no group expanded initially
        int initialExpandedGroupIndex = -1;
        if(movie.directors!=null && movie.directors.length>0) {
            if(itemInfo != null && itemInfo.infoType == ItemInfo.InfoType.MOVIE_DIRECTORS) {
                AnalyticsHandler.getInstance().trackMovieDirectorsDialogView(movie.id);
                initialExpandedGroupIndex=adapterGroups.size();
            }
            adapterGroups.add(new GroupItem<Actor>(getString(R.string.directors_list_title, movie.directors.length), movie.directors));
        }
        if(movie.writers!=null && movie.writers.length>0) {
            adapterGroups.add(new GroupItem<Actor>(getString(R.string.writers_list_title, movie.writers.length), movie.writers));
        }
        if(movie.cast!=null && movie.cast.length>0) {
            if(itemInfo != null && itemInfo.infoType == ItemInfo.InfoType.MOVIE_CAST) {
                AnalyticsHandler.getInstance().trackMovieCastDialogView(movie.id);
                initialExpandedGroupIndex=adapterGroups.size();
            }
            adapterGroups.add(new GroupItem<Actor>(getString(R.string.cast_list_title, movie.cast.length), movie.cast));
        }
        if(movie.crew!=null && movie.crew.length>0) {
            adapterGroups.add(new GroupItem<Actor>(getString(R.string.crew_list_title, movie.crew.length), movie.crew));
        }
        movieCrewExpandableListAdapter = new MovieCrewExpandableListAdapter(context, adapterGroups);
        BaseDialogFragment dialogFragment = new BaseDialogFragment(context);
        dialogFragment.setTitle(getString(R.string.cast_text, movie.title));
        ExpandableListView listView = dialogFragment.setExpandableListContent(movieCrewExpandableListAdapter, true,
                initialExpandedGroupIndex);
        // Child clicks go to onChildClick, which resolves the actor through the adapter field set
        // above.
        listView.setOnChildClickListener(this);
        getIxvibexActivity().openDialog(dialogFragment);
    }

    /**
     * The adapter loads reviews by movie id. The dialog's onDismiss cancels those requests first,
     * so none keep running after the dialog closes.
     */
    public void openUserReviews() {

        final IxvibexActivity activity = getIxvibexActivity();
        if(activity!=null) {
            final MovieUserReviewsListAdapter userReviewslistAdapter = new MovieUserReviewsListAdapter(context, movie.id);
            BaseDialogFragment dialog = new BaseDialogFragment(context) {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    userReviewslistAdapter.cancelRequests();
                    super.onDismiss(dialog);
                }
            };
            dialog.setTitle(getString(R.string.movie_page_user_reviews_dialog_title, movie.original_title));
            dialog.setListContent(userReviewslistAdapter);
            activity.openDialog(dialog);
        }
    }

    public void openCriticReview() {
        final IxvibexActivity activity = getIxvibexActivity();
        if(activity!=null) {
            // The request asks for the critic review of this movie and names UserReview.class as
            // the expected type. The overridden setupContentView builds the dialog body from the
            // UserReview it receives.
            DialogWithFeedData<UserReview> dialog = new DialogWithFeedData<UserReview>(context, getString(R.string.movie_critic_review), "http://api.movies.example/index.php?acckey=YOUR_ACCESS_KEY&" + "_action=movie_critic_review"
                    + "&movie_id=" + movie.id, UserReview.class, true) {
                @Override
                public void setupContentView(UserReview criticReview) {
                    // The review layout is inflated with no parent and then wrapped in a
                    // ScrollView, so a long review can scroll inside the dialog.
                    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_user_review_item_view, null);
                    ScrollView contentScrollView = new ScrollView(context);

                    TextView usernameText = (TextView) contentView.findViewById(R.id.usernameText);
                    TextView dateText = (TextView) contentView.findViewById(R.id.dateText);
                    TextView titleText = (TextView) contentView.findViewById(R.id.titleText);
                    TextView contentText = (TextView) contentView.findViewById(R.id.contentText);
                    RatingBar userRatingBar = (RatingBar) contentView.findViewById(R.id.userRatingBar);

                    contentScrollView.addView(contentView, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT));

                    usernameText.setText(criticReview.author);
                    dateText.setText(context.getString(R.string.user_comment_date, criticReview.date));
                    titleText.setText(criticReview.title);
                    // Unlike the storyline lead, this keeps the styled result of Html.fromHtml
                    // instead of converting it to a plain string.
                    contentText.setText(Html.fromHtml(criticReview.content));
                    userRatingBar.setRating(IxvibexData.getRating(criticReview.rating_stars));

                    setContentView(contentScrollView);
                }
            };
            activity.openDialog(dialog);
        }
    }

    public void openAwards() {
        final IxvibexActivity activity = getIxvibexActivity();
        if(activity!=null) {
            // Each AwardsCollection in the received page becomes one group, named after the
            // collection, with its list as children, in the order they arrive.
            DialogWithFeedData<MovieAwardsPage> dialog = new DialogWithFeedData<MovieAwardsPage>(context, getString(R.string.awards), "http://api.movies.example/index.php?acckey=YOUR_ACCESS_KEY&" + "_action=movie_awards"
                    + "&movie_id=" + movie.id, MovieAwardsPage.class, true) {
                @Override
                public void setupContentView(MovieAwardsPage movieAwardsPage) {
                    ArrayList<GroupItem<MovieAwardsPage.MovieAward>> adapterGroups = new ArrayList<GroupItem<MovieAwardsPage.MovieAward>>();
                    for(MovieAwardsPage.AwardsCollection awardsCollection : movieAwardsPage.awards) {
                        adapterGroups.add(new GroupItem<MovieAwardsPage.MovieAward>(awardsCollection.name, awardsCollection.list));
                    }
                    MovieAwardsExpandableListAdapter movieAwardsExpandableListAdapter = new MovieAwardsExpandableListAdapter(context, adapterGroups);
                    setExpandableListContent(movieAwardsExpandableListAdapter);
                }
            };
            activity.openDialog(dialog);
        }
    }

    /**
     * The request carries the movie id and the chosen action. The answer is parsed as
     * MovieUserData and reported back to this fragment through onDataReceived or onError.
     */
    private void setUserData(String userAction) {
        String url = "http://api.movies.example/index.php?acckey=YOUR_ACCESS_KEY&" + "_action=movie_link" + "&movie_id=" + movie.id + "&user_action=" + userAction;
        setUserDataTask = IxvibexTabletWebService.getInstance(context).loadIxvibexData(url, MovieUserData.class, this);
    }

    @Override
    public void cancelPendingDownloads() {
        super.cancelPendingDownloads();
        // A user data answer must not reach the page once it is left.
        if(setUserDataTask != null) {
            setUserDataTask.cancel(true);
        }
    }

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		IxvibexActivity activity = getIxvibexActivity();
		if(activity!=null) {
			// Group and child positions are resolved against the crew adapter. Returning true
			// marks the click as handled even when no activity is present.
			Actor actor = movieCrewExpandableListAdapter.getChild(groupPosition, childPosition);
			activity.openActorPage(actor.id);
		}
		return true;
	}

	@Override
	public void onDataReceived(HttpRequestTask<IxvibexData, ?> requestTask, IxvibexData result) {
		// Only MovieUserData results are acted on. The links map is replaced as a whole, and then
		// the buttons are refreshed without rewiring them.
		if(result instanceof MovieUserData) {
            MovieUserData movieUserData = (MovieUserData) result;
            movie.movie_user_links=movieUserData.movie_user_links;
	        setupUserData(false);
        }
	}

	@Override
	public void onError(HttpRequestTask<IxvibexData, ?> requestTask, Object error) {
        // error code 2: the user has to log in
        if(error instanceof ErrorResponse && ((ErrorResponse)error).error_code==ErrorResponse.ERROR_NOT_AUTHENTICATED) {
            IxvibexActivity activity = getIxvibexActivity();
            if(activity!=null) {
                activity.openLoginDialog();
            }
        } else {
            // Any other failure, including an error object that is not an ErrorResponse, shows the
            // generic connection error.
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
        }
	}

    @Override
    public void onUserRatingChanged(UserRating userRating) {
        // The rating is stored on the movie so that a later dialog starts from it. A value of 0
        // shows the vote prompt, while a value of 4, for example, is formatted into the
        // user_rating string.
        movie.user_vote = userRating;
        if(userRating.value==0) {
            userRatingText.setText(getString(R.string.vote));
        } else {
            userRatingText.setText(getString(R.string.user_rating, userRating.value));
        }
    }
}
