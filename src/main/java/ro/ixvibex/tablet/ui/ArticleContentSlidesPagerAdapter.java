package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ro.zenvetia.android.ui.SimpleHorizontalListView;
import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Article;

/**
 * Builds one ViewPager page per article slide. Each page wraps a slide-content layout, chosen by
 * the slide's layout value, inside a common page layout. The first page may also show the
 * article's main text, and only the last page shows the comments button and the related actors and
 * movies list. The adapter keeps no saved state; pages are made on demand and removed from the
 * pager when destroyed.
 */
public class ArticleContentSlidesPagerAdapter extends PagerAdapter {
	private Article article;
	private Context context;
	private LayoutInflater layoutInflater;
	private View.OnClickListener onClickListener;
	private SimpleHorizontalListView.OnItemClickListener onItemClickListener;
	
	public ArticleContentSlidesPagerAdapter(Article article, Context context,
			View.OnClickListener onClickListener, SimpleHorizontalListView.OnItemClickListener onItemClickListener) {
		this.article = article;
		this.context = context;
		this.onClickListener = onClickListener;
		this.onItemClickListener = onItemClickListener;
		
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// Reads slides directly, so the article must have a non-null slides array.
		return article.slides.length;
	}
	
	@Override
	public void startUpdate(View container) {
	}
	
	@Override
	public Object instantiateItem(View container, int pos) {
		// Builds the page, adds it to the pager and returns the view itself as the key object that
		// isViewFromObject compares against.
		View view = createView((ViewPager)container, pos);
		((ViewPager)container).addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object)  {       
        View view = (View)object;
        ((ViewPager)container).removeView(view);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object value) {
		// Pages are keyed by their own view, so identity is the whole test.
		return view == value;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
	
	@Override
	public Parcelable saveState() {
		// Returning null means no pager state survives a save and restore.
		return null;
	}
	
	private View createView(ViewGroup container, int position) {
		Article.ArticleSlide articleSlide = article.slides[position];
		
		int articleContentLayout;
		// Compares with equals on slide_layout, so that field must not be null; any value other
		// than LAYOUT_HORIZONTAL takes the second layout.
		if (articleSlide.slide_layout.equals(Article.ArticleSlide.LAYOUT_HORIZONTAL)) {
			articleContentLayout = R.layout.article_content_vertical;
		}
		else {
			articleContentLayout = R.layout.article_content_horizontal;
		}
		
		// Inflated without a parent; its layout params come later from the addView call with a
		// full width, wrap content params object.
		View acticleContent = layoutInflater.inflate(articleContentLayout, null);
		
		FrameLayout.LayoutParams acticleContentLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ImageView imageView = (ImageView)acticleContent.findViewById(R.id.imageView);
		TextView slideTitleText = (TextView)acticleContent.findViewById(R.id.slideTitleText);
		TextView contentText = (TextView)acticleContent.findViewById(R.id.contentText);
		Button commentsButton = (Button)acticleContent.findViewById(R.id.commentsButton);
		
		// The image is only requested when the slide has a URL; otherwise the image view is left
		// as inflated.
		if (!StringUtils.isEmptyOrNull(articleSlide.image_url)) {
			WebImageLoader.getInstance().loadImage(articleSlide.image_url, imageView);
		}
		slideTitleText.setText(Html.fromHtml(articleSlide.title));
		contentText.setText(Html.fromHtml(articleSlide.body));
		
		View view = layoutInflater.inflate(R.layout.article_slide_page_view, container, false);
		
		TextView slidesArticleMainContentText = (TextView)view.findViewById(R.id.slidesArticleMainContentText);
		FrameLayout articleContentContainer = (FrameLayout)view.findViewById(R.id.articleContentContainer);
		View bottomContainerSeparator = view.findViewById(R.id.bottomContainerSeparator);
		TextView relatedItemsLabelText = (TextView)view.findViewById(R.id.relatedItemsLabelText);
		SimpleHorizontalListView relatedItemsList = (SimpleHorizontalListView)view.findViewById(R.id.relatedItemsList);
		
		articleContentContainer.addView(acticleContent, acticleContentLP);
		
		// Only page 0 shows the article's main content, and only when it is non-empty; every other
		// case hides the view entirely.
		if (position == 0 && !StringUtils.isEmptyOrNull(article.content)) {
			slidesArticleMainContentText.setText(Html.fromHtml(article.content));
		}
		else {
			slidesArticleMainContentText.setVisibility(View.GONE);
		}
		
		// With a single slide, page 0 is also the last page, so it gets both the main content and
		// the bottom section.
		if (position == article.slides.length - 1) {
			// Comment count arrives as a string, so exactly "0" hides the button; any other value,
			// null included, shows it with the count in the label.
			if ("0".equals(article.number_of_comments)) {
				commentsButton.setVisibility(View.GONE);
			}
			else {
				commentsButton.setText(context.getString(R.string.article_comments_label, article.number_of_comments));
				commentsButton.setOnClickListener(onClickListener);
			}
			
			// The related section is hidden when both actors and movies are null or empty; if
			// either has items, the adapter gets both arrays.
			if ((article.actors == null || article.actors.length <= 0) && (article.movies == null || article.movies.length <= 0)) {
				relatedItemsLabelText.setVisibility(View.GONE);
				relatedItemsList.setVisibility(View.GONE);
				bottomContainerSeparator.setVisibility(View.GONE);
			}
			else {
				relatedItemsList.setAdapter(new RelatedItemsAdapter(context, article.actors, RelatedItemsAdapter.ActorViewType.NAME_ONLY,
						article.movies, RelatedItemsAdapter.MovieViewType.TITLE_ONLY));
				relatedItemsList.setOnItemClickListener(onItemClickListener);
			}
		}
		else {
			// Pages other than the last hide the whole bottom section, separator included.
			commentsButton.setVisibility(View.GONE);
			relatedItemsLabelText.setVisibility(View.GONE);
			relatedItemsList.setVisibility(View.GONE);
			bottomContainerSeparator.setVisibility(View.GONE);
		}
		
		return view;
	}
}
