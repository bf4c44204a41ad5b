/*
 * Shows the document stored in AppStateStore.fallback in the app's shared contentView above a
 * softkey bar, and forwards all key events to that view. onEnter borrows contentView, attaches it
 * here and decides which commands appear on the softkeys. accepts handles the chosen command, then
 * hands contentView back by clearing its listener and document. Link and result callbacks from the
 * view trigger command 3 or toggle its softkey.
 */
package unnamed;

import com.torvibex.GDI.Component;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.uicontroller.Node;

public final class MenuScreen extends Component implements Node, LinkListener {
    private App mainScreen;
    private OptionMenu softkeys;

    public final boolean handleKeyPress(int keyCode, int gameAction) {
        // contentView does the key handling; this screen only owns the softkey bar.
        return this.mainScreen.contentView.handleKeyPress(keyCode, gameAction);
    }

    public final boolean handleKeyRepeat(int keyCode, int gameAction) {
        return this.mainScreen.contentView.handleKeyRepeat(keyCode, gameAction);
    }

    public final boolean handleKeyRelease(int keyCode, int gameAction) {
        return this.mainScreen.contentView.handleKeyRelease(keyCode, gameAction);
    }

    public MenuScreen(App mainScreen) {
        super(App.getCanvas());
        this.setVisible(false);
        this.mainScreen = mainScreen;
        this.softkeys = new OptionMenu(this, 36);
        // Softkey selections are delivered to the App rather than to this screen.
        this.softkeys.setListener(mainScreen);
        ScreenStyler.stylePanel(this.softkeys);
    }

    public final void onCommand(com.torvibex.uicontroller.Command command) {
        // Every command routed here must be a MenuItem, or the cast throws.
        MenuItem.attach((MenuItem) command, this.softkeys);
    }

    public final void onEnter() {
        this.mainScreen.contentView.setListener((LinkListener) null);
        this.mainScreen.contentView.setDocument((TextSplitter) null);
        this.mainScreen.contentView.setParent(this);
        // The view fills the screen minus the height of the softkey bar.
        this.mainScreen.contentView.setBounds(0, 0, this.getWidth(), this.getHeight() - this.softkeys.getMenuHeight());
        this.mainScreen.contentView.setListener(this);
        this.mainScreen.contentView.setDocument(AppStateStore.fallback);
        MenuItem menuItem;
        // Detaching first keeps command 20 from being added twice. It is attached again only while
        // a stored bookmark is greater than zero.
        MenuItem.detach(menuItem = (MenuItem) this.mainScreen.getCommand(20), this.softkeys);
        if (AppStateStore.getBookmark() > 0) {
            MenuItem.attach(menuItem, this.softkeys);
        }
        this.softkeys.layout();
        this.softkeys.activate();
        this.setVisible(true);
        this.repaint();
    }

    public final boolean accepts(com.torvibex.uicontroller.Command command) {
        if (command.getId() == 3) {
            AppStateStore.setBookmark(0);
            // Reads the block under the cursor. If its kind is 1, the alternate language pair is
            // reversed before the title is taken from the current text.
            if (((Headword) AppStateStore.fallback.blocks.elementAt(this.mainScreen.contentView.getCursor())).kind == 1) {
                AppStateStore.setAltLanguagePair(AppStateStore.getAltLanguagePair().reverse());
            }
            AppStateStore.setTitle(this.mainScreen.contentView.getCurrentText());
            AppStateStore.setPosition(0);
            App.getCanvas().flushBuffer();
        } else if (command.getId() == 20) {
            App.getCanvas().flushBuffer();
        } else if (command.getId() == 39) {
            AppStateStore.setBookmark(0);
        }
        // Every command, handled or not, closes this screen and releases contentView, and the
        // method always returns true.
        this.setFocus(null);
        this.setVisible(false);
        this.mainScreen.contentView.setListener((LinkListener) null);
        this.mainScreen.contentView.setDocument((TextSplitter) null);
        return true;
    }

    public final void onLink(String word) {
        this.mainScreen.executeById(3);
    }

    public final void onResult(boolean success, String text) {
        MenuItem menuItem;
        // Command 3 is offered only after a successful result. Detaching first keeps it from
        // appearing twice in the slot.
        MenuItem.detach(menuItem = (MenuItem) this.mainScreen.getCommand(3), this.softkeys);
        if (success) {
            MenuItem.attach(menuItem, this.softkeys);
        }
        this.softkeys.repaint();
    }
}
