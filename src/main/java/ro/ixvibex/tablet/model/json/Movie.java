package ro.ixvibex.tablet.model.json;

import java.util.HashMap;

public class Movie extends IxvibexData {
    
    /** Movie type: preview */
    public static final String TYPE_PREVIEW = "avanpremiera";
    
    /** Movie type: premiere */
    public static final String TYPE_PREMIERE = "premiera";
    
    /** Movie format: IMAX */
    public static final String SCREEN_FORMAT_IMAX = "IMAX";
    
    /**
     * Values of week_change.
     */
    public static final int WEEK_CHANGE_NEW_ENTRY = 1;
    public static final int WEEK_CHANGE_UP = 2;
    public static final int WEEK_CHANGE_DOWN = 3;
    
    public String id;
    public String title;
    public String role;
    public String year;
    public String original_title;
    /**
     * Ratings are text; read them through the IxvibexData helpers, which treat "-" or "0" as
     * empty.
     */
    public String rating;
    public String rating_imdb;
    public String critic_rating;
    public int review_number;
    /**
     * A value of 0 means the user has not voted.
     */
    public UserRating user_vote;
    public boolean user_vote_enabled;
    /** The user vote as text */
    public String user_vote_value;
    public String genre;
    public String poster_url;
    public String duration;
    public String directors_preview_text;
    public String cast_preview_text;
    public String release_date_romania;
    public String gross;
    public String movie_type;
    public String movie_format;
    public int week_change;
    public String storyline;
    public String storyline_lead;
    public String trailer_screen_url;
    public String trailer_url;
    
    public Gallery gallery;
    public TheatreSchedulePreview[] theatre_schedule;
    public HashMap<String, MovieUserDataItem> movie_user_links;
    public TvShowAlarmData[] tv_schedule;
    
    /** The movie cast */
    public Actor[] cast;
    /** Preview of the movie cast */
    public Actor[] cast_preview;
    /** Who handles the technical part of the movie */
    public Actor[] crew;
    /** Who write the script */
    public Actor[] writers;
    /** Who directed the movie */
    public Actor[] directors;
    /** Written description of awards*/
    public String awards_preview;
    
}
