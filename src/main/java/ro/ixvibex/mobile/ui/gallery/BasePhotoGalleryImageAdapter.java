/*
 * Shared base for gallery adapters: it keeps the context and IGalleryData, takes the item count
 * from galleryData.getCount(), and uses the position as the item ID, leaving getItem and getView
 * to subclasses.
 */
package ro.ixvibex.mobile.ui.gallery;

import android.content.Context;
import android.widget.BaseAdapter;

import ro.ixvibex.mobile.phone.model.json.IGalleryData;

public abstract class BasePhotoGalleryImageAdapter extends BaseAdapter{

    protected Context context;
    protected IGalleryData galleryData;

    public BasePhotoGalleryImageAdapter(Context context, IGalleryData galleryData){
        this.context = context;
        this.galleryData = galleryData;
    }
    @Override
    public int getCount() {
        return galleryData.getCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
