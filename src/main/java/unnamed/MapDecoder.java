/*
 * Runs per-actor bytecode scripts against a GameActor. reset() must run first because both static
 * arrays start null; unpack() then appends script blocks and returns the first new slot, begin()
 * points an instance at a slot, and each execute() call decodes opcodes until one halts. On
 * halting, execute() writes the slot and offset back into the instance so the next call resumes
 * there. The decoding registers (base, offset, slot, opcode, value) are static and shared by every
 * instance, so value keeps whatever the last 0x17 or 0x18 stored, even when that was another
 * actor's script.
 */
package unnamed;

// Per-actor script interpreter. Bytecode for all scripts is held in one
// shared buffer; each script slot points at its start through addressTable[].

public final class MapDecoder {

    /**
     * Track ids for GameActor's body and head decoders; the constructor ignores them.
     */
    public static final int BODY = 0;
    public static final int HEAD = 1;

    public static byte defaultMode = 0;
    public static byte altMode = 2;
    /**
     * Added to every slot number that a script names. scriptIndex and savedSlot are kept relative
     * to it, so scriptIndex 3 with bias 10 runs slot 13.
     */
    public byte bias;
    /**
     * Slot, relative to bias, where the next execute resumes.
     */
    public byte scriptIndex;
    /**
     * Byte position inside the slot where the next execute resumes; it is read back with & 0xff,
     * so it covers 0..255.
     */
    public byte resumeOffset;
    /**
     * Loop counter, loaded by opcodes 9 and 10 and counted down by 0x0b.
     */
    public byte counter;
    /**
     * Return point for the call opcode 0x14, restored by 0x15; there is one level only, so a
     * nested call overwrites it.
     */
    public byte savedSlot;
    public byte savedOffset;
    /**
     * Decoder registers, shared by all instances and meaningful only while execute runs.
     */
    private static short opcode;
    private static short slot;
    private static short operandHigh;
    private static short value;
    private static short offset;
    private static short base;

    /**
     * Cleared by any opcode that ends this execute call, which stops the do-while loop.
     */
    private static boolean running;
    /**
     * False after stop(); execute then returns at once, and it also checks this after each
     * onBlocked callback.
     */
    public boolean active;
    /**
     * execute does nothing while this is set; begin clears it.
     */
    public boolean paused;
    private static short operandLow;
    /**
     * Counter value saved by the call opcode 0x14 and restored on return.
     */
    public byte savedCounter;
    /**
     * Set while GameActor.saveTarget holds a saved target, so a second save is ignored.
     */
    public boolean saved;
    
    /**
     * Flat script buffer holding 4096 bytes after reset; it grows only through unpack and returns
     * to empty only in reset.
     */
    private static byte[] memory;
    /**
     * Start offset in memory for each of 255 slots, filled in order by unpack.
     */
    private static short[] addressTable;
    /**
     * Next free slot in addressTable.
     */
    private static short tableIndex;
    /**
     * Next free byte in memory.
     */
    private static short memoryPointer;

    public static void reset() {
        // The old arrays are dropped before the collection request so they can be reclaimed before
        // the new ones are allocated.
        memory = null;
        addressTable = null;
        System.gc();
        memory = new byte[0x1000];
        addressTable = new short[0xFF];
        memoryPointer = tableIndex = 0;
    }

    public MapDecoder(int ignored) {
        super();
    }
    
    // Loads a block of scripts. Layout: byte 0 = entry count, followed
    // sequentially by that many entries. Each entry is a length byte followed
    // by that many raw bytes. All entries are appended to the single flat
    // memory[] buffer, with addressTable[] holding the start offset of each
    // slot. Returns the index of the first slot loaded by this call.
    public static byte unpack(byte[] source) {
        int index = 0;
        int length = 0;
        short srcIndex = 1;

        // The count is a signed byte, so a count above 127 reads as negative and no entries load.
        byte entryCount = source[srcIndex-1];
        for (int entry = 0; entry < entryCount; entry++) {
            // Entry lengths are unsigned, 0..255 bytes.
            length = source[srcIndex++] & 0xff;
            addressTable[tableIndex] = memoryPointer;
            for (index = 0; index < length; index++) {
                memory[memoryPointer++] = source[srcIndex++];
            }
            tableIndex++;
        }
        System.gc();
        // For example, with tableIndex 5 on entry and 3 entries, tableIndex ends at 8 and 5 is
        // returned.
        return (byte) (tableIndex - entryCount);
    }


    public static void restart() {
        // Clears every loaded script, not just the current actor's.
        reset();
    }

    // Enters a fresh script with the given slot, a cleared bias and a cleared offset.
    public final void begin(byte slotIndex) {
        this.scriptIndex = slotIndex;
        this.bias = 0;
        this.active = true;
        this.paused = false;
        this.resumeOffset = 0;
    }

    // Main opcode dispatcher.
    public final void execute(GameActor currentActor) {
        if (!this.active || this.paused) {
            return;
        }
        running = true;
        base = 0;
        // The addition happens before the mask, so the sum wraps to 0..255; scriptIndex -1 with
        // bias 0 gives slot 255.
        slot = (short) (scriptIndex + bias & 0xff);
        offset = (short) (resumeOffset & 0xff);
        base = addressTable[slot];
        do {
            opcode = memory[base + offset++];
            // Masking maps negative bytes to 128..255, and any value without a case goes to the
            // default branch.
            opcode = (short) (opcode & 0xff);
            switch (opcode) {
            case 0: {
                int action = memory[base + offset++] & 0xff;
                if (action == 0xff) {
                    currentActor.useAltCheck = false;
                } else {
                    // When hasValidAnim holds, the action number is scaled by 3, so action 2
                    // becomes 6.
                    currentActor.setAction(action * (currentActor.hasValidAnim() ? 3 : 1), true);
                }
                break;
            }
            case 1:
                if (currentActor.frameEnd) {
                    break;
                }
                // Halt-and-retry: stepping back onto the opcode makes the next execute run it
                // again, so the script waits here until frameEnd is set. Opcodes 57, 0x0E, 0x0F,
                // 0x27, 0x28, 0x2a and 0x30 wait the same way.
                offset--;
                running = false;
                break;
            case 2:
                currentActor.animId = memory[base + offset++] & 0xff;
                // 0xff stores the id but keeps the current animation.
                if (currentActor.animId != 0xff) {
                    currentActor.animation = SceneManager.animations[currentActor.animId];
                }
                break;
            case 45:
                // readWord takes the high byte first, so operands 0x01 0x20 set bits 0x0120.
                currentActor.flags |= readWord();
                break;
            case 46:
                currentActor.flags &= ~readWord();
                break;
            case 3:
                currentActor.actionState = memory[base + offset++];
                break;

            case 47:
                // Java evaluates arguments left to right, so the scene id is the first operand and
                // the flag is the second.
                SceneManager.startScene(memory[base + offset++], memory[base + offset++] == 1);
                break;
            case 60:
                byte aiParam = memory[base + offset++];
                if (!SceneManager.areScriptsEnabled()) {
                    running = false;
                    // Stepping back over both the operand and the opcode means the script never
                    // moves past opcode 60.
                    offset -= 2;
                    break;
                }
                // speedLevel is a countdown. Starting at 2, it drops to 1, 0 and -1 over three
                // calls, and the fourth call runs updateAi; since nothing here resets it, every
                // later call runs updateAi too.
                if (currentActor.speedLevel < 0) {
                    currentActor.updateAi(aiParam);
                } else {
                    currentActor.speedLevel--;
                }
                running = false;
                offset -= 2;
                break;
            case 4:
                currentActor.turnBy((byte) -1);
                break;
            case 5:
                currentActor.turnBy((byte) 0x01);
                break;
            case 6:
                currentActor.faceTowards(SceneManager.playerObject);
                break;
            case 7:
                currentActor.setFacing(memory[base + offset++]);
                break;
            case 57:
                // Waits as long as the scene's script state is nonzero.
                if (SceneManager.sceneScriptState!= 0) {
                    running = false;
                    offset--;
                }
                break;
            // Counter load.
            case 9:
                counter = memory[base + offset++];
                break;
            case 10:
                // Takes the low byte of the last value loaded by 0x17 or 0x18.
                counter = (byte) (value & 0xff);
                break;
            case 27:
                currentActor.useAltCheck = memory[base + offset++] == 0x01;
                break;
            case 0x1A:
                currentActor.setCollisionBoxToDefault();
                // Flag 0x04 marks that the actor has a collision box; 0x19 sets or clears the same
                // flag.
                currentActor.flags |= 0x04;
                break;
            case 0x20:
                // The single-operand form passes -1 as the second argument.
                currentActor.onBlocked((byte) (memory[base + offset++]), (byte) -1);
                // Returning here skips the write-back at the end, so the reset slot and offset
                // from stop() are kept.
                if (!this.active) {
                    return;
                }
                break;
            case 0x21:
                currentActor.onBlocked((byte) (memory[base + offset++]), (byte) (memory[base + offset++]));
                if (!this.active) {
                    return;
                }
                break;
            case 0x22: {
                byte first = memory[base + offset++];
                byte second = memory[base + offset++];
                // Opcodes 0x22 to 0x24 carry three, four and five operand bytes, but only the
                // first two reach onBlocked and the rest are skipped.
                offset++;
                currentActor.onBlocked(first, second);
                if (!this.active) {
                    return;
                }
                break;
            }
            case 0x23: {
                byte first = memory[base + offset++];
                byte second = memory[base + offset++];
                offset++;
                offset++;
                currentActor.onBlocked(first, second);
                if (!this.active) {
                    return;
                }
                break;
            }
            case 0x24: {
                byte first = memory[base + offset++];
                byte second = memory[base + offset++];
                offset++;
                offset++;
                offset++;
                currentActor.onBlocked(first, second);
                if (!this.active) {
                    return;
                }
                break;
            }
            // Relative jumps.
            case 8:
                // The displacement is signed and counted from the operand's own position. With the
                // operand at offset 10, a value of 5 continues at 15 and -3 at 7; a value of 0
                // makes the operand byte itself the next opcode.
                offset += memory[base + offset];
                break;
            case 0x0b:
                // With counter 3, the loop jumps back three times and then falls through, skipping
                // its operand.
                if (counter == 0) {
                    offset++;
                    break;
                }
                counter--;
                offset += memory[base + offset];
                break;
            case 0x10:
                // Flag 0x20 is the script's condition bit, set or cleared by 0x0C, 0x0D, 0x1e,
                // 0x36 and 0x37.
                if ((currentActor.flags & 0x20) == 0) {
                    offset++;
                    break;
                }
                offset += memory[base + offset];
                break;
            case 0x11:
                if ((currentActor.flags & 0x20) != 0) {
                    offset++;
                    break;
                }
                offset += memory[base + offset];
                break;
            case 0x12:
                // Jumps to the start of a slot relative to bias; the operand needs no skipping
                // because offset is reset.
                slot = (short) ((byte) (memory[base + offset] + bias) & 0xff);
                offset = 0;
                base = addressTable[slot];
                break;
            case 0x13:
                slot = (short) ((byte) (memory[base + offset++] + bias) & 0xff);
                // The offset is sign-extended without masking, so an operand above 127 gives a
                // negative offset.
                offset = (short) memory[base + offset];
                base = addressTable[slot];
                break;

            case 0x14:
                // Saves the caller's slot relative to bias together with the offset just past the
                // operand, so 0x15 resumes after the call.
                savedSlot = (byte) (slot - bias);
                slot = (short) ((byte) (memory[base + offset++] + bias) & 0xff);
                savedOffset = (byte) (offset & 0xff);
                offset = 0;
                savedCounter = counter;
                base = addressTable[slot];
                break;

            case 0x15:
                slot = (short) ((byte) (savedSlot + bias) & 0xff);
                offset = (short) (savedOffset & 0xff);
                counter = savedCounter;
                base = addressTable[slot];
                break;

            case 0x16:
                // Yields without stepping back, so the next execute starts at the following
                // opcode.
                running = false;
                break;
            // Load a value / a random value.
            case 0x17:
                value = readWord();
                break;
            case 0x18:
                short lower = readWord();
                short upper = readWord();
                // Bounds come as two big-endian words, lower first.
                value = (short) (GameUtils.randomInt(lower, upper) & 0xffff);
                break;

            // Bounding box opcodes
            case 0x19:
                short left = (short) memory[base + offset++];
                short top = (short) memory[base + offset++];
                short right = (short) memory[base + offset++];
                short bottom = (short) memory[base + offset++];
                currentActor.setBox(left, top, right, bottom);
                // A box with all four edges zero clears the collision flag; any other box sets it.
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    currentActor.flags &= ~0x04;
                } else {
                    currentActor.flags |= 0x04;
                }
                break;
			
                //Map transition
            case 28:
                byte xx = memory[base + offset++];
				byte yy = memory[base + offset++];
				byte xPos = memory[base + offset++];
				byte yPos = memory[base + offset++];
				byte zPos = memory[base + offset++];
				byte AA = memory[base + offset++];
				int map = xx & 0xff;
				// The high nibble of AA supplies bits 8 and up of the map number. For xx = 0x10
				// and AA = 0x23, map is 0x210 and AA becomes 3; since AA is sign-extended before
				// the shift, an AA of 0x80 or more also takes this branch.
				if (AA >>> 4 > 0) {
					map = ((AA & 0xff) >>> 4) << 8 | (xx & 0xff);
					AA &= 0x0f;
				}

				System.out.println("change map");
				// The transition happens only if requestMapChange accepts the same arguments.
				boolean goChange = SceneManager.requestMapChange(map, yy, xPos, yPos, zPos, AA, false, -1);
				if (goChange) {
					SceneManager.changeMap(map, yy, xPos, yPos, zPos, AA, false, -1);
				}
                break; 

                case 29:
                // Sets 0x40 and clears 0x02 before releasing the actor, then returns without
                // writing back its resume point.
                currentActor.flags |= 0x40;
                currentActor.flags &= ~0x02;
                SceneManager.releaseObject(currentActor);
                return;
                // Random chance sets or clears flag 0x20.
            case 0x1e:
                // The operand is a threshold against a random number from 0 to 0xff, so a larger
                // operand sets flag 0x20 more often.
                if (GameUtils.randomInt(0, 0xff) <= (memory[base + offset++] & 0xff)) {
                    currentActor.flags |= 0x20;
                } else {
                    currentActor.flags &= ~0x20;
                }
                break;
            // Waits until the player faces this actor from close by and presses the action key.
            case 0x30:
                if (SceneManager.areScriptsEnabled() && Input.isKeyPressed(0x100000)) {
                int proximityDistance = 6;
				int playerLeft = SceneManager.playerObject.posX + SceneManager.playerObject.boxLeft;
				int playerTop = SceneManager.playerObject.posY + SceneManager.playerObject.boxTop;
				int playerBoxWidth = SceneManager.playerObject.boxRight - SceneManager.playerObject.boxLeft;
				int playerBoxHeight = SceneManager.playerObject.boxBottom - SceneManager.playerObject.boxTop;
				int currentLeft = currentActor.posX + currentActor.boxLeft;
				int currentTop = currentActor.posY + currentActor.boxTop;
				int currentBoxWidth = currentActor.boxRight - currentActor.boxLeft;
				int currentBoxHeight = currentActor.boxBottom - currentActor.boxTop;
				boolean inProximity = false;
				// In mode 0 the boxes must overlap on one axis, and the player must face the actor
				// across the other axis with a gap of 0..5 pixels. For example, player left 40 and
				// actor left 20 with width 16 gives a gap of 4. Other modes only need a Manhattan
				// distance under 32.
				if (GameConfig.mode == 0) {
					if (playerTop < currentTop + currentBoxHeight && currentTop < playerTop + playerBoxHeight) {
						if (SceneManager.playerObject.getDirection() == 0x06) {
							int distance = playerLeft - (currentLeft + currentBoxWidth);
							if (distance >= 0 && distance < proximityDistance) {
								inProximity = true;
							}
						} else if (SceneManager.playerObject.getDirection() == 0x02) {
							int distance = currentLeft - (playerLeft + playerBoxWidth);
							if (distance >= 0 && distance < proximityDistance) {
								inProximity = true;
							}
						}
					} else if (playerLeft < currentLeft + currentBoxWidth && currentLeft < playerLeft + playerBoxWidth) {
						if (SceneManager.playerObject.getDirection() == 0x00) {
							int distance = playerTop - (currentTop + currentBoxHeight);
							if (distance >= 0 && distance < proximityDistance) {
								inProximity = true;
							}
						} else if (SceneManager.playerObject.getDirection() == 0x04) {
							int distance = currentTop - (playerTop + playerBoxHeight);
							if (distance >= 0 && distance < proximityDistance) {
								inProximity = true;
							}
						}
					}
				} else {
					int proximity = currentActor.manhattanDistTo(SceneManager.playerObject);
					if (proximity < 32) {
						inProximity = true;
					}
				}
                if(inProximity) {
                currentActor.faceTowards(SceneManager.playerObject);
				SceneManager.playerObject.checkDone();
				// Only a true checkDone on this actor leaves the switch and continues; every other
				// path falls through to the wait below.
				if (currentActor.checkDone()) {
					break;
				}
                }
                }
                // Without the key press or a finished interaction, the opcode repeats on the next
                // call.
                running = false;
                offset--;
                break; 
            case 0x31:
                SceneManager.playerObject.updateBehavior();
                break;
            // Marks the tiles covered by the actor's box on the collision map.
            case 0x32:
                int boxLeft = (currentActor.posX + currentActor.boxLeft) / GameConfig.tileSize;
                int boxTop = (currentActor.posY + currentActor.boxTop) / GameConfig.tileSize;
                // Box size is rounded up to whole tiles: with tileSize 16, a width of 20 covers 1
                // tile plus a remainder, so 2 tiles.
                int multiTile = (currentActor.boxRight - currentActor.boxLeft) / GameConfig.tileSize;
                int boxHeight = (currentActor.boxBottom - currentActor.boxTop) / GameConfig.tileSize;
                int remainderX = (currentActor.boxRight - currentActor.boxLeft) % GameConfig.tileSize;
                int remainderY = (currentActor.boxBottom - currentActor.boxTop) % GameConfig.tileSize;
                if (remainderX != 0) {
                    multiTile++;
                }
                if (remainderY != 0) {
                    boxHeight++;
                }
                SceneManager.fillCollision(currentActor.z_index, boxLeft, boxTop, multiTile, boxHeight, (byte) 0x01);
                break;
                // Same area, filled with -1.
            case 0x33:
                boxLeft = (currentActor.posX + currentActor.boxLeft) / GameConfig.tileSize;
                boxTop = (currentActor.posY + currentActor.boxTop) / GameConfig.tileSize;
                multiTile = (currentActor.boxRight - currentActor.boxLeft) / GameConfig.tileSize;
                boxHeight = (currentActor.boxBottom - currentActor.boxTop) / GameConfig.tileSize;
                remainderX = (currentActor.boxRight - currentActor.boxLeft) % GameConfig.tileSize;
                remainderY = (currentActor.boxBottom - currentActor.boxTop) % GameConfig.tileSize;
                if (remainderX != 0) {
                    multiTile++;
                }
                if (remainderY != 0) {
                    boxHeight++;
                }
                SceneManager.fillCollision(currentActor.z_index, boxLeft, boxTop, multiTile, boxHeight, (byte) -1);
                break;
            case 0x34:
                // Four operand bytes are stepped over before updateIdle runs.
                offset++;
                int x1 = 0;
                offset++;
                int y1 = 0;
                offset++;
                int x2 = 0;
                offset++;
                int y2 = 0;
                currentActor.updateIdle();
                break;
             // Sight radius & cone of vision
            case 0x35:
                currentActor.sightRadius = memory[base + offset++];
                break;
            case 0x36:
                // Flag 0x20 is set when the player stands within GameActor.baseWidth (12) tiles
                // on the side the actor faces.
                if (currentActor.isInFieldOfViewOf(SceneManager.playerObject, GameActor.baseWidth)) {
                    currentActor.flags |= 0x20;
                } else {
                    currentActor.flags &= ~0x20;
                }
                break;
            case 0x37:
                if (currentActor.hasLineOfSightTo(SceneManager.playerObject)) {
                    currentActor.flags |= 0x20;
                } else {
                    currentActor.flags &= ~0x20;
                }
                break;
         
            case 0x38:
                currentActor.flags |= 0x80;
                // Targets the player only when farther than two tiles in Manhattan distance, which
                // is 32 pixels when tileSize is 16.
                if (Math.abs(SceneManager.playerObject.posX - currentActor.posX) + Math.abs(SceneManager.playerObject.posY - currentActor.posY) < GameConfig.tileSize << 1) {
                    break;
                }
                currentActor.targetX = SceneManager.playerObject.posX;
                currentActor.targetY = SceneManager.playerObject.posY;
                break;
            case 0x3a:
                byte shake = memory[base + offset++];
                SceneManager.setShake(shake, true);
                break;
            // Z-offset.
            case 0x3b:
                currentActor.heightOffset = (memory[base + offset++]);
                System.out.println("setZoffset = " + currentActor.heightOffset);
                break;
            // Move to tile
            case 0x29:
                // The operands are tile numbers; halfTile is added only when tileSize is 16 or
                // more.
                int targetX = (memory[base + offset++]) * GameConfig.tileSize + ((GameConfig.tileSize < 16) ? 0 : GameConfig.halfTile);
                int targetY = (memory[base + offset++]) * GameConfig.tileSize + ((GameConfig.tileSize < 16) ? 0 : GameConfig.halfTile);
                currentActor.targetX = targetX;
                currentActor.targetY = targetY;
                // Clearing 0x100 lets opcode 0x2a wait until something sets it again.
                currentActor.flags &= ~0x100;
                currentActor.flags |= 0x80;
                break;
            case 0x2a:
                if ((currentActor.flags & 0x100)!=0)
                    break;
                running = false;
                offset--;
                break;
            case 0x2b:
                currentActor.saveTarget();
                break;
            case 0x2c:
                currentActor.restoreTarget();
                break;
            //Bitmask checks
            case 0x0C:
                currentActor.flags &= ~0x20;
                break;
            case 0x0D:
                currentActor.flags |= 0x20;
                break;
            case 0x0E:
                // 0x0E waits while flag 0x20 is set, and 0x0F waits while it is clear.
                if ((currentActor.flags & 0x20) == 0)
                    break;
                running = false;
                offset--;
                break;
            case 0x0F:
                if ((currentActor.flags & 0x20) != 0)
                    break;
                running = false;
                offset--;
                break;
            case 0x26:
                currentActor.variant = (byte) (memory[base + offset++]);
                break;
			case 0x27:
                // 0x27 waits until flag 0x200 is set, 0x28 waits while it is set, and 0x25 clears
                // it.
                if ((currentActor.flags & 0x200) != 0)
                break;
				running = false;
				offset--;
				break;
            case 0x28:
                if ((currentActor.flags & 0x200) != 0)
                {
                    running = false;
				offset--;
                
                }
                break;
            case 0x25:
                currentActor.flags &= ~0x200;
                break;

                default:
                System.out.println("Script: it's all gone wrong! " + memory[base + offset] + " " + opcode + " " + offset + " " + (int) (slot - bias));
                // An unknown opcode rewinds and halts, so every later call meets the same byte and
                // the script goes no further.
                offset--;
                running = false;

            }
        } while (running);

        // The slot is stored relative to bias, and the offset is truncated to a byte, so the
        // resume points within a slot range over 0..255.
        this.scriptIndex = (byte) (slot - bias & 0xff);
        this.resumeOffset = (byte) (offset & 0xff);
    }

    // Two successive 8-bit operands combined into one 16-bit value, high byte first.
    private static short readWord() {
        // Reads the static base and offset, so it is only valid inside execute.
        operandHigh = (short) (memory[base + offset++]);
        operandLow = (short) (memory[base + offset++]);
        return (short) ((operandHigh & 0xff) << 8 | operandLow & 0xff);
    }

    public final void stop() {
        // Leaves bias, counter and the saved return point untouched; begin() must be called before
        // the actor runs again.
        this.active = false;
        this.scriptIndex = 0x0;
		this.resumeOffset = 0x0;
    }
}
