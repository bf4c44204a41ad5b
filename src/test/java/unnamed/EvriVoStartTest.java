/*
 * Starts the MIDlet through Phone and checks the search screen it opens on, how AppConfig reacts
 * to a vendor light class on the class path, and that a repaint requested by the platform draws
 * the same pixels as the host's back buffer.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.tools.ToolProvider;

import org.junit.Test;

import com.torvibex.GDI.DisplayHost;

/** Starts the MIDlet as the program is started and reads the search screen it opens on; the start-up configuration. */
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
	public void aPhoneWithTheProbedLightClassKeepsTheFlag() throws Exception {
		// An empty class with this name is compiled into target/probe so a separate class loader
		// can find it.
		File dir = new File("target/probe"), source = new File(dir, "com/samsung/util/LCDLight.java");
		source.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(source);
		writer.write("package com.samsung.util; public class LCDLight {}");
		writer.close();
		// The system compiler returns 0 on success; it exists only when the tests run on a JDK.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		URL classes = AppConfig.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps the loader from delegating to the application loader, so AppConfig
		// is loaded afresh and its static initialisation sees the probe class.
		ClassLoader phone = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes }, null);
		assertEquals(0x80, phone.loadClass("unnamed.AppConfig").getField("flags").getInt(null));
	}

	@Test
	public void aRepaintThePlatformAsksForShowsTheSearchScreenAgain() throws Exception {
		Phone.start();
		DisplayHost root = App.getCanvas();
		final Canvas canvas = (Canvas) Phone.field(DisplayHost.class, "canvas").get(root);
		Image buffer = (Image) Phone.field(DisplayHost.class, "backBuffer").get(root);
		final Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// paint is protected on Canvas, so it is reached by reflection with access enabled.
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
		// The painted screen must match the back buffer pixel for pixel.
		assertArrayEquals(buffered, shown);
	}
}
