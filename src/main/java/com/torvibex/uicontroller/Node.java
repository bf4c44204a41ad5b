package com.torvibex.uicontroller;

/**
 * A node of finite state machine. It accepts command and return result.
 */
public interface Node{
	/**
	 * Call this method when dispatcher wants to send command.
	 */
	public void onCommand(Command msg);

	public void onEnter();

	/**
	 * execute checks this before any transition; false leaves the state as it is.
	 */
	public boolean accepts(Command cmd);
}
