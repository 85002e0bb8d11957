/*
 * Renders one match row, with the binding chosen by mode. Mode 2 gives a competition-style row,
 * modes 3 and 4 give result rows marking one team, and any other mode gives the default row, where
 * mode 1 adds the start date and the competition color bar. inflateView and bindView run once per
 * new view to cache its child views. bindItem then runs for every item shown and must set each
 * child it relies on, because the view is recycled for other matches. Each ViewItem from MatchData
 * is applied field by field: label is the text, viewType a color resource id, sortOrder a
 * visibility constant and flags a background drawable id.
 */
package com.torravio.f24.euro.ui.Matches;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.model.ViewItem;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.MatchEvent;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.ArrayList;

public class MatchRowHolder implements RowRenderer {
	/**
	 * Fixed at construction; selects both the bind method used by bindItem and details inside the
	 * default binding.
	 */
	int mode;
	
	ImageView favoriteIcon,pushIcon;
	TextView startTime;
	TextView resultBox;	
	TextView periodBox;
	TextView fullPeriodBox;
	TextView homeEvent1;
	TextView homeEvent2;
	
	TextView guestEvent1;
	TextView guestEvent2;
	
	View homeResultMark,guestResultMark;
	View homeWinnerMark;
	View guestWinnerMark;
	
	LinearLayoutCompat competitionColorBar;
	LinearLayout settingsBox;
	
	SimpleDraweeView oddIcon;
	TextView debugInfo;
	TextView competitionInfo;
	TextView extraInfo;
	
	TextView homeTeamName;
	TextView guestTeamName;


	public MatchRowHolder(int kind) {
		mode = kind;
	}

	@Override
	public View inflateView(LayoutInflater inflater) {
		// Inflated without a parent, so the layout root's own layout parameters are not applied
		// here.
		View view = inflater.inflate(R.layout.matches_row_2, null);
		
		return view;
	}

	@Override
	public void bindView(View view, BaseItemAdapter adapter) {
		// Child views are looked up once per inflated view and kept in fields, so each bindItem
		// call only sets values.
		settingsBox = (LinearLayout)view.findViewById(R.id.settingsBox);
		favoriteIcon = (ImageView)view.findViewById(R.id.favoriteIcon);
		pushIcon = (ImageView)view.findViewById(R.id.pushIcon);
		
		homeTeamName = (TextView) view.findViewById(R.id.teamHome);
		guestTeamName = (TextView) view.findViewById(R.id.teamGuest);
		startTime = (TextView) view.findViewById(R.id.startTime);
		resultBox = (TextView) view.findViewById(R.id.resultBox);
		periodBox = (TextView) view.findViewById(R.id.periodBox);
		fullPeriodBox = (TextView) view.findViewById(R.id.fullPeriodBox);
		competitionColorBar = (LinearLayoutCompat)view.findViewById(R.id.competitionColor);		
		oddIcon = (SimpleDraweeView) view.findViewById(R.id.oddIcon);
		debugInfo = (TextView)view.findViewById(R.id.matchDebugInfo);
		competitionInfo = (TextView)(view.findViewById(R.id.matchCompetitionInfo));
		homeEvent1 = (TextView)(view.findViewById(R.id.homeEvent1));
		homeEvent2 = (TextView)(view.findViewById(R.id.homeEvent2));
		guestEvent1 = (TextView)(view.findViewById(R.id.guestEvent1));
		guestEvent2 = (TextView)(view.findViewById(R.id.guestEvent2));
		homeWinnerMark = view.findViewById(R.id.winnerH);
		guestWinnerMark = view.findViewById(R.id.winnerG);
		homeResultMark = view.findViewById(R.id.resultHome);
		guestResultMark = view.findViewById(R.id.resultGuest);
		extraInfo= (TextView)(view.findViewById(R.id.extraInfo));
	}
	
	/**
	 * Default binding: team names, favorite and notification icons, result, status and last period
	 * boxes, optional color bar, sponsor icon and up to two event icons per side.
	 */
	void bindDefaultRow(BaseItemAdapter adapter, Object object, int position) {
		MatchData data = (MatchData)object;
		if(data == null) {
			homeTeamName.setText("-");
			guestTeamName.setText("-");
		}
		else {
			
			if(data.teamHome != null) {
				homeTeamName.setText(data.teamHome.fitName);
			} else {
				homeTeamName.setText("-");
			}
			
			if(data.teamGuest != null) {
				guestTeamName.setText(data.teamGuest.fitName);
			} else {
				guestTeamName.setText("-");
			}
			
			if(data.isFavorite())
				favoriteIcon.setImageResource(R.drawable.ico_fav_on_10);
			else
				favoriteIcon.setImageResource(R.drawable.ico_fav_off_10);
			
			// Any positive mask from the start manager counts as notifications on; zero or
			// negative shows the off icon.
			int pushType = AppContext.getInstance().getStartManager().resolveMatchMask(data);
			if(pushType > 0)
				pushIcon.setImageResource(R.drawable.ico_notif_on_10);
			else
				pushIcon.setImageResource(R.drawable.ico_notif_off_10);			
	
			
			ViewItem ph = data.getResult();
			resultBox.setText(ph.label);
			// viewType holds a color resource id and is resolved through the adapter's context
			// before use.
			resultBox.setTextColor(adapter.context.getResources().getColor(ph.viewType));
			resultBox.setVisibility(ph.sortOrder);
			resultBox.setBackgroundResource(ph.flags);
			
			// Mode 1 shows the date instead of the kickoff time, along with the color bar below.
			if(mode == 1)
				startTime.setText(data.getStartDate());
			else
				startTime.setText(data.getStartTime());	
			
			competitionInfo.setVisibility(View.GONE);
			
			ph = data.getStatus();
			periodBox.setText(ph.label);
			periodBox.setTextColor(adapter.context.getResources().getColor(ph.viewType));
			periodBox.setVisibility(ph.sortOrder);
			periodBox.setBackgroundResource(ph.flags);
			
			ph = data.getLastPeriodResult();
			fullPeriodBox.setText(ph.label);
			fullPeriodBox.setTextColor(adapter.context.getResources().getColor(ph.viewType));
			fullPeriodBox.setVisibility(ph.sortOrder);;
			
			// The bar takes the competition color when the competition has a background, otherwise
			// the league color. It is hidden when there is no league or it has no background, or
			// when the mode is not 1.
			if(data.competition != null && mode == 1 ) {
				competitionColorBar.setVisibility(View.VISIBLE);
				if(data.competition.background != null)
					competitionColorBar.setBackgroundColor(data.competition.getCompetitionColor());
				else if(data.league != null) {
					if(data.league.background != null) {
						competitionColorBar.setBackgroundColor(data.league.getCompetitionColor());
					} else {
						competitionColorBar.setVisibility(View.GONE);
					}
				} else
					competitionColorBar.setVisibility(View.GONE);
			} else {
				competitionColorBar.setVisibility(View.GONE);
			}
			
			oddIcon.setVisibility(View.GONE);
			// The sponsor icon is hidden first and shown only when the dispatcher returns a URI
			// for this match, so a recycled row never keeps another match's icon.
			String sponsor = AppContext.getInstance().getRequestDispatcher().findAdResource(data);
			if(sponsor != null) { 				
				Uri uri = Uri.parse(sponsor);
				oddIcon.setImageURI(uri);
				oddIcon.setVisibility(View.VISIBLE);
			}
			
			// Red card counts default to 0 when a side has no data, so the checks below need no
			// null handling.
			Integer redcards_home = 0;
			Integer redcards_guest = 0;
			if(data.home != null)
				redcards_home = data.home.redCards();
			if(data.guest != null)
				redcards_guest = data.guest.redCards();
			
			// All four event slots are hidden before filling, because the slot choice below reads
			// their visibility and a recycled row may still show old icons.
			homeEvent1.setVisibility(View.GONE);
			homeEvent2.setVisibility(View.GONE);
			guestEvent1.setVisibility(View.GONE);
			guestEvent2.setVisibility(View.GONE);		
			
			ArrayList<MatchEvent> events = data.activeEvents();
			
			if(events == null) {
				// Red cards are shown only when there are no active events. One card shows the
				// icon with no text, and 2 shows the icon with "2".
				if(redcards_home > 0) {
					homeEvent1.setVisibility(View.VISIBLE);
					homeEvent1.setBackgroundResource(R.drawable.ico_red_card10);
					homeEvent1.setText(redcards_home == 1?"":redcards_home.toString());
				}
				if(redcards_guest > 0) {
					guestEvent1.setVisibility(View.VISIBLE);
					guestEvent1.setBackgroundResource(R.drawable.ico_red_card10);
					guestEvent1.setText(redcards_guest == 1? "" : redcards_guest.toString());
				}
			} else {
				// Slots fill in order: the first event for a side goes to slot 1, and any later
				// one for that side goes to slot 2, so with three events the third replaces the
				// second.
				for (MatchEvent e : events) {
					// event types 6 and 7 only highlight the period box
					if(e.type == 6 || e.type == 7) {
						periodBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
						periodBox.setTextColor(adapter.context.getResources().getColor(R.color.whiteTwo));
						continue;
					}
					TextView ev;
					// side -1 is the home team
					if(e.side == -1) {
						if(homeEvent1.getVisibility() == View.VISIBLE) {
							ev = homeEvent2;
						} else {
							ev = homeEvent1;
						}
					} else {
						if(guestEvent1.getVisibility() == View.VISIBLE) {
							ev = guestEvent2;
						} else {
							ev = guestEvent1;
						}
					}
						
					// Text is cleared because the red card branch may have written a count into
					// this slot on an earlier bind.
					ev.setText("");
					switch(e.type) {
					case 5:
						ev.setBackgroundResource(R.drawable.ico_red_card_cancel_10);
						break;
					case 1:
						ev.setBackgroundResource(R.drawable.ico_match_event_goal_12);
						break;
					case 2:
						ev.setBackgroundResource(R.drawable.ico_match_event_goal_cancel_12);
						break;
					case 4:
						ev.setBackgroundResource(R.drawable.ico_red_card10);
						break;
					case 3:
						ev.setBackgroundResource(R.drawable.ico_match_event_penalty_missed_12);
						break;
					
					}
					ev.setVisibility(View.VISIBLE);			
											
					//playing highlight
					resultBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
					resultBox.setTextColor(adapter.context.getResources().getColor(R.color.whiteTwo));
				}
			}
			
		}
		
	}
	
	/**
	 * Competition-style binding: always shows the competition name and the settings box, and hides
	 * the color bar, sponsor icon and event slots.
	 */
	void bindCompetitionRow(BaseItemAdapter adapter, Object object, int position) {
		MatchData data = (MatchData)object;
		if(data == null) {
			homeTeamName.setText("-");
			guestTeamName.setText("-");
		}
		else {
			
			if(data.teamHome != null) {
				homeTeamName.setText(data.teamHome.fitName);
			} else {
				homeTeamName.setText("-");
			}
			
			if(data.teamGuest != null) {
				guestTeamName.setText(data.teamGuest.fitName);
			} else {
				guestTeamName.setText("-");
			}
			
			ViewItem ph = data.getResult();
			resultBox.setText(ph.label);
			resultBox.setTextColor(adapter.context.getResources().getColor(ph.viewType));
			resultBox.setVisibility(ph.sortOrder);
			resultBox.setBackgroundResource(ph.flags);
							
			// A playing match shows its kickoff time and live status; otherwise the start text and
			// period box depend on whether it ended, was cancelled or was postponed.
			if(data.isPlaying()) {				
				startTime.setText(data.getStartTime());
				competitionInfo.setText(data.competition.name);
				competitionInfo.setVisibility(View.VISIBLE);				
				//special status												
				ph = data.getStatus();
				periodBox.setText(ph.label);
				periodBox.setTextColor(adapter.context.getResources().getColor(ph.viewType));
				periodBox.setVisibility(ph.sortOrder);
				periodBox.setBackgroundResource(ph.flags);

			} else {
				// Ended matches show the start date; not yet started ones show the full start
				// date.
				if(data.isEnded())
					startTime.setText(data.getStartDate());	
				else
					startTime.setText(data.getFullStartDate());	
				
				competitionInfo.setText(data.competition.name);
				competitionInfo.setVisibility(View.VISIBLE);
				
				//special status
				if(data.isCancelled() || data.isPostPoned()) {
					ph = data.getStatus();
					periodBox.setText(ph.label);
					periodBox.setTextColor(adapter.context.getResources().getColor(ph.viewType));
					periodBox.setVisibility(ph.sortOrder);
					periodBox.setBackgroundResource(ph.flags);
					
					// Forced visible even if the status item's sortOrder says otherwise, so
					// cancelled and postponed matches always show their status.
					periodBox.setVisibility(View.VISIBLE);
				} else
					periodBox.setVisibility(View.INVISIBLE);
			}
			
	
			if(data.isFavorite())
				favoriteIcon.setImageResource(R.drawable.ico_fav_on_10);
			else
				favoriteIcon.setImageResource(R.drawable.ico_fav_off_10);
			
			int pushType = AppContext.getInstance().getStartManager().resolveMatchMask(data);
			if(pushType > 0)
				pushIcon.setImageResource(R.drawable.ico_notif_on_10);
			else
				pushIcon.setImageResource(R.drawable.ico_notif_off_10);			
	
			ph = data.getLastPeriodResult();
			fullPeriodBox.setText(ph.label);
			fullPeriodBox.setTextColor(adapter.context.getResources().getColor(ph.viewType));
			fullPeriodBox.setVisibility(ph.sortOrder);			
			
			settingsBox.setVisibility(View.VISIBLE);
			competitionColorBar.setVisibility(View.GONE);			
				
			oddIcon.setVisibility(View.GONE);	
			
			homeEvent1.setVisibility(View.GONE);
			homeEvent2.setVisibility(View.GONE);
			guestEvent1.setVisibility(View.GONE);
			guestEvent2.setVisibility(View.GONE);
			
		}
		
	}
	/**
	 * Result binding for modes 3 and 4: shows the competition name and date in extraInfo, and
	 * hides time, status, settings, color bar, sponsor and event views.
	 */
	void bindResultRow(BaseItemAdapter adapter, Object object, int position) {
		MatchData data = (MatchData)object;
		if(data == null) {
			homeTeamName.setText("-");
			guestTeamName.setText("-");
		}
		else {
			
			if(data.teamHome != null) {
				homeTeamName.setText(data.teamHome.fitName);
			} else {
				homeTeamName.setText("-");
			}
			
			if(data.teamGuest != null) {
				guestTeamName.setText(data.teamGuest.fitName);
			} else {
				guestTeamName.setText("-");
			}
			
			ViewItem ph = data.getResult();
			resultBox.setText(ph.label);
			resultBox.setTextColor(adapter.context.getResources().getColor(ph.viewType));
			resultBox.setVisibility(ph.sortOrder);
			resultBox.setBackgroundResource(ph.flags);

			// mode 3 marks the home team's result, mode 4 the guest team's
			if(mode == 3) {
				homeResultMark.setVisibility(View.VISIBLE);
				guestResultMark.setVisibility(View.GONE);				
				int color = data.getTeamResultColor(-1);
				AppHelper.setViewBackground(homeResultMark, color, color, true);				
			}
			if(mode == 4) {
				homeResultMark.setVisibility(View.GONE);
				guestResultMark.setVisibility(View.VISIBLE);				
				int color = data.getTeamResultColor(1);
				AppHelper.setViewBackground(guestResultMark, color, color, true);			
			}
							
			// For example, a competition named "X" and a start date "D" produce "X - D".
			extraInfo.setText(data.competition.name + " - " + data.getStartDate());	
			extraInfo.setVisibility(View.VISIBLE);
			periodBox.setVisibility(View.GONE);
			
			startTime.setVisibility(View.GONE);
			competitionInfo.setVisibility(View.GONE);
			ph = data.getLastPeriodResult();
			fullPeriodBox.setText(ph.label);
			fullPeriodBox.setTextColor(adapter.context.getResources().getColor(ph.viewType));
			fullPeriodBox.setVisibility(ph.sortOrder);			
			
			settingsBox.setVisibility(View.GONE);
			competitionColorBar.setVisibility(View.GONE);			
				
			oddIcon.setVisibility(View.GONE);	
			
			homeEvent1.setVisibility(View.GONE);
			homeEvent2.setVisibility(View.GONE);
			guestEvent1.setVisibility(View.GONE);
			guestEvent2.setVisibility(View.GONE);
			
		}
		
	}

	
	@Override
	public void bindItem(BaseItemAdapter adapter, Object object, int position) {
		// Mode 2 is checked first, then 3 or 4, and every other value, including 0 and 1, falls
		// through to the default row.
		if(mode == 2)
			bindCompetitionRow(adapter, object, position);
		else if(mode == 3 || mode == 4) //results
			bindResultRow(adapter, object, position);
		else
			bindDefaultRow(adapter, object, position);		
	}
		
}
