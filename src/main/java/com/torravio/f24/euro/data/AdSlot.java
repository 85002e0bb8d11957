/*
 * Groups an AdView with its unit id string and a loaded flag, all held as package-private fields.
 */
package com.torravio.f24.euro.data;

import com.google.android.gms.ads.AdView;

class AdSlot {
    boolean loaded;
    String unitId;
    AdView ad;
}
