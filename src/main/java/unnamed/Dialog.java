/*
 * Runs a popup that grows open, waits for softkey and arrow input, blinks the confirmed answer,
 * shrinks closed, and may then send the answer as a request. open turns the request type into one
 * of five layouts: plain text, yes/no, a list of selectable lines, an equipment and stat sheet for
 * target, or a timed accept/refuse choice. open also wraps the message and enters state 1. update
 * must run once per tick to step through states 1 to 4 and read keys, and paint draws from the
 * same state, kind and stateTimer. When the closing state ends, commit builds a request from type,
 * targetId and result, and reset then clears the content. The scroll position of long text and the
 * start tick of the timed choice are static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import net.ByteBuffer;

public final class Dialog {
   /**
    * True from open until reset; reset is called only at the end of the closing state.
    */
   public boolean active;
   public String title;
   public String[] options;
   /**
    * Layout chosen by open from type: 0 plain text, 1 yes/no, 3 selectable lines, 4 equipment
    * sheet, 5 timed accept/refuse.
    */
   public byte kind;
   /**
    * 0 closed, 1 opening, 2 waiting for input, 3 blinking the confirmed choice, 4 closing; only
    * update moves it forward.
    */
   public byte state;
   /**
    * Ticks spent in the current state; it sets the width of the open and close animation and the
    * odd/even blink of the chosen entry.
    */
   public int stateTimer;
   /**
    * Shared width in pixels of every dialog; half of it is the step of the open and close
    * animation.
    */
   public static short dialogWidth;
   /**
    * Index into options for kind 3, 0 or 1 for the two answers of kinds 1 and 5, and a slot index
    * from 0 to 10 for kind 4.
    */
   public byte selected;
   /**
    * -1 after a cancel or a close without a choice, otherwise the value of selected at
    * confirmation; reset leaves it alone, so it can still be read after the dialog has closed.
    */
   public int result;
   /**
    * Screen height minus 60, set in the static block; it limits how many text rows fit before
    * scrolling or truncation.
    */
   public static final short maxHeight;
   /**
    * Id written first into each request that commit sends.
    */
   public int targetId;
   /**
    * Raw type passed to open; commit switches on it, not on kind.
    */
   public byte type;
   /**
    * Frame count when a kind 5 dialog opened; it is static, so opening a second one restarts the
    * shared countdown.
    */
   public static int startTick;
   /**
    * Source of the nickname, avatar, level and stats drawn by kind 4, and of the id sent with
    * request 22.
    */
   public DataBlock target;
   /**
    * Eleven items indexed by slot position; a null entry or a negative itemId counts as empty.
    */
   public Item[] slots;
   /**
    * Message wrapped for the scrolling view of kind 0, filled only when the text has more lines
    * than fit.
    */
   public static String[] pageLines;
   /**
    * Index of the first pageLines entry drawn; only pollScroll changes it, and loadLines sets it
    * back to 0.
    */
   public static short pageOffset;
   /**
    * Recomputed by drawLines on each paint and read by pollScroll, so scrolling follows the last
    * drawn frame.
    */
   public static boolean hasMoreBelow;
   public static boolean hasMoreAbove;

   /**
    * Starts closed, with result and targetId at -1 and all eleven slots empty.
    */
   public Dialog() {
      this.active = false;
      this.options = null;
      this.kind = 0;
      this.state = 0;
      this.stateTimer = 0;
      this.selected = 0;
      this.result = -1;
      this.targetId = -1;
      this.target = null;
      this.slots = new Item[11];
      this.active = false;
      this.title = null;
      this.options = null;
      this.targetId = -1;
   }

   /**
    * Returns to state 0 and drops text, target and slot items, but keeps type, kind, selected and
    * result, so the last answer stays readable.
    */
   public final void reset() {
      this.active = false;
      this.title = null;
      this.options = null;
      this.targetId = -1;
      this.target = null;

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = null;
      }

      this.state = 0;
   }

   /**
    * Prepares a dialog and enters the opening state; the switch maps types 1, 2 and 4 to the same
    * yes/no layout, type 3 to the equipment sheet, type 5 to the timed choice, and every other
    * type except 0 to the selectable line list.
    */
   public final void open(int type, String title, String message, int targetId) {
      this.type = (byte)type;
      this.targetId = targetId;
      switch(this.type) {
         case 0:
            this.kind = 0;
            break;
         case 1:
         case 2:
         case 4:
            this.kind = 1;
            break;
         case 3:
            this.kind = 4;
            break;
         case 5:
            this.kind = 5;
            // The countdown of the timed choice is measured from this frame in both update and
            // paint.
            startTick = Input.frameCount;
            break;
         default:
            this.kind = 3;
      }

      this.title = title;
      // The message is split into lines no wider than the dialog minus one wide character; in kind
      // 3 each wrapped line becomes one selectable entry.
      this.options = GameUtils.wrapText(message, null, 200 - GameUtils.cjkCharWidth);
      this.active = true;
      this.selected = 0;
      this.state = 1;
      this.stateTimer = 0;
      this.result = -1;
      if(this.kind == 0) {
         // Rows that fit below the title row, each fontHeight plus gap high; with maxHeight 260,
         // fontHeight 12 and gap 2 this gives (260 - 16) / 14 = 17 rows.
         int visibleLines = ((maxHeight - (GameUtils.fontHeight + GameUtils.gap + GameUtils.gap)) / (GameUtils.fontHeight + GameUtils.gap));
         if(this.options.length > visibleLines) {
            // Long text is wrapped again, 4 pixels narrower, into the shared pageLines so that the
            // scrollbar drawn by drawLines has room at the right edge.
            loadLines(message, 200);
         }
      } else if(this.kind != 4) {
         if(this.kind == 5) {
            // The timed choice starts on the second answer, the same answer it takes on timeout.
            this.selected = 1;
         }

      }
   }

   /**
    * Advances one tick: opening lasts three calls, the blink of state 3 lasts five, and closing
    * lasts three before commit and reset run.
    */
   public final void update() {
      ++this.stateTimer;
      if(this.state == 1) {
         if(this.stateTimer > 2) {
            this.state = 2;
            this.stateTimer = 0;
         }
      } else if(this.state == 2) {
         // Key code 2 picks the second answer and code 1 the first, matching their order from top
         // to bottom in paint.
         if(this.kind == 1) {
            if(Input.isKeyPressed(2)) {
               this.selected = 1;
            } else if(Input.isKeyPressed(1)) {
               this.selected = 0;
            }
         } else if(this.kind == 0) {
            // Same row count as in open; arrows scroll only when the text overflowed and pageLines
            // was filled.
            int visibleLines = ((maxHeight - (GameUtils.fontHeight + GameUtils.gap + GameUtils.gap)) / (GameUtils.fontHeight + GameUtils.gap));
            if(this.options.length > visibleLines) {
               pollScroll();
            }
         } else if(this.kind == 3) {
            // The cursor stops at the last and the first line instead of wrapping around.
            if(Input.isKeyPressed(2)) {
               ++this.selected;
               if(this.selected >= this.options.length) {
                  this.selected = (byte)(this.options.length - 1);
               }
            } else if(Input.isKeyPressed(1)) {
               --this.selected;
               if(this.selected < 0) {
                  this.selected = 0;
               }
            }
         } else if(this.kind == 4) {
            // Move the cursor across the equipment slot grid
            if(this.selected == 0) {
               // Codes 1 and 2 move up and down and codes 4 and 8 move left and right through the
               // slot positions drawn in paint; from slot 0 at top left, code 8 reaches slot 1
               // beside it and code 2 reaches slot 2 below it. Empty branches hold the cursor at
               // an edge.
               if(!Input.isKeyPressed(1)) {
                  if(Input.isKeyPressed(2)) {
                     this.selected = 2;
                  } else if(Input.isKeyPressed(4)) {
                     ;
                  } else if(Input.isKeyPressed(8)) {
                     this.selected = 1;
                  }
               }
            } else if(this.selected == 1) {
               if(!Input.isKeyPressed(1)) {
                  if(Input.isKeyPressed(2)) {
                     this.selected = 2;
                  } else if(Input.isKeyPressed(4)) {
                     this.selected = 0;
                  } else if(Input.isKeyPressed(8)) {
                     this.selected = 9;
                  }
               }
            } else if(this.selected == 2) {
               if(Input.isKeyPressed(1)) {
                  this.selected = 0;
               } else if(Input.isKeyPressed(2)) {
                  this.selected = 4;
               } else if(Input.isKeyPressed(4)) {
                  ;
               } else if(Input.isKeyPressed(8)) {
                  this.selected = 3;
               }
            } else if(this.selected == 3) {
               if(Input.isKeyPressed(1)) {
                  this.selected = 9;
               } else if(Input.isKeyPressed(2)) {
                  this.selected = 6;
               } else if(Input.isKeyPressed(4)) {
                  this.selected = 2;
               } else if(Input.isKeyPressed(8)) {
                  ;
               }
            } else if(this.selected == 4) {
               if(Input.isKeyPressed(1)) {
                  this.selected = 2;
               } else if(Input.isKeyPressed(2)) {
                  this.selected = 5;
               } else if(Input.isKeyPressed(4)) {
                  ;
               } else if(Input.isKeyPressed(8)) {
                  this.selected = 6;
               }
            } else if(this.selected == 5) {
               if(Input.isKeyPressed(1)) {
                  this.selected = 4;
               } else if(Input.isKeyPressed(2)) {
                  this.selected = 10;
               } else if(Input.isKeyPressed(4)) {
                  ;
               } else if(Input.isKeyPressed(8)) {
                  this.selected = 7;
               }
            } else if(this.selected == 6) {
               if(Input.isKeyPressed(1)) {
                  this.selected = 3;
               } else if(Input.isKeyPressed(2)) {
                  this.selected = 8;
               } else if(Input.isKeyPressed(4)) {
                  this.selected = 4;
               } else if(Input.isKeyPressed(8)) {
                  ;
               }
            } else if(this.selected == 7) {
               if(Input.isKeyPressed(1)) {
                  this.selected = 4;
               } else if(Input.isKeyPressed(2)) {
                  this.selected = 10;
               } else if(Input.isKeyPressed(4)) {
                  this.selected = 5;
               } else if(Input.isKeyPressed(8)) {
                  this.selected = 8;
               }
            } else if(this.selected == 8) {
               if(Input.isKeyPressed(1)) {
                  this.selected = 6;
               } else if(Input.isKeyPressed(2)) {
                  this.selected = 10;
               } else if(Input.isKeyPressed(4)) {
                  this.selected = 7;
               } else if(Input.isKeyPressed(8)) {
                  ;
               }
            } else if(this.selected == 9) {
               if(!Input.isKeyPressed(1)) {
                  if(Input.isKeyPressed(2)) {
                     this.selected = 3;
                  } else if(Input.isKeyPressed(4)) {
                     this.selected = 1;
                  } else if(Input.isKeyPressed(8)) {
                     ;
                  }
               }
            } else if(this.selected == 10) {
               if(Input.isKeyPressed(1)) {
                  this.selected = 5;
               } else if(Input.isKeyPressed(2)) {
                  ;
               } else if(Input.isKeyPressed(4)) {
                  ;
               } else if(Input.isKeyPressed(8)) {
                  this.selected = 7;
               }
            }

            // The left softkey sends request 22 with -1, the item id and the target id, but only
            // for a filled slot and a target id above 0; the return then skips the shared softkey
            // handling and input clearing, so this layout stays open and only the right softkey
            // closes it.
            if(Input.isLeftSoftPressed()) {
               if(this.slots[this.selected] != null && this.slots[this.selected].itemId >= 0 && this.target != null && this.target.id > 0) {
                  ByteBuffer request;
                  (request = GameScreen.createRequest(22)).writeByte(-1);
                  request.writeInt(this.slots[this.selected].itemId);
                  request.writeInt(this.target.id);
                  GameScreen.connection.clearReceiveBuffer();
                  GameScreen.startTimer();
               }

               return;
            }
         } else if(this.kind == 5) {
            // Code 8 selects the right-hand second button and code 4 the left-hand first one, as
            // laid out in paint.
            if(Input.isKeyPressed(8)) {
               this.selected = 1;
            } else if(Input.isKeyPressed(4)) {
               this.selected = 0;
            }

            // After 120 frames the choice is forced to the second answer and confirmed; opened at
            // frame 1000, it closes at frame 1121 with result 1, so commit sends 0.
            if(Input.frameCount - startTick > 120) {
               this.selected = 1;
               this.state = 3;
               this.stateTimer = 0;
               this.result = this.selected;
            }
         }

         // Kinds 0 and 4 close at once without a blink and keep result at -1; the other kinds
         // blink the selection first and store it as result.
         if(Input.isLeftSoftPressed()) {
            if(this.kind != 0 && this.kind != 4) {
               this.state = 3;
               this.stateTimer = 0;
               this.result = this.selected;
            } else {
               this.state = 4;
               this.stateTimer = 0;
            }
         } else if(Input.isRightSoftPressed()) {
            this.state = 4;
            this.stateTimer = 0;
            this.result = -1;
         }

         // Pending input is cleared once any new key arrived in this state.
         if(Input.hasNewKeys()) {
            Input.clearInput();
         }

      } else if(this.state == 3) {
         // The blink of the confirmed choice runs for five ticks, then the dialog shrinks.
         if(this.stateTimer > 4) {
            this.state = 4;
            this.stateTimer = 0;
         }

      } else {
         // commit has to run before reset, because reset sets targetId to -1 and drops the
         // content.
         if(this.state == 4 && this.stateTimer > 2) {
            this.state = 0;
            this.stateTimer = 0;
            this.commit();
            this.reset();
         }

      }
   }

   /**
    * States 1 and 4 draw only a 20-pixel bar that widens or narrows; states 2 and 3 draw the full
    * dialog sized for its kind.
    */
   public final void paint(Graphics g) {
      if(this.state == 1 || this.state == 4) {
         int halfWidth = dialogWidth / 2;
         // With dialogWidth 200 the step is 100, so opening draws widths 0, 100, 200 as stateTimer
         // rises, and closing uses (2 - stateTimer) to draw 200, 100, 0.
         int frameWidth = this.stateTimer * halfWidth;
         if(this.state == 4) {
            frameWidth = (2 - this.stateTimer) * halfWidth;
         }

         BagScreen.drawFrame(g, GameConfig.screenWidth - frameWidth >> 1, GameConfig.screenHeight - 20 >> 1, frameWidth, 20, 0);
      } else if(this.state == 2 || this.state == 3) {
         int height = GameUtils.gap;
         int visibleLines;
         // The height is built from rows of gap plus fontHeight, with gaps for the padding and for
         // the title separator.
         if(this.kind != 0 && this.kind != 1) {
            if(this.kind == 3) {
               height = GameUtils.gap;
               if(this.options != null) {
                  height += (GameUtils.gap + GameUtils.fontHeight) * this.options.length + GameUtils.gap;
               }
            } else if(this.kind == 4) {
               // Rounds maxHeight down to whole rows; 260 with 14-pixel rows gives 18 rows, or 252
               // pixels.
               height = ((maxHeight / (GameUtils.fontHeight + GameUtils.gap)) * (GameUtils.gap + GameUtils.fontHeight));
            } else if(this.kind == 5) {
               height = GameUtils.gap;
               if(this.title != null) {
                  height = height + (GameUtils.gap + GameUtils.fontHeight) + GameUtils.gap;
               }

               if(this.options != null) {
                  visibleLines = ((maxHeight - (GameUtils.fontHeight + GameUtils.gap + GameUtils.gap)) / (GameUtils.fontHeight + GameUtils.gap));
                  height += (GameUtils.gap + (this.options.length > visibleLines?visibleLines:this.options.length) * (GameUtils.gap + GameUtils.fontHeight));
               }

               // One more row and 6 pixels leave room for the two buttons and the countdown bar
               // below them.
               height = height + (GameUtils.gap + 1 * (GameUtils.gap + GameUtils.fontHeight)) + 6;
            }
         } else {
            height = GameUtils.gap;
            if(this.title != null) {
               height = height + (GameUtils.gap + GameUtils.fontHeight) + GameUtils.gap;
            }

            if(this.options != null) {
               visibleLines = ((maxHeight - (GameUtils.fontHeight + GameUtils.gap + GameUtils.gap)) / (GameUtils.fontHeight + GameUtils.gap));
               height += (GameUtils.gap + (this.options.length > visibleLines?visibleLines:this.options.length) * (GameUtils.gap + GameUtils.fontHeight));
            }

            if(this.kind == 1) {
               // Two more rows hold the two answers, plus padding.
               height = height + (GameUtils.gap + 2 * (GameUtils.gap + GameUtils.fontHeight)) + GameUtils.gap;
            }
         }

         int width = dialogWidth;
         int x = GameConfig.screenWidth - width >> 1;
         int y = GameConfig.screenHeight - height >> 1;
         BagScreen.drawFrame(g, x, y, width, height, 0);
         // The softkey image is loaded on first use and kept in the shared image array.
         if(BagScreen.images[38] == null) {
            BagScreen.images[38] = ResourceLoader.loadImage("dialogsoftkey" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
         }

         // keysNormal swaps which sub-image of the softkey image goes in the left and the right
         // bottom corner.
         if(Input.keysNormal) {
            GameScreen.drawClippedImage(g, BagScreen.images[38], x - 3, y + height - 8 + 3, 0, 0, 10, 8);
            GameScreen.drawClippedImage(g, BagScreen.images[38], x + width - 9 + 3, y + height - 9 + 3, 0, 8, 9, 9);
         } else {
            GameScreen.drawClippedImage(g, BagScreen.images[38], x - 3, y + height - 9 + 3, 0, 8, 9, 9);
            GameScreen.drawClippedImage(g, BagScreen.images[38], x + width - 10 + 3, y + height - 8 + 3, 0, 0, 10, 8);
         }

         int centerX = x + (width >> 1);
         // On the first frame of state 2, stateTimer is still 0, so only the frame and the corner
         // images are drawn.
         if(this.stateTimer > 0 || this.state == 3) {
            int textY = y;
            if(this.kind != 0 && this.kind != 1) {
               if(this.kind == 3) {
                  textY += 5 + GameUtils.gap;
                  if(this.options != null) {
                     for(int i = 0; i < this.options.length; ++i) {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // In state 3 the chosen line shows only on odd ticks, so it blinks while
                        // the other lines stay steady.
                        if(this.state == 3 && this.selected == i) {
                           if((this.stateTimer & 1) == 1) {
                              BagScreen.drawShadowedText(g, this.options[i], centerX, textY, 17, false);
                           }
                        } else {
                           BagScreen.drawShadowedText(g, this.options[i], centerX, textY, 17, false);
                           if(this.selected == i) {
                              // The pointer icon sits at the left edge beside the current line.
                              BagScreen.drawIcon(g, x + 2, textY + 9, true);
                           }
                        }

                        textY += GameUtils.gap + GameUtils.fontHeight;
                     }
                  }
               }
            } else {
               textY += GameUtils.gap;
               if(this.title != null) {
                  BagScreen.drawShadowedText(g, this.title, centerX, textY, 17, false);
                  int separatorY = textY + GameUtils.fontHeight;
                  BagScreen.drawSeparator(g, x + 10, separatorY - 1, width - 20);
                  textY = separatorY + GameUtils.gap;
               }

               if(this.options != null) {
                  visibleLines = ((maxHeight - (GameUtils.fontHeight + GameUtils.gap + GameUtils.gap)) / (GameUtils.fontHeight + GameUtils.gap));
                  // Only kind 0 scrolls overflowing text; a yes/no dialog shows at most
                  // visibleLines rows and cuts off the rest.
                  if(this.kind == 0 && this.options.length > visibleLines) {
                     drawLines(g, x, textY, width, height - (GameUtils.gap + GameUtils.fontHeight + GameUtils.gap));
                  } else if(this.options.length == 1) {
                     BagScreen.drawShadowedText(g, this.options[0], centerX, textY, 17, false);
                     textY += GameUtils.gap + GameUtils.fontHeight;
                  } else {
                     for(int i = 0; i < this.options.length && i < visibleLines; ++i) {
                        BagScreen.drawShadowedText(g, this.options[i], x + (GameUtils.cjkCharWidth >> 1), textY, 20, false);
                        textY += GameUtils.gap + GameUtils.fontHeight;
                     }
                  }
               }

               // A second separator divides the text from the answers only when both a title and
               // text are present.
               if(this.kind == 1 && this.options != null && this.title != null) {
                  BagScreen.drawSeparator(g, x + 10, textY - 1, width - 20);
                  textY += GameUtils.gap;
               }
            }

            if(this.kind == 1) {
               // Each answer is hidden on even ticks of state 3 only when it is the one chosen,
               // which makes it blink.
               if(this.state != 3 || this.selected != 0 || (this.stateTimer & 1) == 1) {
                  BagScreen.drawShadowedText(g, "是", centerX, textY, 17, false);
               }

               int noY = textY + (GameUtils.gap + GameUtils.fontHeight);
               if(this.state != 3 || this.selected != 1 || (this.stateTimer & 1) == 1) {
                  BagScreen.drawShadowedText(g, "否", centerX, noY, 17, false);
               }

               // The pointer is centred on the second answer row and moves up one row when the
               // first answer is selected; it is hidden while the choice blinks.
               int cursorY = noY + (GameUtils.fontHeight >> 1);
               if(this.selected == 0) {
                  cursorY -= GameUtils.gap + GameUtils.fontHeight;
               }

               if(this.state != 3) {
                  BagScreen.drawIcon(g, centerX - GameUtils.cjkCharWidth - 16, cursorY, true);
               }
            } else if(this.kind == 4) {
               int panelX = x;
               int lineY = textY + GameUtils.gap;
               if(this.title != null) {
                  BagScreen.drawShadowedText(g, this.title, centerX, lineY, 17, false);
                  int separatorY = lineY + GameUtils.fontHeight;
                  BagScreen.drawSeparator(g, x + 10, separatorY - 1, width - 20);
                  lineY = separatorY + GameUtils.gap;
               }

               // Panel holding the nickname, 25 pixels high, below the title.
               int panelY = lineY + 2;
               BagScreen.drawBorderedRect(g, panelX + 4, panelY, width - 8, 25, 0, 0);
               GameUtils.drawTextWithShadow(g, "昵称: " + this.target.label, panelX + 6, panelY + BagScreen.textBaseline, 20, 0, 16777215, 0);
               panelY += 25;
               panelX += 24;
               panelY += 29;
               // The avatar filter is set from target data before the animation frame is drawn.
               SceneManager.getAnimation(this.target.kind).setAvatarFilter(this.target.data);
               SceneManager.getAnimation(this.target.kind).drawFrame(g, 0, panelX + 12, panelY + 46, false, false);

               // Equipment slots laid out around the character preview
               boolean highlighted;
               // Slots sit on a 28-pixel grid around the preview at panelX offsets -22, +6, +34
               // and panelY offsets -22 to +92; slot i is highlighted when selected equals i, and
               // an empty slot shows a badge with its index.
               highlighted = this.kind == 4 && this.selected == 0;
               if(this.slots[0] != null && this.slots[0].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX - 22, panelY - 22, highlighted);
                  GameScreen.drawSlot(g, panelX - 22 + 2, panelY - 22 + 2, this.slots[0]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX - 22, panelY - 22, 0, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 1;
               if(this.slots[1] != null && this.slots[1].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX + 6, panelY - 22, highlighted);
                  GameScreen.drawSlot(g, panelX + 6 + 2, panelY - 22 + 2, this.slots[1]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX + 6, panelY - 22, 1, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 9;
               if(this.slots[9] != null && this.slots[9].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX + 30 + 4, panelY - 22, highlighted);
                  GameScreen.drawSlot(g, panelX + 30 + 4 + 2, panelY - 22 + 2, this.slots[9]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX + 30 + 4, panelY - 22, 9, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 2;
               if(this.slots[2] != null && this.slots[2].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX - 22, panelY + 6, highlighted);
                  GameScreen.drawSlot(g, panelX - 22 + 2, panelY + 6 + 2, this.slots[2]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX - 22, panelY + 6, 2, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 3;
               if(this.slots[3] != null && this.slots[3].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX + 30 + 4, panelY + 6, highlighted);
                  GameScreen.drawSlot(g, panelX + 30 + 4 + 2, panelY + 6 + 2, this.slots[3]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX + 30 + 4, panelY + 6, 3, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 4;
               if(this.slots[4] != null && this.slots[4].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX - 22, panelY + 30 + 4, highlighted);
                  GameScreen.drawSlot(g, panelX - 22 + 2, panelY + 30 + 4 + 2, this.slots[4]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX - 22, panelY + 30 + 4, 4, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 6;
               if(this.slots[6] != null && this.slots[6].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX + 30 + 4, panelY + 30 + 4, highlighted);
                  GameScreen.drawSlot(g, panelX + 30 + 4 + 2, panelY + 30 + 4 + 2, this.slots[6]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX + 30 + 4, panelY + 30 + 4, 6, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 5;
               if(this.slots[5] != null && this.slots[5].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX - 22, panelY + 60 + 2, highlighted);
                  GameScreen.drawSlot(g, panelX - 22 + 2, panelY + 60 + 2 + 2, this.slots[5]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX - 22, panelY + 60 + 2, 5, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 7;
               if(this.slots[7] != null && this.slots[7].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX + 6, panelY + 60 + 2, highlighted);
                  GameScreen.drawSlot(g, panelX + 6 + 2, panelY + 60 + 2 + 2, this.slots[7]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX + 6, panelY + 60 + 2, 7, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 8;
               if(this.slots[8] != null && this.slots[8].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX + 30 + 4, panelY + 60 + 2, highlighted);
                  GameScreen.drawSlot(g, panelX + 30 + 4 + 2, panelY + 60 + 2 + 2, this.slots[8]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX + 30 + 4, panelY + 60 + 2, 8, highlighted);
               }

               highlighted = this.kind == 4 && this.selected == 10;
               if(this.slots[10] != null && this.slots[10].itemId >= 0) {
                  BagScreen.drawIconFrame(g, panelX - 22, panelY + 90 + 2, highlighted);
                  GameScreen.drawSlot(g, panelX - 22 + 2, panelY + 90 + 2 + 2, this.slots[10]);
               } else {
                  BagScreen.drawIconWithBadge(g, panelX - 22, panelY + 90 + 2, 10, highlighted);
               }

               // Level is drawn between the slot rows, under the preview.
               GameScreen.drawLetters(g, panelX + 1, panelY + 60 - 9, "LV");
               GameScreen.drawNumber(g, panelX + 1 + 16 + 1, panelY + 60 - 8, String.valueOf(this.target.level), 1, 0);
               panelY -= 25;
               panelX += 58;
               BagScreen.drawBorderedRect(g, panelX, panelY, 114, 110, 0, 0);
               panelY += 3;
               panelX += 2;

               // Eight stat rows, 13 pixels apart: each label is a 12-pixel strip cut from
               // images[16] at row * 12, and its value is drawn near the right edge of the
               // 114-pixel box.
               for(int row = 0; row < 8; ++row) {
                  GameScreen.drawClippedImage(g, BagScreen.images[16], panelX, panelY + row * 13, 0, row * 12, 48, 12);
                  String value = null;
                  switch(row) {
                     case 0:
                        value = this.target.attack + "-" + this.target.defense;
                        break;
                     case 1:
                        value = this.target.magic + "-" + this.target.magicDefense;
                        break;
                     case 2:
                        value = String.valueOf(this.target.agility);
                        break;
                     case 3:
                        value = String.valueOf(this.target.strength);
                        break;
                     case 4:
                        value = String.valueOf(this.target.constitution);
                        break;
                     case 5:
                        value = String.valueOf(this.target.intelligence);
                        break;
                     case 6:
                        value = String.valueOf(this.target.luck);
                        break;
                     case 7:
                        value = String.valueOf(this.target.speed);
                  }

                  GameScreen.drawNumber(g, panelX + 109, panelY + row * 13 + 2, value, -1, 0);
               }

               // The HP and SP bars sit below the stat box, 85 pixels apart.
               int barY = panelY + 118;
               int barX = x + 55;
               barY -= 2;
               short hp = this.target.hp;
               GameScreen.drawNumber(g, barX + 25, barY, String.valueOf(hp), 0, 0);
               GameScreen.drawHealthBar(g, barX, barY + 8, 50, hp, hp, 0);
               GameScreen.drawLetters(g, barX - 25, barY + 4, "HP");
               barX += 85;
               GameScreen.drawNumber(g, barX + 25, barY, String.valueOf(this.target.mp), 0, 0);
               GameScreen.drawHealthBar(g, barX, barY + 8, 50, this.target.mp, this.target.mp, 1);
               GameScreen.drawLetters(g, barX - 25, barY + 4, "SP");
               barY += 30;
               int infoX = x + 4;
               BagScreen.drawBorderedRect(g, infoX, barY, width - 8, 25, 0, 0);
               g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               String info;
               // The bottom line describes the selected slot's item in its quality colour, or
               // shows the body part name in white when the slot is empty.
               if(this.slots[this.selected] != null && this.slots[this.selected].itemId >= 0) {
                  g.setColor(BagScreen.getQualityColor(this.slots[this.selected].effectKind));
                  info = this.slots[this.selected].describeEnhance();
               } else {
                  g.setColor(16777215);
                  info = GameConfig2.bodyPartNames[this.selected];
               }

               g.drawString(info, infoX + 2, barY + BagScreen.textBaseline, 20);
            } else if(this.kind == 5) {
               int lineY = textY + GameUtils.gap;
               if(this.title != null) {
                  BagScreen.drawShadowedText(g, this.title, centerX, lineY, 17, false);
                  int separatorY = lineY + GameUtils.fontHeight;
                  BagScreen.drawSeparator(g, x + 10, separatorY - 1, width - 20);
                  lineY = separatorY + GameUtils.gap;
               }

               if(this.options != null) {
                  if(this.options.length == 1) {
                     BagScreen.drawShadowedText(g, this.options[0], centerX, lineY, 17, false);
                     lineY += GameUtils.gap + GameUtils.fontHeight;
                  } else {
                     for(int i = 0; i < this.options.length; ++i) {
                        BagScreen.drawShadowedText(g, this.options[i], centerX, lineY, 17, false);
                        lineY += GameUtils.gap + GameUtils.fontHeight;
                     }
                  }
               }

               int buttonX;
               String label;
               boolean highlighted;
               // In state 3 only the chosen button is drawn, highlighted on odd ticks, so it
               // blinks.
               if(this.state == 3 && this.selected == 0) {
                  highlighted = false;
                  if((this.stateTimer & 1) == 1) {
                     highlighted = true;
                  }

                  buttonX = x + (width >> 2);
                  label = "接受";
               } else if(this.state == 3 && this.selected == 1) {
                  highlighted = false;
                  if((this.stateTimer & 1) == 1) {
                     highlighted = true;
                  }

                  buttonX = x + (width >> 2) * 3;
                  label = "拒绝";
               } else {
                  // While waiting, both buttons are drawn at a quarter and three quarters of the
                  // width, with the selected one highlighted.
                  BagScreen.drawButton(g, x + (width >> 2), lineY, 1, "接受", this.selected == 0);
                  buttonX = x + (width >> 2) * 3;
                  label = "拒绝";
                  highlighted = this.selected == 1;
               }

               BagScreen.drawButton(g, buttonX, lineY, 1, label, highlighted);
               lineY += 28;
               g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               // Countdown bar until the invitation is refused automatically
               int progress;
               // The bar fills in proportion to elapsed frames; with width 200 and 60 frames gone,
               // 60 * 180 / 120 = 90 pixels, capped at the full 180.
               if((progress = ((Input.frameCount - startTick) * (width - 20) / 120)) > width - 20) {
                  progress = width - 20;
               }

               g.setColor(65280);
               g.fillRect(x + 10, lineY, progress, 3);
               g.setColor(0);
               g.drawRect(x + 10, lineY, width - 20, 3);
            }

         }
      }
   }

   /**
    * Sends at most one request, based on type: type 1 only on the first answer, types 2, 4 and 5
    * with 1 for the first answer and 0 for anything else, and nothing for type 0, type 3 or other
    * types.
    */
   private void commit() {
      switch(this.type) {
         case 0:
            return;
         case 1: {
            // For type 1 a refusal or a cancel sends nothing.
            if(this.result != 0) {
               return;
            }

            ByteBuffer request;
            (request = GameScreen.createRequest(90)).writeInt(this.targetId);
            request.writeByte(1);
            GameScreen.connection.clearReceiveBuffer();
            break;
         }
         case 2: {
            ByteBuffer request;
            (request = GameScreen.createRequest(34)).writeInt(this.targetId);
            byte answer;
            // A result of -1 from cancel and a result of 1 both send 0.
            if(this.result == 0) {
               answer = 1;
            } else {
               answer = 0;
            }

            request.writeByte(answer);
            GameScreen.connection.clearReceiveBuffer();
            break;
         }
         case 4: {
            ByteBuffer request;
            (request = GameScreen.createRequest(106)).writeInt(this.targetId);
            if(this.result == 0) {
               request.writeByte(1);
            } else {
               request.writeByte(0);
            }

            GameScreen.connection.clearReceiveBuffer();
            break;
         }
         case 5: {
            ByteBuffer request;
            (request = GameScreen.createRequest(172)).writeInt(this.targetId);
            if(this.result == 0) {
               request.writeByte(1);
            } else {
               request.writeByte(0);
            }

            GameScreen.connection.clearReceiveBuffer();
            break;
         }
         default:
            return;
      }

   }

   /**
    * Fills the shared page from the start with both scroll flags cleared; the flags become true
    * only after drawLines runs.
    */
   private static void loadLines(String text, int width) {
      pageLines = GameUtils.wrapText(text, null, width - 4 - GameUtils.cjkCharWidth);
      pageOffset = 0;
      hasMoreBelow = false;
      hasMoreAbove = false;
   }

   private static boolean pollScroll() {
      if(Input.isKeyPressed(2)) {
         if(hasMoreBelow) {
            ++pageOffset;
            return true;
         }
      } else if(Input.isKeyPressed(1) && hasMoreAbove && pageOffset > 0) {
         --pageOffset;
         return true;
      }

      return false;
   }

   /**
    * Draws the lines of pageLines that fit in height from pageOffset on, centres the block
    * vertically, updates both scroll flags and adds a scrollbar when some text is hidden.
    */
   private static void drawLines(Graphics g, int x, int y, int width, int height) {
      if(pageLines != null) {
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         // With height 230 and 14-pixel rows, 16 lines fit and the 6 leftover pixels give a top
         // margin of 3.
         short visibleLines = (short)(height / (GameUtils.fontHeight + GameUtils.gap));
         short margin = (short)((height % (GameUtils.fontHeight + GameUtils.gap)) >> 1);
         int textX = x + (GameUtils.cjkCharWidth >> 1);
         int textY = y + margin;

         hasMoreBelow = false;

         // Null entries are skipped without using a row, but they still count toward the visible
         // line limit.
         for(int line = pageOffset; line < pageLines.length; ++line) {
            if(line - pageOffset >= visibleLines) {
               hasMoreBelow = true;
               break;
            }

            if(pageLines[line] != null) {
               GameScreen.drawTextWithColor(g, pageLines[line], textX, textY, 20, false);
               textY += GameUtils.fontHeight + GameUtils.gap;
            }
         }

         // hasMoreBelow is set in the loop above; hasMoreAbove depends only on the offset.
         hasMoreAbove = pageOffset > 0;
         if(hasMoreBelow || hasMoreAbove) {
            // The scrollbar keeps at least 5 pixels away from the top and bottom edges, even when
            // the rows leave a smaller margin.
            if(margin < 5) {
               margin = 5;
            }

            GameScreen.drawProgressBar(g, x + width - 6, y + margin, 4, height - (margin << 1), visibleLines, pageLines.length, pageOffset);
         }

      }
   }

   static {
      // maxHeight is final and is set here from the screen height, so GameConfig must already be
      // initialised when this class loads.
      dialogWidth = 200;
      maxHeight = (short)(GameConfig.screenHeight - 60);
      pageLines = null;
      pageOffset = 0;
      hasMoreBelow = false;
      hasMoreAbove = false;
   }
}
