/*
 * Builds the header item for one odds block from a MatchOdds and the dispatcher's shared odds
 * assets. When assets exist, the title comes from getTitle with the device language, "en" and the
 * raw title, the column labels come from the odds, and the colours come from the assets, falling
 * back to light grey and black. Without assets, the raw title is used with the default colours.
 */
package com.torravio.f24.euro.ui.odds;

import android.graphics.Color;

import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.KeyValue;
import com.torravio.f24.euro.data.model.MatchOdds;
import com.torravio.f24.euro.data.model.OddInterface;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.ArrayList;

class OddsHeaderItem extends ListItem
{
    public String title;
    public Integer titleBackground;
    public Integer titleForeground;
    public ArrayList<String> header;
    KeyValue publisher;
    
    public OddsHeaderItem(int id, MatchOdds odds) {
        this.id = id;
        String language = AppHelper.getLanguageCode();
        OddInterface oddInterface = AppContext.getInstance().getRequestDispatcher().oddsAssets;
        if (oddInterface != null) {
            publisher = oddInterface.publisher;
            this.title = oddInterface.getTitle(language, "en", odds.title);
            this.header = odds.header;
            this.titleBackground = oddInterface.getColor("title_background");
            if (titleBackground == null)
                this.titleBackground = TorravioApp.peekInstance().resources.getColor(R.color.lightGreyTwo);
            this.titleForeground = oddInterface.getColor("title_foreground");
            if (this.titleForeground == null)
                this.titleForeground = Color.BLACK;
        }
        else {
            this.title = odds.title;
            // A null header makes OddsViewFactory hide the sub-header row.
            this.header = null;
            this.titleBackground = TorravioApp.peekInstance().resources.getColor(R.color.lightGreyTwo);
            this.titleForeground = Color.BLACK;
        }
    }
}
