package ro.ixvibex.tablet.model.json;

/**
 * Shared fields of a scheduled TV show. The class is abstract, so only subclasses are created.
 */
public abstract class AbstractTVScheduledShow extends IxvibexData {
    
    /** The time when the tv show starts */
    public int time;
    
    /** The movie id */
    public String movie_id;
    
    /** The show id */
    public String show_id;

}
