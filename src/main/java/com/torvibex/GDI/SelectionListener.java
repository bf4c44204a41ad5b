package com.torvibex.GDI;

/**
 * Receives selection events.
 */
public interface SelectionListener {

    /**
     * Called when an index is selected.
     *
     * @param index the selected index.
     */
    public void onIndexSelected(int index);

    /**
     * Called when the selection changes.
     */
    public void onChanged();
}
