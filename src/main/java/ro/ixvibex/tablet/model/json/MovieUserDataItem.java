package ro.ixvibex.tablet.model.json;

public class MovieUserDataItem extends IxvibexData{
	
    /** User marked a movie as wish-listed */
    public static final String WISHLIST_ACTION = "expected";
    
    /** User marked a movie as viewed */
    public static final String SEEN_ACTION = "view";
    
    /** User marked a movie as favorite */
    public static final String FAVORITE_ACTION = "favorite";
    
    /** User marked a movie as owned */
    public static final String OWNED_ACTION = "own";
    
    /** All actions defined by the above attributes */
    public static final String[] DATA_TYPE_ACTIONS = { WISHLIST_ACTION, SEEN_ACTION, FAVORITE_ACTION, OWNED_ACTION };
    
    /** Total number of users in an action (wish-listed, viewed, favorite, owned) */
    public String all_users_count;
    
    /** User action status on a movie */
    public int current_user_status;
	
	public boolean disabled;
}
