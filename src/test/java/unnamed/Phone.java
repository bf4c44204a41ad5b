package unnamed;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.torvibex.uicontroller.Node;
import com.torvibex.uicontroller.UiController;

/**
 * Runs the MIDlet in MicroEmulator's headless host, as the program is started, and presses its keys.
 * The record store lives in files under user.home (set by the pom), so a restart keeps it.
 */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static App app;
	private static boolean started;

	/** Starts the MIDlet (again, after exit() or on first use): its first screen is then shown. */
	static synchronized App start() throws Exception {
		if (app != null)
			return app;
		if (!started)
			delete(new File(System.getProperty("user.home"), ".microemulator"));
		started = true;
		final String jad = new File(Phone.class.getResource("/EvriVo.jad").toURI()).getPath();
		Thread host = new Thread() {
			public void run() {
				Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "unnamed.EvriVo",
						"--propertiesjad", jad });
			}
		};
		host.setDaemon(true);
		host.start();
		host.join(15000); // the host returns once startApp has run
		app = (App) field(EvriVo.class, "app").get(MIDletBridge.getCurrentMIDlet());
		settle();
		return app;
	}

	/** Exit (the command the menu runs) from the search screen, then forget the MIDlet so that start() starts a new one. */
	static synchronized void exit() throws Exception {
		app.executeById(10);
		app = null;
	}

	/** Exit, then start again: the search screen with what the record store kept. */
	static App restart() throws Exception {
		exit();
		return start();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	/** Presses and releases a key, then waits until the UI thread has run what it posted. */
	static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		settle();
	}

	/** Types digits and * and # as keypad keys. */
	static void type(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++)
			press(keys.charAt(i));
	}

	/** Waits until the UI thread's queue is empty. */
	static void settle() throws Exception {
		final Object done = new Object();
		synchronized (done) {
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notifyAll();
					}
				}
			});
			done.wait(5000);
		}
	}

	/** The current node of the screen state machine. */
	static Node current() throws Exception {
		return (Node) field(UiController.class, "current").get(app);
	}

	/** Waits up to 5 s for the state machine to reach a node of the type. */
	static Node waitFor(Class type) throws Exception {
		for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
			Thread.sleep(50);
			settle();
		}
		return current();
	}

	static Field field(Class type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
