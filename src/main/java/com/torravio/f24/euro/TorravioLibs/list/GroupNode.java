/*
 * Keeps an ordered list of child nodes and flattens them into one row sequence, with an optional
 * header row before the children's rows and an optional footer row after them. buildVisibleSlots
 * asks each child for its own slots and joins them, cut to the limit when that limit is positive.
 * getItemAt, getItemIdAt, getPresenterAt and getNodeAt take a flat row index, strip the header
 * row, and use locate to hand a local index to the child that owns it. Children may themselves be
 * GroupNodes, so lookups recurse down the tree, and every access to the child and slot lists holds
 * lock2.
 */
package com.torravio.f24.euro.TorravioLibs.list;

import android.app.Activity;

import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;

import java.util.ArrayList;

public abstract class GroupNode extends ItemList implements Node {

    /**
     * View factory used for the header slot, and returned by getPresenterAt for the header, the
     * footer and any row whose child gives none.
     */
    ViewFactory presenter;
    /**
     * Guards children and visibleSlots; each method that reads or changes them holds it.
     */
    public Object lock2 = new Object();

    private volatile ArrayList<Node> children = new ArrayList<Node>();
    /**
     * Filled by buildVisibleSlots and reused across calls; its size also sets the footer index
     * that getPresenterAt and locate test against.
     */
    private volatile ArrayList<ItemSlot> visibleSlots=new ArrayList<ItemSlot>();
    private volatile ArrayList<Node> snapshot;

    Activity activity =null;

    public GroupNode(){}

    public void setId(int id){
        this.id=id;
    }

    public void addChild(Node child){
        synchronized(lock2){
            children.add(child);
        }
    }

    public void addChildAt(int position, Node child){
        synchronized(lock2){
            children.add(position,child);
        }
    }

    @Override
    public ArrayList<ItemSlot> getVisibleSlots(){
        // Copies the list so the caller can keep it while a later buildVisibleSlots clears and
        // refills the field.
        synchronized(lock2){
            ArrayList<ItemSlot> cloneSlots = new ArrayList<>();
            for(ItemSlot slot:visibleSlots){
                cloneSlots.add(slot);
            }
            return cloneSlots;
        }
    }

    @Override
    public void refresh(){
        synchronized(lock2){
            for (Node node : children) {
                node.refresh();
            }
        }
    }

    /**
     * Clears and rebuilds the field list, then returns that same list, not a copy. When the group
     * is disabled or getCount is 0 the result stays empty, so an empty group shows neither header
     * nor footer.
     */
    @Override
    public ArrayList<ItemSlot> buildVisibleSlots() {
        synchronized(lock2){
            visibleSlots.clear();
            snapshot = children;
            if(enabled&&getCount()!=0) {

                // build header
                Item entryHeader=null;
                int headerPos=0;
                // headerItem wins over headerEntry and carries headerPosition, while headerEntry
                // gets position 0. If both are null, no header slot is added even though hasHeader
                // is set.
                if(hasHeader){
                    if(headerItem!=null){
                        entryHeader=headerItem;
                        headerPos=headerPosition;
                    }else if(headerEntry!=null){
                        entryHeader=headerEntry;
                    }
                    if(entryHeader!=null) {
                        ItemSlot slot = new ItemSlot(entryHeader, headerPos);
                        slot.presenter = this.presenter;
                        visibleSlots.add(slot);
                    }
                }

                //build items
                int remaining = this.limit;
                // With a positive limit, rows are taken until the limit is used up. Example: limit
                // 5 and children giving 3 and 4 slots: 3 are added and remaining drops to 2, then
                // 2 of the 4 are added, remaining becomes -2 and the loop stops with 5 rows.
                for (Node node : children) {
                    ArrayList<ItemSlot> slots=node.buildVisibleSlots();
                    if(this.limit>0) {
                        visibleSlots.addAll(slots.subList(0, Math.min(remaining, slots.size())));
                        remaining = remaining - slots.size();
                        if (remaining <= 0) break;
                    }else{
                        if(slots!=null) visibleSlots.addAll(slots);
                    }
                }

                //build footer
                if (hasFooterEntry) {
                    // getFooterIndex is the current size, so the footer lands after every other
                    // slot; it carries position 1 and no presenter.
                    ItemSlot slot = new ItemSlot(this.footerEntry, 1);
                    visibleSlots.add(getFooterIndex(), slot);
                }
            }
            return visibleSlots;
        }
    }

    @Override
    public int getFooterIndex(){
        return visibleSlots.size();
    }

    /**
     * Returns the live child list rather than a copy.
     */
    public synchronized ArrayList<Node> getChildren(){
        synchronized(lock2){
            return children;
        }
    }

    /**
     * Matches by identity, not by id. Breaking right after the removal stops the for-each before
     * its iterator is used again on the changed list.
     */
    public void removeChild(Item child){
        synchronized(lock2){
            for (Node node : children) {
                if (node == child) {
                    children.remove(child);
                    break;
                }
            }
        }
    }

    public Node findChildById(int id){
        synchronized(lock2){
            for (Node node : children) {
                if (node.getMyId()==id) {
                    return node;
                }
            }
            return null;
        }
    }

    /**
     * Descends into child groups first and compares ids only on leaves, which are recognised by
     * the cast to GroupNode failing, so a group's own id is never matched. Returns the first match
     * in depth-first order, or null.
     */
    public Node findChildByIdDeep(int id){
        synchronized(lock2){
            for (Node node : children) {
                try{
                    Node found = ((GroupNode)node).findChildByIdDeep(id);
                    if(found!=null) return found;
                }catch(Exception e){ //is a leaf
                    if (node.getMyId()==id) {
                        return node;
                    }
                }
            }
            return null;
        }
    }

    public void setPresenter(ViewFactory presenter){
        this.presenter =presenter;
    }

    @Override
    public ViewFactory getPresenterAt(int requestedPosition){
        synchronized(lock2) {
            ViewFactory found = null;
            if(hasFooterEntry)System.out.println("pos ");
            // Row 0 with a header, and the last visible slot with a footer, both use this group's
            // own presenter, which may be null. The footer test relies on visibleSlots from the
            // last buildVisibleSlots.
            if(hasHeader&&requestedPosition==0){
                if(presenter!=null){
                    found=presenter;
                }
                return found;
            }else if(hasFooterEntry&&requestedPosition==visibleSlots.size()-1){
                if(presenter!=null) found=presenter;
                return found;
            }
            else{
                // The header row is taken off so the index matches what locate expects. If the
                // child yields no presenter, or the index falls outside every child, the group's
                // own presenter is the fallback.
                if(hasHeader)requestedPosition-=1;
                NodeLocation target = this.locate(requestedPosition);
                if(target!=null){
                    found = target.node.getPresenterAt(target.position);
                    if(found!=null){
                        System.out.println("Multiple List GET_PRESENTER " + requestedPosition + " pres_sub: " + found);
                        return found;
                    }
                }
            }
            if(presenter!=null) found=presenter;
            return found;
        }
    }

    // descends through nested groups to the innermost node at the position
    public Node getNodeAt(int requestedPosition){
        synchronized(lock2){
            Node found=null;
            if(hasHeader)requestedPosition-=1;
            NodeLocation child = this.locate(requestedPosition);
            // A child that is a GroupNode is searched again with its local index; for a leaf the
            // cast throws and the leaf itself is returned. When locate returns null, reading
            // child.node throws too, and the catch leaves null.
            try{found= ((GroupNode)child.node).getNodeAt(child.position);}
            catch(Exception e){found=child!=null?child.node:null;}
            return found;
        }
    }

    @Override
    public Item getItemAt(int position){
        synchronized(lock2) {
            Item item=null;
            // The header row gives headerItem when set, otherwise headerEntry, which may also be
            // null.
            if(hasHeader&&position==0){
                if(headerItem!=null){
                    item=headerItem;
                }else {
                    item = headerEntry;
                }
            }
            else{
                if(hasHeader)position-=1;
                NodeLocation child = this.locate(position);
                if (child != null) {
                    item = child.node.getItemAt(child.position);
                }
            }
            return item;
        }
    }

    @Override
    public long getItemIdAt(int position){
        synchronized(lock2) {
            // -100 marks the header row, and -1 marks an index outside every child.
            if(hasHeader&&position==0) return -100;
            else{
                if(hasHeader)position-=1;
                NodeLocation child = this.locate(position);
                if(child!=null){
                    return child.node.getItemIdAt(child.position);
                }
                else return -1;
            }
        }
    }

    @Override
    public int getCount(){
        synchronized(lock2){
            int count=0;
            for (Node node : children) {
                if(((ItemList)node).enabled){
                    // A positive limit caps the sum, as buildVisibleSlots does. Example: limit -1,
                    // children of 3 and 4 plus header and footer gives 9; limit 5 gives 7.
                    count=limit>0?Math.min(limit,count+(node).getCount()):count+(node).getCount();
                }
            }
            int extra=0;
            if(hasHeader) extra++;
            if(hasFooterEntry) extra++;
            // Header and footer are counted only when some enabled child has rows. Example:
            // hasHeader set and a single child with 0 rows gives 0, not 1.
            return count==0?0:extra+count;
        }
    }

    public void clearChildren(){
        synchronized(lock2) {
            if (children != null) children.clear();
        }
    }

    @Override
    public void release(){
        synchronized(lock2) {
            if(children!=null){
                for (Node node : children) {
                    node.release();
                }
            }
        }
    }

    @Override
    public void updateItem(Item item){
        synchronized(lock2){
            for (Node node : children) {
                if(node.containsItem(item)){
                    node.updateItem(item);
                }
            }
        }
    }

    @Override
    public void replaceItem(Item item){
        synchronized(lock2){
            for (Node node : children) {
                if(node.containsItem(item)){
                    node.replaceItem(item);
                }else{
                    node.updateItem(item);
                }
            }
        }
    }

    /**
     * Maps an index over the child rows (callers take off the header row first, so the header is
     * at -1) to a child and its local index, skipping disabled children, which add no offset.
     * Example: counts 3 and 4, index 5 gives the second child at position 2.
     * Returns null when the index lies past every child.
     */
    public NodeLocation locate(int index) {
        synchronized(lock2){
            int childCount = 0;
            int offset = 0;
            if(hasHeader&&index==-1){
                return new NodeLocation(index, this);
            }else if(hasFooterEntry&&index==visibleSlots.size()){
                return new NodeLocation(index, this);
            }
            else{
                for (Node node : children) {
                    if(((ItemList)node).enabled){
                        childCount=node.getCount();
                        if (index < offset + childCount) {
                            return new NodeLocation(index - offset, node);
                        } else {
                            offset += childCount;
                        }
                    }
                }
            }
            return null;
        }
    }

}
