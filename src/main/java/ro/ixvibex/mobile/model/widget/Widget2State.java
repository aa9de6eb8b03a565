/*
 * Serializable widget state holding the selected item, the last refresh time in milliseconds and
 * an enabled flag.
 */
package ro.ixvibex.mobile.model.widget;

import java.io.Serializable;

public class Widget2State implements Serializable {

	private static final long serialVersionUID = 5L;
	
	public int selectedItemIndex = 0;
	public long lastRefreshTimestampInMillis = 0;
	public boolean enabled = false;
	
	
	public static final String FILE_NAME = "Widget2State.dat";
	
	
	
}
