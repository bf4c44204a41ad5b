package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.junit.Test;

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
		File dir = new File("target/probe"), source = new File(dir, "com/samsung/util/LCDLight.java");
		source.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(source);
		writer.write("package com.samsung.util; public class LCDLight {}");
		writer.close();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		URL classes = AppConfig.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader phone = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes }, null);
		assertEquals(0x80, phone.loadClass("unnamed.AppConfig").getField("flags").getInt(null));
	}
}
