/*
 * A settings screen with two option rows, language and virtual-keyboard hints. Up and down move
 * focus between the rows, and left and right change the focused row's value. The constructor
 * builds labels, selectors and choice vectors and lays them out below a title. onEnter re-reads
 * both selections from AppStateStore each time, so values left unsaved are dropped. accepts
 * applies command 39: it saves hint and auto-language changes, and on a language change it stores
 * the language, switches Strings and reloads the app; every command then hides the screen.
 */
package unnamed;

import com.torvibex.GDI.Component;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.OptionSelector;
import com.torvibex.GDI.TextField;
import com.torvibex.GDI.TitleLabel;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

final public class SettingsScreen extends Component implements Node {

   private App app;

   /**
    * Up and down wrap around both rows and return false. Right and left go to the selected
    * selector. Any other key returns true.
    */
   public final boolean handleKeyPress(int keyCode, int gameAction) {
      // With two rows, DOWN from row 1 wraps to row 0 and UP from row 0 wraps to row 1. Both
      // restyle the rows so the focus mark follows.
      if (gameAction == Canvas.DOWN) {
         selectedIndex++;
         if (selectedIndex >= optionFields.length) {
            selectedIndex = 0;
         }
         refreshOptions();
         repaint();
         return false;
      } else if (gameAction == Canvas.UP) {
         selectedIndex--;
         if (selectedIndex < 0) {
            selectedIndex = optionFields.length - 1;
         }
         refreshOptions();
         repaint();
         return false;
      } else if (gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT) {
         return optionFields[selectedIndex].handleKeyPress(keyCode, gameAction);
      }
      return true;
   }

   public final boolean handleKeyRepeat(int keyCode, int gameAction) {
      // A held key acts as repeated presses, so holding up or down keeps cycling through the rows.
      return handleKeyPress(keyCode, gameAction);
   }

   public final boolean handleKeyRelease(int keyCode, int gameAction) {
      // Only left and right releases reach the focused selector; every other release returns true.
      if (gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT) {
         return optionFields[selectedIndex].handleKeyRelease(keyCode, gameAction);
      }
      return true;
   }

   /**
    * Restyles every row, and only the row at selectedIndex gets the focused style.
    */
   private void refreshOptions() {
      for (int i = 0; i < optionFields.length; i++) {
         ScreenStyler.styleField(
            optionFields[i], i == selectedIndex, false);
      }
   }

   /* ui objects */
   private OptionMenu menu;
   /**
    * These three arrays run in parallel by row: row 0 is language and row 1 is hints.
    */
   private TextField optionLabels[] = new TextField[2];
   private OptionSelector optionFields[] = new OptionSelector[2];
   /**
    * Each vector is handed to its selector before its choices are added.
    */
   private Vector optionChoices[] = new Vector[2];
   private int selectedIndex;

   public SettingsScreen(App main) {
      super(App.getCanvas());
      setVisible(false);
      app = main;
      
      menu = new OptionMenu(this, 36);
      menu.setListener(main);
      menu.setBgColor((byte) -2);

      ScreenStyler.stylePanel(menu);

      TitleLabel title = new TitleLabel(this,
            0, 0,
            getWidth(), 10,
            Strings.get("shdd.settings"));

      ScreenStyler.styleHintLabel(title);

      //! initialize labels and option selector lists
      selectedIndex = 0;
      for (int i = 0; i < optionFields.length; i++) {
         optionLabels[i]
            = new TextField(this, 10, 10 + (80 * i), getWidth() - 20, 10, "");
         optionFields[i]
            = new OptionSelector(this, 10, 40 + (80 * i), getWidth() - 20, 10, 2);
         optionChoices[i] = new Vector(2);
         optionFields[i].setOptions(optionChoices[i]);
         if (i == 0) {
            // Choice 0 is "auto", and language j sits at choice j + 1; for example, if
            // languages()[2] is current, the selector index is 3.
            Language[] supported = Strings.languages();
            optionLabels[i].setText(Strings.get("shdd.settings.locale"));
            optionChoices[i].addElement(Strings.get("shdd.settings.locale.auto"));
            // Auto mode selects choice 0. Otherwise the current language's choice is selected, and
            // if none matches, the selector keeps its default index.
            if (AppStateStore.isEnabled()) {
               optionFields[i].setIndex(0);
            }
            for (int j = 0; j < supported.length; j++) {
               optionChoices[i].addElement(supported[j].nativeName());
               if (!AppStateStore.isEnabled())
                  if (supported[j].isSameLanguage(Strings.getLanguage()))
                  optionFields[i].setIndex(j + 1);
            }
         } else if (i == 1) {
            optionLabels[i].setText(Strings.get("shdd.virtual.keyboard"));
            optionChoices[i].addElement(Strings.get("shdd.on"));
            optionChoices[i].addElement(Strings.get("shdd.off"));
            // Choice 0 is "on" and choice 1 is "off", matching the test in accepts.
            optionFields[i].setIndex(AppStateStore.isShowHints() ? 0 : 1);
         }

         ScreenStyler.styleButton(optionLabels[i]);
         ScreenStyler.styleField(optionFields[i], i == selectedIndex, true);
      }

      /* place components */
      final int xSpace = EvriVo.screenWidth / 30;
      final int fieldHeight = optionFields[0].getHeight();
      // Each row is one label plus twice the field height tall.
      final int height = ((optionLabels[0].getHeight() + (2 * optionFields[0].getHeight())));
      final int yStart = title.getHeight();
      // The first row starts one title height below the title's bottom. For example, a title at y
      // 0 with height 10 puts the first row at y 20.
      final int firstItemPos = title.getY() + (title.getHeight() + yStart);
      final int distBetweenOptions = optionLabels[0].getHeight();

      for (int i = 0; i < optionLabels.length; i++) {
         optionLabels[i].setBounds(
            xSpace, firstItemPos +(i * height),
            width - (2 * xSpace), distBetweenOptions);

         // The field sits 2 pixels below its label. With label 10 and field 12, the row height is
         // 34: row 0 has its label at 20 and field at 32, and row 1 has its label at 54 and field
         // at 66.
         optionFields[i].setBounds(
            xSpace, firstItemPos + (distBetweenOptions + 2) +(i * height),
            width - (2 * xSpace), fieldHeight);
      }
   }

   public final void onCommand(Command cmd) {
      MenuItem.attach((MenuItem) cmd, menu);
   }

   public final void onEnter() {
      // Focus returns to row 0, and both selectors are reset from the stored state.
      selectedIndex = 0;
      refreshOptions();
      if (!AppStateStore.isEnabled()) {
         Language[] supported = Strings.languages();
         // Uses the same j + 1 mapping as the constructor; with no match, the previous index
         // stays.
         for (int j = 0; j < supported.length; j++)
            if (supported[j].isSameLanguage(Strings.getLanguage())) {
               optionFields[0].setIndex(j + 1);
               break;
            }
      } else {
         optionFields[0].setIndex(0);
      }
      optionFields[1].setIndex(AppStateStore.isShowHints() ? 0 : 1);
      menu.reset();
      menu.activate();
      setVisible(true);
      repaint();
   }

   public final boolean accepts(Command cmd) {
      if (cmd.getId() == 39) {
         int i = 0;
         // shdd is true when "auto" (choice 0) is picked.
         boolean shdd;
         Language lang;
         // Strings.reload() runs before Strings.getLanguage() so that "auto" resolves to the language
         // the reload picks.
         if (optionFields[0].getIndex() == 0) { //default
            shdd = true;
            Strings.reload();
            lang = Strings.getLanguage();
         } else {
            shdd = false;
            lang = Strings.languages()[optionFields[0].getIndex() - 1];
         }
         // i records any change, so saveState runs only once for both settings.
         if (shdd != AppStateStore.isEnabled()) {
            AppStateStore.setEnabled(shdd);
            i = 1;
         }
         boolean showHints = (optionFields[1].getIndex() == 0);
         if (AppStateStore.isShowHints() != showHints) {
            AppStateStore.setShowHints(showHints);
            i = 1;
         }
         if (i != 0) {
            AppStateStore.saveState();
         }
         // The language is compared with the stored settings rather than the selector, so
         // re-picking the current language does nothing. Strings.setLanguage runs before
         // app.reload.
         if (!AppStateStore.getSettings().isSameLanguage(lang)) {
            AppStateStore.setSettings(lang);
            AppStateStore.saveState();
            Strings.setLanguage(lang);
            app.reload();
         }
      }
      // Every command ends here, whether or not it was 39, and accepts always returns true.
      setVisible(false);
      repaint();
      return true;
   }
}
