/*
 * Movie awards grouped into named collections, each giving a category, category info and a winner
 * flag.
 */
package ro.ixvibex.tablet.model.json;

public class MovieAwardsPage extends IxvibexData {
	
	public AwardsCollection[] awards;

	public static class AwardsCollection extends IxvibexData {
	    public String name;
	    public MovieAward[] list;
	}
	
	public static class MovieAward extends IxvibexData {
	    public String category;
	    public String category_info;
	    public boolean winner;
	}
}
