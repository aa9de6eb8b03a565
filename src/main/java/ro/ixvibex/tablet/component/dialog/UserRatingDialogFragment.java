package ro.ixvibex.tablet.component.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.IxvibexData;
import ro.ixvibex.tablet.model.json.ErrorResponse;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.UserRating;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

/**
 * Dialog fragment for user grading a movie/actor
 * 
 */
@SuppressLint("ValidFragment") public class UserRatingDialogFragment extends BaseDialogFragment implements HttpRequestListener<UserRating>, RatingBar.OnRatingBarChangeListener {
    
    /** Request sending the user rating */
    private HttpGetStringTask<?> setUserRatingTask;
    
    /** Information about the object to be rated */
    private IxvibexData data;
    
    /** TextView displaying the label of the user rating */
    private TextView userRatingText;
    
    /** Bar displaying user vote. When clicked, the vote value is changed */
    private RatingBar userRatingBar;
    
    /** Button for saving the vote */
    private Button saveButton;
    
    /** Button for removing the vote */
    private Button deleteButton;
    
    /** Callback used for notifying the view about the change of the vote */
    private UserRatingChangeListener userRatingChangeListener;
    
    /**
     * Constructor
     * 
     * @param context
     * @param data information about the object to be rated
     * @param userRatingChangeListener
     */
    public UserRatingDialogFragment(Context context, IxvibexData data, UserRatingChangeListener userRatingChangeListener) {
	// Anything that is not a Movie is cast to Actor, so only these two types may be passed in.
	super(context);
	this.data = data;
	this.userRatingChangeListener = userRatingChangeListener;
	setContentContainerSize(Math.round(context.getResources().getDimension(R.dimen.set_rating_dialog_width)), ViewGroup.LayoutParams.WRAP_CONTENT);
	setTitle(context.getString(R.string.user_rating_dialog_title));
	
	View setRatingView = View.inflate(context, R.layout.dialog_set_rating_view, null);
	userRatingText = (TextView) setRatingView.findViewById(R.id.userRatingText);
	userRatingBar = (RatingBar) setRatingView.findViewById(R.id.userRatingBar);
	saveButton = (Button) setRatingView.findViewById(R.id.saveButton);
	deleteButton = (Button) setRatingView.findViewById(R.id.deleteButton);
	
	// get current user vote to display it
	UserRating userVote = null;
	if (data instanceof Movie) {
	    userVote = ((Movie) data).user_vote;
	} else {
	    // Actors get no rating label; INVISIBLE keeps its space in the layout.
	    userRatingText.setVisibility(View.INVISIBLE);
	    userVote = ((Actor) data).user_vote;
	}
	int value = 0;
	String label = "";
	// A value of 0 means no vote. Labels are indexed from 1, so a vote of 3 reads the third label.
	if (userVote != null && userVote.value != 0) {
	    value = userVote.value;
	    label = context.getResources().getStringArray(R.array.user_rating_labels)[value - 1];
	    deleteButton.setVisibility(View.VISIBLE); // the delete button is visible only if the vote is not 0
	}
	userRatingText.setText(context.getString(R.string.user_rating, label));
	userRatingBar.setRating(value);
	
	// Listeners are attached after setRating, so the initial value does not trigger
	// onRatingChanged.
	userRatingBar.setOnRatingBarChangeListener(this);
	saveButton.setOnClickListener(this);
	deleteButton.setOnClickListener(this);
	setContentView(setRatingView);
    }
    
    /**
     * Send the vote to the server, to the corresponding url, according to the type of the data being rated
     * 
     * @param value
     */
    private void setUserRating(int value) {
	setLoading(true);
	
	String url;
	// Movie and actor votes use different actions and id parameters.
	if (data instanceof Movie) {
	    String movieId = ((Movie) data).id;
	    url = "http://api.movieportal.example/index.php?acckey=YOUR_ACCESS_KEY&_action=movie_vote&movie_id=" + movieId +
	    	"&rating_value=" + value;
	} else {
	    String actorId = ((Actor) data).id;
	    url = "http://api.movieportal.example/index.php?acckey=YOUR_ACCESS_KEY&_action=actor_vote&actor_id=" +
	    	actorId + "&rating_value=" + value;
	}
	// Kept so onDismiss can cancel a request that is still running.
	setUserRatingTask = IxvibexTabletWebService.getInstance(context).loadIxvibexData(url, UserRating.class, this);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
	// A vote request still pending when the dialog closes is cancelled, because its result is no
	// longer wanted.
	if (setUserRatingTask != null) {
	    setUserRatingTask.cancel(true);
	}
	setUserRatingTask = null;
	super.onDismiss(dialog);
    }
    
    @Override
    public void onClick(View v) {
	if (v == saveButton) {
	    // 1000 is the value the delete button sends, so saving with zero stars removes the vote
	    // the same way.
	    int progress = Math.round(userRatingBar.getRating());
	    if (progress == 0) {
		progress = UserRating.EMPTY_USER_RATING_VALUE;
	    }
	    setUserRating(progress);
	} else if (v == deleteButton) {
	    setUserRating(UserRating.EMPTY_USER_RATING_VALUE);
	} else {
	    super.onClick(v);
	}
    }
    
    @Override
    public void dismiss() {
	super.dismiss();
    }
    
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	// fromUser is ignored, so programmatic changes also refresh the label. Zero stars shows an
	// empty label.
	int value = Math.round(rating);
	String label = "";
	if (value != 0) {
	    label = context.getResources().getStringArray(R.array.user_rating_labels)[value - 1];
	}
	userRatingText.setText(context.getString(R.string.user_rating, label));
    }
    
    @Override
    public void onDataReceived(HttpRequestTask<UserRating, ?> requestTask, UserRating userRating) {
	// Cleared before dismiss so onDismiss does not cancel the finished task.
	setUserRatingTask = null;
	// The listener receives the server's rating before the dialog closes.
	if (userRatingChangeListener != null) {
	    userRatingChangeListener.onUserRatingChanged(userRating);
	}
	dismiss();
    }
    
    @Override
    public void onError(HttpRequestTask<UserRating, ?> requestTask, Object errorObject) {
	setUserRatingTask = null;
	// Loading stops and the dialog stays open so the user can try again.
	setLoading(false);
	// Only the not-authenticated error opens the login dialog. Every other failure, including
	// other server errors, shows a connection toast.
	if (errorObject instanceof ErrorResponse && ((ErrorResponse) errorObject).error_code == ErrorResponse.ERROR_NOT_AUTHENTICATED) {
	    // The host is assumed to be a IxvibexActivity. getActivity returns null once the
	    // fragment is detached.
	    IxvibexActivity activity = (IxvibexActivity) getActivity();
	    if (activity != null) {
		activity.openLoginDialog();
	    }
	} else {
	    Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
	}
    }
    
    /**
     * Interface used as callback for setting the information about the new user vote
     */
    public interface UserRatingChangeListener {
	
	/**
	 * Called after the vote was saved on the server
	 * 
	 * @param userRating information about the new vote
	 */
	public void onUserRatingChanged(UserRating userRating);
    }
    
}
