/*
 * Builds the right-hand column of an actor or movie page as one list of three row kinds: info rows
 * about the actor or movie, then a title row for the articles, then one row per article. setActor
 * or setMovie fills the info rows and the title from the model and skips empty fields. getCount,
 * getItem and getItemViewType all map a position over this same order by subtracting the info-row
 * count first. getView picks the layout from the item's class, and the view types keep recycled
 * rows of one kind apart so that the holder casts hold.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.ItemInfo;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.Article;
import ro.ixvibex.tablet.model.json.Movie;

public class PageWithNewsRightListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;
	/**
	 * May be null or empty; then neither the title row nor any article row is counted.
	 */
	private Article[] articles;

	/**
	 * Null until setActor or setMovie runs. Each call replaces the whole list, so only the last
	 * model set is shown.
	 */
	private ArrayList<ItemInfo> itemInfoList;

	/**
	 * getView compares this by reference to find the title row, so it must be the same String
	 * instance that getItem returns. Each setter assigns a new one.
	 */
	private String articlesTitle;

	public PageWithNewsRightListAdapter(Article[] articles, Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.articles = articles;
		
		articlesTitle = context.getResources().getString(R.string.articles_list_title);
	}

	/**
	 * Replaces the info rows and the title but does not call notifyDataSetChanged. Facts are added
	 * in a fixed order, each only if non-empty. The last of them gets a separator, and an awards
	 * row, if present, follows with its own separator. For example, with only occupation and
	 * awards set, the list is occupation with a separator, then awards with a separator.
	 */
	public void setActor(Actor actor) {

		Resources r = context.getResources();

		articlesTitle = r.getString(R.string.actor_articles_list_title, actor.name);
		
		itemInfoList = new ArrayList<ItemInfo>();
		if (!StringUtils.isEmptyOrNull(actor.occupation)) {
			itemInfoList
					.add(new ItemInfo(Html.fromHtml(r.getString(
							R.string.actor_page_job_text, actor.occupation))));
		}
		if (!StringUtils.isEmptyOrNull(actor.height)) {
			itemInfoList
					.add(new ItemInfo(Html.fromHtml(r.getString(
							R.string.actor_page_height_text, actor.height))));
		}
		if (!StringUtils.isEmptyOrNull(actor.star_sign)) {
			itemInfoList
					.add(new ItemInfo(Html.fromHtml(r.getString(
							R.string.actor_page_sign_text, actor.star_sign))));
		}
		if (!StringUtils.isEmptyOrNull(actor.hight_school)) {
			itemInfoList
					.add(new ItemInfo(
							Html.fromHtml(r.getString(
									R.string.actor_page_highschool_text,
									actor.hight_school))));
		}
		if (!StringUtils.isEmptyOrNull(actor.university)) {
			itemInfoList
					.add(new ItemInfo(
							Html.fromHtml(r.getString(
									R.string.actor_page_university_text,
									actor.university))));
		}
		if (itemInfoList.size() > 0) {
			itemInfoList.get(itemInfoList.size() - 1).hasSeparator = true;
		}
		if (!StringUtils.isEmptyOrNull(actor.awards_preview)) {
			ItemInfo itemInfo = new ItemInfo(Html.fromHtml(r.getString(
					R.string.actor_page_awards_preview_text,
					actor.awards_preview)), ItemInfo.InfoType.ACTOR_AWARDS);
			itemInfo.hasSeparator = true;
			itemInfoList.add(itemInfo);
		}
	}

	/**
	 * Works like setActor in three groups. Directors, cast, duration and release date end with a
	 * separator on the last row present. Awards stands alone with a separator. The critic and
	 * user-review rows end with one separator on whichever was added last.
	 */
	public void setMovie(Movie movie) {
		Resources r = context.getResources();
		
		articlesTitle = r.getString(R.string.movie_articles_list_title, movie.original_title);
		
		itemInfoList = new ArrayList<ItemInfo>();
		if (!StringUtils.isEmptyOrNull(movie.directors_preview_text)) {
			itemInfoList
					.add(new ItemInfo(
							Html.fromHtml(r.getString(
									R.string.movie_page_directors_preview_text,
									movie.directors_preview_text)),
							ItemInfo.InfoType.MOVIE_DIRECTORS));
		}
		if (!StringUtils.isEmptyOrNull(movie.cast_preview_text)) {
			itemInfoList
					.add(new ItemInfo(Html.fromHtml(r.getString(
							R.string.movie_page_cast_preview_text,
							movie.cast_preview_text)),
							ItemInfo.InfoType.MOVIE_CAST));
		}
		if (!StringUtils.isEmptyOrNull(movie.duration)) {
			itemInfoList
					.add(new ItemInfo(Html.fromHtml(r.getString(
							R.string.movie_page_duration_text, movie.duration))));
		}
		if (!StringUtils.isEmptyOrNull(movie.release_date_romania)) {
			itemInfoList
					.add(new ItemInfo(
							Html.fromHtml(r.getString(
									R.string.movie_page_release_date_romania_text,
									movie.release_date_romania))));
		}
		if (itemInfoList.size() > 0) {
			itemInfoList.get(itemInfoList.size() - 1).hasSeparator = true;
		}
		if (!StringUtils.isEmptyOrNull(movie.awards_preview)) {
			ItemInfo itemInfo = new ItemInfo(Html.fromHtml(r.getString(
					R.string.movie_page_awards_preview_text,
					movie.awards_preview)), ItemInfo.InfoType.MOVIE_AWARDS);
			itemInfo.hasSeparator = true;
			itemInfoList.add(itemInfo);
		}
		boolean addedRatingInfo = false;
		// A critic rating of "0" is treated as absent, so no row shows a zero rating.
		if (!StringUtils.isEmptyOrNull(movie.critic_rating)
				&& !movie.critic_rating.equals("0")) {
			ItemInfo itemInfo = new ItemInfo(
					Html.fromHtml(r.getString(
							R.string.movie_page_critics_review_text,
							movie.critic_rating)),
					ItemInfo.InfoType.MOVIE_CRITICS_REVIEW);
			itemInfoList.add(itemInfo);
			addedRatingInfo = true;
		}
		if (movie.review_number > 0) {
			ItemInfo itemInfo = new ItemInfo(Html.fromHtml(r.getString(
					R.string.movie_page_user_reviews_text,
					String.valueOf(movie.review_number))),
					ItemInfo.InfoType.MOVIE_USER_REVIEWS);
			itemInfoList.add(itemInfo);
			addedRatingInfo = true;
		}
		if (addedRatingInfo) {
			itemInfoList.get(itemInfoList.size() - 1).hasSeparator = true;
		}
	}

	@Override
	public int getCount() {
		// Positions run through the info rows, then one title row only when there are articles,
		// then the articles. With 3 info rows and 2 articles the count is 3 + 1 + 2 = 6.
		int articlesCount = articles == null ? 0 : articles.length;
		int articlesTitleCount = articlesCount == 0 ? 0 : 1;
		int infoListCount = itemInfoList == null ? 0 : itemInfoList.size();
		return infoListCount + articlesTitleCount + articlesCount;
	}

	@Override
	public Object getItem(int position) {
		// In the same example, position 4 is past the 3 info rows, becomes 1, and returns
		// articles[0]; position 3 becomes 0 and returns the title. With no info rows, position 0
		// is the title directly.
		if (itemInfoList != null && itemInfoList.size() > 0) {
			if (position < itemInfoList.size()) {
				return itemInfoList.get(position);
			} else {
				position -= itemInfoList.size();
			}
		}

		return position == 0 ? articlesTitle : articles[position - 1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// There are three kinds with info rows (info, title, article) and two without them (title,
		// article).
		return itemInfoList == null ? 2 : 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Info rows are type 0; after them the title is 1 and articles are 2. With no info rows
		// the title is 0 and articles are 1, which stays within the reported count.
		int viewType = 0;
		
		if (itemInfoList != null && itemInfoList.size() > 0) {
			if (position < itemInfoList.size()) {
				return viewType;
			} else {
				viewType++;
				position -= itemInfoList.size();
			}
		}
		// if not a title then it is an article
		if(position != 0) viewType++;
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		
		// The title row is found by identity with articlesTitle, and any other non-article item is
		// an ItemInfo. A convertView is only reused within the same view type, so the tag casts
		// below match the layout.
		if(item instanceof Article) {
			ArticleViewHolder viewHolder;
			if(convertView == null) {
				convertView = layoutInflater.inflate(R.layout.right_content_article_list_item_view, null);
				viewHolder = new ArticleViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.titleText);
				viewHolder.leadText = (TextView) convertView.findViewById(R.id.leadText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ArticleViewHolder) convertView.getTag();
			}
			
			Article article = (Article) item;
			viewHolder.imageView.setImageDrawable(null);
			WebImageLoader.getInstance().loadImage(article.image_url, viewHolder.imageView);
			viewHolder.titleText.setText(article.title);
			viewHolder.leadText.setText(article.lead);
		} else if(item == articlesTitle) {
			if(convertView == null) {
				convertView = layoutInflater.inflate(R.layout.right_content_articles_title_view, null);
			}
			((TextView)convertView).setText(articlesTitle);
		} else {
			InfoViewHolder viewHolder;
			if(convertView == null) {
				convertView = layoutInflater.inflate(R.layout.right_content_info_view, null);
				viewHolder = new InfoViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				viewHolder.separator = convertView.findViewById(R.id.separator);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (InfoViewHolder) convertView.getTag();
			}
			ItemInfo itemInfo = (ItemInfo)item;
			viewHolder.text.setText(itemInfo.text);
			// Both branches set the visibility because a recycled row may still carry the previous
			// row's separator or background.
			if(itemInfo.hasSeparator) {
				viewHolder.separator.setVisibility(View.VISIBLE);
			} else {
				viewHolder.separator.setVisibility(View.GONE);
			}
			// Rows whose clickable flag is set get the arrow background; on other rows it is
			// removed.
			if(itemInfo.clickable) {
				viewHolder.text.setBackgroundResource(R.drawable.arrow_top_right);
			} else {
				viewHolder.text.setBackgroundDrawable(null);
			}
		}
		
		return convertView;
	}
	
	private static final class ArticleViewHolder {
		private ImageView imageView;
		private TextView  titleText;
		private TextView  leadText;
	}
	
	private static final class InfoViewHolder {
		private TextView text;
		private View  separator;
	}

}
