/*
 * Gallery link and preview image URLs, attached to movies and actors.
 */
package ro.ixvibex.tablet.model.json;

public class Gallery extends IxvibexData {
	
	public String url;
	public String[] gallery_preview_images;
	
}
