/*
 * Supplies child rows for an expandable list of movie awards grouped in GroupItem objects. The
 * inflater and getChild come from GroupItemExpandableListAdapter. Each row shows the award
 * category with its info as HTML, plus a result line that marks winners with a prize icon and
 * everyone else as a nominee.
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
import ro.ixvibex.tablet.model.json.MovieAwardsPage;

public class MovieAwardsExpandableListAdapter extends GroupItemExpandableListAdapter<MovieAwardsPage.MovieAward> {

	private Resources resources;
	
	public MovieAwardsExpandableListAdapter(Context context, ArrayList<GroupItem<MovieAwardsPage.MovieAward>> groups) {
		super(context, groups);
		this.resources = context.getResources();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MovieAwardViewHolder viewHolder;
				
        // View holder pattern
        if (convertView == null) {
        	// A row is inflated only when no recycled one is passed in, and its text views are
        	// looked up once and kept in the tag.
        	convertView = inflater.inflate(R.layout.dialog_expandable_list_award_item_view, parent, false);
        	viewHolder = new MovieAwardViewHolder();
        	viewHolder.awardText = (TextView)convertView.findViewById(R.id.awardText);
        	viewHolder.resultText = (TextView)convertView.findViewById(R.id.resultText);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (MovieAwardViewHolder)convertView.getTag();
        }
        
        MovieAwardsPage.MovieAward movieAward = getChild(groupPosition, childPosition);
        	
    	// Set texts
        viewHolder.awardText.setText(Html.fromHtml(resources.getString(R.string.movie_award_text, movieAward.category, movieAward.category_info)));

        // Set award result text and image
        if (movieAward.winner) {
        	viewHolder.resultText.setText(resources.getString(R.string.award_winner));
        	viewHolder.resultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_prize, 0, 0, 0);
        } else {
        	viewHolder.resultText.setText(resources.getString(R.string.award_nominee));
        	viewHolder.resultText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        
		return convertView;
	}
	
	
	/**
	 * Caches a row's two text views so recycled rows skip findViewById.
	 */
	private static class MovieAwardViewHolder {
        private TextView awardText;
        private TextView resultText;
    }
	
}
