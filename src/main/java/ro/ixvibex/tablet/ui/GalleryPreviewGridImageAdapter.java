/*
 * Fills a grid with at most four preview images from one Gallery. Each cell is an ImageView
 * inflated from gallery_item and reused through convertView, and WebImageLoader loads the image
 * for its position.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Gallery;

public class GalleryPreviewGridImageAdapter extends BaseAdapter {
    
	private Gallery gallery;
	private LayoutInflater layoutInflater;
	
	public GalleryPreviewGridImageAdapter(Gallery gallery, Context context) {
		this.gallery = gallery;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Caps the cell count at four. A gallery with 2 preview entries gives 2 cells, and one
		// with 7 gives 4, showing positions 0 to 3 only.
		return gallery.gallery_preview_images.length <= 4 ? gallery.gallery_preview_images.length : 4;
	}

	@Override
	public Object getItem(int position) {
		return gallery.gallery_preview_images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView)convertView;
		
		if (imageView == null) {
			imageView = (ImageView)layoutInflater.inflate(R.layout.gallery_item, parent, false);
		}
		
		// Clearing the drawable first stops a recycled cell from showing the image of its previous
		// position until the loader sets the new one.
		imageView.setImageDrawable(null);
		WebImageLoader.getInstance().loadImage(gallery.gallery_preview_images[position], imageView);
		
		return imageView;
	}

}
