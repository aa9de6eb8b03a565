/*
 * Shows the tablet app's TV schedule page: a channel list with favourites first, a row of day
 * tabs, schedule option buttons, and a content area that holds one of four views. Every view
 * change goes through openSchedulePage, which clears the content area, cancels the previous
 * request and starts a web-service load. The result arrives in onDataReceived, and setupSchedule
 * picks the view builder from the result's runtime array type. Each builder records the shown view
 * in crtScheduleType and installs a refresh runnable that re-notifies its adapters. Clicks on day
 * tabs, option buttons and favourite check boxes land in onClick; taps on list and grid rows land
 * in onItemClick, which opens a channel's schedule or a movie details dialog.
 */
package ro.ixvibex.tablet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestProgressListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.dialog.DialogWithFeedData;
import ro.ixvibex.tablet.model.json.AbstractTVScheduledShow;
import ro.ixvibex.tablet.model.json.IxvibexData;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.MoviePage;
import ro.ixvibex.tablet.model.json.TVChannel;
import ro.ixvibex.tablet.model.json.TVChannelSchedule;
import ro.ixvibex.tablet.model.json.TVDaySchedule;
import ro.ixvibex.tablet.model.json.TVIntervalMovies;
import ro.ixvibex.tablet.model.json.TvScheduledMovie;
import ro.ixvibex.tablet.ui.MoviesScheduleGridAdapter;
import ro.ixvibex.tablet.ui.TVChannelsListAdapter;
import ro.ixvibex.tablet.ui.TVScheduleListAdapter;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

/**
 * The fragment is built directly with its channel array and context, so the lint check for
 * fragments without a no-argument constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class TVPageFragment extends BasePageFragment implements HttpRequestListener<Object>, HttpRequestProgressListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Channels in display order, with favourites first; the channel list adapter reads it, and
     * onItemClick maps a row position back to a channel through it.
     */
    private ArrayList<TVChannel> channelsList;

    /**
     * Channels keyed by id, so the day schedule can resolve each entry's channel_id to its logo
     * and name.
     */
    private HashMap<String, TVChannel> channelsMap;

    private SharedPreferences preferences;

    private RadioGroup daysRadioGroup;

    private FrameLayout mainContentContainer;

    /**
     * The schedule request in flight, or null once it has finished; kept so a newer request or
     * cancelPendingDownloads can cancel it.
     */
    private HttpGetStringTask<?> crtRequestTask;

    /**
     * Set by each view builder to re-notify that view's adapters, and cleared while a new page
     * loads, so a refresh never touches views that were removed.
     */
    private Runnable refreshCurrentScheduleData;

    private ListView channelsListView;

    private LayoutInflater inflater;

    /**
     * Adapter of the movies-by-interval grid; the grid holds it strongly, so the weak reference
     * resolves only while that grid is alive.
     */
    private WeakReference<MoviesScheduleGridAdapter> moviesScheduleGridAdapterReference;

    /**
     * Grid of the movies-by-interval view, used by onCheckedChanged to reset the scroll position
     * after the interval changes.
     */
    private WeakReference<GridView> moviesScheduleGridViewReference;

    private RadioGroup scheduleOptionsRadioGroup;

    /**
     * The kind of view on screen. It decides what a day-tab click or a favourite change reloads,
     * and it is set only once a view is built.
     */
    private ScheduleType crtScheduleType = ScheduleType.MAIN_CHANNELS;

    /**
     * The four content views, each matching one result array type handled in setupSchedule.
     */
    private static enum ScheduleType {
        MAIN_CHANNELS, CHANNEL, TOP_MOVIES, MOVIES
    }

    /**
     * The context is stored by the base class, since later code reads the inherited context field.
     */
    public TVPageFragment(TVChannel[] channels, Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // May be null, and then no channel is marked as a favourite.
        Set<String> favoriteTVChannels = TVChannel.getFavouriteTVChannels(preferences, context);
        // Position where the next favourite is inserted, so favourites keep their input order
        // ahead of the rest. Example: channels A, B, C, D with favourites B and D give the list B,
        // D, A, C.
        int favoritesSplitIndex = 0;
        channelsList = new ArrayList<TVChannel>(channels.length);
        channelsMap = new HashMap<String, TVChannel>(channels.length);
        for (TVChannel tvChannel : channels) {
            channelsMap.put(tvChannel.id, tvChannel);
            if (favoriteTVChannels != null && favoriteTVChannels.contains(tvChannel.id)) {
                channelsList.add(favoritesSplitIndex++, tvChannel);
                // The favourite flag is written on the shared channel objects, so the channel list
                // adapter can show the check state.
                tvChannel.isFavorite = true;
            } else {
                channelsList.add(tvChannel);
                tvChannel.isFavorite = false;
            }
        }
    }

    /**
     * Runs after onCreateView, so the radio groups exist and setupDays has already checked the
     * first day tab.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the main option as selected before loading, because only the option buttons'
        // clicks and openSchedulePage otherwise sync that group.
        scheduleOptionsRadioGroup.check(R.id.mainScheduleButton);
        openMainSchedule(getSelectedDayDateParam());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        View layout = inflater.inflate(R.layout.tv_page, container, false);
        mainContentContainer = (FrameLayout) layout.findViewById(R.id.mainContentContainer);
        daysRadioGroup = (RadioGroup) layout.findViewById(R.id.scheduleDaysTabsBar);
        scheduleOptionsRadioGroup = (RadioGroup) layout.findViewById(R.id.scheduleOptionsRadioGroup);
        channelsListView = (ListView) layout.findViewById(R.id.channelsListView);

        // setup schedule options
        for (int i = 0; i < scheduleOptionsRadioGroup.getChildCount(); i++) {
            // Routes option clicks to onClick, where they are told apart from day clicks by their
            // parent group.
            scheduleOptionsRadioGroup.getChildAt(i).setOnClickListener(this);
        }

        // setup tv channels menu
        channelsListView.setAdapter(new TVChannelsListAdapter(channelsList, context, this));
        channelsListView.setOnItemClickListener(this);

        // setup days
        for (int i = 0; i < daysRadioGroup.getChildCount(); i++) {
            // Listeners are set before setupDays replaces the button ids; the listeners stay
            // attached to the same views either way.
            daysRadioGroup.getChildAt(i).setOnClickListener(this);
        }
        setupDays();

        return layout;
    }

    /**
     * Called from outside to redraw the current view, for example so the adapters can re-mark the
     * show on air; it does nothing while a page is loading.
     */
    public void refreshCurrentScheduleData() {
        if (refreshCurrentScheduleData != null) {
            refreshCurrentScheduleData.run();
        }
    }

    /**
     * Labels each day tab and tags it with a schedule date string, starting from the schedule's
     * current day and moving one day per tab. It overwrites the layout ids with 1..n, so the tab
     * with id 1 is always the current day.
     */
    private void setupDays() {
        Calendar calendar = Calendar.getInstance();
        // before 5 AM the schedule still belongs to the previous day
        if (calendar.get(Calendar.HOUR_OF_DAY) < 5) {
            // Example: at 02:00 on a Tuesday the first tab is Monday, and its tag holds Monday's
            // date.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Calendar counts Sunday as 1, so this yields 0 for Sunday up to 6 for Saturday, matching
        // an array of week-day names that starts on Sunday. Example: Friday gives 5, so the third
        // tab (i = 2) shows index (5 + 2) % 7 = 0, Sunday.
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String[] weekDaysNames = context.getResources().getStringArray(R.array.week_days_names);
        RadioButton dayRadioButton;
        for (int i = 0; i < daysRadioGroup.getChildCount(); i++) {
            dayRadioButton = (RadioButton) daysRadioGroup.getChildAt(i);
            dayRadioButton.setId(i + 1);
            dayRadioButton.setText(weekDaysNames[(firstDay + i) % 7]);
            dayRadioButton.setTag(TimeUtils.formatDateForSchedule(calendar));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        daysRadioGroup.check(1);
    }

    /**
     * Reads the date string tag of the checked day tab; it expects a tab to be checked, which
     * setupDays and the option handler do by checking id 1.
     */
    private String getSelectedDayDateParam() {
        View checkedRadioButton = daysRadioGroup.findViewById(daysRadioGroup.getCheckedRadioButtonId());
        return (String) checkedRadioButton.getTag();
    }

    /**
     * Main schedule
     */
    private void openMainSchedule(String fromDate) {
        String url = "http://tv-api.example/index.php?acckey=ACCESS_KEY_PLACEHOLDER" + "&_action=" + "programtv" + "&from_date=" + fromDate;
        Set<String> favoriteTVChannels = TVChannel.getFavouriteTVChannels(preferences, context);
        // When favourites are stored, their ids are sent comma-joined, so the response can take
        // them into account; the channel ids are sent without URL encoding.
        if (favoriteTVChannels != null) {
            url += "&" + "fav_stations" + "=" + TextUtils.join(",", favoriteTVChannels);
        }
        openSchedulePage(url, TVDaySchedule[].class);
    }

    /**
     * All schedule for one channel
     */
    private void openTVChannelSchedule(String channelId) {
        String url = "http://tv-api.example/index.php?acckey=ACCESS_KEY_PLACEHOLDER" + "&_action=" + "programtv_station" + "&channel_id=" + channelId;
        openSchedulePage(url, TVChannelSchedule[].class);
    }

    /**
     * Requests the recommended movies for one day, decoded as TvScheduledMovie[].
     */
    private void openTopMoviesSchedule(String fromDate) {
        Log.d(getClass().getSimpleName(), "openTopMoviesSchedule: " + fromDate);
        String url = "http://tv-api.example/index.php?acckey=ACCESS_KEY_PLACEHOLDER" + "&_action=" + "tv_recomandation" + "&from_date=" + fromDate;
        openSchedulePage(url, TvScheduledMovie[].class);
    }

    /**
     * Requests the day's movies grouped into hour intervals, decoded as TVIntervalMovies[].
     */
    private void openMoviesSchedule(String fromDate) {
        Log.d(getClass().getSimpleName(), "openMoviesSchedule: " + fromDate);
        String url = "http://tv-api.example/index.php?acckey=ACCESS_KEY_PLACEHOLDER" + "&_action=" + "movies_on_tv" + "&from_date=" + fromDate;
        openSchedulePage(url, TVIntervalMovies[].class);
    }

    /**
     * The request's result class fixes the array type here, so each openXxx method leads to
     * exactly one builder; any other result is ignored and the content area stays empty.
     */
    private void setupSchedule(Object schedule) {
        if (schedule instanceof TvScheduledMovie[]) {
            setupTopMoviesView((TvScheduledMovie[]) schedule);
        } else if (schedule instanceof TVIntervalMovies[]) {
            setupDayMoviesView((TVIntervalMovies[]) schedule);
        } else if (schedule instanceof TVDaySchedule[]) {
            setupDaySchedule((TVDaySchedule[]) schedule);
        } else if (schedule instanceof TVChannelSchedule[]) {
            setupChannelSchedule((TVChannelSchedule[]) schedule);
        }
    }

    /**
     * Builds one horizontally scrolling column per channel, each with a logo, a name and a list of
     * shows scrolled to the show now on air. Nothing is built if the fragment has no activity.
     */
    private void setupDaySchedule(TVDaySchedule[] dayScheduleList) {
        final IxvibexActivity ixvibexActivity = getIxvibexActivity();
        if (ixvibexActivity != null) {
            daysRadioGroup.setVisibility(View.VISIBLE);
            crtScheduleType = ScheduleType.MAIN_CHANNELS;
            mainContentContainer.removeAllViews();
            HorizontalScrollView list = (HorizontalScrollView) inflater.inflate(R.layout.tv_day_schedule, mainContentContainer, false);
            LinearLayout scheduleListsContainer = (LinearLayout) list.getChildAt(0);
            TVChannel channel;
            ArrayList<TVScheduleListAdapter> adapters = new ArrayList<TVScheduleListAdapter>();

            for (TVDaySchedule daySchedule : dayScheduleList) {
                // Every channel_id in the response must be present in channelsMap, because the
                // logo and name are read from the result without a null check.
                channel = channelsMap.get(daySchedule.channel_id);
                View container = inflater.inflate(R.layout.tv_day_schedule_list_container, scheduleListsContainer, false);

                ImageView channelLogo = (ImageView) container.findViewById(R.id.channelLogo);
                WebImageLoader.getInstance().loadImage(channel.logo_url_small, channelLogo);

                TextView channelText = (TextView) container.findViewById(R.id.channelText);
                channelText.setText(channel.name);

                ListView scheduleList = (ListView) container.findViewById(R.id.scheduleList);
                scheduleList.setOnItemClickListener(this);
                TVScheduleListAdapter adapter = new TVScheduleListAdapter(channel.name, daySchedule.schedule, context, ixvibexActivity);
                adapters.add(adapter);
                scheduleList.setAdapter(adapter);

                // -1 means the adapter found no current show, and then the list stays at the top.
                int currentShowIndex = adapter.getCurrentShowIndex();
                if (currentShowIndex != -1) {
                    scheduleList.setSelection(currentShowIndex);
                }
                scheduleListsContainer.addView(container);
            }
            // The tag keeps a strong reference to the adapters list for as long as the view
            // exists, so the weak reference below still resolves when a refresh runs.
            scheduleListsContainer.setTag(adapters);
            mainContentContainer.addView(list);
            // Held weakly so the refresh runnable does not keep the adapters alive after the view
            // is replaced.
            WeakReference<ArrayList<TVScheduleListAdapter>> adaptersReference = new WeakReference<ArrayList<TVScheduleListAdapter>>(adapters);
            refreshCurrentScheduleData = new Runnable() {
                @Override
                public void run() {
                    ArrayList<TVScheduleListAdapter> adapters = adaptersReference.get();
                    if (adapters != null) {
                        for (TVScheduleListAdapter adapter : adapters) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            };
        }

    }

    /**
     * Shows the recommended movies as a single grid. The day tabs stay visible so another day can
     * be chosen.
     */
    private void setupTopMoviesView(TvScheduledMovie[] movies) {
        final IxvibexActivity ixvibexActivity = getIxvibexActivity();
        if (ixvibexActivity != null) {
            daysRadioGroup.setVisibility(View.VISIBLE);
            crtScheduleType = ScheduleType.TOP_MOVIES;
            mainContentContainer.removeAllViews();
            GridView topMoviesGridView = (GridView) inflater.inflate(R.layout.tv_day_top_movies_schedule, mainContentContainer, false);

            final MoviesScheduleGridAdapter topMoviesScheduleGridAdapter = new MoviesScheduleGridAdapter(movies, context, ixvibexActivity);

            topMoviesGridView.setAdapter(topMoviesScheduleGridAdapter);
            topMoviesGridView.setOnItemClickListener(this);
            mainContentContainer.addView(topMoviesGridView);

            // The grid holds the adapter strongly, so this weak reference resolves while the grid
            // is shown.
            WeakReference<MoviesScheduleGridAdapter> topMoviesScheduleGridAdapterReference = new WeakReference<MoviesScheduleGridAdapter>(topMoviesScheduleGridAdapter);
            refreshCurrentScheduleData = new Runnable() {
                @Override
                public void run() {
                    MoviesScheduleGridAdapter adapter = topMoviesScheduleGridAdapterReference.get();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }
    }

    /**
     * Builds one radio button per hour interval above a grid that is created empty. Checking a
     * button makes onCheckedChanged put that interval's movies into the grid.
     */
    private void setupDayMoviesView(TVIntervalMovies[] dayMoviesArray) {
        final IxvibexActivity ixvibexActivity = getIxvibexActivity();
        if (ixvibexActivity != null) {
            daysRadioGroup.setVisibility(View.VISIBLE);
            crtScheduleType = ScheduleType.MOVIES;
            mainContentContainer.removeAllViews();
            View layout = inflater.inflate(R.layout.tv_day_movies_schedule, mainContentContainer, false);
            final GridView dayMoviesGridView = (GridView) layout.findViewById(R.id.moviesGrid);
            // Both weak references are stored in fields before any button is checked, because
            // checking one immediately runs onCheckedChanged, which reads them.
            moviesScheduleGridViewReference = new WeakReference<GridView>(dayMoviesGridView);

            final MoviesScheduleGridAdapter moviesScheduleGridAdapter = new MoviesScheduleGridAdapter(context, ixvibexActivity);
            moviesScheduleGridAdapterReference = new WeakReference<MoviesScheduleGridAdapter>(moviesScheduleGridAdapter);
            dayMoviesGridView.setAdapter(moviesScheduleGridAdapter);

            final RadioGroup hoursRadioGroup = (RadioGroup) layout.findViewById(R.id.hoursRadioGroup);

            dayMoviesGridView.setOnItemClickListener(this);

            RadioButton radioButton;
            // Current time in seconds since the epoch, compared with the interval end times, which
            // this code treats as the same unit.
            int crtTimeInSeconds = (int) (System.currentTimeMillis() / 1000);
            int childPosition = -1;
            for (TVIntervalMovies dayMovies : dayMoviesArray) {
                radioButton = (RadioButton) inflater.inflate(R.layout.tv_hours_interval_radio_button, hoursRadioGroup, false);
                radioButton.setText(TimeUtils.timeHHForSeconds(dayMovies.interval_start_time) + "-" + TimeUtils.timeHHForSeconds(dayMovies.interval_end_time));
                // The interval's movies ride on the button's tag; onCheckedChanged uses the tag's
                // TvScheduledMovie[] type to recognise these buttons.
                radioButton.setTag(dayMovies.movies);
                radioButton.setOnCheckedChangeListener(this);
                hoursRadioGroup.addView(radioButton);
                // preselect the first interval that hasn't ended yet
                if (childPosition == -1 && dayMovies.interval_end_time > crtTimeInSeconds) {
                    // Example: intervals 18-20, 20-22 and 22-24 at 21:00 select the second button,
                    // since 20:00 has passed and 22:00 has not. If every interval has ended, the
                    // first one is chosen instead.
                    childPosition = hoursRadioGroup.getChildCount() - 1;
                }
            }
            if (childPosition == -1) {
                childPosition = 0;
            }
            radioButton = (RadioButton) hoursRadioGroup.getChildAt(childPosition);
            // With an empty response the group has no children, so nothing is checked and the grid
            // stays empty.
            if (radioButton != null) {
                radioButton.setChecked(true);
            }

            mainContentContainer.addView(layout);
            // Unlike the other builders, it reads the adapter through the field, so it follows
            // whichever grid was built last.
            refreshCurrentScheduleData = new Runnable() {
                @Override
                public void run() {
                    MoviesScheduleGridAdapter adapter = moviesScheduleGridAdapterReference.get();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }
    }

    /**
     * Builds one list per day for the channel picked in the side list, under the channel's large
     * logo and name. The day tabs are hidden because the response already spans several days.
     */
    private void setupChannelSchedule(TVChannelSchedule[] channelScheduleList) {
        final IxvibexActivity ixvibexActivity = getIxvibexActivity();
        if (ixvibexActivity != null) {
            daysRadioGroup.setVisibility(View.GONE);
            crtScheduleType = ScheduleType.CHANNEL;

            mainContentContainer.removeAllViews();

            View container = inflater.inflate(R.layout.tv_channel_schedule, mainContentContainer, false);

            ImageView channelLogo = (ImageView) container.findViewById(R.id.channelLogo);
            // The channel is taken from the side list's checked row, which onItemClick sets before
            // starting the request.
            TVChannel channel = (TVChannel) channelsListView.getItemAtPosition(channelsListView.getCheckedItemPosition());
            WebImageLoader.getInstance().loadImage(channel.logo_url, channelLogo);

            TextView channelText = (TextView) container.findViewById(R.id.channelText);
            channelText.setText(channel.name);

            LinearLayout scheduleListsContainer = (LinearLayout) container.findViewById(R.id.channelScheduleListsContainer);
            ArrayList<TVScheduleListAdapter> adapters = new ArrayList<TVScheduleListAdapter>();
            // Each entry is one day: its name heads a list of shows that is scrolled to the
            // current show when the adapter finds one.
            for (TVChannelSchedule channelSchedule : channelScheduleList) {
                View listContainer = inflater.inflate(R.layout.tv_channel_schedule_list_container, scheduleListsContainer, false);

                TextView dayText = (TextView) listContainer.findViewById(R.id.dayText);
                dayText.setText(channelSchedule.day_name);

                ListView scheduleList = (ListView) listContainer.findViewById(R.id.scheduleList);
                scheduleList.setOnItemClickListener(this);
                TVScheduleListAdapter adapter = new TVScheduleListAdapter(channel.name, channelSchedule.schedule, context, ixvibexActivity);
                adapters.add(adapter);
                scheduleList.setAdapter(adapter);

                int currentShowIndex = adapter.getCurrentShowIndex();
                if (currentShowIndex != -1) {
                    scheduleList.setSelection(currentShowIndex);
                }
                scheduleListsContainer.addView(listContainer);
            }
            // As in the day view, the tag keeps the adapters list strongly reachable so the weak
            // reference in the refresh runnable resolves.
            scheduleListsContainer.setTag(adapters);
            mainContentContainer.addView(container);

            WeakReference<ArrayList<TVScheduleListAdapter>> adaptersReference = new WeakReference<ArrayList<TVScheduleListAdapter>>(adapters);
            refreshCurrentScheduleData = new Runnable() {
                @Override
                public void run() {
                    ArrayList<TVScheduleListAdapter> adapters = adaptersReference.get();
                    if (adapters != null) {
                        for (TVScheduleListAdapter adapter : adapters) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            };
        }
    }

    /**
     * The one entry point for loading a view. It clears the old content and refresh runnable
     * first, so nothing stale is shown or refreshed while the request runs.
     */
    private void openSchedulePage(String url, Class<?> resultClass) {
        mainContentContainer.removeAllViews();
        refreshCurrentScheduleData = null;
        // Syncs the controls with the target view. The channel view hides the day tabs, and the
        // other builders show them again. The movies-by-interval option is not set here, because
        // that load only starts from its own button or from a day tab while that view is shown.
        if (TVChannelSchedule[].class.equals(resultClass)) {
            daysRadioGroup.setVisibility(View.GONE);
        } else if (TVDaySchedule[].class.equals(resultClass)) {
            scheduleOptionsRadioGroup.check(R.id.mainScheduleButton);
        } else if (TvScheduledMovie[].class.equals(resultClass)) {
            scheduleOptionsRadioGroup.check(R.id.topMoviesScheduleButton);
        }
        // Cancels any earlier request, so a slower earlier response cannot replace the view that
        // was just requested.
        if (crtRequestTask != null) {
            crtRequestTask.cancel(true);
        }
        WebImageLoader.getInstance().cancelPendingDownloads();
        Log.d(getClass().getSimpleName(), "openSchedulePage: " + resultClass.getSimpleName());
        // The fragment is both the result and the progress listener, so onStart, onDataReceived,
        // onError and onFinish below follow this request.
        crtRequestTask = IxvibexTabletWebService.getInstance(context).loadIxvibexData(url, resultClass, this, this, true);
    }

    /**
     * Opens a dialog that loads the movie's short details from the web service and then fills the
     * details layout. Nothing happens if the fragment has no activity.
     */
    private void openMovieDetailsDialog(String movieId) {
        final IxvibexActivity ixvibexActivity = getIxvibexActivity();
        if (ixvibexActivity != null) {
            DialogWithFeedData<MoviePage> dialog = new DialogWithFeedData<MoviePage>(context, "", "http://tv-api.example/index.php?acckey=ACCESS_KEY_PLACEHOLDER" + "&_action=" + "movieLight"
                    + "&movie_id=&movie_id=" + movieId, MoviePage.class, true) {

                @Override
                public void setupContentView(MoviePage moviePage) {
                    final Movie movie = moviePage.movie;
                    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_movie_details, null);
                    ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
                    TextView originalTitleText = (TextView) contentView.findViewById(R.id.originalTitleText);
                    TextView titleText = (TextView) contentView.findViewById(R.id.titleText);
                    TextView genreText = (TextView) contentView.findViewById(R.id.genreText);
                    TextView ratingText = (TextView) contentView.findViewById(R.id.ratingText);
                    TextView ratingSufixText = (TextView) contentView.findViewById(R.id.ratingSufixText);
                    RatingBar ratingBar = (RatingBar) contentView.findViewById(R.id.ratingBar);
                    TextView directorsText = (TextView) contentView.findViewById(R.id.directorsText);
                    TextView castText = (TextView) contentView.findViewById(R.id.castText);
                    TextView durationText = (TextView) contentView.findViewById(R.id.durationText);
                    TextView storylineLeadText = (TextView) contentView.findViewById(R.id.storylineLeadText);
                    Button detailsButton = (Button) contentView.findViewById(R.id.detailsButton);

                    // The poster is loaded only when a URL is present, so an empty one leaves the
                    // image view unchanged.
                    if (!StringUtils.isEmptyOrNull(movie.poster_url)) {
                        WebImageLoader.getInstance().loadImage(movie.poster_url, imageView);
                    }
                    originalTitleText.setText(movie.original_title + " (" + movie.year + ")");
                    titleText.setText(movie.title);

                    // Genre, directors, cast and duration each hide their row when empty instead
                    // of showing a label with nothing after it.
                    if (StringUtils.isEmptyOrNull(movie.genre)) {
                        genreText.setVisibility(View.GONE);
                    } else {
                        genreText.setText(context.getString(R.string.movie_dialog_genre, movie.genre));
                    }

                    ratingText.setText(Movie.getRatingText(movie.rating));

                    ratingSufixText.setText(context.getString(R.string.movie_rating_part2, movie.rating_imdb));
                    ratingSufixText.setTextAppearance(context, R.style.DialogText);
                    ratingBar.setRating(IxvibexData.getRating(movie.rating));

                    if (StringUtils.isEmptyOrNull(movie.directors_preview_text)) {
                        directorsText.setVisibility(View.GONE);
                    } else {
                        // Directors, cast and duration are formatted into string resources and
                        // parsed as HTML, so markup in the resource or the data is rendered.
                        directorsText.setText(Html.fromHtml(context.getString(R.string.movie_dialog_directors, movie.directors_preview_text)));
                    }

                    if (StringUtils.isEmptyOrNull(movie.cast_preview_text)) {
                        castText.setVisibility(View.GONE);
                    } else {
                        castText.setText(Html.fromHtml(context.getString(R.string.movie_dialog_cast, movie.cast_preview_text)));
                    }

                    if (StringUtils.isEmptyOrNull(movie.duration)) {
                        durationText.setVisibility(View.GONE);
                    } else {
                        durationText.setText(Html.fromHtml(context.getString(R.string.movie_dialog_duration, movie.duration)));
                    }

                    // The HTML is parsed and then flattened to plain text, so its tags are removed
                    // but no styling is kept.
                    storylineLeadText.setText(Html.fromHtml(movie.storyline_lead).toString());

                    detailsButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The activity is looked up again at click time, and nothing happens
                            // if the fragment has been detached since the dialog opened.
                            IxvibexActivity ixvibexActivity = TVPageFragment.this.getIxvibexActivity();
                            if (ixvibexActivity != null) {
                                ixvibexActivity.openMoviePage(movie.id);
                            }
                        }
                    });
                    setContentView(contentView);

                }
            };
            // The dialog's content size comes from dimension resources, rounded to whole pixels.
            dialog.setContentContainerSize(Math.round(context.getResources().getDimension(R.dimen.movie_dialog_width)), Math.round(context.getResources().getDimension(R.dimen.movie_dialog_height)));
            ixvibexActivity.openDialog(dialog);
        }
    }

    /**
     * A single click handler. It tells the sources apart by a channel tag first, then by which
     * radio group is the parent, and passes any other view to the base class.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof TVChannel) {
            TVChannel channel = (TVChannel) view.getTag();
            // Views tagged with a channel are the favourite check boxes from the channel list
            // adapter.
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()) {
                TVChannel.addFavouriteTVChannel(channel, preferences, context);
            } else {
                TVChannel.removeFavouriteTVChannel(channel, preferences, context);
            }

            // Only the main schedule is reloaded, because it is the only request that sends the
            // favourite ids.
            switch (crtScheduleType) {
                case MAIN_CHANNELS:
                    openMainSchedule(getSelectedDayDateParam());
                    break;
                case CHANNEL:
                    // nothing
                    break;
                case TOP_MOVIES:
                    // nothing
                    break;
                case MOVIES:
                    // nothing
                    break;
            }

        } else if (view.getParent() == daysRadioGroup) {
            // The tag is the date string set in setupDays.
            String date = (String) view.getTag();
            switch (crtScheduleType) {
                case MAIN_CHANNELS:
                    openMainSchedule(date);
                    break;
                // The day tabs are hidden in the channel view, so no reload is needed.
                case CHANNEL:
                    // nothing
                    break;
                case TOP_MOVIES:
                    openTopMoviesSchedule(date);
                    break;
                case MOVIES:
                    openMoviesSchedule(date);
                    break;
            }
        } else if (view.getParent() == scheduleOptionsRadioGroup) {
            // Choosing an option leaves the channel view, so the side list's check is cleared and
            // the first day tab is reselected before loading.
            channelsListView.clearChoices();
            daysRadioGroup.check(1);
            switch (view.getId()) {
                case R.id.mainScheduleButton:
                    openMainSchedule(getSelectedDayDateParam());
                    break;
                case R.id.topMoviesScheduleButton:
                    openTopMoviesSchedule(getSelectedDayDateParam());
                    break;
                case R.id.moviesScheduleButton:
                    openMoviesSchedule(getSelectedDayDateParam());
                    break;
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == channelsListView) {
            // Clears the option buttons because a channel schedule is none of them. The row is
            // checked before the request, because setupChannelSchedule reads the channel from the
            // checked row.
            scheduleOptionsRadioGroup.clearCheck();
            channelsListView.setItemChecked(position, true);
            String channelId = channelsList.get(position).id;
            openTVChannelSchedule(channelId);
        } else {
            Object item = adapterView.getItemAtPosition(position);
            // Only scheduled shows can open details, and an empty movie id or "0" means the show
            // has no movie page.
            if (item instanceof AbstractTVScheduledShow) {
                String movieId = ((AbstractTVScheduledShow) item).movie_id;
                if (!StringUtils.isEmptyOrNull(movieId) && !"0".equals(movieId)) {
                    openMovieDetailsDialog(movieId);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        Object tag = button.getTag();
        if (tag instanceof TvScheduledMovie[]) {
            if (checked) {
                MoviesScheduleGridAdapter adapter;
                if ((adapter = moviesScheduleGridAdapterReference.get()) != null) {
                    adapter.setMovies((TvScheduledMovie[]) tag);
                }
                final GridView dayMoviesGridView;
                if ((dayMoviesGridView = moviesScheduleGridViewReference.get()) != null) {
                    // The selection reset is posted so it runs after the grid has taken in the new
                    // data; otherwise the grid could keep the old interval's scroll position.
                    dayMoviesGridView.clearFocus();
                    dayMoviesGridView.post(new Runnable() {

                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "reset dayMoviesGridView selection");
                            dayMoviesGridView.setSelection(0);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void cancelPendingDownloads() {
        super.cancelPendingDownloads();
        if (crtRequestTask != null) {
            crtRequestTask.cancel(true);
        }
    }

    @Override
    public void onDataReceived(HttpRequestTask<Object, ?> task, Object result) {
        setupSchedule(result);
    }

    @Override
    public void onError(HttpRequestTask<Object, ?> task, Object error) {
        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFinish(HttpRequestTask<?, ?> task) {
        crtRequestTask = null;
        IxvibexActivity ixvibexActivity = getIxvibexActivity();
        if (ixvibexActivity != null) {
            ixvibexActivity.setLoading(false);
        }
    }

    @Override
    public void onProgress(HttpRequestTask<?, ?> task, int progress) {
    }

    @Override
    public void onStart(HttpRequestTask<?, ?> task) {
        IxvibexActivity ixvibexActivity = getIxvibexActivity();
        if (ixvibexActivity != null) {
            ixvibexActivity.setLoading(true);
        }
    }

}
