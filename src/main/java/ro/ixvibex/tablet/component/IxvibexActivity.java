/*
 * Runs the single tablet activity that loads every content page from a web service, shows it as a
 * fragment in one container, and keeps a back-stack of visited page URLs. A page opens through
 * openPage, which clears any dialog and pending downloads, may push the current page onto the
 * history, and starts a request that reports back here. When data arrives, setupPage picks the
 * fragment that matches the result's type. The activity also handles TV show alarms: it keeps an
 * in-memory set of show ids mirrored from the database, and it sends add or remove broadcasts when
 * the user changes an alarm.
 */
package ro.ixvibex.tablet.component;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestProgressListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.mobile.AppConstants;
import ro.ixvibex.mobile.model.DatabaseService;
import ro.ixvibex.mobile.model.ScheduledShow;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.dialog.BaseDialogFragment;
import ro.ixvibex.tablet.component.dialog.DialogWithFeedData;
import ro.ixvibex.tablet.component.dialog.LoginDialogFragment;
import ro.ixvibex.tablet.model.json.ActorPage;
import ro.ixvibex.tablet.model.json.ArticlePage;
import ro.ixvibex.tablet.model.json.City;
import ro.ixvibex.tablet.model.json.GalleryPage;
import ro.ixvibex.tablet.model.json.Homepage;
import ro.ixvibex.tablet.model.json.MoviePage;
import ro.ixvibex.tablet.model.json.SearchPage;
import ro.ixvibex.tablet.model.json.TVChannel;
import ro.ixvibex.tablet.model.json.TvShowAlarmData;
import ro.ixvibex.tablet.ui.TVShowAlarmsListAdapter;
import ro.ixvibex.tablet.webservice.AnalyticsHandler;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

/**
 * The generic implementation of the main tablet activity: home page, startup, url management, etc.
 */
public class IxvibexActivity extends Activity implements AlarmManagerDelegate, HttpRequestListener<Object>, HttpRequestProgressListener
{
	private HeaderFragment headerFragment;
	private FrameLayout pageContainer;
	/**
	 * Page being shown or loading; openPage replaces it and decides from it whether to save the
	 * old page in the history.
	 */
	private HistoryPage currentPage;
	private BasePageFragment crtPageFragment;
	/**
	 * Only the most recent request is tracked, so onFinish can tell whether a finishing task is
	 * still the current one.
	 */
	private HttpRequestTask<?, ?> crtRequestTask;

	private DatabaseService databaseService;
	/**
	 * Used as a set of show ids that have alarms; the stored value is always 0 and only key
	 * presence matters.
	 */
	private SparseIntArray existingAlarmIds;

	/**
	 * Visited pages, newest first; push and pop both work on the head, so the back button returns
	 * pages in reverse order of visit.
	 */
	private LinkedList<HistoryPage> historyPages;

	private static final String CURRENT_PAGE_KEY = "ro.ixvibex.tablet.CURRENT_PAGE";
	private static final String HISTORY_PAGES_KEY = "ro.ixvibex.tablet.HISTORY_PAGES";
	private static final String DIALOG_FRAGMENT_TAG = "dialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		databaseService = DatabaseService.getInstance(this);
		// Opens the database once at startup, before any alarm query reads from it.
		databaseService.getWritableDatabase();
		AnalyticsHandler.initialize(this);
		existingAlarmIds = new SparseIntArray();
		// Filled before the first page loads so that isAlarmSet gives correct answers to the
		// fragments as they are built.
		initExistingAlarmIds();

		setContentView(R.layout.main);
		//views
		headerFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.headerFragment);
		pageContainer = (FrameLayout) findViewById(R.id.pageContainer);

		//intermediary data
		if (savedInstanceState != null) {
			// Restoration only runs if a bundle holds these keys; when both are missing, the code
			// falls back to an empty history and the home page.
			historyPages = (LinkedList<HistoryPage>) savedInstanceState.get(HISTORY_PAGES_KEY);
			currentPage = (HistoryPage) savedInstanceState.get(CURRENT_PAGE_KEY);
		}
		if (historyPages == null) {
			historyPages = new LinkedList<HistoryPage>();
		}

		// page opening
		if (currentPage == null) {//fresh start
			openHomepage();
		} else {
			// A restored page is fetched again; reloadCurrentPage clears currentPage first so the
			// page is not pushed onto the history as its own predecessor.
			reloadCurrentPage();
		}
		Intent startupIntent = getIntent();
		String intentAction = startupIntent.getAction();
		// An alarms intent at launch opens the alarms dialog on top of the page that has just
		// started loading.
		if (AppConstants.OPEN_ALARMS_INTENT_ACTION.equals(intentAction)) {
			openIntentAlarms(startupIntent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String intentAction = intent.getAction();
		Log.d(getClass().getSimpleName(), "onNewIntent: " + intentAction);
		if (AppConstants.OPEN_ALARMS_INTENT_ACTION.equals(intentAction)) {
			//refresh the alarms's list, the one displayed on the TV page
			initExistingAlarmIds();
			if (crtPageFragment instanceof TVPageFragment) {
				((TVPageFragment) crtPageFragment).refreshCurrentScheduleData();
			}
			openIntentAlarms(intent);
		} else {
			super.onNewIntent(intent);
		}
	}

	private void openIntentAlarms(Intent intent) {
		String showIds = intent.getStringExtra("showsIds");
		// Removing the extra means a later read of the same intent finds no ids and does not open
		// the dialog again.
		intent.removeExtra("showsIds");
		if (!StringUtils.isEmptyOrNull(showIds)) {
			// Alarms opened from an intent are read-only, so no delete controls are shown.
			openTVAlarms(showIds, false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//instance state is intentionally not saved
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Requests are cancelled before the database is closed, so no callback can arrive that
		// still needs it.
		cancelAllRequests();
		databaseService.close();
		AnalyticsHandler.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		//close dialogs first
		if (!removeExistingDialog()) {
			//load the previous page from history, if possible
			if (historyPages.size() > 0) {
				// Going back sets currentPage to null, so the popped page is not pushed again and
				// the history shrinks by one entry each time.
				HistoryPage page = historyPages.pop();
				//set the history page to be null to avoid it being saved again in the history when opening the page
				currentPage = null;
				openPage(page.url, page.dataClass);
			} else {
				//force exit
				super.onBackPressed();
			}
		}
	}

	private void cancelAllRequests() {
		//stop web service requests
		if (crtRequestTask != null) {
			// Cancelling the task may stop onFinish from resetting the loading state, so the
			// progress bar is hidden here directly.
			crtRequestTask.cancel(true);
			headerFragment.hideProgressBar();
		}
		//stop image loading
		if (crtPageFragment != null) {
			crtPageFragment.cancelPendingDownloads();
		}
		WebImageLoader.getInstance().cancelPendingDownloads();
	}

	public void openHomepage() {
		// The %TOWN_ID% token is passed to the web service unchanged inside the URL.
		openPage("http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=home&town_id=%TOWN_ID%", Homepage.class);
	}

	public void openSearchPage(String query) {
		// The query is trimmed and then URL-encoded, so spaces and reserved characters cannot
		// break the query string.
		openPage("http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=search&q=" + Uri.encode(query.trim()), SearchPage.class);
	}

	public void openActorPage(String actorId) {
		openPage("http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=actor&actor_id=" + actorId, ActorPage.class);
	}

	public void openActorGallery(String actorId) {
		openPage("http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=actor_images&actor_id=" + actorId, GalleryPage.class);
	}

	public void openMoviePage(String movieId) {
		openPage("http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=movie&town_id=%TOWN_ID%&movie_id=" + movieId, MoviePage.class);
	}

	public void openMovieGallery(String movieId) {
		openPage("http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=movie_images&movie_id=" + movieId, GalleryPage.class);
	}

	public void openMovieTrailer(String movieId, String trailerUrl) {
		//send statistics
		AnalyticsHandler.getInstance().trackTrailerView(movieId);
		//open trailer
		try {
			// If no app can play the video, the exception is only logged and the user sees
			// nothing.
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(trailerUrl), "video/mp4"));
		} catch (ActivityNotFoundException e) {
			Log.w(IxvibexActivity.class.getSimpleName(), e);
		}
	}

	public void openArticlesPage() {
		//open all articles
		openArticlePage("");
	}

	public void openArticlePage(String articleId) {
		//open news with the selected articleId
		openPage("http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=article&article_id=" + articleId + "&show_news=1", ArticlePage.class);
	}

	public void openTheatresSchedulePage() {
		openPage("http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=towns_with_program_cinema", City[].class);
	}

	public void openTVSchedulePage() {
		openPage("http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=stations", TVChannel[].class);
	}

	public void openTVAlarms() {
		//find out the currently set alarms
		ArrayList<ScheduledShow> shows = ScheduledShow.getFolowingScheduledShows(databaseService.getReadableDatabase());
		// With no upcoming alarms the web service is not called at all; only a toast is shown.
		if (shows.size() == 0) {
			//no alarms set, nothing to be done
			Toast.makeText(this, R.string.no_alarms_found, Toast.LENGTH_LONG).show();
		} else {
			//load the list of shows from the web
			StringBuilder commaSeparatedAlarmsShowIds = new StringBuilder();
			for (ScheduledShow show : shows) {
				// The list ends with a comma, e.g. uids 12 and 34 give "12,34,", and it is sent in
				// that form.
				commaSeparatedAlarmsShowIds.append(show.uid);
				commaSeparatedAlarmsShowIds.append(',');
			}
			openTVAlarms(commaSeparatedAlarmsShowIds.toString(), true);
		}
	}

	public void openTVAlarms(String commaSeparatedShowIds, final boolean allowEdit) {
		// The dialog fetches the alert list from the URL by itself and then calls setupContentView
		// with the parsed array.
		DialogWithFeedData<TvShowAlarmData[]> dialog = new DialogWithFeedData<TvShowAlarmData[]>(this, getString(R.string.alerts_tab_title), "http://api.movieguide.example/index.php?acckey=YOUR_ACCESS_KEY&_action=list_alerts&show_ids=" + commaSeparatedShowIds, TvShowAlarmData[].class, true) {

			@Override
			public void setupContentView(TvShowAlarmData[] alarmsDataArray) {
				// Copied into an ArrayList because Arrays.asList returns a fixed-size list backed
				// by the array.
				List<TvShowAlarmData> alarmsDataList = new ArrayList<TvShowAlarmData>(Arrays.asList(alarmsDataArray));
				TVShowAlarmsListAdapter adapter = new TVShowAlarmsListAdapter(context, alarmsDataList, allowEdit, new TVShowAlarmsListAdapter.OnAlarmDeleteListener() {
					@Override
					public void onAlarmDelete(String showId) {
						// Deleting from the dialog goes through removeAlarm, so the broadcast is
						// sent and the local id set is updated before the TV page redraws.
						removeAlarm(showId);
						//update the TV page, if it is the current one
						if (crtPageFragment instanceof TVPageFragment) {
							((TVPageFragment) crtPageFragment).refreshCurrentScheduleData();
						}
					}
				});
				ListView listView = setListContent(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						TvShowAlarmData alarmData = (TvShowAlarmData) adapterView.getAdapter().getItem(position);
						// Rows with no movie or no movie id do nothing when tapped.
						if (alarmData.movie != null && !StringUtils.isEmptyOrNull(alarmData.movie.id)) {
							openMoviePage(alarmData.movie.id);
						}
					}
				});
			}
		};
		openDialog(dialog);
	}

	private void reloadCurrentPage() {
		HistoryPage page = currentPage;
		//set the history page to be null to avoid it being saved again in the history when opening the page
		currentPage = null;
		openPage(page.url, page.dataClass);
	}

	private void openPage(final String url, final Class<?> pageClass) {
		// Any open dialog is closed and earlier page and image requests are cancelled, so a late
		// response cannot replace the new page.
		headerFragment.hideSearch();
		//clean up first since this page fetch overwrites the dialog, search and data requests
		removeExistingDialog();
		cancelAllRequests();
		//save the crt page and set the new page
		if (currentPage != null && currentPage.loadFinished && !url.equals(currentPage.url)) {
			historyPages.push(currentPage);
		}
		// loadFinished stays false until onDataReceived, which is what lets a failed load be
		// skipped when history is saved.
		currentPage = new HistoryPage(url, pageClass);
		//start loading the page
		crtRequestTask = IxvibexTabletWebService.getInstance(this).loadIxvibexData(url, pageClass, this, this, true);
	}

	private void setupPage(Object data) {
		BasePageFragment newPageFragment;
		// The fragment is chosen by the runtime type of the parsed result, which follows the class
		// passed to openPage, e.g. TVChannel[].class gives a TVPageFragment.
		if (data instanceof Homepage) {
			newPageFragment = new HomepageFragment((Homepage) data, this);
		} else if (data instanceof ActorPage) {
			newPageFragment = new ActorPageFragment((ActorPage) data, this);
		} else if (data instanceof MoviePage) {
			newPageFragment = new MoviePageFragment((MoviePage) data, this);
		} else if (data instanceof ArticlePage) {
			newPageFragment = new ArticlePageFragment((ArticlePage) data, this);
		} else if (data instanceof City[]) {
			newPageFragment = new TheatresSchedulePageFragment((City[]) data, this);
		} else if (data instanceof SearchPage) {
			newPageFragment = new SearchPageFragment((SearchPage) data, this);
		} else if (data instanceof GalleryPage) {
			newPageFragment = new GalleryPageFragment((GalleryPage) data, this);
		} else if (data instanceof TVChannel[]) {
			newPageFragment = new TVPageFragment((TVChannel[]) data, this);
		} else {
			//other pages
			throw new RuntimeException("Unrecognized page: " + data.getClass().getSimpleName());
		}
		pageContainer.requestLayout();
		crtPageFragment = newPageFragment;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.pageContainer, newPageFragment);
		// Committing with state loss lets a response that arrives after the state has been saved
		// still replace the page.
		transaction.commitAllowingStateLoss();
	}

	public void openDialog(DialogFragment dialogFragment) {
		// All dialogs share one tag, so removeExistingDialog finds whichever dialog was opened
		// last under it.
		dialogFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
	}

	public void openLoginDialog() {
		openLoginDialog(null);
	}

	public void openLoginDialog(LoginDialogFragment.LoginListener loginListener) {
		LoginDialogFragment loginDialog = new LoginDialogFragment(this, loginListener);
		openDialog(loginDialog);
	}

	private boolean removeExistingDialog() {
		boolean removed = false;

		// Returns true only if a dialog fragment was found and removed; onBackPressed uses this so
		// back closes a dialog before it leaves the page.
		Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG);
		if (prev != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(prev);
			ft.commitAllowingStateLoss();
			removed = true;
		}

		return removed;
	}

	public void setLoading(boolean active) {
		if (!active) {
			headerFragment.hideProgressBar();
		} else {
			headerFragment.showProgressBar();
		}
	}

	@Override
	public void addAlarm(final CheckBox checkBox, final String showId, final int time, final String showName, final String channelName) {
		// Labels and values are parallel resource arrays; the position chosen in the label list
		// selects the offset in minutes.
		String[] notificationOffsetsArray = getResources().getStringArray(R.array.notificationOffsetsLabelsArray);
		ArrayAdapter<String> notificationOffsetsListAdapter  = new ArrayAdapter<String>(this, R.layout.dialog_alarm_offset_item_view, notificationOffsetsArray);
		final BaseDialogFragment alarmOffsetDialog = new BaseDialogFragment(this) {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the offset choice unchecks the box, so the UI does not show an alarm
				// that was never requested.
				checkBox.setChecked(false);
				super.onCancel(dialog);
			}
		};
		alarmOffsetDialog.setTitle(getString(R.string.notificationOffsetDialogTitle));
		ListView listView = alarmOffsetDialog.setListContent(notificationOffsetsListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// E.g. tapping the second label uses the second entry of the values array as the
				// offset in minutes.
				int notificationOffsetInMinutes = getResources().getIntArray(R.array.notificationOffsetsValuesArray)[position];
				addAlarm(checkBox, showId, time, showName, channelName, notificationOffsetInMinutes);
				alarmOffsetDialog.dismiss();
			}
		});
		openDialog(alarmOffsetDialog);
	}

	private void addAlarm(final CheckBox checkBox, final String showId, final int time, final String showName, final String channelName, final int notificationOffsetMinutes) {
		int crtTimeInMinutes = TimeUtils.currentTimeInMinutes();
		// time is in seconds: divided by 60 for minutes here and multiplied by 1000 for
		// milliseconds in the broadcast.
		int timeInMinutes = time / 60;
		// E.g. time 36000 s gives 600 min; with a 15 min offset the notification falls at 585, so
		// if the current minute from TimeUtils is 585 or later the alarm is refused.
		if (timeInMinutes - notificationOffsetMinutes <= crtTimeInMinutes) {
			//the notification time has already passed
			Toast.makeText(this, R.string.add_show_alarm_error_already_begun, Toast.LENGTH_LONG).show();
			//uncheck the alarm box and do not send the intent
			checkBox.setChecked(false);
		} else {
			try {
				int showIdInt = Integer.parseInt(showId);
				// A show id of 0 is skipped silently, and a non-numeric id is only logged; in
				// neither case is a broadcast sent or the set changed.
				if (showIdInt != 0) {
					Intent addAlarmIntent = new Intent(AppConstants.ADD_SHOW_ALARM_INTENT_ACTION);
					// Extra keys are taken from the ScheduledShow column names, so the receiver
					// can read them under those same names.
					addAlarmIntent.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[1], showIdInt);
					addAlarmIntent.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[2], time * 1000L);
					addAlarmIntent.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[11], notificationOffsetMinutes);
					addAlarmIntent.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[3], showName);
					addAlarmIntent.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[4], channelName);
					sendBroadcast(addAlarmIntent);
					//add the alarm to the local list of currently-set alarms list
					existingAlarmIds.append(showIdInt, 0);
				}
			} catch (NumberFormatException e) {
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
			}
		}
	}

	@Override
	public void removeAlarm(String showId) {
		try {
			int showIdInt = Integer.parseInt(showId);
			if (showIdInt != 0) {
				Intent removeAlarmIntent = new Intent(AppConstants.REMOVE_SHOW_ALARM_INTENT_ACTION);
				removeAlarmIntent.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[1], showIdInt);
				sendBroadcast(removeAlarmIntent);
				//remove the alarm from the local list of currently-set alarms list
				existingAlarmIds.delete(showIdInt);
			}
		} catch (NumberFormatException e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
		}
	}

	@Override
	public boolean isAlarmSet(String showId) {
		boolean isSet = false;
		try {
			int showIdInt = Integer.parseInt(showId);
			// A non-numeric or null id lands in the catch and is reported as not set.
			isSet = existingAlarmIds.indexOfKey(showIdInt) >= 0;
		} catch (Exception ignore) {}
		return isSet;
	}

	private void initExistingAlarmIds() {
		// Cleared first so that alarms that have been removed or have passed do not stay in the
		// set across reloads.
		existingAlarmIds.clear();
		ArrayList<ScheduledShow> shows = ScheduledShow.getFolowingScheduledShows(databaseService.getReadableDatabase());
		for (ScheduledShow scheduledShow : shows) {
			Log.d(getClass().getSimpleName(), "existing alert id = " + scheduledShow.uid);
			existingAlarmIds.append(scheduledShow.uid, 0);
		}
	}

	@Override
	public void onDataReceived(HttpRequestTask<Object, ?> task, Object result) {
		Log.d(getClass().getSimpleName(), "Result: " + result.toString());
		// Marks the load as complete so that openPage may later save this page in the history.
		if (currentPage != null) {
			currentPage.loadFinished = true;
		}
		setupPage(result);
	}

	@Override
	public void onError(HttpRequestTask<Object, ?> task, Object error) {
		//the request url carries the access key, so it is not logged
		Log.d(getClass().getSimpleName(), "Request error: " + error.toString());
		// Failures only show a toast; currentPage stays unfinished, so it will not be put into the
		// history.
		Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFinish(HttpRequestTask<?, ?> task) {
		// A task that is no longer current, e.g. one replaced by a newer openPage, does not hide
		// the progress bar of the newer request.
		if (crtRequestTask == task) {
			crtRequestTask = null;
			setLoading(false);
		}
	}

	@Override
	public void onProgress(HttpRequestTask<?, ?> task, int progress) {
		//progress is not displayed
	}

	@Override
	public void onStart(HttpRequestTask<?, ?> task) {
		setLoading(true);
	}

	/**
	 * Holds the URL and result class needed to fetch a page again; it is Serializable so it can be
	 * stored in a Bundle.
	 */
	private static class HistoryPage implements Serializable
	{
		private String url;
		private Class<?> dataClass;
		private boolean loadFinished;

		public HistoryPage(String url, Class<?> dataClass) {
			this.url = url;
			this.dataClass = dataClass;
			this.loadFinished = false;
		}
	}
}
