/*
 * Draws the rows of the stats section: header rows, and for view type 2 a standings table, each
 * team's last results, or under/over counts with percentage bars, chosen by the Item id.
 * createView reuses a recycled view's holder when its tag casts to the holder for that id;
 * otherwise it inflates and binds a new one. The renderer's barWidth is shared by all its
 * UnderOverHolder instances. The first bind measures a bar after layout and caches the width, and
 * later binds size their bars straight from that cached width.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.model.TeamStandingInfo;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.TorravioLibs.ui.model.ViewItem;
import com.torravio.f24.euro.helpers.AppHelper;

/**
 * 
 * 1 -> Under/over
 * 2 -> Last results
 * 3 -> Table
 *
 */
public class StatsRenderer implements ViewFactory {

	/**
	 * Width in pixels of a full under/over bar; it stays zero until a BarAnimator has measured a
	 * bar after layout.
	 */
	public int barWidth = 0;
	
	/**
	 * Sets the fill's layout width to the given share of the full width, multiplying before
	 * dividing so the integer result keeps precision: 300 px at 45% gives 13500/100 = 135 px. The
	 * fill is then made visible.
	 */
	public void fillBar(View bar, int percentage, int totalWidth) {
		int fillWidth = totalWidth*percentage/100;
		ViewGroup.LayoutParams params = bar.getLayoutParams();
		params.width = fillWidth;
		bar.setLayoutParams(params);
		bar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public View createView(BaseItemAdapter collection,
			LayoutInflater inflater, int position, View v, ViewGroup parent,
			Object oItem) {

		// Type 2 marks a stats row whose holder class comes from the Item id; any other type is a
		// header drawn from a ListItem.
		RowRenderer holder = null;
		int viewType = collection.getItemViewType(position);
		
		// Restore the view's holder from any recycled view
		if (v != null) {
			try {
				// The id switch picks the holder class to cast to; a tag of a different class
				// throws, and the view is replaced.
				if (viewType == 2)
					switch (((Item) oItem).id) {
						case 3:
							holder = (TableHolder) v.getTag();
							break;
						case 2:
							holder = (LastResultsHolder) v.getTag();
							break;
						case 1:
							holder = (UnderOverHolder) v.getTag();
							break;
					}
				else 
					holder = (StatsHeaderHolder) v.getTag();
			} catch (Exception e) {
				// Only the view is dropped; the block below creates the right holder from the item
				// id.
				v = null;
			}
		}

		// If v was null create a new v from the item type
		if (v == null) {
			if (viewType == 2)
				switch (((Item) oItem).id) {
					case 3:
						holder = new TableHolder();
						break;
					case 2:
						holder = new LastResultsHolder();
						break;
					case 1:
						holder = new UnderOverHolder();
						break;
				}
			else 
				holder = new StatsHeaderHolder();
			
			// Child views are looked up and the holder is stored as the tag only once for each
			// inflated view.
			v = holder.inflateView(inflater);
			holder.bindView(v, collection);
			v.setTag(holder);
		}
		
		// Bind the data to the view via its holder
		if (holder != null)
			holder.bindItem(collection, oItem, position);
		
		return v;
	}
	
	/**
	 * Shows both teams' league standings as two rows ordered by table place, with the
	 * better-placed team on top. The H fields are the top row and the G fields the bottom row, not
	 * home and guest.
	 */
	private static class TableHolder implements RowRenderer {

		RelativeLayout table;
		
		TextView nameH;
		TextView positionH;
		View infoRowH;
		StandingsHolder infoHolderH;
		
		TextView nameG;
		TextView positionG;
		View infoRowG;
		StandingsHolder infoHolderG;
		
		View teamsSpacer;
		
		@Override
		public View inflateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.stats_table, null);
		}

		@Override
		public void bindView(View v, BaseItemAdapter collection) {
			// Bind the requested View Elements
			table = (RelativeLayout) v.findViewById(R.id.MatchDetailsTable);
			
			nameH = (TextView) v.findViewById(R.id.statsTableNameH);
			nameG = (TextView) v.findViewById(R.id.statsTableNameG);
			
			positionH = (TextView) v.findViewById(R.id.statsTablePositionH);
			positionG = (TextView) v.findViewById(R.id.statsTablePositionG);
			
			infoRowH = v.findViewById(R.id.statsTableInfoH);
			infoRowG = v.findViewById(R.id.statsTableInfoG);
			
			teamsSpacer = v.findViewById(R.id.statsTableTeamsSpacer);
			
			infoHolderH = new StandingsHolder(infoRowH);
			infoHolderG = new StandingsHolder(infoRowG);
		}

		@Override
		public void bindItem(BaseItemAdapter collection, Object oItem, int position) {
			MatchData match = (MatchData) ((Item) oItem).object;
			
			// Clicks on the whole table go to the adapter, which must implement
			// View.OnClickListener or the cast fails.
			table.setOnClickListener(((View.OnClickListener) collection));
			
			TeamStandingInfo homeStanding = match.teamHome.getTable(match.league_id);
			TeamStandingInfo guestStanding = match.teamGuest.getTable(match.league_id);
			
			// Missing standings become -1 for home and -2 for guest, so in the comparison below a
			// team without standings always goes on the top row. If both are missing, -1 < -2
			// fails, the guest goes on top, and the distance is 1.
			int homePosition = homeStanding == null ? -1 : homeStanding.place;
			int guestPosition = guestStanding == null ? -2 : guestStanding.place;
			
			TeamStandingInfo firstStanding = null;
			TeamStandingInfo secondStanding = null;
			int distance = 0;
			
			// Home 2 and guest 5 put home on top with distance 3. Home 4 and guest 3 put the guest
			// on top with distance 1. Equal places fall to the else branch with the guest on top.
			if (homePosition < guestPosition) {
				nameH.setText(match.teamHome.fitName);
				nameG.setText(match.teamGuest.fitName);
				
				firstStanding = homeStanding;
				secondStanding = guestStanding;
				distance = guestPosition-homePosition;
			} else {
				nameH.setText(match.teamGuest.fitName);
				nameG.setText(match.teamHome.fitName);
				
				firstStanding = guestStanding;
				secondStanding = homeStanding;
				distance = homePosition-guestPosition;
			}
			
			// The spacer separates the two rows only when the teams are not adjacent in the table,
			// that is, when the distance is anything but 1.
			if (distance == 1)
				teamsSpacer.setVisibility(View.GONE);
			else
				teamsSpacer.setVisibility(View.VISIBLE);
						
			// Without standings, the place and every stat field in that row show a dash.
			if (firstStanding==null) {
				positionH.setText("-");
				infoHolderH.resetValues();
			} else {
				Integer p = firstStanding.place;
				positionH.setText(p.toString());
				int color = firstStanding.getPositionColor();
				AppHelper.setViewBackground(positionH, color, R.color.greyishTwo, false);
				infoHolderH.setStandings(firstStanding);
			}
			
			if (secondStanding==null) {
				positionG.setText("-");
				infoHolderG.resetValues();
			} else {
				Integer p = secondStanding.place;
				positionG.setText(p.toString());
				int color = secondStanding.getPositionColor();
				AppHelper.setViewBackground(positionG, color, R.color.greyishTwo, false);
				infoHolderG.setStandings(secondStanding);
			}
			
		}
		
		/**
		 * Finds the six stat fields inside one row once, then either fills them from a standing or
		 * resets them to dashes.
		 */
		class StandingsHolder {
			
			TextView played;
			TextView wins;
			TextView draws;
			TextView losses;
			TextView goals;
			TextView points;
			
			public StandingsHolder(View view) {
				played = (TextView)view.findViewById(R.id.tableInfoPlayed);
				wins   = (TextView)view.findViewById(R.id.tableInfoWon);
				draws  = (TextView)view.findViewById(R.id.tableInfoDrawn);
				losses = (TextView)view.findViewById(R.id.tableInfoLost);
				goals  = (TextView)view.findViewById(R.id.tableInfoGoal);
				points = (TextView)view.findViewById(R.id.tableInfoPoints);
			}
			
			public void setStandings(TeamStandingInfo info) {
				Integer pl = info.games_played;
				Integer w = info.record_wins;
				Integer d = info.record_drawn;
				Integer l = info.record_losses;
				Integer gf = info.goals_forward;
				Integer ga = info.goals_against;
				Integer pt = info.points;
					
				played.setText(pl.toString());
				wins.setText(w.toString());
				draws.setText(d.toString());
				losses.setText(l.toString());
				// Goals show as scored:conceded, so 12 and 7 give "12:7".
				goals.setText(gf.toString() + ":" + ga.toString());
				points.setText(pt.toString());
			}
			
			public void resetValues() {
				played.setText("-");
				wins.setText("-");
				draws.setText("-");
				losses.setText("-");
				goals.setText("-");
				points.setText("-");
			}
			
		}
		
	}
	
	/**
	 * Shows up to five recent results for each team, each slot styled by MatchData.statsResultInfo
	 * for its result string.
	 */
	private static class LastResultsHolder implements RowRenderer {

		LinearLayout homeResultsRow;
		LinearLayout guestResultsRow;
		LinearLayout guestResultsRowAlt;
		
		TextView homeResult1;
		TextView homeResult2;
		TextView homeResult3;
		TextView homeResult4;
		TextView homeResult5;
		
		TextView guestResult1;
		TextView guestResult2;
		TextView guestResult3;
		TextView guestResult4;
		TextView guestResult5;
		
		@Override
		public View inflateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.stats_last_results, null);
		}

		@Override
		public void bindView(View v, BaseItemAdapter collection) {
			// Bind the requested View Elements
			homeResultsRow = (LinearLayout) v.findViewById(R.id.MatchDetailsLastResultsHome);
			guestResultsRow = (LinearLayout) v.findViewById(R.id.MatchDetailsLastResultsGuest);
			guestResultsRowAlt = (LinearLayout) v.findViewById(R.id.MatchDetailsLastResultsGuest);
			
			homeResult1 = (TextView) v.findViewById(R.id.statsLrH1);
			homeResult2 = (TextView) v.findViewById(R.id.statsLrH2);
			homeResult3 = (TextView) v.findViewById(R.id.statsLrH3);
			homeResult4 = (TextView) v.findViewById(R.id.statsLrH4);
			homeResult5 = (TextView) v.findViewById(R.id.statsLrH5);
			
			guestResult1 = (TextView) v.findViewById(R.id.statsLrG1);
			guestResult2 = (TextView) v.findViewById(R.id.statsLrG2);
			guestResult3 = (TextView) v.findViewById(R.id.statsLrG3);
			guestResult4 = (TextView) v.findViewById(R.id.statsLrG4);
			guestResult5 = (TextView) v.findViewById(R.id.statsLrG5);
		}

		/**
		 * Side 1 picks the home slot and any other value the guest slot. Positions outside 1..5
		 * match no case and are skipped. The style's viewType is passed as both colour arguments.
		 */
		public void setLastResult(MatchData match, String result, int i, int side) {
			ViewItem styleObj = match.statsResultInfo(result);
			TextView view = null;
			switch (i) {
			case 1:
				view = (side==1) ? homeResult1 : guestResult1;
				break;
			case 2: 
				view = (side==1) ? homeResult2 : guestResult2;
				break;
			case 3: 
				view = (side==1) ? homeResult3 : guestResult3;
				break;
			case 4: 
				view = (side==1) ? homeResult4 : guestResult4;
				break;
			case 5: 
				view = (side==1) ? homeResult5 : guestResult5;
				break;
			}
			
			if (view!=null) {
				view.setText(styleObj.label);
				AppHelper.setViewBackground(view, styleObj.viewType, styleObj.viewType, true);
			}
		}
		
		@Override
		public void bindItem(BaseItemAdapter collection, Object item, int position) {
			
			MatchData match = (MatchData) ((Item) item).object;
			
			// All result rows forward clicks to the adapter, which must be a View.OnClickListener.
			homeResultsRow.setOnClickListener(((View.OnClickListener) collection));
			guestResultsRow.setOnClickListener(((View.OnClickListener) collection));
			guestResultsRowAlt.setOnClickListener(((View.OnClickListener) collection));
			
			// Results fill the slots from 1 in list order, and the leftover slots are padded with
			// "N": three results fill slots 1-3, and slots 4 and 5 get "N". A team with no list
			// leaves its slots untouched.
			int i = 1;
			if (match.teamHome.last_results!=null) {
				for (String result : match.teamHome.last_results) {
					setLastResult(match, result, i++, 1);
				}
				while (i<=5) setLastResult(match, "N", i++, 1);
			}
			// The counter is reset so the guest list also starts at slot 1.
			i=1;
			if (match.teamGuest.last_results!=null) {
				for (String result : match.teamGuest.last_results) {
					setLastResult(match, result, i++, 2);
				}
				while (i<=5) setLastResult(match, "N", i++, 2);
			}
			
		}
		
	}
	
	/**
	 * Shows each team's over and under counts, their share of games as a percentage, and a bar
	 * filled to that share. It is an inner class so it can read and set the renderer's barWidth.
	 */
	class UnderOverHolder implements RowRenderer {
		
		TextView overNumberH;
		TextView overPercentH;
		View overBarFillH;
		View overBarH;
		TextView overNumberG;
		TextView overPercentG;
		View overBarFillG;
		View overBarG;
		
		TextView underNumberH;
		TextView underPercentH;
		View underBarFillH;
		View underBarH;
		TextView underNumberG;
		TextView underPercentG;
		View underBarFillG;
		View underBarG;
		
		TextView teamNameH;
		TextView teamNameG;
		
		@Override
		public View inflateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.stats_under_over, null);
		}

		@Override
		public void bindView(View v, BaseItemAdapter collection) {
			// Bind the requested View Elements
			overNumberH = (TextView) v.findViewById(R.id.statsOverNumberH);
			overPercentH = (TextView) v.findViewById(R.id.statsOverPercentageH);
			overBarH = v.findViewById(R.id.statsOverBarH);
			overBarFillH = v.findViewById(R.id.statsOverBarFillH);
			overNumberG = (TextView) v.findViewById(R.id.statsOverNumberG);
			overPercentG = (TextView) v.findViewById(R.id.statsOverPercentageG);
			overBarG = v.findViewById(R.id.statsOverBarG);
			overBarFillG = v.findViewById(R.id.statsOverBarFillG);
			
			underNumberH = (TextView) v.findViewById(R.id.statsUnderNumberH);
			underPercentH = (TextView) v.findViewById(R.id.statsUnderPercentageH);
			underBarH = v.findViewById(R.id.statsUnderBarH);
			underBarFillH = v.findViewById(R.id.statsUnderBarFillH);
			underNumberG = (TextView) v.findViewById(R.id.statsUnderNumberG);
			underPercentG = (TextView) v.findViewById(R.id.statsUnderPercentageG);
			underBarG = v.findViewById(R.id.statsUnderBarG);
			underBarFillG = v.findViewById(R.id.statsUnderBarFillG);
			
			teamNameH = (TextView) v.findViewById(R.id.statsUnderOverTeamH);
			teamNameG = (TextView) v.findViewById(R.id.statsUnderOverTeamG);
		}

		@Override
		public void bindItem(BaseItemAdapter collection, Object oItem, int position) {
			
			MatchData match = (MatchData) ((Item) oItem).object;
			
			if (match.teamHome.under_over!=null) {
				// Percentages are computed by float division by games: 6 overs in 10 games give
				// 60.0, shown as "60.0%" and filled as 60 after intValue truncates. String.format
				// uses the default locale for the decimal separator.
				Float overPercentValueH = match.teamHome.under_over.over*100.0F/match.teamHome.under_over.games;
				Float underPercentValueH = match.teamHome.under_over.under*100.0F/match.teamHome.under_over.games;

				Integer overValueH = match.teamHome.under_over.over;
				overNumberH.setText(overValueH.toString());
				Integer underValueH = match.teamHome.under_over.under;
				underNumberH.setText(underValueH.toString());
				overPercentH.setText(String.format("%.1f", overPercentValueH)+"%");
				underPercentH.setText(String.format("%.1f", underPercentValueH)+"%");
				
				// Until a width is known, the bars have not been measured, so filling is posted to
				// run after layout; once the width is cached, bars are sized at once.
				if (barWidth==0) {
					overBarH.post(
						new BarAnimator(overPercentValueH.intValue(), 
										overBarH, 
										overBarFillH));
					underBarH.post(
						new BarAnimator(underPercentValueH.intValue(), 
										underBarH, 
										underBarFillH));
				} else {
					fillBar(overBarFillH, overPercentValueH.intValue(), barWidth);
					fillBar(underBarFillH, underPercentValueH.intValue(), barWidth);
				}
			}
			// The guest side repeats the home steps with its own fields; a team without under/over
			// data leaves its side unchanged.
			if (match.teamGuest.under_over!=null) {
				Float overPercentValueG = match.teamGuest.under_over.over*100.0F/match.teamGuest.under_over.games;
				Float underPercentValueG = match.teamGuest.under_over.under*100.0F/match.teamGuest.under_over.games;

				Integer overValueG = match.teamGuest.under_over.over;
				overNumberG.setText(overValueG.toString());
				Integer underValueG = match.teamGuest.under_over.under;
				underNumberG.setText(underValueG.toString());
				overPercentG.setText(String.format("%.1f", overPercentValueG)+"%");
				underPercentG.setText(String.format("%.1f", underPercentValueG)+"%");
				
				if (barWidth==0) {
					overBarG.post(
						new BarAnimator(overPercentValueG.intValue(), 
										overBarG, 
										overBarFillG));
					underBarG.post(
						new BarAnimator(underPercentValueG.intValue(), 
										underBarG, 
										underBarFillG));
				} else {
					fillBar(overBarFillG, overPercentValueG.intValue(), barWidth);
					fillBar(underBarFillG, underPercentValueG.intValue(), barWidth);
				}
			}
			
			// Team names are set on every bind, whatever data is present.
			teamNameH.setText(match.teamHome.fitName);
			teamNameG.setText(match.teamGuest.fitName);
			
		}
		
		/**
		 * A Runnable posted to a bar view; when it runs, the bar has its laid-out width, which it
		 * caches in barWidth and uses to size the fill.
		 */
		class BarAnimator implements Runnable {

			int percent;
			View bar;
			View fill;
			
			public BarAnimator(int percent, View bar, View fill) {
				this.percent = percent;
				this.bar = bar;
				this.fill = fill;
			}
			
			@Override
			public void run() {
				bar.removeCallbacks(this);
				
				int totalWidth = bar.getWidth();
				// Every later bind on this renderer, for either team, uses this width, so the code
				// relies on all bars sharing one width.
				barWidth = totalWidth;
				
				fillBar(fill, percent, totalWidth);
			}	
			
		}
		
	}
	
	/**
	 * Draws a section header; a positive badgeCount makes the header clickable and shows the tap
	 * icon.
	 */
	class StatsHeaderHolder implements RowRenderer {

		TextView name;
		ImageView tap;
		RelativeLayout row;
		
		@Override
		public View inflateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.match_details_header, null);
		}

		@Override
		public void bindView(View v, BaseItemAdapter collection) {
			row = (RelativeLayout) v.findViewById(R.id.headerRow);
			name = (TextView) v.findViewById(R.id.mdHeaderName);
			tap = (ImageView) v.findViewById(R.id.headerTap);
		}

		@Override
		public void bindItem(BaseItemAdapter collection, Object oItem, int position) {
			ListItem item = (ListItem) oItem;
			
			if (item.text!=null)
				name.setText(item.text);
			
			if (item.badgeCount>0) {
				row.setOnClickListener(((View.OnClickListener) collection));
				tap.setVisibility(View.VISIBLE);
			} else {
				// Clearing the listener and hiding the icon matters because a recycled header may
				// still carry them from a clickable row.
				row.setOnClickListener(null);
				tap.setVisibility(View.GONE);
			}
		}
		
	}
	
}
