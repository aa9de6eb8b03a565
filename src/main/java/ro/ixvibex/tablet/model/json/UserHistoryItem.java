/*
 * Holds one history entry, which refers to an actor and a movie.
 */
package ro.ixvibex.tablet.model.json;

public class UserHistoryItem extends IxvibexData {
	public Actor actor;
	public Movie movie;
}
