/*
 * Pages through an array of movies in a ViewPager, inflating a new view for a page in
 * instantiateItem and removing it in destroyItem, so page views are not recycled. Each page shows
 * a poster, an optional trailer screenshot and play button, the title and a combined rating text.
 * Taps on the poster or play button go to an optional OnMovieItemClickListener. No pager state is
 * saved or restored.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Movie;

public class HomeMoviesPagerAdapter extends PagerAdapter {

	private Movie[] movies;
	/**
	 * Optional and may be set at any time. The click handler reads it when a tap happens, not when
	 * the page is built.
	 */
	private OnMovieItemClickListener onMovieItemClickListener;
	private LayoutInflater layoutInflater;
	private Resources resources;
	
	public HomeMoviesPagerAdapter(Context context, Movie[] movies) {
		this.movies = movies;
		this.resources = context.getResources();
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setOnMovieItemClickListener(OnMovieItemClickListener onMovieItemClickListener) {
		this.onMovieItemClickListener = onMovieItemClickListener;
	}
	
	@Override
	public int getCount() {
		// A null array gives zero pages instead of failing on length.
		return movies == null ? 0 : movies.length;
	}
	
	@Override
	public void startUpdate(View container) {
		
	}
	
	/**
	 * The page view itself is the key object returned to the pager, which is why isViewFromObject
	 * compares by identity.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
        Log.d(getClass().getSimpleName(), "instantiateItem: " + position);
		
		View view = createView((ViewPager)container, position);
        ((ViewPager)container).addView(view);
        
        return view;
    }
	
	@Override
	public void destroyItem(View container, int position, Object object) {
        // object is the view that instantiateItem returned, so it can be removed from the pager
        // directly.
        View view = (View)object;
        ((ViewPager)container).removeView(view);
    }
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	
	
	/**
	 * Builds one page and wires it to the movie at this position. The listener captures that
	 * movie, so a later tap reports the movie the page was built for.
	 */
	private View createView(ViewGroup container, int position) {
		final Movie movie = movies[position];
		View view = layoutInflater.inflate(R.layout.homepage_top_movie, container, false);
		
		ImageView posterImageView = (ImageView)view.findViewById(R.id.posterImageView);
		ImageView trailerScreenshotImageView = (ImageView)view.findViewById(R.id.trailerScreenshotImageView);
		ImageView trailerPlayImageView = (ImageView)view.findViewById(R.id.trailerPlayImageView);
		TextView titleText = (TextView)view.findViewById(R.id.titleText);
		TextView ratingText = (TextView)view.findViewById(R.id.ratingText);
		
		// Set view listener
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onMovieItemClickListener != null) {
					// Identity checks against the two views this listener is attached to. The
					// poster always has it; the play button has it only when a trailer URL exists.
					if (v == posterImageView) {
						onMovieItemClickListener.onMoviePosterClick(movie);
					} else if (v == trailerPlayImageView) {
						onMovieItemClickListener.onMovieTrailerClick(movie);
					}
				}
			}
		};
		
		posterImageView.setOnClickListener(onClickListener);
		
		// Set trailer play image and listener
		if (!StringUtils.isEmptyOrNull(movie.trailer_url)) {
			trailerPlayImageView.setOnClickListener(onClickListener);
		} else {
			trailerPlayImageView.setVisibility(View.INVISIBLE);
		}
		
		// Load poster image
		Log.d(getClass().getSimpleName(), "Load homescreen image: " + movie.poster_url);
		WebImageLoader.getInstance().loadImage(movie.poster_url, posterImageView);
		
		// Load trailer screenshot image
		if (!StringUtils.isEmptyOrNull(movie.trailer_screen_url)) {
			WebImageLoader.getInstance().loadImage(movie.trailer_screen_url, trailerScreenshotImageView);
		} else {
			trailerScreenshotImageView.setVisibility(View.INVISIBLE);
		}
		
		// Set texts
		titleText.setText(movie.title);
		// Both ratings are formatted by Movie.getRatingText and passed into
		// movie_rating_with_imdb: rating first, then rating_imdb.
		ratingText.setText(resources.getString(R.string.movie_rating_with_imdb, 
				Movie.getRatingText(movie.rating), Movie.getRatingText(movie.rating_imdb)));
        	
		return view;
	}
	
	
	/**
	 * Receives taps on a page, always with the Movie that page was built for.
	 */
	public interface OnMovieItemClickListener {
		public void onMoviePosterClick(Movie movie);
		public void onMovieTrailerClick(Movie movie);
	}

}
