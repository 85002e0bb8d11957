/*
 * Supplies odds display data: a publisher, named colour strings turned into Android colour ints,
 * and lookup tables that map raw values to display titles.
 */
package com.torravio.f24.euro.data.model;

import android.graphics.Color;

import com.torravio.f24.euro.data.KeyValue;

import java.util.HashMap;

public class OddInterface {
    public KeyValue publisher;
    public HashMap<String, String> colors;
    public HashMap<String, HashMap<String, String>> tables;

    /**
     * Returns null rather than a colour int when the key has no entry; colors must be non-null and
     * Color.parseColor throws on an unparsable string.
     */
    public Integer getColor(String key) {
        String c = colors.get(key);
        if (c != null) return Color.parseColor(c);
        return null;
    }

    /**
     * Looks in table_key first, then table_key_2; an unknown value falls back to primitive itself,
     * and a null primitive gives "-".
     */
    public String getTitle(String table_key, String table_key_2, String primitive) {
        if (primitive == null) return "-";
        HashMap<String, String> table = tables.get(table_key);
        if (table == null) table = tables.get(table_key_2);
        String title = null;
        if (table != null) title = table.get(primitive);

        return title != null ? title : primitive;
    }
}
