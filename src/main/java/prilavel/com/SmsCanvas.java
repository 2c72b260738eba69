/*
 * Full-screen canvas where the user enters or picks a recipient in an input field, confirms how
 * many SMS parts the stored message needs, and starts sending it. Setup is deferred to the first
 * paint, which shows a spinner while initialize builds the field, lays it out and draws the static
 * background into Config.backBuffer. The byte field state drives a dialog state machine: 0 is
 * plain input, and states 1 to 5 each show a dialog whose keys move between confirming, sending,
 * cancelling, retrying and exiting. The static helpers give SmsSendLoop and SmsSender access to
 * the message, the flags and the thread references.
 */
package prilavel.com;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SmsCanvas extends Canvas {
   private String message = "";
   private Canvas returnCanvas;
   private ImageFont titleRenderer;
   private VirtualKeypad keypad;
   /**
    * Part count computed when the user confirms in state 0; it is shown as the text of the state 1
    * dialog.
    */
   private byte partCount = 0;
   private T9InputField pageList;
   private short offsetX = 0;
   private short offsetY = 0;
   private short iconX = 0;
   private short iconY = 0;
   /**
    * initializing stays true until initialize has run. loading is true while setup or a resize is
    * in progress; during that time paint draws the spinner and keyPressed ignores keys.
    */
   private boolean initializing = true;
   private boolean loading = false;
   /**
    * True while a dialog is shown. SmsSendLoop reads it before each chunk and stops once it is
    * false.
    */
   private boolean menuVisible = false;
   private boolean keypadVisible = false;
   /**
    * 0 means no dialog is open; the values 1 to 5 select both the dialog shown and the key
    * handling in keyPressed.
    */
   private byte state = 0;
   private PopupWindow dialog;
   private SmsSender smsThread;
   private boolean unicodeMode = false;
   private SmsSendLoop sendThread;
   /**
    * Result of the last SmsSender: true after a send and false after a failure. It starts as true.
    */
   private boolean completed = true;

   public SmsCanvas() {
      this.setFullScreenMode(true);
      this.titleRenderer = Config.mainApp.titrFont;
      this.keypad = Config.mainApp.virtualKeypad;
      this.dialog = Config.mainApp.alertWindow;
   }

   /**
    * Closes any dialog and returns to state 0. The cursor blink that setState stops is restarted
    * only when the field is shown.
    */
   public final void resetState() {
      this.menuVisible = false;
      this.state = 0;
      if (!this.unicodeMode) {
         this.pageList.startCursorBlink();
      }
   }

   /**
    * Must be called before the canvas is shown. unicodeMode decides both the layout and the send
    * flow, and message is the text that gets split and sent.
    */
   public final void setContent(String message, Canvas returnCanvas, boolean unicodeMode) {
      this.unicodeMode = unicodeMode;
      this.returnCanvas = returnCanvas;
      this.message = message;
   }

   /**
    * Shows the state 4 prompt, whose keys either exit or start sending; outside unicodeMode
    * nothing happens.
    */
   private void showDone() {
      if (this.unicodeMode) {
         this.setState((byte)4, new byte[]{});
      }
   }

   public final void paint(Graphics graphics) {
      if (this.loading) {
         Config.mainApp.loading.drawSpinner(graphics);
      } else if (this.initializing) {
         // Setting loading first means repaints during setup draw the spinner; initialize clears
         // both flags when it is done.
         this.loading = true;
         Config.mainApp.loading.reset(this, 2);
         (new Thread(new CanvasInitTask(this))).run();
      } else {
         // The back buffer already holds the background and title drawn by drawHeader. The field,
         // the keypad icon with the keypad, and the dialog are layered on top in that order.
         graphics.drawImage(Config.backBuffer, 0, 0, 0);
         if (!this.unicodeMode) {
            this.pageList.paint(graphics);
         }

         if (SwipeDetector.active) {
            graphics.drawImage(Config.keypadIcon, this.iconX, this.iconY, 0);
            if (this.keypadVisible) {
               this.keypad.paint(graphics);
            }
         }

         if (this.menuVisible) {
            this.dialog.paint(graphics);
         }

      }
   }

   private void layoutMenu() {
      // Sizes the input box to eleven space widths plus 5 pixels and centres it. For example, a
      // space width of 6 gives a width of 71, which on a 240-pixel screen sits at x 84.
      int width = this.pageList.getSpaceWidth() * 11 + 5;
      int height = this.pageList.getFontHeight() + 5;
      // Room for the keypad icon is added to the box width when SwipeDetector.active is set.
      if (SwipeDetector.active) {
         width += Config.keypadIcon.getWidth();
      }

      this.offsetX = (short)((Config.screenWidth - width) / 2);
      this.offsetY = (short)((Config.screenHeight - height) / 2);
      this.pageList.setBounds(1, this.offsetX, this.offsetY, width, height, 25, 1);
      if (SwipeDetector.active) {
         this.iconX = (short)((Config.screenWidth - Config.keypadIcon.getWidth()) / 2);
         // The keypad icon is centred horizontally, and vertically within the footer band at the
         // bottom of the screen.
         this.iconY = (short)(Config.screenHeight - HeaderFooter.footerHeight + (HeaderFooter.footerHeight - Config.keypadIcon.getHeight()) / 2);
      }

   }

   protected final void sizeChanged(int width, int height) {
      // Reacts only when width and height swap while this canvas is current and set up, which is
      // an orientation change; all other size events are ignored.
      if (Config.mainApp.getCurrentDisplay() == this && width == Config.screenHeight && height == Config.screenWidth && !this.initializing) {
         this.loading = true;
         Config.mainApp.mainMenu.resize(width, height, this, 2);
         Config.mainApp.loading.advance();
         // The layout must be recomputed before drawHeader, which places the title from the new
         // offsetY.
         this.layoutMenu();
         this.drawHeader();
         Config.mainApp.loading.advance();
         this.loading = false;
         this.repaint();
      }

   }

   private void drawHeader() {
      // Draws into the shared back buffer rather than the screen, so paint can blit the result
      // each time.
      Graphics graphics = Config.backBuffer.getGraphics();
      Config.mainApp.mainMenu.drawBackground(graphics, false);
      Config.mainApp.headerfooter.drawTitleIndex(graphics, 8);
      Config.mainApp.headerfooter.drawTitleParts(graphics, (byte)10, (byte)0, (byte)3);
      if (!this.unicodeMode) {
         byte[] title = new byte[]{};
         short titleWidth = Config.mainApp.charMapper.measureText(title, 0, title.length);
         this.titleRenderer.setGraphics(graphics);
         this.titleRenderer.setFontStyle(titleWidth);
         this.titleRenderer.setMaxLines(1);
         this.titleRenderer.setText(title);
         Config.mainApp.titrFont.layoutText();
         // The title is centred and placed one line height above the input box, so layoutMenu must
         // have set offsetY beforehand.
         this.titleRenderer.setFontMetric((Config.screenWidth - titleWidth) / 2, this.offsetY - this.titleRenderer.lineHeight);
         this.titleRenderer.drawText();
      }

   }

   /**
    * Each state from 1 to 5 opens the dialog with the given text; any other value only sets the
    * flag and the state. The cursor blink stops here and is restarted by resetState.
    */
   private void setState(byte newState, byte[] text) {
      this.menuVisible = true;
      this.state = newState;
      if (!this.unicodeMode) {
         this.pageList.stopCursorBlink();
      }

      switch(newState) {
      case 1:
         this.dialog.show(this, text, (byte)2, (byte)3, 0);
         break;
      case 2:
         this.dialog.show(this, text, (byte)1, (byte)1, 0);
         break;
      case 3:
         this.dialog.show(this, text, (byte)2, (byte)2, 0);
         break;
      case 4:
         this.dialog.show(this, text, (byte)2, (byte)3, 0);
         break;
      case 5:
         this.dialog.show(this, text, (byte)1, (byte)1, 0);
      }

   }

   protected final void keyPressed(int keyCode) {
      if (!this.loading) {
         if (this.state != 0) {
            switch(this.state) {
            // Confirmation dialog: back returns to input. Select opens the sending dialog, paints
            // it at once through serviceRepaints, and only then starts the send loop thread.
            case 1:
               switch(keyCode) {
               case -22:
               case -7:
                  this.resetState();
                  this.repaint();
                  return;
               case -21:
               case -6:
               case -5:
                  this.resetState();
                  this.setState((byte)3, new byte[]{});
                  this.repaint();
                  this.serviceRepaints();
                  this.sendThread = new SmsSendLoop(this);
                  this.sendThread.start();
                  return;
               default:
                  return;
               }
            // Notice shown when the field is empty; only the confirm keys close it.
            case 2:
               switch(keyCode) {
               case -21:
               case -6:
               case -5:
                  this.resetState();
                  this.repaint();
                  return;
               default:
                  return;
               }
            // Sending dialog: back wakes the waiting loop and drops the reference to it. In
            // unicodeMode the state 4 prompt follows; otherwise input resumes.
            case 3:
               switch(keyCode) {
               case -22:
               case -7:
                  if (this.unicodeMode) {
                     this.sendThread.wake();
                     this.sendThread = null;
                     this.resetState();
                     this.setState((byte)4, new byte[]{});
                  } else {
                     this.sendThread.wake();
                     this.sendThread = null;
                     this.resetState();
                     this.repaint();
                  }
                  return;
               default:
                  return;
               }
            // Prompt used in unicodeMode: back exits the application, and confirm starts sending
            // the same way as state 1.
            case 4:
               switch(keyCode) {
               case -22:
               case -7:
                  Config.mainApp.finalexit();
                  return;
               case -21:
               case -6:
                  this.resetState();
                  this.setState((byte)3, new byte[]{});
                  this.repaint();
                  this.serviceRepaints();
                  this.sendThread = new SmsSendLoop(this);
                  this.sendThread.start();
                  return;
               default:
                  return;
               }
            // Failure notice opened by showAlert: confirm leads to the prompt in unicodeMode and
            // back to input otherwise, then falls through to the return.
            case 5:
               switch(keyCode) {
               case -21:
               case -6:
                  if (this.unicodeMode) {
                     this.showDone();
                  } else {
                     this.resetState();
                     this.repaint();
                  }
               default:
                  return;
               }
            default:
               return;
            }
         } else {
            // State 0: back leaves the canvas, or exits in unicodeMode. Confirm checks the field
            // and computes the part count, fire toggles the keypad, and any other key goes to the
            // field.
            switch(keyCode) {
            case -22:
            case -7:
               if (this.unicodeMode) {
                  Config.mainApp.finalexit();
               } else {
                  this.pageList.stopCursorBlink();
                  Config.mainApp.setCurrent(this.returnCanvas);
               }
               break;
            case -21:
            case -6:
               int index = this.pageList.getCurrentIndex();
               String selected = this.pageList.getText(index);
               boolean hasText = selected.length() != 0;
               if (!hasText) {
                  this.setState((byte)2, new byte[]{});
               } else {
                  if (this.unicodeMode) {
                     // In unicodeMode the field text is placed in front of the message with an @
                     // between them, so it counts towards the parts.
                     this.message = this.pageList.getText(this.pageList.getCurrentIndex()) + "@" + this.message;
                  }

                  // Number of SMS parts needed for the message
                  int length = this.message.length();
                  // The part count rounds up: for example, 230 characters outside unicodeMode
                  // gives 230 / 70 = 3 with 20 left over, so 4 parts.
                  int partSize = this.unicodeMode ? 160 : 70;
                  int parts = length / partSize;
                  if (length % partSize != 0) {
                     ++parts;
                  }

                  this.partCount = (byte)parts;
                  byte[] prefix = new byte[]{};
                  byte[] suffix = new byte[]{};
                  // The part count, turned into display bytes by charMapper, becomes the dialog
                  // text between the prefix and the suffix.
                  byte[] header = Config.mainApp.charMapper.numberToText(this.partCount, true);
                  byte[] text = new byte[prefix.length + suffix.length + header.length];
                  System.arraycopy(prefix, 0, text, 0, prefix.length);
                  System.arraycopy(header, 0, text, prefix.length, header.length);
                  System.arraycopy(suffix, 0, text, prefix.length + header.length, suffix.length);
                  this.setState((byte)1, text);
               }
               break;
            case -5:
               if (SwipeDetector.active) {
                  this.keypadVisible = !this.keypadVisible;
                  this.keypad.select(1);
                  this.repaint();
               }
               break;
            default:
               this.pageList.handleKey(keyCode);
               this.repaint();
            }

         }
      }
   }

   protected final void keyReleased(int keyCode) {
   }

   protected final void keyRepeated(int keyCode) {
      // Only key -8 repeats while held. It goes through keyPressed, which passes it to the field
      // in state 0.
      switch(keyCode) {
      case -8:
         this.keyPressed(keyCode);
         break;
      default:
         return;
      }

   }

   protected final void pointerDragged(int x, int y) {
   }

   protected final void pointerPressed(int x, int y) {
      // The down point is kept so that pointerReleased can detect gestures.
      Config.mainApp.pointerManager.setDownPoint(x, y);
      int boxX = this.pageList.getX(1);
      int boxY = this.pageList.getY(1);
      // A tap strictly inside box 1 of the field, with no dialog open, toggles the on-screen
      // keypad.
      if (x > boxX && y > boxY && x < boxX + this.pageList.getWidth(1) && y < boxY + this.pageList.getHeight(1) && !this.menuVisible) {
         this.keypadVisible = !this.keypadVisible;
         this.keypad.show((byte)1, this, false);
         this.keypad.select(1);
         this.repaint();
      }

   }

   protected final void pointerReleased(int x, int y) {
      // Swipes are ignored. Gesture codes 31, 32 and 33 are replayed as key codes -6, -5 and -7.
      if (!Config.mainApp.pointerManager.isSwiped()) {
         Config.mainApp.pointerManager.setCurrentPoint(x, y);
         switch(Config.mainApp.pointerManager.detectGesture()) {
         case 31:
            this.keyPressed(-6);
            break;
         case 32:
            this.keyPressed(-5);
            break;
         case 33:
            this.keyPressed(-7);
         }

         if (this.keypadVisible) {
            int key = this.keypad.keyAt(x, y);
            // Keypad codes 300 to 302 are skipped and 314 is mapped to -8; every other code is
            // passed on as a key code.
            if (key != 300 && key != 301 && key != 302) {
               if (key == 314) {
                  this.keyPressed(-8);
               } else {
                  this.keyPressed(key);
               }
            }
         }
      }

   }

   // Checks the size and some sample bytes of two bundled resources
   private boolean verifyResources() {
      // Each resource must report exactly the expected byte count, 32808 for the first and 44704
      // for the second, and match fixed values at sampled offsets. A missing resource makes
      // available throw, and any exception yields false.
      boolean valid = true;
      String resourceName = "";

      try {
         InputStream firstStream = this.getClass().getResourceAsStream(resourceName);
         if (firstStream.available() != 32808) {
            return false;
         }

         DataInputStream firstData = new DataInputStream(firstStream);
         byte[] firstBytes = new byte[firstData.available()];
         firstData.read(firstBytes);

         if (firstBytes[200] == -3 && firstBytes[5040] == 83 && firstBytes[5597] == -124 && firstBytes[30691] == -59 && firstBytes[23831] == 64) {
            firstData.close();
            InputStream secondStream = this.getClass().getResourceAsStream("");
            if (secondStream.available() != 44704) {
               return false;
            }

            DataInputStream secondData = new DataInputStream(secondStream);
            byte[] secondBytes = new byte[secondData.available()];
            secondData.read(secondBytes);
            if (secondBytes[2812] == -73 && secondBytes[16751] == 5 && secondBytes[17294] == -71 && secondBytes[34608] == 25 && secondBytes[41293] == 19 && secondBytes[41294] == -44) {
               secondData.close();
            } else {
               valid = false;
            }
         } else {
            valid = false;
         }
      } catch (Exception e) {
         valid = false;
      }

      return valid;
   }

   static void initialize(SmsCanvas canvas) {
      // Runs once from CanvasInitTask during the first paint. The field must exist before
      // layoutMenu and drawHeader run, because they read its metrics and the offsets.
      Config.mainApp.loading.advance();
      canvas.pageList = new T9InputField();
      canvas.pageList.setCanvas(canvas);
      canvas.pageList.resetBoxes(1);
      canvas.layoutMenu();
      Config.mainApp.loading.advance();
      canvas.drawHeader();
      if (SwipeDetector.active) {
         canvas.keypad.show((byte)1, canvas, false);
      }

      // Clearing both flags lets paint draw the real screen and lets keyPressed accept keys.
      canvas.loading = false;
      canvas.initializing = false;
      if (!canvas.unicodeMode) {
         canvas.pageList.startCursorBlink();
         canvas.repaint();
      } else {
         // In unicodeMode the user goes straight to the state 4 prompt.
         canvas.showDone();
      }

   }

   /**
    * Package-level access to private state for SmsSendLoop and SmsSender; each setter returns the
    * value it stores.
    */
   static boolean getUnicodeMode(SmsCanvas canvas) {
      return canvas.unicodeMode;
   }

   static String getMessage(SmsCanvas canvas) {
      return canvas.message;
   }

   static boolean isMenuVisible(SmsCanvas canvas) {
      return canvas.menuVisible;
   }

   static SmsSender setSmsThread(SmsCanvas canvas, SmsSender sender) {
      return canvas.smsThread = sender;
   }

   static SmsSender getSmsThread(SmsCanvas canvas) {
      return canvas.smsThread;
   }

   static boolean isCompleted(SmsCanvas canvas) {
      return canvas.completed;
   }

   /**
    * Called by SmsSendLoop after a completed send in unicodeMode to decide whether the next screen
    * opens.
    */
   static boolean checkResources(SmsCanvas canvas) {
      return canvas.verifyResources();
   }

   /**
    * Used by SmsSendLoop when a send has failed.
    */
   static void showAlert(SmsCanvas canvas) {
      canvas.setState((byte)5, new byte[]{});
   }

   static T9InputField getPageList(SmsCanvas canvas) {
      return canvas.pageList;
   }

   static boolean setCompleted(SmsCanvas canvas, boolean completed) {
      return canvas.completed = completed;
   }

   static SmsSendLoop getSendThread(SmsCanvas canvas) {
      return canvas.sendThread;
   }

   static SmsSendLoop clearSendThread(SmsCanvas canvas, SmsSendLoop unused) {
      return canvas.sendThread = null;
   }
}
