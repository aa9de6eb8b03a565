package ro.ixvibex.tablet.model.json;

/**
 * Movies grouped under one role, such as actor.
 */
public class FilmographyItem extends IxvibexData{
	
	/** eg: "Actor" */
	public String role;
    
    /** Movies list */
    public Movie[] movies;
}
