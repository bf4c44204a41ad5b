package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
}
