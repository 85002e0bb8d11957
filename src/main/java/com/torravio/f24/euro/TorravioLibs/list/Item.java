/*
 * Base list entry: an id read through getMyId plus an arbitrary attached object.
 */
package com.torravio.f24.euro.TorravioLibs.list;

public class Item {

    public Item(){}

    public Item(int id, Object object){
        this.id=id;
        this.object=object;
    }
    public Object object;

    public int id;
    public int getMyId(){return id;}

}
