/*
 * Describes one ad asset and answers, for a placement tag, which type, resource, click link,
 * tracking links and scheme links apply. A tag matches when the single tag field equals it or is
 * "*", or when the tags array contains it or contains "*". Campaign and Campaign_ scan their asset
 * lists with these tag checks and then read the resource and link getters. type_id chooses which
 * field getResource and getOnClickUrl return.
 */
package com.torravio.f24.euro.data.model;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public class AdvertsingData extends Item {

    /**
     * Values of type_id that getResource and getOnClickUrl branch on.
     */
    public static int TYPE_BANNER = 1;
    public static int TYPE_ADMOB = 50;
    public static int TYPE_WEBVIEW = 2;
    public static int TYPE_WEBCONTENT = 3;
    public String[] tags;

    String tag;
    /**
     * Maps the size keys "high", "medium" and "low" to urls; getResource_url reads it.
     */
    HashMap<String,String> resource_urls;
    HashMap<String,String> action_follow_url_schemes;
    int type_id;
    String resource_url;
    String[] resource_tracking_urls, action_tracking_urls;
    String action_url;
    String resource_content;
    String resource_key;
    String user_info=null;
    /**
     * Defaults to -1, the same value isInternalUrl returns when no tag matches.
     */
    int action_follow=-1;



    /**
     * Returns the action_follow_url_schemes entry for sScheme when the tag matches. An exact entry
     * in tags returns at once, and "*" is used only after the whole array is scanned. The result
     * is null when no tag matches, the map is null or it has no sScheme entry.
     */
    public String  getUrlFromSchema(String sTag,String sScheme){
         if(tag!=null && (tag.equals(sTag)||tag.equals("*")) && action_follow_url_schemes!=null){
             return action_follow_url_schemes.get(sScheme);
         }
        if(tags!=null){
            boolean hasAll=false;
                for (String _tag : tags) {
                    if(_tag.equals(sTag)&& action_follow_url_schemes!=null){
                        return action_follow_url_schemes.get(sScheme);
                    }
                    if(_tag.equals("*"))
                        hasAll=true;
                 }
            if(hasAll && action_follow_url_schemes!=null)
                return action_follow_url_schemes.get(sScheme);
        }

            return null;
    }
    public int getType(){
        return type_id;
    }

    /**
     * Returns type_id on a tag match, else -1; Campaign.getType relies on -1 to move on to the
     * next asset.
     */
    public int getType(String sTag){
        if(tag!=null && (tag.equals(sTag)||tag.equals("*"))){
            return type_id;
        }
        if(tags!=null){
            boolean hasAll=false;
            for (String _tag : tags) {
                if(_tag.equals(sTag)){
                    return type_id;
                }
                if(_tag.equals("*"))
                    hasAll=true;
            }
            if(hasAll )
                return type_id;
        }
        return -1;

    }

    /**
     * Returns ssTag for an exact match or when the single tag is "*". It returns "*" when only a
     * wildcard in tags matches, and null otherwise. For example, tags {"*","top"} with "top" give
     * "top", and tags {"*"} give "*".
     */
    public String getExtraInfoTag(String ssTag) {
        if(tag!=null && (tag.equals(ssTag)||tag.equals("*"))){
            return ssTag;
        }
        if(tags!=null){
            boolean hasAll=false;
            for (String _tag : tags) {
                if(_tag.equals(ssTag)){
                    return ssTag;
                }
                if(_tag.equals("*"))
                    hasAll=true;
            }
            if(hasAll )
                return "*";
        }
        return null;
    }

    public String getExtraInfo() {
        return user_info;
    }

    public String getResourceKey() {
        return resource_key;
    }

    /**
     * Returns action_follow on a match, else -1. The array loop stops at the first entry that
     * equals ssTag or "*". Campaign.isInternalUrl treats only 1 as an in-app link.
     */
    public int isInternalUrl(String ssTag){
        if(tag!=null && (tag.equals(ssTag)||tag.equals("*")))
            return action_follow;
        if(tags!=null){
            for (String _tag : tags) {
                if(_tag.equals(ssTag)||_tag.equals("*"))
                    return action_follow;
            }
        }
        return -1;
    }


    /**
     * Same matching as getExtraInfoTag; Campaign uses a non-null result as the test that this
     * asset serves the tag.
     */
    public String getResourceTag(String ssTag) {
        if(tag!=null && (tag.equals(ssTag)||tag.equals("*")))
            return ssTag;
        if(tags!=null){
            boolean hasAll=false;
            for (String _tag : tags) {
                if(_tag.equals(ssTag)){
                    return ssTag;
                }
                if(_tag.equals("*"))
                    hasAll=true;
            }
            if(hasAll )
                return "*";
        }
        return null;
    }

    /**
     * Tries "high", then "medium", then "low", and returns the first url found. The result is null
     * when the map is absent or holds none of these keys.
     */
    String getResource_url(){
        if(resource_urls!=null){
            String v=resource_urls.get("high");
            if(v==null)
                v=resource_urls.get("medium");
            if(v==null)
                v=resource_urls.get("low");
            return v;
        }
        return null;
    }
    /**
     * A banner reads the size map, a webview reads resource_url, AdMob reads the key and web
     * content reads the inline content. Any other type uses resource_url, then falls back to the
     * size map.
     */
    public String getResource() {
        if(type_id==AdvertsingData.TYPE_BANNER)
            return getResource_url();
        else if(type_id==AdvertsingData.TYPE_WEBVIEW)
            return resource_url;
        else if(type_id==AdvertsingData.TYPE_ADMOB)
            return resource_key;
        else if(type_id==AdvertsingData.TYPE_WEBCONTENT)
            return resource_content;
        else if( resource_url!=null)
            return resource_url;
        return getResource_url();
    }

    public String getOnClickUrl() {


        // For webview and web-content ads, the link comes from user_info when it is set and from
        // resource_url when it is not. Every other type returns action_url.
        if (type_id == AdvertsingData.TYPE_WEBVIEW || type_id == AdvertsingData.TYPE_WEBCONTENT) {
            if(user_info==null)
                return resource_url;
            else {
                // Gson parses user_info into a map and takes its "publisher_action" entry. When
                // that entry is absent, the method returns null rather than resource_url.
                Object pubaction=new GsonBuilder().create().fromJson(user_info,HashMap.class).get("publisher_action");
                if(pubaction!=null)
                    return (String) pubaction;
            }
            return null;
        }
            return  action_url;
    }

    /**
     * r 0 returns resource_tracking_urls, and every other value returns action_tracking_urls.
     */
    public String[] getTrackingUrls(int r) {
        if(r==0)
            return resource_tracking_urls;
        else
            return action_tracking_urls;
    }



}
