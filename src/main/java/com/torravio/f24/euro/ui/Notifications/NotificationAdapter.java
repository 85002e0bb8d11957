/*
 * Feeds the notification list, one row per NotificationOption in settings.options. The
 * constructors choose the starting mask: the global preference (defaulting to matchesMask) when
 * there is no id, otherwise StartManager.getItemMask. Only a match, which is type 0 with a nonzero
 * id, also gets the match mask map and its MatchData's available notifications. A tap toggles a
 * row only when it is marked favorite, then asks the activity to switch its buttons to default
 * mode.
 */
package com.torravio.f24.euro.ui.Notifications;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.NotificationOption;
import com.torravio.f24.euro.data.NotificationSettings;
import com.torravio.f24.euro.data.NotificationsManager;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;

public class NotificationAdapter extends BaseAdapter implements OnItemClickListener {
	NotificationActivity activity;
	LayoutInflater inflater;
	public NotificationSettings settings;
	int itemId;

	public NotificationAdapter(NotificationActivity ac, LayoutInflater inf, int type) {
		this(ac, inf, type, 0, 
				AppHelper.getPrefInt(AppConstants.SettingKeys.settingKeys[4], NotificationsManager.matchesMask));
	}

	public NotificationAdapter(NotificationActivity ac, LayoutInflater inf, int type, int id) {
		this(ac, inf, type, id, AppContext.getInstance().getStartManager().getItemMask(type, id, true));
	}

	public NotificationAdapter(NotificationActivity ac, LayoutInflater inf, int type, int id, int flags) {
		activity = ac;
		inflater = inf;
		// A match item needs its MatchData from the request dispatcher; any other item uses a null
		// map and -1.
		if (type == 0 && id != 0) {
			MatchData m = (MatchData)AppContext.getInstance().getRequestDispatcher().getItem(id);
			settings = new NotificationSettings(flags, AppContext.getInstance().getStartManager().getMatchMaskMap(id), m.available_notifications); 
		}
		else settings = new NotificationSettings(flags, null, -1);
		itemId = id;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NotificationOption row = settings.options.get(position);
		// Rows without the favorite flag are read-only and bindView draws them without a selector.
		if (!row.favorite) return;

		row.toggle();
		// selectDefault already refreshes the list, so this second notify only redraws again.
		activity.selectDefault();

		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return settings.options.size();
	}

	@Override
	public Object getItem(int position) {
		return settings.options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(convertView, settings.options.get(position));
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public View bindView(View view, NotificationOption row) {
		NotificationViewHolder holder;

		// A new row is inflated only when there is no recycled view; recycled views return their
		// holder from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.notifications_row, null);
			holder = new NotificationViewHolder();
			holder.icon = (ImageView) view
					.findViewById(R.id.notificationIcon);
			holder.name = (TextView) view
					.findViewById(R.id.notificationName);
			holder.selector = (ImageView) view
					.findViewById(R.id.notificationSelector);

			view.setTag(holder);
		} else {
			holder = (NotificationViewHolder) view.getTag();
		}

		holder.icon.setImageResource(row.iconRes);
		holder.name.setText(row.labelRes);
		
		// There are three looks: not favorite is grey with no selector, favorite with matchEnabled
		// is grey with a disabled check, and otherwise it is black with an on or off check from
		// enabled.
		if (!row.favorite) {
			holder.selector.setVisibility(View.GONE);
			holder.name.setTextColor(F24.resources.getColor(R.color.greyishTwo));
		}
		else {
			holder.selector.setVisibility(View.VISIBLE);
			if (row.matchEnabled) {
				holder.name.setTextColor(F24.resources.getColor(R.color.greyishTwo));
				holder.selector.setImageResource(R.drawable.check_on_disable_22);
			}
			else {
				holder.name.setTextColor(F24.resources.getColor(R.color.black));
				
				holder.selector.setImageResource(row.enabled ? R.drawable.check_on_22 : R.drawable.check_off_22);
			}
		}

		return view;
	}
}
