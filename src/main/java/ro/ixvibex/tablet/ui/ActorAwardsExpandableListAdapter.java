/*
 * Draws the child rows of an expandable list of actor awards, grouped by GroupItem in the base
 * adapter. Each row inflates once and keeps its two text views in a holder stored as the view tag,
 * so recycled rows skip the view lookups. The award line comes from a string resource formatted
 * with year, category and movie name and read as HTML. The result line shows either a winner text
 * with a prize icon or a nominee text with no icon.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.GroupItem;
import ro.ixvibex.tablet.model.json.ActorAwardsPage;

public class ActorAwardsExpandableListAdapter extends GroupItemExpandableListAdapter<ActorAwardsPage.ActorAward> {
	/**
	 * Cached from the context in the constructor, so each row reads strings without looking up the
	 * resources again.
	 */
	private Resources resources;

	public ActorAwardsExpandableListAdapter(Context context, ArrayList<GroupItem<ActorAwardsPage.ActorAward>> groups) {
		super(context, groups);
		
		resources = context.getResources();
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ActorAwardViewHolder viewHolder;
		// A null convertView means no row can be recycled, so one is inflated and its holder
		// attached; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_expandable_list_award_item_view, parent, false);
			viewHolder = new ActorAwardViewHolder();
			
			viewHolder.awardText = (TextView)convertView.findViewById(R.id.awardText);
			viewHolder.resultText = (TextView)convertView.findViewById(R.id.resultText);
			
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ActorAwardViewHolder)convertView.getTag();
		}
		
		ActorAwardsPage.ActorAward actorAward = getChild(groupPosition, childPosition);
		// The formatted resource string is parsed as HTML, so markup in the resource or in the
		// award fields is rendered, not shown as text.
		viewHolder.awardText.setText(Html.fromHtml(resources.getString(R.string.actor_award_text, 
				actorAward.year, actorAward.category, actorAward.movie_name)));
		
		if (actorAward.winner) {
			viewHolder.resultText.setText(resources.getString(R.string.award_winner));
			viewHolder.resultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_prize, 0, 0, 0);
		}
		else {
			viewHolder.resultText.setText(resources.getString(R.string.award_nominee));
			// Clears the icon explicitly, because a recycled row may still carry the prize icon
			// from a winner row.
			viewHolder.resultText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		return convertView;
	}
	
	private static class ActorAwardViewHolder {
		private TextView awardText;
		private TextView resultText;
	}
}
