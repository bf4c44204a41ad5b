/*
 * Serial-number registration screen. onEnter fills the first of four text fields with a prefix
 * made from the dictionary engine's header offsets, shows a message above the fields, and gives
 * focus to field 1. Each key goes to the soft-key menu first and then to the focused field. Focus
 * moves among fields 1 to 3 as they fill, empty or get arrow actions. accepts joins the fields
 * with dashes and checks the result with the engine; other commands open a web address or show
 * rules text. Most commands end by hiding the form and detaching the shared content view.
 */
package unnamed;

import com.torvibex.GDI.Component;
import com.torvibex.GDI.Label;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.StreamUtils;
import com.torvibex.GDI.TextField;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;
import com.evrivo.engine.DictionaryEngine;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class RegistrationForm extends Component implements Node {

    /**
     * Supplies the canvas, the dictionary engine and the shared contentView, and runs follow-up
     * commands by id.
     */
    private App owner;

    /**
     * Sees every key before the fields do; its hasSelection state decides whether the focused
     * field is editing.
     */
    private OptionMenu softKeyBar;

    Label titleLabel;

    /**
     * Document shown in owner.contentView above the fields; command 42 fills it with rules text.
     */
    private SearchHandler messageBox = new SearchHandler();

    /**
     * Four fields: index 0 holds the six-character prefix, indexes 1 to 3 take five characters
     * each.
     */
    private TextField[] serialFields;

    /**
     * Focused field; key navigation keeps it between 1 and 3, so field 0 never gets focus from
     * keys.
     */
    private int currentField = 1;

    /**
     * Engine used for verify and header data; a successful check may replace it with its parent.
     */
    private DictionaryEngine serialValidator;

    /**
     * Built on the first onEnter and cached, so field 0 is filled only once.
     */
    private String serialPrefix;

    /**
     * Last seen softKeyBar.hasSelection value; the else branch below acts only when it changes.
     */
    private boolean lastKeyboardState = false;

    public final boolean handleKeyPress(int keyCode, int action) {

        // Keys reach the serial fields only when softKeyBar.handleKeyPress returns true. Otherwise the
        // only effect is keeping the field's editing state in step with the menu selection.
        if (softKeyBar.handleKeyPress(keyCode, action)) {
            boolean f = serialFields[currentField].handleKeyPress(keyCode, action);
            // After the field handles the key, action 5 moves focus forward and action 2 moves it
            // back. Both return false and stop at fields 3 and 1.
            if (f && (action == 5) && (currentField < 3)) {
                serialFields[currentField].setEditing(false);
                serialFields[++currentField].setEditing(true);
                return false;
            }
            if (f && (action == 2) && (currentField > 1)) {
                serialFields[currentField].setEditing(false);
                serialFields[--currentField].setEditing(true);
                return false;
            }
            // an empty field steps back to the previous one
            if (!f && (serialFields[currentField].getText().length() == 0)) {
                // Key -8 or '#' on an empty field moves focus back and calls selectAll(false) on
                // the earlier field; on field 1 the switch does nothing and the checks go on.
                switch (keyCode) {
                    case -8:
                    case '#':
                        if (currentField > 1) {
                            serialFields[currentField].setEditing(false);
                            serialFields[--currentField].setEditing(true);
                            serialFields[currentField].selectAll(false);
                            return false;
                        }
                }
            }
            // a full field moves on to the next one
            if (serialFields[currentField].getText().length() == serialFields[currentField].getMaxLength()) {
                // The length check runs after the field has taken the key. With a maximum of 5,
                // the digit that makes the length 5 moves focus to the next field in the same
                // press; on field 3 focus stays and f is returned.
                switch (keyCode) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        if (currentField < 3) {
                            serialFields[currentField].setEditing(false);
                            serialFields[++currentField].setEditing(true);
                           return false;
                        }
                }
            }
            return f;
        } else {
            // When the menu gains a selection, the field stops editing. When the menu loses it,
            // editing resumes only if the form is visible.
            if (softKeyBar.hasSelection() != lastKeyboardState) {
                lastKeyboardState = softKeyBar.hasSelection();
                if (!lastKeyboardState && visible || lastKeyboardState) {
                    serialFields[currentField].setEditing(!lastKeyboardState);
                }
            }

            return false;
        }
    }

    public final boolean handleKeyRepeat(int keyCode, int gameAction) {
        // A repeat is treated exactly like a press.
        return handleKeyPress(keyCode, gameAction);
    }

    public final boolean handleKeyRelease(int keyCode, int gameAction) {
        // Releases reach the focused field only when the menu passes them on, as with presses.
        if (softKeyBar.handleKeyRelease(keyCode, gameAction)) {
            return serialFields[currentField].handleKeyRelease(keyCode, gameAction);
        }
        return false;
    }

    public RegistrationForm(App owner) {

        super(App.getCanvas());

        // Hidden until onEnter lays it out.
        setVisible(false);

        this.owner = owner;
        this.serialValidator = owner.getMidlet().getEngine();

        softKeyBar = new OptionMenu(this, 36);
        softKeyBar.setListener(owner);

        softKeyBar.setBgColor((byte) -2);
        ScreenStyler.stylePanel(softKeyBar);

        // Title spans the full width and is 10 pixels high; onEnter places the message text below
        // it.
        titleLabel = new Label(this, 0, 0, width, 10, Strings.get("shdd.registration"));
        ScreenStyler.styleHintLabel(titleLabel);

        // Sample prefix used only for sizing: field 0 gets its width and a maximum length of 6,
        // matching "J1" plus the four characters built in onEnter.
        String firstPartSN = "J10000";

        serialFields = new TextField[4];
        for (int i = 0; i < 4; i++) {
            serialFields[i] = new TextField(this, 0, 0, 100, 28, "");
            ScreenStyler.styleTextItem(serialFields[i]);
            int w;
            int maxLength = 5;

            if (i == 0) {
                // Width is the text width plus padding and border on both sides; fields 1 to 3 are
                // sized for five digits.
                w = serialFields[0].getFont().getStringWidth(firstPartSN) + serialFields[0].getPadding() * 2 + serialFields[0].getBorderWidth() * 2;
                maxLength = firstPartSN.length();
            } else {
                w = serialFields[i].getFont().getStringWidth("00000") + serialFields[i].getPadding() * 2 + serialFields[i].getBorderWidth() * 2;
            }

            // center
            serialFields[i].setBounds((width - w) >> 1, 0, w, serialFields[i].getHeight());
            serialFields[i].setMaxLength(maxLength);
        }
        // Focus starts on field 1, the first field the user types in.
        currentField = 1;
    }

    public final void onCommand(Command action) {
        // The command must be a MenuItem, or the cast throws ClassCastException.
        MenuItem.attach((MenuItem) action, softKeyBar);
    }

    public final void onEnter() {

        if (serialPrefix == null) {
            // prefix built from the smallest header offset of this engine and its parent
            int offset = serialValidator.getHeader().getOffset();
            if (serialValidator.getParent() != null) {
                offset = Math.min(offset, serialValidator.getParent().getHeader().getOffset());
            }
            // Each byte of offset becomes one character, high byte first: offset 0x00010203 gives
            // characters with codes 0, 1, 2 and 3 after "J1".
            serialPrefix = "J1" + (char) ((offset & 0xFF000000) >>> 24) + (char) ((offset & 0xFF0000) >> 16)
                    + (char) ((offset & 0xFF00) >> 8) + (char) ((offset & 0xFF));
            serialFields[0].setText(serialPrefix);
        }

        // Focus returns to the field that was focused last, in editing mode and with no selection.
        serialFields[currentField].setEditing(true);
        serialFields[currentField].setHasSelection(false);

        messageBox.appendMoreBlock();
        messageBox.addEntry(Strings.get("shdd.reg_message"), (byte) 0, false, false, 0, true, false, true, false, null, true);

        // The shared view is detached, moved under this form and placed at twice the title height
        // from the top, with a height reaching half the screen. It is then resized to the
        // message's total height, so the fields can start just below the text.
        owner.contentView.setDocument(null);
        owner.contentView.setParent(this);
        owner.contentView.setBounds(0,
                titleLabel.getY() + (titleLabel.getHeight() * 2),
                getWidth(),
                (height / 2) - (titleLabel.getY() + (titleLabel.getHeight() * 2)));
        owner.contentView.setDocument(messageBox);
        owner.contentView.setBounds(owner.contentView.getX(),
                owner.contentView.getY(),
                owner.contentView.getWidth(),
                owner.contentView.getTotalHeight());

        // Fields sit one field height below the text.
        int y = owner.contentView.getY() + owner.contentView.getHeight() + serialFields[0].getHeight();
        // Fields are laid out left to right from x = 3 with a 1-pixel gap: if field 0 ends at 60,
        // field 1 starts at 61.
        for (int i = 0; i < serialFields.length; i++) {
            int x = 3;
            if (i > 0) {
                x = serialFields[i-1].getX() + serialFields[i-1].getWidth() + 1;
            }
            serialFields[i].setPosition(x, y);
        }

        TextField last = serialFields[serialFields.length - 1];
        // If the row overflows the screen, the last field wraps to a second row under field 1, 3
        // pixels lower.
        if ((last.getX() + last.getWidth()) > width) {
            last.setPosition(serialFields[1].getX(), y + serialFields[1].getHeight() + 3);
        }
        
        layout();
        activate();
        setVisible(true);
        repaint();
    }

    public final boolean accepts(Command action) {
        int id = action.getId();

        // Command 39 checks the serial, for example prefix-12345-67890-11111, against the engine
        // with "J1". It runs command 16 on success or 17 on failure.
        if (id == 39) {
            StringBuffer serial = new StringBuffer();
            serial.append(serialFields[0].getText());
            for (int i = 1; i < serialFields.length; i++) {
                serial.append("-");
                serial.append(serialFields[i].getText());
            }
            boolean verified = serialValidator.verify(serial.toString(), "J1");
            if (verified) {
                // State is paused and saved before the success message is prepared.
                AppStateStore.setPaused(true);
                AppStateStore.saveState();
                String messageCode = Strings.get("IDS_REGISTER_COMPLETE");
                String[] params = new String[1];
                Version key = new Version(serialValidator.getHeader().getSourceLanguageCode(),
                        serialValidator.getHeader().getTargetLanguageCode());
                // take the name from the parent engine when this one is not the current dictionary
                if (!AppStateStore.getLanguagePair().equals(key)) {
                    // This replaces the field itself, so later calls on this form use the parent
                    // engine.
                    serialValidator = serialValidator.getParent();
                }
                int languageName = Strings.getLanguage().getPackedCode();
                // Dictionary name is header entry 0 in the current UI language and fills the
                // completion message.
                params[0] = serialValidator.getHeader().getEntry(languageName, 0);
                AppStateStore.setHint(Strings.get("shdd.registration"));
                AppStateStore.setQuery(Strings.format(messageCode, params));
                owner.executeById(16);
            } else {
                AppStateStore.setHint(Strings.get("shdd.registration"));
                AppStateStore.setQuery(Strings.get("IDS_INVALID_SN"));
                owner.executeById(17);
            }
            // Returns false so the teardown below is skipped for command 39.
            return false;
        }
        // Command 7 asks the platform to open an address built from the base dictionary id and UI
        // language. On a platform error it returns false and the form stays open; otherwise it
        // goes on to the teardown.
        if (id == 7) {
            StringBuffer url = new StringBuffer("http://go.shop.example/fcgid/go.fcg?");
            url.append("shell=4549&base=").append(AppConfig.baseDictionaryId);
            url.append("&lang=").append(Strings.getLanguage().code());
            try {
                ((MIDlet) owner.getMidlet()).platformRequest(StreamUtils.urlEncode(url.toString()));
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
                return false;
            } catch (SecurityException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // Command 42 puts the rules text into messageBox and hands it to AppStateStore as the
        // catalog, then goes on to the teardown.
        if (id == 42) {
            AppStateStore.setHint(Strings.get("shdd.registration"));
            messageBox.appendMoreBlock();
            messageBox.addEntry(Strings.get("shdd.sms.rules1"), (byte) 0, false, false, 0, true, false, true, false, null, true);
            messageBox.addEntry("", (byte) 1, false, false, 0, true, false, false, false, null, false);
            messageBox.addEntry(Strings.get("shdd.sms.rules2"), (byte) 2, false, false, 0, true, false, true, false, null, true);
            messageBox.addEntry("", (byte) 1, false, false, 0, true, false, false, false, null, false);
            messageBox.addEntry(Strings.get("shdd.sms.advertising"), (byte) 2, false, false, 0, true, false, true, false, null, true);
            AppStateStore.setCatalog(messageBox);
        }

        // Commands 7 and 42, and every id not handled above, end here: focus state is cleared, the
        // form hidden and the shared view emptied.
        serialFields[currentField].setHasSelection(false);
        serialFields[currentField].setEditing(false);
        setVisible(false);
        owner.contentView.setDocument(null);
        return true;
    }
}
