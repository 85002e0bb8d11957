/*
 * Creates and recycles rows for league standings tables: view type 1 is a separator, type 2 a team
 * row and every other type a league header. Each view keeps its holder as its tag and is rebound
 * on every call. The header shows the league name and either a flag image or a badge resource, and
 * hides its column headings when the section's limit is 0. The team row looks up the team's name,
 * shows its place, colours the place circle when position_rank is positive, and fills in the stats
 * columns.
 */
package com.torravio.f24.euro.ui.competition;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.data.model.TeamStandingInfo;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;

public class StandingsViewFactory implements ViewFactory {

	@Override
	public View createView(BaseItemAdapter adapter, LayoutInflater inflater,
			int position, View convertView, ViewGroup parent, Object receivedItem) {
		RowRenderer holder = null;
		View view = convertView;
		int type = adapter.getItemViewType(position);
		
		// view type 1 is a separator, 2 a team row, anything else a league header
		if(view != null){
			// Casting a null tag does not throw, so a recycled view without a tag keeps a null
			// holder and is returned without binding.
			try {
				if(type == 1)
					holder = (SeparatorHolder) view.getTag();
				else if(type == 2)
					holder = (TeamHeaderHolder.TeamRowHolder) view.getTag();
				else
					holder = (TeamHeaderHolder) view.getTag();
					
			} catch (Exception e) {
				// A tag of the wrong holder type lands here, so a fresh view and holder are
				// created below.
				view = null;
			}
		}
		
		if(view == null){	
			if(type == 1)
				holder = new SeparatorHolder();
			else if(type == 2)
				holder = new TeamHeaderHolder.TeamRowHolder();
			else
				holder = new TeamHeaderHolder();
			view = holder.inflateView(inflater);
			holder.bindView(view, adapter);
			view.setTag(holder);
		}
		if(holder != null)
			holder.bindItem(adapter, receivedItem, position);
	
		return view;
	}
	

	private static class SeparatorHolder implements RowRenderer{
		
		@Override
		public void bindItem(BaseItemAdapter adapter, Object receivedItem, int position) {
		
		}
		
		@Override
		public View inflateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.competition_table_separator, null);
		}
		
		@Override
		public void bindView(View view, BaseItemAdapter adapter) {
	
		}
		
	}
	
	private static class TeamHeaderHolder implements RowRenderer{
		TextView leagueName;
		SimpleDraweeView countryFlag;
		LinearLayout tableHeader;
		LinearLayout leagueNameContainer;
		
		@Override
		public View inflateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.competition_table_header, null);
		}
		
		@Override
		public void bindView(View view, BaseItemAdapter adapter) {
			leagueName = (TextView) view.findViewById(R.id.leagueName);
			countryFlag = (SimpleDraweeView) view.findViewById(R.id.countryFlag);
			tableHeader = (LinearLayout) view.findViewById(R.id.tableHeader);
			leagueNameContainer = (LinearLayout) view.findViewById(R.id.tableLeagueName);
			// The adapter must implement View.OnClickListener, or this cast throws; the listener
			// can read the row position from the tag set in bindItem.
			leagueNameContainer.setOnClickListener((View.OnClickListener) adapter);
		}
		
		@Override
		public void bindItem(BaseItemAdapter adapter, Object receivedItem, int position) {
			ListItem item = (ListItem) receivedItem;
			
			// Reset on every bind because a recycled view may now show a different position.
			leagueNameContainer.setTag(position);
			
			// A null text leaves whatever name the recycled view last showed.
			if(item.text != null){
				leagueName.setText(item.text);
			}
			
			// badgeCount is used as a drawable resource id; for any other item type, the flag view
			// keeps its previous content.
			if(item.getType() == ListItem.TYPE_IMAGE){
				item.bindImage(countryFlag);
			}
			else if(item.getType() == ListItem.TYPE_BADGE){
				countryFlag.setBackgroundResource(item.badgeCount);
			}
				
			// The data is the section that LeagueGroupAdapter set as header data; a limit of 0
			// hides the column headings, and a null list or any other limit shows them.
			ItemList list = (ItemList) item.getData();
			if(list != null && list.limit == 0){
				tableHeader.setVisibility(View.GONE);
			}
			else{
				tableHeader.setVisibility(View.VISIBLE);
			}
			
		}
		
		private static class TeamRowHolder implements RowRenderer{
			TextView nameView, positionView;
			View statsInfo;
			TeamStatsHolder statsHolder;
			
			/**
			 * Non-static inner class that holds the six stats columns found under statsTableInfoH.
			 */
			class TeamStatsHolder{
				TextView playedView, wonView, drawnView, lostView, goalsView, pointsView;
				
				public TeamStatsHolder(View view){
					playedView = (TextView) view.findViewById(R.id.tableInfoPlayed);
					wonView = (TextView) view.findViewById(R.id.tableInfoWon);
					drawnView = (TextView) view.findViewById(R.id.tableInfoDrawn);
					lostView = (TextView) view.findViewById(R.id.tableInfoLost);
					goalsView = (TextView) view.findViewById(R.id.tableInfoGoal);
					pointsView = (TextView) view.findViewById(R.id.tableInfoPoints);
				}
				
				public void bind(TeamStandingInfo teamStanding){
					// The values are held as Integer so that toString can be called; goals appear
					// as forward:against, so 12 and 7 give "12:7".
					Integer gamesPlayed = teamStanding.games_played,
						recordW = teamStanding.record_wins, 
						recordD = teamStanding.record_drawn, 
						recordL = teamStanding.record_losses,
						goalsForward = teamStanding.goals_forward,
						goalsAgainst = teamStanding.goals_against,
						points = teamStanding.points;
				
				
					playedView.setText(gamesPlayed.toString());
					wonView.setText(recordW.toString());
					drawnView.setText(recordD.toString());
					lostView.setText(recordL.toString());
					goalsView.setText(goalsForward.toString()+":"+goalsAgainst.toString());
					pointsView.setText(points.toString());
				}
				
			}
			
			@Override
			public View inflateView(LayoutInflater inflater) {
				return inflater.inflate(R.layout.competition_team_table, null);
			}
			
			@Override
			public void bindView(View view, BaseItemAdapter adapter) {
				nameView = (TextView) view.findViewById(R.id.statsTableNameH);
				positionView = (TextView) view.findViewById(R.id.statsTablePositionH);
				
				statsInfo = view.findViewById(R.id.statsTableInfoH);
				statsHolder = new TeamStatsHolder(statsInfo);
			}
			
			@Override
			public void bindItem(BaseItemAdapter adapter, Object receivedItem, int position) {
				TeamStandingInfo item = (TeamStandingInfo) receivedItem;
				
				TeamData team = AppContext.getInstance().getTeamRepository().getTeamById(
						Integer.valueOf(item.team_id));
			
				// If getTeamById returns null, this line throws.
				nameView.setText(team.fitName);
				
				Integer p = item.place;
				positionView.setText(p.toString());
				
				// A positive rank gets the circle drawable and its colour; otherwise the
				// background is made transparent so no colour is left over from a recycled row.
				if(item.position_rank > 0){
					positionView.setBackgroundResource(R.drawable.z_circle);

					int color = item.getPositionColor();
					AppHelper.setViewBackground(positionView, color, R.color.greyishTwo, false);
				}
				else{
					positionView.setBackgroundColor(Color.TRANSPARENT);
				}
				
				// The stats are rebound on every call, just like the name and the place.
				statsHolder.bind(item);
				
			}
			
		}

	}
	
}
