package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cycles through image frames on its own thread. The component is sized to the first frame and
 * every frame is drawn at its origin.
 */
public final class AnimatedImage extends Component implements Runnable {
	private long frameDelay = 200;
	private final Object lock = new Object ();
	private volatile boolean stopped, paused;

	private Vector frames = new Vector();
	private int frameIndex = 0;
	private Image currentFrame;

	/**
	 * With autoStart false no thread is created here, and frames only change through run.
	 */
	public AnimatedImage (WidgetContainer parent, int x, int y, Vector frames, boolean autoStart) {
		super(parent, x, y, 0, 0);

		setFrames(frames);

		if (autoStart)
			new Thread(this).start();

	}

	public final synchronized boolean paint () {
		if (null != currentFrame)
			graphics.drawImage(currentFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
        return false;
	}

	private void advanceFrame () {
   		// With no frames there is nothing to show.
   		if (frames.isEmpty())
   			return;
   		frameIndex++;
   		// Wraps back to the first frame after the last.
   		if (frameIndex > frames.size() - 1) {
   			frameIndex = 0;
   		}
   		showFrame(frameIndex);
   		repaint ();
	}

	public final void run () {
		while (true) {
			try {
			// 等待一段时间绘制一帧
	    		synchronized (lock) {
	    			// Waits frameDelay ms, or less if pause or resume notifies lock.
	    			lock.wait(frameDelay);
	    		}
	    		// While paused, waits with no timeout until resume or stop notifies. The flag is read
	    		// under the lock, so a resume between the read and the wait is not missed.
	    		synchronized (lock) {
	    			while (paused) // 帧切换已阻塞
	    				lock.wait();
	    		}
	    		if (stopped) // 动画已停止
	    			break;
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}

    		// 切换帧
    		advanceFrame();
		}
	}

	/** 立即显示某帧 */
	private synchronized void showFrame (int frame) {
		this.frameIndex = frame;
		currentFrame = (Image)frames.elementAt(frame);
	}

	/**
	 * A null or empty list is ignored. Size is taken from the first frame only.
	 */
	private synchronized void setFrames (Vector frames) {
		if (null == frames || frames.size() == 0)
			return;

		this.frames = frames;
		Image curFrame = (Image)frames.elementAt(0);
		super.width = curFrame.getWidth();
		super.height = curFrame.getHeight();

    	showFrame(0);
	}

	/** Shows the first frame again. */
	public final void reset () {
		showFrame(0);
	}

	public final void setFrameDelay (long delay) {
		this.frameDelay = delay;
	}

	public final void resume () {
		stopped = false;
		paused = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public final void pause () {
		paused = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/** Ends the thread; the image is not animated again. */
	public final void stop () {
		stopped = true;
		paused = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
