/*
 * Supplies full-size gallery images to a Gallery widget. Each item is a FrameLayout holding an
 * ImageView and a centered indeterminate ProgressBar. A GalleryImageViewHolder, stored as the
 * layout's tag, is the WebImageLoader callback that switches visibility between the two. getView
 * reuses recycled layouts through that tag and requests the image URL for the position on every
 * call.
 */
package ro.ixvibex.mobile.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.mobile.phone.model.json.IGalleryData;

public class PhotoGalleryImageAdapter extends BasePhotoGalleryImageAdapter {

    private Context context;

    public PhotoGalleryImageAdapter(Context context, IGalleryData galleryData) {
        super(context, galleryData);
        this.context = context;
    }
    @Override
    public String getItem(int position) {
        return galleryData.getImageUrl(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final GalleryImageViewHolder viewHolder;
        // The cell is built once; later calls with a recycled view go straight to loading.
        if (view == null) {
            FrameLayout layout = new FrameLayout(context);
            // The frame fills the Gallery item, and the ImageView fills the frame; CENTER_INSIDE
            // keeps the whole image visible without enlarging it.
            layout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            final ProgressBar progressBar = new ProgressBar(context);
            FrameLayout.LayoutParams pbLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centers the wrap-content spinner over the image.
            pbLp.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(pbLp);
            progressBar.setIndeterminate(true);
            // The ProgressBar is added last, so it is drawn above the ImageView.
            layout.addView(imageView);
            layout.addView(progressBar);
            viewHolder = new GalleryImageViewHolder(imageView, progressBar);
            layout.setTag(viewHolder);
            view = layout;
        } else {
            viewHolder = (GalleryImageViewHolder) view.getTag();
        }
        // New and recycled cells take the same path here; the holder is simply pointed at this
        // position's URL.
        WebImageLoader.getInstance().loadImage(getItem(position), viewHolder);
        return view;
    }

    private static class GalleryImageViewHolder extends WebImageLoader.WebImageViewWrapper {

        private ImageView imageView;
        private ProgressBar progressBar;

        public GalleryImageViewHolder(ImageView imageView, ProgressBar progressBar) {
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        @Override
        public void onStartLoading() {
            //before showing a progressBar, get rid of the old image (if there is one)
            final Drawable currentDrawable = imageView.getDrawable();
            // Only a BitmapDrawable that holds a bitmap has memory to recycle. A recycled bitmap
            // must not be drawn again, which is why the view is cleared right afterwards.
            if (currentDrawable != null && currentDrawable instanceof BitmapDrawable && ((BitmapDrawable) currentDrawable).getBitmap() != null) {
                ((BitmapDrawable) currentDrawable).getBitmap().recycle();
            }
            imageView.setImageBitmap(null);
            // Hides the image area and shows the spinner until onImageLoaded reverses both.
            imageView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError(String errorMessage) {
        }
    }
}
