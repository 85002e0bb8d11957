/*
 * Holds a campaign with its own type_id and resolves per-tag extra info, resource url, click link,
 * tracking links and asset key by scanning assets.list. Most lookups take the first asset whose
 * getResourceTag is non-null. getTrackingUrl instead finds the asset by comparing a resource or
 * click url.
 */
package com.torravio.f24.euro.data.model;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.JsonResponse.AdAssetList;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public class Campaign_ extends Item {



    public String name;
    public int refresh_rate;
    public int type_id;
    public AdAssetList assets;

    public String user_info;


    /**
     * The loop does not stop, so the last matching asset's user_info wins, unlike
     * Campaign.getExtraInfo. If that value is null, the campaign's user_info is parsed instead.
     */
    public HashMap<String,Object> getExtraInfo(String sTag) {
        String v=null;
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                if(ad.getExtraInfoTag(sTag)!=null){
                    v= ad.getExtraInfo();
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
     * Returns the resource of the first asset whose tag matches, or null.
     */
    public String getAssetUrl(String sTag)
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
     * Returns the click link of the first asset whose tag matches, or null.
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
     * type 0 compares sTag with each asset's resource, and any other type compares it with the
     * click url. The same type number picks the array returned. For example, type 1 with sTag
     * equal to an asset's action_url returns that asset's action_tracking_urls.
     */
    public String[] getTrackingUrl(int type,String sTag){
        //0 is resource
        if(assets!=null && assets.list!=null) {
            for (AdvertsingData ad : assets.list) {
                if(type==0){
                    String rUrl=ad.getResource();
                    if(rUrl!=null && rUrl.equals(sTag)){
                        return ad.getTrackingUrls(type);
                    }

                } else {
                    String rUrl=ad.getOnClickUrl();
                    if(rUrl!=null && rUrl.equals(sTag)){
                        return ad.getTrackingUrls(type);
                    }
                }

            }
        }
        return null;

    }


    /**
     * Returns {resource key, matched tag}, with "*" when only a wildcard matched, or null.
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
