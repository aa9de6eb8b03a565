/*
 * Actor awards grouped into named collections, each listing awards with year, movie, category and
 * a winner flag.
 */
package ro.ixvibex.tablet.model.json;

public class ActorAwardsPage extends IxvibexData {
	
	public AwardsCollection[] awards;

	public static class AwardsCollection extends IxvibexData {
	    public String name;
	    public ActorAward[] list;
	}
	
	public static class ActorAward extends IxvibexData {
	    public String year;
	    public String movie_name;
	    public String category;
	    public boolean winner;
	}
}
