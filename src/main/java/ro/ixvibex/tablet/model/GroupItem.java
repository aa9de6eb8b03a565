package ro.ixvibex.tablet.model;

/**
 * Class providing information about an item in a list. An item can contain both nested items and text information.
 * 
 */
public class GroupItem<ChildType> {
    
    /** Item name */
    public String name;
    
    /** list of information associated with this item (actor/movie, actor info, movie info) */
    public ChildType[] children;
    
    /**
     * Constructor
     * 
     * @param name
     * @param children
     */
    public GroupItem(String name, ChildType[] children) {
	// The children array is stored as given, not copied.
	this.name = name;
	this.children = children;
    }
}
