/*
 * Wraps dialog content in a shared frame with a title bar, a close button, a progress indicator
 * and a container whose content can be swapped. Title, content, container size and loading state
 * may be set before the view exists: they are kept in fields and applied in onCreateView, and
 * later calls change the views directly, gated by viewCreated. onDestroyView drops the view
 * references and detaches the content view, so the retained fragment can attach the same view
 * again when its view is recreated. The text, list, expandable-list and centered-text setters all
 * build a view and pass it through setContentView.
 */
package ro.ixvibex.tablet.component.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.ui.GroupItemExpandableListAdapter;

@SuppressLint("ValidFragment")
public class BaseDialogFragment extends DialogFragment implements OnClickListener {

	/**
	 * viewCreated is true only between onCreateView and onDestroyView, and the view fields are
	 * null outside that span, so every method that touches them checks it first; loading keeps the
	 * last requested state so it can be replayed.
	 */
	private boolean viewCreated, loading;
	
	private String title;

	private TextView titleText;
	private ImageView closeButton;
	private ProgressBar loadingProgressBar;
	private FrameLayout contentContainer;
	
	private View contentView;
	
	/**
	 * Applied only in onCreateView, so setting a size after the view exists takes effect the next
	 * time the view is created.
	 */
	private LayoutParams overrideContentContainerLayoutParams;
	
	protected Context context;

	public BaseDialogFragment(Context context) {
		this.context = context;
		
		// The fragment object and its fields, contentView included, survive configuration changes,
		// which is why onDestroyView has to detach contentView from the old container.
		setRetainInstance(true);
		
		viewCreated = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.IxvibexDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View dialogView = inflater.inflate(R.layout.dialog_container, container, false);
		
		titleText = (TextView) dialogView.findViewById(R.id.titleText);
		closeButton = (ImageView) dialogView.findViewById(R.id.closeButton);
		loadingProgressBar = (ProgressBar) dialogView.findViewById(R.id.loadingProgressBar);
		contentContainer = (FrameLayout) dialogView.findViewById(R.id.contentContainer);
		
		viewCreated = true;
		
		titleText.setText(title);
		closeButton.setOnClickListener(this);
		
		if(overrideContentContainerLayoutParams != null) {
			contentContainer.setLayoutParams(overrideContentContainerLayoutParams);
		}
		
		// Content set before the view existed is attached now; setContentView hides the progress
		// bar, so loading is replayed after it to show the bar again if a load is still pending.
		if(contentView != null) {
			setContentView(contentView);
		}
		
		if(loading) {
			setLoading(loading);
		}
		
		return dialogView;
	}

	@Override
	public void onDestroyView() {
		
		titleText = null;
		closeButton = null;
		loadingProgressBar = null;
		contentContainer = null;
		
		viewCreated = false;
		
		// The retained content view still belongs to the old container; without this, addView in
		// the next onCreateView would throw because the child already has a parent. The whole old
		// container is emptied, not just the content view.
		if(contentView != null && contentView.getParent() != null) {
			ViewGroup contentViewParent = (ViewGroup) contentView.getParent();
			contentViewParent.removeAllViews();
		}
		
		super.onDestroyView();
	}
	
	public void setContentContainerSize(int width, int height) {
		overrideContentContainerLayoutParams = new LayoutParams(width, height);
	}
	
	public void setContentView(View contentView) {
		// Default parameters make the content fill the container in both directions.
		setContentView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public void setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
		
		this.contentView = contentView;
		
		this.contentView.setLayoutParams(contentParams);
		
		// Before the view exists only the field is stored and onCreateView attaches it; attaching
		// the content also hides the progress bar without changing the loading field.
		if(viewCreated) {
			// index 0 holds the layout's own child; anything after it is a previous content view
			if(contentContainer.getChildCount() > 1) {
				contentContainer.removeViewAt(1);
			}
			
			contentContainer.addView(this.contentView);
			
			loadingProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The text goes into the inflated text layout; with htmlText true it is parsed as HTML first.
	 */
	public TextView setTextView(String text, boolean htmlText) {
		
		View textView = LayoutInflater.from(context).inflate(R.layout.dialog_text_view, null);
		
		TextView textViewContent = (TextView) textView.findViewById(R.id.textView);
		
		if (htmlText) {
			textViewContent.setText(Html.fromHtml(text));
		} else {
			textViewContent.setText(text);
		}
		
		setContentView(textView);
		
		return textViewContent;
	}
	
	/**
	 * The flag is always stored, but views change only once they exist; INVISIBLE rather than GONE
	 * keeps the hidden view's space, so the dialog does not resize when loading toggles.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
		
		if(viewCreated) {
			if(this.loading) {
				loadingProgressBar.setVisibility(View.VISIBLE);
				
				if(contentView != null) {
					contentView.setVisibility(View.INVISIBLE);
				}
			} else {
				loadingProgressBar.setVisibility(View.INVISIBLE);
				
				if(contentView != null) {
					contentView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public ExpandableListView setExpandableListContent(GroupItemExpandableListAdapter<?> groupItemExpandableListAdapter) {
		return setExpandableListContent(groupItemExpandableListAdapter, true, -1);
	}
	
	/**
	 * A defaultExpandedGroup of -1 expands every group, so with three groups, 0, 1 and 2 open; any
	 * other value opens only that group.
	 */
	public ExpandableListView setExpandableListContent(GroupItemExpandableListAdapter<?> groupItemExpandableListAdapter, boolean allowExpandCollapse, int defaultExpandedGroup) {
		
		if(!allowExpandCollapse) {
			groupItemExpandableListAdapter.setShowExpandCollapseIcon(false);
		}
		
		ExpandableListView expandableListView = (ExpandableListView) LayoutInflater.from(context).inflate(R.layout.dialog_expandable_list_view, null);
		
		expandableListView.setAdapter(groupItemExpandableListAdapter);
		
		if(defaultExpandedGroup != -1) {
			expandableListView.expandGroup(defaultExpandedGroup);
		} else {
			for (int i = 0; i < groupItemExpandableListAdapter.getGroupCount(); i++) {
				expandableListView.expandGroup(i);
			}
		}
		
		// Returning true consumes the group click, so a group opened above can never be collapsed
		// by a tap.
		if(!allowExpandCollapse) {
			// consume group clicks so groups stay expanded
			expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
		}
		
		setContentView(expandableListView);
		
		return expandableListView;
	}
	
	public ListView setListContent(BaseAdapter listViewAdapter) {
		ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.dialog_list_view, null);
		
		listView.setAdapter(listViewAdapter);
		
		setContentView(listView);
		
		return listView;
	}
	
	/**
	 * Built in code rather than inflated: black text centered horizontally, used by subclasses to
	 * show error messages in place of the content.
	 */
	public void setCenterText(String text) {
		
		TextView centeredText = new TextView(context);
		centeredText.setText(text);
		centeredText.setTextColor(Color.BLACK);
		centeredText.setGravity(Gravity.CENTER_HORIZONTAL);
		
		setContentView(centeredText);
	}
	
	public void setTitle(String title) {
		
		this.title = title;
		
		// Before the view exists titleText is null, and onCreateView applies the stored title.
		if(titleText != null) {
			titleText.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled here; subclasses send their other clicks through
		// super.onClick. cancel() rather than dismiss() makes onCancel overrides run before the
		// dialog closes.
		if(v == closeButton) {
			getDialog().cancel();
		}
	}
}
