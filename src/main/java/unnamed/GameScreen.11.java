package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Screen that turns key input into the player's actions each tick. It is driven by the player's
 * animId, frameIndex and frameTimer, and by the static skill fields below.
 */
public final class GameScreen extends GameView implements CommandListener, PlayerListener
{

	public static String serverPort = "7191";
	public static Image[] images2 = new Image[40];
	public static byte nightFlag = 0;
	public static com.uc.gsdk.javame.api.a hostConnection = null;
	public static com.uc.gsdk.javame.api.d audioPlayer = null;
	public static String[][] actors = null;
	public static byte modeFlag;
	/**
	 * Chooses which skill handlers run, 0, 1, 2 or 3. Each value reads animIds 12 and up
	 * differently.
	 */
	public static byte attackState;
	/**
	 * Taken from System.currentTimeMillis(). Cast states compare the time since this value against
	 * castDuration.
	 */
	public static long castStartTime;
	/**
	 * In whole seconds, because it is compared with elapsed milliseconds divided by 1000.
	 */
	public static short castDuration;
	/**
	 * Starts at -1, a value no direction key produces, so the first direction read always counts
	 * as a turn.
	 */
	public byte lastDirection = -1;
	public static long lastPositionSendTime;
	/**
	 * Any positive value stops updatePlayerState from doing anything.
	 */
	public static byte cancelFlag;
	/**
	 * Any positive value stops updatePlayerState from doing anything.
	 */
	public static byte autoBattle;
	public static byte confirmFlag;
	/**
	 * Toggled by 1 - animState, so it stays 0 or 1 as long as it starts there. It picks tool
	 * indices 0 to 4 or 5 to 9.
	 */
	public static byte animState;
	/**
	 * While non-null, direction keys in the idle state pick a target instead of moving the player.
	 */
	public static Role targetActor;
	/**
	 * Without this, holding the attack key in the idle state does not start the combo.
	 */
	public static boolean autoAttack;
	/**
	 * Number of leading entries of skillIds that are read. It must not exceed skillIds.length.
	 */
	public static int activeCount;
	/**
	 * Actor ids resolved through findActorById. Ids that find no actor are skipped.
	 */
	public static int[] skillIds;
	/**
	 * A negative value turns off the send-time backdating on turns.
	 */
	public static int mapId;

	/**
	 * Runs once per tick for the local player and does nothing unless scripts are enabled and both
	 * autoBattle and cancelFlag are zero or negative. The switch handles animIds 0 to 11 and never
	 * sets an id above 11. The attackState chain below only handles ids 12 and up. So each tick at
	 * most one of the two handles the player, and the chain sees any action the switch just set.
	 */
	private void updatePlayerState() {
		if (SceneManager.areScriptsEnabled() && autoBattle <= 0 && cancelFlag <= 0) {
			// -1 means no direction key. Directions run 0 to 7, and (d + 4) & 7 is the opposite
			// one, so 2 + 4 gives 6. Offsets below put direction 6 at negative x and direction 2
			// at positive x.
			byte keyDirection = readMoveKey();
			switch (SceneManager.playerObject.animId) {
				case 0:
					// With a target selected, the direction keys (masks 1, 2, 4, 8) change the
					// selection. The rest of the idle handling is skipped this tick, including
					// movement.
					if (targetActor != null) {
						if (GameView.isKeyPressed(1) || GameView.isKeyPressed(2)
								|| GameView.isKeyPressed(4) || GameView.isKeyPressed(8)) {
							selectTargetActor(0, false);
						}
						break;
					}
					if (keyDirection != -1) {
						if ((keyDirection == 0 || keyDirection == 4) && lastDirection != keyDirection && mapId >= 0) {
							// Sets the last send time 800 ms into the past, so any later measure
							// of time since that send reads 800 ms more. This happens only when
							// the direction changes into 0 or 4 on a map whose mapId is not
							// negative. Because lastDirection starts at -1, the first press of 0
							// or 4 also counts as a change.
							lastPositionSendTime = System.currentTimeMillis() - 800L;
						}
						SceneManager.playerObject.setFacing(keyDirection);
						SceneManager.playerObject.setAction(1, false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 2048);
						lastDirection = keyDirection;
					} else if (GameView.isKeyHeld(1048576)) {
						if (autoAttack) {
							SceneManager.playerObject.setAction(3, false);
						}
					} else if (GameView.isKeyPressed(32)) {
						// The tool index is animState * 5 plus the key's slot. For example,
						// animState 1 and mask 2048 give 5 + 2 = 7.
						useHandyTool(animState * 5 + 0);
					} else if (GameView.isKeyPressed(128)) {
						useHandyTool(animState * 5 + 1);
					} else if (GameView.isKeyPressed(2048)) {
						useHandyTool(animState * 5 + 2);
					} else if (GameView.isKeyPressed(8192)) {
						useHandyTool(animState * 5 + 3);
					} else if (GameView.isKeyPressed(16384)) {
						useHandyTool(animState * 5 + 4);
					} else if (GameView.isKeyPressed(32768)) {
						// Flips between the two tool banks and sets confirmFlag to 10.
						confirmFlag = 10;
						animState = (byte) (1 - animState);
					} else if (GameView.isKeyPressed(16)) {
						BagScreen.chatForm.show(null, 0, -1);
						XMessage.display.setCurrent(BagScreen.chatForm);
					}
					break;
				case 1:
					// Any result other than -1 switches into action 2 at speed 3072, even when
					// keyDirection is -1.
					if (isNight() != -1) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 3072);
						SceneManager.playerObject.setAction(2, false);
					} else if (keyDirection == -1) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (lastDirection != keyDirection) {
						SceneManager.playerObject.setFacing(keyDirection);
						SceneManager.playerObject
								.applyDirectionVelocity(keyDirection, 2048);
						lastDirection = keyDirection;
					} else {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 2048);
					}
					// on tile 13 every second tick spawns object 181
					if (SceneManager.getCollision(0, SceneManager.playerObject.posX / GameConfig.tileSize, SceneManager.playerObject.posY / GameConfig.tileSize) == 13 && GameView.tickCounter % 2 == 0) {
						GameActor effect = (Role) SceneManager.spawnObject(-1, -1, 181, 0, SceneManager.playerObject.getDirection(),
								16, 0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						// spawnObject can return null here, so the result is only used after a
						// check.
						if (effect != null) {
							effect.heightOffset = -10;
						}
					}
					break;
				case 2:
					// When the animation ends, directions 0 and 4 stop the player in idle and any
					// other direction keeps walking at 2048.
					if (SceneManager.playerObject.frameEnd) {
						if (lastDirection == 0 || lastDirection == 4) {
							SceneManager.playerObject.applyDirectionVelocity(lastDirection, 0);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.applyDirectionVelocity(lastDirection, 2048);
							SceneManager.playerObject.setAction(1, false);
						}
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						// Tile 12 suppresses this spawn.
						if (SceneManager.getCollision(0, SceneManager.playerObject.posX / GameConfig.tileSize, SceneManager.playerObject.posY / GameConfig.tileSize) != 12) {
							SceneManager.spawnObject(-1, -1, 138, 0,
									SceneManager.playerObject.getDirection(), 16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
						}
					}
					break;
				case 3:
					// When the animation ends, holding the attack key advances the combo and
					// releasing it returns to idle. Until then comboAttack runs on every tick.
					if (SceneManager.playerObject.frameEnd) {
						if (GameView.isKeyHeld(1048576)) {
							SceneManager.playerObject.setAction(4, false);
						} else {
							SceneManager.playerObject.setAction(0, false);
						}
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
					} else {
						comboAttack(SceneManager.playerObject,
								SceneManager.playerObject.animId, null);
					}
					break;
				case 4:
					if (SceneManager.playerObject.frameEnd) {
						if (GameView.isKeyHeld(1048576)) {
							SceneManager.playerObject.setAction(5, false);
						} else {
							SceneManager.playerObject.setAction(0, false);
						}
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
					} else {
						comboAttack(SceneManager.playerObject,
								SceneManager.playerObject.animId, null);
					}
					break;
				case 5:
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
						SceneManager.playerObject.moveInDirection(0);
					} else {
						comboAttack(SceneManager.playerObject,
								SceneManager.playerObject.animId, null);
					}
					break;
				case 6:
					// While playing, overlay and shake are forced off and the player is held still
					// on every tick.
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						if (SceneManager.isOverlayActive()) {
							SceneManager.setOverlay(false);
						}
						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.moveInDirection(0);
					}
					break;
				case 7:
				case 8:
					// Jump phases 1 and 3 show action 7, phases 2 and 4 or more show action 8, and
					// phase 0 lands in idle. A negative phase leaves the action as it is.
					if (SceneManager.playerObject.getJumpPhase() == 1 || SceneManager.playerObject.getJumpPhase() == 3) {
						SceneManager.playerObject.setAction(7, false);
						break;
					}
					if (SceneManager.playerObject.getJumpPhase() == 2 || SceneManager.playerObject.getJumpPhase() >= 4) {
						SceneManager.playerObject.setAction(8, false);
						break;
					}
					if (SceneManager.playerObject.getJumpPhase() == 0) {
						SceneManager.playerObject.setAction(0, false);
					}
					break;
				// The animation restarts at its end, so nothing here leaves action 10.
				case 10:
					SceneManager.playerObject.moveInDirection(0);
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.resetFrame();
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
					}
					break;
				case 9:
					if (keyDirection == -1) {
						SceneManager.playerObject.moveInDirection(0);
					} else {
						if (lastDirection != keyDirection) {
							SceneManager.playerObject.setFacing(keyDirection);
							SceneManager.playerObject.applyDirectionVelocity(keyDirection, 2048);
							lastDirection = keyDirection;
						} else {
							SceneManager.playerObject.applyDirectionVelocity(keyDirection, 2048);
						}
					}
					// Either soft key leaves this mode through setState(1), and input is cleared
					// as the last step.
					if (GameView.isLeftSoftPressed() || GameView.isRightSoftPressed()) {
						setState((byte) 1);

						BagScreen.loadImages2(false);

						GameView.clearInput();
					}
					break;
				case 11:
					SceneManager.playerObject.moveInDirection(0);
					// When the animation ends, every selectable active object takes the player as
					// target and is put in state 11 with anim 8.
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.activateObject(8, true);
						SceneManager.playerObject.setAction(0, false);

						// Every scan starts at slot 1, so slot 0 is never visited. Each active
						// slot from 1 to maxObjects - 1 is cast to Role, so those slots must hold
						// Role objects.
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								final Role actor = (Role) SceneManager.objects[i];
								if (actor.isSelectable()) {
									actor.setTarget(SceneManager.playerObject);
									actor.changeState((byte) 11);
									actor.playAnim(8);
								}
							}
						}
					}
					break;
			}
			Role effect;
			// The same animId means a different skill under each attackState. For example, animId
			// 15 is a dash strike under 0, a targeted cast under 1, a spawn at ±60 under 3 and a
			// multi-hit projectile under 2. An attackState outside 0 to 3 leaves every id from 12
			// up without a handler, so such an animation never returns to 0 here.
			if (attackState == 0) {
				if (SceneManager.playerObject.animId == 14) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						// No frameTimer test here, so an object is spawned on every tick that
						// frame 1 stays on screen.
						effect = (Role) SceneManager.spawnObject(-1, -1, -8, -1,
								SceneManager.playerObject.getDirection(), 8,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.animId == 15) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						// Frame 1 drives the player at 3072 and frame 6 stops him. On the first
						// tick of frame 6 the blast spawns 14 px ahead and 10 px lower, and
						// everything within 50 is hit.
						SceneManager.playerObject.moveInDirection(3072);
					} else if (SceneManager.playerObject.frameIndex == 6) {
						SceneManager.playerObject.moveInDirection(0);
						if (SceneManager.playerObject.frameTimer == 0) {
							int atkOffsetX = 0;
							if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -14;
							} else if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 14;
							}
							effect = (Role) SceneManager.spawnObject(-1, -1, 14, 0,
									SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX
											+ atkOffsetX,
									SceneManager.playerObject.posY + 10);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}

							SceneManager.activateObject(8, true);

							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Role target = (Role) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isWithinRangeOf(target, 50)) {
											attackTarget(SceneManager.playerObject, target, 101);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 16) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 3) {
						// Directions 2 and 6 drop the spawn 5 px. No frameTimer test, so it spawns
						// on every tick of frame 3.
						int atkOffsetY = 0;
						if (SceneManager.playerObject.getDirection() == 6 || SceneManager.playerObject.getDirection() == 2) {
							atkOffsetY = 5;
						}
						effect = (Role) SceneManager.spawnObject(-1, -1, 13, 0,
								SceneManager.playerObject.getDirection(),
								16, 0, SceneManager.playerObject.posX + 0,
								SceneManager.playerObject.posY
										+ atkOffsetY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.animId == 24) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2 || SceneManager.playerObject.frameIndex == 3) {
						if (SceneManager.playerObject.frameIndex == 1) {
							effect = (Role) SceneManager.spawnObject(-1, -1, 157,
									0, SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.moveInDirection(4864);
							}
							SceneManager.playerObject.moveInDirection(4864);
						}
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if ((SceneManager.playerObject.isFrontBlocked(target, 65, 15, 45)) && !hasSkillTarget(target.uid)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Role) SceneManager.playerObject, target, 115);
									}
								}
							}
						}
					} else if (SceneManager.playerObject.frameIndex == 4) {
						SceneManager.playerObject.moveInDirection(0);
					}
				} else if (SceneManager.playerObject.animId == 22) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						for (int k = 1; k < SceneManager.maxObjects; k++) {
							if (SceneManager.objects[k].active) {
								Role target = (Role) SceneManager.objects[k];
								if (target.isSelectable()) {
									// Axis-box test: a target is hit only when dxTo is under 55
									// and dyTo is under 16.
									if (SceneManager.playerObject.dxTo(target) < 55
											&& SceneManager.playerObject.dyTo(target) < 16) {
										attackTarget((Role) SceneManager.playerObject, target, 112);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 29) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.animId == 25) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.animId == 26) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.animId == 27) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.animId == 28) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.animId == 23) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 73, 15, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Role) SceneManager.playerObject, target, 107);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 17) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else {
						// Overlay is on from frame 4 until frame 7. The spawn happens once, on the
						// first tick of frame 8.
						if (SceneManager.playerObject.frameIndex == 4) {
							SceneManager.setOverlay(true);
						}
						if (SceneManager.playerObject.frameIndex == 7) {
							SceneManager.setOverlay(false);
						} else if (SceneManager.playerObject.frameIndex == 8 && SceneManager.playerObject.frameTimer == 0) {
							effect = (Role) SceneManager.spawnObject(-1, -1, 7, 0, 0,
									-32752, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY + 3);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
							SceneManager.activateObject(8, true);
						}
					}
				} else if (SceneManager.playerObject.animId == 18) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						SceneManager.setOverlay(true);
					} else if (SceneManager.playerObject.frameIndex == 4) {
						// At frame 4 the overlay goes off and the player is pushed back at 1024.
						SceneManager.setOverlay(false);
						SceneManager.playerObject.moveOpposite(1024);
					} else if (SceneManager.playerObject.frameIndex >= 5) {
						int atkOffsetX = 0;
						// Frames 5 and 8 spawn 70 px ahead for directions 2 and 6, or at the
						// player for other directions, on every tick of those frames.
						if (SceneManager.playerObject.frameIndex == 5
								|| SceneManager.playerObject.frameIndex == 8) {
							if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 70;
							} else if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -70;
							}
							effect = (Role) SceneManager.spawnObject(-1, -1, 5, 0,
									SceneManager.playerObject.getDirection(),
									-32752, 0,
									SceneManager.playerObject.posX + atkOffsetX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
						}

						// A single hit pass, on the first tick of frame 10, over a 100 by 25 box.
						if (SceneManager.playerObject.frameIndex == 10 && SceneManager.playerObject.frameTimer == 0) {
							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Role target = (Role) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isBlockingCollision(SceneManager.objects[i], 100, 25, 0, 0)) {
											attackTarget(SceneManager.playerObject, target, 102);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 21) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						if (SceneManager.playerObject.frameTimer == 0) {
							SceneManager.setOverlay(true);
							int atkOffsetX = 0;
							// The x offset is the reverse of most skills here: direction 2 gives
							// -15. The object appears 40 px above the player.
							if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = -15;
							} else if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = 15;
							}
							SceneManager.spawnObject(-1, -1, 40, 0, 0,
									-32752, 0, SceneManager.playerObject.posX
											+ atkOffsetX,
									SceneManager.playerObject.posY - 40);
						}
					} else {
						// The charge speeds up through frames 2 to 5 (1024, 2048, 3840, 2048).
						// Frames 3 to 5 set it only on their first tick.
						if (SceneManager.playerObject.frameIndex == 2) {
							SceneManager.setOverlay(false);
							SceneManager.playerObject.moveInDirection(1024);
						} else if (SceneManager.playerObject.frameIndex == 3) {
							if (SceneManager.playerObject.frameTimer == 0) {
								SceneManager.playerObject.moveInDirection(2048);
							}
						} else if (SceneManager.playerObject.frameIndex == 4) {
							if (SceneManager.playerObject.frameTimer == 0) {
								SceneManager.playerObject.moveInDirection(3840);
							}
						} else {
							if (SceneManager.playerObject.frameIndex == 5
									&& SceneManager.playerObject.frameTimer == 0) {
								SceneManager.playerObject.moveInDirection(2048);
							}
						}
						// Used as a flag. The first selectable actor within a 16 by 16 box ends
						// the charge and switches to action 19. Only that actor is turned.
						int atkIndex = 0;

						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isBlockingCollision(SceneManager.objects[i], 16, 16, 0, 0)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
										atkIndex = 1;
										break;
									}
								}
							}
						}
						if (atkIndex != 0) {
							SceneManager.playerObject.moveInDirection(0);
							SceneManager.playerObject.setAction(19, false);
						}
					}
				} else if (SceneManager.playerObject.animId == 19) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setOverlay(false);
						SceneManager.playerObject.setAction(0, false);
					} else {
						// The overlay is on for frames 1 to 29 and off from frame 30. Odd frames
						// set colour 16777215 (0xFFFFFF) and hit, so frames 1, 3, up to 29 strike
						// on every tick they last.
						if (SceneManager.playerObject.frameIndex >= 30) {
							SceneManager.setOverlay(false);
						} else if (SceneManager.playerObject.frameIndex >= 1) {
							SceneManager.setOverlay(true);
							if ((SceneManager.playerObject.frameIndex & 1) == 1) {
								SceneManager.setOverlayColor(16777215);
								for (int i = 1; i < SceneManager.maxObjects; i++) {
									if (SceneManager.objects[i].active) {
										Role target = (Role) SceneManager.objects[i];
										if (target.isSelectable()) {
											if (SceneManager.playerObject.isBlockingCollision(target, 65, 15, 40, 15)) {
												SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
												attackTarget((Role) SceneManager.playerObject, target, 106);
											}
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 20) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.setAction(0, false);
					} else {
						// Shake stays on for the whole animation and is turned off only at its
						// end.
						SceneManager.setShakeRandom(true);
						if (SceneManager.playerObject.frameIndex == 5) {
							// Both random values are drawn on every tick of frame 5, even on ticks
							// that do not use them.
							int randX = GameUtils.randomInt(SceneManager.playerObject.posX - 110,
									SceneManager.playerObject.posX + 110);
							int randY = GameUtils.randomInt(
									SceneManager.playerObject.posY - 110,
									SceneManager.playerObject.posY + 110);
							// Frame 5 spawns 20 px left on tick 0 and 20 px right on tick 3. On
							// every even tick it also spawns at a random point within ±110 of the
							// player.
							if (SceneManager.playerObject.frameTimer == 0) {
								effect = (Role) SceneManager.spawnObject(-1, -1, 10,
										0, SceneManager.playerObject.getDirection(),
										16, 0, SceneManager.playerObject.posX - 20,
										SceneManager.playerObject.posY);
								if (effect != null) {
									effect.commander = SceneManager.playerObject;
								}
							} else if (SceneManager.playerObject.frameTimer == 3) {
								effect = (Role) SceneManager.spawnObject(-1, -1, 10,
										0, SceneManager.playerObject.getDirection(),
										16, 0, SceneManager.playerObject.posX + 20,
										SceneManager.playerObject.posY);
								if (effect != null) {
									effect.commander = SceneManager.playerObject;
								}

							}
							if ((SceneManager.playerObject.frameTimer & 1) == 0) {
								effect = (Role) SceneManager.spawnObject(-1, -1, 10, 0, SceneManager.playerObject.getDirection(), 16, 0, randX, randY);
								if (effect != null) {
									effect.commander = SceneManager.playerObject;
								}
							}
						}
					}
				}
			} else if (attackState == 1) {
				// cast states wait until the cast time has passed
				if (SceneManager.playerObject.animId == 13) {
					// Elapsed milliseconds are floored to whole seconds before the compare. With
					// castDuration 2, 1999 ms gives 1 and keeps waiting, and 2000 ms passes. A
					// castDuration of 0 or less passes on the first tick.
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(14, false);
					}
				} else if (SceneManager.playerObject.animId == 14) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						effect = (Role) SceneManager.spawnObject(-1, -1, -10, -1,
								SceneManager.playerObject.getDirection(), 8,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
						}
					}
				} else if (SceneManager.playerObject.animId == 37) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 73, 15, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Role) SceneManager.playerObject, target,
												221);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 38) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2 || SceneManager.playerObject.frameIndex == 3) {
						if (SceneManager.playerObject.frameIndex == 1) {
							effect = (Role) SceneManager.spawnObject(-1, -1, 157,
									0, SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.moveInDirection(4864);
							}
							SceneManager.playerObject.moveInDirection(4864);
						}
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 65, 15, 45) && !hasSkillTarget(target.uid)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Role) SceneManager.playerObject, target, 211);
									}
								}
							}
						}
					} else if (SceneManager.playerObject.frameIndex == 4) {
						SceneManager.playerObject.moveInDirection(0);
					}
				} else if (SceneManager.playerObject.animId == 15) {
					// The use message is sent once, on the tick the cast moves into 16. If no
					// target is left, the cast is dropped with a tip and returns to idle.
					// Direction keys can change the target until the cast time is up.
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						Role lockedTarget = getTargetActor();
						if (lockedTarget == null) {
							insertTip("失去目标,无法释放", true);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.setAction(16, false);
							sendUseMessage(2, -1, 1, lockedTarget);
						}
					} else if (GameView.isKeyPressed(1)
							|| GameView.isKeyPressed(2)
							|| GameView.isKeyPressed(4)
							|| GameView.isKeyPressed(8)) {
						selectTargetActor(1, false);
					}
				} else if (SceneManager.playerObject.animId == 16) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else {
						// The target is cleared only when the spawn succeeded. A null spawn leaves
						// it selected for the next tick.
						Role lockedTarget = getTargetActor();
						if (lockedTarget != null
								&& SceneManager.playerObject.frameIndex == 3 && SceneManager.playerObject.frameTimer == 0) {
							effect = (Role) SceneManager.spawnObject(-1, -1,
									15, 0, 0, 16, 0, lockedTarget.posX,
									lockedTarget.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
								effect.rallyTarget = lockedTarget;
								clearTargetActor();
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 17) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(18, false);
					}
				} else if (SceneManager.playerObject.animId == 18) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 ||
							SceneManager.playerObject.frameIndex == 2 ||
							SceneManager.playerObject.frameIndex == 4 ||
							SceneManager.playerObject.frameIndex == 5) {
						// Frames 1, 2, 4 and 5 spawn on every tick, 70 px ahead for directions 2
						// and 6. The y offset depends on the frame: 0, -20, +20 and +10.
						int atkOffsetX = 0;
						int atkOffsetY = 0;
						if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 70;
						} else if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -70;
						}

						if (SceneManager.playerObject.frameIndex == 2) {
							atkOffsetY = -20;
						} else if (SceneManager.playerObject.frameIndex == 4) {
							atkOffsetY = 20;
						} else if (SceneManager.playerObject.frameIndex == 5) {
							atkOffsetY = 10;
						}

						effect = (Role) SceneManager.spawnObject(-1, -1, 17, 0,
								SceneManager.playerObject.getDirection(), 16, 0,
								SceneManager.playerObject.posX + atkOffsetX,
								SceneManager.playerObject.posY + atkOffsetY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.animId == 20) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						effect = (Role) SceneManager.spawnObject(-1, -1, 12, 0,
								SceneManager.playerObject.getDirection(), 8, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
						}
					}
				} else if (SceneManager.playerObject.animId == 21) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(22, false);
					}
				} else if (SceneManager.playerObject.animId == 22) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						effect = (Role) SceneManager.spawnObject(-1, -1, 16, 0, 0, 16, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							// This object gets caster set rather than commander.
							effect.caster = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.animId == 23) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(24, false);
					}
				} else if (SceneManager.playerObject.animId == 31) {
					// Unlike states 15 and 29, this transition sends no use message.
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						Role lockedTarget = getTargetActor();
						if (lockedTarget == null) {
							insertTip("失去目标,无法释放", true);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.setAction(32, false);
						}
					} else if (GameView.isKeyPressed(1)
							|| GameView.isKeyPressed(2)
							|| GameView.isKeyPressed(4)
							|| GameView.isKeyPressed(8)) {
						selectTargetActor(1, false);
					}
				} else if (SceneManager.playerObject.animId == 32) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 3 && SceneManager.playerObject.frameTimer == 0) {
						Role lockedTarget = getTargetActor();
						if (lockedTarget != null) {
							effect = (Role) SceneManager.spawnObject(-1, -1, 137, 0, 0, 16, 0, lockedTarget.posX, lockedTarget.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
								effect.rallyTarget = lockedTarget;
								clearTargetActor();
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 33) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(34, false);
					}
				} else if (SceneManager.playerObject.animId == 34) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						effect = (Role) SceneManager.spawnObject(-1, -1, -11, -1,
								SceneManager.playerObject.getDirection(), 8, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
						}
					}
				} else if (SceneManager.playerObject.animId == 35) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(36, false);
					}
				} else if (SceneManager.playerObject.animId == 36) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.setAction(0, false);
					} else {
						SceneManager.setShakeRandom(true);
						// From frame 1 on, three objects are spawned every tick: 20 px left, 20 px
						// right and one at a random point within ±100. Only the last one assigned
						// is held in effect at each check.
						if (SceneManager.playerObject.frameIndex > 0) {

							int randX = GameUtils.randomInt(SceneManager.playerObject.posX - 100, SceneManager.playerObject.posX + 100);
							int randY = GameUtils.randomInt(
									SceneManager.playerObject.posY - 100,
									SceneManager.playerObject.posY + 100);

							effect = (Role) SceneManager.spawnObject(-1, -1, 137, 0,
									SceneManager.playerObject.getDirection(), 16, 0,
									SceneManager.playerObject.posX - 20,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
							effect = (Role) SceneManager.spawnObject(-1, -1, 137, 0,
									SceneManager.playerObject.getDirection(), 16, 0,
									SceneManager.playerObject.posX + 20,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
							effect = (Role) SceneManager.spawnObject(-1, -1, 137, 0,
									SceneManager.playerObject.getDirection(), 16, 0, randX,
									randY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 29) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						Role lockedTarget = getTargetActor();
						if (lockedTarget == null) {
							insertTip("失去目标,无法释放", true);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.setAction(30, false);
							sendUseMessage(2, -1, 5, lockedTarget);
						}
					} else if (GameView.isKeyPressed(1)
							|| GameView.isKeyPressed(2)
							|| GameView.isKeyPressed(4)
							|| GameView.isKeyPressed(8)) {
						selectTargetActor(1, false);
					}
				} else if (SceneManager.playerObject.animId == 30) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						Role lockedTarget = getTargetActor();
						if (lockedTarget != null) {
							effect = (Role) SceneManager.spawnObject(-1,
									-1, 11, 0, 0, 16, 0, lockedTarget.posX,
									lockedTarget.posY);
							if (effect != null) {
								effect.commander = SceneManager.playerObject;
								effect.rallyTarget = lockedTarget;
								clearTargetActor();
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 27) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(28, false);
					}
				} else if (SceneManager.playerObject.animId == 28) {
					if (SceneManager.playerObject.frameEnd) {

						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);

					} else if (SceneManager.playerObject.frameIndex > 1) {
						SceneManager.setShakeRandom(true);

						int randX = GameUtils.randomInt(SceneManager.playerObject.posX - 100, SceneManager.playerObject.posX + 100);
						int randY = GameUtils.randomInt(SceneManager.playerObject.posY - 100, SceneManager.playerObject.posY + 100);
						effect = (Role) SceneManager.spawnObject(-1, -1, 102, 1, SceneManager.playerObject.getDirection(), 16, 0, randX, randY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				}
			} else if (attackState == 3) {
				if (SceneManager.playerObject.animId == 12) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						Role lockedTarget = getTargetActor();
						if (lockedTarget == null) {
							insertTip("失去目标,无法释放", true);
							SceneManager.playerObject.setAction(0, false);
						} else {
							SceneManager.playerObject.setAction(13, false);
							sendUseMessage(2, -1, 0, lockedTarget);
						}
					} else if (GameView.isKeyPressed(1)
							|| GameView.isKeyPressed(2)
							|| GameView.isKeyPressed(4)
							|| GameView.isKeyPressed(8)) {
						// The same target cycling as the other casts, but in mode 2.
						selectTargetActor(2, false);
					}
				} else if (SceneManager.playerObject.animId == 13) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						// The target is cleared right after this spawn whether or not the spawn
						// returned an object.
						Role lockedTarget = getTargetActor();
						if (lockedTarget != null) {
							SceneManager.spawnObject(-1, -1, 34, 0,
									lockedTarget.getDirection(), -32752, 0,
									lockedTarget.posX, lockedTarget.posY);
							clearTargetActor();
						}
					}
				} else if (SceneManager.playerObject.animId == 14) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(15, false);
					}
				} else if (SceneManager.playerObject.animId == 15) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						int atkOffsetX = 0;
						if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -60;
						} else if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 60;
						}
						SceneManager.spawnObject(-1, -1, 38, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX
										+ atkOffsetX,
								SceneManager.playerObject.posY);
					}
				} else if (SceneManager.playerObject.animId == 16) {
					// This message is sent with no target, so no target check happens.
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(17, false);
						sendUseMessage(2, -1, 4, null);
					}
				} else if (SceneManager.playerObject.animId == 17) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 6) {
						// Defaults to +60, so directions other than 2 and 6 also spawn 60 px to
						// the right.
						int atkOffsetX = 60;
						if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -60;
						} else if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 60;
						}

						effect = (Role) SceneManager.spawnObject(-1, -1, 35, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX
										+ atkOffsetX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.animId == 32) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						SceneManager.spawnObject(-1, -1, 185, 0,
								SceneManager.playerObject.getDirection(), 8, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
					} else if (SceneManager.playerObject.frameIndex == 9) {
						effect = (Role) SceneManager.spawnObject(-1, -1, -12, -1,
								SceneManager.playerObject.getDirection(), 8, 0,
								SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
							effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
						}
					}
				} else if (SceneManager.playerObject.animId == 26) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(27, false);
						sendUseMessage(2, -1, 7, null);
					}
				} else if (SceneManager.playerObject.animId == 27) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.animId == 18) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(19, false);
					}
				} else if (SceneManager.playerObject.animId == 19) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 6) {
						// Spawns on the player and on each of the first activeCount actors listed
						// in skillIds. Ids that resolve to no actor are skipped. This runs on
						// every tick of frame 6.
						SceneManager.spawnObject(-1, -1, 39, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						for (int k = 0; k < activeCount; k++) {
							GameActor member = findActorById(skillIds[k]);
							if (member != null) {
								SceneManager.spawnObject(-1, -1, 39, 0,
										member.getDirection(), -32752,
										0, member.posX, member.posY);
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 33) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(34, false);
						sendUseMessage(2, -1, 12, null);
					}
				} else if (SceneManager.playerObject.animId == 34) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.animId == 20) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(21, false);
					}
				} else if (SceneManager.playerObject.animId == 21) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						SceneManager.spawnObject(-1, -1, 37, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						for (int k = 0; k < activeCount; k++) {
							GameActor member = findActorById(skillIds[k]);
							if (member != null) {
								SceneManager.spawnObject(-1, -1, 37, 0,
										member.getDirection(), -32752,
										0, member.posX, member.posY);
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 22) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(23, false);
						sendUseMessage(2, -1, 2, null);
					}
				} else if (SceneManager.playerObject.animId == 23) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					}
				} else if (SceneManager.playerObject.animId == 24) {
					if ((System.currentTimeMillis() - castStartTime) / 1000L >= castDuration) {
						SceneManager.playerObject.setAction(25, false);
					}
				} else if (SceneManager.playerObject.animId == 25) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1) {
						SceneManager.spawnObject(-1, -1, 34, 0,
								SceneManager.playerObject.getDirection(), -32752,
								0, SceneManager.playerObject.posX,
								SceneManager.playerObject.posY);
						for (int k = 0; k < activeCount; k++) {
							GameActor member = findActorById(skillIds[k]);
							if (member != null) {
								SceneManager.spawnObject(-1, -1, 34, 0,
										member.getDirection(), -32752,
										0, member.posX, member.posY);
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 28) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 73, 15, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Role) SceneManager.playerObject, target, 415);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 29) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2 || SceneManager.playerObject.frameIndex == 3) {
						if (SceneManager.playerObject.frameIndex == 1) {
							effect = (Role) SceneManager.spawnObject(-1, -1, 157,
									0, SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.moveInDirection(4864);
							}
							SceneManager.playerObject.moveInDirection(4864);
						}
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 65, 15, 45) && !hasSkillTarget(target.uid)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
										attackTarget((Role) SceneManager.playerObject, target, 410);
									}
								}
							}
						}
					} else if (SceneManager.playerObject.frameIndex == 4) {
						SceneManager.playerObject.moveInDirection(0);
					}
				}
			} else if (attackState == 2) {
				if (SceneManager.playerObject.animId == 16) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						int atkOffsetX = 40;
						if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -40;
						} else if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 40;
						}
						// On every tick of frames 11, 14 and 17, spawns 40 px ahead and activates
						// object 8. Directions other than 2 and 6 use +40.
						if (SceneManager.playerObject.frameIndex == 11 || SceneManager.playerObject.frameIndex == 14 || SceneManager.playerObject.frameIndex == 17) {
							effect = (Role) SceneManager.spawnObject(-1, -1, 22, 0,
									SceneManager.playerObject.getDirection(), 0, 0,
									SceneManager.playerObject.posX + atkOffsetX,
									SceneManager.playerObject.posY + 0);
							if (effect != null) {
								effect.applyDirectionVelocity(SceneManager.playerObject.getDirection(), 4096);
								effect.commander = SceneManager.playerObject;
							}
							SceneManager.activateObject(8, true);
						}
					}
				} else if (SceneManager.playerObject.animId == 15) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.moveInDirection(0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						int atkOffsetX = 40;
						if (SceneManager.playerObject.getDirection() == 6) {
							atkOffsetX = -40;
						} else if (SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 40;
						}
						if (SceneManager.playerObject.frameIndex == 11 || SceneManager.playerObject.frameIndex == 14 || SceneManager.playerObject.frameIndex == 17) {
							effect = (Role) SceneManager.spawnObject(-1, -1, 24, 0,
									SceneManager.playerObject.getDirection(), 0, 0,
									SceneManager.playerObject.posX + atkOffsetX,
									SceneManager.playerObject.posY + 0);
							if (effect != null) {
								effect.moveInDirection(4096);
								effect.commander = SceneManager.playerObject;
							}
							SceneManager.activateObject(8, true);
						}
					}
				} else if (SceneManager.playerObject.animId == 17) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
						SceneManager.setShakeRandom(false);
					} else if (SceneManager.playerObject.frameIndex != 3 && SceneManager.playerObject.frameIndex != 6
							&& SceneManager.playerObject.frameIndex != 9 && SceneManager.playerObject.frameIndex != 12) {
						SceneManager.playerObject.moveOpposite(0);
					} else {
						// the skill level raises how many actors one strike hits
						int maxHits = 1;
						// Reads the skill in slot 3 of SkillData.skills.
						Skill skill = SkillData.skills[3];
						if (skill.level > 0) {
							maxHits = skill.level + 1;
						}
						SceneManager.setShakeRandom(true);
						SceneManager.playerObject.moveOpposite(1536);
						int hits = 0;
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 320, 25, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
										attackTarget((Role) SceneManager.playerObject, target, 301);
										if (++hits >= maxHits) {
											break;
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 19) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						// Leads into action 14, not idle. Action 14 carries the overlay and the
						// area hits.
						SceneManager.playerObject.setAction(14, false);
					} else if (SceneManager.playerObject.frameIndex == 1 && SceneManager.playerObject.frameTimer == 0) {
						SceneManager.setOverlay(true);
						SceneManager.spawnObject(-1, -1, 28, 0,
								SceneManager.playerObject.getDirection(), -32752, 0,
								SceneManager.playerObject.posX - 2,
								SceneManager.playerObject.posY - 6);
					}
				} else if (SceneManager.playerObject.animId == 14) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.setOverlay(false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						SceneManager.setOverlay(true);
						SceneManager.setShakeRandom(true);
						// Each listed frame hits everything within 120 on every tick it lasts and
						// sets the overlay colour.
						if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2
								|| SceneManager.playerObject.frameIndex == 5 || SceneManager.playerObject.frameIndex == 6
								|| SceneManager.playerObject.frameIndex == 9 || SceneManager.playerObject.frameIndex == 10
								|| SceneManager.playerObject.frameIndex == 12 || SceneManager.playerObject.frameIndex == 13
								|| SceneManager.playerObject.frameIndex == 14 || SceneManager.playerObject.frameIndex == 15
								|| SceneManager.playerObject.frameIndex == 17 || SceneManager.playerObject.frameIndex == 18
								|| SceneManager.playerObject.frameIndex == 20 || SceneManager.playerObject.frameIndex == 21
								|| SceneManager.playerObject.frameIndex == 22 || SceneManager.playerObject.frameIndex == 23) {
							SceneManager.setOverlayColor(16777215);
							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Role target = (Role) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isWithinRangeOf(target, 120)) {
											attackTarget((Role) SceneManager.playerObject, target, 302);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 12) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 3) {
						// Frame 3 spawns the beam on tick 0, 137 px ahead and 25 px up. After
						// that, odd ticks hit along a 320 by 25 box and even ticks only log.
						if (SceneManager.playerObject.frameTimer == 0) {
							int atkOffsetX = 0;
							int atkOffsetY = 0;
							if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -137;
								atkOffsetY = -25;
							} else if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 137;
								atkOffsetY = -25;
							}
							SceneManager.spawnObject(-1, -1, 21, 0, SceneManager.playerObject.getDirection(), -32752, 0, SceneManager.playerObject.posX + atkOffsetX, SceneManager.playerObject.posY + atkOffsetY);
						} else if ((SceneManager.playerObject.frameTimer & 1) == 0) {
							GameUtils.debugLog("L9Map.player_obj.m_dur ==== "
									+ SceneManager.playerObject.frameTimer);
						} else {
							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Role target = (Role) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isBlockingCollision(target, 320, 25, 0, 0)) {
											SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7);
											attackTarget(SceneManager.playerObject, target, 305);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 13) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						int atkOffsetX = 0;
						int atkOffsetY = 0;
						if (SceneManager.playerObject.getDirection() == 6 || SceneManager.playerObject.getDirection() == 2) {
							atkOffsetX = 0;
							atkOffsetY = -40;
						}
						// Reset every tick so that commander is set only on a tick that spawned
						// object 27. Object 26 is never stored here, so it gets no commander.
						effect = null;
						if (SceneManager.playerObject.frameIndex == 1) {
							SceneManager.setShakeRandom(true);
							// Object 26 appears on tick 2 of frame 1. Object 27 follows further
							// out each time: ±45 on tick 3 of frame 2, ±55 on tick 1 of frame 4,
							// and ±75 and ±105 on ticks 0 and 4 of frame 5.
							if (SceneManager.playerObject.frameTimer == 2) {
								if (SceneManager.playerObject.getDirection() == 6 || SceneManager.playerObject.getDirection() == 2) {
									atkOffsetY = -40;
								}
								SceneManager.spawnObject(-1, -1, 26, 0,
										SceneManager.playerObject.getDirection(),
										0, 0, SceneManager.playerObject.posX + 0,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							}
						} else if (SceneManager.playerObject.frameIndex == 2) {
							if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -45;
								atkOffsetY = -40;
							} else if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 45;
								atkOffsetY = -40;
							}
							if (SceneManager.playerObject.frameTimer == 3) {
								effect = (Role) SceneManager.spawnObject(-1, -1, 27,
										0, SceneManager.playerObject.getDirection(),
										0, 0,
										SceneManager.playerObject.posX
												+ atkOffsetX,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							}
						} else if (SceneManager.playerObject.frameIndex == 4) {
							SceneManager.setShakeRandom(true);
							if (SceneManager.playerObject.getDirection() == 6) {
								atkOffsetX = -55;
								atkOffsetY = -40;
							} else if (SceneManager.playerObject.getDirection() == 2) {
								atkOffsetX = 55;
								atkOffsetY = -40;
							}
							if (SceneManager.playerObject.frameTimer == 1) {
								effect = (Role) SceneManager.spawnObject(-1, -1, 27,
										0, SceneManager.playerObject.getDirection(),
										0, 0,
										SceneManager.playerObject.posX
												+ atkOffsetX,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							}
						} else if (SceneManager.playerObject.frameIndex == 5) {
							SceneManager.setShakeRandom(true);
							if (SceneManager.playerObject.frameTimer == 0) {
								if (SceneManager.playerObject.getDirection() == 6) {
									atkOffsetX = -75;
									atkOffsetY = -40;
								} else if (SceneManager.playerObject.getDirection() == 2) {
									atkOffsetX = 75;
									atkOffsetY = -40;
								}
								effect = (Role) SceneManager.spawnObject(-1, -1, 27,
										0, SceneManager.playerObject.getDirection(),
										0, 0,
										SceneManager.playerObject.posX
												+ atkOffsetX,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							} else if (SceneManager.playerObject.frameTimer == 4) {
								if (SceneManager.playerObject.getDirection() == 6) {
									atkOffsetX = -105;
									atkOffsetY = -40;
								} else if (SceneManager.playerObject.getDirection() == 2) {
									atkOffsetX = 105;
									atkOffsetY = -40;
								}
								effect = (Role) SceneManager.spawnObject(-1, -1, 27,
										0, SceneManager.playerObject.getDirection(),
										0, 0,
										SceneManager.playerObject.posX
												+ atkOffsetX,
										SceneManager.playerObject.posY
												+ atkOffsetY);
							}
						}
						if (effect != null) {
							effect.commander = SceneManager.playerObject;
						}
					}
				} else if (SceneManager.playerObject.animId == 18) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.setShakeRandom(false);
						SceneManager.setOverlay(false);
						SceneManager.playerObject.applyDirectionVelocity(keyDirection, 0);
						SceneManager.playerObject.setAction(0, false);
					} else {
						SceneManager.setOverlay(true);
						// Each listed frame sets the overlay colour and shake, and hits everything
						// within 120 on every tick it lasts.
						if (SceneManager.playerObject.frameIndex == 3 || SceneManager.playerObject.frameIndex == 4
								|| SceneManager.playerObject.frameIndex == 8 || SceneManager.playerObject.frameIndex == 9
								|| SceneManager.playerObject.frameIndex == 13 || SceneManager.playerObject.frameIndex == 14
								|| SceneManager.playerObject.frameIndex == 18 || SceneManager.playerObject.frameIndex == 19
								|| SceneManager.playerObject.frameIndex == 23 || SceneManager.playerObject.frameIndex == 24
								|| SceneManager.playerObject.frameIndex == 27
								|| SceneManager.playerObject.frameIndex == 28
								|| SceneManager.playerObject.frameIndex == 30
								|| SceneManager.playerObject.frameIndex == 31
								|| SceneManager.playerObject.frameIndex == 36
								|| SceneManager.playerObject.frameIndex == 37) {
							SceneManager.setOverlayColor(16777215);
							SceneManager.setShakeRandom(true);
							for (int i = 1; i < SceneManager.maxObjects; i++) {
								if (SceneManager.objects[i].active) {
									Role target = (Role) SceneManager.objects[i];
									if (target.isSelectable()) {
										if (SceneManager.playerObject.isWithinRangeOf(target, 120)) {
											attackTarget((Role) SceneManager.playerObject, target, 320);
										}
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 20) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 2) {
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 73, 15, 45)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Role) SceneManager.playerObject, target, 313);
									}
								}
							}
						}
					}
				} else if (SceneManager.playerObject.animId == 21) {
					if (SceneManager.playerObject.frameEnd) {
						SceneManager.playerObject.setAction(0, false);
					} else if (SceneManager.playerObject.frameIndex == 1 || SceneManager.playerObject.frameIndex == 2 || SceneManager.playerObject.frameIndex == 3) {
						if (SceneManager.playerObject.frameIndex == 1) {
							effect = (Role) SceneManager.spawnObject(-1, -1, 157,
									0, SceneManager.playerObject.getDirection(),
									16, 0, SceneManager.playerObject.posX,
									SceneManager.playerObject.posY);
							if (effect != null) {
								effect.moveInDirection(4864);
							}
							SceneManager.playerObject.moveInDirection(4864);
						}
						for (int i = 1; i < SceneManager.maxObjects; i++) {
							if (SceneManager.objects[i].active) {
								Role target = (Role) SceneManager.objects[i];
								if (target.isSelectable()) {
									if (SceneManager.playerObject.isFrontBlocked(target, 65, 15, 45) && !hasSkillTarget(target.uid)) {
										SceneManager.objects[i].setFacing(SceneManager.playerObject.getDirection() + 4 & 7); // hit actor turns to face the player
										attackTarget((Role) SceneManager.playerObject, target, 315);
									}
								}
							}
						}
					} else if (SceneManager.playerObject.frameIndex == 4) {
						SceneManager.playerObject.moveInDirection(0);
					}
				}
			}
		}
	}

}
