/*
 * Holds the next page reference as text for paged lists.
 */
package ro.ixvibex.tablet.model.json;

public class PaginationData extends IxvibexData {
	
	public String next_page;
}
