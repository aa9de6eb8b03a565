/*
 * Shows gallery thumbnails in a grid. Each cell is a fixed-size ImageView whose image
 * WebImageLoader fetches from the thumbnail URL for that position. A GalleryImageView wrapper
 * receives the loader callbacks and is stored as the ImageView's tag, so getView can recover it
 * from a recycled cell. When an image does not come from the cache, a debounced
 * notifyDataSetChanged is scheduled so that cells refresh once the images arrive.
 */
package ro.ixvibex.mobile.ui.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.phone.model.json.IGalleryData;

public class PhotoGalleryGridImageAdapter extends BasePhotoGalleryImageAdapter {
    /**
     * Bound to the looper of the thread that constructs the adapter; the delayed refresh runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * A single shared Runnable lets removeCallbacks cancel a pending refresh before a new one is
     * posted.
     */
    private Runnable delayedNotifyDataSetChanged = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
    private int imageViewWidth;
    private int imageViewHeight;

    public PhotoGalleryGridImageAdapter(Context context, IGalleryData galleryData) {
        super(context, galleryData);
        final Resources resources = context.getResources();
        // The dimensions are resolved to pixels once and rounded, for example 95.6 px becomes 96.
        imageViewWidth = Math.round(resources.getDimension(R.dimen.gallery_grid_image_width));
        imageViewHeight = Math.round(resources.getDimension(R.dimen.gallery_grid_image_height));
    }

    @Override
    public String getItem(int position) {
        return galleryData.getThumbImageUrl(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final GalleryImageView viewWrapper;
        if (view == null) {
            viewWrapper = new GalleryImageView(context, imageViewWidth, imageViewHeight);
        } else {
            // This works because every view this adapter returns is an ImageView whose tag is its
            // GalleryImageView.
            viewWrapper = (GalleryImageView) view.getTag();
        }
        boolean fromCache = WebImageLoader.getInstance().loadImage(getItem(position), viewWrapper);
        if (!fromCache) {
            //trigger a notifyDataSetChanged. Sometimes loading of all images so fast that
            //getView isn't invoked again for all elements, and for the latter only place holders
            //are returned even if images are loaded.
            handler.removeCallbacks(delayedNotifyDataSetChanged);
            // Each cache miss pushes the refresh back. Ten misses 200 ms apart, ending at 1800 ms,
            // give a single notify at about 2800 ms.
            handler.postDelayed(delayedNotifyDataSetChanged, 1000);
        }
        return viewWrapper.imageView;
    }

    private static class GalleryImageView extends WebImageLoader.WebImageViewWrapper {

        private ImageView imageView;

        public GalleryImageView(Context context, int imageViewWidth, int imageViewHeight) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(imageViewWidth, imageViewHeight));
            // The wrapper tags its own view so the adapter can find it again from a recycled cell.
            imageView.setTag(this);
        }

        @Override
        public void onStartLoading() {
            //Set the place holder icon while loading
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(android.R.drawable.stat_sys_download);
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            // FIT_CENTER scales the loaded bitmap to the cell, while the placeholder uses
            // CENTER_INSIDE.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
        }

        /**
         * A failed load changes nothing in the cell.
         */
        @Override
        public void onError(String errorMessage) {
        }
    }
}
