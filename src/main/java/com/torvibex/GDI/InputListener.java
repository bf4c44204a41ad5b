package com.torvibex.GDI;

/**
 * Callback handler for text input events.
 */
public interface InputListener {
    /**
     * Signals that a character has been entered.
     *
     * @param ch character pressed by user
     */
    void onCharInput(char ch);
    /**
     * Signals that the current multi-key input has ended
     */
    void onCommit();
    /**
     * Signals a cancel action.
     */
    void onCancel();
}
