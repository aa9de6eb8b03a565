/*
 * Gallery page exposing its items through IGalleryData: a title, a count and full and thumbnail
 * URLs by position.
 */
package ro.ixvibex.tablet.model.json;

import ro.ixvibex.mobile.phone.model.json.IGalleryData;

public class GalleryPage extends Page implements IGalleryData {

	public String title;
	public Actor actor;
	public Movie movie;
	public GalleryItem[] results;
	
    @Override public String getTitle() {
	return title;
    }

    @Override public int getCount() {
	// A null results array counts as zero items.
	return results == null ? 0 : results.length;
    }

    @Override public String getImageUrl(int position) {
	// Position must be below getCount().
	return results[position].url;
    }

    @Override public String getThumbImageUrl(int position) {
	return results[position].thumb;
    }

    public static class GalleryItem extends IxvibexData {
		public String url;
		public String thumb;
	}

	
}
