/*
 * Runs one kind of scene object for every role: controlled characters, summoned effects,
 * projectiles, markers and buildings. The uid range and animId choose the role, not a subclass.
 * Each tick, updateActor acts by animId. For units with animId 0–3 other than the local player, it
 * first runs runAi and then moves actions along by frame. Many of those actions spawn effect
 * objects through SceneManager.spawnObject and set the effect's commander or rallyTarget back to
 * the caster. The effects then damage selectable units through GameScreen.performAttack in the
 * caster's name and remove themselves with reset, which calls resetPortrait to clear the per-unit
 * state. updateAi times enemy melee and ranged hits by frame, onBlocked sends requests through
 * GameScreen's connection, and draw, drawOverlay and drawIfOnScreen draw the selection, labels,
 * bars, markers and bubbles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import net.ByteBuffer;

/**
 * A single final class covers every scene object, and the code tells the roles apart at run time.
 * uid ranges mark neutral (0–999), building (5000–9999), attackable (10000–99999, with towers at
 * 50000–99998) and hostile (100000 and up). animId 0–3 marks a controllable character; any other
 * animId sends the unit to one of the effect branches in updateActor.
 */
public final class Unit extends GameActor {

    /**
     * Per-unit tick counter for timed effects and markers. updateActor increments it, and onHit
     * and reset set it back to 0. For example, a -4 marker is reset once ticks passes 10.
     * drawIfOnScreen also uses it to lift the floating marker, and draw blinks the -7 object with
     * it.
     */
    public int ticks = 0;
    /**
     * Cleared by onHit and reset. For the -2 and -3 markers, drawIfOnScreen draws an extra image
     * row and number style when it is true, and on the first tick it also draws a strip of
     * images[66] across the screen.
     */
    public boolean attacking = false;
    /**
     * drawOverlay uses it as the number of draw calls the health bar stays up once flashTimer is
     * started. flashTimer counts up from where it was set and returns to -1 after passing this
     * value. With the default 100, a bar started at 0 shows for 101 overlay calls.
     */
    public short sightRange = 100;
    /**
     * -1 means the counter is off. Any other value counts up once per updateActor and goes back to
     * -1 after passing 600. A counter set to 0 is therefore switched off on the 601st tick.
     */
    public int idleTimer2 = -1;
    /**
     * animId a tower spawns while it plays action 9. While it is positive, updateAi spawns three
     * of them per tick. It is set back to 0 when that action's frameEnd arrives, and resetPortrait
     * also clears it.
     */
    public short summonType = 0;
    /**
     * Half the side of the square around the tower where summons land. updateAi picks each
     * coordinate with GameUtils.randomInt(pos - spawnRadius, pos + spawnRadius). With radius 0,
     * every summon lands on the tower itself.
     */
    public short spawnRadius = 0;
    /**
     * 0 means the unit has no select action. A positive value makes checkDone send request 140,
     * where mode 1 writes byte 0 and any other mode writes byte 2. drawLabel draws frame
     * selectMode - 1 of animation 29. resetPortrait sets it back to 0.
     */
    public byte selectMode = 0;

    /**
     * While true, draw passes portraitData to animation.setAvatarFilter on every draw call, not
     * only once. resetPortrait clears the flag.
     */
    public boolean portraitDirty = false;
    /**
     * Twenty bytes given to the avatar filter. resetPortrait zeroes the existing array in place
     * instead of replacing it, so any reference to it elsewhere sees the zeroes.
     */
    public byte[] portraitData = new byte[20];

    /**
     * Set to null by resetPortrait when the unit is reset.
     */
    public DataBlock pathInfo = null;

    /**
     * When positive, it is the id drawEffect draws for attackable, non-highlighted units.
     * drawOverlay sets it and the two fields below to 0 once Input.getLastSecond() - effectStart
     * exceeds effectDuration.
     */
    public int effectTimer = 0;
    /**
     * Second count compared with Input.getLastSecond(). With effectStart 100 and effectDuration 5,
     * the effect is cleared on the first overlay call where getLastSecond returns 106 or more.
     */
    public int effectStart = 0;
    public short effectDuration = 0;

    /**
     * Unit that a spawned effect keeps hitting. applyAction sets it on the objects spawned for
     * skills 201, 205, 207 and 408. The branches for animId 15, 11 and 137 attack it on set frames
     * and skip their hits while it is null.
     */
    public GameActor rallyTarget = null;
    /**
     * Anchor for the animId 16 effect spawned by action 22 of animId 1. That effect copies this
     * unit's position every tick until its 600-tick life ends.
     */
    public GameActor followTarget2 = null;

    // speech bubble above the unit
    private byte messageTimer = 0;
    /**
     * Pixel width of the widest wrapped message line, as measureText computes it, stored as a
     * short. drawOverlay adds 4 to it to get the bubble width.
     */
    private short messageWidth = 0;
    /**
     * Wrapped lines of the current bubble. showMessage sets it together with messageTimer, so it
     * is non-null whenever drawOverlay finds messageTimer above 0.
     */
    private String[] messageLines = null;

    /**
     * Second text line drawn above the name, only for animId 0–3 units and only when it is not
     * empty.
     */
    public String subtitle = null;
    /**
     * Text searched for "/v". The digit after it chooses the column of the class icon drawn in
     * drawLabel.
     */
    public String levelTag = null;

    /**
     * Line a neutral unit (uid 0–999) says from time to time. updateChat does nothing while it is
     * null or empty.
     */
    public String chatText = null;
    /**
     * Frame count at which updateChat next shows chatText. 0 means no time has been chosen yet, so
     * the first call after a reset picks a fresh delay.
     */
    public int nextChatTick = 0;
    /**
     * runAi state. 0 idles or walks home, 1 approaches an attackable target and 2 runs the attack
     * combo. resetPortrait sets it back to 0.
     */
    public byte orderPhase = 0;
    /**
     * updateAiPhase state. 1 seeks a target, 2 attacks and 3 waits for full health. 0 matches no
     * case, so that method does nothing until something sets it to 1.
     */
    public byte aiPhase = 0;
    /**
     * Set by the first status update (reply 11, code 2) the unit receives; nothing reads it.
     */
    public boolean statusKnown = false;
    /**
     * GameScreen.applySkill turns skill 106 into a knockdown when the attacker's value is 31.
     * Nothing sets it, so it stays 0 and skill 106 stays a flinch.
     */
    public byte motionType = 0;

    /**
     * Decides whether a tap on this unit goes on to the caller's normal handling. It returns true
     * for animId 0–3 units and for plain targets. It returns false while a dialog is open, or
     * after a select-mode unit has been targeted and its request sent.
     */
    public final boolean checkDone() {
        // For animId 0–3 units, the local player is stopped. It goes back to action 0 only if
        // still alive, but movement is zeroed either way.
        if (isHighlighted()) {
            if (SceneManager.playerObject.isAlive()) {
                SceneManager.playerObject.setAction(0, false);
            }
            SceneManager.playerObject.moveInDirection(0);
        } else {
            // Any dialogState other than 0 blocks targeting of non-character units entirely.
            // GameScreen.targetActor stays as it was.
            if (GameScreen.dialogState != 0) {
                return false;
            }
            // Select-mode units also store their uid in sceneParam and send the select request
            // through flush, which sends nothing while GameScreen's timer runs.
            if (selectMode > 0) {
                GameScreen.targetActor = this;
                GameScreen.sceneParam = uid;
                flush();
                return false;
            }
            // Plain units only become the target. draw then shows the selection ring under them.
            GameScreen.targetActor = this;
        }
        return true;
    }

    /**
     * Per-tick update. For animId 0–3 units other than the local player, runAi runs first. Next,
     * the generic actions 2–11 are moved along, then the skill actions for that animId. Every
     * other animId takes one effect branch chosen by animId. Neutral units then update their chat,
     * and every unit ages its message bubble. The ring and brackets for the targeted unit are
     * drawn separately in draw.
     */
    public final void updateActor() {
        // isPaused in this class always returns false, so this early exit never fires here.
        if (isPaused()) {
            return;
        }
        super.updateActor();
        // Counts only while the timer is on. For example, a value of 0 reaches 601 after 601 ticks
        // and turns itself off.
        if (idleTimer2 != -1) {
            idleTimer2++;
            if (idleTimer2 > 600) {
                idleTimer2 = -1;
            }
        }
        // The local player is left out, so its actions are not moved along here. Only other animId
        // 0–3 units get AI and the action transitions below.
        if (SceneManager.playerObject != this && isHighlighted()) {
            runAi();
            // Actions 0 and 1 are left alone. Every finished action below ends by returning to 0,
            // or to a follow-up action.
            if (actionId != 0 && actionId != 1) {
                if (actionId == 2) {
                    if (!frameEnd) {
                        // Testing frameTimer == 0 limits the spawn to the first tick of frame 1,
                        // so one object appears per play even if the frame lasts several ticks.
                        if (frameIndex == 1 && frameTimer == 0) {
                            SceneManager.spawnObject(-1, -1, 138, (short) 0, getDirection(), (short) 16, 0, posX, posY);
                        }
                    } else if (hasPendingTarget()) {
                        sightRadius = 8;
                        setAction(1, false);
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 3) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 4) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 5) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 6) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 7 || actionId == 8) {
                    // Actions 7 and 8 follow the jump phase: phases 1 and 3 show 7, phase 2 or 4
                    // and above show 8. When the unit lands (phase 0), it goes to 10 only if
                    // health is below 0; health of exactly 0 goes back to 0.
                    if (getJumpPhase() == 1 || getJumpPhase() == 3) {
                        setAction(7, false);
                    } else if (getJumpPhase() == 2 || getJumpPhase() >= 4) {
                        setAction(8, false);
                    } else if (getJumpPhase() == 0) {
                        // The test is strictly negative health, so a unit at 0 health lands into
                        // action 0 rather than action 10.
                        if (health < 0) {
                            setAction(10, false);
                        } else {
                            setAction(0, false);
                        }
                    }
                } else if (actionId == 10) {
                    if (frameEnd) {
                        // finishDeath runs when action 10 plays out. The method's own code decides
                        // what happens to the unit afterwards.
                        finishDeath();
                    }
                } else if (actionId == 9) {
                    if (frameEnd) {
                    }
                } else if (actionId == 11 && frameEnd) {
                    setAction(0, false);
                }
            }
            // animId 0 skills. Four of the branches test SceneManager.playerObject.actionId
            // instead of this unit's, and they come before this unit's own checks for 15 and up.
            // So while the local player is in action 25, 28, 26 or 22, this unit's later branches
            // such as 15 or 16 are not reached.
            if (animId == 0) {
                if (actionId == 14) {
                    if (frameEnd) {
                        setAction(0, false);
                    } else if (frameIndex == 1) {
                        // This branch has no frameTimer test, so one effect is spawned on every
                        // tick that frame 1 lasts. Each effect gets a push of 4096 and is credited
                        // to this unit.
                        Unit effect = (Unit) SceneManager.spawnObject(-1, -1, -8, (short) -1, getDirection(), (short) 8, 0, posX, posY);
                        if (effect != null) {
                            effect.moveInDirection(4096);
                            effect.commander = this;
                        }
                    }
                } else if (SceneManager.playerObject.actionId == 25) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (SceneManager.playerObject.actionId == 28) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (SceneManager.playerObject.actionId == 26) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (SceneManager.playerObject.actionId == 22) {
                    if (frameEnd) {
                        setAction(0, false);
                    } else if (frameIndex == 1 && frameTimer == 0) {
                        // Scans the shared object table from slot 1, leaving slot 0 out. Every
                        // active slot is cast to Unit, so the table is expected to hold only
                        // Units.
                        for (int i = 1; i < SceneManager.maxObjects; i++) {
                            if (SceneManager.objects[i].active) {
                                Unit other = (Unit) SceneManager.objects[i];
                                // Units within dxTo 55 and dyTo 16 start following this unit in
                                // state 3. The test is a flat box rather than a radius.
                                if (other.isSelectable() && dxTo(other) < 55 && dyTo(other) < 16) {
                                    other.setFollowTarget(this);
                                    other.changeState((byte) 3);
                                }
                            }
                        }
                    }
                } else if (actionId == 15) {
                    if (frameEnd) {
                        setAction(0, false);
                    } else if (frameIndex == 1) {
                        // The caster moves during frame 1 and stops at frame 6. On the first tick
                        // of frame 6, it spawns effect 14 slightly below itself, shakes the screen
                        // and hits every selectable unit within 50 with code 101.
                        moveInDirection(3072);
                    } else if (frameIndex == 6) {
                        moveInDirection(0);
                        if (frameTimer == 0) {
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 14, (short) 0, getDirection(), (short) 16, 0, posX, posY + 4);
                            if (effect != null) {
                                effect.commander = this;
                            }
                            SceneManager.setShake(8, true);
                            for (int i = 1; i < SceneManager.maxObjects; i++) {
                                if (SceneManager.objects[i].active) {
                                    Unit other = (Unit) SceneManager.objects[i];
                                    if (other.isSelectable() && isWithinRangeOf(other, 50)) {
                                        GameScreen.performAttack(this, other, 101);
                                    }
                                }
                            }
                        }
                    }
                } else if (actionId == 16) {
                    if (frameEnd) {
                        setAction(0, false);
                    } else if (frameIndex == 3) {
                        int dy = 0;
                        // Facing 2 or 6 raises the spawn point by 10. Every other facing spawns at
                        // the unit's position.
                        if (getDirection() == 6 || getDirection() == 2) {
                            dy = -10;
                        }
                        Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 13, (short) 0, getDirection(), (short) 16, 0, posX + 0, posY + dy);
                        if (effect != null) {
                            effect.commander = this;
                        }
                    }
                } else if (actionId == 24) {
                    if (frameEnd) {
                        setAction(0, false);
                    } else if (frameIndex == 1) {
                        Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 157, (short) 0, getDirection(), (short) 16, 0, posX, posY);
                        if (effect != null) {
                            effect.commander = this;
                        }
                    }
                } else if (actionId == 23) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 17) {
                    if (frameEnd) {
                        setAction(0, false);
                    } else if (frameIndex == 8 && frameTimer == 0) {
                        Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 7, (short) 0, 0, (short) -32752, 0, posX, posY + 3);
                        if (effect != null) {
                            effect.commander = this;
                        }
                        SceneManager.setShake(8, true);
                    }
                } else if (actionId == 18) {
                    if (frameEnd) {
                        setAction(0, false);
                    } else {
                        // The spawn point sits 70 ahead for facing 2 and 70 behind (-70) for
                        // facing 6. Other facings use 0.
                        int dx = 0;
                        if (getDirection() == 2) {
                            dx = 70;
                        } else if (getDirection() == 6) {
                            dx = -70;
                        }
                        // No frameTimer test here, so an effect 5 appears on every tick of frames
                        // 5 and 8. On frame 10, every tick hits units inside the 100×25 collision
                        // box with code 102.
                        if (frameIndex == 5 || frameIndex == 8) {
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 5, (short) 0, getDirection(), (short) -32752, 0, posX + dx, posY);
                            if (effect != null) {
                                effect.commander = this;
                            }
                        }
                        if (frameIndex == 10) {
                            for (int i = 1; i < SceneManager.maxObjects; i++) {
                                if (SceneManager.objects[i].active) {
                                    Unit other = (Unit) SceneManager.objects[i];
                                    if (other.isSelectable() && isBlockingCollision(other, 100, 25, 0, 0)) {
                                        GameScreen.performAttack(this, other, 102);
                                    }
                                }
                            }
                        }
                    }
                } else if (actionId == 21) {
                    if (frameEnd) {
                        // Action 21 goes on to 19 rather than 0, and the action 19 branch then
                        // ends in 0.
                        setAction(19, false);
                    } else if (frameIndex == 1 && frameTimer == 0) {
                        // The offset has the opposite sign to action 18's: facing 2 places the
                        // object 15 to the left, 40 above the unit.
                        int dx = 0;
                        if (getDirection() == 2) {
                            dx = -15;
                        } else if (getDirection() == 6) {
                            dx = 15;
                        }
                        SceneManager.spawnObject(-1, -1, 40, (short) 0, 0, (short) -32752, 0, posX + dx, posY - 40);
                    }
                } else if (actionId == 19) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 20) {
                    if (frameEnd) {
                        setAction(0, false);
                    } else if (SceneManager.playerObject.frameIndex == 5 && (SceneManager.playerObject.frameTimer & 1) == 0) {
                        int lx = GameUtils.randomInt(posX - 120, posX + 120);
                        int ly = GameUtils.randomInt(posY - 120, posY + 120);
                        Unit left = (Unit) SceneManager.spawnObject(-1, -1, 10, (short) 0, getDirection(), (short) 16, 0, posX - 20, posY);
                        if (left != null) {
                            left.commander = this;
                        }
                        Unit right = (Unit) SceneManager.spawnObject(-1, -1, 10, (short) 0, getDirection(), (short) 16, 0, posX + 20, posY);
                        if (right != null) {
                            right.commander = this;
                        }
                        Unit random = (Unit) SceneManager.spawnObject(-1, -1, 10, (short) 0, getDirection(), (short) 16, 0, lx, ly);
                        if (random != null) {
                            random.commander = this;
                        }
                    }
                }
            }
            // In animId 1, every odd action listed (13, 15, 17, 21, 23, 27, 29, 31, 33, 35)
            // switches straight to the next action on the next tick. Only the second action of
            // each pair holds the timing and spawns.
            if (animId == 1) {
                // Hand-off action: it is replaced right away, so its frames never play here.
                if (actionId == 13) {
                    setAction(14, false);
                } else if (actionId == 14) {
                    if (!frameEnd) {
                        if (frameIndex == 1 && frameTimer == 0) {
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, -10, (short) -1, getDirection(), (short) 8, 0, posX, posY);
                            if (effect != null) {
                                effect.commander = this;
                                effect.applyDirectionVelocity(getDirection(), 4096);
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 15) {
                    setAction(16, false);
                } else if (actionId == 16) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 17) {
                    setAction(18, false);
                } else if (actionId == 18) {
                    if (!frameEnd) {
                        // Frames 1, 2, 4 and 5 each spawn effect 17 on every tick of the frame, at
                        // heights 0, -20, +20 and +10. Frame 3 spawns nothing.
                        if (frameIndex == 1 || frameIndex == 2 || frameIndex == 4 || frameIndex == 5) {
                            int dy = 0;
                            if (frameIndex == 2) {
                                dy = -20;
                            } else if (frameIndex == 4) {
                                dy = 20;
                            } else if (frameIndex == 5) {
                                dy = 10;
                            }
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 17, (short) 0, getDirection(), (short) 16, 0, posX + 0, posY + dy);
                            if (effect != null) {
                                effect.commander = this;
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 20) {
                    if (!frameEnd) {
                        if (frameIndex == 1) {
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 12, (short) 0, getDirection(), (short) 8, 0, posX, posY);
                            if (effect != null) {
                                effect.commander = this;
                                effect.applyDirectionVelocity(getDirection(), 4096);
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 21) {
                    setAction(22, false);
                } else if (actionId == 22) {
                    // This action ends on the local player's frameEnd, not this unit's. Only the
                    // spawn is timed by this unit's frameIndex.
                    if (!SceneManager.playerObject.frameEnd) {
                        if (frameIndex == 1 && frameTimer == 0) {
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 16, (short) 0, 0, (short) 16, 0, posX, posY);
                            if (effect != null) {
                                effect.followTarget2 = this;
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 23) {
                    setAction(24, false);
                } else if (actionId == 27) {
                    setAction(28, false);
                } else if (actionId == 28) {
                    if (!SceneManager.playerObject.frameEnd) {
                        // From frame 2 on, a 102 effect is spawned on every tick at a random point
                        // within ±100, until the local player's action ends.
                        if (frameIndex > 1) {
                            int lx = GameUtils.randomInt(posX - 100, posX + 100);
                            int ly = GameUtils.randomInt(posY - 100, posY + 100);
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 102, (short) 1, getDirection(), (short) 16, 0, lx, ly);
                            if (effect != null) {
                                effect.commander = this;
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 29) {
                    setAction(30, false);
                } else if (actionId == 30) {
                    if (SceneManager.playerObject.frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 31) {
                    setAction(32, false);
                } else if (actionId == 32) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 33) {
                    setAction(34, false);
                } else if (actionId == 34) {
                    if (!frameEnd) {
                        if (frameIndex == 1 && frameTimer == 0) {
                            // The effect is spawned with the local player's facing, but its
                            // velocity is applied along this unit's facing.
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, -11, (short) -1, SceneManager.playerObject.getDirection(), (short) 8, 0, posX, posY);
                            if (effect != null) {
                                effect.commander = this;
                                effect.applyDirectionVelocity(getDirection(), 4096);
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 35) {
                    setAction(36, false);
                } else if (actionId == 36) {
                    if (!frameEnd) {
                        // Even frames spawn three 137 effects per tick. The left one takes this
                        // unit's facing, and the other two take the local player's facing.
                        if ((frameIndex & 1) == 0) {
                            int lx = GameUtils.randomInt(posX - 100, posX + 100);
                            int ly = GameUtils.randomInt(posY - 100, posY + 100);
                            Unit left = (Unit) SceneManager.spawnObject(-1, -1, 137, (short) 0, getDirection(), (short) 16, 0, posX - 20, posY);
                            if (left != null) {
                                left.commander = this;
                            }
                            Unit right = (Unit) SceneManager.spawnObject(-1, -1, 137, (short) 0, SceneManager.playerObject.getDirection(), (short) 16, 0, posX + 20, posY);
                            if (right != null) {
                                right.commander = this;
                            }
                            Unit random = (Unit) SceneManager.spawnObject(-1, -1, 137, (short) 0, SceneManager.playerObject.getDirection(), (short) 16, 0, lx, ly);
                            if (random != null) {
                                random.commander = this;
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 37) {
                    if (!frameEnd) {
                        if (frameIndex == 2) {
                            for (int i = 1; i < SceneManager.maxObjects; i++) {
                                if (SceneManager.objects[i].active) {
                                    Unit other = (Unit) SceneManager.objects[i];
                                    if (other.isSelectable() && isFrontBlocked(other, 73, 15, 45)) {
                                        // Precedence makes this (direction + 4) & 7, which turns
                                        // the target toward the attacker. For example, facing 2
                                        // gives 6, and facing 6 gives 10 & 7 = 2.
                                        SceneManager.objects[i].setFacing(getDirection() + 4 & 7);
                                        GameScreen.performAttack(this, other, 221);
                                    }
                                }
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 38) {
                    if (!frameEnd) {
                        // Frames 1–3 lunge and hit units in the 65-deep front area on every tick.
                        // On later frames, the local player's movement is zeroed when the local
                        // player is at frame 4.
                        if (frameIndex != 1 && frameIndex != 2 && frameIndex != 3) {
                            if (SceneManager.playerObject.frameIndex == 4) {
                                SceneManager.playerObject.moveInDirection(0);
                            }
                        } else {
                            if (frameIndex == 1) {
                                Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 157, (short) 0, getDirection(), (short) 16, 0, posX, posY);
                                if (effect != null) {
                                    effect.moveInDirection(4864);
                                }
                                // Effect 157 and the caster get the same push of 4864, so the
                                // trail moves along with the lunge.
                                moveInDirection(4864);
                            }
                            for (int i = 1; i < SceneManager.maxObjects; i++) {
                                if (SceneManager.objects[i].active) {
                                    Unit other = (Unit) SceneManager.objects[i];
                                    if (other.isSelectable() && isFrontBlocked(other, 65, 15, 45)) {
                                        SceneManager.objects[i].setFacing(getDirection() + 4 & 7);
                                        GameScreen.performAttack(this, other, 211);
                                    }
                                }
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                }
            } else if (animId == 3) {
                // animId 3 has empty branches for actions 12, 16, 26 and 33. Those actions are not
                // moved along or ended here.
                if (actionId == 12) {
                } else if (actionId == 13) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 24) {
                    setAction(25, false);
                } else if (actionId == 25) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 14) {
                    setAction(15, false);
                } else if (actionId == 15) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 16) {
                } else if (actionId == 17) {
                    if (!frameEnd) {
                        if (frameIndex == 1 && frameTimer == 0) {
                            // The offset starts at 60, so every facing except 6 places the object
                            // 60 to the right. Facing 6 places it 60 to the left.
                            int dx = 60;
                            if (getDirection() == 6) {
                                dx = -60;
                            } else if (getDirection() == 2) {
                                dx = 60;
                            }
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 35, (short) 0, getDirection(), (short) -32752, 0, posX + dx, posY);
                            if (effect != null) {
                                effect.commander = this;
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 32) {
                    // Effect 185 is spawned on every tick of frame 1. The -12 projectile is
                    // launched on every tick of frame 9 and credited to this unit.
                    if (!frameEnd) {
                        if (frameIndex == 1) {
                            SceneManager.spawnObject(-1, -1, 185, (short) 0, getDirection(), (short) 8, 0, posX, posY);
                        } else if (frameIndex == 9) {
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, -12, (short) -1, getDirection(), (short) 8, 0, posX, posY);
                            if (effect != null) {
                                effect.commander = this;
                                effect.applyDirectionVelocity(getDirection(), 4096);
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 26) {
                } else if (actionId == 27) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 33) {
                } else if (actionId == 34) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 18) {
                    setAction(19, false);
                } else if (actionId == 19) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 20) {
                    setAction(21, false);
                } else if (actionId == 21) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 22) {
                    setAction(23, false);
                } else if (actionId == 23) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 28) {
                    if (!frameEnd) {
                        if (frameIndex == 2) {
                            for (int i = 1; i < SceneManager.maxObjects; i++) {
                                if (SceneManager.objects[i].active) {
                                    Unit other = (Unit) SceneManager.objects[i];
                                    if (other.isSelectable() && isFrontBlocked(other, 73, 15, 45)) {
                                        SceneManager.objects[i].setFacing(getDirection() + 4 & 7);
                                        GameScreen.performAttack(this, other, 407);
                                    }
                                }
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 29) {
                    if (!frameEnd) {
                        // Frame 0 does nothing. Frames 1–3 lunge and hit with code 410, and later
                        // frames stop the local player's movement at frame 4.
                        if (frameIndex != 0) {
                            if (frameIndex != 1 && frameIndex != 2 && frameIndex != 3) {
                                if (SceneManager.playerObject.frameIndex == 4) {
                                    SceneManager.playerObject.moveInDirection(0);
                                }
                            } else {
                                if (frameIndex == 1) {
                                    Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 157, (short) 0, getDirection(), (short) 16, 0, posX, posY);
                                    if (effect != null) {
                                        effect.moveInDirection(4864);
                                    }
                                    moveInDirection(4864);
                                }
                                for (int i = 1; i < SceneManager.maxObjects; i++) {
                                    if (SceneManager.objects[i].active) {
                                        Unit other = (Unit) SceneManager.objects[i];
                                        if (other.isSelectable() && isFrontBlocked(other, 65, 15, 45)) {
                                            SceneManager.objects[i].setFacing(getDirection() + 4 & 7);
                                            GameScreen.performAttack(this, other, 410);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // When the action ends, the local player's movement is also zeroed, not
                        // this unit's.
                        SceneManager.playerObject.moveInDirection(0);
                        setAction(0, false);
                    }
                }
            } else if (animId == 2) {
                // animId 2 skills. Several of them look at the local player's frame timing to
                // decide when to hit.
                if (actionId == 16) {
                    if (!frameEnd) {
                        int dx = 40;
                        if (getDirection() == 6) {
                            dx = -40;
                        } else if (getDirection() == 2) {
                            dx = 40;
                        }
                        // On every tick of frames 11, 14 and 17, a 22 projectile is spawned 40
                        // ahead (40 behind for facing 6) and the screen shakes. Each projectile
                        // gets a push of 4096.
                        if (frameIndex == 11 || frameIndex == 14 || frameIndex == 17) {
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 22, (short) 0, getDirection(), (short) 0, 0, posX + dx, posY + 0);
                            if (effect != null) {
                                effect.moveInDirection(4096);
                                effect.commander = this;
                            }
                            SceneManager.setShake(8, true);
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 15) {
                    if (!frameEnd) {
                        int dx = 40;
                        if (getDirection() == 6) {
                            dx = -40;
                        } else if (getDirection() == 2) {
                            dx = 40;
                        }
                        if (frameIndex == 11 || frameIndex == 14 || frameIndex == 17) {
                            Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 24, (short) 0, getDirection(), (short) 0, 0, posX + dx, posY + 0);
                            if (effect != null) {
                                effect.moveInDirection(4096);
                                effect.commander = this;
                            }
                            SceneManager.setShake(8, true);
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 17) {
                    if (!frameEnd) {
                        // Frames 3, 6, 9 and 12 step back with 1536 and hit everything in a
                        // 320-deep front area. All other frames zero the backward motion.
                        if (frameIndex != 3 && frameIndex != 6 && frameIndex != 9 && frameIndex != 12) {
                            moveOpposite(0);
                        } else {
                            moveOpposite(1536);
                            for (int i = 1; i < SceneManager.maxObjects; i++) {
                                if (SceneManager.objects[i].active) {
                                    Unit other = (Unit) SceneManager.objects[i];
                                    if (other.isSelectable() && isFrontBlocked(other, 320, 25, 45)) {
                                        SceneManager.objects[i].setFacing(getDirection() + 4 & 7);
                                        GameScreen.performAttack(this, other, 301);
                                    }
                                }
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 19) {
                    // Action 19 goes on to 14, which then ends in 0. Effect 28 is spawned once, on
                    // the first tick of frame 1.
                    if (frameEnd) {
                        setAction(14, false);
                    } else if (frameIndex == 1 && frameTimer == 0) {
                        SceneManager.spawnObject(-1, -1, 28, (short) 0, getDirection(), (short) -32752, 0, posX - 2, posY - 6);
                    }
                } else if (actionId == 14) {
                    if (frameEnd) {
                        setAction(0, false);
                    }
                } else if (actionId == 12) {
                    if (!frameEnd) {
                        if (frameIndex == 3) {
                            // First tick of frame 3: effect 21 is placed 140 ahead and 25 up for
                            // facings 2 and 6. On later ticks, units in a 320-wide box are hit
                            // only when the local player's frameTimer is odd.
                            if (frameTimer == 0) {
                                int x = 0;
                                int y = 0;
                                if (getDirection() == 6) {
                                    x = -140;
                                    y = -25;
                                } else if (getDirection() == 2) {
                                    x = 140;
                                    y = -25;
                                }
                                SceneManager.spawnObject(-1, -1, 21, (short) 0, getDirection(), (short) -32752, 0, posX + x, posY + y);
                            } else {
                                // This return leaves updateActor itself, so on these ticks the
                                // chat update and the bubble timer at the end are skipped as well.
                                if ((SceneManager.playerObject.frameTimer & 1) == 0) {
                                    return;
                                }
                                for (int i = 1; i < SceneManager.maxObjects; i++) {
                                    if (SceneManager.objects[i].active) {
                                        Unit other = (Unit) SceneManager.objects[i];
                                        if (other.isSelectable() && isBlockingCollision(other, 320, 25, 0, 0)) {
                                            SceneManager.objects[i].setFacing(getDirection() + 4 & 7);
                                            GameScreen.performAttack(this, other, 305);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 13) {
                    if (!frameEnd) {
                        // Builds a row of 27 effects 40 above the caster. Frame 2 spawns 26 on
                        // tick 0 and a 27 at 15 on tick 4. Frame 3 adds one at 45, and frame 5
                        // adds one at 75 on tick 0 and one at 105 on tick 4. Offsets are negative
                        // for facing 6, and for facings other than 2 and 6 the 27s land on the
                        // caster.
                        int x = 0;
                        int y = 0;
                        if (getDirection() == 6 || getDirection() == 2) {
                            x = 0;
                            y = -40;
                        }
                        Unit follow;
                        if (frameIndex == 2) {
                            if (frameTimer == 0) {
                                if (getDirection() == 6 || getDirection() == 2) {
                                    y = -40;
                                }
                                SceneManager.spawnObject(-1, -1, 26, (short) 0, getDirection(), (short) 0, 0, posX + 0, posY + y);
                            } else if (frameTimer == 4) {
                                if (getDirection() == 6) {
                                    x = -15;
                                    y = -40;
                                } else if (getDirection() == 2) {
                                    x = 15;
                                    y = -40;
                                }
                                if (frameTimer == 4) {
                                    follow = (Unit) SceneManager.spawnObject(-1, -1, 27, (short) 0, getDirection(), (short) 0, 0, posX + x, posY + y);
                                    if (follow != null) {
                                        follow.commander = this;
                                    }
                                }
                            }
                        } else if (frameIndex == 3) {
                            if (frameTimer == 0) {
                                if (getDirection() == 6) {
                                    x = -45;
                                    y = -40;
                                } else if (getDirection() == 2) {
                                    x = 45;
                                    y = -40;
                                }
                                follow = (Unit) SceneManager.spawnObject(-1, -1, 27, (short) 0, getDirection(), (short) 0, 0, posX + x, posY + y);
                                if (follow != null) {
                                    follow.commander = this;
                                }
                            }
                        } else if (frameIndex == 5) {
                            if (frameTimer == 0) {
                                if (getDirection() == 6) {
                                    x = -75;
                                    y = -40;
                                } else if (getDirection() == 2) {
                                    x = 75;
                                    y = -40;
                                }
                                follow = (Unit) SceneManager.spawnObject(-1, -1, 27, (short) 0, getDirection(), (short) 0, 0, posX + x, posY + y);
                                if (follow != null) {
                                    follow.commander = this;
                                }
                            } else if (frameTimer == 4) {
                                if (getDirection() == 6) {
                                    x = -105;
                                    y = -40;
                                } else if (getDirection() == 2) {
                                    x = 105;
                                    y = -40;
                                }
                                follow = (Unit) SceneManager.spawnObject(-1, -1, 27, (short) 0, getDirection(), (short) 0, 0, posX + x, posY + y);
                                if (follow != null) {
                                    follow.commander = this;
                                }
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 18) {
                    if (!frameEnd) {
                        if (frameIndex != 3 && frameIndex != 4 && frameIndex != 8 && frameIndex != 9 && frameIndex != 13 && frameIndex != 14 && frameIndex != 18 && frameIndex != 19 && frameIndex != 23 && frameIndex != 24 && frameIndex != 27 && frameIndex != 28 && frameIndex != 30 && frameIndex != 31 && frameIndex != 36 && frameIndex == 37) {
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 20) {
                    if (!frameEnd) {
                        if (frameIndex == 2) {
                            for (int i = 1; i < SceneManager.maxObjects; i++) {
                                if (SceneManager.objects[i].active) {
                                    Unit other = (Unit) SceneManager.objects[i];
                                    if (other.isSelectable() && isFrontBlocked(other, 73, 15, 45)) {
                                        SceneManager.objects[i].setFacing(getDirection() + 4 & 7);
                                        GameScreen.performAttack(this, other, 318);
                                    }
                                }
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                } else if (actionId == 21) {
                    if (!frameEnd) {
                        if (frameIndex != 1 && frameIndex != 2 && frameIndex != 3) {
                            if (SceneManager.playerObject.frameIndex == 4) {
                                SceneManager.playerObject.moveInDirection(0);
                            }
                        } else {
                            if (frameIndex == 1) {
                                Unit effect = (Unit) SceneManager.spawnObject(-1, -1, 157, (short) 0, getDirection(), (short) 16, 0, posX, posY);
                                if (effect != null) {
                                    effect.moveInDirection(4864);
                                }
                                moveInDirection(4864);
                            }
                            for (int i = 1; i < SceneManager.maxObjects; i++) {
                                if (SceneManager.objects[i].active) {
                                    Unit other = (Unit) SceneManager.objects[i];
                                    if (other.isSelectable() && isFrontBlocked(other, 65, 15, 45)) {
                                        SceneManager.objects[i].setFacing(getDirection() + 4 & 7);
                                        GameScreen.performAttack(this, other, 315);
                                    }
                                }
                            }
                        }
                    } else {
                        setAction(0, false);
                    }
                }
            }
        } else if (animId == -2 || animId == -3 || animId == -5 || animId == -6) {
            // Markers -2, -3, -5 and -6 stay for 7 updates. The counter reaches 8 on the eighth
            // call, and reset runs then.
            ticks++;
            if (ticks > 7) {
                reset();
            }
        } else if (animId == -4) {
            // The -4 marker is reset on the eleventh update, so it lives three ticks longer than
            // the other markers.
            ticks++;
            if (ticks > 10) {
                reset();
            }
        } else if (animId == -7) {
            // Reset on the 101st update. draw starts blinking this object once ticks passes 80.
            ticks++;
            if (ticks > 100) {
                reset();
            }
            if (inRangeOf(SceneManager.playerObject, 1)) {
            }
        } else if (animId == 138) {
            if (frameEnd) {
                reset();
            }
        } else if (animId == 100 || animId == 52 || animId == 94 || animId == 99 || animId == 63 || animId == 43 || animId == 39 || animId == 37 || animId == 36 || animId == 21 || animId == 28 || animId == 26 || animId == 25 || animId == 40 || animId == 34 || animId == 139 || animId == 157 || animId == 181 || animId == 185) {
            // One-shot animations in this list play once and remove themselves when they end.
            if (frameEnd) {
                reset();
            }
        } else if (animId == -8) {
            ticks++;
            // A 4 trail object is spawned on every tick the projectile is alive.
            SceneManager.spawnObject(-1, -1, 4, (short) 0, getDirection(), (short) 0, 0, posX, posY);
            Unit nearest = findNearestTarget(16);
            // Hits the nearest target within 16 on every tick for 10 ticks, skipping units that
            // GameScreen.hasSkillTarget reports. Bit 0x4000 of flags also ends it early.
            if (nearest != null && !GameScreen.hasSkillTarget(nearest.uid)) {
                nearest.setFacing(getDirection() + 4 & 7);
                // Damage is credited to the commander that spawned the effect, not to this effect
                // object. The other effect branches do the same.
                GameScreen.performAttack(this.commander, nearest, 104);
            }
            if (ticks > 10 || (flags & 0x4000) != 0) {
                reset();
            }
        } else if (animId == 4) {
            if (frameEnd) {
                reset();
            }
        } else if (animId == 14) {
            if (frameEnd) {
                reset();
            }
        } else if (animId == 13) {
            // The speed falls from 6144 to 0 forward over ticks 1–7, then rises from 1024 to 6144
            // backward over ticks 8–13, so the object goes out and comes back. On tick 14, it
            // stops and resets.
            ticks++;
            if (ticks == 1) {
                moveInDirection(6144);
            } else if (ticks == 2) {
                moveInDirection(5120);
            } else if (ticks == 3) {
                moveInDirection(4096);
            } else if (ticks == 4) {
                moveInDirection(3072);
            } else if (ticks == 5) {
                moveInDirection(2048);
            } else if (ticks == 6) {
                moveInDirection(1024);
            } else if (ticks == 7) {
                moveInDirection(0);
            } else if (ticks == 8) {
                moveOpposite(1024);
            } else if (ticks == 9) {
                moveOpposite(2048);
            } else if (ticks == 10) {
                moveOpposite(3072);
            } else if (ticks == 11) {
                moveOpposite(4096);
            } else if (ticks == 12) {
                moveOpposite(5120);
            } else if (ticks == 13) {
                moveOpposite(6144);
            } else {
                moveInDirection(0);
                reset();
            }
            // Hits on ticks 1, 4, 7, 10 and 13. On tick 14, reset has already set ticks to 0, so
            // no hit fires.
            if (ticks % 3 == 1) {
                for (int i = 1; i < SceneManager.maxObjects; i++) {
                    if (SceneManager.objects[i].active) {
                        Unit other = (Unit) SceneManager.objects[i];
                        if (other.isSelectable() && isWithinRangeOf(other, 30)) {
                            other.setFacing(getDirection() + 4 & 7);
                            GameScreen.performAttack(this.commander, other, 100);
                        }
                    }
                }
            }
        } else if (animId == 7) {
            if (frameEnd) {
                reset();
            } else if ((frameIndex & 1) == 0) {
                for (int i = 1; i < SceneManager.maxObjects; i++) {
                    if (SceneManager.objects[i].active) {
                        Unit other = (Unit) SceneManager.objects[i];
                        if (other.isSelectable() && isWithinRangeOf(other, 70)) {
                            GameScreen.performAttack(this.commander, other, 105);
                        }
                    }
                }
            }
        } else if (animId == 5) {
            if (frameEnd) {
                reset();
            }
        } else if (animId == 10) {
            if (frameEnd) {
                reset();
            } else if (frameIndex == 1) {
                for (int i = 1; i < SceneManager.maxObjects; i++) {
                    if (SceneManager.objects[i].active) {
                        Unit other = (Unit) SceneManager.objects[i];
                        if (other.isSelectable() && isWithinRangeOf(other, 60)) {
                            GameScreen.performAttack(this.commander, other, 120);
                        }
                    }
                }
            }
        } else if (animId == -10) {
            ticks++;
            // Every other tick (2, 4, 6, 8, 10) shakes the screen, drops a 14 object and hits the
            // nearest unit within 21 with code 200. That gives at most five hits before the reset
            // on tick 11.
            if ((ticks & 1) == 0) {
                SceneManager.setShake(8, true);
                SceneManager.spawnObject(-1, -1, 14, (short) 0, getDirection(), (short) 0, 0, posX, posY);
                Unit nearest = findNearestTarget(21);
                if (nearest != null) {
                    nearest.setFacing(getDirection() + 4 & 7);
                    GameScreen.performAttack(this.commander, nearest, 200);
                }
            }
            // Bit 0x4000 of flags also ends the effect early, with no hit on that tick unless it
            // was an even tick.
            if (ticks > 10) {
                reset();
            } else if ((flags & 0x4000) != 0) {
                reset();
            }
        } else if (animId == 14) {
            if (frameEnd) {
                reset();
            }
        } else if (animId == 12) {
            ticks++;
            // Hits the nearest unit within 16 on every tick, with no hasSkillTarget check, until
            // tick 11 or until flag 0x4000 is set.
            Unit nearest = findNearestTarget(16);
            if (nearest != null) {
                nearest.setFacing(getDirection() + 4 & 7);
                GameScreen.performAttack(this.commander, nearest, 204);
            }
            if (ticks > 10 || (flags & 0x4000) != 0) {
                reset();
            }
        } else if (animId == 16) {
            // Lives 600 ticks. While followTarget2 is set, it is moved onto that unit every tick.
            ticks++;
            if (ticks > 600) {
                reset();
            }
            if (followTarget2 != null) {
                setPosX(followTarget2.posX);
                setPosY(followTarget2.posY);
            }
        } else if (animId == 17) {
            if (frameEnd) {
                reset();
            } else if (frameIndex == 4 || frameIndex == 5) {
                for (int i = 1; i < SceneManager.maxObjects; i++) {
                    if (SceneManager.objects[i].active) {
                        Unit other = (Unit) SceneManager.objects[i];
                        if (other.isSelectable() && isWithinRangeOf(other, 50)) {
                            GameScreen.performAttack(this.commander, other, 202);
                        }
                    }
                }
            }
        } else if (animId == 15) {
            if (frameEnd) {
                reset();
            } else if (frameIndex % 4 == 0 && rallyTarget != null) {
                // Frames 0, 4, 8 and so on hit rallyTarget with code 201, once per tick of each
                // such frame. It does nothing while rallyTarget is null.
                GameScreen.performAttack(this.commander, rallyTarget, 201);
            }
        } else if (animId == 102) {
            if (frameEnd) {
                reset();
            } else if (frameIndex > 2) {
                for (int i = 1; i < SceneManager.maxObjects; i++) {
                    if (SceneManager.objects[i].active) {
                        Unit other = (Unit) SceneManager.objects[i];
                        if (other.isSelectable() && isWithinRangeOf(other, 80)) {
                            GameScreen.performAttack(this.commander, other, 206);
                        }
                    }
                }
            }
        } else if (animId == 11) {
            if (frameEnd) {
                reset();
            } else if (frameIndex > 5 && frameIndex < 20 && frameIndex % 3 == 0 && rallyTarget != null) {
                // Frames 6, 9, 12, 15 and 18 hit rallyTarget with code 205.
                GameScreen.performAttack(this.commander, rallyTarget, 205);
            }
        } else if (animId == -11) {
            ticks++;
            if ((ticks & 1) == 0) {
                SceneManager.setShake(8, true);
                SceneManager.spawnObject(-1, -1, 137, (short) 0, getDirection(), (short) 0, 0, posX, posY);
                Unit nearest = findNearestTarget(21);
                if (nearest != null) {
                    nearest.setFacing(getDirection() + 4 & 7);
                    GameScreen.performAttack(this.commander, nearest, 208);
                }
            }
            if (ticks > 10) {
                reset();
            } else if ((flags & 0x4000) != 0) {
                reset();
            }
        } else if (animId == 137) {
            if (frameEnd) {
                reset();
            } else if (frameIndex == 2 || frameIndex == 3 || frameIndex == 4) {
                // GameScreen.battleState2 chooses the mode. With 207, only frame 3 hits
                // rallyTarget, since it is the only one of frames 2–4 divisible by 3. With 209,
                // frames 2–4 hit everything within 60. Any other value does nothing.
                if (GameScreen.battleState2 == 207) {
                    if (frameIndex % 3 == 0 && rallyTarget != null) {
                        GameScreen.performAttack(this.commander, rallyTarget, 207);
                    }
                } else if (GameScreen.battleState2 == 209) {
                    for (int i = 1; i < SceneManager.maxObjects; i++) {
                        if (SceneManager.objects[i].active) {
                            Unit other = (Unit) SceneManager.objects[i];
                            if (other.isSelectable() && isWithinRangeOf(other, 60)) {
                                GameScreen.performAttack(this.commander, other, 209);
                            }
                        }
                    }
                }
            }
        } else if (animId == 38) {
            if (frameEnd) {
                reset();
            }
        } else if (animId == 35) {
            if (frameEnd) {
                reset();
            } else if (frameIndex % 4 == 1) {
                // Frames 1, 5, 9 and so on hit units inside a 35×20 box. Units whose jump height
                // is 30 or more pass over it.
                for (int i = 1; i < SceneManager.maxObjects; i++) {
                    if (SceneManager.objects[i].active) {
                        Unit other = (Unit) SceneManager.objects[i];
                        if (other.isSelectable() && inBoxOf(other, 35, 20) && other.getJumpHeight() < 30) {
                            GameScreen.performAttack(this.commander, other, 404);
                        }
                    }
                }
            }
        } else if (animId == -12) {
            ticks++;
            // A 185 trail object (short parameter 1) is dropped every tick. Targets are chosen
            // like the -8 projectile's, skipping units that GameScreen.hasSkillTarget reports.
            SceneManager.spawnObject(-1, -1, 185, (short) 1, getDirection(), (short) 0, 0, posX, posY);
            Unit nearest = findNearestTarget(16);
            if (nearest != null && !GameScreen.hasSkillTarget(nearest.uid)) {
                nearest.setFacing(getDirection() + 4 & 7);
                GameScreen.performAttack(this.commander, nearest, 405);
            }
            if (ticks > 10 || (flags & 0x4000) != 0) {
                reset();
            }
        } else if (animId == 22 || animId == 24) {
            // Projectiles 22 and 24 hit the nearest unit within 20 once, with code 300 for 22 and
            // 304 for 24. They then stop and reset, so each hits at most one unit.
            Unit nearest = findNearestTarget(20);
            if (nearest != null) {
                nearest.setFacing(getDirection() + 4 & 7);
                GameScreen.performAttack(this.commander, nearest, animId == 22 ? 300 : 304);
                applyDirectionVelocity(getDirection(), 0);
                reset();
            }
            if ((flags & 0x4000) != 0) {
                applyDirectionVelocity(getDirection(), 0);
                reset();
            }
        } else if (animId == 27) {
            if (frameEnd) {
                reset();
            } else if (frameIndex == 5 || frameIndex == 6 || frameIndex == 7 || frameIndex == 8) {
                // This scan starts at slot 0, unlike the slot-1 scans above, so slot 0 can be hit
                // too.
                for (int i = 0; i < SceneManager.maxObjects; i++) {
                    if (SceneManager.objects[i].active) {
                        Unit other = (Unit) SceneManager.objects[i];
                        if (other.isSelectable() && isWithinRangeOf(other, 60)) {
                            GameScreen.performAttack(this.commander, other, 306);
                        }
                    }
                }
            }
        } else if (animId == 41) {
            // Moves at 1536 every tick and stops at the first hostile (uid 100000 and up) within
            // 8, scanning from slot 0.
            applyDirectionVelocity(getDirection(), 1536);
            for (int i = 0; i < SceneManager.maxObjects; i++) {
                if (SceneManager.objects[i].active) {
                    Unit other = (Unit) SceneManager.objects[i];
                    if (other.isHostile() && isWithinRangeOf(other, 8)) {
                        if (other.uid == SceneManager.playerObject.uid) {
                            // A hit on the local player goes through monsterAttack with the
                            // commander as attacker. Any other hostile goes through
                            // resolveUnitHit.
                            GameScreen.monsterAttack((Unit) this.commander);
                        } else {
                            GameScreen.resolveUnitHit((Unit) this.commander, other);
                        }
                        // reset runs before break, so the projectile is gone after its first hit
                        // even if more targets are in range.
                        reset();
                        break;
                    }
                }
            }
            // The flag 0x4000 exit here resets without zeroing velocity first, like 195. The 112
            // and 90 branches below zero it before resetting.
            if ((flags & 0x4000) != 0) {
                reset();
            }
        } else if (animId == 195) {
            applyDirectionVelocity(getDirection(), 1536);
            for (int i = 0; i < SceneManager.maxObjects; i++) {
                if (SceneManager.objects[i].active) {
                    Unit other = (Unit) SceneManager.objects[i];
                    if (other.isHostile() && isWithinRangeOf(other, 8)) {
                        if (other.uid == SceneManager.playerObject.uid) {
                            GameScreen.monsterAttack((Unit) this.commander);
                        } else {
                            GameScreen.resolveUnitHit((Unit) this.commander, other);
                        }
                        reset();
                        break;
                    }
                }
            }
            if ((flags & 0x4000) != 0) {
                reset();
            }
        } else if (animId == 112) {
            applyDirectionVelocity(getDirection(), 1536);
            for (int i = 0; i < SceneManager.maxObjects; i++) {
                if (SceneManager.objects[i].active) {
                    Unit other = (Unit) SceneManager.objects[i];
                    if (other.isHostile() && isWithinRangeOf(other, 8)) {
                        if (other.uid == SceneManager.playerObject.uid) {
                            GameScreen.monsterAttack((Unit) this.commander);
                        } else {
                            GameScreen.resolveUnitHit((Unit) this.commander, other);
                        }
                        reset();
                        break;
                    }
                }
            }
            if ((flags & 0x4000) != 0) {
                // The 112 and 90 branches set velocity to 0 before resetting when flag 0x4000 ends
                // them.
                applyDirectionVelocity(getDirection(), 0);
                reset();
            }
        } else if (animId == 90) {
            applyDirectionVelocity(getDirection(), 1536);
            for (int i = 0; i < SceneManager.maxObjects; i++) {
                if (SceneManager.objects[i].active) {
                    Unit other = (Unit) SceneManager.objects[i];
                    if (other.isHostile() && isWithinRangeOf(other, 8)) {
                        if (other.uid == SceneManager.playerObject.uid) {
                            GameScreen.monsterAttack((Unit) this.commander);
                        } else {
                            GameScreen.resolveUnitHit((Unit) this.commander, other);
                        }
                        reset();
                        break;
                    }
                }
            }
            if ((flags & 0x4000) != 0) {
                applyDirectionVelocity(getDirection(), 0);
                reset();
            }
        } else if (animId == 98) {
            // Removed when action 1 finishes playing. Other actions do nothing here.
            if (actionId == 1 && frameEnd) {
                reset();
            }
        } else if (animId == 133) {
            // When action 2 ends, the object goes to action 1 and looks up the current map. Only
            // the first matching pair is used.
            if (actionId == 2 && frameEnd) {
                setAction(1, false);
                short spawnId = -1;
                // table of (map number, spawn id) pairs
                for (int i = 0; i < GameConfig2.mapSpawnTable.length; i += 2) {
                    if (GameConfig2.mapSpawnTable[i] == SceneManager.mapNumber) {
                        spawnId = GameConfig2.mapSpawnTable[i + 1];
                        // Marks the pair as used. Pair index is i >> 1, so the entry at i = 4 sets
                        // mapSpawnUsed[2].
                        GameConfig2.mapSpawnUsed[i >> 1] = true;
                        break;
                    }
                }
                if (spawnId != -1) {
                    // Spawns a -7 object 8 below, passing the table's spawn id as the short
                    // parameter. Maps not in the table spawn nothing.
                    SceneManager.spawnObject(-1, -1, -7, spawnId, 0, (short) 0, 0, posX, posY + 8);
                }
            }
        } else if (animId == 95) {
            // Pinned to its commander's position each tick. With a null commander, it stays where
            // it is.
            Unit owner = (Unit) commander;
            if (owner != null) {
                setPosX(owner.posX);
                setPosY(owner.posY);
            }
        } else if (animId == 161 && frameEnd) {
            // On frameEnd, action 1 goes on to 2 and action 3 goes back to 0. Other actions are
            // left as they are.
            if (actionId == 1) {
                setAction(2, false);
            } else if (actionId == 3) {
                setAction(0, false);
            }
        }
        // Only neutral ids (0–999) ever call updateChat, so chatText on any other unit is never
        // shown by this code.
        if (isNeutralType()) {
            updateChat();
        }
        // temporary messages vanish after 50 ticks, persistent ones stay at 100
        if (messageTimer > 0) {
            messageTimer++;
            // Temporary bubbles start at 1 and are cleared when the timer reaches 51. Persistent
            // ones start at 100, climb to 101 and are held at 100 every tick, so they stay until
            // showMessage or resetPortrait changes them.
            if (messageTimer > 100) {
                messageTimer = 100;
            } else if (messageTimer > 50) {
                messageTimer = 0;
            }
        }
    }

    /**
     * Always false for this class. It is final, so no subclass can change that.
     */
    public final boolean isPaused() {
        return false;
    }

    /**
     * True for uid 10000–99999, which includes the tower range 50000–99998.
     */
    public final boolean canAttack() {
        return uid >= 10000 && uid < 100000;
    }

    /**
     * A unit counts as alive if either the percentage field or raw health is positive. For
     * example, a unit with hpPercent 0 but health 3 is alive.
     */
    public final boolean isAlive() {
        return (hpPercent > 0) || (health > 0);
    }

    /**
     * Attackable ids are selectable unless locked (state bit 0 or 1). Hostile ids are selectable
     * unless marked (bit 4). Neutral, building and other ids never are, so effects skip them.
     */
    public final boolean isSelectable() {
        if (canAttack()) return !isLocked();
        return isHostile() && !isMarked();
    }

    /**
     * data is used only by action 5. Actions 2–4 act only once no selectable unit is left;
     * otherwise action 4 shows a tip and 2 and 3 do nothing.
     */
    public final void onBlocked(byte action, byte data) {
        if (action == 0) {
            // Only an idle unit (action 0) starts action 2. Any other action ignores the call.
            if (actionId == 0) { setAction(2, false); } return;
        } else if (action == 1) {
            // Sends request 152 with this uid, freezes the local player in action 0 and starts
            // GameScreen's wait timer.
            ByteBuffer buf = GameScreen.createRequest(152);
            buf.writeInt(uid);
            GameScreen.connection.flush();
            SceneManager.playerObject.setAction(0, true);
            SceneManager.playerObject.moveInDirection(0);
            GameScreen.startTimer();
        } else if (action == 2) {
            if (GameScreen.noActiveEntities()) {
                // changeMap is called only when noActiveEntities reports no remaining monsters.
                // The unit then resets itself.
                SceneManager.changeMap(4, 2, 32, 24, 2, 0, false, 0);
                reset();
            }
        } else if (action == 3) {
            if (GameScreen.noActiveEntities()) {
                setBox((short)-16, (short)-16, (short)16, (short)0);
                reset();
            }
        } else if (action == 4) {
            if (GameScreen.noActiveEntities()) {
                // The cooldown flag follows the result of the monster check: true when none
                // remain, false when the tip is shown.
                setCooldown(true);
            } else {
                GameScreen.addTip("\u602a\u7269\u6ca1\u6709\u5168\u90e8\u6b7b\u4ea1");
                setCooldown(false);
            }
        } else if (action == 5) {
            // Stores data as the castle index before the state and screen change, so screen 54 can
            // read it.
            BagScreen.castleIndex = data;
            GameScreen.setState((byte)1);
            BagScreen.changeScreen((byte)54);
            // The key that ran the building's script must not press screen 54's 功能 button too.
            Input.clearInput();
        } else if (action == 6) {
            // Ignored during a map transition. No request is sent and no slot is recorded.
            if (SceneManager.isTransitioning()) return;
            // Request 157 is sent only when copyMapId is set. Otherwise the uid goes through
            // GameScreen.sendRequest.
            if (GameScreen.copyMapId != -1) {
                ByteBuffer buf = GameScreen.createRequest(157);
                buf.writeInt(uid);
                GameScreen.connection.flush(); GameScreen.startTimer();
                // Records the current map in the first free (-1) slot, unless it is already
                // listed. For example, {12,-1,-1} stays the same on map 12 and becomes {12,7,-1}
                // on map 7. A full array that lacks the map stores nothing.
                for (int i = 0; i < GameScreen.copyMapSlots.length; i++) {
                    if (GameScreen.copyMapSlots[i] == -1) {
                        GameScreen.copyMapSlots[i] = (short)SceneManager.mapNumber; break;
                    } else if (GameScreen.copyMapSlots[i] == SceneManager.mapNumber) {
                        break;
                    }
                }
            } else { GameScreen.sendRequest(uid); }
        } else if (action == 7) {
            // Request 154 carries only the byte 1, not the uid. The local player is then stopped
            // like in action 1.
            ByteBuffer buf = GameScreen.createRequest(154);
            buf.writeByte(1);
            GameScreen.connection.flush(); GameScreen.startTimer();
            SceneManager.playerObject.setAction(0, true);
            SceneManager.playerObject.moveInDirection(0);
        }
    }

    /**
     * Only animId 0–3 units react: they stop moving, and go back to action 0 if still alive.
     */
    public final void updateBehavior() {
        if (isHighlighted()) {
            moveInDirection(0);
            if (isAlive()) {
                setAction(0, false);
            }
        }
    }

    /**
     * Sets up the unit's shadow, resets its tick state and adjusts the draw height for certain
     * animIds.
     */
    public final void onHit() {
        ticks = 0;
        attacking = false;
        // These animIds draw 30 higher, and 107, 63 and 106 draw 120 lower. All others keep their
        // heightOffset.
        if (animId == 96 || animId == 26 || animId == 22 || animId == 24) {
            heightOffset = -30;
        } else if (animId == 107 || animId == 63 || animId == 106) {
            heightOffset = 120;
        }

        // The shadow image is loaded once into images[7] and then shared by every unit. The -7
        // object also draws it directly in draw.
        if (GameScreen.images[7] == null) {
            GameScreen.images[7] = ResourceLoader.loadImage("shadow_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
        }
        // Only attackable, animId 0–3 or neutral units get the shadow. Effects and buildings go
        // without.
        if (canAttack() || isHighlighted() || isNeutralType()) {
            setImage(GameScreen.images[7], 0x99000000);
            // Towers remember this position as home. updateAi walks them back to it whenever they
            // are moved away.
            if (isTowerType()) {
                homeX = (short)posX;
                homeY = (short)posY;
            }
        }
        // The -7 object gets a fixed 16×24 box, from (-8,-20) to (8,4).
        if (animId == -7) {
            bounds[0] = -8;
            bounds[1] = -20;
            bounds[2] = 8;
            bounds[3] = 4;
        }
    }

    /**
     * super.reset runs first, then this class's fields are cleared. Effects call it to remove
     * themselves once their work is done.
     */
    public final void reset() {
        super.reset();
        ticks = 0;
        attacking = false;
        // -1 hides the health bar until something starts flashTimer again.
        flashTimer = -1;
        resetPortrait();
    }

    /**
     * Draws the selection ring and brackets when this unit is GameScreen.targetActor. After the
     * base draw, it adds the -7 shadow object or the ground effect on tile 12.
     */
    public final void draw(Graphics g) {
        // The filter is set again on every draw call while the flag stays set.
        if (portraitDirty) {
            animation.setAvatarFilter(portraitData);
        }
        if (GameScreen.targetActor == this) {
            int x = getScreenX();
            int y = getScreenY();
            // Selection ring
            int i = Input.frameCount;
            // The ring frame cycles 0, 1, 2, 1 because 3 is mapped to 1. That picks source rows 0,
            // 18, 36, 18 of the 35×18 strip.
            int topFrame = i & 3;
            GameScreen.drawClippedImage(g, GameScreen.images[77], x - 17, y - 9, 0, 18 * (topFrame == 3 ? 1 : topFrame), 35, 18);

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Corner brackets blink
            if ((Input.frameCount & 3) < 2) {
                // Brackets show on two of every four frames. The clip is reset before each plain
                // drawImage because drawRotatedRegion may leave a different clip.
                Input.drawRotatedRegion(g, GameScreen.images[94], 0, 0, 33, 23, 1, x - 16, y - 25 - 23, 20);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(GameScreen.images[93], x + 25, y - 16, 20);
                g.drawImage(GameScreen.images[94], x - 16, y + 20, 20);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                Input.drawRotatedRegion(g, GameScreen.images[93], 0, 0, 23, 33, 2, x - 25 - 23, y - 16, 20);
            }
        }
        super.draw(g);
        if (animId == -7) {
            // blinks during the last ticks
            if (ticks > 80 && (ticks & 1) == 0) return;

            int x = getScreenX();
            int y = getScreenY();
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Draws images[7] centred on the unit instead of drawing further detail.
            GameScreen.drawClippedImage(g, GameScreen.images[7], x - (GameScreen.images[7].getWidth() >> 1), y - (GameScreen.images[7].getHeight() >> 1), 0, 0, GameScreen.images[7].getWidth(), GameScreen.images[7].getHeight());
            return;
        }
        // Standing on a tile whose collision value is 12 adds animation 180 under animId 0–3 and
        // attackable units.
        if ((isHighlighted() || canAttack()) && SceneManager.getCollision(0, posX / GameConfig.tileSize, posY / GameConfig.tileSize) == 12) {
            int frame = Input.frameCount % 4;
            // Frames 0–3 are used for idle or walking animId 0–3 units, and 4–7 for everything
            // else. For example, frameCount 10 gives frame 2, or 6.
            if (!isHighlighted() || actionId != 0 && actionId != 1) {
                frame += 4;
            }
            SceneManager.animations[180].drawFrame(g, frame, getScreenX(), getScreenY(), false, false);
        }
    }

    /**
     * Draws in this order: name label, health bar, buff or effect icons, then the message bubble.
     * The health bar's timer advances inside this method.
     */
    public final void drawOverlay(Graphics g) {
        if (isHighlighted()) drawLabel(g);
        // flashTimer advances once per overlay call, not per update, so the bar's life is counted
        // in draw calls.
        if ((isHighlighted() || canAttack()) && flashTimer != -1) {
            flashTimer++;
            if (flashTimer > sightRange) flashTimer = -1;
            drawHealthBar(g);
        }
        // animId 0–3 units show every buff bit. Attackable units instead show the single
        // effectTimer id until its time runs out.
        if (isHighlighted()) drawEffects(g);
        else if (canAttack() && effectTimer > 0) {
            drawEffect(g, effectTimer);
            if (Input.getLastSecond() - effectStart > effectDuration) {
                effectTimer = 0; effectStart = 0; effectDuration = 0;
            }
        }
        // Message bubble
        if (messageTimer > 0) {
            // messageLines is always set when messageTimer is positive, because showMessage sets
            // both together.
            int count = messageLines.length;
            int x = getScreenX();
            int y = getScreenY() - 38 - 5;
            // Two pixels of padding on each side of the widest line.
            int w = messageWidth + 4;
            int h = (GameUtils.fontHeight + 2) * count;
            // The bubble sits 43 pixels above the unit plus its own height. For example, two lines
            // with a 12-pixel font give h = 28 and top = screenY - 71, centred horizontally.
            y -= h;
            x -= w >> 1;
            drawFrame(g, x, y, w, h);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < count; i++) {
                BagScreen.drawRichText(g, messageLines[i], x + 2, y + 1, GameUtils.fontHeight + 2, 0);
                y += GameUtils.fontHeight + 2;
            }
        }
    }

    /**
     * Adds neutral labels, the floating number markers and the line from the 162 object to its
     * target on top of the base drawing.
     */
    public final void drawIfOnScreen(Graphics g) {
        super.drawIfOnScreen(g);
        if (isNeutralType()) drawLabel(g);
        if (animId == -2 || animId == -3 || animId == -4 || animId == -5 || animId == -6) {
            // floating marker rises over the first ticks
            int offset = 32;
            // The marker rises quickly and then slows: ticks 0–7 give offsets 32, 36, 40, 43, 46,
            // 49, 51 and 53. After that it gains one pixel per tick, so tick 10 gives 56.
            if (ticks == 1) offset += 4;
            else if (ticks == 2) offset += 8;
            else if (ticks == 3) offset += 11;
            else if (ticks == 4) offset += 14;
            else if (ticks == 5) offset += 17;
            else if (ticks == 6) offset += 19;
            else if (ticks == 7) offset += 21;
            else if (ticks > 7) offset += 21 + 1 * (ticks - 7);
            // Positions come from camera-relative world coordinates, not getScreenX/Y as in draw.
            int x = posX - SceneManager.getCameraX();
            int y = posY - SceneManager.getCameraY() - offset;
            // Markers -4, -5 and -6 draw rows 12, 24 and 36 of the 63-wide strip in images[64]. -2
            // and -3 draw a number from actionId and variant.
            if (animId == -4) GameScreen.drawClippedImage(g, GameScreen.images[64], x - 31, y - 12, 0, 12, 63, 12);
            else if (animId == -5) GameScreen.drawClippedImage(g, GameScreen.images[64], x - 31, y - 12, 0, 24, 63, 12);
            else if (animId == -6) { GameScreen.drawClippedImage(g, GameScreen.images[64], x - 31, y - 12, 0, 36, 63, 12); }
            else {
                // With attacking set, the marker draws row 0 of images[64] 25 pixels higher and
                // uses number style 1.
                if (attacking) {
                    GameScreen.drawClippedImage(g, GameScreen.images[64], x - 31, y - 37, 0, 0, 63, 12);
                    GameScreen.drawNumber(g, x, y, actionId, variant, 1);
                    if (ticks == 1) {
                        // Enough 16-pixel tiles to reach past the right edge. A 240-pixel screen
                        // gives 240 / 16 + 1 = 16 tiles, covering 256 pixels.
                        int width = GameConfig.screenWidth / 16 + 1;
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        for (int i = 0; i < width; i++) {
                            g.drawImage(GameScreen.images[66], i * 16, y + 16, 20);
                        }
                    }
                } else {
                    GameScreen.drawNumber(g, x, y, actionId, variant, 0);
                }
            }
        } else if (animId == 162 && (actionId == 2 || actionId == 3)) {
            // In actions 2 and 3, a jagged line runs from 15 above the target to a point 111 above
            // this object.
            int x = posX - SceneManager.getCameraX();
            int y = posY - SceneManager.getCameraY() - 111;
            if (target != null) {
                GameUtils.drawJaggedLine(g, target.posX - SceneManager.getCameraX(), target.posY - SceneManager.getCameraY() - 15, x, y, 0, 0, 10);
            }
        }
    }

    // Draws the name, title, class icon and select-mode icon
    private void drawLabel(Graphics g) {
        // Units with no label draw neither a name nor a select-mode icon.
        if (label == null) return;
        // The label baseline sits 38 pixels plus one text line above the unit's screen position.
        int height = 38 + GameUtils.fontHeight;
        int x = getScreenX();
        int y = getScreenY() - height;
        int textColor = 0xFFFFFF;
        boolean show;
        // Colour priority: local player, then marked, then units with the highlight bit, then
        // neutral ids. Everyone else is shown only when GameConfig2.showPlayerNames is set.
        if (SceneManager.playerObject == this) {
            textColor = 0x03E709;
            show = true;
        } else if (isHighlighted() && isMarked()) {
            textColor = 0xFFFF00;
            show = true;
        } else if (isHighlighted() && isHighlightedCheck()) {
            textColor = 0xBEFF33;
            show = true;
        } else if (isNeutralType()) {
            textColor = 0x00FFFF;
            show = true;
        } else {
            show = GameConfig2.showPlayerNames;
        }
        String name = label;
        if (isHighlighted() && levelTag != null) {
            levelTag.indexOf("/");
        }
        // The select-mode icon is drawn even when show is false, so hidden names still show their
        // icon.
        if (selectMode > 0) {
            SceneManager.animations[29].drawFrame(g, selectMode - 1, x, y, false, false);
        }
        if (show) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, name, x, y, 17, 0, textColor, 0);
            int idx;
            // "/v" followed by a digit selects the class icon
            if (isHighlighted() && levelTag != null && (idx = levelTag.indexOf("/v")) >= 0 && GameScreen.images[86] != null) {
                // The icon is placed against the left end of the centred name. For a 40-pixel
                // name, x - 20 - 17 is its left edge.
                int text = GameUtils.font.stringWidth(name);
                GameScreen.drawClippedImage(g, GameScreen.images[86], x - (text >> 1) - 17, y + (GameUtils.fontHeight - 11 >> 1), 0, 0, 14, 11);
                int char1 = 0;
                // The digit after "/v" picks a 6-pixel column of images[9]. A missing or non-digit
                // character throws, is caught and gives column 0.
                try {
                    char1 = Integer.parseInt(String.valueOf(levelTag.charAt(idx + 2)));
                } catch (Exception e) {}
                GameScreen.drawClippedImage(g, GameScreen.images[9], x - (text >> 1) - 17 + 11, y + (GameUtils.fontHeight - 11 >> 1) + 11 - 6, 6 * char1, 0, 6, 7);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
            // The subtitle goes one text line above the name, in the same colour.
            if (isHighlighted() && subtitle != null && !subtitle.equals("")) {
                GameUtils.drawTextWithShadow(g, subtitle, x, y - GameUtils.fontHeight + 1, 17, 0, textColor, 0);
            }
        }
    }

    /**
     * Draws a 15×2 bar 45 pixels above the unit, or 120 above for animId 162.
     */
    private void drawHealthBar(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int y = 45;
        if (animId == 162) y = 120;
        int x = getScreenX();
        y = getScreenY() - y;
        // Red bar background
        g.setColor(0xFF0000);
        g.fillRect(x - 8, y, 15, 2);
        // Green bar (HP fraction)
        int hp = this == SceneManager.playerObject ? health * 15 / maxHealth : hpPercent;
        g.setColor(0x00FF00);
        g.fillRect(x - 8, y, hp, 2);
        // White border
        g.setColor(0xFFFFFF);
        g.drawRect(x - 8, y, 15, 2);
    }

    /**
     * Towers stay on their home tile and summon during action 9. Other units run the base AI
     * first, then land their attacks on set frames of actions 2, 3 and 4.
     */
    public final void updateAi(byte state) {
        if (isTowerType()) {
            // A tower moved off its recorded home walks back. It starts walking only if it was
            // idle.
            if (posX != homeX || posY != homeY) {
                setTarget(homeX, homeY);
                if (actionId == 0) {
                    setAction(1, false);
                }
            }
            // Flag 0x100 is consumed here. If the tower is walking, it stops.
            if ((flags & 0x100) != 0) {
                flags &= ~0x100;
                if (actionId == 1) {
                    setAction(0, false);
                }
            }
            // Any non-walking action ends in 0 when it finishes. Action 9 also clears summonType
            // at that point.
            if (actionId != 1) {
                if (actionId == 9) {
                    if (frameEnd) {
                        setAction(0, false);
                        summonType = 0;
                    }
                    // Three summons per tick, each at its own random point in the square. The
                    // return also skips the final return below, which ends tower handling either
                    // way.
                    if (summonType > 0) {
                        int lx = GameUtils.randomInt(posX - spawnRadius, posX + spawnRadius);
                        int ly = GameUtils.randomInt(posY - spawnRadius, posY + spawnRadius);
                        SceneManager.spawnObject(-1, -1, summonType, (short) 0, getDirection(), (short) -30704, 0, lx, ly);
                        lx = GameUtils.randomInt(posX - spawnRadius, posX + spawnRadius);
                        ly = GameUtils.randomInt(posY - spawnRadius, posY + spawnRadius);
                        SceneManager.spawnObject(-1, -1, summonType, (short) 0, getDirection(), (short) -30704, 0, lx, ly);
                        lx = GameUtils.randomInt(posX - spawnRadius, posX + spawnRadius);
                        ly = GameUtils.randomInt(posY - spawnRadius, posY + spawnRadius);
                        SceneManager.spawnObject(-1, -1, summonType, (short) 0, getDirection(), (short) -30704, 0, lx, ly);
                        return;
                    }
                } else if (frameEnd) {
                    setAction(0, false);
                }
            }
            return;
        }
        // Non-tower units reach the attack timing only after the base AI has run.
        super.updateAi(state);
        if (actionId == 2 || actionId == 3) {
            // frames on which the attack lands
            int[] timing = new int[3];
            // Default hit frames. Each of the three entries is one frame the attack lands on.
            // Equal entries make a single hit, for example 2, 2, 2 is one hit on frame 2.
            timing[0] = 1; timing[1] = 1; timing[2] = 1;
            if (animId == 31 || animId == 33 || animId == 49 || animId == 50
                || animId == 84 || animId == 91 || animId == 92 || animId == 93
                || animId == 109 || animId == 116 || animId == 118 || animId == 120
                || animId == 121 || animId == 149 || animId == 146
                || animId == 147 || animId == 122 || animId == 190 || animId == 192
                || animId == 191) {
                timing[0] = 2; timing[1] = 2; timing[2] = 2;
            } else if (animId == 44 || animId == 82 || animId == 83 || animId == 155 || animId == 169) {
                timing[0] = 3; timing[1] = 3; timing[2] = 3;
            } else if (animId == 194) {
                timing[0] = 2; timing[1] = 2; timing[2] = 2;
            } else if (animId == 45 || animId == 81 || animId == 115 || animId == 117) {
                timing[0] = 3; timing[1] = 4; timing[2] = 4;
            } else if (animId == 151 || animId == 150 || animId == 148 || animId == 152) {
                if (actionId == 2) {
                    timing[0] = 2; timing[1] = 2; timing[2] = 2;
                } else {
                    timing[0] = 1; timing[1] = 1; timing[2] = 1;
                }
            } else if (animId == 165) {
                if (actionId == 2) {
                    timing[0] = 4; timing[1] = 4; timing[2] = 4;
                } else {
                    timing[0] = 4; timing[1] = 5; timing[2] = 4;
                }
            } else if (animId == 156 || animId == 168) {
                if (actionId == 2) {
                    timing[0] = 4; timing[1] = 4; timing[2] = 4;
                } else {
                    timing[0] = 3; timing[1] = 3; timing[2] = 3;
                }
            } else if (animId == 154 || animId == 167) {
                // animId 154 or 167 in action 3 hits three times, on frames 3, 7 and 11, while
                // action 2 hits on frames 3 and 7.
                if (actionId == 2) {
                    timing[0] = 3; timing[1] = 3; timing[2] = 7;
                } else {
                    timing[0] = 3; timing[1] = 7; timing[2] = 11;
                }
            } else if (animId == 153 || animId == 166) {
                if (actionId == 2) {
                    timing[0] = 3; timing[1] = 3; timing[2] = 3;
                } else {
                    timing[0] = 4; timing[1] = 7; timing[2] = 7;
                }
            } else if (animId == 189 || animId == 193) {
                if (actionId == 2) {
                    timing[0] = 4; timing[1] = 4; timing[2] = 4;
                } else {
                    timing[0] = 5; timing[1] = 5; timing[2] = 5;
                }
            }
            // A hit fires only on the first tick of a listed frame, so a frame that lasts several
            // ticks still lands once.
            if ((frameIndex == timing[0] || frameIndex == timing[1] || frameIndex == timing[2]) && frameTimer == 0) {
                // Ranged attackers spawn a projectile credited to themselves. Projectiles 41, 112,
                // 90 and 195 then find their own targets in updateActor.
                if (animId == 42) {
                    Unit s = (Unit) SceneManager.spawnObject(-1, -1, 41, (short)0, getDirection(), (short)8, variant, posX, posY);
                    if (s != null) s.commander = this;
                } else if (animId == 111) {
                    Unit s = (Unit) SceneManager.spawnObject(-1, -1, 112, (short)0, getDirection(), (short)8, variant, posX, posY);
                    if (s != null) s.commander = this;
                } else if (animId == 113) {
                    Unit s = (Unit) SceneManager.spawnObject(-1, -1, 112, (short)0, getDirection(), (short)8, variant, posX, posY);
                    if (s != null) s.commander = this;
                } else if (animId == 86 || animId == 110 || animId == 114) {
                    Unit s = (Unit) SceneManager.spawnObject(-1, -1, 90, (short)0, getDirection(), (short)8, variant, posX, posY);
                    if (s != null) s.commander = this;
                } else if (animId == 194) {
                    Unit s = (Unit) SceneManager.spawnObject(-1, -1, 195, (short)0, getDirection(), (short)8, variant, posX, posY - 10);
                    if (s != null) s.commander = this;
                } else if (!SceneManager.isScriptRunning()) {
                    // melee hit on the current target
                    Unit tgt = (Unit) target;
                    if (tgt != null) {
                        if (tgt.isHostile()) {
                            // A hit on the local player goes through monsterAttack. Every other
                            // target, hostile or not, goes through resolveUnitHit.
                            if (target.uid == SceneManager.playerObject.uid) {
                                GameScreen.monsterAttack(this);
                            } else {
                                GameScreen.resolveUnitHit(this, tgt);
                            }
                        } else {
                            GameScreen.resolveUnitHit(this, tgt);
                        }
                    }
                }
            }
            return;
        }
        // Action 4 uses its own timing table, so an animId can land on different frames than in
        // actions 2 and 3. For example, 153 hits on 4, 10 and 13 here.
        if (actionId == 4) {
            int[] timing = new int[3];
            timing[0] = 1; timing[1] = 1; timing[2] = 1;
            if (animId == 33 || animId == 49 || animId == 50 || animId == 91 || animId == 93 || animId == 116 || animId == 118 || animId == 120 || animId == 121 || animId == 147 || animId == 122) {
                timing[0] = 2; timing[1] = 2; timing[2] = 2;
            } else if (animId == 44 || animId == 82 || animId == 83 || animId == 154 || animId == 167) {
                timing[0] = 3; timing[1] = 3; timing[2] = 3;
            } else if (animId == 45 || animId == 81 || animId == 115 || animId == 117) {
                timing[0] = 3; timing[1] = 4; timing[2] = 4;
            } else if (animId == 31 || animId == 84 || animId == 92 || animId == 109) {
                timing[0] = 2; timing[1] = 3; timing[2] = 7;
            } else if (animId == 149 || animId == 146 || animId == 192) {
                timing[0] = 2; timing[1] = 4; timing[2] = 7;
            } else if (animId == 151 || animId == 150 || animId == 148 || animId == 191) {
                timing[0] = 2; timing[1] = 4; timing[2] = 4;
            } else if (animId == 165) {
                timing[0] = 4; timing[1] = 4; timing[2] = 5;
            } else if (animId == 156 || animId == 168) {
                timing[0] = 4; timing[1] = 4; timing[2] = 9;
            } else if (animId == 155 || animId == 169) {
                timing[0] = 1; timing[1] = 5; timing[2] = 9;
            } else if (animId == 153 || animId == 166) {
                timing[0] = 4; timing[1] = 10; timing[2] = 13;
            } else if (animId == 190) {
                timing[0] = 2; timing[1] = 5; timing[2] = 5;
            } else if (animId == 189 || animId == 193) {
                timing[0] = 5; timing[1] = 5; timing[2] = 5;
            } else if (animId == 194) {
                timing[0] = 4; timing[1] = 4; timing[2] = 4;
            }
            if ((frameIndex == timing[0] || frameIndex == timing[1] || frameIndex == timing[2]) && frameTimer == 0) {
                if (animId == 42) {
                    // In action 4, animId 42's projectile starts 10 higher than in actions 2 and
                    // 3. animId 111 and 113 have no projectile branch here, so they fall to the
                    // melee path.
                    Unit s = (Unit) SceneManager.spawnObject(-1, -1, 41, (short)0, getDirection(), (short)8, variant, posX, posY - 10);
                    if (s != null) s.commander = this;
                } else if (animId == 194) {
                    System.out.println("\u5bd2\u51b0\u6c34\u86c72.......33333333.....");
                    Unit s = (Unit) SceneManager.spawnObject(-1, -1, 195, (short)0, getDirection(), (short)8, variant, posX, posY - 10);
                    if (s != null) s.commander = this;
                } else if (animId == 86 || animId == 110 || animId == 114) {
                    Unit s = (Unit) SceneManager.spawnObject(-1, -1, 90, (short)0, getDirection(), (short)8, variant, posX, posY - 10);
                    if (s != null) s.commander = this;
                } else if (!SceneManager.isScriptRunning()) {
                    Unit tgt = (Unit) target;
                    if (tgt != null) {
                        if (tgt.isHostile()) {
                            if (target.uid == SceneManager.playerObject.uid) {
                                GameScreen.monsterAttack(this);
                            } else {
                                GameScreen.resolveUnitHit(this, tgt);
                            }
                        } else {
                            GameScreen.resolveUnitHit(this, tgt);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps animation ids to actions: 0 and 1 stay as they are, 3–8 become 2–7, and 10–12 become
     * 8–10. 2, 9 and any other id do nothing.
     */
    public final void playAnim(int id) {
        switch (id) {
            case 0: setAction(0, false); break;
            case 1: setAction(1, false); break;
            case 2: break;
            case 3: setAction(2, false); break;
            case 4: setAction(3, false); break;
            case 5: setAction(4, false); break;
            case 6: setAction(5, false); break;
            case 7: setAction(6, false); break;
            case 8: setAction(7, false); break;
            case 9: break;
            case 10: setAction(8, false); break;
            case 11: setAction(9, false); break;
            case 12: setAction(10, false); break;
        }
    }

    /**
     * Returns the state to report, which is the given one except that state 9 becomes 11 while the
     * unit is in the air. Some states also start jumps or stop the unit.
     */
    public final byte mapState(byte state) {
        byte result = state;
        // For state 9 while airborne, phases 1 and 2 also start a 1792 jump, and phase 3 or more
        // only reports 11. On the ground, 9 is returned unchanged.
        if (state == 9) {
            if (this.getJumpPhase() > 0) {
                if (this.getJumpPhase() < 3) {
                    this.startJump(1792);
                }
                result = 11;
            }
        } else if (state == 11) {
            // State 11 gives a 3840 jump and a 1280 push back only before phase 3.
            if (this.getJumpPhase() < 3) {
                this.startJump(3840); this.moveOpposite(1280);
            }
        } else if (state == 12) {
            // changeState plays the death animation (9); report 67 releases the unit.
        } else if (state == 13) {
            // playAnim(10) sets action 8. Movement is stopped with it.
            playAnim(10); moveInDirection(0);
        } else if (state == 16) {
            // Airborne units release their path first. Every unit then goes back to action 0 and
            // stops.
            if (this.getJumpPhase() > 0) {
                releasePath();
            }
            playAnim(0); moveInDirection(0);
        }
        return result;
    }

    // Closest selectable unit within range, by Manhattan distance
    private Unit findNearestTarget(int range) {
        Unit target = null;
        // The starting limit is twice the range, so a candidate must pass isWithinRangeOf and also
        // have Manhattan distance under 2 × range. For range 16, that is under 32. Equal distances
        // keep the earlier slot, and no candidate gives null.
        int minDist = range << 1;
        for (int i = 1; i < SceneManager.maxObjects; i++) {
            if (SceneManager.objects[i].active) {
                Unit obj = (Unit) SceneManager.objects[i];
                if (obj != this && obj.isSelectable() && isWithinRangeOf(obj, range)) {
                    int dist = manhattanDistTo(obj);
                    if (dist < minDist) { minDist = dist; target = obj; }
                }
            }
        }
        return target;
    }

    /**
     * animId 0–3 are the character models with skill branches in updateActor. Many checks use this
     * as the "is a character" test.
     */
    public final boolean isHighlighted() {
        return animId >= 0 && animId <= 3;
    }

    /**
     * Hostile means uid 100000 or more, which lies outside the attackable range.
     */
    public final boolean isHostile() {
        return (uid >= 100000);
    }

    /**
     * Neutral ids are 0–999. Ids 1000–4999 fall in none of this class's categories.
     */
    public final boolean isNeutralType() {
        return uid >= 0 && uid < 1000;
    }

    /**
     * Static form of isNeutralType for callers that hold only a uid.
     */
    public static boolean isNeutralId(int uid) {
        return uid >= 0 && uid < 1000;
    }

    /**
     * Ids 5000–9999. No branch in this class reads this method.
     */
    public final boolean isBuildingType() {
        return uid >= 5000 && uid < 10000;
    }

    /**
     * Sends the select request for this unit. The mode byte is 0 for selectMode 1 and 2 for any
     * other positive mode.
     */
    private void flush() {
        // Nothing is sent while GameScreen's wait timer runs.
        if (selectMode > 0 && !GameScreen.timerActive) {
            ByteBuffer buf;
            // The timer is started before the request is built, so another tap in the meantime
            // sends nothing.
            GameScreen.startTimer();
            (buf = GameScreen.createRequest(140)).writeInt(uid);
            if (selectMode == 1) buf.writeByte(0);
            else buf.writeByte(2);
            GameScreen.connection.flush();
            GameScreen.startTimer();
        }
    }

    /**
     * Returns the per-unit state to its defaults so a reset object carries nothing into its next
     * role. It also drops GameScreen's target and hero references when they point at this unit.
     */
    private void resetPortrait() {
        selectMode = 0;
        portraitDirty = false;
        if (portraitData != null) {
            for (int i = 0; i < portraitData.length; i++) portraitData[i] = 0;
        }
        targetInfo = null;
        pathInfo = null;
        hpPercent = 0;
        stateFlags = 0;
        // Clears the global target only if it is this unit, so resetting an effect does not drop
        // another unit's selection.
        if (GameScreen.getTargetActor() == this) GameScreen.clearTargetActor();
        buffBits = 0;
        commander = null;
        rallyTarget = null;
        followTarget2 = null;
        messageTimer = 0;
        messageWidth = 0;
        messageLines = null;
        subtitle = null;
        levelTag = null;
        homeX = 0;
        homeY = 0;
        orderPhase = 0;
        // Clears GameScreen.hero if it refers to this unit, so that reference never points at a
        // reset object.
        if (GameScreen.hero == this) GameScreen.hero = null;
        chatText = null;
        nextChatTick = 0;
        summonType = 0;
        spawnRadius = 0;
        aiPhase = 0;
    }

    /**
     * Towers are uid 50000–99998. They also count as attackable, so isSelectable and canAttack
     * treat them like other attackable units.
     */
    public final boolean isTowerType() {
        return uid >= 50000 && uid < 99999;
    }

    /**
     * Scales health to 0–15 to match the 15-pixel bar. For example, 40 of 120 gives 5. A maxHealth
     * of 0 gives 0 instead of dividing by zero.
     */
    public final void updateHealthRatio() {
        hpPercent = maxHealth > 0 ? (byte)(health * 15 / maxHealth) : 0;
    }

    /**
     * Bit 4 of stateFlags. For example, stateFlags 0x12 is both marked and locked.
     */
    public final boolean isMarked() {
        return ((stateFlags >>> 4) & 1) != 0;
    }

    /**
     * Locked when bit 0 or bit 1 is set. Either one blocks attackable units from being selectable.
     */
    public final boolean isLocked() {
        return ((stateFlags >>> 1) & 1) != 0 || (stateFlags & 1) != 0;
    }

    /**
     * Bit 3 of stateFlags. drawLabel gives animId 0–3 units with this bit the third name colour.
     */
    private boolean isHighlightedCheck() {
        return ((stateFlags >>> 3) & 1) != 0;
    }

    // Draws all active buff indicators on this entity
    private void drawEffects(Graphics g) {
        // Bits are read from low to high, so a higher buff is drawn over a lower one at the same
        // spot.
        if (buffBits == 0) return;
        for (int i = 0; i < 32; i++)
            if (((buffBits >> i) & 1) != 0)
                drawEffect(g, i);
    }

    // Draws a single buff indicator effect at the entity position
    private void drawEffect(Graphics g, int id) {
        int x = getScreenX();
        int y = getScreenY();
        // Only ids 2, 3, 4, 7, 13, 17, 22 and 24 have an icon. Other bits draw nothing.
        if (id == 2) SceneManager.animations[36].drawFrame(g, 0, x, y, false, false);
        else if (id == 3) SceneManager.animations[37].drawFrame(g, 0, x, y, false, false);
        else if (id == 4) SceneManager.animations[8].drawFrame(g, 0, x, y, false, false);
        else if (id == 7) SceneManager.animations[188].drawFrame(g, 0, x, y, false, false);
        else if (id == 13) SceneManager.animations[186].drawFrame(g, 0, x, y, false, false);
        else if (id == 22) SceneManager.animations[19].drawFrame(g, 0, x, y, false, false);
        else if (id == 24) SceneManager.animations[9].drawFrame(g, 0, x, y, false, false);
        else if (id == 17) SceneManager.animations[23].drawFrame(g, 0, x, y, false, false);
    }

    // Maps a skill code to this unit's cast action; some skills need a target near the player
    public final Unit getUnitByCode(int skillCode, int level) {
        // The return value is the unit the skill is aimed at, not the caster. It stays null unless
        // the skill needs a target near the local player.
        Unit caster = null;

        // Only animId 0–3 units act on skills. Any other unit returns null and its action stays as
        // it was.
        if (isHighlighted()) {
            int animSet;

            if      (skillCode == 100) animSet = 16;
            else if (skillCode == 101) animSet = 15;
            else if (skillCode == 102) animSet = 18;
            else if (skillCode == 104) animSet = 14;
            else if (skillCode == 105) animSet = 17;
            else if (skillCode == 106) animSet = 21;
            else if (skillCode == 120) animSet = 20;
            else if (skillCode == 115) animSet = 24;
            else if (skillCode == 107) animSet = 23;
            else if (skillCode == 112) animSet = 22;
            else if (skillCode == 110) animSet = 25;
            else if (skillCode == 111) animSet = 26;
            else if (skillCode == 114) animSet = 27;
            else if (skillCode == 108) animSet = 28;
            else if (skillCode == 200) animSet = 13;
            else if (skillCode == 201) {
                // For the local player, these skills need a target near it. Without one, a tip is
                // shown and null is returned before any action starts. Other units start the
                // action with no target.
                if (this == SceneManager.playerObject) {
                    caster = GameScreen.selectTargetActor(1, true);
                    if (caster == null) {
                        GameScreen.insertTip("靠近目标才能释放", true);
                        return null;
                    }
                }
                // level chooses the variant: level 0 casts action 15 and any other level casts 16.
                animSet = (level == 0) ? 15 : 16;
            } else if (skillCode == 202) animSet = 17;
            else if (skillCode == 203) animSet = 23;
            else if (skillCode == 204) animSet = 20;
            else if (skillCode == 205) {
                if (this == SceneManager.playerObject) {
                    caster = GameScreen.selectTargetActor(1, true);
                    if (caster == null) {
                        GameScreen.insertTip("靠近目标才能释放", true);
                        return null;
                    }
                }
                animSet = (level != 0) ? 30 : 29;
            } else if (skillCode == 206) animSet = 27;
            else if (skillCode == 207) {
                if (this == SceneManager.playerObject) {
                    caster = GameScreen.selectTargetActor(1, true);
                    if (caster == null) {
                        GameScreen.insertTip("靠近目标才能释放", true);
                        return null;
                    }
                }
                animSet = 31;
            } else if (skillCode == 208) animSet = 33;
            else if (skillCode == 209) animSet = 35;
            else if (skillCode == 214) animSet = 21;
            else if (skillCode == 221) animSet = 37;
            else if (skillCode == 211) animSet = 38;
            else if (skillCode == 300) animSet = 16;
            else if (skillCode == 302) animSet = 19;
            else if (skillCode == 320) animSet = 18;
            else if (skillCode == 304) animSet = 15;
            else if (skillCode == 301) animSet = 17;
            else if (skillCode == 305) animSet = 12;
            else if (skillCode == 306) animSet = 13;
            else if (skillCode == 313) animSet = 20;
            else if (skillCode == 315) animSet = 21;
            else if (skillCode == 400) {
                // For skill 400, a missing target falls back to the local player itself, so this
                // skill is never refused.
                if (this == SceneManager.playerObject) {
                    caster = GameScreen.selectTargetActor(2, true);
                    if (caster == null) {
                        caster = (Unit) SceneManager.playerObject;
                    }
                }
                animSet = (level == 0) ? 12 : 13;
            } else if (skillCode == 401) animSet = 14;
            else if (skillCode == 402) {
                animSet = (level == 0) ? 22 : 23;
            } else if (skillCode == 403) animSet = 24;
            else if (skillCode == 404) {
                animSet = (level == 0) ? 16 : 17;
            } else if (skillCode == 405) animSet = 32;
            else if (skillCode == 407) {
                animSet = (level == 0) ? 26 : 27;
            } else if (skillCode == 412) {
                animSet = (level == 0) ? 33 : 34;
            } else if (skillCode == 408) animSet = 18;
            else if (skillCode == 414) animSet = 20;
            else if (skillCode == 415) animSet = 28;
            else if (skillCode == 410) animSet = 29;
            else return caster;

            // A known skill switches this unit to its cast action. The spawns and hits tied to
            // that action's frames then run in updateActor.
            setAction(animSet, false);
            return caster;
        }

        return caster;
    }

    // Spawns the follow-up effect of a skill at this unit's position
    public final void applyAction(int skillCode) {
        // Some skills spawn an object at this unit's position. For 201, 205, 207 and 408, the
        // object's rallyTarget is set to this unit so that it keeps hitting it. Skill 110 and
        // unknown codes spawn nothing.
        if (skillCode == 106) {
            SceneManager.spawnObject(-1, -1, 40, (short)0, 0, (short)-32752, 0, posX, posY);
        } else if (skillCode == 110) {
            // no extra effect
        } else if (skillCode == 201) {
            // A spawn that returns null (no free slot) is skipped, not dereferenced.
            Unit actor = (Unit) SceneManager.spawnObject(-1, -1, 15, (short)0, 0, (short)16, 0, posX, posY);
            if (actor != null) actor.rallyTarget = this;
        } else if (skillCode == 205) {
            Unit actor = (Unit) SceneManager.spawnObject(-1, -1, 11, (short)0, 0, (short)16, 0, posX, posY);
            if (actor != null) actor.rallyTarget = this;
        } else if (skillCode == 207) {
            Unit actor = (Unit) SceneManager.spawnObject(-1, -1, 137, (short)0, 0, (short)16, 0, posX, posY);
            if (actor != null) actor.rallyTarget = this;
        } else if (skillCode == 400) {
            SceneManager.spawnObject(-1, -1, 34, (short)0, getDirection(), (short)-32752, 0, posX, posY);
        } else if (skillCode == 403) {
            SceneManager.spawnObject(-1, -1, 34, (short)0, getDirection(), (short)-32752, 0, posX, posY);
        } else if (skillCode == 401) {
            SceneManager.spawnObject(-1, -1, 38, (short)0, getDirection(), (short)-32752, 0, posX, posY);
        } else if (skillCode == 408) {
            Unit actor = (Unit) SceneManager.spawnObject(-1, -1, 39, (short)0, getDirection(), (short)-32752, 0, posX, posY);
            if (actor != null) actor.rallyTarget = this;
        }
    }

    // Sets message bubble text above the character
    public final void showMessage(String text, boolean persist) {
        // null or empty text leaves any current bubble as it is.
        if (text == null || text.equals("")) return;
        messageTimer = 1;
        // Persistent bubbles start at 100, which updateActor holds in place. Temporary ones start
        // at 1 and end after 50 ticks.
        if (persist) messageTimer = 100;
        // Lines wrap at three quarters of the screen width. For a 240-pixel screen, that is 180
        // pixels.
        messageLines = GameUtils.wrapText(text, null, GameConfig.screenWidth * 3 / 4);
        messageWidth = 0;
        // The widest line sets the bubble width. Tags and icons are measured through measureText.
        for (int i = 0; i < messageLines.length; i++) {
            int w = measureText(messageLines[i]);
            if (messageWidth < w) messageWidth = (short)w;
        }
    }

    // Draws a text bubble frame with pointing arrow at bottom (x+w/2)
    private static void drawFrame(Graphics g, int x, int y, int w, int h) {
        // Fills the body, then draws a one-pixel white outline just outside it, with the corners
        // filled inside.
        BagScreen.drawTiledImage(g, x, y, w, h, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xFFFFFF);
        g.drawLine(x, y - 1, x + w - 1, y - 1);
        // The bottom edge has a three-pixel gap left of centre where the arrow image is drawn.
        g.drawLine(x, y + h, x + (w >> 1) - 3, y + h);
        g.drawLine(x + (w >> 1) + 1, y + h, x + w - 1, y + h);
        g.drawLine(x - 1, y, x - 1, y + h - 1);
        g.drawLine(x + w, y, x + w, y + h - 1);
        g.fillRect(x, y, 1, 1);
        g.fillRect(x + w - 1, y, 1, 1);
        g.fillRect(x, y + h - 1, 1, 1);
        g.fillRect(x + w - 1, y + h - 1, 1, 1);
        // Pointing arrow
        g.drawImage(GameScreen.images[92], x + (w >> 1) - 2, y + h, 20);
    }

    // Measures text width with "[C..." color tags and "[/..." tags stripped; "/b", "/h", "/i" icons add their width
    private static int measureText(String text) {
        // Returns the drawn width of a line by removing formatting tags and adding fixed widths
        // for icons.
        StringBuffer buf = new StringBuffer(text);
        int extra = 0;
        int idx;
        // '[' followed by 'C' removes 10 characters and '[' followed by '/' removes 4. Any other
        // '[' becomes '{' so the loop moves past it. A '[' at the very end stays and is measured.
        while ((idx = text.indexOf(91)) >= 0 && idx + 1 < text.length()) {
            if (text.charAt(idx + 1) == 67) buf.delete(idx, idx + 10);
            else if (text.charAt(idx + 1) == 47) buf.delete(idx, idx + 4);
            else buf.setCharAt(idx, (char)123);
            text = buf.toString(); buf.delete(0, buf.length()); buf.append(text);
        }
        // The icon codes "/b", "/h" and "/i" remove 4, 4 and 5 characters and add 16, 22 and 16
        // pixels. For example, "ab/b01" measures as "ab" plus 16. Any other '/' becomes '{'.
        while ((idx = text.indexOf(47)) >= 0 && idx + 1 < text.length()) {
            if (text.charAt(idx + 1) == 98) { buf.delete(idx, idx + 4); extra += 16; }
            else if (text.charAt(idx + 1) == 104) { buf.delete(idx, idx + 4); extra += 22; }
            else if (text.charAt(idx + 1) == 105) { buf.delete(idx, idx + 5); extra += 16; }
            else buf.setCharAt(idx, (char)123);
            text = buf.toString(); buf.delete(0, buf.length()); buf.append(text);
        }
        // The remaining text is measured with the game font, plus the icon widths.
        return GameUtils.font.stringWidth(text) + extra;
    }

    /**
     * Sets the jump phase from mode, shows the damage display, and then picks a reaction from the
     * order and the current phase.
     */
    public final void setOrder(int order, byte mode) {
        setJumpPhase(mode);
        GameActor actor = this;
        GameScreen.showDamage(this, false, 0);
        // Orders other than 3 and 4 knock the unit up with 3840 and push it back with 1280 in
        // action 7. If it is already at phase 3 or higher, it only gets the phase update.
        if (order != 3 && order != 4) {
            if (actor.getJumpPhase() >= 3) {
                return;
            }
            actor.startJump(3840);
            actor.moveOpposite(1280);
            actor.setAction(7, false);
        } else if (actor.getJumpPhase() <= 0) {
            // Orders 3 and 4 on the ground only play the hit action 6.
            actor.setAction(6, false);
        } else {
            // In the air, orders 3 and 4 give a smaller 1792 jump, but only before phase 3, and
            // always set action 7.
            if (actor.getJumpPhase() < 3) {
                actor.startJump(1792);
            }
            actor.setAction(7, false);
        }
    }

    /**
     * Sets the jump phase before GameScreen.applySkill runs, so applySkill sees the new phase. The
     * damage display follows.
     */
    public final void handOff(int order, Unit target, byte data) {
        setJumpPhase(data);
        GameScreen.applySkill(order, target, this);
        GameScreen.showDamage(this, false, 0);
    }

    // Shows the chat text at randomized intervals
    private void updateChat() {
        // Units with no chat text are skipped entirely.
        if (chatText == null || chatText.equals("")) return;
        // The first line appears 5 to 35 seconds after scheduling. With a frame rate of 10, that
        // is 50 to 350 frames from now.
        if (nextChatTick == 0) {
            nextChatTick = Input.frameCount + Input.frameRate * 5 + GameUtils.randomInt(0, Input.frameRate * 30);
        }
        // Each later line is scheduled 30 to 60 seconds after the one just shown.
        if (Input.frameCount > nextChatTick) {
            nextChatTick = Input.frameCount + Input.frameRate * 30 + GameUtils.randomInt(0, Input.frameRate * 30);
            showMessage(chatText, false);
        }
    }

    // AI for player-class units that are not the local player
    private void runAi() {
        // A dead unit on the ground walks home in action 9, unless it is already in action 10.
        // Airborne dead units wait for the jump to end.
        if (!isAlive()) {
            if (this.getJumpPhase() <= 0 && this.actionId != 10) {
                if (isAtTarget()) {
                    resetMovement();
                } else if (!hasPendingTarget()) {
                    // With no home (both coordinates 0 or less) or when already home, the dead
                    // unit stays put. A home with only one positive coordinate is still walked to
                    // here, unlike in case 0.
                    if (this.homeX <= 0 && this.homeY <= 0 || this.homeX == this.posX && this.homeY == this.posY) {
                        return;
                    }
                    setTarget(this.homeX, this.homeY);
                } else if (this.actionId == 9) {
                    return;
                }
                // Reached when movement was reset at the target, a walk home was just set, or a
                // pending target exists in another action.
                this.setAction(9, false);
            }
            return;
        }
        // Live units step through orderPhase: 0 watches for an attackable target or walks home, 1
        // closes in, and 2 attacks in a combo.
        switch (orderPhase) {
        case 0: {
            Unit t = (Unit) this.target;
            // An active attackable target stops the unit and moves it to phase 1.
            if (t != null && t.active && t.canAttack()) {
                resetMovement();
                setAction(0, false);
                this.orderPhase = 1;
                return;
            }
            if (isAtTarget()) { resetMovement(); setAction(0, false); return; }
            if (!hasPendingTarget()) {
                if (this.getJumpPhase() > 0) return;
                // Both home coordinates must be positive and differ from the current position
                // before the unit heads home.
                if (this.homeX > 0 && this.homeY > 0 && (this.homeX != this.posX || this.homeY != this.posY)) {
                    setTarget(this.homeX, this.homeY);
                    // More than 60 px away horizontally uses action 2 with sightRadius 12;
                    // closer uses walking action 1 with 8.
                    if (Math.abs(this.homeX - this.posX) > 60) {
                        this.sightRadius = 12;
                        this.setAction(2, false);
                    } else {
                        this.sightRadius = 8;
                        this.setAction(1, false);
                    }
                    return;
                }
                return;
            }
            // If a walk was interrupted by another action, walking starts again once that action
            // finishes.
            if (hasPendingTarget() && this.actionId != 1 && this.frameEnd) setAction(1, false);
            return;
        }
        case 1: {
            Unit t = (Unit) this.target;
            // Losing the target, or its becoming unattackable, returns the unit to phase 0.
            if (t == null || !t.active || !t.canAttack()) {
                this.orderPhase = 0;
                return;
            }
            // On arrival, the unit follows and faces the target and opens the combo with action 3.
            if (isAtTarget()) {
                resetMovement(); setFollowTarget(t); faceTowards(t); setAction(3, false); this.orderPhase = 2; return;
            }
            if (!hasPendingTarget()) {
                setTarget(t.posX, t.posY);
                // The approach stops at the unit's base hit rate minus 20 horizontally and 15
                // vertically, the same box case 2 uses to decide whether to keep attacking.
                setAvoidance(GameScreen.getBaseHitRate(this.animId) - 20, 15);
                setAction(1, false);
                return;
            }
            if (hasPendingTarget() && this.actionId != 1 && this.frameEnd) setAction(1, false);
            return;
        }
        case 2: {
            GameActor t = (Unit) this.target;
            // A missing or inactive target ends following and sends the unit back to phase 1.
            if (t == null || !t.active) { setFollowTarget(null); this.orderPhase = 1; return; }
            // While an attack animation plays, attackTarget repeats it each tick; the combo only
            // advances on frameEnd.
            if (!this.frameEnd) { GameScreen.attackTarget(this, this.actionId, null); return; }
            // While the target stays inside the box, the combo cycles 3 → 4 → 5 → 3. If the target
            // moves out, the unit goes back to phase 1 to close in again.
            if (inBoxOf(t, GameScreen.getBaseHitRate(this.animId) - 20, 15)) {
                faceTowards(t);
                if (this.actionId == 3) this.setAction(4, false);
                else if (this.actionId == 4) this.setAction(5, false);
                else if (this.actionId == 5) this.setAction(3, false);
                return;
            }
            this.orderPhase = 1;
            return;
        }
        default: break;
        }
    }

    // Attack / retreat cycle: 1 = seek target, 2 = attacking, 3 = recovering until full health
    public final void updateAiPhase() {
        // A second AI loop, separate from runAi. It seeks a target, attacks it, and withdraws to
        // wait for full health when a fight starts while it is badly hurt.
        switch (aiPhase) {
        case 1: {
            Unit t = (Unit) this.target;
            // Without a usable target, the unit first looks for an attackable, unlocked unit whose
            // target is this unit, scanning from slot 0.
            if (t == null || !t.active || !t.canAttack()) {
                int found = 0;
                for (int i = 0; i < SceneManager.maxObjects; i++) {
                    if (SceneManager.objects[i].active) {
                        Unit o = (Unit) SceneManager.objects[i];
                        // The first such attacker becomes the target, so the unit answers whoever
                        // is fighting it first.
                        if (o.canAttack() && !o.isLocked() && o.target != null && o.target.uid == this.uid) {
                            t = o; found = 1; break;
                        }
                    }
                }
                if (found == 0) {
                    // Retreats when health is under a tenth of max. For example, maxHealth 200
                    // retreats at 19 but not at 20. Otherwise it takes the nearest actor
                    // GameScreen finds.
                    if (this.health < this.maxHealth / 10) { this.aiPhase = 3; return; }
                    t = GameScreen.findNearestActor(this);
                }
            }
            // With no target at all, the unit waits for the next call.
            if (t == null) return;
            if (isAtTarget()) {
                resetMovement(); setFollowTarget(t); faceTowards(t); this.setAction(3, false); this.aiPhase = 2; return;
            }
            if (!hasPendingTarget()) {
                setTarget(t.posX, t.posY);
                setAvoidance(GameScreen.getBaseHitRate(this.animId) - 20, 15);
                setAction(1, false);
                return;
            }
            if (hasPendingTarget() && this.actionId != 1 && this.frameEnd) setAction(1, false);
            return;
        }
        case 2: {
            GameActor t = (Unit) this.target;
            if (t == null || !t.active) { setFollowTarget(null); this.aiPhase = 1; return; }
            if (!this.frameEnd) { GameScreen.attackTarget(this, this.actionId, null); return; }
            if (inBoxOf(t, GameScreen.getBaseHitRate(this.animId) - 20, 15)) {
                faceTowards(t);
                if (this.actionId == 3) this.setAction(4, false);
                else if (this.actionId == 4) this.setAction(5, false);
                else if (this.actionId == 5) this.setAction(3, false);
                return;
            }
            this.aiPhase = 1;
            return;
        }
        case 3: {
            // Only exactly full health sends the unit back to seeking. Any healing short of
            // maxHealth keeps it in phase 3.
            if (this.health == this.maxHealth) this.aiPhase = 1;
            return;
        }
        default: break;
        }
    }
}
