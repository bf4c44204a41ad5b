package unnamed;

import com.torvibex.GDI.AnimatedImage;
import com.torvibex.GDI.Painter;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends FrameScreen {

	private boolean dimApplied = false;
	private Image splash;

	public SplashScreen(App app) {
		super(App.getCanvas());
		setVisible(false);
		this.app = app;
	}

	public final boolean paint() {
		// keep showing the plain snapshot for the first 2 seconds
		long last = getFrames();
		double rate = getFramesPerSecond();
		long samples = getSampleCount();
		if (null != splash && !dimApplied) {
			if (last != 0 && samples != 0 && rate != 0) {
				// Elapsed time is estimated from the frame count and the average rate; 40 frames
				// at 20 fps is 2000 ms, so the dim then starts. Until a rate exists, wall time
				// since onEnter is used.
				if (1000 * last / rate < 2000) {
					graphics.drawImage(splash, 0, 0, 20);
					return false;
				}
			} else if (System.currentTimeMillis() - lastFrameTime < 2000) {
				graphics.drawImage(splash, 0, 0, 20);
				return false;
			}
		}
		if (null != splash) {
			if (!dimApplied) {
				// The dim is painted into the snapshot itself, once, so later frames redraw it
				// without filling again.
				Painter p = new Painter(splash);
				p.fillPattern(0, 0, splash.getWidth(), splash.getHeight(),
						0x77000000);
				dimApplied = true;
				post(this); // repaint with the dim applied
			}
			graphics.drawImage(splash, 0, 0, 20);
		}
		return true;
	}

	public final void onEnter() {

		// take view snapshot
		splash = App.getCanvas().getSnapshot();
		dimApplied = false;

		// Restarts the timing shared with FrameScreen.accepts and paint.
		lastFrameTime = System.currentTimeMillis();
		framesSinceLast = 0; // reset frame counter
		DictionaryLoader.getInstance().schedule();

		AnimatedImage anim = app.getAnimation();
		anim.setParent(this);
		anim.setBounds((width - anim.getWidth()) / 2,
				(height - anim.getHeight()) / 2, anim.getWidth(),
				anim.getHeight());
		anim.reset();
		anim.resume();

		layout(); // layout children components
		setVisible(true); // mark component as visible
		repaint(); // draw bg
	}

	public final void run() {
		repaint();
	}

	public final void refresh() {
		// Resources are released only once the screen is hidden; accepts calls setVisible(false)
		// before refresh.
		if (isVisible()) {
			return;
		}
		splash = null;
		App.getCanvas().clearSnapshot();
	}
}
