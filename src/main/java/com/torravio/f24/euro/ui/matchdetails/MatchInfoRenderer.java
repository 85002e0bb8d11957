/*
 * Turns the rows of the match info list into views: rows of view type 2 show the start time and
 * date of a MatchData, and other rows show a header label from a ListItem. createView reuses a
 * recycled view's holder when it has the right class. Otherwise it inflates a fresh layout, finds
 * its child views once and stores the holder as the view's tag. In both cases it then binds the
 * row's item.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.ui.app.F24;

public class MatchInfoRenderer implements ViewFactory {

	@Override
	public View createView(BaseItemAdapter collection,
			LayoutInflater inflater, int position, View v, ViewGroup parent,
			Object oItem) {

		RowRenderer holder = null;
		int viewType = collection.getItemViewType(position);

		// Restore the view's holder from any recycled view
		if (v != null) {
			// A recycled view whose tag is a holder of the other class fails the cast, and the
			// view is dropped so a new one is inflated below.
			try {
				if (viewType == 2)
					holder = (InfoHolder) v.getTag();
				else 
					holder = (MatchHeaderHolder) v.getTag();
			} catch (Exception e) {
				if (viewType == 2)
					holder = new InfoHolder();
				else 
					holder = new MatchHeaderHolder();
				v = null;
			}
		}

		// If v was null create a new v from the item type
		if (v == null) {
			if (viewType == 2)
				holder = new InfoHolder();
			else 
				holder = new MatchHeaderHolder();
			
			// Inflating, finding child views and tagging happen only for new views; recycled ones
			// go straight to bindItem.
			v = holder.inflateView(inflater);
			holder.bindView(v, collection);
			v.setTag(holder);
		}
		
		// Bind the data to the view via its holder
		if (holder != null)
			holder.bindItem(collection, oItem, position);
		
		return v;
	}

	private static class InfoHolder implements RowRenderer {

		TextView hour;
		TextView date;
		
		@Override
		public View inflateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.match_details_info, null);
		}

		@Override
		public void bindView(View v, BaseItemAdapter collection) {
			// Bind the requested View Elements
			hour = (TextView) v.findViewById(R.id.detailsMatchInfoHour);
			date = (TextView) v.findViewById(R.id.detailsMatchInfoDate);
		}

		@Override
		public void bindItem(BaseItemAdapter collection, Object oItem, int position) {
			MatchData match = (MatchData) oItem;
			
			// The localized start label and the time are joined by a single space.
			hour.setText(F24.resources.getString(R.string.match_details_info_start_at) + " " + match.getStartTime());
			date.setText(match.getStartDate());
			
		}
		
	}
	
	private static class MatchHeaderHolder implements RowRenderer {

		TextView name;
		
		@Override
		public View inflateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.match_details_header, null);
		}

		@Override
		public void bindView(View v, BaseItemAdapter collection) {
			name = (TextView) v.findViewById(R.id.mdHeaderName);
		}

		@Override
		public void bindItem(BaseItemAdapter collection, Object oItem, int position) {
			ListItem item = (ListItem) oItem;
			
			// A null text leaves whatever label the view showed before.
			if (item.text!=null)
				name.setText(item.text);
		}
		
	}

}
