/*
 * Keeps a set of hidden competition ids, read from one shared-preference string under prefsKey as
 * a comma-separated list and written back in the same form. The constructor loads the set and
 * deletes one legacy setting. addCompetition and removeCompetition change the set in memory and
 * save it when doSave is true, and isFiltered and isCompetitionHidden test membership. recordCount
 * and verifyFilterState work as a pair: the first records the set size, the second reloads from
 * storage if the size has changed since then.
 */
package com.torravio.f24.euro.data;

import android.content.SharedPreferences;

import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.Range;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompetitionFilter {

    /**
     * Only the keys matter because every stored value is true, so membership is tested by get
     * returning non-null.
     */
    HashMap<Integer, Boolean> filteredIds;

    private String prefsKey = "competitionsFilterRemovedList";

    /**
     * Size recorded by recordCount. It stays zero until then, so verifyFilterState called first
     * reloads whenever the set is non-empty.
     */
    int filteredCount;


    public CompetitionFilter() {
        initFilter();
    }

    void initFilter() {

        AppHelper.logDebug("FILTER_COMPS [init]");
        loadFilteredIds();

        // Remove deprecated config
        clearLegacyTodayOnly();

        logState();
    }

    void clearLegacyTodayOnly() {

        boolean isTodayOnly = false;

        // Mode 0 is Context.MODE_PRIVATE; saveFilter opens the same "PREFERENCES" file.
        SharedPreferences mSharedPreferences =
            TorravioApp
                .peekInstance()
                .getApplicationContext()
                .getSharedPreferences("PREFERENCES", 0);

        if (mSharedPreferences.contains(AppConstants.SettingKeys.settingKeys[5])) {
            // The logged and reported value is the negation of the stored boolean. The key is
            // removed afterwards, so later constructions take the else branch unless something
            // writes the key again.
            isTodayOnly = !mSharedPreferences.getBoolean(
                AppConstants.SettingKeys.settingKeys[5],
                AppConstants.SettingKeys.settingDefaults[5]
            );

            AppHelper.logDebug("FILTER_COMPS [check_2_22] isTodayOnly " + isTodayOnly);
            F24.peekInstance().logEvent("event_filter_reset", Boolean.valueOf(isTodayOnly).toString());

            SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
            prefsEditor.remove(AppConstants.SettingKeys.settingKeys[5]);
            prefsEditor.commit();
        } else {
            AppHelper.logDebug("FILTER_COMPS [check_2_22] isTodayOnly not_found");
        }
    }

    boolean parseIds(HashMap<Integer, Boolean> container, String ids) {
        // Parse ids string
        if (!ids.equals("")) {
            // Splits on commas with any whitespace around them, so "3, 7 ,12" yields 3, 7 and 12.
            // The empty-string guard matters because "".split gives one empty item, and parseInt
            // throws NumberFormatException on it, as on any non-numeric item.
            List<String> idItems = Arrays.asList(ids.split("\\s*,\\s*"));
            for (String itemId : idItems) {
                container.put(Integer.parseInt(itemId), true);
            }
        }
        return true;
    }

    boolean loadFilteredIds() {
        // Replaces the map instead of clearing it, so a reload drops any in-memory changes that
        // were never saved.
        filteredIds = new HashMap<Integer, Boolean>();
        String ids = AppHelper.getPrefString(prefsKey);

        return parseIds(filteredIds, ids);
    }

    private void logState() {
        if (AppConstants.staging) {
            AppHelper.logDebug("FILTER_COMPS [store] all  : " + serializeIds(filteredIds));
        }
    }
    /**
     * Joins the keys with commas in HashMap iteration order, so keys 3 and 7 give "3,7" or "7,3";
     * parseIds reads either back to the same set. A null map gives "".
     */
    private String serializeIds(HashMap<Integer, Boolean> container) {
        String ids = "";

        int i = 0;
        if (container == null) {
            return ids;
        }
        for (Map.Entry<Integer, Boolean> entry : container.entrySet()) {
            if (i > 0) {
                ids += ",";
            }
            ids += entry.getKey().toString();
            i++;
        }
        return ids;
    }

    public static boolean isFilterBypassed() {
        return false;
    }

    /**
     * Without forceSave nothing is written and the commit is empty. Add or remove calls with
     * doSave always write the list.
     */
    public void saveFilter(boolean forceSave) {
        SharedPreferences mSharedPreferences = TorravioApp.peekInstance()
                .getApplicationContext()
                .getSharedPreferences("PREFERENCES", 0);

        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        if (forceSave) {
            prefsEditor.putString(prefsKey, serializeIds(filteredIds));
        }
        prefsEditor.commit();

        logState();
    }

    public void addCompetition(CompetitionData comp, boolean doSave, boolean force) {
        // isFilterBypassed returns false, so this condition is always true and the id is stored
        // whatever force is.
        if (!isFilterBypassed() || force) {
            filteredIds.put(comp.id, true);
        }
        AppHelper.logDebug("FILTER_COMPS add_comp" + comp.id + " -> " + comp.name);
        if (doSave) {
            // Writes the whole set each time; a caller making several changes can pass doSave
            // false and call saveFilter(true) once at the end.
            saveFilter(true);
        }
    }

    public void removeCompetition(CompetitionData comp, boolean doSave, boolean force) {
        if (!isFilterBypassed() || force) {
            filteredIds.remove(comp.id);
        }
        AppHelper.logDebug("FILTER_COMPS rem_comp " + comp.id + " -> " + comp.name);
        if (doSave) {
            saveFilter(true);
        }
    }

    public void applyRange(Range range) {
        this.onRangeChanged(range, 0, 0);
    }

    public void onRangeChanged(Range range, int event, int flags) {}

    public boolean isFilteredWithFlag(CompetitionData comp, boolean includeSpecial) {
        return comp != null && isFiltered(comp);
    }

    public boolean isFiltered(CompetitionData comp) {
        return comp != null && filteredIds.get(comp.id) != null;
    }

    public boolean isCompetitionHidden(CompetitionData comp) {
        return comp != null && filteredIds.get(comp.id) != null;
    }

    public void verifyFilterState() {
        // Only the count is compared with the one recordCount stored, and a mismatch triggers a
        // full reload from preferences.
        if (filteredIds.size() != filteredCount) {
            AppHelper.logDebug("FILTER_COMPS [checkBg] KO");
            loadFilteredIds();
        } else {
            AppHelper.logDebug("FILTER_COMPS [checkBg] OK");
        }
    }

    public void recordCount() {
        filteredCount = filteredIds.size();
    }
}
