/*
 * Builds the views for a list that mixes match rows with group headers, reusing a recycled view
 * only when its tag holds a holder of the right kind. createView asks the adapter for the row's
 * view type and tries to take the holder from the recycled view's tag. Otherwise it creates a
 * holder, inflates its layout, lets it look up its child views and stores it as the tag. Only
 * after that is the item bound. kind is handed to header holders to pick their layout and text
 * handling, and mode is handed to match row holders.
 */
package com.torravio.f24.euro.ui.Matches;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;

public class MatchHeaderFactory implements ViewFactory {

	/**
	 * Header style given to each new FixtureHeaderHolder: 2 selects the team-fixtures layout and
	 * the split text, while 0 and 1 use the kickoff layout.
	 */
	int kind = 0;
	/**
	 * Binding mode given to each new match row holder; setMode affects only holders created later,
	 * because existing holders keep the mode they were built with.
	 */
	int mode = 0;

	public MatchHeaderFactory() {
		kind = 0;
	}
	
	public MatchHeaderFactory(int kind) {
		this.kind = kind;
	}	

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	public View createView(BaseItemAdapter adapter, LayoutInflater inflater,
			int position, View convertView, ViewGroup parent, Object object) {
		View view = convertView;
		RowRenderer holder = null;
		// view type 2 is a match row, any other type is a header
		int viewType = adapter.getItemViewType(position);

		boolean newView = false;
		if(view == null) 
			newView = true;
		else {
			try {
				if(viewType == 2) {
					// A tag of the other holder class makes this cast throw ClassCastException,
					// caught below; that is how a recycled view of the wrong row kind is detected.
					holder = (FixtureRowViewHolder) view.getTag();
				
				} else {
					holder = (FixtureHeaderHolder) view.getTag();
				}
			} catch (Exception e) {
				// the recycled view holds a holder of the other type,
				// so a new view has to be inflated
				newView = true;
				view = null;
			}
			
		}
		if(newView) {
			if(viewType == 2) {
				holder = new FixtureRowViewHolder(mode);
				
			} else {
				holder = new FixtureHeaderHolder(kind);
			}
			// The view has to be inflated and its children looked up before bindItem uses them,
			// and the tag lets the next recycle of this view find its holder again.
			view = holder.inflateView(inflater);
			holder.bindView(view, adapter);
			view.setTag(holder);
		}
		
		if(holder != null)
			holder.bindItem(adapter, object, position);
		
		return view;
	}


	/**
	 * Holds the header of a match group.
	 *
	 */
	static private class FixtureHeaderHolder implements RowRenderer {
		TextView headerText, headerCount;
		View mainHeaderMark;
		SimpleDraweeView flag;

		int type = 0;
		
		public FixtureHeaderHolder(int kind) {
			this.type = kind;
		}
	
		@Override
		public View inflateView(LayoutInflater inflater) {
			View  view;
			if(type != 2)
				view = inflater.inflate(R.layout.matches_list_header_kickoff, null);
			else
				view = inflater.inflate(R.layout.matches_list_header_team_fixtures, null);
			return view;		
		}

		@Override
		public void bindView(View view, BaseItemAdapter adapter) {
			headerText = (TextView) view.findViewById(R.id.matchesListHeaderText);
			flag = (SimpleDraweeView) view.findViewById(R.id.countryFlag);
			headerCount = (TextView) view.findViewById(R.id.matchesListHeaderCount);
			mainHeaderMark = view.findViewById(R.id.isMainHeader);
		}

		@Override
		public void bindItem(BaseItemAdapter adapter, Object object, int position) {
			ListItem li = (ListItem)object;
			// The item's position field supplies the number shown in headerCount, not a list
			// index.
			Integer count = new Integer(li.position);
			
			// Cleared first so a recycled header never keeps the count of its previous item,
			// whatever the type.
			headerCount.setText("");
			
			switch(type) {
			case 0:
			case 1:
				if(li.text != null)
					headerText.setText(li.text);				
				// the count is shown only for type 0
				if(count > 0 && type == 0) {
					headerCount.setText(count.toString());
				} else {
					headerCount.setText("");
				}
				break;
			case 2:
				// text is either "title@subtitle" or a single line
				String seps [] = li.text.split("@");
				if(seps.length > 1) {
					String first = seps[0];
					String second = seps[1];
					headerText.setText(first);
					mainHeaderMark.setVisibility(View.VISIBLE);
					headerCount.setText(second);
				} else {
					headerText.setText("");
					mainHeaderMark.setVisibility(View.GONE);
					headerCount.setText(li.text);
				}				
				break;
			}			
			
			// A non-zero priority is passed straight to setTextColor, so it is taken as a color
			// value rather than a resource id.
			if(li.priority != 0)
				headerText.setTextColor(li.priority);
			
			if(li.getType() == ListItem.TYPE_IMAGE) {
				flag.setVisibility(View.VISIBLE);
				li.bindImage(flag);
			} else if(li.getType() == ListItem.TYPE_BADGE) {
				flag.setVisibility(View.VISIBLE);
				// For badge items, badgeCount is used as a drawable resource id, not as a number.
				flag.setBackgroundResource(li.badgeCount);
			} else {
				flag.setVisibility(View.GONE);
			}
		}
		
	}
	
	
	// Match row
	private static class FixtureRowViewHolder extends MatchRowHolder {		
		
		public FixtureRowViewHolder(int kind) {
			super(kind);
		}	
	
	}


}
