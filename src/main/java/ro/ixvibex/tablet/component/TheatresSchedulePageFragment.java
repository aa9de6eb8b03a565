/*
 * Shows cinema schedules for a city, one day at a time from a row of day buttons, with a filter by
 * theatre; each city and day pair is fetched from the web service. onActivityCreated wires up the
 * views found in the activity, labels the day buttons starting from today, picks the preferred
 * city and sends the first request. Every request goes through getSchedule, which clears the list
 * and cancels any request still loading. The reply reaches updateData, which fills the adapter
 * and, after a city change, rebuilds the theatre filter buttons. Choosing a city in the dialog
 * resets the day and the filter, then reloads.
 */
package ro.ixvibex.tablet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.Calendar;

import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestProgressListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.dialog.BaseDialogFragment;
import ro.ixvibex.tablet.component.dialog.MovieTheatresScheduleDialog;
import ro.ixvibex.tablet.model.json.City;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.TheatresSchedulePage;
import ro.ixvibex.tablet.ui.CitiesGridAdapter;
import ro.ixvibex.tablet.ui.TheatresScheduleListAdapter;
import ro.ixvibex.tablet.webservice.AnalyticsHandler;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

@SuppressLint("ValidFragment")
public class TheatresSchedulePageFragment extends BasePageFragment 
	implements HttpRequestListener<TheatresSchedulePage>, HttpRequestProgressListener, 
		AdapterView.OnItemClickListener, TheatresScheduleListAdapter.TheatreScheduleListListener {
	
	private ListView moviesList;
	private Button selectedCityButton;
	private RadioGroup daysRadioGroup;
	private RadioGroup theatresListRadioGroup;

	private TheatresScheduleListAdapter theatresScheduleListAdapter;
	private CitiesGridAdapter citiesGridAdapter;
	private BaseDialogFragment citiesDialog;
	
	/**
	 * The request in flight, or null. onFinish clears it, and both getSchedule and
	 * cancelPendingDownloads cancel it.
	 */
	private HttpGetStringTask<?> crtRequestTask;
	
	private City selectedCity;
	/**
	 * Saved through City.saveCities at construction; it is the source for the preferred city and
	 * for the cities dialog grid.
	 */
	private City[] cities;

	public TheatresSchedulePageFragment(City[] cities, Context ixvibexActivity) {
		super(ixvibexActivity);
		this.cities = cities;
		City.saveCities(ixvibexActivity, cities);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
	}
	 
	/**
	 * All views are looked up in the activity, so this relies on the layout from onCreateView
	 * already being attached.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		moviesList = (ListView) getActivity().findViewById(R.id.moviesList);
		daysRadioGroup = (RadioGroup) getActivity().findViewById(R.id.scheduleDaysTabsBar);
		
		theatresScheduleListAdapter = new TheatresScheduleListAdapter(this, (IxvibexActivity)getActivity());

		moviesList.setAdapter(theatresScheduleListAdapter);

		// Each day button uses this fragment's onClick, which reloads the schedule for the date
		// stored in the button's tag.
		for (int i = 0; i < daysRadioGroup.getChildCount(); i++) {
			daysRadioGroup.getChildAt(i).setOnClickListener(this);
		}
		
		selectedCityButton = (Button) getActivity().findViewById(R.id.selectedCityButton);
		selectedCityButton.setOnClickListener(this);
		
		theatresListRadioGroup = (RadioGroup) getActivity().findViewById(R.id.theatresListRadioGroup);

		// Configureaza radio buttons pentru zilele urmatoare, incepand cu data curenta
		setupDays();

		// Trimite cerere pentru datele din ziua curenta
		selectedCity = City.getPreferredCity(cities, context);
		// After setupDays the first day button is today, so the first request asks for today's
		// schedule.
		selectedCityButton.setText(selectedCity.name);
		String fromDate = (String) daysRadioGroup.getChildAt(0).getTag();
		getSchedule(selectedCity, fromDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.theatres_schedule_page, container, false);

		return pageView;
	}

	/**
	 * Labels each day button with a weekday name, starting from today, and tags it with that day's
	 * date in the schedule format. DAY_OF_WEEK is 1-based, so subtracting 1 gives a 0-based index
	 * into week_days_names. On a Thursday (5) the index is 4, the second button uses index 5 and
	 * the fourth wraps to (4 + 3) % 7 = 0.
	 */
	private void setupDays() {
		Calendar now = Calendar.getInstance();
		int firstDayOfWeek = now.get(Calendar.DAY_OF_WEEK) - 1;
		
		String weekDays[] = context.getResources().getStringArray(R.array.week_days_names);
		
		for (int i = 0; i < daysRadioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) daysRadioGroup.getChildAt(i);
			// Ids run from 1 to the child count, so check(1) selects the first button, which is
			// today.
			rb.setId(i + 1);
			rb.setText(weekDays[(firstDayOfWeek + i) % 7]);
			rb.setTag(TimeUtils.formatDateForSchedule(now));
			// The date advances one day per button, so each tag is one day after the tag before
			// it.
			now.add(Calendar.DATE, 1);
		}
		
		daysRadioGroup.check(1);
	}

	private void getSchedule(City city, String fromDate) {
		IxvibexActivity ixvibexActivity = getIxvibexActivity();
		if (ixvibexActivity != null) {
			// The list is emptied before the new request, so rows from the previous city or day
			// are not shown while the new data loads.
			theatresScheduleListAdapter.clearTheatresScheduleMap();
			// A request still loading is cancelled, so its late answer cannot replace this one. A
			// cancelled task gets no onFinish, so the loading bar is hidden here.
			if (crtRequestTask != null) {
				crtRequestTask.cancel(true);
				ixvibexActivity.setLoading(false);
			}
			
			String url = "http://ta.films.example/index.php?acckey=YOUR_ACCESS_KEY&_action=programcinema&town_id="
					+ city.id + "&from_date=" + fromDate;
			// The returned task is kept so a later call or cancelPendingDownloads can cancel it;
			// this fragment acts as both the result listener and the progress listener.
			crtRequestTask = IxvibexTabletWebService.getInstance(ixvibexActivity).loadIxvibexData(
					url, TheatresSchedulePage.class, this, this, true);
		}
	}
		
	private void updateData(TheatresSchedulePage theatresSchedulePage) {
		// An empty theatre group means the city changed: the group starts empty and choosing a
		// city removes its buttons, while switching the day leaves them in place. The same flag is
		// passed to the adapter.
		boolean cityChanged = theatresListRadioGroup.getChildCount() == 0;
		
		theatresScheduleListAdapter.setTheatresSchedulePage(theatresSchedulePage, cityChanged);
		moviesList.setSelection(0);
		
		if (cityChanged) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The first button is the 'all theatres' entry. Its null tag clears the filter in
			// onClick, and its id Integer.MAX_VALUE lets check() select it below.
			RadioButton rb = (RadioButton)inflater.inflate(R.layout.schedule_page_right_radio_button, theatresListRadioGroup, false);
			rb.setText(R.string.theatres_list_item_all);
			rb.setTag(null);
			rb.setId(Integer.MAX_VALUE);
			rb.setOnClickListener(this);
			theatresListRadioGroup.addView(rb);

			for (String theatreId : theatresSchedulePage.theatres) {
				rb = (RadioButton)inflater.inflate(R.layout.schedule_page_right_radio_button, theatresListRadioGroup, false);
				rb.setText(theatresSchedulePage.theatres_map.get(theatreId).name);
				rb.setTag(theatreId);
				// A theatre button's id is the theatre id parsed as an int, and its tag keeps the
				// original string for filtering.
				rb.setId(Integer.parseInt(theatreId));
				rb.setOnClickListener(this);
				theatresListRadioGroup.addView(rb);
			}
			theatresListRadioGroup.check(Integer.MAX_VALUE);
			// The group is tagged with the id of the city its buttons were built for.
			theatresListRadioGroup.setTag(selectedCity.id);
		} 
	}
	
	private void openCitiesDialog() {
		IxvibexActivity ixvibexActivity = getIxvibexActivity();
		if (ixvibexActivity != null) {
			// The dialog and its grid are built on the first call and reused afterwards; taps in
			// the grid come back to this fragment's onItemClick.
			if (citiesDialog == null) {
				citiesDialog = new BaseDialogFragment(context);
				citiesDialog.setTitle(getString(R.string.cities_dialog_title));
				GridView citiesGrid = (GridView)LayoutInflater.from(context).inflate(R.layout.dialog_cities_grid, null);
				citiesGridAdapter = new CitiesGridAdapter(context, cities, 3);
				citiesGrid.setAdapter(citiesGridAdapter);
				citiesGrid.setOnItemClickListener(this);
				citiesDialog.setContentView(citiesGrid);
				// The width is the cities_dialog_width dimension rounded to whole pixels, and the
				// height wraps the grid.
				citiesDialog.setContentContainerSize((int)Math.round(context.getResources().getDimension(R.dimen.cities_dialog_width)), ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			
			AnalyticsHandler.getInstance().trackSelectCityDialogView();
			
			ixvibexActivity.openDialog(citiesDialog);
		}
	}
	
	@Override
	public void onMovieClicked(String idMovie) {
		IxvibexActivity ixvibexActivity = getIxvibexActivity();
		if (ixvibexActivity != null) {
			ixvibexActivity.openMoviePage(idMovie);
		}
	}
	
	@Override
	public void onTheatreScheduleClicked(Movie movie, String idTheatre) {
		IxvibexActivity ixvibexActivity = getIxvibexActivity();
		if (ixvibexActivity != null) {
			// The day name shown in the dialog is taken from whichever day button is checked.
			RadioButton selectedDayButton = (RadioButton)daysRadioGroup.findViewById(daysRadioGroup.getCheckedRadioButtonId());
			String selectedDayName = selectedDayButton.getText().toString();
			// The preferred city id is the one stored by onItemClick whenever a city is picked.
			ixvibexActivity.openDialog(new MovieTheatresScheduleDialog(context, movie, selectedDayName, idTheatre, City.getPreferredCityId(context)));
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == selectedCityButton) {
			openCitiesDialog();
		} else if (v.getParent() == theatresListRadioGroup) {
			String tag = (String) v.getTag();
			theatresScheduleListAdapter.setFilterTheatreId(tag);
			moviesList.setSelection(0);
		} else if (v.getParent() == daysRadioGroup) {
			String fromDate = (String) v.getTag();
			getSchedule(selectedCity, fromDate);
		}
	}
	
	@Override
	public void cancelPendingDownloads() {
		super.cancelPendingDownloads();
		if (crtRequestTask != null)
			crtRequestTask.cancel(true);
	}

	@Override
	public void onDataReceived(HttpRequestTask<TheatresSchedulePage, ?> task, TheatresSchedulePage result) {
		updateData(result);
	}

	@Override
	public void onError(HttpRequestTask<TheatresSchedulePage, ?> task, Object errorDetails) {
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
	public void onProgress(HttpRequestTask<?, ?> task, int progress) {}

	@Override
	public void onStart(HttpRequestTask<?, ?> task) {
		IxvibexActivity ixvibexActivity = getIxvibexActivity();
		if (ixvibexActivity != null) {
			ixvibexActivity.setLoading(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		City city = citiesGridAdapter.getItem(position);
		if (selectedCity != city) {
			selectedCity = city;
			City.setPreferredCityId(city.id, context);
			// check() does not fire the day button's OnClickListener, so the reload for the first
			// day is started explicitly below.
			daysRadioGroup.check(1);
			theatresListRadioGroup.clearCheck();
			theatresListRadioGroup.removeAllViews();
			selectedCityButton.setText(selectedCity.name);
			String fromDate = (String) daysRadioGroup.getChildAt(0).getTag();
			getSchedule(selectedCity, fromDate);
		}
		citiesDialog.dismiss();
	}
}
