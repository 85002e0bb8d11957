/*
 * Groups a campaign's ad assets and answers per-tag queries. It scans assets.list in order and
 * delegates to the first AdvertsingData that matches. Most lookups test the match with
 * getResourceTag. getType and getUrlFromSchema use the asset's own checks, and
 * getResourceTrackingUrls compares the asset's resource value instead. The campaign's user_info
 * backs up the assets' extra info.
 */
package com.torravio.f24.euro.data.model;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.JsonResponse.AdAssetList;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public class Campaign extends Item {



    public String name;
    public int refresh_rate;
    public AdAssetList assets;

    public String user_info;


    /**
     * Returns the type of the first asset whose tag matches. When none matches or the list is
     * absent, it returns 0, not -1.
     */
    public int getType(String sTag) {
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                int v = ad.getType(sTag);
                if(v!=-1)
                    return v;
            }
        }
        return 0;


    }

    /**
     * Returns the first non-null scheme link. An asset that matches the tag but lacks the scheme
     * is passed over, so a later asset can still answer.
     */
    public  String  getUrlFromSchema(String sTag,String sScheme){
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                String s=ad.getUrlFromSchema(sTag, sScheme);
                if(s!=null)
                    return s;
            }
        }
        return null;
    }



    /**
     * Takes user_info from the first asset whose tag matches. If that value is null, or no asset
     * matches, the campaign's own user_info is used. Gson parses the chosen string into a map; the
     * result is null when both are null.
     */
    public HashMap<String,Object> getExtraInfo(String sTag) {
        String v=null;
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                if(ad.getExtraInfoTag(sTag)!=null){
                    v= ad.getExtraInfo();
                    break;
                }
            }
        }
        if(v==null)
            v=user_info;
        if(v!=null){
            return new GsonBuilder().create().fromJson(v,HashMap.class);
        }
        return null;
    }



    /**
     * Returns the resource of the first asset whose tag matches, even when that resource is null;
     * later assets are not tried.
     */
    public String getAssetData(String sTag)
    {
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                if(ad.getResourceTag(sTag)!=null){
                    return ad.getResource();
                }
            }
        }
        return null;
    }
    /**
     * True when the first asset for the tag has action_follow 1: its link opens in the in-app
     * browser.
     */
    public boolean isInternalUrl(String sTag){
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                if(ad.getResourceTag(sTag)!=null){
                    return ad.isInternalUrl(sTag) == 1;
                }
            }
        }
        return false;
    }

    /**
     * Returns the click link of the first asset whose tag matches, or null when none matches.
     */
    public String getOnClickUrl(String sTag){
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                if(ad.getResourceTag(sTag)!=null){
                    return ad.getOnClickUrl();
                }
            }
        }
        return null;
    }
    /**
     * Returns the action tracking links of the first asset whose tag matches.
     */
    public String[] getActionTrackingUrls(String sTag){
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                if(ad.getResourceTag(sTag)!=null){
                    return ad.getTrackingUrls(1);
                }
            }
        }
        return null;
    }
    /**
     * Here sTag is compared with each asset's getResource value, not with its tags. The first
     * asset whose resource equals sTag supplies its resource tracking links.
     */
    public String[] getResourceTrackingUrls(String sTag){
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                String rUrl=ad.getResource();
                if(rUrl!=null && rUrl.equals(sTag)){
                    return ad.getTrackingUrls(0);
                }
            }
        }
        return null;
    }


    /**
     * Returns {resource key, matched tag}, where the tag is "*" when only a wildcard in tags
     * matched. The result is null when no asset matches.
     */
    public String[] getAssetKey(String sTag) {
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                if(ad.getResourceTag(sTag)!=null) {
                    return new String[]{ad.getResourceKey(),ad.getResourceTag(sTag)};
                }
            }
        }
        return null;
    }
}
