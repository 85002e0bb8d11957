/*
 * Builds list rows for the competitions filter, as a ViewFactory called by BaseItemAdapter.
 * createView picks a RowRenderer from the adapter's view type. It reuses the renderer kept in a
 * recycled view's tag, or creates and inflates a new one, and then binds the current item. Country
 * headers show a visible/total count and a plus or minus icon. Competition rows show hidden state,
 * notification and favorite icons, and the third kind only inflates the layout whose id its item
 * carries. Clickable children use the adapter, cast to View.OnClickListener, as listener, and
 * carry the data item or row position as tag so the adapter can tell what was tapped.
 */
package com.torravio.f24.euro.ui.Matches.CompetitionsFilter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;

public class CompetitionsFilterAdapter implements ViewFactory{
	// view types: 0 country header, 2 competition row, 3 row inflated from a layout resource
	@Override
	public View createView(BaseItemAdapter baseItemAdapter, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object item) {
		RowRenderer holder = null;
		View result = convertView;
		int type = baseItemAdapter.getItemViewType(position);

		// A recycled view keeps its holder in its tag. If the cast fails, for instance when a view
		// of another type comes back, both are cleared so that a fresh row is built below.
		if (convertView != null) {
			try {
				switch (type) {
					case 0:
						holder = (CountryRowHolder) convertView.getTag();
						break;
					case 2:
						holder = (CompetitionRowHolder) convertView.getTag();
						break;
					case 3:
						holder = (ResourceRowHolder) convertView.getTag();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				holder = null;
				result = null;
			}
		}

		if (result == null) {
			switch (type) {
				case 0:
					holder = new CountryRowHolder();
					break;
				case 2:
					holder = new CompetitionRowHolder();
					break;
				case 3:
					holder = new ResourceRowHolder(item);
					break;
				default:
					break;
			}
			// Inflate, look up the children once in bindView, then store the holder as the tag so
			// that later reuse skips both steps.
			result = holder.inflateView(inflater);
			holder.bindView(result, baseItemAdapter);
			result.setTag(holder);
		}

		// Item binding runs on every call, for new and recycled rows alike.
		if (holder != null) {
			holder.bindItem(baseItemAdapter, item, position);
		}

		return result;

	}

	/**
	 * Holds the child views of a country header row; they are looked up once per inflated view and
	 * rebound for each country shown in it.
	 */
	private static class CountryRowHolder implements RowRenderer {
		ImageView flag;
		TextView countryName;
		Button selectionIcon;
		TextView competitionCount;
		RelativeLayout headerArea;

		RelativeLayout selectionArea;

		@Override
		public View inflateView(LayoutInflater inflater) {
			View result = inflater.inflate(R.layout.competitions_country_header, null);
			return result;
		}

		@Override
		public void bindView(View v, BaseItemAdapter baseItemAdapter) {
			countryName = (TextView) v.findViewById(R.id.countryName);
			flag = (ImageView) v.findViewById(R.id.countryFlag);
			selectionArea = (RelativeLayout) v.findViewById(R.id.countryFilterSelectionArea);
			selectionIcon = (Button) v.findViewById(R.id.countryFilterSelectionIcon);
			headerArea = (RelativeLayout) v.findViewById(R.id.countryHeaderArea);
			competitionCount = (TextView) v.findViewById(R.id.matchesListCompetitionCount);
			// All three clickable areas share the adapter as listener.
			selectionArea.setOnClickListener((View.OnClickListener) baseItemAdapter);
			selectionIcon.setOnClickListener((View.OnClickListener) baseItemAdapter);
			headerArea.setOnClickListener((View.OnClickListener) baseItemAdapter);

		}

		@Override
		public void bindItem(BaseItemAdapter baseItemAdapter, Object item, int position) {
			try {
				CountryData c = (CountryData) item;
				if (c.name != null) {
					countryName.setText(c.name);
				}
				Integer competitionsCount = c.getCompetitionsCount();
				Integer removedCount = c.getRemovedCompetitionsCount();
				// Example: 12 competitions with 3 removed gives visibleCount 9 and the text 9/12.
				Integer visibleCount = competitionsCount-removedCount;
				competitionCount.setTextColor(competitionCount.getTextColors().withAlpha(150));
				competitionCount.setText(visibleCount.toString() + "/"+competitionsCount.toString());
				competitionCount.setVisibility(View.VISIBLE);
				// The name is dimmed to alpha 75 when no competition of the country is selected,
				// and drawn at full alpha otherwise.
				if (c.getSelectedCompetitionsCount() == 0)
					countryName.setTextColor(countryName.getTextColors().withAlpha(75));
				else
					countryName.setTextColor(countryName.getTextColors().withAlpha(255));

				if (c.getFlag() != null) {
					flag.setImageURI(Uri.parse(c.getFlag()));
				}
				// The plus icon shows when at least one competition is removed; the minus icon
				// shows when none is.
				if (c.getRemovedCompetitionsCount() > 0 )
					selectionIcon.setBackgroundResource(R.drawable.btn_selector_plus_outlined);
				else
					selectionIcon.setBackgroundResource(R.drawable.btn_selector_minus_filled);
				// The icon and selection area carry the country itself, while the header area
				// carries the row position, so the listener can tell the two kinds of click apart.
				selectionIcon.setTag(c);
				selectionArea.setTag(c);


				headerArea.setTag(Integer.valueOf(position));

			} catch (Exception e) {
				// A failure during binding, such as an item that is not a CountryData, is only
				// logged and leaves the row partly bound.
				AppHelper.logDebug(e.toString());
			}

		}
	}

	/**
	 * Holds the child views of a competition row; all four buttons report to the adapter and carry
	 * the competition as tag.
	 */
	private static class CompetitionRowHolder implements RowRenderer {
		Button selectionIcon;
		RelativeLayout selectionArea;
		Button notificationIcon;
		Button favoriteIcon;

		TextView compName;

		@Override
		public View inflateView(LayoutInflater inflater) {
			View result = inflater.inflate(R.layout.comps_filter_noflag_row, null);
			return result;
		}

		@Override
		public void bindView(View v, BaseItemAdapter baseItemAdapter) {
			selectionIcon = (Button) v.findViewById(R.id.compsFilterSelectionIcon);
			selectionArea = (RelativeLayout) v.findViewById(R.id.compsFilterSelectionArea);
			notificationIcon = (Button) v.findViewById(R.id.compsFilterNotificationIcon);
			favoriteIcon = (Button) v.findViewById(R.id.compsFilterFavoriteIcon);
			compName = (TextView) v.findViewById(R.id.compsFilterCompName);

			selectionIcon.setOnClickListener((View.OnClickListener) baseItemAdapter);
			selectionArea.setOnClickListener((View.OnClickListener) baseItemAdapter);
			favoriteIcon.setOnClickListener((View.OnClickListener) baseItemAdapter);
			notificationIcon.setOnClickListener((View.OnClickListener) baseItemAdapter);

		}

		@Override
		public void bindItem(BaseItemAdapter baseItemAdapter, Object item, int position) {


				CompetitionData c = (CompetitionData) item;

				if (c != null) {
					compName.setText(c.name);
					selectionIcon.setTag(item);
					selectionArea.setTag(item);

					selectionIcon.setVisibility(View.VISIBLE);
				// Hidden state comes from the config store rather than the item: hidden rows get a
				// dimmed name and the add icon, shown rows the remove icon at full alpha.
				if (AppContext.getInstance().getConfigStore().isCompetitionHidden(c)) {
					compName.setTextColor(compName.getTextColors().withAlpha(75));
					selectionIcon.setBackgroundResource(R.drawable.ico_add_24);
				} else {
					selectionIcon.setBackgroundResource(R.drawable.ico_remove_24);
					compName.setTextColor(compName.getTextColors().withAlpha(255));
				}


				// Notification state is looked up by competition id in the start manager.
				if (AppContext.getInstance().getStartManager().hasCompetitionNotifications(c.id)) {
					notificationIcon.setBackgroundResource(R.drawable.ico_row_notif_on_20);
				} else {
					notificationIcon.setBackgroundResource(R.drawable.ico_row_notif_off_20);
				}
				notificationIcon.setTag(item);

				if (c.isFavorite()) {
					favoriteIcon.setBackgroundResource(R.drawable.ico_row_fav_on_20);
				} else {
					favoriteIcon.setBackgroundResource(R.drawable.ico_row_fav_off_20);
				}
				favoriteIcon.setTag(item);

			}
		}
	}

	/**
	 * Row whose layout resource id is taken from the Item it was built for; it binds nothing.
	 * Since the id is read only at construction, a recycled view keeps the layout it was first
	 * inflated with.
	 */
	private static class ResourceRowHolder implements RowRenderer {
		int layoutId;

		public ResourceRowHolder(Object item) {
			layoutId = ((Item)item).id;
		}

		@Override
		public View inflateView(LayoutInflater inflater) {
			View result = inflater.inflate(layoutId, null);
			return result;
		}

		@Override
		public void bindView(View v, BaseItemAdapter baseItemAdapter) {

		}

		@Override
		public void bindItem(BaseItemAdapter baseItemAdapter, Object item, int position) {

		}
	}
}
