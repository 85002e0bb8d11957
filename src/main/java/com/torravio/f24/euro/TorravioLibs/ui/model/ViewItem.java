/*
 * Plain holder of public fields for one view item, with no behavior.
 */
package com.torravio.f24.euro.TorravioLibs.ui.model;

public class ViewItem {

    public int flags;
    public int viewType;
    public int sortOrder;
    public String label;
    public Long updatedAt;
}
