/*
 * Page with news that carries one actor's data.
 */
package ro.ixvibex.tablet.model.json;

public class ActorPage extends PageWithNews {

	public Actor actor;
}
