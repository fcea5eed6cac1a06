/*
 * Abstract game canvas whose run() drives a fixed-rate frame loop: each frame it snapshots input
 * with advanceInput, calls onUpdate, latches held keys, repaints synchronously, counts frames per
 * second and sleeps out the rest of frameDelayMs. Key events arrive on the event thread, become
 * bit masks through keyToMask and collect in static fields; key presses and the per-frame swap
 * both take a lock on Input.class, so the per-frame queries see stable values. All input and
 * timing state is static and shared by every instance. It also provides drawing helpers and
 * single-record RecordStore save and load. Once stop2 ends the loop, onDestroy runs and the MIDlet
 * is destroyed.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class Input extends Canvas implements Runnable {

   public static MIDlet midlet = null;
   /**
    * When false, the two soft-key bits swap roles in isLeftSoftPressed and isRightSoftPressed.
    */
   public static boolean keysNormal = true;
   public static String message = "";
   public static DirectGraphics directGraphics;
   public static boolean paused = false;
   /**
    * The player's name; GameUtils splices it into text in place of the [N/] tag.
    */
   public static String playerName = null;
   private static int[] touchState = new int[2];
   /**
    * Key state moves in two stages: lastKey, pendingKeys, keysDown and heldKeys are written by key
    * events, and advanceInput and latchKeys copy them once per frame into pressedKeys, newKeys,
    * repeatedKeys and latchedKeys, which the query methods read.
    */
   private static int lastKey;
   private static int pendingKeys;
   private static int heldKeys;
   private static int keysDown;
   private static boolean keysLatched;
   private static int latchedKeys;
   private static int pressedKeys;
   private static int newKeys;
   private static int repeatedKeys;
   private static int lastPressed;
   private static int repeatCounter;
   /**
    * Pointer press seen at the start of the current frame; -1 means none.
    */
   private static int tapX = -1;
   private static int tapY = -1;
   private static int pointerX = -1;
   private static int pointerY = -1;
   public static int frameRate = 10;
   /**
    * Derived from the initial frameRate: 1000 / 10 = 100 ms per frame; setFrameRate recomputes it.
    */
   private static long frameDelayMs = (long)(1000 / frameRate);
   private static boolean running = true;
   private static long frameStartMs = 0L;
   private static long lastSecond = 0L;
   /**
    * fpsCurrent counts frames in the current wall-clock second, and fpsLast holds the finished
    * count of the previous second.
    */
   private static int fpsLast = 0;
   public static int fpsCurrent = 1;
   public static int frameCount = 0;
   private static int defaultColor = 0;
   private static int currentColor = 0;
   public static int paletteIndex = 0;


   /**
    * Stores the MIDlet in a static field so run() can call notifyDestroyed on it after the loop
    * ends; a later instance replaces it.
    */
   public Input(MIDlet midlet) {
      Input.midlet = midlet;
   }

   /**
    * Both visibility callbacks drop key state so a key held while the canvas was hidden does not
    * stay down; pendingKeys is kept, so a press queued before the change still arrives next frame.
    */
   public void showNotify() {
      paused = false;
      clearInput();
   }

   public void hideNotify() {
      paused = true;
      clearInput();
   }

   /**
    * Digit keys 2, 4, 6 and 8 carry the same bits as the UP, LEFT, RIGHT and DOWN game actions (1,
    * 4, 8 and 2), and 5 carries the FIRE bit 1048576, so keypad and direction keys read alike;
    * each digit also has its own bit, e.g. 2 gives 64 | 1 = 65.
    */
   private int keyToMask(int keyCode) {
      int mask = 0;
      byte handled = 1;
      switch(keyCode) {
      case -11:
         mask = 0 | 2097152;
         break;
      case 35:
         mask = 0 | '耀';
         break;
      case 42:
         mask = 16384;
         break;
      case 48:
         mask = 16;
         break;
      case 49:
         mask = 32;
         break;
      case 50:
         mask = 65;
         break;
      case 51:
         mask = 128;
         break;
      case 52:
         mask = 260;
         break;
      case 53:
         mask = 0 | 1048576 | 512;
         break;
      case 54:
         mask = 1032;
         break;
      case 55:
         mask = 2048;
         break;
      case 56:
         mask = 4098;
         break;
      case 57:
         mask = 8192;
         break;
      default:
         // Soft keys: some handsets report the configured code negated
         if(keyCode == GameConfig.offsetX || (GameConfig.offsetX == 21 || GameConfig.offsetX == -21) && keyCode == -GameConfig.offsetX) {
            mask = mask | 65536;
            break;
         }

         if(keyCode == GameConfig.offsetY || (GameConfig.offsetY == 22 || GameConfig.offsetY == -22) && keyCode == -GameConfig.offsetY) {
            mask = mask | 131072;
            break;
         }

         // Reached only when no soft key matched, so mask is still 0 and the result comes from
         // getGameAction alone.
         handled = 0;
      }

      if(handled == 0) {
         int actionBit;
         int baseMask;
         // UP, LEFT, RIGHT, DOWN and FIRE each add a bit; any other game action returns 0.
         switch(this.getGameAction(keyCode)) {
         case 1:
            baseMask = mask;
            actionBit = 1;
            break;
         case 2:
            baseMask = mask;
            actionBit = 4;
            break;
         case 3:
         case 4:
         case 7:
         default:
            return mask;
         case 5:
            baseMask = mask;
            actionBit = 8;
            break;
         case 6:
            baseMask = mask;
            actionBit = 2;
            break;
         case 8:
            // Key code -10 gets no FIRE bit even when the platform reports it as FIRE.
            if(keyCode == -10) {
               return mask;
            }

            baseMask = mask;
            actionBit = 1048576;
            break;
         }

         mask = baseMask | actionBit;
      }

      return mask;
   }

   /**
    * pendingKeys is overwritten, so of several presses between two frames only the last reaches
    * isKeyPressed; heldKeys accumulates, so a key pressed and released before the next frame still
    * counts as held once.
    */
   protected void keyPressed(int keyCode) {
      int mask = this.keyToMask(keyCode);
      synchronized(Input.class) {
         lastKey = keyCode;
         keysDown |= mask;
         pendingKeys = mask;
         heldKeys |= keysDown;
      }
   }

   /**
    * Clears the released key's bits from keysDown only; heldKeys keeps them until the next latch.
    */
   protected void keyReleased(int keyCode) {
      int mask = this.keyToMask(keyCode);
      keysDown &= ~mask;
   }

   protected void keyRepeated(int keyCode) {}

   /**
    * Called at the top of each frame: takes the event-side values under the lock, resets the latch
    * flag, updates repeat detection and takes the pointer snapshot.
    */
   private static void advanceInput() {
      synchronized(Input.class) {
         pressedKeys = lastKey;
         lastKey = 0;
         newKeys = pendingKeys;
         pendingKeys = 0;
      }
      keysLatched = false;
      ++repeatCounter;
      if(newKeys != 0) {
         // The same key pressed again within 6 frames counts as a repeat
         if(lastPressed != 0 && repeatCounter < 6 && lastPressed == newKeys) {
            // Example: pressing 2 at frame 10 sets lastPressed = 65 and repeatCounter = 0;
            // pressing 2 again at frame 13 sees repeatCounter = 3, so repeatedKeys = 65 for that
            // frame, and lastPressed is cleared so a third press starts a new pair.
            repeatedKeys = newKeys;
            lastPressed = 0;
         } else {
            repeatCounter = 0;
            repeatedKeys = 0;
            lastPressed = newKeys;
         }
      } else if(repeatedKeys != 0) {
         // A repeat is reported for one frame only.
         repeatedKeys = 0;
      }

      latchPointer();
   }

   /**
    * Called after onUpdate so held keys are latched once every frame, even when onUpdate never
    * queried isKeyHeld.
    */
   private static void latchInput() {
      latchKeys();
   }

   /**
    * Leaves pendingKeys and repeatedKeys alone; resetInput also drops pendingKeys.
    */
   public static final void clearInput() {
      pressedKeys = 0;
      newKeys = 0;
      heldKeys = 0;
      lastKey = 0;
      keysDown = 0;
      keysLatched = false;
      latchedKeys = 0;
      touchState[0] = 0;
      touchState[1] = 0;
   }

   public static final void resetInput() {
      clearInput();
      pendingKeys = 0;
   }

   /**
    * latchedKeys becomes every key that was down at any point since the previous latch, and
    * heldKeys restarts from the keys still down; keysLatched makes later calls in the same frame
    * return the same value.
    */
   private static final int latchKeys() {
      if(!keysLatched) {
         latchedKeys = heldKeys;
         heldKeys = keysDown;
         keysLatched = true;
      }

      return latchedKeys;
   }

   public static boolean hasNewKeys() {
      return newKeys != 0;
   }

   public static boolean isKeyHeld(int mask) {
      return (latchKeys() & mask) != 0;
   }

   public static boolean isKeyRepeated(int mask) {
      return (repeatedKeys & mask) != 0;
   }

   public static boolean isKeyPressed(int mask) {
      return (newKeys & mask) != 0;
   }

   public abstract void onKeyAction();

   public abstract boolean prepareMapChange(boolean value);

   public static int getPressedKeys() {
      return pressedKeys;
   }

   /**
    * Left soft action: bit 65536 normally, bit 131072 when keysNormal is false, and bit 1048576
    * (FIRE or key 5) either way.
    */
   public static boolean isLeftSoftPressed() {
      return keysNormal && isKeyPressed(65536) || !keysNormal && isKeyPressed(131072) || isKeyPressed(1048576);
   }

   /**
    * Mirror of isLeftSoftPressed; key code -11 maps to bit 2097152, so it counts as right soft
    * regardless of keysNormal.
    */
   public static boolean isRightSoftPressed() {
      return keysNormal && isKeyPressed(131072) || !keysNormal && isKeyPressed(65536) || isKeyPressed(2097152);
   }

   /**
    * Only the latest press before a frame is kept; latchPointer moves it into tapX and tapY.
    */
   protected void pointerPressed(int x, int y) {
      System.out.println(new StringBuffer().append("Pressedx = ").append(x).append(", y = ").append(y).toString());
      pointerX = x;
      pointerY = y;
   }

   protected void pointerReleased(int x, int y) {
      System.out.println(new StringBuffer().append("Releasedx = ").append(x).append(", y = ").append(y).toString());
   }

   protected void pointerDragged(int x, int y) {
      System.out.println(new StringBuffer().append("Draggedx = ").append(x).append(", y = ").append(y).toString());
   }

   /**
    * Resetting the raw position to -1 makes hasTap true for one frame per press.
    */
   private static final void latchPointer() {
      tapX = pointerX;
      pointerX = -1;
      tapY = pointerY;
      pointerY = -1;
   }

   public static boolean hasTap() {
      return tapX != -1 && tapY != -1;
   }

   public static void stop2() {
      running = false;
   }

   /**
    * fps must be nonzero; integer division truncates, so 30 gives 33 ms frames, about 30.3 per
    * second.
    */
   public static void setFrameRate(int fps) {
      frameRate = fps;
      frameDelayMs = (long)(1000 / frameRate);
   }

   public static int getFps() {
      return fpsLast;
   }

   /**
    * Seconds since the epoch at the last frame that began a new second, cast to int.
    */
   public static int getLastSecond() {
      return (int)lastSecond;
   }

   /**
    * serviceRepaints blocks until paint has finished, so the measured frame time covers both
    * update and rendering.
    */
   public void run() {
      while(running) {
         frameStartMs = System.currentTimeMillis();
         ++frameCount;
         advanceInput();
         this.onUpdate();
         latchInput();
         this.repaint();
         this.serviceRepaints();
         // On the first frame of a new second the finished count moves to fpsLast and counting
         // restarts at 1, this frame included.
         if(lastSecond < frameStartMs / 1000L) {
            lastSecond = frameStartMs / 1000L;
            fpsLast = fpsCurrent;
            fpsCurrent = 1;
         } else {
            ++fpsCurrent;
         }

         // Sleeps in 1 ms steps until frameDelayMs has passed since the frame began; the body runs
         // at least once, so an over-long frame still yields 1 ms, and interruptions are ignored.
         do {
            try {
               Thread.currentThread();
               Thread.sleep(1L);
            } catch (Exception e) {
               ;
            }
         } while(System.currentTimeMillis() - frameStartMs < frameDelayMs);
      }

      // Reached only after stop2 clears running.
      this.onDestroy();
      midlet.notifyDestroyed();
   }

   public abstract void onDestroy();

   /**
    * Called once per frame between advanceInput and latchInput.
    */
   public abstract void onUpdate();

   public abstract void render(Graphics g);

   public boolean acceptInput(byte code) {
      return true;
   }

   public void paint(Graphics g) {
      g.setFont(GameUtils.font);
      this.render(g);
   }

   /**
    * transform takes the Sprite TRANS_ values: 0 none, 1 MIRROR_ROT180, 2 MIRROR, 3 ROT180, 4
    * MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90.
    */
   public static void drawRotatedRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
      if(!GameConfig.lowMemory) {
         g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
      } else {
         // Nokia DirectGraphics path: map the Sprite transform to flip and rotation flags
         directGraphics = DirectUtils.getDirectGraphics(g);
         // This path draws the whole transformed image shifted so the region lands at destX,destY,
         // with a clip cutting it to the region; each case maps srcX,srcY to where the region sits
         // after the transform and swaps width and height for quarter turns. DirectGraphics turns
         // counter-clockwise while Sprite turns clockwise, so ROT90 uses 270. Example: MIRROR on a
         // 64-wide image with srcX 16 and width 16 gives srcX = 64 - 32 = 32.
         int flip = 0;
         int imageWidth = image.getWidth();
         int imageHeight = image.getHeight();
         int rotation = 0;
         int swap;
         switch(transform) {
         case 1:
            flip = 16384;
            srcY = imageHeight - (srcY + height);
            break;
         case 2:
            flip = 8192;
            srcX = imageWidth - (srcX + width);
            break;
         case 3:
            rotation = 180;
            srcX = imageWidth - (srcX + width);
            srcY = imageHeight - (srcY + height);
            break;
         case 4:
            rotation = 90;
            flip = 16384;
            swap = srcX;
            srcX = srcY;
            srcY = swap;
            swap = width;
            width = height;
            height = swap;
            break;
         case 5:
            rotation = 270;
            swap = srcY;
            srcY = srcX;
            srcX = imageHeight - (swap + height);
            swap = width;
            width = height;
            height = swap;
            break;
         case 6:
            rotation = 90;
            swap = srcX;
            srcX = srcY;
            srcY = imageWidth - (swap + width);
            swap = width;
            width = height;
            height = swap;
            break;
         case 7:
            rotation = 90;
            flip = 8192;
            swap = srcX;
            srcX = imageHeight - (srcY + height);
            srcY = imageWidth - (swap + width);
            swap = width;
            width = height;
            height = swap;
         }

         // The clip treats destX,destY as the top-left corner and stays set after the call.
         g.setClip(destX, destY, width, height);
         directGraphics.drawImage(image, destX - srcX, destY - srcY, anchor, rotation | flip);
      }

   }

   /**
    * Resets the clip to the full screen first, so a clip left by drawRotatedRegion cannot cut the
    * panel; the inner fill is inset 3 px at the sides, 5 at the top and 3 at the bottom, since y +
    * 5 + height - 8 ends at y + height - 3.
    */
   public void drawPanel(Graphics g, int x, int y, int width, int height) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(144, 112, 72);
      g.fillRect(x, y, width, height);
      g.setColor(216, 200, 160);
      g.fillRect(x + 3, y + 5, width - 6, height - 8);
   }

   /**
    * The shadow is drawn one pixel down and right with applyColors false, so colour tags tint only
    * the front text.
    */
   public void drawShadowText(Graphics g, String text, int x, int y, int anchor) {
      int shadowColor = 12097640;
      int textColor = 5781512;
      g.setColor(shadowColor);
      drawColoredText(g, text, x + 1, y + 1, anchor, false);
      g.setColor(textColor);
      drawColoredText(g, text, x, y, anchor, true);
   }

   public void drawBlinkArrow(Graphics g) {
      // frameCount & 1 moves the arrow down one pixel on every other frame.
      GameUtils.drawArrow(g, GameConfig.screenWidth - 6, GameConfig.screenHeight - 3 + (frameCount & 1), 4, 0, 16777215);
   }

   public void drawOverlay(Graphics g, byte kind, int value, byte mode) {}

   /**
    * Measures text as drawColoredText shows it: tags starting [C lose 10 characters and tags
    * starting [/ lose 4, matching [C:rrggbb] and [/C], while any other '[' becomes '{' so indexOf
    * moves past it and the bracket still counts. text is rebuilt from the buffer after each edit
    * so the next indexOf matches buffer positions; "[C:ff0000]Hi[/C]" measures as "Hi".
    */
   public static int measureMarkupWidth(String text) {
      StringBuffer buffer = new StringBuffer(text);
      int length = 0;

      int index;
      while((index = text.indexOf(91)) >= 0) {
         if(text.charAt(index + 1) == 67) {
            buffer.delete(index, index + 10);
         } else if(text.charAt(index + 1) == 47) {
            buffer.delete(index, index + 4);
         } else {
            buffer.setCharAt(index, '{');
         }

         length = buffer.length();
         text = buffer.toString();
         buffer.delete(0, length);
         buffer.append(text);
      }

      return GameUtils.font.stringWidth(text);
   }

   // Markup: [C:rrggbb] switches the colour, [/C] restores the colour in effect on entry
   public static void drawColoredText(Graphics g, String text, int x, int y, int anchor, boolean applyColors) {
      int start = 0;
      defaultColor = g.getColor();
      // 17 is HCENTER | TOP: x moves left by half the tag-free width and drawing continues as LEFT
      // | TOP (20), since each segment is placed from its own left edge.
      if(anchor == 17) {
         x -= measureMarkupWidth(text) >> 1;
         anchor = 20;
      }

      for(int i = 0; i < text.length(); ++i) {
         char ch;
         if((ch = text.charAt(i)) == 91) {
            String segment;
            // Each '[' flushes the text before it and advances x by that text's width plus 1 px.
            g.drawString(segment = text.substring(start, i), x, y, anchor);
            start = i + 1;
            x += g.getFont().stringWidth(segment) + 1;
            char marker;
            if((marker = text.charAt(++i)) == 67 && text.charAt(i + 1) == 58) {
               i += 2;
               int color = 0;

               try {
                  // On success i lands on the closing ']'; if the six characters are not hex or
                  // the text is too short, color stays 0 and i stays on the first digit, so
                  // drawing resumes from the second digit.
                  color = Integer.valueOf(text.substring(i, i + 6), 16).intValue();
                  i += 6;
               } catch (Exception e) {
                  ;
               }

               if(applyColors) {
                  currentColor = color;
                  g.setColor(currentColor);
               }

               start = i + 1;
            } else if(marker == 47 && text.charAt(i + 1) == 67) {
               // i moves to the ']' of [/C].
               i += 2;
               if(applyColors) {
                  g.setColor(defaultColor);
               }

               start = i + 1;
            } else {
               // Any other tag: start and i step back to the '[', so it is drawn as ordinary text
               // with the next segment.
               --start;
               --i;
            }
         }
      }

      // Draws whatever follows the last tag.
      if(start < text.length()) {
         g.drawString(text.substring(start), x, y, anchor);
      }

   }

   /**
    * Scans the flat pair table for the current paletteIndex, even slots keys and odd slots values,
    * first match winning; for pairs {3, 7, 5, 9}, key 5 returns 9. Returns -1 when there is no
    * table or no match.
    */
   public static byte getMappedByte(int key) {
      if(GameConfig.tileBytes == null) {
         return -1;
      } else {
         byte[] pairs = GameConfig.tileBytes[paletteIndex];

         for(int i = 0; i < pairs.length; i += 2) {
            if(key == pairs[i]) {
               return pairs[i + 1];
            }
         }

         return -1;
      }
   }

   public abstract void onShow();

   public abstract void onPause();

   /**
    * mapKeyToAction, getLabel and getKeyIndex return -1 or null until a subclass overrides them.
    */
   public int mapKeyToAction(int keyCode) {
      return -1;
   }

   /**
    * Blanks the whole screen to black and writes the loading text, centred above mid-screen by one
    * gap and one font height, only while GameUtils reports STATE_COVERED.
    */
   public void drawLoading(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if(GameUtils.getState() == GameUtils.STATE_COVERED) {
         g.setColor(16777215);
         g.drawString("\u8f7d\u5165\u4e2d...", GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) - (GameUtils.gap + GameUtils.fontHeight), 17);
      }

   }

   /**
    * Keeps one record per store: the first save adds it and later saves overwrite record ID 1, the
    * ID the first addRecord in a new store receives. Returns false for null data or any exception
    * while opening or writing; errors while closing are printed and do not change the result.
    */
   public static boolean saveRecord(byte[] data, String name) {
      if(data == null) {
         return false;
      } else {
         RecordStore store = null;

         boolean saved;
         try {
            if((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         } finally {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         saved = true;
         return saved;
      }
   }

   /**
    * Opens without creating, so a missing store or a missing record 1 is printed and yields null.
    */
   public static byte[] loadRecord(String name) {
      byte[] data = null;
      RecordStore store = null;

      try {
         data = (store = RecordStore.openRecordStore(name, false)).getRecord(1);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      return data;
   }

   public String getLabel(int id, int value) {
      return null;
   }

   public int getKeyIndex(int keyCode) {
      return -1;
   }

}
