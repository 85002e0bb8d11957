package com.torravio.f24.euro.ui.Matches;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CompetitionData;

/**
 * Builds rows for the matches list. View type 2 gets a match row and every other type a
 * competition header. A recycled view is reused only when its tag casts to the holder that type
 * needs.
 */
public class MatchRowFactory implements ViewFactory {

	/**
	 * Passed to each new MatchRowViewHolder. MatchRowHolder.bindItem uses it to choose how the row
	 * is filled.
	 */
	int mode = 0;

	public MatchRowFactory() {
		mode = 0;
	}
	
	public MatchRowFactory(int kind) {
		mode = kind;
	}	
	
	@Override
	public View createView(BaseItemAdapter adapter, LayoutInflater inflater,
			int position, View convertView, ViewGroup parent, Object object) {
		View view = convertView;
		RowRenderer holder = null;
		// view type 2 is a match row, any other type is a competition header
		int viewType = adapter.getItemViewType(position);

		boolean newView = false;
		if(view == null) 
			newView = true;
		else {
			try {
				if(viewType == 2) {
					holder = (MatchRowViewHolder) view.getTag();
				
				} else {
					holder = (CompetitionHeaderHolder) view.getTag();
				}
			} catch (Exception e) {
				// the recycled view holds a holder of the other type,
				// so a new view has to be inflated
				newView = true;
				view = null;
				
				if(viewType == 2) {
					holder = new MatchRowViewHolder(mode);
					
				} else {
					holder = new CompetitionHeaderHolder();
				}
			}
			
		}
		// Inflate, look up the child views once, then store the holder as the tag so a later
		// recycle can cast it back.
		if(newView) {
			if(viewType == 2) {
				holder = new MatchRowViewHolder(mode);
				
			} else {
				holder = new CompetitionHeaderHolder();
			}
			view = holder.inflateView(inflater);
			holder.bindView(view, adapter);
			view.setTag(holder);
		}
		
		// New and recycled views are both bound here, so a reused view always shows the item at
		// this position.
		if(holder != null)
			holder.bindItem(adapter, object, position);
		
		return view;
	}


	/**
	 * Holds the competition header of a match group in the list.
	 *
	 */
	static private class CompetitionHeaderHolder implements RowRenderer {
		TextView headerText;
		SimpleDraweeView flag;
		ImageView selectionIcon;

	
		@Override
		public View inflateView(LayoutInflater inflater) {
			View  view = inflater.inflate(R.layout.matches_list_header_competitions, null);
			return view;		
		}

		@Override
		public void bindView(View view, BaseItemAdapter adapter) {
			headerText = (TextView) view.findViewById(R.id.matchesListHeaderText);
			flag = (SimpleDraweeView) view.findViewById(R.id.countryFlag);
			selectionIcon = (ImageView) view.findViewById(R.id.matchesListCompetitionSelection);
		}

		@Override
		public void bindItem(BaseItemAdapter adapter, Object object, int position) {
			ListItem li = (ListItem)object;	
			CompetitionData datacomp = (CompetitionData)(li.getData());

			// The selection icon is made visible on every bind. The flag is hidden when no image
			// URL is present.
			selectionIcon.setVisibility(View.VISIBLE);
			
			li.bindText(headerText);
			
			if(li.imageUrl != null) {
				flag.setVisibility(View.VISIBLE);
				Uri uri = Uri.parse(li.imageUrl);
				flag.setImageURI(uri);
			} else
				flag.setVisibility(View.GONE);

		}
		
	}
	
	
	// Match row
	private static class MatchRowViewHolder extends MatchRowHolder {		
		
		public MatchRowViewHolder(int kind) {
			super(kind);
		}	
	
	}


}
