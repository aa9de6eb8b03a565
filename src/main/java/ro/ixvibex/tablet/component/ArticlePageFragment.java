/*
 * Builds the left-hand content of an article page from the stored ArticlePage, choosing a
 * swipeable slides layout when the article has slides and a single-page layout otherwise. Both
 * layouts share the same title and author/date header. In the simple layout, the comments button
 * routes through onClick to openComments, which shows the article's comments in a dialog hosted by
 * the IxvibexActivity. In the slides layout, paging keeps a navigation indicator in step and
 * reports each selected slide to analytics.
 */
package ro.ixvibex.tablet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ro.zenvetia.android.ui.SimpleHorizontalListView;
import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.dialog.BaseDialogFragment;
import ro.ixvibex.tablet.model.json.Article;
import ro.ixvibex.tablet.model.json.ArticlePage;
import ro.ixvibex.tablet.ui.ArticleCommentsListAdapter;
import ro.ixvibex.tablet.ui.ArticleContentSlidesPagerAdapter;
import ro.ixvibex.tablet.ui.PagerNavigationView;
import ro.ixvibex.tablet.ui.RelatedItemsAdapter;
import ro.ixvibex.tablet.webservice.AnalyticsHandler;

/**
 * Keeps its own typed ArticlePage reference alongside the one handed to the superclass, so article
 * fields can be read without casting.
 */
@SuppressLint("ValidFragment")
public class ArticlePageFragment extends PageWithNewsFragment {
	/** Reference to the ArticlePage the fragment was built upon */
	private ArticlePage articlePage;
	
	
	/**
	 * Constructor, receiving an ArticlePage
	 * @param articlePage an ArticlePage instance
	 * @param context a Context instance
	 */
	public ArticlePageFragment(ArticlePage articlePage, Context context) {
		super(articlePage, context);
		this.articlePage = articlePage;
	}
	
	
	@Override
	protected View createPageLeftContent(LayoutInflater inflater, Bundle savedInstanceState) {
		// A null or zero-length slides array both fall back to the simple layout, so an article
		// with slides of length 0 renders as plain HTML content.
		return articlePage.article.slides != null && articlePage.article.slides.length != 0 ? 
						createViewForSlidesArticle(inflater) : createViewForSimpleArticle(inflater);
	}
	
	
	public void openComments() {
		// The activity is null while the fragment is detached, and then no dialog is opened.
		IxvibexActivity ixvibex = getIxvibexActivity();
		if (ixvibex != null) {
			final ArticleCommentsListAdapter articleCommentsListAdapter = new ArticleCommentsListAdapter(context, articlePage.article.id);
			// The adapter is final so this anonymous dialog can reach it, and dismissing the
			// dialog calls its cancelRequests before the base dismissal runs.
			BaseDialogFragment commentsDialog = new BaseDialogFragment(context) {
				@Override
				public void onDismiss(DialogInterface dialog) {
					articleCommentsListAdapter.cancelRequests();
					super.onDismiss(dialog);
				}
			};
			commentsDialog.setTitle(getString(R.string.article_comments_dialog_title));
			commentsDialog.setListContent(articleCommentsListAdapter);
			ixvibex.openDialog(commentsDialog);
		}
	}
	
	
	/*** PRIVATE METHODS ***/
	
	/** 
	 * Creates the fragment's UI for a non-slides article
	 * @param inflater a LayoutInflater instance
	 */
	private View createViewForSimpleArticle(LayoutInflater inflater) {
		// The layout is inflated without a parent, so it is returned detached for the caller to
		// place.
		View view = inflater.inflate(R.layout.article_page_simple, null);
		setupHeader(view);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		TextView contentText = (TextView) view.findViewById(R.id.contentText);
		Button commentsButton = (Button) view.findViewById(R.id.commentsButton);
		Article article = articlePage.article;
		// image
		if (!StringUtils.isEmptyOrNull(article.image_url)) {
			WebImageLoader.getInstance().loadImage(article.image_url, imageView);	
		}
		// html content 
		contentText.setText(Html.fromHtml(article.content));	
		// comments button has number of comments or is hidden
		if ("0".equals(article.number_of_comments)) {
			commentsButton.setVisibility(View.GONE);
		} else {
			commentsButton.setText(getString(R.string.article_comments_label, article.number_of_comments));
			commentsButton.setOnClickListener(this);
		}
		// related actors/movies
		View bottomContainerSeparator = view.findViewById(R.id.bottomContainerSeparator);
		TextView relatedItemsLabelText = (TextView) view.findViewById(R.id.relatedItemsLabelText);
		SimpleHorizontalListView relatedItemsList = (SimpleHorizontalListView) view.findViewById(R.id.relatedItemsList);
		// The related row is shown if either actors or movies has at least one entry; when both
		// are null or empty, the label, list and separator above it are all hidden together.
		if ((article.actors != null && article.actors.length > 0) || (article.movies != null && article.movies.length > 0)) {
			relatedItemsList.setAdapter(new RelatedItemsAdapter(context, 
																article.actors, RelatedItemsAdapter.ActorViewType.NAME_ONLY, 
																article.movies, RelatedItemsAdapter.MovieViewType.TITLE_ONLY));
			relatedItemsList.setOnItemClickListener(this);
		} else {
			relatedItemsLabelText.setVisibility(View.GONE);
			relatedItemsList.setVisibility(View.GONE);
			bottomContainerSeparator.setVisibility(View.GONE);				
		}
		
		return view;
	}
	
	
	/** 
	 * Creates the fragment's UI for a slides article
	 * @param inflater a LayoutInflater instance 
	 */
	private View createViewForSlidesArticle(LayoutInflater inflater) {
		Article article = articlePage.article;
		View view = inflater.inflate(R.layout.article_page_slides, null);
		setupHeader(view);
		// navigation view showing the selected slide
		final PagerNavigationView articleSlidesPagerNavigationView = (PagerNavigationView) view.findViewById(R.id.articleSlidesPagerNavigationView);
		// The indicator is sized from the slide count, so with 5 slides it gets 5 pages, matching
		// the pager built from the same article.
		articleSlidesPagerNavigationView.setNumPages(article.slides.length);
		// add pager and bind actions between the 2 components
		ViewPager articleContentViewPager = (ViewPager) view.findViewById(R.id.articleContentViewPager);
		articleContentViewPager.setAdapter(new ArticleContentSlidesPagerAdapter(article, context, this, this));
		articleContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}		
			@Override
			public void onPageSelected(int index) {
				articleSlidesPagerNavigationView.setSelectedPage(index);
				// Pager indices start at 0, so adding 1 reports a 1-based slide number; selecting
				// the third slide sends index 2 + 1 = 3.
				AnalyticsHandler.getInstance().trackArticleSlideView(articlePage.article.id, (index + 1));
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		return view;
	}

	
	/**
	 * Sets up the fragment's header
	 * @param contentView the fragment's content view
	 */
	private void setupHeader(View contentView) {
		TextView titleText = (TextView) contentView.findViewById(R.id.titleText);
		TextView aboutText = (TextView) contentView.findViewById(R.id.aboutText);
		titleText.setText(articlePage.article.title);
		// The about line is formatted from the article's author and date through a string resource
		// with two arguments.
		aboutText.setText(getString(R.string.article_about, articlePage.article.author, articlePage.article.date));
	}
	
	
	/*** EVENT HANDLERS ***/
	
	@Override
	public void onClick(View v) {
		// Only the comments button has an action here; clicks from any other view id fall through
		// and are ignored.
		switch (v.getId()) {
			case R.id.commentsButton:
				openComments();
				break;
		}
	}
}
