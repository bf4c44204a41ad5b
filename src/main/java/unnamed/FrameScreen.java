/*
 * Abstract screen whose accepts method handles any command the same way: it folds the frames
 * counted since lastFrameTime into a running frames-per-second average, pauses the app animation,
 * stops the DictionaryLoader on command id 4, hides itself and calls refresh. Frame count, start
 * time, average and sample count are static, so every subclass shares them.
 */
package unnamed;

import com.torvibex.GDI.AnimatedImage;
import com.torvibex.GDI.Component;
import com.torvibex.GDI.WidgetContainer;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;

/**
 * Frame based screen
 */
public abstract class FrameScreen extends Component implements Node, Runnable {

	protected App app;

	protected static int framesSinceLast = 0;
	protected static long lastFrameTime = 0;

	public FrameScreen(WidgetContainer parent) {
		super(parent);
	}

	abstract void refresh();

	public final void onCommand(Command command) {

	}

	public final boolean accepts(Command command) {
		long elapsed = System.currentTimeMillis() - lastFrameTime;
		if (elapsed > 0) {
			double fps = getFramesPerSecond();
			long samples = getSampleCount();
			// Running mean over at most 30 samples: with fps 10 after 1 sample and 30 frames in
			// 1000 ms, the new value is (10 * 1 + 30) / 2 = 20.
			if (elapsed != 0 && framesSinceLast != 0 && samples < 30) {
				setFramesPerSecond(((fps * samples + 1000.0 * framesSinceLast
						/ elapsed) / (samples + 1))); // add avg item
				setSampleCount(samples + 1);
			}
		}

		AnimatedImage anim = app.getAnimation();
		anim.pause();
		switch (command.getId()) {
		case 4:
			DictionaryLoader.getInstance().stop();
			break;
		default:

		}
		setVisible(false);
		refresh();
		return true;
	}

	public abstract void onEnter();

	public abstract void run();

	public static int getFrames() {
		return framesSinceLast;
	}

	public static void setFrames(int n) {
		framesSinceLast = n;
	}

	private static double framesPerSecond = 0;
	private static long sampleCount = 0;

	public static double getFramesPerSecond() {
		return framesPerSecond;
	}

	public static void setFramesPerSecond(double a) {
		framesPerSecond = a;
	}

	public static long getSampleCount() {
		return sampleCount;
	}

	public static void setSampleCount(long a) {
		sampleCount = a;
	}
}
