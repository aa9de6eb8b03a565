/*
 * Lists actors followed by movies in one adapter of related items. Every row uses one layout
 * chosen by movieViewType: the trailer layout has only an image and main text, and the other
 * layout adds two detail lines. getView inflates through createView only when no recycled row is
 * given, and it always rebinds through setupView. setupView fills the image, the name or title,
 * and details that depend on the actor and movie view types.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.Movie;

public class RelatedItemsAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	/**
	 * Actors occupy positions 0 to actorsSize - 1, and movies follow.
	 */
	private Actor[] actors;
	private ActorViewType actorViewType;
    private Movie[] movies;
    private MovieViewType movieViewType;
	
	/**
	 * Array lengths cached at construction, 0 for a null array; the arrays are not replaced
	 * afterwards.
	 */
	private int actorsSize;
	private int moviesSize;
	
	public enum ActorViewType {NAME_ONLY, NAME_AND_ROLE_NAME}
	public enum MovieViewType {TITLE_ONLY, TRAILER, BOX_OFFICE, TITLE_AND_ROLE_NAME}
	
	public RelatedItemsAdapter(Context context, Actor[] actors, ActorViewType actorViewType, Movie[] movies, MovieViewType movieViewType) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.actors = actors;
		this.actorViewType = actorViewType;
		this.movies = movies;
		this.movieViewType = movieViewType;
		actorsSize = actors == null ? 0 : actors.length;
		moviesSize = movies == null ? 0 : movies.length;
	}
    
    public MovieViewType getMovieViewType() {
		return movieViewType;
	}
	
	@Override
	public int getCount() {
		return actorsSize + moviesSize;
	}

	@Override
	public Object getItem(int position) {
		// Example: 2 actors and 3 movies give 5 rows, and position 3 returns movies[1].
		return position < actorsSize ? actors[position] : movies[position - actorsSize];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = createView(parent, position);
		}
		
		setupView(convertView, position);
		
		return convertView;
	}
	
	/**
	 * Actor rows also use a MovieViewHolder. Its detail fields stay null in trailer mode, so every
	 * later use of them is guarded by the same TRAILER check. The adapter reports a single view
	 * type, so any recycled row fits any position.
	 */
	protected View createView(ViewGroup parent, int position) {
		View view;
		if(movieViewType != MovieViewType.TRAILER) {
			view = layoutInflater.inflate(R.layout.related_item_view, null);
		} else {
			view = layoutInflater.inflate(R.layout.related_movie_trailer_view, null);
		}
		
		MovieViewHolder viewHolder = new MovieViewHolder();
		viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
		viewHolder.mainTextView = (TextView) view.findViewById(R.id.mainTextView);
		if(movieViewType != MovieViewType.TRAILER) {
			viewHolder.details1TextView = (TextView) view.findViewById(R.id.details1TextView);
			viewHolder.details2TextView = (TextView) view.findViewById(R.id.details2TextView);
		}
		view.setTag(viewHolder);

		return view;
	}

	protected void setupView(View view, int position) {
		MovieViewHolder viewHolder = (MovieViewHolder) view.getTag();
		// A recycled row keeps nothing of the row it showed before: its details and box-office
		// icon are cleared first.
		if(movieViewType != MovieViewType.TRAILER) {
			viewHolder.details1TextView.setText(null);
			viewHolder.details2TextView.setText(null);
			viewHolder.details2TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		Object item = getItem(position);
		if(item instanceof Actor) {
			// Actors come first, so here the position indexes the actors array directly.
			Actor actor = actors[position];
			
			viewHolder.imageView.setImageDrawable(null);
			WebImageLoader.getInstance().loadImage(actor.image_url, viewHolder.imageView);
		
			viewHolder.mainTextView.setText(actor.name);
			if(actorViewType == ActorViewType.NAME_AND_ROLE_NAME && movieViewType != MovieViewType.TRAILER) {
				// A missing role name becomes a single space.
				viewHolder.details1TextView.setText(StringUtils.isEmptyOrNull(actor.role_name) ? " " : actor.role_name);
			}
		} else if(item instanceof Movie) {
			Movie movie = (Movie)item;
			// Trailer mode shows the trailer screen image instead of the poster.
			String url = movieViewType == MovieViewType.TRAILER ? 
					movie.trailer_screen_url : movie.poster_url;
			
			viewHolder.imageView.setImageDrawable(null);
			WebImageLoader.getInstance().loadImage(url, viewHolder.imageView);
		
			viewHolder.mainTextView.setText(movie.title);
			
			if(movieViewType == MovieViewType.BOX_OFFICE) {
				// The rank is position + 1, so position 0 shows "1.".
				viewHolder.details1TextView.setText(String.valueOf(position + 1) + ".");
				viewHolder.details2TextView.setText(movie.gross);
				int drawableId;
		        // An unknown week_change value maps to 0, which leaves no icon.
		        switch(movie.week_change) {
		        case Movie.WEEK_CHANGE_NEW_ENTRY: drawableId = R.drawable.boxoffice_new_entry; break;
		        case Movie.WEEK_CHANGE_UP: drawableId = R.drawable.boxoffice_up; break;
		        case Movie.WEEK_CHANGE_DOWN: drawableId = R.drawable.boxoffice_down; break;
		        default: drawableId = 0; break;
		        }
		        viewHolder.details2TextView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			} else if(movieViewType == MovieViewType.TITLE_AND_ROLE_NAME) {
				viewHolder.details1TextView.setText(movie.role);
			}
			
			// Any movie row still without details text, as in TITLE_ONLY mode or with an empty
			// role, gets a single space.
			if(movieViewType != MovieViewType.TRAILER 
					&& viewHolder.details1TextView.getText().length() == 0) {
				viewHolder.details1TextView.setText(" ");
			}
		}
	}
	
	private static class MovieViewHolder {
		private ImageView imageView;
		private TextView  mainTextView;
		private TextView  details1TextView;
		private TextView  details2TextView;
	}

}
