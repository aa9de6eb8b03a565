/*
 * Read-only, position-indexed view of a titled list of images and their thumbnails.
 */
package ro.ixvibex.mobile.phone.model.json;

public interface IGalleryData {
	String getTitle();
	int getCount();
	String getImageUrl(int position);
	String getThumbImageUrl(int position);
}
