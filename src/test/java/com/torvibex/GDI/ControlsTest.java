/*
 * Tests ListBox, OptionMenu and TextField by calling their setters and key handlers and checking
 * state, without drawing anything. The toolkit needs the MIDlet's display, so a private static
 * start method is invoked once by reflection. A single 240x320 holder serves as the parent of
 * every control; it is removed from the canvas, so nothing ever draws it.
 */
package com.torvibex.GDI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.App;

/** The toolkit's controls on plain input, inside the running MIDlet's display (fonts loaded), undrawn. */
public class ControlsTest {
	private static Component holder;

	@BeforeClass
	public static void startTheMidlet() throws Exception {
		// Invoked by reflection because start is private.
		Method start = Class.forName("unnamed.Phone").getDeclaredMethod("start");
		start.setAccessible(true);
		start.invoke(null);
		holder = new Component(App.getCanvas(), 0, 0, 240, 320);
		App.getCanvas().removeItem(holder); // repaints reach the display; nothing draws the holder
	}

	@Test
	public void aListKeepsItsSelectionWithinItsRange() {
		CharMapper rows = new CharMapper() {
			public String toText(int index) {
				return "row " + index;
			}
		};
		// Range 3 to 5: selection and top row both start at 3, and UP on the first row leaves the
		// selection there.
		ListBox list = new ListBox(holder, 0, 0, 100, 100, rows, 3, 5);
		assertEquals(3, list.getSelectedIndex());
		assertEquals(3, list.topIndex);
		list.handleKeyPress(0, Canvas.UP);
		assertEquals(3, list.getSelectedIndex());

		// setRange clamps the selection: 7 becomes 4 in 0..4, then 6 in 6..9, and widening to 0..9
		// keeps 6.
		list.setRange(0, 9);
		list.setSelectedIndex(7);
		list.setRange(0, 4);
		assertEquals(4, list.getSelectedIndex());
		list.setRange(6, 9);
		assertEquals(6, list.getSelectedIndex());
		list.setRange(0, 9);
		assertEquals(6, list.getSelectedIndex());
	}

	@Test
	public void clearingTheSlotOfAnOpenPopupClosesIt() {
		OptionMenu menu = new OptionMenu(holder, 30);
		menu.setSlot(0, new MenuItem("Menu", -6));
		menu.addItem(0, new MenuItem("One", -6));
		menu.addItem(0, new MenuItem("Two", -6));
		// Pressing the slot's own key (-6) opens its popup; setting the slot to null closes the
		// popup, yet a later DOWN press is still reported as handled.
		menu.handleKeyPress(-6, 0);
		assertTrue(menu.hasSelection());
		menu.setSlot(0, null);
		assertFalse(menu.hasSelection());
		assertTrue(menu.handleKeyPress(Canvas.KEY_NUM8, Canvas.DOWN));
	}

	@Test
	public void aLowerLimitCutsTheTextAndKeepsTheCursorInIt() {
		TextField field = new TextField(holder, 0, 0, 100, 20, "");
		field.setText("garden");
		// Cutting "garden" to three chars leaves "gar"; the pound key then takes out the last
		// char, giving "ga".
		field.setMaxLength(3);
		assertEquals("gar", field.getText().toString());
		field.handleKeyPress(Canvas.KEY_POUND, 0);
		assertEquals("ga", field.getText().toString());
	}
}
