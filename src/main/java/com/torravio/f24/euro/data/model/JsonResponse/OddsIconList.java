/*
 * Holds an array of AdvertsingData entries used as odds icons.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.AdvertsingData;

/**
 * OddsIconList は、オッズアイコンのリストを定義する。
 */
public class OddsIconList {
    public AdvertsingData[] list;

}
