/*
 * Lists the movies of a cinema schedule page. Each row shows one movie's poster, category icon,
 * titles, credits and ratings, followed by a generated sublist of the theatres showing it and
 * their hours. An optional theatre id filter narrows both which movies are listed and which
 * theatre rows appear under each one. A listener receives clicks on the poster or original title
 * as movie clicks and clicks on a theatre row as theatre schedule clicks. View tags carry either a
 * Movie or a MovieTheatreId so that onClick can tell the two apart.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.MovieSchedule;
import ro.ixvibex.tablet.model.json.TheatreSchedule;
import ro.ixvibex.tablet.model.json.TheatresSchedulePage;

public class TheatresScheduleListAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * onMovieClicked receives only the movie id, while onTheatreScheduleClicked receives the whole
	 * Movie together with the chosen theatre id.
	 */
	public interface TheatreScheduleListListener {
		void onTheatreScheduleClicked(Movie movie, String theatreId);
		void onMovieClicked(String movieId);
	}
	
	private static class ViewHolder {
		private ImageView movieImage;
		private ImageView movieCategoryImage;
		private TextView movieOriginalTitleText;
		private TextView movieTitleYearText;
		private TextView movieDirectorsCastGenreText;
		private TextView movieRatingText1;
		private TextView movieRatingText2;
		private LinearLayout theatresScheduleContainer;
	}
	
	/**
	 * Tag for one generated theatre row, pairing the movie with the theatre that row stands for.
	 */
	private static class MovieTheatreId {
		
		private Movie movie;
		private String theatreId;
		
		public MovieTheatreId(Movie movie, String theatreId) {
			this.movie = movie;
			this.theatreId = theatreId;
		}
	}
	
	private Context context;
	private LayoutInflater layoutInflater;
	private TheatreScheduleListListener scheduleListListener;
	
	/**
	 * Source of the schedule entries and of the movie and theatre maps used to resolve ids while
	 * binding rows.
	 */
	private TheatresSchedulePage theatresSchedulePage;
	/**
	 * The schedule entries actually displayed; it is rebuilt from the page whenever the page or
	 * the filter changes.
	 */
	private List<TheatreSchedule> filteredTheatreScheduleList;
	
	/**
	 * Height of the separators between theatre rows, rounded to whole pixels; for example, a 1.5
	 * px dimension becomes 2.
	 */
	private int oneDpInPixels;
	private String filterTheatreId;
	
	public TheatresScheduleListAdapter(TheatreScheduleListListener scheduleListListener, Context context) {
		this.scheduleListListener = scheduleListListener;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		filteredTheatreScheduleList = new ArrayList<TheatreSchedule>();
		
		// Resolved once here rather than on every separator created in setupView.
		oneDpInPixels = Math.round(context.getResources().getDimension(R.dimen.one_dp));
	}
	
	public void setFilterTheatreId(String filterTheatreId) {
		// The two checks together skip the rebuild when the filter is unchanged. The same
		// reference, including null to null, fails the first check, and an equal non-null string
		// fails the second. A change to or from null goes through.
		if (filterTheatreId != this.filterTheatreId) {
			if ((filterTheatreId == null) || (!filterTheatreId.equals(this.filterTheatreId)) ) {
				this.filterTheatreId = filterTheatreId;
				filteredTheatreScheduleList.clear();
				
				// filterSchedulesList reads theatresSchedulePage, so a page must have been set
				// before the filter is changed.
				filterSchedulesList();

				notifyDataSetChanged();
			}
		}
	}
	
	public String getFilterTheatreId() {
		return filterTheatreId;
	}

	/**
	 * With clearFilter false the current theatre filter is applied to the new page; with true
	 * every schedule entry is listed.
	 */
	public void setTheatresSchedulePage(TheatresSchedulePage response, boolean clearFilter) {
		this.theatresSchedulePage = response;
		
		if (clearFilter) filterTheatreId = null;
		
		filteredTheatreScheduleList.clear();
		filterSchedulesList();
		
		notifyDataSetChanged();
	}
	
	/**
	 * Leaves the filter id untouched, so it is applied again when a later page arrives with
	 * clearFilter false.
	 */
	public void clearTheatresScheduleMap() {
		theatresSchedulePage = null;
		filteredTheatreScheduleList.clear();
		notifyDataSetChanged();
	}

	private void filterSchedulesList() {
		// Keeps page order. With a filter, an entry stays only if its theatre_ids contains the
		// filter id; without one, every entry is kept.
		for (TheatreSchedule theatresSchedule : theatresSchedulePage.schedule) {
			if (filterTheatreId != null) {
				if (theatresSchedule.theatre_ids.contains(filterTheatreId)) {
					filteredTheatreScheduleList.add(theatresSchedule);
				}
			}
			else {
				filteredTheatreScheduleList.add(theatresSchedule);
			}
		}
	}

	@Override
	public int getCount() {
		return filteredTheatreScheduleList.size();
	}

	@Override
	public TheatreSchedule getItem(int position) {
		return filteredTheatreScheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only brand new rows are created; setupView then binds both new and recycled rows the
			// same way.
			convertView = createView(parent, position);
		}
		setupView(convertView, position);
		return convertView;
	}
	
	protected View createView(ViewGroup parent, int position) {
		// Inflated without a parent; the list attaches the returned view itself.
		View view = layoutInflater.inflate(R.layout.theatres_schedule_list_item, null);
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.movieImage = (ImageView) view.findViewById(R.id.imageView);
		viewHolder.movieCategoryImage = (ImageView) view.findViewById(R.id.categoryIcon);
		viewHolder.movieOriginalTitleText = (TextView) view.findViewById(R.id.originalTitleText);
		viewHolder.movieTitleYearText = (TextView) view.findViewById(R.id.titleYearText);
		viewHolder.movieDirectorsCastGenreText = (TextView) view.findViewById(R.id.directorsCastGenreText);
		viewHolder.movieRatingText1 = (TextView) view.findViewById(R.id.ratingText1);
		viewHolder.movieRatingText2 = (TextView) view.findViewById(R.id.ratingText2);
		viewHolder.theatresScheduleContainer = (LinearLayout) view.findViewById(R.id.theatresScheduleContainer);
		// The poster and original title share one listener with the theatre rows, and their Movie
		// tags are set at the end of setupView.
		viewHolder.movieImage.setOnClickListener(this);
		viewHolder.movieOriginalTitleText.setOnClickListener(this);
		
		view.setTag(viewHolder);
		return view;
	}

	protected void setupView(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		TheatreSchedule theaterSchedule = getItem(position);
		// The movie comes from the page's map by the schedule's movie_id, and the id is copied
		// onto it so that onClick can report it through onMovieClicked.
		Movie movie = theatresSchedulePage.movies_map.get(theaterSchedule.movie_id);
		movie.id = theaterSchedule.movie_id;
		
		holder.movieImage.setImageBitmap(null);
		WebImageLoader.getInstance().loadImage(movie.poster_url, holder.movieImage);
		// Premiere takes precedence over preview, and the IMAX icon is used only for movies that
		// are neither; any other movie clears the icon so a recycled row loses the old one.
		if (movie.movie_type.equals(Movie.TYPE_PREMIERE)) {
			holder.movieCategoryImage.setImageResource(R.drawable.icon_premiera);
		}
		else if (movie.movie_type.equals(Movie.TYPE_PREVIEW)) {
			holder.movieCategoryImage.setImageResource(R.drawable.icon_avanpremiera);
		}
		else {
			if (movie.movie_format.equals(Movie.SCREEN_FORMAT_IMAX)) {
				holder.movieCategoryImage.setImageResource(R.drawable.icon_imax);
			}
			else {
				holder.movieCategoryImage.setImageDrawable(null);
			}
		}
		
		holder.movieOriginalTitleText.setText(movie.original_title);
		holder.movieTitleYearText.setText(movie.title + " (" + movie.year + ")");
		// The directors, cast and genre lines are joined into one text view, separated by
		// newlines.
		holder.movieDirectorsCastGenreText.setText(context.getString(R.string.directors, movie.directors_preview_text)
				+ "\n" + context.getString(R.string.cast_text, movie.cast_preview_text)
				+ "\n"  + context.getString(R.string.genre, movie.genre));
		holder.movieRatingText1.setText(Movie.getRatingText(movie.rating));
		holder.movieRatingText2.setText(context.getString(R.string.movie_rating_part2,
				Movie.getRatingText(movie.rating_imdb)));
		
		// The theatre sublist is rebuilt from scratch on each bind, since a recycled row still
		// holds the theatre rows of its previous movie.
		holder.theatresScheduleContainer.removeAllViews();
		// Under a filter, only the matching theatre's rows are added; the theatre name is looked
		// up in the page's theatre map by id.
		for (MovieSchedule movieDaySchedule : theaterSchedule.movie_schedule) {
			if ((filterTheatreId == null) || (filterTheatreId.equals(movieDaySchedule.theatre_id))) {
				String theatreName = theatresSchedulePage.theatres_map.get(movieDaySchedule.theatre_id).name;
				View theatreScheduleView = layoutInflater.inflate(
						R.layout.theatre_schedule_booking_list_item, holder.theatresScheduleContainer, false);
				TextView theatreNameText = (TextView) theatreScheduleView.findViewById(R.id.theatreNameText);
				TextView hoursText = (TextView) theatreScheduleView.findViewById(R.id.hoursText);
				theatreNameText.setText(theatreName);
				hoursText.setText(movieDaySchedule.hours);
				
				holder.theatresScheduleContainer.addView(theatreScheduleView);
				// The tag lets onClick report this movie together with this row's theatre.
				theatreScheduleView.setTag(new MovieTheatreId(movie, movieDaySchedule.theatre_id));
				theatreScheduleView.setOnClickListener(this);
				
				// A 1 dp separator follows every theatre row, so n theatre rows leave 2n children
				// before the last one is removed.
				View separatorView = new View(context);
				separatorView.setBackgroundColor(context.getResources().getColor(R.color.content_line_separator));
				holder.theatresScheduleContainer.addView(separatorView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, oneDpInPixels));
			}
		}
		// drop the trailing separator
		int childrenCount = holder.theatresScheduleContainer.getChildCount();
		// For example, three theatre rows give six children, and removing index 5 leaves five:
		// three rows and two separators between them.
		if (childrenCount > 0) {
			holder.theatresScheduleContainer.removeViewAt(childrenCount - 1);
		}
		holder.movieImage.setTag(movie);
		holder.movieOriginalTitleText.setTag(movie);
	}

	@Override
	public void onClick(View v) {
		if (scheduleListListener != null) {
			Object tag = v.getTag();
			// A Movie tag comes from the poster or the original title; any other tag is expected
			// to be the MovieTheatreId of a theatre row.
			if (tag instanceof Movie) {
				scheduleListListener.onMovieClicked(((Movie) tag).id);
			}
			else {
				MovieTheatreId movieTheatreId = (MovieTheatreId) tag;
				scheduleListListener.onTheatreScheduleClicked(movieTheatreId.movie, movieTheatreId.theatreId);
			}
		}
	}

}
