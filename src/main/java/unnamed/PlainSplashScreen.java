/*
 * Splash screen that starts dictionary loading on entry and centres the app's animation. It then
 * polls itself through post until a frame count or a two-second delay says it is time to pause the
 * animation and show itself.
 */
package unnamed;

import com.torvibex.GDI.AnimatedImage;

public final class PlainSplashScreen extends FrameScreen {
    public PlainSplashScreen(App mainScreen) {
        super(App.getCanvas());
        this.setVisible(false);
        this.app = mainScreen;
    }

    public final boolean isOpaque() {
        return true;
    }

    /**
     * Resets the frame counters and starts loading before centring the animation. run is then
     * polled via post.
     */
    public final void onEnter() {
        FrameScreen.lastFrameTime = System.currentTimeMillis();
        FrameScreen.framesSinceLast = 0;
        DictionaryLoader.getInstance().schedule();
        AnimatedImage animatedImage;
        (animatedImage = this.app.getAnimation()).setParent(this);
        // Centres the animation; for example, a 40-pixel-wide image on a 240-pixel screen starts
        // at x = 100.
        animatedImage.setBounds((this.width - animatedImage.getWidth()) / 2, (this.height - animatedImage.getHeight()) / 2, animatedImage.getWidth(), animatedImage.getHeight());
        animatedImage.setVisible(true);
        this.layout();
        this.post(this);
    }

    public final void run() {
        long frames = getFrames();
        double framesPerSecond = getFramesPerSecond();
        long sampleCount = getSampleCount();
        if (frames != 0L && sampleCount != 0L && framesPerSecond != 0.0D) {
            // Computes frames divided by frames per second, in milliseconds: 120 frames at 30 per
            // second give 4000, which passes the 2000 limit. Below the limit the method returns
            // without posting again.
            if (frames * 1000.0D / framesPerSecond >= 2000.0D) {
                this.repaint();
                this.app.getAnimation().pause();
                this.setVisible(true);
            }
            return;
        }
        // Without usable counters it waits two seconds from the time set in onEnter, reposting
        // itself on each check.
        if (System.currentTimeMillis() - FrameScreen.lastFrameTime < 2000L) {
            this.post(this);
            return;
        }
        this.repaint();
        this.app.getAnimation().pause();
        this.setVisible(true);
    }

    public final void refresh() {
    }
}
