/*
 * Shows a hint line and, under it, either the stored catalog or a query message in the app's
 * shared content view, and lets the user open a link from it on the platform. The screen registers
 * itself as the view's link listener. onResult shows command 34 in the menu only while a
 * successful, non-null url is pending, and onLink fires command 34 through the app. In accepts, id
 * 34 passes the url-encoded pending url to the MIDlet's platformRequest and leaves the screen up;
 * any other command hides the screen and clears the view.
 */
package unnamed;

import com.torvibex.GDI.Component;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.StreamUtils;
import com.torvibex.GDI.TitleLabel;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;

import javax.microedition.io.ConnectionNotFoundException;

final public class PlatformLinkScreen extends Component
      implements Node, LinkListener {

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
   OptionMenu menu;
   App app;
   TitleLabel linkField;

   public PlatformLinkScreen(App main) {
      super(App.getCanvas());

      setVisible(false);
      app = main;

      menu = new OptionMenu(this, 36);
      menu.setListener(main);
      menu.setBgColor((byte) -2);
      ScreenStyler.stylePanel(menu);
      // The label spans the full width at the top with height 10, and onEnter places the content
      // view directly below it.
      linkField = new TitleLabel(this, 0, 0, width, 10, "");
      ScreenStyler.styleHintLabel(linkField);
   }

   public final void onCommand(Command cmd) {
      if (cmd instanceof MenuItem) {
         MenuItem.attach((MenuItem) cmd, menu);
      }
   }

   public final void onEnter() {
      linkField.setText(AppStateStore.getHint());

      app.contentView.setDocument((TextSplitter) null);
      app.contentView.setParent(this);
      // The view starts under the label and ends above the menu. For example, with screen height
      // 300, menu height 40 and the label at y 0 with height 10, the view sits at y 10 with height
      // 250.
      app.contentView.setBounds(
         0,
         linkField.getY() + linkField.getHeight(),
         getWidth(),
         getHeight() - menu.getMenuHeight() - linkField.getY() - linkField.getHeight());
      app.contentView.setListener(this);
      // When the catalog is unchanged, the query text becomes a single entry in the static dialog;
      // otherwise the catalog document is shown as is.
      if (!AppStateStore.isCatalogChanged()) {
         if (null == dialog) {
            dialog = new SearchHandler();
         }
         dialog.appendMoreBlock();
         dialog.addEntry(AppStateStore.getQuery(), (byte) 0, false, false,
            0, true, false, true, false, null, true);

         app.contentView.setDocument(dialog);
      } else {
         app.contentView.setDocument(AppStateStore.getCatalog());
      }
      menu.reset();
      menu.activate();
      setVisible(true);
      repaint();
   }

   /**
    * The dialog is static, so every instance of this screen shares it and it lives beyond any one
    * screen.
    */
   private static SearchHandler dialog;
   private String pendingUrl;

   public final boolean accepts(Command cmd) {
      // Either exception prints its trace and returns false. Success returns true. In all three
      // cases the screen stays visible and the view keeps its document.
      if (cmd.getId() == 34) {
         try {
            app.getMidlet().
                  platformRequest(StreamUtils.urlEncode(pendingUrl));
         } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
            return false;
         } catch (SecurityException ex) {
            ex.printStackTrace();
            return false;
         }
         return true;
      }
      setVisible(false);
      app.contentView.setDocument((TextSplitter) null);

      return true;
   }

   public final void onLink(String url) {
      // A null url is ignored; otherwise command 34 runs through the app, the same path as picking
      // it from the menu.
      if (url != null) {
         app.executeById(34);
      }
   }

   public final void onResult(boolean success, String url) {
      // The item is always detached and pendingUrl cleared first, so it is never attached twice
      // and a failed result leaves no stale url behind. Refresh then redraws the menu.
      MenuItem item = (MenuItem) app.getCommand(34);
      MenuItem.detach(item, menu);
      pendingUrl = null;
      if (success && url != null) {
         MenuItem.attach(item, menu);
         pendingUrl = url;
      }
      menu.refresh();
   }
}
