/*
 * Gallery model parsed from JSON that exposes its results through IGalleryData. A null results
 * array reads as an empty gallery.
 */
package ro.ixvibex.mobile.phone.model.json;

import java.io.Serializable;

import ro.zenvetia.android.model.json.JSONParsable;

public class GalleryData implements JSONParsable, IGalleryData, Serializable {
	private static final long serialVersionUID = 1L;
	
	public String title;
	public GalleryItem[] results;
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public int getCount() {
		return results == null ? 0 : results.length;
	}

	/**
	 * There are no bounds or null checks: position must be below getCount(), and a null item
	 * throws. The same holds for getThumbImageUrl.
	 */
	@Override
	public String getImageUrl(int position) {
		return results[position].url;
	}

	@Override
	public String getThumbImageUrl(int position) {
		return results[position].thumb;
	}
	
	public static class GalleryItem implements JSONParsable, Serializable {
		private static final long serialVersionUID = 1L;
		
		public String thumb, url;
	}
}
