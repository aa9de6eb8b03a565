package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.TVChannel;

/**
 * The TV channels menu: logo, name and a favourite checkbox per channel, in the list's order.
 */
public class TVChannelsListAdapter extends BaseAdapter {

	private ArrayList<TVChannel> channels;
	private LayoutInflater layoutInflater;
	private View.OnClickListener favouriteClickListener;

	/**
	 * favouriteClickListener gets the clicks of the favourite checkboxes, each tagged with its
	 * TVChannel.
	 */
	public TVChannelsListAdapter(ArrayList<TVChannel> channels, Context context, View.OnClickListener favouriteClickListener) {
		this.channels = channels;
		this.favouriteClickListener = favouriteClickListener;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public TVChannel getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.tv_channels_list_item, parent, false);
			viewHolder.channelLogo = (ImageView) convertView.findViewById(R.id.channelLogo);
			viewHolder.channelText = (TextView) convertView.findViewById(R.id.channelText);
			viewHolder.favoriteCheckBox = (CheckBox) convertView.findViewById(R.id.favoriteCheckBox);
			// The channel is read from the checkbox tag at click time.
			viewHolder.favoriteCheckBox.setOnClickListener(favouriteClickListener);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TVChannel channel = getItem(position);

		// The recycled logo is cleared so the previous channel's logo isn't shown while this one
		// loads.
		viewHolder.channelLogo.setImageDrawable(null);
		WebImageLoader.getInstance().loadImage(channel.logo_url_small, viewHolder.channelLogo);
		viewHolder.channelText.setText(channel.name);
		viewHolder.favoriteCheckBox.setChecked(channel.isFavorite);
		viewHolder.favoriteCheckBox.setTag(channel);

		return convertView;
	}

	private static class ViewHolder {
		private ImageView channelLogo;
		private TextView channelText;
		private CheckBox favoriteCheckBox;
	}
}
