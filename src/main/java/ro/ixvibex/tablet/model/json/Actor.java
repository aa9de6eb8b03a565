/*
 * Actor profile data: identity and biography text, a text rating, the user's own vote as a
 * UserRating, and nested best movies, filmography groups, awards preview and gallery.
 */
package ro.ixvibex.tablet.model.json;

/**
 * rating is text. The IxvibexData helpers treat empty, "-", "0" and "0.0" as no rating.
 */
public class Actor extends IxvibexData {
	
	public String id;
	public String name;
	public String realname;
	public String birth_date;
	public String birth_place;
	public String star_sign;
	public String height;
	public String hight_school;
	public String university;
	public String rating;
	public String biography;
	public String biography_lead;
	public String image_url;
	
	public String occupation;
	public String role_name;
	/**
	 * The rating dialog treats a null vote or a value of 0 as no vote.
	 */
	public UserRating user_vote;
	
	public Movie[] best_movies;
	public FilmographyItem[] filmography;
	public String awards_preview;
	public Gallery gallery;
}
