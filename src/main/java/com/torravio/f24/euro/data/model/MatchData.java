/*
 * Holds one match as a list Item: the two team entries, a status code, start and end times in
 * seconds, and links to league, competition and team records that complete() resolves through
 * AppContext. updateWithMatch() merges a newer copy of the same match into this one and returns a
 * bit mask of what changed, built from the F24TMatch constants, which callers test with
 * checkUpdate(). The status constants feed the is*() predicates, and those choose the labels,
 * color resources and flags of the ViewItem builders. Favorite state is owned by FavoritesManager;
 * the private isFavorite field is a local mirror that updateWithMatch compares against the
 * incoming copy.
 */
package com.torravio.f24.euro.data.model;

import android.util.Log;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.ui.model.ViewItem;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.FavoritesManager;
import com.torravio.f24.euro.data.MatchEvent;
import com.torravio.f24.euro.data.MatchEventManager;
import com.torravio.f24.euro.data.model.JsonResponse.ListMatchActions;
import com.torravio.f24.euro.data.model.JsonResponse.ListPredictions;
import com.torravio.f24.euro.data.model.JsonResponse.OddInfo;
import com.torravio.f24.euro.data.model.Statistics.MatchStats;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.F24;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MatchData extends Item {

	/**
	 * Change bits OR-ed into changes by updateWithMatch, setFavorite, checkEnd and
	 * completeFinished; each is a separate power of two, so one mask can carry several at once.
	 * The H and G variants split the same kind of change between the home and guest side.
	 */
	public static final int F24TMatchUpdateLeague 					= 1; 
	public static final int F24TMatchUpdateStatus 					= 2;
	public static final int F24TMatchUpdateDateStart 				= 4;
	public static final int F24TMatchUpdateCards 					= 0x40;
	public static final int F24TMatchUpdateDetails       			= 8;
	public static final int F24TMatchFavoriteAdded					= 0x10;
	public static final int F24TMatchFavoriteRemoved				= 0x20;
	public static final int F24TMatchUpdateScores                   = 0x80;
	public static final int F24TMatchUpdateScoreH                   = 0x100;
	public static final int F24TMatchUpdateScoreG                   = 0x400;
	public static final int F24TMatchUpdateRollbackScoreH           = 0x200;
	public static final int F24TMatchUpdateRollbackScoreG            = 0x800;
	public static final int F24TMatchUpdateRollbackYellowCardsH     = 0x40000;
	public static final int F24TMatchUpdateRollbackYellowCardsG     = 0x100000;
	public static final int F24TMatchUpdateRollbackRedCardsG     	= 0x10000;
	public static final int F24TMatchUpdateRollbackRedCardsH     	= 0x4000;
	public static final int F24TMatchUpdateMinute                   = 0x1000;
	public static final int F24TMatchUpdateYellowCardsH             = 0x20000;
	public static final int F24TMatchUpdateYellowCardsG             = 0x80000;
	public static final int F24TMatchUpdateRedCardsH                = 0x2000;
	public static final int F24TMatchUpdateRedCardsG                = 0x8000;
	public static final int F24TMatchUpdateTeams                    = 0x200000;

	/**
	 * Values of status_id; the predicates below group them, so HALF_TIME counts as playing and as
	 * a time out, while FINAL counts as finished and ended.
	 */
	public static final int STATUS_SCHEDULED = 1;
	public static final int STATUS_FIRST_HALF = 2;
	public static final int STATUS_HALF_TIME = 3;
	public static final int STATUS_SECOND_HALF = 4;
	public static final int STATUS_FINAL = 5;
	public static final int STATUS_EXTRA = 6;
	public static final int STATUS_PENALTIES = 7;
	public static final int STATUS_EXTRA_FINAL = 8;
	public static final int STATUS_PENALTIES_FINAL = 9;
	public static final int STATUS_ABANDONED = 10;
	public static final int STATUS_POSTPONED = 11;
	public static final int STATUS_FT_ONLY = 12;
	public static final int STATUS_SUSPENDED = 13;
	public static final int STATUS_PENALTIES_WITHOUT_EXTRA = 14;
	public static final int STATUS_PENALTIES_FINAL_WITHOUT_EXTRA = 15;
	public static final int STATUS_WALKOVER = 16;
	public static final int STATUS_ANNULLED = 17;
	public static final int STATUS_CANCELLED = 18;

	/**
	 * Powers of two, so several periods can be combined in one mask.
	 */
	public static final int F24_PERIOD_FIRST_HALF = 1;
	public static final int F24_PERIOD_SECOND_HALF = 2;
	public static final int F24_PERIOD_EXTRA_TIME = 4;
	public static final int F24_PERIOD_PENALTIES = 8;

	public TeamInfoMatch home;
	public TeamInfoMatch guest;
	public int league_id;
	/**
	 * Seconds since the epoch; getStartTimeFromFormat multiplies by 1000 before formatting.
	 */
	public int start_date;
	/**
	 * Seconds since the epoch, compared by checkEnd against the current time divided by 1000.
	 */
	public long end_date;
	/**
	 * updateWithMatch merges field changes only when the incoming copy has a larger value here.
	 */
	public long updated;
	public int status_id;
	/**
	 * Compared with equals in updateWithMatch and shown with a ' or '+ suffix by getStatus.
	 */
	public String minutes;
	public boolean injury;
	public boolean playnow;

	public CompetitionData competition = null;
	public LeagueData league = null;

	/**
	 * Mirror of the favorite state; isFavorite() ignores it and asks FavoritesManager on every
	 * call.
	 */
	private boolean isFavorite;
	private boolean hasPush;

	public String info_en = null;

	public String description_en;
    public String description_it;
    public String description_de;
    public String description_es;

	public int periods_played = 0;

	public TeamData teamHome = null;
	public TeamData teamGuest = null;

	/**
	 * Result of the last detailsUpdate call, either 0 or F24TMatchUpdateDetails.
	 */
	public int detailsChanges;
	public MatchUpdate detailsUpdate;
	public MatchStats statistics;
	public ListMatchActions actions;
	public ListPredictions predictions;
	public boolean stats = false;

	public ArrayList<MatchOdds> odds;

	/**
	 * Bits tested by getStatusString, getStatus and getAggregateText against the two aggregate
	 * masks below.
	 */
	public long available_mask;
	int F24AvailableMaskResultAggregate                        = 0x0040;
	int F24AvailableMaskResultAggregateFL                        = 0x0080;

	int F24AvailableMaskActions						   			= 0x0400;
	int F24AvailableMaskEventsPlay						   			= 0x0800;

	public int available_notifications;
	/**
	 * Filled lazily by hasOdds or hasTv; when the dispatcher has nothing, hasOdds stores an empty
	 * OddInfo carrying this id so later calls skip the lookup.
	 */
	private OddInfo oddInfo = null;

	/**
	 * Set when the status turns finished; while true, isPlaying stays true and isEnded stays
	 * false, until completeFinished clears it.
	 */
	private boolean isJustFinished = false;

	public ArrayList<MatchEvent> updateEvents = null;		

	/**
	 * When an incoming copy turns this from true to false, updateWithMatch returns -1 instead of a
	 * change mask.
	 */
	public boolean available = true;

	/**
	 * 1 for a win, -1 for a loss and 0 for a draw or a team not in this match, as set by
	 * setResultForTeam.
	 */
	public int resultForTeam;

	/** Result of each team's results list (side -1 the first team's, 1 the second's), as both lists can hold this match. */
	public transient java.util.HashMap<Integer, Integer> resultsBySide = new java.util.HashMap<>();

	/**
	 * Bit mask of F24TMatch flags for the latest update; -1 has every bit set, so checkUpdate is
	 * true for any flag.
	 */
	public int changes = 0;

	public MatchData() {
		updateEvents = new ArrayList<MatchEvent>();
	}

	/**
	 * Builds an id-and-teams label, with x for a team that is not resolved; id 12 with no guest
	 * gives "12 [<home name> - x]".
	 */
	public String getName() {
		String s = id+" [";
		s = ( teamHome!=null ? s+teamHome.name : s+"x" )+" - ";
		s = ( teamGuest!=null ? s+teamGuest.name : s+"x" )+"]";
		return s;
	}


	/**
	 * English is the fallback; for it, de or es the localized text replaces it only when not null.
	 * Any other language gets English, and the result is null when English and the matching
	 * localized text are both null.
	 */
	public String getDescription() {
		String desc = null;

		if ( description_en!=null )
			desc = description_en;

        String lang = AppHelper.getLanguageCode();

        if ( lang.equals("it") )
            if ( description_it!=null )
                desc = description_it;

        if ( lang.equals("de") )
            if ( description_de!= null )
                desc = description_de;

        if ( lang.equals("es") )
            if ( description_es!= null )
                desc = description_es;

		return desc;
	}

	public void setOdds( OddInfo info ) {
		oddInfo = info;
	}

	/**
	 * Fetches OddInfo from the request dispatcher on first use; a missing entry is replaced by an
	 * empty OddInfo with this id, and the result is false in that case.
	 */
	public boolean hasOdds() {
		boolean b = false;
		if ( oddInfo==null )
			oddInfo = AppContext.getInstance().getRequestDispatcher().getOddInfo(id);

		if ( oddInfo!=null ) {
			b = oddInfo.hasTag(OddInfo.MASK_BET);
		}
		else {
			oddInfo = new OddInfo();
			oddInfo.id = id;
		}

		return b;
	}

	/**
	 * Same lazy lookup as hasOdds, but a missing entry stays null and is looked up again next
	 * time.
	 */
	public boolean hasTv() {
		boolean b = false;
		if ( oddInfo==null )
			oddInfo = AppContext.getInstance().getRequestDispatcher().getOddInfo(id);

		if ( oddInfo!=null )
			b = oddInfo.hasTag(OddInfo.MASK_TV);

		return b;
	}

	/**
	 * Resolves league, competition and team records and syncs favorites, under this object's lock
	 * so it does not interleave with updateWithMatch.
	 */
	public void complete() {
		synchronized (this) {	
			// Se non è definito attiva, recupera la competizione.
			if ( league==null || league.id!=league_id ) {
				league = AppContext.getInstance().getLeagueLoader().getLeague(league_id);
				if ( league!=null )
					competition = AppContext.getInstance().getCacheManager().getCompetition(league.competition_id);
			}

			// Refetches when the record is missing, the team entry is missing or the ids differ;
			// with no team entry a placeholder with an empty fitName is made, which compareOrder
			// and other callers can read without a null check.
			if ( teamHome==null || home==null || home.team_id!=teamHome.id ) {
				if ( home!=null )
					teamHome = AppContext.getInstance().getTeamRepository().getTeamById(Integer.valueOf(home.team_id));
				else {
					teamHome = new TeamData();
					teamHome.fitName = "";
				}
			}
			if ( teamGuest==null || guest==null || guest.team_id!=teamGuest.id ) {
				if ( guest!=null )
					teamGuest = AppContext.getInstance().getTeamRepository().getTeamById(Integer.valueOf(guest.team_id));
				else {
					teamGuest = new TeamData();
					teamGuest.fitName = "";
				}
			}

			FavoritesManager s = AppContext.getInstance().getFavoritesManager();
			boolean isFav = s.isIncludedInFavorites(this);
			if ( s!=null ) {            
				// This step only turns the mirror on; a match dropped from favorites elsewhere
				// keeps its current field value here.
				if ( isFav ) {
					if ( !isFavorite )
						isFavorite = true;
				}

				// Un match con notifiche attive viene aggiunto ai preferiti.
				if ( AppContext.getInstance().getStartManager().resolveMatchMask(this)>0 && !isFav ) {
					s.addMatchAsFavorite(this);
					isFavorite = true;
				}
			}

			// A nonzero application competition id marks both teams as cup teams when this match
			// belongs to that competition.
			if ( AppContext.getInstance().getApplicationInfo().getCompetition()!=0 ) {
				if ( competition!=null && competition.id==AppContext.getInstance().getApplicationInfo().getCompetition() ) {
					teamHome.isCup = true;
					teamGuest.isCup = true;
				}
				else
					Log.d("c","cx");
			}

		}
	}

	public boolean isFavorite() {
		FavoritesManager s = AppContext.getInstance().getFavoritesManager();
		return s.isIncludedInFavorites(this);
	}

	public boolean setFavorite(boolean favorite) {
		return setFavorite(favorite, false);
	}


	/**
	 * Returns false only when a removal is refused because FavoritesManager reports the match
	 * through isFavoriteMatch; no change needed also returns true. With removeReminders, removal
	 * also sets the match notifications to 0 when any were on.
	 */
	public boolean setFavorite( boolean favorite, boolean removeReminders ) {
		boolean b = true;

		if ( favorite!=isFavorite() ) {

			if ( !favorite && AppContext.getInstance().getFavoritesManager().isFavoriteMatch(this) ) {
				b = false;
			}
			else {

				isFavorite = favorite;

				if ( favorite ) {
					changes |= F24TMatchFavoriteAdded;
					AppContext.getInstance().getFavoritesManager().addMatchAsFavorite(this);
				}
				else {
					changes |= F24TMatchFavoriteRemoved;
					AppContext.getInstance().getFavoritesManager().removeMatch(this);
					if ( removeReminders ) {
						if ( AppContext.getInstance().getStartManager().resolveMatchMask(this)>0 )
							AppContext.getInstance().getStartManager().setMatchNotifications(this.id, 0);
					}
				}

			}
		}

		return b;
	}

	public void setRemovedFromFavorites() {
		changes |= F24TMatchFavoriteRemoved;
	}

	/**
	 * Returns null rather than an empty list when no event is active, so callers must check for
	 * null.
	 */
	public ArrayList<MatchEvent> activeEvents() {
		ArrayList<MatchEvent> activeEvents = new ArrayList<MatchEvent>();
		for( MatchEvent e : updateEvents ) {
			if ( e.active )
				activeEvents.add(e);
		}
		return (activeEvents.size()>0 ? activeEvents : null);
	}

	/**
	 * True only when every bit of event is set; with changes 0x180, checkUpdate(0x80) is true and
	 * checkUpdate(0x480) is false.
	 */
	public boolean checkUpdate( int event ) {
		return (changes&event)==event;
	}

	/**
	 * Copies the details and English description only; other descriptions and the score fields
	 * stay as they are.
	 */
	public void updateDetails( MatchData mu ) {
		actions = mu.actions;
		statistics = mu.statistics;
		predictions = mu.predictions;
		description_en = mu.description_en;
	}

	/**
	 * Fires the finish event once, within three minutes after end_date: with end_date 60 seconds
	 * ago dif is 60 and the event fires, with 200 seconds ago it does not. Setting isJustFinished
	 * stops a second event, and changes is replaced by the status bit alone.
	 */
	public void checkEnd() {
		
		MatchEventManager s = AppContext.getInstance().getMatchEventManager();
		if ( s!=null ) {
			long dif = System.currentTimeMillis()/1000-end_date;
			if ( end_date>0 && isStatusFinshed() && !isJustFinished ) {
				if ( end_date > 0 && dif>0 && dif<(60*3) ) {
					isJustFinished = true;
					changes = F24TMatchUpdateStatus;
					s.addFinishEvent(this);
				}
			}
		}

	}

	/**
	 * Merges md into this match and returns the change mask. The favorite bits are computed even
	 * when md is not newer; all other fields are merged only when md.updated is larger.
	 */
	public int updateWithMatch( MatchData md ) {
		synchronized (this) {
			changes = 0;
			if ( isFavorite!=md.isFavorite ) {
				if ( md.isFavorite )
					changes |= F24TMatchFavoriteAdded;
				else
					changes |= F24TMatchFavoriteRemoved;
			}
			if(updated<md.updated){
				if ( league_id!=md.league_id ) {
					league_id = md.league_id;
					changes |= F24TMatchUpdateLeague;

					competition = md.competition;
					league = md.league;
				}

				else {
					// Same league id: the league still counts as changed when the incoming league
					// has pending changes no older than the match update.
					if ( md.league.changes!=0 && md.league.updated>=md.updated )
						changes |= F24TMatchUpdateLeague;
				}

				if ( status_id!=md.status_id ) {
					status_id = md.status_id;
					changes |= F24TMatchUpdateStatus;

					// Marks the match as just finished so isPlaying keeps it live until
					// completeFinished runs.
					if ( isStatusFinshed() )
						isJustFinished = true;
				}

				available_notifications = md.available_notifications;
				available_mask = md.available_mask;

				if ( !minutes.equals(md.minutes) || injury!=md.injury ) {
					injury = md.injury;
					minutes = md.minutes;
					changes |= F24TMatchUpdateMinute;
				}

				// checkGoals reports bit 1 as a score update and bit 2 as a rollback; any report
				// also sets the general score and teams bits.
				int goalUpdates = home.checkGoals(md.home);
				if ( goalUpdates!=0 ) {
					if ( (goalUpdates&1)!=0 )
						changes |= F24TMatchUpdateScoreH;
					if ( (goalUpdates&2)!=0 )
						changes |= F24TMatchUpdateRollbackScoreH;
					home.results = md.home.results;
					changes |= F24TMatchUpdateScores | F24TMatchUpdateTeams;
				}
				// The results are copied even when checkGoals reports nothing, so they always
				// follow the newer copy.
				home.results = md.home.results;

                goalUpdates = guest.checkGoals(md.guest);
				if ( goalUpdates!=0 ) {
					if ( (goalUpdates&1)!=0 )
					    changes |= F24TMatchUpdateScoreG;
                    if ( (goalUpdates&2)!=0 )
                        changes |= F24TMatchUpdateRollbackScoreG;
					guest.results = md.guest.results;
					changes |= F24TMatchUpdateScores | F24TMatchUpdateTeams;
				}
				guest.results = md.guest.results;

				// checkCards reports bits 4 and 8 as yellow and red updates and bits 0x10 and 0x20
				// as their rollbacks; cards are copied only when some bit is reported.
				int cardUpdates = home.checkCards(md.home);
				if ( cardUpdates!=0 ) {
					if ( (cardUpdates&4)!=0 )
						changes |= F24TMatchUpdateYellowCardsH;
					if ( (cardUpdates&0x10)!=0 )
						changes |= F24TMatchUpdateRollbackYellowCardsH;
					if ( (cardUpdates&8)!=0 )
						changes |= F24TMatchUpdateRedCardsH;
					if ( (cardUpdates&0x20)!=0 )
						changes |= F24TMatchUpdateRollbackRedCardsH;
					home.cards = md.home.cards;
					changes |= F24TMatchUpdateCards | F24TMatchUpdateTeams;
				}

				cardUpdates = guest.checkCards(md.guest);
				if ( cardUpdates!=0 ) {
					if ( (cardUpdates&4)!=0 )
						changes |= F24TMatchUpdateYellowCardsG;
					if ( (cardUpdates&0x10)!=0 )
						changes |= F24TMatchUpdateRollbackYellowCardsG;
					if ( (cardUpdates&8)!=0 )
						changes |= F24TMatchUpdateRedCardsG;
					if ( (cardUpdates&0x20)!=0 )
						changes |= F24TMatchUpdateRollbackRedCardsG;
					guest.cards = md.guest.cards;
					changes |= F24TMatchUpdateCards | F24TMatchUpdateTeams;
				}

				if ( home.checkWinner(md.home) ) {
					home.winner = md.home.winner;
					changes |= F24TMatchUpdateTeams;
				}

				if ( guest.checkWinner(md.guest) ) {
					guest.winner = md.guest.winner;
					changes |= F24TMatchUpdateTeams;
				}

				// A different team id swaps in the incoming copy's resolved TeamData and flags the
				// teams as changed.
				if ( home.team_id!=md.home.team_id ) {
					changes|=F24TMatchUpdateTeams;
					teamHome = md.teamHome;
				}
				if ( guest.team_id!=md.guest.team_id ) {
					changes|=F24TMatchUpdateTeams;
					teamGuest = md.teamGuest;
				}

				if ( start_date!=md.start_date ) {
					start_date = md.start_date;
					changes |= F24TMatchUpdateDateStart;
				}

				// The end time is copied with no change bit; checkEnd reads it later.
				if ( end_date!=md.end_date )
					end_date = md.end_date;

				info_en = md.info_en;
				description_en = md.description_en;
				updated = md.updated;
			}


			//Si è sganciato dal match in corso.
			if ( md!=null && available && md.available==false ) {
				changes = -1;
			}

			return changes;
		}

	}

	/**
	 * The first update is stored and returns 0; later ones replace it and return the details bit
	 * only when updated_actions is larger.
	 */
	public int detailsUpdate(MatchUpdate d) {
		detailsChanges = 0;
		if ( detailsUpdate!=null ) {
			if ( detailsUpdate.updated_actions<d.updated_actions ) {
				detailsUpdate = d;
				detailsChanges |= F24TMatchUpdateDetails;
			}
		}
		else
			detailsUpdate = d;

		return detailsChanges;
	}

	public void addActions( ListMatchActions a ) {
		actions = a;
	}

	public void addPredictions( ListPredictions a ) {
		predictions = a;
	}

	/**
	 * Both bounds are inclusive; a null range gives false.
	 */
	public boolean isInRange( Range r ) {
		return r == null ? false : (start_date>=r.start && start_date<=r.end);
	}

	public boolean isTimeOut() {
		return status_id==STATUS_HALF_TIME 
				|| status_id==STATUS_EXTRA
				|| status_id==STATUS_PENALTIES
				|| status_id==STATUS_PENALTIES_WITHOUT_EXTRA;
	}

	/**
	 * Includes suspended matches and matches still flagged as just finished, so a final whistle
	 * keeps showing as live until completeFinished.
	 */
	public boolean isPlaying() {
		return isJustFinished
				||status_id==STATUS_FIRST_HALF||status_id==STATUS_HALF_TIME||status_id==STATUS_SECOND_HALF
				||status_id==STATUS_EXTRA||status_id==STATUS_PENALTIES
				||status_id==STATUS_PENALTIES_WITHOUT_EXTRA||status_id==STATUS_SUSPENDED;
	}

	/**
	 * Every status except scheduled and postponed counts as started, cancelled and annulled
	 * included.
	 */
	public boolean isStarted() {
		return status_id != STATUS_SCHEDULED && status_id != STATUS_POSTPONED;
	}

	public boolean isScheduled() {
		return status_id==STATUS_SCHEDULED;
	}

	public void completeFinished() {
		isJustFinished = false;
		changes = F24TMatchUpdateStatus;
	}

	public boolean isJustFinished() {
		return isJustFinished;
	}

	/**
	 * Neither this nor isEnded includes ANNULLED or SUSPENDED; isEnded adds CANCELLED and excludes
	 * a match still flagged as just finished.
	 */
	public boolean isStatusFinshed() {
		return status_id==STATUS_FINAL
				||status_id==STATUS_EXTRA_FINAL
				||status_id==STATUS_PENALTIES_FINAL
				||status_id==STATUS_ABANDONED
				||status_id==STATUS_POSTPONED
				||status_id==STATUS_FT_ONLY
				||status_id==STATUS_PENALTIES_FINAL_WITHOUT_EXTRA
				||status_id==STATUS_WALKOVER;
	}

	public boolean isEnded() {
		return (status_id==STATUS_FINAL
				||status_id==STATUS_EXTRA_FINAL
				||status_id==STATUS_PENALTIES_FINAL
				||status_id==STATUS_ABANDONED
				||status_id==STATUS_CANCELLED
				||status_id==STATUS_POSTPONED
				||status_id==STATUS_FT_ONLY
				||status_id==STATUS_PENALTIES_FINAL_WITHOUT_EXTRA
				||status_id==STATUS_WALKOVER)&&!isJustFinished;
	}

	public boolean isCancelled() {
		return status_id==STATUS_ANNULLED || status_id == STATUS_CANCELLED;
	}

	public boolean isWalkOver() {
		return status_id==STATUS_WALKOVER;
	}

	public boolean isSuspended() {
		return status_id==STATUS_SUSPENDED;
	}

	public boolean isAbandoned() {
		return status_id==STATUS_ABANDONED;
	}

	public boolean isPostPoned() {
		return status_id==STATUS_POSTPONED;
	}

	public boolean isWhiteDraw() {
		return home!=null && guest!=null && (home.Goals()==0&&guest.Goals()==0);
	}

	/**
	 * True for every finished status except PENALTIES_FINAL_WITHOUT_EXTRA, so a plain FINAL also
	 * counts.
	 */
	public boolean isExtraTimePlayed() {
		return isStatusFinshed() && status_id!=STATUS_PENALTIES_WITHOUT_EXTRA && status_id!=STATUS_PENALTIES_FINAL_WITHOUT_EXTRA;
	}

	/**
	 * Maps a W, D or L code to a color resource in viewType and a localized label; any other
	 * string gives grey and "-".
	 */
	public ViewItem statsResultInfo( String res ) {
		ViewItem i = new ViewItem();
		if ( res.equals("W") ) {
			i.viewType = R.color.darkGrassGreen;
			i.label = F24.appContext.getString(R.string.table_won);
		}
		else if ( res.equals("D") ) {
			i.viewType = R.color.greyishTwo;
			i.label = F24.appContext.getString(R.string.table_drawn);
		}
		else if ( res.equals("L") ) {
			i.viewType = R.color.scarlet;
			i.label = F24.appContext.getString(R.string.table_lost);
		}
		else {
			i.viewType = R.color.greyishTwo;
			i.label = "-";
		}

		return i;
	}

	/**
	 * Converts start_date from seconds to milliseconds and formats it with the device's default
	 * time zone and locale.
	 */
	public String getStartTimeFromFormat( String format ) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Calendar date = Calendar.getInstance();
		long millis = this.start_date*1000L;
		date.setTimeInMillis(millis);
		return dateFormat.format(date.getTime());
	}
	public String getStartTime() {
		return getStartTimeFromFormat("HH:mm");
	}

	public String getStartDate() {
		return getStartTimeFromFormat("dd MMM yyyy");
	}

	public String getFullStartDate() {
		return getStartTimeFromFormat("dd MMM yyyy HH:mm");
	}

	public String getDayStartDate() {
		return getStartTimeFromFormat("dd MMM yyyy");
	}

	//Ordina per data partita
	public int compareOrder( MatchData o ) {
		int v = -1;

		if ( o!=null ) {
            if ( start_date<o.start_date )
                v = -1;
            else if ( start_date==o.start_date) {
                // Without a competition the order falls back to the home names alone.
                if ( competition==null )
					return teamHome.fitName.compareTo(o.teamHome.fitName);
                int c = competition.compareTo(o.competition, false);
                if ( c< 0) return -1;
                if ( c==0 )
                    v = teamHome.fitName.compareTo(o.teamHome.fitName);
                else
                    v = 1;

            }
            else v = 1;
		}

		return v;
	}

	public Integer getTotalGoals() {
		return (home.Goals() + guest.Goals());
	}

	/**
	 * White flags for a match not playing or at 0-0; when no score is shown the "-" label is
	 * replaced by the kickoff time, keeping the other fields.
	 */
	public ViewItem getResultDetail() {
		ViewItem v = getResult();
		if ( !isPlaying() || isWhiteDraw() )
			v.flags = R.color.whiteTwo;

		if ( v.label.equals("-") ) {
			ViewItem s = new ViewItem();
			s.flags = v.flags;
			s.viewType = v.viewType;
			s.label = getStartTime();
			s.sortOrder = v.sortOrder;
			v = s;
		}

		return v;
	}

	/**
	 * The team id is matched against home first, then guest; home 2, guest 1 and team equal to the
	 * guest id gives -1.
	 */
	public void setResultForTeam( int team ) {
		resultForTeam = 0;
		if ( team == home.team_id ) {
			if (home.Goals() > guest.Goals() ) resultForTeam = 1;
			if (home.Goals() < guest.Goals() ) resultForTeam = -1;
		}
		if ( team == guest.team_id ) {
			resultForTeam = 0;
			if (home.Goals() > guest.Goals() ) resultForTeam = -1;
			if (home.Goals() < guest.Goals() ) resultForTeam = 1;
		}
	}

	/** Sets resultForTeam for the team and keeps it as the result shown on that side's list. */
	public void setResultForTeam( int team, int side ) {
		setResultForTeam(team);
		resultsBySide.put(side, resultForTeam);
	}

	/**
	 * Reads the result kept for the side (-1 or 1), else resultForTeam, so setResultForTeam must run first.
	 */
	public int getTeamResultColor( int team ) {
		int result = resultsBySide.containsKey(team) ? resultsBySide.get(team) : resultForTeam;
		if ( result == -1 )
			return R.color.scarlet;
		else if ( result == 1 )
			return R.color.darkGrassGreen;

		return R.color.greyishTwo;
	}

	/**
	 * The score is shown for live matches and for ended ones that were not postponed, abandoned or
	 * cancelled; during penalties the penalty goals are shown. Right-to-left layouts swap the
	 * sides, so home 2, guest 1 reads "1 - 2". Orange marks a live match that is not 0-0.
	 */
	public ViewItem getResult(){
		String res = "-";

		int flags = R.color.whiteTwo;
		int color = R.color.black;

		if ( isPlaying()&&!isWhiteDraw() ) {
			color = R.color.brightOrange;
		}
		
		if ( (isPlaying()||(isEnded()&&!isPostPoned()&&!isAbandoned() && !isCancelled())) && home!=null && guest!=null ) {

			if ( status_id==STATUS_PENALTIES || status_id==STATUS_PENALTIES_WITHOUT_EXTRA )
				if ( !AppHelper.isRtlLayout() )
					res = home.PenGoals()+" - "+guest.PenGoals();
				else
					res = guest.PenGoals()+" - "+home.PenGoals();
			else {
				if ( !AppHelper.isRtlLayout() )
					res = home.Goals()+" - "+guest.Goals();
				else
					res = guest.Goals()+" - "+home.Goals();
			}
		}

		if ( isEnded() && !isCancelled() && !isPostPoned() )
			flags = R.color.lightGreyFive;

		ViewItem item = new ViewItem();
		item.label = res;
		item.sortOrder = 0;
		item.viewType = color;
		item.flags = flags;

		return item;
	}

	/**
	 * Status codes above FINAL show the full-time score and codes from HALF_TIME to FINAL show the
	 * half-time score; status 5 gives "HT", status 6 gives "FT", and status 2 gives an empty
	 * label.
	 */
	public ViewItem getLastPeriodResult() {
		String res = "";
		if ( !isPostPoned() && !isAbandoned() && !isCancelled() ) {
			if ( status_id>STATUS_FINAL )
				if ( !AppHelper.isRtlLayout() )
					res = "FT "+home.FTGoals()+"-"+guest.FTGoals();
				else
					res = "FT "+guest.FTGoals()+"-"+home.FTGoals();
			else if ( status_id>=STATUS_HALF_TIME )
				if ( !AppHelper.isRtlLayout() )
					res = "HT "+home.HTGoals()+"-"+guest.HTGoals();
				else
					res = "HT "+guest.HTGoals()+"-"+home.HTGoals();
		}

		ViewItem item = new ViewItem();
		item.label = res;
		item.sortOrder = 0;
		item.viewType = R.color.brownishGrey;

		return item;
	}

    /**
     * Builds the period breakdown without right-to-left swapping. A scheduled match gets an empty
     * label, sortOrder 8 (the hidden value getStatus also uses) and updatedAt in milliseconds
     * until kickoff, so a start one hour ahead gives 3600000.
     */
    public ViewItem getPastResult() {
        boolean setsort = false;
        String res = "";
        int color = R.color.brownishGrey;
        Long updatedAt = null;

        switch( status_id ) {
            case STATUS_HALF_TIME:
            case STATUS_SECOND_HALF:
            case STATUS_FINAL:
                res = "HT "+home.HTGoals()+"-"+guest.HTGoals();
                setsort = true;
                break;

            case STATUS_EXTRA:
                res = "HT "+home.HTGoals()+"-"+guest.HTGoals();
                res += " FT "+home.FTGoals()+"-"+guest.FTGoals();
                setsort = true;
                break;
            case STATUS_PENALTIES:
            case STATUS_PENALTIES_WITHOUT_EXTRA:
                if ( isExtraTimePlayed()) {
                    res = "HT "+home.HTGoals()+"-"+guest.HTGoals();
                    res += " FT "+home.FTGoals()+"-"+guest.FTGoals();
                    res += " ET "+home.ETGoals()+"-"+guest.ETGoals();
                    setsort = true;
                }
                else {
                    res = "HT "+home.HTGoals()+"-"+guest.HTGoals();
                    res += " FT "+home.FTGoals()+"-"+guest.FTGoals();
                    setsort = true;
                }
                break;
            case STATUS_EXTRA_FINAL:
                res = "HT "+home.HTGoals()+"-"+guest.HTGoals();
                res += " FT "+home.FTGoals()+"-"+guest.FTGoals();
                setsort = true;
                break;
            case STATUS_PENALTIES_FINAL:
            case STATUS_PENALTIES_FINAL_WITHOUT_EXTRA:
                // With extra time the ET goals are added; PENALTIES_FINAL_WITHOUT_EXTRA skips
                // them.
                if ( isExtraTimePlayed()) {
                    res = "HT "+home.HTGoals()+"-"+guest.HTGoals();
                    res += " FT "+home.FTGoals()+"-"+guest.FTGoals();
                    res += " ET "+home.ETGoals()+"-"+guest.ETGoals();
                    setsort = true;
                }
                else {
                    res = "HT "+home.HTGoals()+"-"+guest.HTGoals();
                    res += " FT "+home.FTGoals()+"-"+guest.FTGoals();
                    setsort = true;
                }
                break;
            case STATUS_SCHEDULED:
                res = "";
                long currentTs = System.currentTimeMillis();
                updatedAt = start_date*1000L - currentTs;
                color = R.color.mossGreen;
                break;
            default:
                setsort = true;
                break;
        }

        ViewItem item = new ViewItem();
        item.label = res;
        item.sortOrder = !setsort ? 8 : 0;
        item.viewType = color;


        item.updatedAt = updatedAt;

        return item;
    }

	/**
	 * The argument is used only for the two halves; other codes give fixed labels and an unknown
	 * code gives "ERR". A scheduled match with the first-leg bit gets " (1-0)" style text with a
	 * leading space.
	 */
	public String getStatusString( String minutes ) {
		String status = "ERR";
		
		switch( status_id ) {
		case STATUS_SCHEDULED:
			status = "";
			if ( (available_mask&F24AvailableMaskResultAggregateFL)==F24AvailableMaskResultAggregateFL ) 
				status += " ("+getFirstLeg()+")";
			break;
		case STATUS_FINAL:
			status = "FT"; break;
		case STATUS_FIRST_HALF:case STATUS_SECOND_HALF:
			status = minutes; break;
		case STATUS_HALF_TIME:
			status = "HT"; break;
		case STATUS_EXTRA:
			status = "ET"; break;
		case STATUS_PENALTIES:case STATUS_PENALTIES_WITHOUT_EXTRA:
			status = "Pen."; break;
		case STATUS_EXTRA_FINAL:
			status = "AET"; break;
		case STATUS_PENALTIES_FINAL_WITHOUT_EXTRA:
		case STATUS_PENALTIES_FINAL:
			status = "AP"; break;
		case STATUS_ABANDONED:
			status = "ABD"; break;
		case STATUS_POSTPONED:
			status = "Post."; break;
		case STATUS_FT_ONLY:
			status = "FT Only"; break;
		case STATUS_SUSPENDED:
			status = "Susp."; break;
		case STATUS_WALKOVER:
			status = "W.O."; break;
		case STATUS_ANNULLED:
			status = "Ann."; break;
		case STATUS_CANCELLED:
			status = "Canc."; break;
		}

		return status;
	}

	public ViewItem getStatus() {
		return getStatus(false);
	}
	public ViewItem getStatusDetails() {
		return getStatus(true);
	}
	/**
	 * Live matches get the minutes plus ' or '+ during injury time, or "-" when minutes is empty;
	 * getStatusString then keeps that text only for the halves. A scheduled match is hidden with
	 * sortOrder 8 in details, or when the first-leg bit is off.
	 */
	public ViewItem getStatus( boolean fordetails ) {

		String status = "";
		boolean visible = true;

		int color = R.color.charcoal;
		int flags = R.color.whiteTwo;

		if ( isPlaying() ) {

			String postfix = "'";
			if ( injury ) postfix = "'+";

			status = "-";
			if ( !AppHelper.isEmpty(minutes) )
				status = minutes + postfix;

			color = R.color.jungleGreen;
			flags = R.color.lightGrey;
		}

		status = getStatusString( status );

		switch( status_id ) {
		case STATUS_SCHEDULED:
			if ( fordetails || (available_mask&F24AvailableMaskResultAggregateFL)!=F24AvailableMaskResultAggregateFL )
				visible = false;
			else
				flags = R.color.whiteTwo;
			break;
		default:
			break;
		}

		ViewItem item = new ViewItem();
		item.label = status;
		item.sortOrder = !visible ? 8 : 0;
		item.viewType = color;
		item.flags = flags;

		return item;
	}

	public String getAggregate() {
		int aH = home.AggregateGoalsInt();
		int aG = guest.AggregateGoalsInt();

		return aH+"-"+aG;
	}

	public String getFirstLeg() {

		int fH = home.FirstLegGoalsInt();
		int fG = guest.FirstLegGoalsInt();

		return fH+"-"+fG;
	}

	/**
	 * Returns null when neither aggregate bit is set; the aggregate appears only after kickoff,
	 * and with both bits the first leg follows in brackets, as in "<aggregate label> 3-2 (1-0)".
	 */
	public String getAggregateText() {
		String res = null;

		if ( (available_mask&F24AvailableMaskResultAggregate)==F24AvailableMaskResultAggregate && status_id != STATUS_SCHEDULED )
			res = F24.appContext.getString(R.string.match_details_aggregate)+" "+getAggregate();

		if ( (available_mask&F24AvailableMaskResultAggregateFL)==F24AvailableMaskResultAggregateFL ) {
			if ( res==null )
				res = F24.appContext.getString(R.string.match_details_first_leg)+" "+getFirstLeg();
			else
				res += " ("+getFirstLeg()+")";
		}

		return res;
	}	

	public String getExtra() {
		return "extra";
	}

	/**
	 * Builds a label from id, short team names and, when known, the competition name; teamHome and
	 * teamGuest must already be resolved by complete().
	 */
	public String getPrintInfoMatch() {
		String res = "Match "+Integer.valueOf(id).toString()+" '"+teamHome.sname+"-"+teamGuest.sname+"'";
		if ( competition!=null )
			res += " ("+competition.name+")";

		return res;
	}	

}
