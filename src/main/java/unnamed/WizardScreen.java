/*
 * Two-key setup screen. onEnter shows a banner image, prompt text in the shared content view and
 * an arrow icon; handleKeyPress then waits for two different keys. Actions 1, 2, 5, 6 and 8,
 * digits, '*', '#' and keys -8, -10 and -11 are refused. The first accepted key moves the arrow to
 * the right edge. A second, different key is stored with the first through SoftKeyConfig, and
 * command 39 runs. Any command closes the screen.
 */
package unnamed;

import com.torvibex.GDI.Component;
import com.torvibex.GDI.ImageView;
import com.torvibex.GDI.SoftKeyConfig;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;

import java.io.IOException;

public final class WizardScreen extends Component implements Node {

    App app;
    
    private SearchHandler messageBox;
    /**
     * 0 while waiting for the first key, 1 while waiting for the second.
     */
    private int state = 0;
    private ImageView arrowIcon;
    private ImageView wizardIcon;
    /**
     * MAX_VALUE means no key has been taken yet.
     */
    private int lastKey = Integer.MAX_VALUE;

    public final boolean handleKeyPress(int keyCode, int action) {

        switch (action) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
                return false;

            default:
                
                if (((keyCode >= 48) && (keyCode <= 57))) {
                    return false;
                }


                if (keyCode == 42) {
                    return false;
                }

                if (keyCode == 35) {
                    return false;
                }

                if (keyCode == -8) {
                    return false;
                }

                if (keyCode == -11) {
                    return false;
                }

                if (keyCode == -10) {
                    return false;
                }

                // Pressing the first key again is refused, so the two stored keys always differ.
                if (lastKey == keyCode) {
                    return false;
                }

        }

        if (state == 1) {
            // a second, different key completes the wizard
            SoftKeyConfig.storeKeyCodes(lastKey, keyCode);
            app.executeById(39);
            return true;
        }

        // The arrow moves to the right with the same width/20 inset it had on the left: width 240
        // with a 20-pixel arrow gives x = 208.
        arrowIcon.setPosition(width - arrowIcon.getWidth() - (width / 20), arrowIcon.getY());
        lastKey = keyCode;
        state = 1;
        repaint();
        return true;
    }

    public final boolean handleKeyRepeat(int keyCode, int action) {
        // Repeats and releases are always consumed.
        return true;
    }

    public final boolean handleKeyRelease(int keyCode, int action) {
        return true;
    }

    public WizardScreen(App app) {
        super(App.getCanvas());
        
        this.app = app;
        setVisible(false);

        wizardIcon = new ImageView(this);
        arrowIcon = new ImageView(this);
    }

    private void layoutWizard() {

        try {
            // Images load only once. A load failure is printed and layout continues with the
            // icons' current sizes.
            if (wizardIcon.getImage() == null) {
                wizardIcon.loadImage("/wizard.png");
            }
            if (arrowIcon.getImage() == null) {
                arrowIcon.loadImage("/arrow.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        wizardIcon.setBounds(0, 0, width, wizardIcon.getHeight());
        arrowIcon.setPosition(width / 20, height - arrowIcon.getHeight());

        if (null == messageBox) {
            messageBox = new SearchHandler();
        }

        messageBox.appendMoreBlock();
        messageBox.addEntry(Strings.get("Wizard"), (byte) 1, true, false, 0xFF, false, false, true, false, null, true);
        messageBox.addEntry(Strings.get("PLEASE_PUSH"), (byte) 0, false, false, 0xFF, true, false, true, false, null, true);

        app.contentView.setDocument(null);
        app.contentView.setParent(this);
        // Text starts height/20 below the banner and ends height/20 above the arrow. With height
        // 200, banner bottom 80 and the arrow at y 180, the text spans 90 to 170.
        app.contentView.setBounds(0, wizardIcon.getY() + wizardIcon.getHeight() + height / 20, width,
                -(wizardIcon.getY() + wizardIcon.getHeight() + height / 10 - arrowIcon.getY()));
        app.contentView.setListener(null);
        app.contentView.setDocument(messageBox);

        // Capture starts over on every entry.
        state = 0;
        lastKey = Integer.MAX_VALUE;
    }

    public final void onCommand(Command action) {
    }

    public final void onEnter() {
        layoutWizard();
        this.layout();
        activate();
        setVisible(true);
        repaint();
    }

    public final boolean accepts(Command action) {
        // close wizard
        app.contentView.setDocument(null);
        setVisible(false);

        return true;
    }
}
