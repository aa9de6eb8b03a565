/*
 * Backs an expandable list with a caller-given list of GroupItem, each group's rows coming from
 * its children array. Group rows are TextViews showing the group name, with an optional up or down
 * arrow on the right. Child rows are made by the subclasses. Ids are plain positions, so they are
 * not reported as stable.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.GroupItem;

/**
 * One group per GroupItem, headed by its name, with its children below. Subclasses make the child
 * views.
 */
public abstract class GroupItemExpandableListAdapter<ChildType> extends BaseExpandableListAdapter {

	/**
	 * Protected so that subclasses can inflate their child views with the same inflater.
	 */
	protected LayoutInflater inflater;
	/**
	 * The caller's list itself is stored, not a copy, so changes made to it show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<GroupItem<ChildType>> groups;
	private boolean showExpandCollapseIcon = true;

	public GroupItemExpandableListAdapter(Context context, ArrayList<GroupItem<ChildType>> groups) {
		inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	/**
	 * Shown by default; hidden for lists whose groups stay expanded.
	 */
	public void setShowExpandCollapseIcon(boolean show) {
		showExpandCollapseIcon = show;
		// Redraws the group rows already on screen, so they gain or lose the arrow at once.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// a group parsed without its list has no children
		ChildType[] children = getGroup(groupPosition).children;
		return children == null ? 0 : children.length;
	}

	@Override
	public GroupItem<ChildType> getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public ChildType getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).children[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and shift when groups are reordered, which is why hasStableIds returns
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The group layout's root must be a TextView, because a recycled row is cast straight back
		// to one.
		TextView groupNameText = (TextView) convertView;
		if (groupNameText == null) {
			groupNameText = (TextView) inflater.inflate(R.layout.dialog_expandable_list_group_view, parent, false);
		}
		groupNameText.setText(getGroup(groupPosition).name);
		// Icon 0 clears the drawable, so a recycled row that showed an arrow loses it when icons
		// are hidden.
		int icon = 0;
		if (showExpandCollapseIcon) {
			icon = isExpanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float;
		}
		groupNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
		return groupNameText;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// child clicks open the actor or movie
		return true;
	}
}
