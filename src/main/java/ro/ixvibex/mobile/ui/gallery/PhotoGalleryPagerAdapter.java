/*
 * Supplies full-size gallery pages to a ViewPager. instantiateItem creates a
 * GalleryImageViewHolder for each page, which inflates photo_gallery_image and starts loading the
 * image URL, and returns that holder as the page key. isViewFromObject and destroyItem map the key
 * back to its view. No page state is saved or restored, and a failed load shows a toast instead of
 * changing the page.
 */
package ro.ixvibex.mobile.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.phone.model.json.IGalleryData;
import ro.ixvibex.mobile.utils.ToastUtil;

public class PhotoGalleryPagerAdapter extends PagerAdapter {
    private final Context context;
    private final IGalleryData galleryData;
    /**
     * Obtained once in the constructor and used by every holder to inflate its page.
     */
    private final LayoutInflater layoutInflater;

    public PhotoGalleryPagerAdapter(Context context, IGalleryData galleryData) {
        this.context = context;
        this.galleryData = galleryData;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return galleryData.getCount();
    }

    /**
     * Nothing is prepared or committed here, because pages are added and removed directly in
     * instantiateItem and destroyItem.
     */
    @Override
    public void startUpdate(View view) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryImageViewHolder pageViewHolder = new GalleryImageViewHolder(galleryData.getImageUrl(position));
        container.addView(pageViewHolder.getView(), 0);
        // The holder, not the view, is the page key, so destroyItem and isViewFromObject must cast
        // to GalleryImageViewHolder.
        return pageViewHolder;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object o) {
        GalleryImageViewHolder pageViewHolder = (GalleryImageViewHolder) o;
        viewGroup.removeView(pageViewHolder.getView());
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((GalleryImageViewHolder) o).getView();
    }

    /**
     * Returning null means no adapter state is kept when the pager saves its state, and
     * restoreState correspondingly does nothing.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    /**
     * A non-static inner class, so it can reach the adapter's layoutInflater and context.
     */
    private class GalleryImageViewHolder extends WebImageLoader.WebImageViewWrapper {

        private ImageView imageView;
        private ProgressBar progressBar;
        private View view;

        public GalleryImageViewHolder(String imageUrl) {
            final FrameLayout layout = (FrameLayout) layoutInflater.inflate(R.layout.photo_gallery_image, null);
            imageView = (ImageView) layout.findViewById(R.id.galleryImageView);
            progressBar = (ProgressBar) layout.findViewById(R.id.galleryImageProgressBar);
            // Loading starts before view is assigned. The callbacks touch only imageView and
            // progressBar, so they still work if the loader calls them at once.
            WebImageLoader.getInstance().loadImage(imageUrl, this);
            view = layout;
        }

        public View getView() {
            return view;
        }

        @Override
        public void onStartLoading() {
            //before showing a progressBar, get rid of the old image (if there is one)
            final Drawable currentDrawable = imageView.getDrawable();
            // Only a BitmapDrawable with a bitmap is recycled, and the view is cleared right after
            // so that the recycled bitmap is never drawn.
            if (currentDrawable != null && currentDrawable instanceof BitmapDrawable && ((BitmapDrawable) currentDrawable).getBitmap() != null) {
                ((BitmapDrawable) currentDrawable).getBitmap().recycle();
            }
            imageView.setImageBitmap(null);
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
            // Every failure shows the same fixed toast text; errorMessage is ignored and the view
            // visibility is left as it is.
            ToastUtil.showToastMessage(context, "Eroare conexiune internet.");
        }
    }
}
