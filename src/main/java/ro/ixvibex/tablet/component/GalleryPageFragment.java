package ro.ixvibex.tablet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import ro.ixvibex.mobile.ui.gallery.PhotoGalleryGridImageAdapter;
import ro.ixvibex.mobile.ui.gallery.PhotoGalleryPagerAdapter;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.GalleryPage;
import ro.ixvibex.tablet.webservice.AnalyticsHandler;

/**
 * An actor's or a movie's gallery: the title, a pager of the full images and a grid of the
 * thumbnails; tapping a thumbnail shows its image in the pager. Every image the pager shows is
 * reported to the analytics.
 */
@SuppressLint("ValidFragment")
public class GalleryPageFragment extends BasePageFragment
	implements AdapterView.OnItemClickListener {

	private GalleryPage galleryPage;
	private ViewPager imagesPager;

	public GalleryPageFragment(GalleryPage galleryPage, Context context) {
		super(context);
		this.galleryPage = galleryPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.gallery_page, container, false);

		TextView titleText = (TextView) pageView.findViewById(R.id.titleText);
		titleText.setText(galleryPage.getTitle());

		imagesPager = (ViewPager) pageView.findViewById(R.id.galleryViewPager);
		imagesPager.setAdapter(new PhotoGalleryPagerAdapter(context, galleryPage));
		imagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int index) {
				trackImageView(index);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		GridView thumbnailsGrid = (GridView) pageView.findViewById(R.id.galleryGrid);
		thumbnailsGrid.setAdapter(new PhotoGalleryGridImageAdapter(context, galleryPage));
		thumbnailsGrid.setOnItemClickListener(this);

		// The pager opens on the first image; changing pages reports the next ones.
		if (galleryPage.getCount() > 0) {
			trackImageView(imagesPager.getCurrentItem());
		}

		return pageView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// onPageSelected reports the image, unless it is already the one shown
		imagesPager.setCurrentItem(position, true);
	}

	private void trackImageView(int index) {
		// The page is either an actor's gallery or a movie's.
		if (galleryPage.actor != null) {
			AnalyticsHandler.getInstance().trackActorGalleryImageView(galleryPage.actor.id, index);
		} else if (galleryPage.movie != null) {
			AnalyticsHandler.getInstance().trackMovieGalleryImageView(galleryPage.movie.id, index);
		}
	}
}
