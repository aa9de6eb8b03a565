/*
 * Shows a user's account menu, keeping it invisible behind a loading state while a request checks
 * whether the user is authenticated. A positive answer reveals the menu; a negative one asks the
 * hosting activity for a login dialog, whose success or cancel callback reveals the menu or
 * dismisses. Menu entries open list dialogs of seen, expected, voted or recently viewed items
 * through the activity. Logout sends a request whose success clears the service cache and login
 * cookies. Both requests report to the same callbacks, which tell them apart by comparing the task
 * with the stored fields; each field is nulled when its answer arrives or on dismiss.
 */
package ro.ixvibex.tablet.component.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.component.dialog.LoginDialogFragment.LoginListener;
import ro.ixvibex.tablet.model.json.ErrorResponse;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.UserHistoryItem;
import ro.ixvibex.tablet.ui.UserDataMoviesListAdapter;
import ro.ixvibex.tablet.ui.UserDataMoviesListAdapter.UsetDataMoviesListType;
import ro.ixvibex.tablet.ui.UserHistoryListAdapter;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

/**
 * Both the authentication check and logout are parsed as ErrorResponse, whose error flag and
 * message decide the outcome.
 */
@SuppressLint("ValidFragment")
public class UserDataDialogFragment extends BaseDialogFragment implements
		HttpRequestListener<ErrorResponse>, LoginListener {
	/**
	 * Non-null only while a logout request is pending.
	 */
	private HttpGetStringTask<?> userLogoutTask;

	private View userDataView;
	private TextView seenMoviesText, expectedMoviesText,
			votedMoviesText, recentlyViewedMoviesText, logoutText;
	
	/**
	 * Non-null only while the authentication check is pending.
	 */
	private HttpGetStringTask<?> checkUserAuthenticatedTask;
	
	public UserDataDialogFragment(Context context) {
		super(context);
		setTitle(context.getString(R.string.preferences_tab_title));
		int menuDialogWidth = Math.round(context.getResources().getDimension(
				R.dimen.login_dialog_width));
		// Width comes from the login dialog dimension; height wraps the content.
		setContentContainerSize(menuDialogWidth, LayoutParams.WRAP_CONTENT);
		userDataView = View.inflate(context, R.layout.dialog_user_data_view,
				null);

		seenMoviesText = (TextView) userDataView
				.findViewById(R.id.seenMoviesText);
		expectedMoviesText = (TextView) userDataView
				.findViewById(R.id.expectedMoviesText);
		votedMoviesText = (TextView) userDataView
				.findViewById(R.id.votedMoviesText);
		recentlyViewedMoviesText = (TextView) userDataView
				.findViewById(R.id.recentlyViewedMoviesText);
		logoutText = (TextView) userDataView.findViewById(R.id.logoutText);

		// Invisible rather than gone, so the menu still takes its space in the layout while
		// loading is shown.
		userDataView.setVisibility(View.INVISIBLE);

		seenMoviesText.setOnClickListener(this);
		expectedMoviesText.setOnClickListener(this);
		votedMoviesText.setOnClickListener(this);
		recentlyViewedMoviesText.setOnClickListener(this);
		logoutText.setOnClickListener(this);

		setContentView(userDataView);
		setLoading(true);

		// Stored so onDataReceived and onError can recognise this task's answer by identity.
		checkUserAuthenticatedTask = IxvibexTabletWebService.getInstance(context).loadIxvibexData(
				"http://api.example/index.php?acckey=YOUR_ACCESS_KEY&_action=user_is_authenticated",
				ErrorResponse.class, this);
	}
	
	/**
	 * Reached after the server confirms authentication or after a login succeeds.
	 */
	private void showUserDataView(){
		setLoading(false);
		userDataView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels whichever requests are still pending, so no callback acts on a closed dialog.
		if(checkUserAuthenticatedTask!=null){
			checkUserAuthenticatedTask.cancel(true);
			checkUserAuthenticatedTask=null;
		}
		
		if (userLogoutTask != null) {
			userLogoutTask.cancel(true);
			userLogoutTask = null;
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v) {
		// With no attached activity, every click is ignored, including those meant for the base
		// class.
		IxvibexActivity activity = (IxvibexActivity)getActivity();
		if(activity!=null){
			if (v == seenMoviesText) {
				// Each list dialog takes the text of the clicked entry as its title.
				openMoviesList(seenMoviesText.getText(),
						UsetDataMoviesListType.SEEN);
			} else if (v == expectedMoviesText) {
				openMoviesList(expectedMoviesText.getText(),
						UsetDataMoviesListType.EXPECTED);
			} else if (v == votedMoviesText) {
				openMoviesList(votedMoviesText.getText(),
						UsetDataMoviesListType.VOTED);
			} else if (v == recentlyViewedMoviesText) {
				// This dialog loads the history feed itself and hands the parsed array to
				// setupContentView.
				DialogWithFeedData<UserHistoryItem[]> recentlyViewedMoviesDialog = new DialogWithFeedData<UserHistoryItem[]>(
						context, recentlyViewedMoviesText.getText()
								.toString(),
						"http://api.example/index.php?acckey=YOUR_ACCESS_KEY&_action=history",
						UserHistoryItem[].class, false) {
					@Override
					public void setupContentView(UserHistoryItem[] movies) {
						UserHistoryListAdapter moviesListAdapter = new UserHistoryListAdapter(
								context, movies);
						ListView list = this.setListContent(moviesListAdapter);
						list.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								IxvibexActivity activity = (IxvibexActivity)getActivity();
								if(activity!=null){
									UserHistoryItem item = (UserHistoryItem)parent.getAdapter().getItem(position);
									// A history item opens its movie if it has one, otherwise its
									// actor; an item with neither does nothing.
									if(item.movie!=null)
										activity.openMoviePage(item.movie.id);
									else if(item.actor!=null)
										activity.openActorPage(item.actor.id);
								}
							}
						});
					}
				};
				activity.openDialog(recentlyViewedMoviesDialog);
			} else if (v == logoutText) {
				// Loading stays on until onDataReceived or onError handles the logout answer.
				setLoading(true);
				userLogoutTask = IxvibexTabletWebService.getInstance(context).loadIxvibexData(
						"http://api.example/index.php?acckey=YOUR_ACCESS_KEY&controller=Authentication&_action=logout",
						ErrorResponse.class, this);
			} else {
				super.onClick(v);
			}
		}
	}

	/**
	 * The adapter loads its own rows by list type, and the dialog's onDismiss cancels those
	 * requests.
	 */
	public void openMoviesList(CharSequence title,
			UsetDataMoviesListType listType) {
		final UserDataMoviesListAdapter moviesListAdapter = new UserDataMoviesListAdapter(
				listType, context);
		BaseDialogFragment moviesListDialog = new BaseDialogFragment(context) {
			@Override
			public void onDismiss(android.content.DialogInterface dialog) {
				moviesListAdapter.cancelRequests();
				super.onDismiss(dialog);
			};
		};
		moviesListDialog.setTitle(title.toString());

		ListView list = moviesListDialog.setListContent(moviesListAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The activity is fetched again at click time, since the list dialog can outlive
				// this fragment's attachment.
				IxvibexActivity activity = (IxvibexActivity)getActivity();
				if(activity!=null){
					Movie movie = (Movie)parent.getAdapter().getItem(position);
					activity.openMoviePage(movie.id);
				}
			}

		});
		((IxvibexActivity)getActivity()).openDialog(moviesListDialog);
	}

	@Override
	public void onDataReceived(HttpRequestTask<ErrorResponse, ?> task,
			ErrorResponse response) {
		// Both tasks share these callbacks, so the stored task fields decide which answer this is.
		if (task == checkUserAuthenticatedTask){
			checkUserAuthenticatedTask = null;
			// An error flag of false means the session is authenticated.
			if (!response.error){
				showUserDataView();
			}else{
				openLoginDialog();
			}
		} else if (task == userLogoutTask) {
			userLogoutTask = null;
			if (!response.error) {
				// Clears the service cache and login cookies after a successful logout, so later
				// requests no longer carry the old session.
				IxvibexTabletWebService.getInstance(context).clearCache();
				IxvibexTabletWebService.getInstance(context).deleteLoginCookies();
				dismiss();
			} else {
				// The server's message replaces the loading state, and the dialog stays open.
				setCenterText(response.message);
				setLoading(false);
			}
		}
	}

	@Override
	public void onError(HttpRequestTask<ErrorResponse, ?> task, Object error) {
		if (task == checkUserAuthenticatedTask){
			checkUserAuthenticatedTask = null;
			// An ErrorResponse error counts as not logged in; any other error is treated as a
			// connection failure.
			if (error instanceof ErrorResponse){
				openLoginDialog();
			}else{
				setCenterText(context.getString(R.string.connection_error));
				setLoading(false);
			}
		} else if (task == userLogoutTask) {
			userLogoutTask = null;
			if (error instanceof ErrorResponse) {
				// The server's message is shown when available; otherwise the generic connection
				// error.
				setCenterText(((ErrorResponse) error).message);
			} else {
				setCenterText(context.getString(R.string.connection_error));
			}
			setLoading(false);
		}
	}

	private void openLoginDialog(){
		// the answer may come before the dialog is attached: then the activity that opens it
		IxvibexActivity activity = (IxvibexActivity)(getActivity() != null ? getActivity() : context);
		if(activity!=null){
			// This dialog is passed as the LoginListener, so the login result comes back through
			// onLoginSuccess or onLoginCanceled.
			activity.openLoginDialog(this);
		}
	}
	
	@Override
	public void onLoginSuccess() {
		// Reveals the menu directly, without checking authentication again.
		showUserDataView();
	}

	@Override
	public void onLoginCanceled() {
		// Cancelling the login closes this dialog as well.
		dismiss();
	}

}
