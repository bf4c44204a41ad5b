/*
 * Binds a command to one softkey slot of an OptionMenu. attach puts the first command of a slot
 * directly on the softkey. When a second command arrives, attach moves the existing one into the
 * slot's item list and replaces the softkey with a shared menu entry that opens that list. detach
 * undoes this and promotes the last remaining item back onto the softkey. The shared entries, one
 * for slot 0 and one for all other slots, are static and live until clearMenus.
 */
package unnamed;

import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.SoftKeyConfig;

import java.util.Vector;

public final class MenuItem extends com.torvibex.uicontroller.Command {
    public com.torvibex.GDI.MenuItem item;
    public int slotIndex;
    private static com.torvibex.GDI.MenuItem secondaryMenu;
    private static com.torvibex.GDI.MenuItem primaryMenu;

    public MenuItem(int id, String name, int slot, int order, int keyCode) {
        super(id);
        this.item = new com.torvibex.GDI.MenuItem(name, keyCode, order);
        this.slotIndex = slot;
    }

    public MenuItem(int id, String name, int slot, int order, int keyCode, boolean closeOnSelect) {
        this(id, name, slot, order, keyCode);
        this.item.closeOnSelect = closeOnSelect;
    }

    public MenuItem(int id) {
        super(id);
    }

    public static void attach(MenuItem menuItem, OptionMenu menu) {
        // Slots beyond the menu's slot count are ignored.
        if (menu.getSlotCount() <= menuItem.slotIndex) {
            return;
        }
        if (menu.getSlots()[menuItem.slotIndex] == null) {
            // A directly placed item gets the key code of its side, overriding the one passed to
            // the constructor.
            menuItem.item.keyCode = keyCodeFor(menuItem.slotIndex);
            menu.setSlot(menuItem.slotIndex, menuItem.item);
            return;
        }
        if (menu.getItems()[menuItem.slotIndex] == null) {
            // Only the first overflow moves the current softkey item into the list and swaps in
            // the shared menu entry; later items just join the list.
            com.torvibex.GDI.MenuItem existing = menu.getSlots()[menuItem.slotIndex];
            menu.addItem(menuItem.slotIndex, existing);
            menu.setSlot(menuItem.slotIndex, cachedMenu(menuItem.slotIndex));
        }
        menu.addItem(menuItem.slotIndex, menuItem.item);
    }

    public static void detach(MenuItem menuItem, OptionMenu menu) {
        if (menu.getSlotCount() <= menuItem.slotIndex) {
            return;
        }
        com.torvibex.GDI.MenuItem current;
        if ((current = menu.getSlots()[menuItem.slotIndex]) == null) {
            return;
        }
        // The slot is emptied only when it shows this item itself. When it shows the shared menu
        // entry, only the list entry is removed.
        if (current == menuItem.item) {
            menu.setSlot(menuItem.slotIndex, null);
        }
        menu.removeItem(menuItem.slotIndex, menuItem.item);
        if (menu.getItems() == null) {
            return;
        }
        if (menu.getItems().length <= menuItem.slotIndex) {
            return;
        }
        Vector items;
        if ((items = menu.getItems()[menuItem.slotIndex]) == null) {
            return;
        }
        // With exactly one item left, that item leaves the list and goes back on the softkey, so a
        // single command never sits behind the menu entry.
        if (items.size() != 1) {
            return;
        }
        com.torvibex.GDI.MenuItem remaining = (com.torvibex.GDI.MenuItem) items.elementAt(0);
        menu.removeItem(menuItem.slotIndex, remaining);
        menu.setSlot(menuItem.slotIndex, remaining);
    }

    private static int keyCodeFor(int slotIndex) {
        // Slot 0 maps to the left softkey and any other slot to the right one.
        if (slotIndex == 0) {
            return SoftKeyConfig.leftKeyCode;
        }
        return SoftKeyConfig.rightKeyCode;
    }

    private static com.torvibex.GDI.MenuItem cachedMenu(int slotIndex) {
        com.torvibex.GDI.MenuItem menuItem;
        if (slotIndex == 0) {
            // Created lazily with the "shdd.menu" label; the same object is shared by every
            // OptionMenu that uses this side.
            if (primaryMenu == null) {
                primaryMenu = new com.torvibex.GDI.MenuItem(Strings.get("shdd.menu"), keyCodeFor(slotIndex));
            }
            menuItem = primaryMenu;
        } else {
            if (secondaryMenu == null) {
                secondaryMenu = new com.torvibex.GDI.MenuItem(Strings.get("shdd.menu"), keyCodeFor(slotIndex));
            }
            menuItem = secondaryMenu;
        }
        return menuItem;
    }

    public static void refreshMenus() {
        // Reapplies the current SoftKeyConfig key codes to both shared entries, creating them if
        // needed.
        cachedMenu(0).keyCode = keyCodeFor(0);
        cachedMenu(1).keyCode = keyCodeFor(1);
    }

    public static void clearMenus() {
        // Dropping both entries lets the next cachedMenu call rebuild them, reading the label and
        // key codes again.
        secondaryMenu = null;
        primaryMenu = null;
    }
}
