/*
 * Assembles the match details screen as a group of child sections built from one MatchData: an
 * advert at position 0, then events, description, info, preview, last results, stats and
 * head-to-head matches, in that order. refreshEvents and refreshDynamic refill sections as match
 * data changes. tryLoadPreview, the first time the match is no longer scheduled, moves the preview
 * to position 1 and shows its summary, with isReady keeping this to once. onItemClick handles taps
 * in the matches section, either opening a tapped match or expanding the list. The fields are
 * volatile so writes from one thread are seen by others.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.view.View;

import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.data.model.MatchAction;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.ui.Advertising.AdvertisingListItem;

class MatchDetailsSections extends GroupNode {
    volatile MatchData match;
    volatile EventsHeaderSection eventsHeader;
    public volatile StatsPage statsSection;
    public volatile MatchLastResultsSection lastResultsSection;
    public volatile MatchesSection matchesSection;
    volatile MatchDetailsPresenter previewSection;
    InfoPage infoSection;
    public volatile DescriptionSection descriptionSection;

    volatile boolean isReady;

    public MatchDetailsSections(MatchData match) {
        super();
        this.match = match;
        eventsHeader = new EventsHeaderSection();
        statsSection = new StatsPage(match);
        lastResultsSection = new MatchLastResultsSection(match);
        matchesSection = new MatchesSection(match.teamHome, match.teamGuest);
        previewSection = new MatchDetailsPresenter(match);
        infoSection = new InfoPage(match);
        descriptionSection = new DescriptionSection(match);
        isReady = false;


        addChildAt(0, new AdvertisingListItem("details"));

        addChild(eventsHeader);
        addChild(descriptionSection);
        addChild(infoSection);

        addChild(previewSection);
        addChild(lastResultsSection);
        addChild(statsSection);

        addChild(matchesSection);
    }

    public void refreshEvents() {
        // The section is released first and each action in match.actions is then added in list
        // order; with no actions the section is left as release leaves it.
        eventsHeader.release();
        if (match.actions != null)
            for (MatchAction action : match.actions.list) {
                eventsHeader.replaceItem(action);
            }
    }

    public void refreshDynamic() {
        lastResultsSection.addLastResults();
        statsSection.addOptionalSections();
    }

    public boolean tryLoadPreview() {
        // isReady is set on the first success, so the summary is shown and the preview moved at
        // most once; later calls return false.
        if (!match.isScheduled() && !isReady) {

            isReady = true;
            previewSection.showSummaryOnce();
            // Removing then inserting at index 1 places the preview right after the advert at
            // index 0.
            removeChild(previewSection);
            addChildAt(1, previewSection);
            return true;
        }

        return false;
    }

    public TabContent onItemClick(DataListAdapter adapter, View view, int id) {
        // Only taps on rows of matchesSection are handled; any other tap returns null.
        if (locate(id).node == matchesSection) {
            int type = adapter.getItemViewType(id);
            // Type 2 is a match row: a details fragment for that match is returned for the caller
            // to show.
            if (type == 2) {
                MatchData match = (MatchData) adapter.getItem(id);
                MatchDetailsViewFragment details = new MatchDetailsViewFragment();
                details.setMatch(match);
                return details;
            } else if (type == 1) {
                // footer clicked: show all matches
                matchesSection.showAll = true;
                matchesSection.refreshItems();
                // Slots are rebuilt after the section lifts its limit, then the adapter reloads so
                // the extra rows appear.
                buildVisibleSlots();
                adapter.reloadItems(true);
            }
        }
        return null;
    }

    public void onPredictionClicked(View view) {
        previewSection.onPredictionClicked(view);
    }
}
