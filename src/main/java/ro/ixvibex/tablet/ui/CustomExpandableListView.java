/*
 * An ExpandableListView whose groups can't be collapsed through collapseGroup, so once a group is
 * expanded it stays open.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView {
	
	public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomExpandableListView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExpandableListView (Context context) {
        super(context);
    }

    /**
     * Returns false without calling the superclass, so no collapse happens and callers are told
     * the group's state did not change.
     */
    @Override
    public boolean collapseGroup(int groupPos) {
    	// disabled
        return false;
    }

}
