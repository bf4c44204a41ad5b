package com.torvibex.uicontroller;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a base class for custom UI controllers and contains some
 * functionality related to it. To create your own controller, inherit from
 * this class, implement <i>build</i> method and use
 * <i>addRib</i> to describe finite state machine. Constructor
 * should set <i>initial</i> attribute, to specify initial node.
 */

public abstract class UiController{

	protected final Hashtable commands=new Hashtable();
	/**
	 * Searched in insertion order by findRib, so the first rib matching a node and command wins.
	 */
	protected final Vector ribs; //Rib[]
	private Node current;
	protected Node initial;

	public UiController(){
		super();
		ribs=new Vector();
	}

	/**
	 * This function is called to build FSM. Override this function.
	 */
	public abstract void build();

	/**
	 * Clear all registered ribs and commands,
	 * call <i>build</i>, then <i>notifyRibs</i>
	 */
	public void reset(){
		// Both tables are emptied before build, so each reset rebuilds the machine from nothing.
		ribs.removeAllElements();
		commands.clear();
		build();
		notifyRibs();
	}

	/**
	 * get command by specified id
	 */
	public final Command getCommand(final int id){
		Command cmd=(Command)commands.get(new Integer(id));
		if (null==cmd){
			System.out.println("Can't find command with id "+id);
		}
		return cmd;
	}

	protected final void addRib(Node from, Command cmd, Node to){
		final Rib rib=new Rib(cmd, from, to);
		if (null!=findRib(cmd, from)){
			//invalid FSM
			System.out.println("UiController::addRib - duplicate rib!");
			return;
		}
		ribs.addElement(rib);
	}

	/**
	 * Each rib calls its source node's onCommand once, in insertion order, so a node listed in
	 * several ribs hears several commands.
	 */
	protected void notifyRibs(){
		Enumeration e=ribs.elements();
		while (e.hasMoreElements()){
			Rib rib=(Rib)e.nextElement();
			rib.node.onCommand(rib.command);
		}
	}

	protected final void registerCommand(Command cmd){
		commands.put(new Integer(cmd.getId()), cmd);
	}

	/**
	 * current is assigned before onEnter, so code run from onEnter already sees the new node.
	 */
	protected final void enterNode(Node next){
		current=next;
		current.onEnter();
	}

	/**
	 * Requires initial to be set; a null initial fails when onEnter is called.
	 */
	public synchronized void start(){
		enterNode(initial);
	}

	private Node findRib(Command command, Node state){
		for (int i=0; i<ribs.size(); i++){
			Rib rib=(Rib)ribs.elementAt(i);
			// Node and command are compared by identity, not equals, so execute must get the same
			// Command instance the rib was built with.
			if (rib.node==state && rib.command==command){
				return rib.target;
			}
		}
		return null;
	}

	/**
	 * execute command by id
	 */
	public final void executeById(final int id){
		execute(getCommand(id));
	}

	/**
	 * execute command by id, then notify its current node
	 */
	public final void executeByIdNotify(final int id){
		executeNotify(getCommand(id));
	}

	/**
	 * execute command. if command stored in rib list,
	 * change current state, otherwise do nothing.
	 */
	public final void execute(Command cmd){
		// A null command, such as getCommand returning null for an unknown id, sends the machine
		// back to the initial node.
		if (null==cmd){
			System.out.println("UiController::executeCommand - null cmd passed!");
			start();
			return;
		}
		// A command the current node refuses leaves the state unchanged and does not restart.
		if (!current.accepts(cmd)){
			return;
		}

		Node target=null;
		if (null == (target=findRib(cmd, current))){
			System.out.println("UiController::executeCommand - can't find rib for such node and command!");
			start();
			return;
		}
		enterNode(target);
	}

	/**
	 * execute command. if command stored in rib list,
	 * change current state, otherwise do nothing.
	 * then notify leaved node
	 */
	public final void executeNotify(Command cmd){
		if (null==cmd){
			System.out.println("UiController::executeCommand - null cmd passed!");
			start();
			return;
		}

		// Kept because enterNode replaces current. Unlike execute, there is no accepts check
		// before the move; the left node's accepts is called only after the new node is entered.
		final Node leaved=current;
		Node target=null;
		if (null == (target=findRib(cmd, current))){
			System.out.println("UiController::executeCommand - can't find rib for such node and command!");
			start();
			return;
		}
		enterNode(target);
		leaved.accepts(cmd);
	}
}
