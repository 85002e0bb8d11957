package com.torravio.f24.euro.data.model.JsonResponse;

import java.util.ArrayList;

/**
 * ListObject は、汎用オブジェクトリストの代表。
 * 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class ListObject {
    /**
     * Untyped elements, so callers must cast each entry themselves.
     */
    public ArrayList<Object> list;
}
