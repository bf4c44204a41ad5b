package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.torvibex.GDI.DisplayHost;

/** Starts the MIDlet as the program is started and reads the search screen it opens on. */
public class EvriVoStartTest {

	@Test
	public void startShowsTheBundledHeadwordsOnTheSearchScreen() throws Exception {
		Phone.start();
		SearchScreen search = (SearchScreen) Phone.current();
		assertTrue("the search screen is shown", search.isVisible());
		assertEquals("apple", search.toText(0));
		assertEquals("book", search.toText(1));
		assertEquals("bridge", search.toText(2));
	}

	@Test
	public void aRepaintThePlatformAsksForShowsTheSearchScreenAgain() throws Exception {
		Phone.start();
		DisplayHost root = App.getCanvas();
		final Canvas canvas = (Canvas) Phone.field(DisplayHost.class, "canvas").get(root);
		Image buffer = (Image) Phone.field(DisplayHost.class, "backBuffer").get(root);
		final Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		final Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		// On the UI thread, with nothing left to redraw, as when an overlay closes.
		root.post(new Runnable() {
			public void run() {
				try {
					paint.invoke(canvas, screen.getGraphics());
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		});
		Phone.settle();
		int[] shown = new int[screen.getWidth() * screen.getHeight()];
		int[] buffered = new int[shown.length];
		screen.getRGB(shown, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		buffer.getRGB(buffered, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		assertArrayEquals(buffered, shown);
	}
}
