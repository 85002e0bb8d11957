/*
 * Bit flags starting at value 2 that combine into one filter mask. For example,
 * FILTER_TODAY|FILTER_FAVORITE is 128+256=384.
 */
package com.torravio.f24.euro.data.model;

public class ListFilter {

    public final static  int FILTER_POPULAR_COMPS=1<<1;
    public final static  int FILTER_SELECTED_COMP=1<<2;
    public final static  int FILTER_EVENTS_GOAL=1<<3;
    public final static  int FILTER_EVENTS_CARD=1<<4;
    public final static  int FILTER_EVENTS_TIME=1<<5;
    public final static  int FILTER_SEARCH=1<<6;
    public final static  int FILTER_TODAY=1<<7;
    public final static  int FILTER_FAVORITE=1<<8;
    public final static  int FILTER_STARTING_SOON=1<<9;
}
