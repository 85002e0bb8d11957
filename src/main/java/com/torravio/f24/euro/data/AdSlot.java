package com.torravio.f24.euro.data;

import com.google.android.gms.ads.e_2;

/**
 * Holds an ad unit id, its ad object and whether it has loaded.
 */
class AdSlot {
    boolean loaded;
    String unitId;
    e_2 ad;
}
