/*
 * Result of GroupNode.locate: the node owning a row and that row's index inside it.
 */
package com.torravio.f24.euro.TorravioLibs.list;

public class NodeLocation{
    public int position;
    public Node node;
    public NodeLocation(int position, Node node){
        this.position=position;
        this.node=node;
    }
}
