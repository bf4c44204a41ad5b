/*
 * One state-machine transition: a command issued in node leads to target.
 */
package com.torvibex.uicontroller;

public final class Rib{

    public final Command command;

    public final Node node;

    public final Node target;

    public Rib( final Command command_, final Node node_, final Node target_ ){
        command = command_;
        node = node_;
        target = target_;
    }
}
