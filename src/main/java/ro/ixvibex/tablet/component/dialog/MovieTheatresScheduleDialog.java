/*
 * Shows a movie's screening times across theatres in a dialog. The constructor starts a web
 * request, and when the response arrives each theatre's hours are joined into display text before
 * the content view is built. Each day radio button carries its DaySchedule as a tag, and checking
 * one either fills the theatre list or shows the selected theatre's hours. Picking a list row
 * selects a theatre and swaps the list for a detail view, while the back button clears that
 * selection and restores the list. The selectedTheatre field is the shared state that decides
 * which of the two views a day change shows.
 */
package ro.ixvibex.tablet.component.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestProgressListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.MovieTheatresSchedule;
import ro.ixvibex.tablet.model.json.MovieTheatresSchedule.DaySchedule;
import ro.ixvibex.tablet.model.json.MovieTheatresSchedule.ScheduleData;
import ro.ixvibex.tablet.model.json.MovieTheatresSchedule.ScheduleHour;
import ro.ixvibex.tablet.model.json.Theatre;
import ro.ixvibex.tablet.ui.MovieTheatresDayScheduleAdapter;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

/**
 * Built through constructors that take arguments, so the lint check on fragment constructors is
 * suppressed; the class is its own listener for the request, the day buttons, list rows and
 * clicks.
 */
@SuppressLint("ValidFragment")
public class MovieTheatresScheduleDialog extends BaseDialogFragment implements HttpRequestListener<MovieTheatresSchedule>,
	HttpRequestProgressListener,
	OnCheckedChangeListener,
	OnItemClickListener{
	private LayoutInflater inflater;
	
	private MovieTheatresDayScheduleAdapter movieTheatresDayScheduleAdapter;
	
	/**
	 * Null until onDataReceived stores the response; setupContentView and the row click handler
	 * read it, so neither can run before data arrives.
	 */
	private MovieTheatresSchedule theatresSchedule;
	
	/**
	 * When non-null, checking a day shows this theatre's hours instead of the list; its id is
	 * copied in by hand from the map key or the schedule's theatre_id, because onCheckedChanged
	 * matches on it.
	 */
	private Theatre selectedTheatre;
	
	/**
	 * Replaced each time a detail view is built, so onClick compares against the most recent back
	 * button only.
	 */
	private Button backButton;
	
	private RadioGroup daysRadioGroup;
	private FrameLayout scheduleContainer;
	private ListView theatresScheduleList;
	
	/**
	 * Non-null only while the request runs; onFinish clears it, so onDismiss cancels nothing once
	 * the request is done.
	 */
	private HttpRequestTask<?,?> dataFeedTask;
	/**
	 * selectedDay is matched against day names by its first two characters, and initialTheatreId
	 * opens a theatre's detail view instead of the list.
	 */
	private String selectedDay, initialTheatreId;
	
	/**
	 * No preselected day or theatre, so the first day and the theatre list are shown.
	 */
	public MovieTheatresScheduleDialog(Context context, Movie movie, String townId) {
		this(context, movie, null, null, townId);
	}
	
	public MovieTheatresScheduleDialog(Context context, Movie movie, String day, String theatreId, String townId) {
		super(context);
		// The loading state lasts until onDataReceived or onError clears it.
		setLoading(true);
		this.selectedDay = day;
		this.initialTheatreId = theatreId;
		this.inflater = LayoutInflater.from(context);
		dataFeedTask = IxvibexTabletWebService.getInstance(context).loadIxvibexData(
			"http://api.example/index.php?acckey=YOUR_ACCESS_KEY&_action=movie_cinema_reservation&movie_id="
				+ movie.id + "&town_id=" + townId,
			MovieTheatresSchedule.class, this, this, true);
	}
	
	public void setupContentView(){
		View contentView = View.inflate(context, R.layout.dialog_movie_theatres_schedule, null);
		ImageView movieImage = (ImageView)contentView.findViewById(R.id.imageView);
		TextView originalTitleText = (TextView)contentView.findViewById(R.id.originalTitleAndYearText);
		TextView titleText = (TextView)contentView.findViewById(R.id.titleText);
		daysRadioGroup = (RadioGroup)contentView.findViewById(R.id.scheduleDaysTabsBar);
		scheduleContainer = (FrameLayout)contentView.findViewById(R.id.scheduleContainer);
		Movie movie = theatresSchedule.movie;
		
		WebImageLoader.getInstance().loadImage(movie.poster_url, movieImage);
		originalTitleText.setText(movie.original_title+" ("+movie.year+")");
		titleText.setText(movie.title);
		
		// The first enabled button is the default, and any later button whose day name matches
		// selectedDay replaces it. For example, with days "Monday", "Tuesday" and selectedDay
		// "Tu", i=0 sets button 0 and i=1 matches, so button 1 ends up checked.
		int checkedId = -1;
		DaySchedule[] schedules = theatresSchedule.schedule;
		// The number of buttons comes from the layout: days past the last button are not shown,
		// and buttons past the last day are blanked and disabled.
		for(int i=0;i<daysRadioGroup.getChildCount();i++){
			RadioButton radioButton = (RadioButton)daysRadioGroup.getChildAt(i);
			radioButton.setOnCheckedChangeListener(this);
			if(i<schedules.length){
				String dayName = schedules[i].day_name;
				// regionMatches is case-sensitive and returns false when either string is shorter
				// than two characters, so such a day never matches.
				boolean hasSelectedDay = StringUtils.isEmptyOrNull(selectedDay)?false:dayName.regionMatches(0, selectedDay, 0, 2);
				if(checkedId==-1 || hasSelectedDay){
					checkedId=radioButton.getId();
				}
				radioButton.setText(dayName);
				// onCheckedChanged and the back button read this tag back; disabled buttons keep a
				// null tag.
				radioButton.setTag(schedules[i]);
			}else{
				radioButton.setText(" ");
				radioButton.setEnabled(false);
			}
		}
		// The adapter starts without rows; setDaySchedule fills them once a day is checked.
		movieTheatresDayScheduleAdapter = new MovieTheatresDayScheduleAdapter(context, theatresSchedule.theatres_map);
		theatresScheduleList = ((ListView)View.inflate(context, R.layout.dialog_list_view, null));
		theatresScheduleList.setAdapter(movieTheatresDayScheduleAdapter);
		theatresScheduleList.setOnItemClickListener(this);
		setScheduleView(theatresScheduleList);
		
		// An id missing from the map leaves selectedTheatre null, so the dialog falls back to the
		// list view.
		if(initialTheatreId!=null){
			selectedTheatre =  theatresSchedule.theatres_map.get(initialTheatreId);
			if(selectedTheatre!=null){
				selectedTheatre.id=initialTheatreId;
			}
		}
		
		setContentView(contentView);
		// This must come after the adapter, list and selectedTheatre are set, because checking
		// fires onCheckedChanged, which reads all three; with no days, checkedId stays -1 and the
		// group is left unchecked.
		daysRadioGroup.check(checkedId);
	}
	
	/**
	 * Whatever fills the container (list or theatre details) is removed first, so only one view is
	 * shown at a time.
	 */
	private void setScheduleView(View scheduleView){
		scheduleContainer.removeAllViews();
		scheduleContainer.addView(scheduleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * A null scheduleData, which happens when the selected theatre has no entry for the checked
	 * day, yields the theatre details and separator with no hour rows.
	 */
	private void setTheatreScheduleView(ScheduleData scheduleData){
		Log.d(getClass().getSimpleName(), "setTheatreScheduleView: "+scheduleData);
		ScrollView scheduleScrollView = new ScrollView(context);
		LinearLayout scheduleLayout = new LinearLayout(context);
		scheduleLayout.setOrientation(LinearLayout.VERTICAL);
		scheduleScrollView.addView(scheduleLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		View detailsView = inflater.inflate(R.layout.dialog_movie_theatre_schedule_theatre_details, scheduleLayout, false);
		
		backButton = (Button)detailsView.findViewById(R.id.backButton);
		TextView theatreNameText = (TextView)detailsView.findViewById(R.id.theatreNameText);
		TextView theatreAddressText = (TextView)detailsView.findViewById(R.id.theatreAddressText);
		TextView theatreTelephoneText = (TextView)detailsView.findViewById(R.id.theatrePhoneText);
		
		theatreNameText.setText(selectedTheatre.name);
		theatreAddressText.setText(context.getString(R.string.theatre_address, selectedTheatre.address));
		theatreTelephoneText.setText(context.getString(R.string.theatre_phone, selectedTheatre.phone));
		backButton.setOnClickListener(this);
		scheduleLayout.addView(detailsView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The one_dp dimension is rounded to whole pixels and used as the height of every
		// separator line.
		int oneDpLineHeight = Math.round(context.getResources().getDimension(R.dimen.one_dp));
		View lineView = new View(context);
		lineView.setBackgroundColor(context.getResources().getColor(R.color.dialog_content_line_separator));
		scheduleLayout.addView(lineView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, oneDpLineHeight));
		
		if(scheduleData!=null){
			for(ScheduleHour hour: scheduleData.hours){
				View hourView = inflater.inflate(R.layout.dialog_movie_theatre_schedule_hour_item, scheduleLayout, false);
				TextView scheduleHourText = (TextView)hourView.findViewById(R.id.hourText);
				TextView reservationTicketsText = (TextView)hourView.findViewById(R.id.bookingText);
				scheduleHourText.setText(hour.hour);
				// Only hours with a booking URL get the booking label and a click; the URL tag is
				// what onClick's String branch opens.
				if(!StringUtils.isEmptyOrNull(hour.booking_url)){
					reservationTicketsText.setVisibility(View.VISIBLE);
					hourView.setTag(hour.booking_url);
					hourView.setOnClickListener(this);
				}
				scheduleLayout.addView(hourView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				View sectionLineView = new View(context);
				sectionLineView.setBackgroundColor(context.getResources().getColor(R.color.dialog_content_line_separator));
				scheduleLayout.addView(sectionLineView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, oneDpLineHeight));
			}
		}
		setScheduleView(scheduleScrollView);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a button also unchecks the previous one, which calls here with false; only the
		// newly checked button acts.
		if(isChecked){
			DaySchedule daySchedule = (DaySchedule)buttonView.getTag();
			if(selectedTheatre!=null){ // theatre with specific id already selected
				ScheduleData selectedTheatreSchedule = null;
				// Linear search by theatre id; no match leaves null, which shows the details
				// without hours.
				for(ScheduleData schedule: daySchedule.day_schedule){
					if(schedule.theatre_id.equals(selectedTheatre.id)){
						selectedTheatreSchedule = schedule;
						break;
					}
				}
				setTheatreScheduleView(selectedTheatreSchedule);
			}else{
				movieTheatresDayScheduleAdapter.setDaySchedule(daySchedule.day_schedule);
				// Scrolls back to the first row for the new day.
				theatresScheduleList.setSelection(0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScheduleData selectedSchedule = ((ScheduleData)parent.getAdapter().getItem(position));
		selectedTheatre = theatresSchedule.theatres_map.get(selectedSchedule.theatre_id);
		// The id is stored so later day changes can find this theatre in each day's schedule.
		selectedTheatre.id = selectedSchedule.theatre_id;
		setTheatreScheduleView(selectedSchedule);
	}

	@Override
	public void onClick(View v) {
		if(v==backButton){
			selectedTheatre=null;
			// The checked button's DaySchedule tag refills the list for the day that is currently
			// shown.
			RadioButton checkedButton = (RadioButton)daysRadioGroup.findViewById(daysRadioGroup.getCheckedRadioButtonId());
			DaySchedule daySchedule = (DaySchedule)checkedButton.getTag();
			movieTheatresDayScheduleAdapter.setDaySchedule(daySchedule.day_schedule);
			theatresScheduleList.setSelection(0);
			setScheduleView(theatresScheduleList);
		}else if(v.getTag()!=null && v.getTag() instanceof String){
			// Only hour rows carry a String tag, so this opens that hour's booking URL with
			// ACTION_VIEW in whichever app handles it.
			String url = (String)v.getTag();
			Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(url));
		    context.startActivity(intent);
		}else{
			// Other clicks are left to the base dialog.
			super.onClick(v);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dataFeedTask!=null)
			dataFeedTask.cancel(true);
		super.onDismiss(dialog);
	}
	
	@Override
	public void onFinish(HttpRequestTask<?, ?> task) {
		// Clearing here keeps onDismiss from cancelling a task that has already finished.
		dataFeedTask=null;
	}

	@Override
	public void onProgress(HttpRequestTask<?, ?> task, int progress) {
		
	}

	@Override
	public void onStart(HttpRequestTask<?, ?> task) {
		
	}

	@Override
	public void onDataReceived(HttpRequestTask<MovieTheatresSchedule, ?> task, MovieTheatresSchedule responseObject) {
		setLoading(false);
		theatresSchedule = responseObject;
		// Content is built only when there is at least one day; otherwise loading is just cleared.
		if(theatresSchedule.schedule!=null && theatresSchedule.schedule.length>0){
			// One builder is reused for every entry and emptied before each.
			StringBuilder theatretScheduleHours = new StringBuilder();
			for(DaySchedule schedule: theatresSchedule.schedule){
				for(ScheduleData data: schedule.day_schedule){
					if(data.hours!=null && data.hours.length>0){
						theatretScheduleHours.delete(0, theatretScheduleHours.length());
						for(ScheduleHour hour: data.hours){
							theatretScheduleHours.append(hour.hour);
							theatretScheduleHours.append(", ");
						}
						// Drops the trailing ", ": hours "18:00" and "21:00" build "18:00, 21:00,
						// ", which becomes "18:00, 21:00". At least one hour was appended, so the
						// length is never below two.
						theatretScheduleHours.delete(theatretScheduleHours.length()-2, theatretScheduleHours.length());
						data.hours_text=theatretScheduleHours.toString();
					}
				}
			}
			
			setupContentView();
		}
	}

	@Override
	public void onError(HttpRequestTask<MovieTheatresSchedule, ?> task, Object errorObject) {
		setLoading(false);
		// Any failure replaces the loading state with the connection error text.
		setCenterText(context.getString(R.string.connection_error));
	}
}
