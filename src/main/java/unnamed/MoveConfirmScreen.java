/*
 * Shows a prompt asking whether to move the base dictionary file, and the secondary one if set, to
 * storage. onEnter builds the message into a reused SearchHandler and shows it in the app's shared
 * content view above the option menu, and all key events go straight to that view. accepts handles
 * every command: id 43 records index 2 and saves pending state, and any command then clears the
 * view's document and hides the screen.
 */
package unnamed;

import com.torvibex.GDI.Component;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;

final public class MoveConfirmScreen extends Component implements Node {

   public final boolean handleKeyPress(int keyCode, int gameAction) {
      return app.contentView.handleKeyPress(keyCode, gameAction);
   }

   public final boolean handleKeyRepeat(int keyCode, int gameAction) {
      return app.contentView.handleKeyRepeat(keyCode, gameAction);
   }

   public final boolean handleKeyRelease(int keyCode, int gameAction) {
      return app.contentView.handleKeyRelease(keyCode, gameAction);
   }

   /* ui objects */
   private OptionMenu menu;
   private App app;

   public MoveConfirmScreen(App main) {
      super(App.getCanvas());

      setVisible(false);
      app = main;

      menu = new OptionMenu(this, 36);
      menu.setListener(main);
      menu.setBgColor((byte) -2);
      ScreenStyler.stylePanel(menu);
   }

   private SearchHandler confirmDialog;

   /**
    * The dialog is created on first use and kept; appendMoreBlock runs before each new entry is
    * added.
    */
   private void showConfirm() {

      if (null == confirmDialog) {
         confirmDialog = new SearchHandler();

      }
      confirmDialog.appendMoreBlock();

      // Lists one file per line as label, id and ".prc", with a newline before each line and after
      // the last; that list fills the single placeholder of the localized message.
      StringBuffer sb = new StringBuffer();
      sb.append('\n');
      sb.append(AppStateStore.getLabel());
      sb.append(AppConfig.baseDictionaryId);
      sb.append(".prc");

      if (AppConfig.secondaryDictionaryId.length() > 0) {
         sb.append('\n');
         sb.append(AppStateStore.getLabel());
         sb.append(AppConfig.secondaryDictionaryId);
         sb.append(".prc");
      }
      sb.append('\n');
      String msg = Strings.format(
            Strings.get("shdd.moveBaseToStorageConfirm"), new String[]{sb.toString()});

      confirmDialog.addEntry(msg, (byte) 0, false, false,
            0, false, false, true, false, null, true);

      // The old document is detached before parent, bounds and listener change, and the new one is
      // set last. The listener is set to null because PlatformLinkScreen registers itself on this
      // same view.
      app.contentView.setDocument((TextSplitter) null);
      app.contentView.setParent(this);
      // The height is reduced by the menu height so the text stops above the menu.
      app.contentView.setBounds(0, 0, getWidth(), getHeight() - menu.getMenuHeight());
      app.contentView.setListener((LinkListener) null);
      app.contentView.setDocument(confirmDialog);
   }

   public final void onCommand(Command cmd) {
      // Every command is cast to MenuItem, so any other command type throws ClassCastException
      // here.
      MenuItem.attach((MenuItem) cmd, menu);
   }

   public final void onEnter() {
      showConfirm();
      menu.reset();
      menu.activate();
      setVisible(true);
      repaint();
   }

   public final boolean accepts(Command cmd) {
      if (cmd.getId() == 43) {
         AppStateStore.setIndex(2);
         AppStateStore.savePending();
      }
      app.contentView.setDocument((TextSplitter) null);
      setVisible(false);
      return true;
   }
}
