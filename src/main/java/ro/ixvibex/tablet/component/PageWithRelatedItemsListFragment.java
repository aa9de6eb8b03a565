/*
 * Builds the left pane of a news page: a subclass-provided main view followed by a bottom area
 * with a horizontal related actors/movies strip and a gallery preview grid. createPageLeftContent
 * inflates the layout, keeps references to each section and then lets the subclass add its view
 * through addMainView. setRelatedItemsData writes into those references, so it must be called
 * after the view is created; it hides every section that has no data, together with the separators
 * around it. Taps in the gallery grid are turned into a click on the gallery container, and every
 * other list tap goes to the news-list handling.
 */
package ro.ixvibex.tablet.component;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import ro.zenvetia.android.ui.SimpleHorizontalListView;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.Gallery;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.PageWithNews;
import ro.ixvibex.tablet.ui.GalleryPreviewGridImageAdapter;
import ro.ixvibex.tablet.ui.RelatedItemsAdapter;

public abstract class PageWithRelatedItemsListFragment extends PageWithNewsFragment {
	
	private View bottomContainerSeparator;
	
	private View relatedItemsContainer;
	private TextView relatedItemsLabelText;
	protected TextView relatedItemsRightLabelText;
	private SimpleHorizontalListView relatedItemsList;
	
	private View gallerySeparator;
	protected View galleryPreviewContainer;
	private GridView galleryPreviewGrid;
	private GalleryPreviewGridImageAdapter galleryPreviewGridImageAdapter;

	public PageWithRelatedItemsListFragment(PageWithNews page, Context ctx) {
		super(page, ctx);
	}

	@Override
	public View createPageLeftContent(LayoutInflater inflater, Bundle savedInstanceState) {
		// Inflated with no parent; the size is set later by onCreateView in the base class.
		View mainContent = inflater.inflate(R.layout.page_with_related_items_left_content, null);
		
		ViewGroup mainContentContainer = (ViewGroup)mainContent.findViewById(R.id.mainContentContainer);
		bottomContainerSeparator = mainContent.findViewById(R.id.bottomContainerSeparator);
		gallerySeparator = mainContent.findViewById(R.id.gallerySeparator);
		relatedItemsContainer = mainContent.findViewById(R.id.relatedItemsContainer);
		relatedItemsLabelText = (TextView)mainContent.findViewById(R.id.relatedItemsLabelText);
		relatedItemsRightLabelText = (TextView)mainContent.findViewById(R.id.relatedItemsRightLabelText);
		relatedItemsList = (SimpleHorizontalListView)mainContent.findViewById(R.id.relatedItemsList);
		galleryPreviewContainer = mainContent.findViewById(R.id.galleryPreviewContainer);
		galleryPreviewGrid = (GridView)mainContent.findViewById(R.id.galleryPreviewGrid);
		
		// The subclass content is added before returning, so it is already in place when the base
		// class attaches this pane.
		addMainView(inflater, mainContentContainer);
		
		return mainContent;
	}
	
	/**
	 * The strip is shown when either array has at least one element, and the gallery when its
	 * preview image array is non-empty. Example: three actors, null movies and a null gallery keep
	 * the strip and the bottom separator but hide the gallery and gallerySeparator. With no data
	 * at all, both sections and the bottom separator are hidden.
	 */
	public void setRelatedItemsData(String relatedItemsLabel, String relatedItemsLinkText, 
			Actor[] relatedActors, RelatedItemsAdapter.ActorViewType actorViewType,
			Movie[] relatedMovies, RelatedItemsAdapter.MovieViewType movieViewType,
			Gallery galleryPreview) {
		boolean visibleAtLeastOneChildSection = false;
		
		boolean visibleRelatedItems = (relatedMovies != null && relatedMovies.length > 0) || 
				(relatedActors != null && relatedActors.length > 0);
		if (visibleRelatedItems) {
			// A missing label hides only that label. The link text becomes clickable through this
			// fragment's onClick only when it is present.
			if (!StringUtils.isEmptyOrNull(relatedItemsLabel))
				relatedItemsLabelText.setText(relatedItemsLabel);
			else
				relatedItemsLabelText.setVisibility(View.GONE);
			
			if (!StringUtils.isEmptyOrNull(relatedItemsLinkText)) {
				relatedItemsRightLabelText.setText(relatedItemsLinkText);
				relatedItemsRightLabelText.setOnClickListener(this);
			} else {
				relatedItemsRightLabelText.setVisibility(View.GONE);
			}
			
			RelatedItemsAdapter adapter = new RelatedItemsAdapter(context, relatedActors, actorViewType, relatedMovies, movieViewType);
			relatedItemsList.setAdapter(adapter);
			relatedItemsList.setOnItemClickListener(this);
			
			visibleAtLeastOneChildSection = true;
		} else {
			relatedItemsContainer.setVisibility(View.GONE);
			// Either missing section hides gallerySeparator, so it shows only when both sections
			// are visible.
			gallerySeparator.setVisibility(View.GONE);
		}
		
		boolean visibleGalleryPreview = (galleryPreview != null && 
				galleryPreview.gallery_preview_images != null && galleryPreview.gallery_preview_images.length > 0);
		if (visibleGalleryPreview) {
			galleryPreviewGridImageAdapter = new GalleryPreviewGridImageAdapter(galleryPreview, context);
			galleryPreviewGrid.setAdapter(galleryPreviewGridImageAdapter);
			// A tap on the container goes to the concrete fragment's onClick, and the grid's own
			// item taps are sent the same way below.
			galleryPreviewContainer.setOnClickListener(this);
			galleryPreviewGrid.setOnItemClickListener(this);
			
			visibleAtLeastOneChildSection = true;
		} else {
			galleryPreviewContainer.setVisibility(View.GONE);
			gallerySeparator.setVisibility(View.GONE);
		}
		
		if (!visibleAtLeastOneChildSection) {
			bottomContainerSeparator.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The views are compared by identity: a tap on any gallery image acts as a click on the
		// whole gallery container, while taps in the news list fall through to the base handler.
		if (parent == galleryPreviewGrid) {
			onClick(galleryPreviewContainer);
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}
	
	/**
	 * Called once from createPageLeftContent with the container that sits above the related-items
	 * and gallery sections.
	 */
	protected abstract void addMainView(LayoutInflater inflater, ViewGroup container);
}
