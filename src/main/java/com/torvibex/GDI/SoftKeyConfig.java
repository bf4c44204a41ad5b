package com.torvibex.GDI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.App;

/**
 * A utility class to make handling cross platform soft keys painless.
 * Known device families are detected by class lookup when no key codes
 * have been stored yet.
 * The {@link #handleSoftKey(String,int,int) handleSoftKey} method
 * can be used to allow the user to set an arbitrary key-press to
 * select a soft key.
 * The {@link #storeKeyCodes(int,int) storeKeyCodes}
 * method persists those key codes so they are restored on the next startup.
 */
public final class SoftKeyConfig
{
  private static boolean leftBound = false;
  private static boolean rightBound = false;
  /**
   * Notified on every binding change made after it is set.
   */
  private static App listener;

  /** Left Soft Key code */
  public static int leftKeyCode = Integer.MAX_VALUE;
  /** Right Soft Key code */
  public static int rightKeyCode = Integer.MIN_VALUE;

  /* Load the Configuration settings when class is initialised
	 */
  static {
    // Runs during class initialization while listener is still null, so changes made by detection
    // here are not reported.
    loadSettings();
	}

  protected static void handleSoftKey(String keyName, int keyCode,
  int keyAction) {
    // Game actions and the digit, star and pound keys are never taken as soft keys.
    if(keyAction == Canvas.UP || keyAction == Canvas.LEFT ||
    keyAction == Canvas.RIGHT || keyAction == Canvas.DOWN
    || keyAction == Canvas.FIRE) {
      return;
    }
    if((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
    || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND
    || keyCode == -8
    || keyCode == -11
    || keyCode == -10
    ) {
      return;
    }
    // The name must contain "soft" or "selection", then "left" or "1", or else "right" or "2".
    // Left is tested first, so a name matching both binds left.
    if(keyName != null) {
      String keyNameToLower = keyName.toLowerCase();
      if(keyNameToLower.indexOf("soft") != -1
      || keyNameToLower.indexOf("selection") != -1)
      {
        if(keyNameToLower.indexOf("left") != -1
        || keyNameToLower.indexOf("1") != -1
        ) {
          leftKeyCode = keyCode;
          leftBound = true;
					if(listener !=null){
						listener.onSoftKeysChanged();
					}
          // Settings are saved only once both keys are bound.
          if(rightBound) {
            saveSettings();
          }
        } else if(keyNameToLower.indexOf("right") != -1
        || keyNameToLower.indexOf("2") != -1) {
          rightKeyCode = keyCode;
          rightBound = true;
					if(listener!=null){
						listener.onSoftKeysChanged();
					}
          if(leftBound) {
            saveSettings();
          }
        }
      }
		}
  }

  /**
   * Checks if the left soft key has been bound.
   * @return true if bound, else false.
   */
  public static boolean isLeftBound() {
    return leftBound;
	}

  /**
   * Checks if the right soft key has been bound.
   * @return true if bound, else false.
   */
  public static boolean isRightBound() {
    return rightBound;
	}

  // Detects known device families and saves their soft key codes.
  private static void detectDevice() {
    /* Test to see if the device is of the Siemens family.
		*/
    try {
      // Each family is detected by whether a class it ships can be loaded. This first match
      // returns; the later two do not, so a later match overwrites codes and saves again.
      Class.forName("com.siemens.mp.lcdui.Image");
      leftKeyCode = -1;
      rightKeyCode = -4;
      rightBound = true;
      leftBound = true;
			if(listener!=null){
				listener.onSoftKeysChanged();
			}
      saveSettings();
      return;
    } catch(ClassNotFoundException siemensNotDetected) {}

		/* Test for device of the Motorola family.
		*/
    try {
      Class.forName("com.motorola.phonebook.PhoneBookRecord");
      leftKeyCode = -21;
      rightKeyCode = -22;
      rightBound = true;
      leftBound = true;
			if(listener!=null){
				listener.onSoftKeysChanged();
			}
      saveSettings();
    } catch(ClassNotFoundException motorolaNotDetected) {}

		/* Test for device of the Nokia family.
		*/
    try {
      Class.forName("com.nokia.mid.ui.DeviceControl");
      leftKeyCode = -6;
      rightKeyCode = -7;
      rightBound = true;
      leftBound = true;
			if(listener!=null){
				listener.onSoftKeysChanged();
			}
      saveSettings();
    } catch(ClassNotFoundException nokiaNotDetected) {}
	}

  /**
   * Sets the listener for this utility class.
   * @param listener the listener to notify when the soft key codes change.
   */
  public static void setSettingsListener(App listener) {
    SoftKeyConfig.listener = listener;
	}

  /* stores key codes to RMS */
  private static void saveSettings() {
    RecordStore storage = null;
    try {
			/*Let's determine if we need to clear up our recordstore
			*/
      storage = RecordStore.openRecordStore("GdiStorage", true);
      // Dropping the whole store makes the new record ID 1, which loadSettings reads.
      if(storage.getNumRecords() > 0) {
        storage.closeRecordStore();
        RecordStore.deleteRecordStore("GdiStorage");
        storage = RecordStore.openRecordStore("GdiStorage", true);
      }
      ByteArrayOutputStream storageStream = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(storageStream);
      try {
        dos.writeInt(leftKeyCode);
        dos.writeInt(rightKeyCode);
      } catch(IOException ioe) {
        ioe.printStackTrace();
      }
      byte[] record = storageStream.toByteArray();
      storage.addRecord(record, 0, record.length);
    } catch(RecordStoreException rse) {
			rse.printStackTrace();
    } finally {
      try {
        if(storage != null) {
          storage.closeRecordStore();
        }
      } catch(RecordStoreException closeRse) {
				closeRse.printStackTrace();
      }
    }
	}

  /* Loads the settings from GdiStorage */
  private static void loadSettings() {
    RecordStore storage = null;
    try {
      // Opening without create throws when the store is absent, as does a missing record 1; both
      // lead to device detection.
      storage = RecordStore.openRecordStore("GdiStorage", false);
      ByteArrayInputStream savedSettings = new
			ByteArrayInputStream(storage.getRecord(1));
      DataInputStream dis = new DataInputStream(savedSettings);
      try {
        leftKeyCode = dis.readInt();
        rightKeyCode = dis.readInt();
      } catch(IOException ioe) {
        // A short record restores the default codes but still marks both keys bound.
        leftKeyCode = Integer.MAX_VALUE;
        rightKeyCode = Integer.MIN_VALUE;
			}
      leftBound = true;
      rightBound = true;
    } catch(RecordStoreException rse) {
      leftBound = false;
      rightBound = false;
      // Let's try to detect the platform
			detectDevice();
    } finally {
      if(storage != null) {
        try {
          storage.closeRecordStore();
        } catch(RecordStoreException closeRse) {
					closeRse.printStackTrace();
				}
			}
		}
	}

  /**
   * This can be used to detect if soft keys have been bound.
   * @return true if both keys bound else false.
   */
  public static boolean isBothBound() {
    if(leftBound && rightBound) {
      return true;
		} else {
      return false;
		}
	}

  /**
   * Stores the softkeys to RMS.
   * @param left left key code.
   * @param right right key code.
   */
  public static void storeKeyCodes(int left, int right) {
    try {
      // Failure, such as no store existing, is only logged; saveSettings clears the store again
      // anyway.
      RecordStore.deleteRecordStore("GdiStorage");
    } catch(RecordStoreException rse) {
      rse.printStackTrace();
    }
    SoftKeyConfig.leftKeyCode = left;
    SoftKeyConfig.rightKeyCode = right;
    SoftKeyConfig.leftBound = true;
    SoftKeyConfig.rightBound = true;
		if(listener!=null){
			listener.onSoftKeysChanged();
		}
    saveSettings();
	}
}
