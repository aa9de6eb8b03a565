/*
 * Builds child rows for an expandable list of actors grouped in GroupItem objects, taking the
 * inflater and getChild from GroupItemExpandableListAdapter. Each row shows the actor's image
 * loaded by WebImageLoader, the name and the role name. Rows are reused through a holder stored in
 * the view tag.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.GroupItem;
import ro.ixvibex.tablet.model.json.Actor;

public class MovieCrewExpandableListAdapter extends GroupItemExpandableListAdapter<Actor> {

	public MovieCrewExpandableListAdapter(Context context, ArrayList<GroupItem<Actor>> groups) {
		super(context, groups);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ActorViewHolder actorViewHolder;
				
        // View holder pattern
        if (convertView == null) {
        	// Only new rows are inflated and searched for their subviews. Recycled rows reuse the
        	// holder from their tag.
        	convertView = inflater.inflate(R.layout.dialog_expandable_list_actor_item_view, parent, false);
        	actorViewHolder = new ActorViewHolder();
        	actorViewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
        	actorViewHolder.nameText = (TextView)convertView.findViewById(R.id.nameText);
        	actorViewHolder.roleText = (TextView)convertView.findViewById(R.id.roleText);
            convertView.setTag(actorViewHolder);
        } else {
        	actorViewHolder = (ActorViewHolder)convertView.getTag();
        }
        
        Actor actor = getChild(groupPosition, childPosition);
        // Clearing the image before loading stops a recycled row from showing the previous actor's
        // picture while the new one loads.
        actorViewHolder.imageView.setImageDrawable(null);
        WebImageLoader.getInstance().loadImage(actor.image_url, actorViewHolder.imageView);
		actorViewHolder.nameText.setText(actor.name);
		actorViewHolder.roleText.setText(actor.role_name);
		
		return convertView;
	}
	
	
	/**
	 * Caches a row's image and text views so recycled rows skip findViewById.
	 */
	private static class ActorViewHolder {
        private ImageView imageView;
        private TextView nameText;
        private TextView roleText;
    }
	
}
