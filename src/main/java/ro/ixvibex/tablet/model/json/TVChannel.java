/*
 * Describes one TV channel and keeps the favourite channel ids in a string set in
 * SharedPreferences. Add and remove first check and flip the in-memory isFavorite flag, then
 * rewrite the stored set only when it actually has to change. The stored set is never edited in
 * place: each write builds a new HashSet and commits it under the same preference key.
 */
package ro.ixvibex.tablet.model.json;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import ro.ixvibex.tablet.R;

public class TVChannel extends IxvibexData {
	public String id;
	public String name;
	public String logo_url;
	public String logo_url_small;
	
	/**
	 * Transient, so it is not serialized; it mirrors whether the id is in the stored favourites
	 * set.
	 */
	public transient boolean isFavorite;
	
	public static Set<String> getFavouriteTVChannels(SharedPreferences prefs, Context context) {
		// Returns null when nothing has been stored under the key yet, so callers must handle
		// null.
		return prefs.getStringSet(context.getString(R.string.tvChannelsPreferenceKey), null);
	}
	
	public static void addFavouriteTVChannel(TVChannel channel, SharedPreferences prefs, Context context) {
		// Adding is skipped when the flag is already set; otherwise the flag is set even if the id
		// is already stored and no write follows.
		if (!channel.isFavorite) {
			channel.isFavorite = true;
			Set<String> crtFavourites = getFavouriteTVChannels(prefs, context);
			if (crtFavourites == null || !crtFavourites.contains(channel.id)) {
				// Copies into a new set, because the SharedPreferences contract forbids modifying
				// the set that getStringSet returns.
				HashSet<String> newFavourites = new HashSet<String>();
				if (crtFavourites != null) {
					newFavourites.addAll(crtFavourites);
				}
				newFavourites.add(channel.id);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putStringSet(context.getString(R.string.tvChannelsPreferenceKey), newFavourites);
				// commit writes synchronously, so the new set is stored before the method returns.
				editor.commit();
			}
		}
	}
	
	public static void removeFavouriteTVChannel(TVChannel channel, SharedPreferences prefs, Context context) {
		if (channel.isFavorite) {
			channel.isFavorite = false;
			Set<String> crtFavourites = getFavouriteTVChannels(prefs, context);
			if (crtFavourites != null && crtFavourites.contains(channel.id)) {
				// Copies the stored set before removing the id, for the same reason as when
				// adding.
				HashSet<String> newFavourites = new HashSet<String>(crtFavourites);
				newFavourites.remove(channel.id);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putStringSet(context.getString(R.string.tvChannelsPreferenceKey), newFavourites);
				editor.commit();
			}
		}
	}
}
