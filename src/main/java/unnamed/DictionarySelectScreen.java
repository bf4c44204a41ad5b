/*
 * Lets the user pick a source and a target language, then lists the catalog dictionaries for that
 * pair and opens the chosen one's URL through the platform. onEnter loads the catalog, builds
 * languageMap from each product's primary and secondary pairs and fills the first picker, and
 * refreshTargets fills the second picker from the chosen source. The field phase splits the screen
 * in two: in phase 0 keys move focus between the pickers or change their values, and accepts
 * switches to phase 1 on a non-download command, filling matches and resultList, whose rows come
 * from toText. Commands 15 and 16 clear this shared state and hide the screen.
 */
package unnamed;

import com.torvibex.GDI.Component;
import com.torvibex.GDI.Label;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.OptionSelector;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.StreamUtils;
import com.torvibex.GDI.TextField;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;

public final class DictionarySelectScreen extends com.torvibex.GDI.Component
    implements Node, ScreenListener, SelectionListener
{
	/**
	 * In phase 0, DOWN and UP step focusIndex through the pickers with wraparound (with two
	 * pickers, UP from 0 gives 1), restyle them and return false. LEFT and RIGHT go to the focused
	 * picker, and other keys return true. In phase 1 every key goes to resultList.
	 */
	public final boolean handleKeyPress(int keyCode, int gameAction) {
		if(this.phase == 0) {
			if(gameAction == Canvas.DOWN) {
				++this.focusIndex;
				if(this.focusIndex >= this.pickers.length) {
					this.focusIndex = 0;
				}

				this.refreshFocus();
				this.repaint();
				return false;
			} else if(gameAction == Canvas.UP) {
				--this.focusIndex;
				if(this.focusIndex < 0) {
					this.focusIndex = this.pickers.length - 1;
				}

				this.refreshFocus();
				this.repaint();
				return false;
			} else if(gameAction != Canvas.RIGHT && gameAction != Canvas.LEFT) {
				return true;
			} else if(!this.pickers[this.focusIndex].handleKeyPress(keyCode, gameAction)) {
				if(this.focusIndex == 0) {
					this.refreshTargets();
					this.pickers[1].repaint();
				}

				return false;
			} else {
				return true;
			}
		} else {
			return this.resultList.handleKeyPress(keyCode, gameAction);
		}
	}

	/**
	 * Repeats act like presses, so holding UP or DOWN keeps cycling the focus.
	 */
	public final boolean handleKeyRepeat(int keyCode, int gameAction) {
		return this.handleKeyPress(keyCode, gameAction);
	}

	/**
	 * Mirrors handleKeyPress: in phase 0 only LEFT and RIGHT releases reach the focused picker.
	 */
	public final boolean handleKeyRelease(int keyCode, int gameAction) {
		if(this.phase == 0) {
			return gameAction != Canvas.RIGHT && gameAction != Canvas.LEFT ? true : this.pickers[this.focusIndex].handleKeyRelease(keyCode, gameAction);
		} else {
			return this.resultList.handleKeyRelease(keyCode, gameAction);
		}
	}

	private App app;

	private OptionMenu titleBar;

	private Label dictionaryLabel;

	private Component selectionPanel;

	private Component listPanel;

	/**
	 * Catalog entries loaded by onEnter. They are emptied by commands 15 and 16 and read again
	 * when phase 1 builds matches.
	 */
	private Vector products;

	/**
	 * Products that fit the chosen pair. Their order is the resultList row order, so toText and
	 * the download branch of accepts index it by row.
	 */
	private Vector matches = new Vector(5);

	private TextListView resultList;

	/**
	 * Maps each major Language to a Hashtable whose keys are its minor partner languages. The
	 * values are this screen, used only as a presence marker.
	 */
	private Hashtable languageMap;

	private SearchHandler commandBar;

	/**
	 * Index 0 picks the source language and index 1 picks the target language.
	 */
	private OptionSelector[] pickers = new OptionSelector[2];

	private TextField[] pickerLabels = new TextField[2];

	/**
	 * Display names for each picker, kept parallel to pairKeys so a picker's index also selects
	 * its Language.
	 */
	private Vector[] pairNames = new Vector[2];

	private Vector[] pairKeys = new Vector[2];

	/**
	 * Which picker receives LEFT and RIGHT in phase 0; it is always within 0..pickers.length-1.
	 */
	private int focusIndex;

	// 0 while picking the language pair, 1 while listing the matching dictionaries
	private int phase;

	/**
	 * Restyles every picker so only the one at focusIndex shows as focused.
	 */
	private void refreshFocus() {
		for (int li = 0; li < pickers.length; li++) {
			ScreenStyler.styleField(pickers[li], li == focusIndex, false);
		}
	}

	/**
	 * Builds the screen hidden with placeholder layout; onEnter later repositions the labels and
	 * pickers from measured sizes.
	 */
	public DictionarySelectScreen(App app) {
		super(App.getCanvas());
		setVisible(false);
		this.app = app;
		titleBar = new OptionMenu(this, 36);
		titleBar.setListener(app);
		titleBar.setBgColor((byte) -2);
		ScreenStyler.stylePanel(titleBar);
		dictionaryLabel = new Label(this, 0, 0, getWidth(), 10, Strings.get("shdd.dictionaries"));
		ScreenStyler.styleHintLabel(dictionaryLabel);
		commandBar = new SearchHandler();
		selectionPanel = new Component(this);
		listPanel = new Component(this);
		selectionPanel.setVisible(false);
		listPanel.setVisible(false);
		// The result list fills the height left after the title bar and three label heights. For
		// example, a height of 320, a menu of 40 and a label of 10 give 250.
		int ly = getHeight() - titleBar.getMenuHeight() - dictionaryLabel.getHeight() * 3;
		resultList = new TextListView(listPanel, 0, dictionaryLabel.getHeight() * 3, getWidth(), ly, this, 0, 0);
		resultList.setListener(this);
		ScreenStyler.styleList(resultList);
		focusIndex = 0;
		for (int li = 0; li < pickers.length; li++) {
			pickerLabels[li] = new TextField(selectionPanel, 10, 10 + li * 80, getWidth() - 20, 10, "");
			pickers[li] = new OptionSelector(selectionPanel, 10, 40 + li * 80, getWidth() - 20, 10, 2);
			ScreenStyler.styleButton(pickerLabels[li]);
			ScreenStyler.styleField(pickers[li], li == focusIndex, true);
		}
		pickerLabels[0].setText(Strings.get("shdd.directions.from"));
		pickerLabels[1].setText(Strings.get("shdd.directions.to"));
	}

	public final void onCommand(Command command) {
		MenuItem.attach((MenuItem) command, titleBar);
	}

	/**
	 * Resets to phase 0 and lays out the picker view. A 1x1 component holds activation while the
	 * screen is rebuilt and is removed once the title bar is active.
	 */
	public final void onEnter() {
		Component focusHolder = new Component(this, 0, 0, 1, 1);
		focusHolder.activate();
		phase = 0;
		MenuItem download = (MenuItem) app.getCommand(41);
		MenuItem back = (MenuItem) app.getCommand(15);
		MenuItem select = (MenuItem) app.getCommand(21);
		// All three commands are detached first, so none is attached twice and only back and
		// select remain, in that order.
		MenuItem.detach(download, titleBar);
		MenuItem.detach(back, titleBar);
		MenuItem.detach(select, titleBar);
		MenuItem.attach(back, titleBar);
		MenuItem.attach(select, titleBar);
		commandBar.appendMoreBlock();
		commandBar.addEntry(Strings.get("IDS_SELECT_PRODUCT_FOR_DOWNLOAD"), (byte) 0, false, false, 0, true, false, false, false, null, true);
		// The content view is shared across the app: its document is cleared before it is moved
		// into selectionPanel. It gets a provisional height so getTotalHeight can measure the
		// text, and is then resized to exactly that height.
		app.contentView.setDocument((TextSplitter) null);
		app.contentView.setParent(selectionPanel);
		app.contentView.setBounds(0, dictionaryLabel.getHeight(), getWidth(), dictionaryLabel.getHeight() * 2);
		app.contentView.setListener((LinkListener) null);
		app.contentView.setDocument(commandBar);
		int cy = app.contentView.getTotalHeight();
		app.contentView.setBounds(0, dictionaryLabel.getHeight(), getWidth(), cy);
		// Horizontal margin of one thirtieth of the screen width, e.g. 8 pixels on a 240-pixel
		// screen.
		int mx = EvriVo.screenWidth / 30;
		int fh = pickerLabels[0].getHeight();
		int smh = pickers[0].getHeight();
		int bh = app.contentView.getY() + app.contentView.getHeight();
		// Vertical step per picker row. For example, fh=10 and smh=20 give 32, so the labels sit
		// at bh and bh+32 and the pickers 12 pixels below each label.
		int iy = (int) (1.2 *  fh) + smh;
		for (int li = 0; li < pickerLabels.length; li++) {
			pickerLabels[li].setBounds(mx, bh + li * iy, width - 2 * mx, fh);
			pickers[li].setBounds(mx, bh + fh + 2 + li * iy, width - 2 * mx, smh);
		}
		focusIndex = 0;
		refreshFocus();
		selectionPanel.setVisible(true);
		listPanel.setVisible(false);
		// Running out of memory while loading sets the error texts, runs command 16 and returns
		// before any picker is filled.
		try {
			DictionaryDescriptor catalog = CatalogStore.loadCatalog();
			products = catalog == null ? null : catalog.entries;
		} catch (OutOfMemoryError err) {
			AppStateStore.setHint(Strings.get("shdd.error"));
			AppStateStore.setQuery(Strings.get("shdd.out_of_memory"));
			app.executeById(16);
			return;
		}
		// With no catalog or no entries, command 15 runs and nothing is built.
		if (products == null || products.size() == 0) {
			app.executeById(15);
			return;
		}
		languageMap = new Hashtable();
		// Entries with this application's own product id are skipped. Every other entry registers
		// major→minor for both its primary and its secondary pair, so duplicates simply overwrite
		// the same key.
		for (int li = products.size() - 1; li >= 0; li--) {
			DictionaryInfo di = (DictionaryInfo) products.elementAt(li);
			if (di.id == AppConfig.productId)
				continue;
			if (di.primary != null) {
				Hashtable partners = (Hashtable) languageMap
						.get(di.primary.getMajor());
				if (partners == null) {
					partners = new Hashtable();
					languageMap.put(di.primary.getMajor(), partners);
				}
				partners.put(di.primary.getMinor(), this);
			}
			if (di.secondary != null) {
				Hashtable partners = (Hashtable) languageMap
						.get(di.secondary.getMajor());
				if (partners == null) {
					partners = new Hashtable();
					languageMap.put(di.secondary.getMajor(), partners);
				}
				partners.put(di.secondary.getMinor(), this);
			}
		}
		pairNames[0] = new Vector(5, 5);
		pairKeys[0] = new Vector(5, 5);
		// Inserting at position 0 reverses the enumeration order. Names and keys are inserted
		// together, so the two vectors stay aligned.
		for (Enumeration e = languageMap.keys(); e.hasMoreElements();) {
			Language language = (Language) e.nextElement();
			pairNames[0].insertElementAt(language.localizedName(), 0);
			pairKeys[0].insertElementAt(language, 0);
		}
		pickers[0].setOptions(pairNames[0]);
		refreshTargets();
		titleBar.activate();
		removeItem(focusHolder);
		setVisible(true);
		repaint();
	}

	/**
	 * Rebuilds the target picker from the partners of the selected source. If the source has no
	 * entry, it returns and the previous target options stay.
	 */
	private void refreshTargets() {
		Language source = (Language) pairKeys[0].elementAt(pickers[0]
				.getIndex());
		Hashtable partners = (Hashtable) languageMap.get(source);
		if (partners == null)
			return;
		pairNames[1] = new Vector(5, 5);
		pairKeys[1] = new Vector(5, 5);
		for (Enumeration e = partners.keys(); e.hasMoreElements();) {
			Language language = (Language) e.nextElement();
			pairNames[1].insertElementAt(language.localizedName(), 0);
			pairKeys[1].insertElementAt(language, 0);
		}
		pickers[1].setOptions(pairNames[1]);
	}

	/**
	 * Handles the screen's commands and returns false when the screen should stay as it is.
	 */
	public final boolean accepts(Command command) {
		int index = command.getId();
		// Commands 15 and 16 release the catalog, the matches, the map and the list rows, then
		// hide the screen.
		if (index == 16 || index == 15) {
			if (products != null)
				products.removeAllElements();
			matches.removeAllElements();
			languageMap = null;
			resultList.setRange(0, 0);
			setVisible(false);
			return true;
		} else if (phase == 1 && index == 41) {
			index = resultList.getSelectedIndex();
			DictionaryInfo product = (DictionaryInfo) matches.elementAt(index);
			try {
				app.getMidlet().platformRequest(
						StreamUtils.urlEncode(product.url));
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (SecurityException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			if (index == 41) {
				return false;
			}
			// Any other command in phase 0, such as select, moves to phase 1. The content view is
			// moved into listPanel and the list is placed below it, down to the title bar.
			if (phase == 0) {
				phase = 1;
				commandBar.appendMoreBlock();
				commandBar.addEntry(Strings
						.get("IDS_DOWNLOADABLE_DICTIONARIES"), (byte) 0, false,
						false, 0, true, false, false, false, null, true);
				app.contentView.setDocument((TextSplitter) null);
				app.contentView.setParent(listPanel);
				app.contentView.setBounds(0, dictionaryLabel.getHeight(), getWidth(), dictionaryLabel.getHeight() * 2);
				app.contentView.setListener((LinkListener) null);
				app.contentView.setDocument(commandBar);
				int cy = app.contentView.getTotalHeight();
				app.contentView.setBounds(0, dictionaryLabel.getHeight(), getWidth(), cy);
				int off = app.contentView.getY() + app.contentView.getHeight();
				cy = getHeight() - titleBar.getMenuHeight() - off;
				resultList.setBounds(0, off, getWidth(), cy);
				MenuItem download = (MenuItem) app.getCommand(41);
				MenuItem back = (MenuItem) app.getCommand(15);
				MenuItem select = (MenuItem) app.getCommand(21);
				MenuItem.detach(download, titleBar);
				MenuItem.detach(back, titleBar);
				MenuItem.detach(select, titleBar);
				MenuItem.attach(download, titleBar);
				MenuItem.attach(back, titleBar);
				Language source = (Language) pairKeys[0].elementAt(pickers[0]
						.getIndex());
				Language target = (Language) pairKeys[1].elementAt(pickers[1]
						.getIndex());
				// The chosen source and target form the Version that candidate products are
				// compared with.
				Version pair = new Version(source, target);
				matches.removeAllElements();
				// A product matches if its primary pair equals the chosen pair, if its primary
				// major and minor are both the same language as the source, if they are both the
				// same language as the target, or if its secondary pair equals the chosen pair.
				for (int li = products.size() - 1; li >= 0; li--) {
					DictionaryInfo product = (DictionaryInfo) products.elementAt(li);
					if (product.id == AppConfig.productId)
						continue;
					if (product.primary.matchesVersion(pair))
						matches.addElement(product);
					else if (product.primary.getMajor().isSameLanguage(pair.getMajor())
							&& product.primary.getMinor().isSameLanguage(pair.getMajor()))
						matches.addElement(product);
					else if (product.primary.getMajor().isSameLanguage(pair.getMinor())
							&& product.primary.getMinor().isSameLanguage(pair.getMinor()))
						matches.addElement(product);
					else if (product.secondary != null && product.secondary.matchesVersion(pair))
						matches.addElement(product);
				}
				// With 3 matches the rows span 0..2. With none the range is 0..-1.
				resultList.setRange(0, matches.size() - 1);
				resultList.setSelectedIndex(0);
				selectionPanel.setVisible(false);
				listPanel.setVisible(true);
				listPanel.repaint();
				return false;
			} else {
				setVisible(false);
				return true;
			}
		}
	}

	/**
	 * Row text is the product's translation for the UI language's English name, followed by its
	 * formatted size in parentheses.
	 */
	public final String toText(int index) {
		DictionaryInfo product = (DictionaryInfo) matches.elementAt(index);
		return product.getTranslation(Strings.getLanguage().englishName()) + " (" + CatalogStore.formatSize(product.size) + ")";
	}

	public final void onIndexSelected(int index) {
	}

	/**
	 * Choosing a row runs the download command, which opens that row's URL.
	 */
	public final void onChanged() {
		app.execute(app.getCommand(41));
	}

	public final boolean allowsTraversal() {
		return true;
	}
}
