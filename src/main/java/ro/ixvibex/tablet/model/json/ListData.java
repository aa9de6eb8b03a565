/*
 * Base for paged lists; pagination holds the next page reference.
 */
package ro.ixvibex.tablet.model.json;

public class ListData extends IxvibexData{

	public PaginationData pagination;
}
