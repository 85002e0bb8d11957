/*
 * Holds the app configuration and exposes the ad id, analytics id, competition id, secure-protocol
 * flag and help link.
 */
package com.torravio.f24.euro.data.model;

import java.util.HashMap;

public class ApplicationInfo {
    public AdInfo advertising;
    public AnalyticsInfo analytics;
    CompetitionData  competition;
    HashMap<String,String> help;

    HashMap<String,Boolean> protocol;

    /**
     * getAdId, getAnalyticsId and getCompetition read their nested object directly, so each needs
     * that object to be set.
     */
    public String getAdId() {
        return advertising.id;
    }

    public String getAnalyticsId(){
        return  analytics.id;
    }

    /**
     * False unless protocol holds a non-null "secure" entry.
     */
    public boolean isSslProtocol() {
        return protocol!=null && protocol.get("secure")!=null?protocol.get("secure"):false;
    }

    public int getCompetition(){
        return competition.id;
    }

    public String help(){
        if(help==null)
            return null;
        String url=help.get("url");
        if(url==null || url.equals("") || url.contains("www.google."))
            return null;
        return url;
    }
}
