/*
 * Wraps an integer id; equality and hash code use only that id and the exact class, so equal
 * commands work as Hashtable keys.
 */
package com.torvibex.uicontroller;

public class Command {

    private final int id;

    public Command(final int id_){
        super();
        id=id_;
    }

    public final int getId(){
        return id;
    }

    public boolean equals(final Object o){
        if (this==o) return true;
        // Comparing classes keeps a subclass from equalling a plain Command with the same id.
        if (o==null || getClass()!=o.getClass()) return false;

        final Command command=(Command)o;

        if (id!=command.id) return false;

        return true;
    }

    public int hashCode(){
        return id;
    }
}
