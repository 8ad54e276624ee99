/*
 * Loads one forum session's statistics on a background task and shows them as rows of a single
 * non-expandable card, or shows an empty view when there is nothing to show. onActivityCreated
 * reads the module id, looks up the session, hides both result views and starts the first
 * StatisticsLoadTask. The refresh menu item and an activity result with request code 111 start
 * further loads. Each load fetches on the background thread, then in onPostExecute builds
 * label/value pairs from the non-null counts, sets or replaces the card, and fades out the
 * progress bar through ProgressHideListener. A PrimaryBgColor of exactly "DARK" picks the dark
 * layouts and colours everywhere.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValue;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.remote.forum.ForumResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorHelper;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.loaded.naija.news.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	
	/**
	 * Session looked up from moduleId in onActivityCreated; loadStatistics reads its config to
	 * decide whether the config must be loaded before fetching statistics.
	 */
	private ForumSession forumModule;
	protected ApplicationContext appContext;
	
	protected long moduleId;
	/**
	 * Most recent load task; the refresh handler checks its status so a second load is not started
	 * while one is still running.
	 */
	private StatisticsLoadTask loadTask;
	/**
	 * Card and empty view are found through the activity. After every completed load, exactly one
	 * of them is visible.
	 */
	private CardViewNative statsCard;
	private TextView emptyView;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the refresh item never appears.
		setHasOptionsMenu(true);
		
		// Kept for the theme metadata and the forum manager, which every later step reads.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}


	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; any other value, including "dark",
		// falls through to the light one.
		if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}
	
	@Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = this.getArguments();
        // Bundle.getLong returns 0 when the key is absent, so a missing argument becomes module id
        // 0 rather than an error.
        moduleId = bundle.getLong("ARG_MODULE_ID");
        forumModule = appContext.forumManager.getSession(moduleId);        
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Both views stay hidden until the first load result decides which one to show.
        statsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
		loadTask = new StatisticsLoadTask();
		loadTask.execute(new Void[0]);
	}
	
	
	@Override
	public final void onCreateOptionsMenu (final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		
		// To set white icons for specified dark-theme
		try
		{
			MenuItem item1 = menu.findItem(R.id.menu_refresh);
			// A white contrast colour means the action bar is dark, so the white icon is used. An
			// unparseable colour string throws, is logged, and leaves the icon from the menu
			// resource.
			if (ColorHelper.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
				item1.setIcon(R.drawable.ic_refresh_white_24dp);
			}
			else {
				item1.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		}
		catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}
	

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Taps during a running load are ignored, so loads never stack from this path.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute(new Void[0]);
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlike refresh, this starts a new load without checking resultCode or whether a load is
        // already running.
        if (requestCode == 111) {
    		loadTask = new StatisticsLoadTask();
    		loadTask.execute(new Void[0]);
        }
    }

	
	private final class StatisticsLoadTask extends BackgroundTask {
		@Override
		protected final void onPostExecute(final Object result) {
			// A null result means loadStatistics caught an exception; it is handled below as a
			// failure.
			final ForumResult<ForumStatistics> response = (ForumResult<ForumStatistics>) result;

			// The task can finish after the fragment is detached, and getString and the views
			// below need an attached fragment.
			if (!isAdded())
				return;
			
			if (response != null && response.success && response.data != null) {
				// Uses the default locale's pattern, so with an English locale 12345 becomes
				// "12,345".
				final DecimalFormat df = new DecimalFormat();		
				List<LabelValue> items = new ArrayList<>();				
				
				// Each count is added only when present, always in this order: threads, posts,
				// members, active members, online, guests. A null count is simply left out.
				if (response.data.totalThreads != null) {					
					LabelValue item = new LabelValue();
					item.label = getString(R.string.total_threads);
					item.value = df.format(response.data.totalThreads);
					items.add(item);
				}
				
				if (response.data.totalPosts != null) {					
					LabelValue item = new LabelValue();
					item.label = getString(R.string.total_posts);
					item.value = df.format(response.data.totalPosts);
					items.add(item);
				}
				
				if (response.data.totalMembers != null) {					
					LabelValue item = new LabelValue();
					item.label = getString(R.string.total_members);
					item.value = df.format(response.data.totalMembers);
					items.add(item);
				}
				
				if (response.data.activeMembers != null) {					
					LabelValue item = new LabelValue();
					item.label = getString(R.string.active_members);
					item.value = df.format(response.data.activeMembers);
					items.add(item);
				}
				
				if (response.data.totalOnline != null) {					
					LabelValue item = new LabelValue();
					item.label = getString(R.string.total_online);
					item.value = df.format(response.data.totalOnline);
					items.add(item);
				}
				
				if (response.data.guestOnline != null) {					
					LabelValue item = new LabelValue();
					item.label = getString(R.string.guest_online);
					item.value = df.format(response.data.guestOnline);
					items.add(item);
				}
				
				// A successful response whose counts are all null shows the empty view instead of
				// an empty card.
				if (items.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.items = items;
					card.init();
	
					// Only the first load calls setCard; every later reload hands the new card to
					// replaceCard() instead.
					if (statsCard.getCard() == null) {
						statsCard.setCard(card);
					}
					else {
						statsCard.replaceCard(card);
					}
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			else {
				// Failure covers a null response, an unsuccessful one, or one without data. A
				// toast appears only when the message is non-empty.
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (response != null && response.message != null && response.message.length() > 0) {
					String errorMsg = response.message;
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
				}
			}
			
			try {
		        // The view may already be destroyed. The listener hides the bar only when the fade
		        // ends, so it stays visible while fading.
		        if (getView() != null)
		        {
					final ProgressBar progressBar = (ProgressBar) getView().findViewById(
							R.id.progress);
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
							R.anim.fade_out_fast);
					fadeOutAnimation.setAnimationListener(new ProgressHideListener(progressBar));
					progressBar.startAnimation(fadeOutAnimation);
		        }
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}		
		}

		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Loads the forum config lazily before the first statistics request. Any exception is
		 * logged and null is returned, which onPostExecute shows as the empty state with no toast.
		 */
		private ForumResult<ForumStatistics> loadStatistics() {
			ForumResult<ForumStatistics> response = null;
			try {
				
				if (forumModule.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				
				response = appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
			return response;
		}

		@Override
		protected final void onPreExecute() {
			// Failures here are logged so that a missing progress bar does not stop the load from
			// starting.
			try {
				final ProgressBar progressBar = (ProgressBar) getView().findViewById(
						R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
		}

	}
	
	/**
	 * Holds the progress bar so it can be set to GONE once the fade-out animation ends; the start
	 * and repeat callbacks do nothing.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(final ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(final Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public final void onAnimationStart(final Animation animation) {
		}
	}
	
	/**
	 * items must be assigned before init(), because initChildren iterates it to build one row per
	 * label/value pair.
	 */
	public final class StatisticsCard extends CardWithList {

		List<LabelValue> items;
		public StatisticsCard(Context context)
		{
			super(context);
			
		}
		
		
		@Override
		protected final CardHeader initCardHeader() {
			StatisticsHeaderCard card = new StatisticsHeaderCard(mContext);
			card.mTitle = getString(R.string.statistics);
			return card;
		}		
		
		@Override
		protected final void initCard() {
			// A non-expandable card, so every statistic row is always shown.
			setExpandable(false);
		}
		
		private List<ListObject> rows;		
		@Override
		protected final List<ListObject> initChildren() {
			rows = new ArrayList<ListObject>();
			StatisticsRowItem item;
			for (LabelValue subItem : items) {
				item = new StatisticsRowItem(this);
				item.label = subItem.label;
				item.value = subItem.value;
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(item);
			}
			return rows;
		}
		
		@Override
		public final int getChildLayoutId() {
		     // Chooses the row layout by the same "DARK" test that onCreateView uses for the
		     // fragment layout.
		     return appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK") ? R.layout.forum_statistics_cardwithlist_item_dark : R.layout.forum_statistics_cardwithlist_item_light;
		}
		
		

		@Override
		public final View setupChildView(ListObject cell, View convertView) {

			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);			
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			StatisticsRowItem cell1 = (StatisticsRowItem)cell;
			label.setText(cell1.label);
			
			// Values over 20 characters keep their first 19 plus "...". A 25-character value shows
			// as 22 characters, and tapping the row toasts the full value.
			if (cell1.value.length() > 20) {
				value.setText(cell1.value.substring(0, 19) + "...");
			}
			else {
				value.setText(cell1.value);
			}
			
			icon.setImageResource(cell1.iconRes);
			// Every row icon gets the same fixed blue tint at alpha 200, whatever the theme.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		/**
		 * One card row carrying the display strings and the icon resource that setupChildView
		 * binds.
		 */
		public final class StatisticsRowItem extends DefaultListObject {
			
			public String value;			
			public String label;				
			public int iconRes;
			
	        //Constructor
	        public StatisticsRowItem(Card card) {
	            super(card);
	            //Set a OnClickListener listener

	            setOnItemClickListener(new OnItemClickListener() {

	                @Override
	                public final void onItemClick(ListObject cell) {

	                	StatisticsRowItem cell1 = ((StatisticsRowItem)cell);
	                    Toast.makeText(appContext, cell1.value, Toast.LENGTH_LONG).show();

	                }
	            });
	        }
	    }

		public final class StatisticsHeaderCard extends CardHeader {

			public String iconUrl;

			public StatisticsHeaderCard(final Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(final View view) {

				if (view != null) {
					// Retrieve Icon
					SimpleDraweeView iconView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (iconView != null) {
						// A null or empty URL hides the header icon. Otherwise Fresco loads it,
						// passing the old controller so the view's controller can be reused.
						if (TextUtils.isEmpty(iconUrl)) {
							iconView.setVisibility(View.GONE);
						}
						else {
							try {
								// A URL that fails to parse or load here is logged, and the title
								// is still set below.
								iconView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setTapToRetryEnabled(false)
										.setOldController(iconView.getController()).build());
							} catch (Exception ex) {
								ExceptionLogger.log(ex);
							}

						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						// The title colour follows the theme; only the exact "DARK" value picks
						// the dark colour.
						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) { 
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
						else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

	}

}
