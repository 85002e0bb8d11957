package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.AdvertsingData;

/**
 * AdAssetList は、広告資産リストオブジェクトの代表。
 * 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピングし。
 */
public class AdAssetList {
    /**
     * An array, not a list, of advertising entries.
     */
    public AdvertsingData[] list;
}
