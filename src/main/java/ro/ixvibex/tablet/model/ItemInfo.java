package ro.ixvibex.tablet.model;

import android.text.Spanned;

/**
 * Information about a text which will be displayed in a list. The information can be about movie information on other
 * data to be displayed in the list.
 * 
 */
public class ItemInfo {
    
    /** Text information */
    public Spanned text;
    
    /** Type of info */
    public InfoType infoType;
    
    /** Whether the item should be clickable (e.g. if the item is a link for other data, or just some text) */
    public boolean clickable;
    
    /** Whether a separator should be displayed below the item */
    public boolean hasSeparator;
    
    /**
     * Constructor
     * 
     * @param text text of the item
     */
    public ItemInfo(Spanned text) {
	// With no type the item is not clickable.
	this(text, null);
    }
    
    /**
     * Constructor
     * 
     * @param text text of the item
     * @param infoType type of the item
     */
    public ItemInfo(Spanned text, InfoType infoType) {
	this.text = text;
	this.infoType = infoType;
	// clickable is true exactly when infoType is set. hasSeparator stays false unless changed
	// later.
	if (infoType == null) {
	    clickable = false;
	} else {
	    clickable = true;
	}
    }
    
    /**
     * Type of the info
     * 
     */
    public static enum InfoType {
	ACTOR_AWARDS, MOVIE_DIRECTORS, MOVIE_CAST, MOVIE_AWARDS, MOVIE_CRITICS_REVIEW, MOVIE_USER_REVIEWS
    }
}
