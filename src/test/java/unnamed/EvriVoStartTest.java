package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the program is started, and reads the
 * search screen it opens on.
 */
public class EvriVoStartTest {

	@Test
	public void startShowsTheBundledHeadwordsOnTheSearchScreen() throws Exception {
		// MicroEmulator takes the JAD as a file path.
		final String jad = new File(EvriVoStartTest.class.getResource("/EvriVo.jad").toURI()).getPath();
		Thread host = new Thread() {
			public void run() {
				Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.EvriVo",
						"--propertiesjad", jad });
			}
		};
		host.setDaemon(true);
		host.start();

		SearchScreen search = null;
		for (int i = 0; i < 300 && (search == null || !search.isVisible()); i++) {
			Thread.sleep(100);
			if (MIDletBridge.getCurrentMIDlet() instanceof EvriVo) {
				App app = (App) field(EvriVo.class, "app").get(MIDletBridge.getCurrentMIDlet());
				if (app != null) {
					search = (SearchScreen) ((Object[]) field(App.class, "screens").get(app))[0];
				}
			}
		}
		assertTrue("the search screen is shown", search != null && search.isVisible());
		assertEquals("apple", search.toText(0));
		assertEquals("book", search.toText(1));
		assertEquals("bridge", search.toText(2));
	}

	private static Field field(Class type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
