/*
 * Turns one MatchOdds block into list items: an OddsHeaderItem as the header, plus OddsGroupItem
 * rows drawn by OddsViewFactory. Colours come from the shared odds assets when they are present,
 * otherwise white backgrounds and black text. In compact display, an "uo" block gets one row for a
 * single chosen line, and any other block gets one row per Odd made of a title cell and its value
 * cells. In extended display, each title and each value gets a row of its own, and any other
 * display value leaves only the header.
 */
package com.torravio.f24.euro.ui.odds;

import android.graphics.Color;

import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.model.MatchOdds;
import com.torravio.f24.euro.data.model.Odd;
import com.torravio.f24.euro.data.model.OddInterface;
import com.torravio.f24.euro.data.model.OddValue;
import com.torravio.f24.euro.net.AppContext;

import java.util.Iterator;

public class OddsListBuilder extends ItemList
{
    public OddsListBuilder(int group, MatchData match, MatchOdds mo) {
        // goals is unboxed in the subtraction below, so it must not be null when an "uo" block is
        // built.
        Integer goals = match.getTotalGoals();

        this.id = group;
        OddInterface oddInterface = AppContext.getInstance().getRequestDispatcher().oddsAssets;
        
        this.setRowStyle(new OddsViewFactory());

        this.setHeader(new OddsHeaderItem(group, mo), group);

        // Colors missing from the interface, or no interface at all, fall back to fixed color ints.
        Integer oddBackground = oddInterface != null ? oddInterface.getColor("odd_background") : null;
        if (oddBackground == null)
            oddBackground = Color.WHITE;

        Integer oddValueForeground = oddInterface != null ? oddInterface.getColor("odd_value_foreground") : null;
        if (oddValueForeground == null)
            oddValueForeground = Color.BLACK;


        Integer oddNameForeground = oddInterface != null ? oddInterface.getColor("odd_name_foreground") : null;
        if (oddNameForeground == null)
            oddNameForeground = Color.BLACK;

        Integer headerBackground = oddInterface != null ? oddInterface.getColor("header_background") : null;
        if (headerBackground == null)
            headerBackground = Color.WHITE;

        Integer headerForeground = oddInterface != null ? oddInterface.getColor("header_foreground") : null;
        if (headerForeground == null)
            headerForeground = Color.BLACK;


        // display is compared with equals, so it must not be null.
        if (mo.display.equals("compact")) {
            if (mo.title.compareTo("uo") == 0) {
                // Finding the over/under line closest to the current goals
                int min_diff = 1000;
                Odd cur_o = null;
                Odd best_o = null;
                int min_diff_bookmaker = 0;
                
                // Only lines at or above the current total are considered. A priced line always
                // beats an unpriced one, and among priced lines the smallest gap wins. An unpriced
                // line can only be picked at an exact match, so when no priced line remains and
                // none matches exactly, nothing is chosen.
                Iterator<Odd> iterator = mo.list.iterator();
                while (iterator.hasNext()) {
                    cur_o = iterator.next();

                    // The line value is the text after the first '@', truncated to an int. For
                    // example, "@2.5" with 2 goals gives 2 - 2 = 0, and "@1.5" gives -1, which is
                    // skipped.
                    int diff = (int)Float.parseFloat(cur_o.title.substring(cur_o.title.indexOf("@")+1)) - goals;
                    if (diff < 0)
                        continue;

                    int bookmaker = 1;
                    // A first value of "-" marks a line that has no price.
                    if (cur_o.values.get(0).value.compareTo("-") == 0)
                        bookmaker = 0;

                    // An exact match with a price is final and ends the loop. An exact match
                    // without a price is kept only until a priced line replaces it.
                    if (diff == 0) {
                        if (min_diff_bookmaker == 1 && bookmaker == 0) {
                            continue;
                        }
                        else {
                            if (cur_o.values.get(0).value.compareTo("-") == 0) {
                                best_o = cur_o;
                                min_diff_bookmaker = 0;
                                min_diff = diff;
                            }
                            else {
                                best_o = cur_o;
                                min_diff_bookmaker = 1;
                                min_diff = diff;
                                break;
                            }
                        }
                    }

                    // Example with 2 goals: "@2.5" is unpriced and taken at diff 0, then "@3.5" is
                    // priced at diff 1 and replaces it through the second condition.
                    if ((diff < min_diff && bookmaker == 1) || (diff > min_diff && bookmaker == 1 && min_diff_bookmaker == 0)) {
                        min_diff = diff;
                        best_o = cur_o;
                        min_diff_bookmaker = bookmaker;
                    }
                }
                cur_o = best_o;
                // With no line at or above the total that qualifies, the block gets no row.
                if (cur_o != null) {
                    // The chosen line becomes the block's only row, with id 0.
                    OddsGroupItem item = new OddsGroupItem(0);
                    if (cur_o.title != null) {
                        // A title cell uses the header colours and an empty value, and its
                        // valueColor is 0.
                        OddsCell cell = new OddsCell(cur_o.title, "", headerForeground, 0, headerBackground);
                        item.cells.add(cell);
                    }
                    for (OddValue value: cur_o.values) {
                        OddsCell cell = new OddsCell(value.name, value.value, oddNameForeground, oddValueForeground, oddBackground);
                        cell.setAction(value.action);
                        item.cells.add(cell);
                    }
                    this.replaceItem(item);
                }
            }
            else {
                // group is reused as a row-id counter starting at 0, after the header has already
                // taken the original value.
                group = 0;
                for (Odd o: mo.list) {
                    OddsGroupItem item = new OddsGroupItem(group);
                    if (o.title != null) {
                        OddsCell cell = new OddsCell(o.title, "", headerForeground, 0, headerBackground);
                        item.cells.add(cell);
                    }
                    for (OddValue value: o.values) {
                        OddsCell cell = new OddsCell(value.name, value.value, oddNameForeground, oddValueForeground, oddBackground);
                        cell.setAction(value.action);
                        item.cells.add(cell);
                    }
                    this.replaceItem(item);
                    group++;
                }
            }
        }
        else if (mo.display.equals("extended")) {
            // Ids run consecutively across title rows and value rows. For example, two titled Odds
            // with three values each give ids 0 to 7.
            group = 0;
            for (Odd o: mo.list) {
                if (o.title != null) {
                    OddsGroupItem item = new OddsGroupItem(group);
                    OddsCell cell = new OddsCell(o.title, "", headerForeground, 0, headerBackground);
                    item.cells.add(cell);
                    this.replaceItem(item);
                    group++;
                }
                for (OddValue value: o.values) {
                    OddsGroupItem item = new OddsGroupItem(group);
                    OddsCell cell = new OddsCell(value.name, value.value, oddNameForeground, oddValueForeground, oddBackground);
                    cell.setAction(value.action);
                    item.cells.add(cell);
                    this.replaceItem(item);
                    group++;
                }
            }
        }
    }
}
