package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

final public class BagScreen {
	GameScreen owner = null;

	/**
	 * Centres the font in the 25 px title bar plus 2 px. For example, fontHeight 15 gives (10 >>
	 * 1) + 2 = 7, and a font taller than 25 px falls back to 2.
	 */
	public final static int textBaseline = (25 - Fonts.fontHeight) < 0
			? 2 : ((25 - Fonts.fontHeight) >> 1) + 2;
	public static Image[] images = new Image[55];
	public static GridSelector[] panels = new GridSelector[3];
	public static byte colorIndex;
	public static byte state;
	public static byte subState;
	public static int cooldown;
	public static int menuChoice;

	public static byte dirty2;
	public static byte altFlag;
	public static byte gradeFilter;
	// Enhance slots: 0 = equipment, 1 = ore, 2 = safeguard item (-1 when empty).
	public static int[] petIds;

	public static String detailText;

	/**
	 * Drill screen. State 0 browses panels[0], state 1 runs the action menu, and state 2 waits for
	 * the message box to close.
	 */
	private void updateDrill() {
		Item me;
		int hpi2;
		if (state == 0) {
			hpi2 = panels[0].getIndex();
			panels[0].moveCursor();
			int current = panels[0].getIndex();
			// The target is refreshed only when the cursor actually moved, not on every frame.
			if (hpi2 != current) {
				setTarget(panels[0].getCurrentItem(), null);
			}
			if (Keys.isLeftSoftPressed()) {
				// A negative id marks an empty bag slot, which gets no menu.
				if (GameScreen.bagItems[current].id >= 0) {
					String[] choices = new String[] { "\u6253\u5b54", "\u7269\u54c1\u8be6\u60c5" };
					setLines((String[]) choices, 30 + (Fonts.cjkCharWidth << 2));
					setState(1);
				}
			} else if (Keys.isRightSoftPressed()) {
				switchScene(32);
			}
		} else if (state == 1) {
			update2();
			if (getStep() != 0)
				return;
			int selected = getSelectedIndex();
			// The selected index only tells a pick from a cancel (-1); the chosen action is read
			// from menuChoice.
			if (selected != -1) {
				me = panels[0].getCurrentItem();
				if (menuChoice == 0) {
					// Request 45 carries a zero byte followed by the item id.
					ByteBuffer payload = GameScreen.createRequest(45);
					payload.writeByte(0);
					payload.writeInt(me.id);
					GameScreen.connection.send();
					GameScreen.startTimer();
					state = 0;
				} else if (menuChoice == 1) {
					showMessage("\u8be6\u7ec6\u60c5\u51b5");
					state = 2;
				}
				return;
			}
			setState(0);
		} else if (state == 2) {
			update2();
			if (getStep() != 0)
				return;
			setState(0);
		}
	}

	private void paintDrill(Graphics target) {
		int guiW = 240;
		// Subtraction binds tighter than >>, so this is (screenWidth - 240) / 2. For example, a
		// width of 320 gives 40.
		int guiX = MainCanvas.screenWidth - 240 >> 1;
		int guiY = MainCanvas.screenHeight - 320 >> 1;
		target.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		drawFrame(target, guiX, guiY, 240, 320);
		guiX += 8;
		guiY += 8;
		drawBorderedRect(target, guiX, guiY, 224, 25, 1, 0);
		target.setColor(16777215);
		target.drawString("\u6253\u5b54", guiX + (224 >> 1), guiY
				+ textBaseline, 1 | 16);
		guiY += 25;
		guiY += 8;
		if (!panels[0].hasItems())
			return;
		target.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		Item me;
		if ((me = panels[0].getCurrentItem()) != null) {
			// Starts at the frame's left edge (guiX - 8) and spans the full 240 px width.
			drawItemSlot(target, guiX - 8, guiY, guiW, true, me.stackable,
					me.price);
		}
		if (state != 0)
			paint(target);
		return;
	}

	private static void resetEnhance() {
		subState = 0;
		for (int i = 0; i < petIds.length; i++) {
			petIds[i] = -1;
		}
		disposePanels();
		GameScreen.createRequest(24);
		GameScreen.connection.send();
		GameScreen.startTimer();
		return;
	}

	private static void resetDialog() {
		disposePanels();
		setTarget((Item) null, null);
		return;
	}

	/**
	 * subState is the focused area. Values 0 and 2 are the panels of the same index, 3 and 5 are
	 * the buttons for slots 0 and 2, and 6 is the start button. panels and petIds are indexed by
	 * it, so these numbers must stay aligned.
	 */
	private void updateEnhance() {
		if (!panels[0].hasItems())
			return;
		if (state == 0) {
			if (subState == 0) {
				int prev = panels[0].getIndex();
				int q = panels[0].moveCursor();
				int nbi = panels[0].getIndex();
				// A move result of 2 with an unchanged index means the cursor hit the panel's
				// edge, so focus drops to the next area.
				if (q == 2 && prev == nbi) {
					subState = 2;
					setText(Texts.messages[1], 224);
				}
				if (Keys.isLeftSoftPressed()
						&& nbi < panels[0].items.length) {
					String[] choices = new String[] { "\u9009\u62e9", "\u7269\u54c1\u8be6\u60c5", "\u5f3a\u5316\u8bf4\u660e" };
					setLines((String[]) choices, 30 + (Fonts.cjkCharWidth << 2));
					setState(1);
				}
			} else if (subState == 2) {
				int prev = panels[2].getIndex();
				int q = panels[2].moveCursor();
				int nbi = panels[2].getIndex();
				if (q == 2 && prev == nbi) {
					subState = 3;
					setText(petIds[0] >= 0 ? detailText : Texts.messages[0], 224);
				} else if (q == 0 && prev == nbi) {
					subState = 0;
					setText(Texts.messages[0], 224);
				}
				if (Keys.isLeftSoftPressed()
						&& nbi < panels[2].items.length) {
					String[] choices = new String[] { "\u9009\u62e9", "\u7269\u54c1\u8be6\u60c5", "\u5f3a\u5316\u8bf4\u660e" };
					setLines((String[]) choices, 30 + (Fonts.cjkCharWidth << 2));
					setState(1);
				}
			} else if (subState == 3) {
				// Key 8 steps focus 3 -> 5 -> 6, key 4 steps back, and key 1 returns to panel 2.
				if (Keys.isKeyPressed(8)) {
					subState = 5;
					setText(petIds[2] >= 0 ? detailText : Texts.messages[1], 224);
				} else if (Keys.isKeyPressed(1)) {
					subState = 2;
					setText(Texts.messages[1], 224);
				} else if (Keys.isLeftSoftPressed() && petIds[0] >= 0) {
					String[] choices = new String[] { "\u64a4\u9664" };
					setLines((String[]) choices, 30 + (Fonts.cjkCharWidth << 2));
					setState(3);
				}
			} else if (subState == 5) {
				if (Keys.isKeyPressed(8)) {
					subState = 6;
					setText(petIds[0] >= 0 ? detailText : Texts.messages[0], 224);
				} else if (Keys.isKeyPressed(4)) {
					subState = 3;
					setText(petIds[0] >= 0 ? detailText : Texts.messages[0], 224);
				} else if (Keys.isKeyPressed(1)) {
					subState = 2;
					setText(Texts.messages[1], 224);
				} else if (Keys.isLeftSoftPressed() && petIds[2] >= 0) {
					String[] choices = new String[] { "\u64a4\u9664" };
					setLines((String[]) choices, 30 + (Fonts.cjkCharWidth << 2));
					setState(3);
				}
			} else if (subState == 6) {
				if (Keys.isKeyPressed(4)) {
					subState = 5;
					setText(petIds[2] >= 0 ? detailText : Texts.messages[1], 224);
				} else if (Keys.isKeyPressed(1)) {
					subState = 2;
					setText(Texts.messages[1], 224);
				} else if (Keys.isLeftSoftPressed()) {
					// The checks run in a fixed order: equipment, ore, silver, then safeguard.
					// Only the first failure is reported.
					if (petIds[0] < 0) {
						showMessage("\u5fc5\u987b\u9009\u62e9\u4e00\u4e2a\u9700\u8981\u5f3a\u5316\u7684\u88c5\u5907");
						state = 2;
					} else if (petIds[1] < 0) {
						showMessage("\u6ca1\u6709\u5bf9\u5e94\u7684\u5f3a\u5316\u94c1\u77ff");
						state = 2;
					} else {
						Item item = panels[0].items[petIds[0]];
						// Cost formula, which must match the figure shown in detailText. For
						// example, level 2 and quality 3 give 3 * 3 * 80 = 720.
						int base_value = (item.enhanceLevel + 1) * item.quality * 80;
						if (base_value > GameScreen.silver) {
							showMessage("\u60a8\u7684\u94f6\u5e01\u4e0d\u8db3");
							state = 2;
						} else if (petIds[2] < 0
								&& item.enhanceLevel > 5) {
							setMessage(item.describeEnhance(),
									"\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u4fdd\u5e95\u9053\u5177\uff0c\u5f3a\u5316\u5931\u8d25\u540e\u88c5\u5907\u5c06\u7206\u6389\uff0c\u786e\u8ba4\u7ee7\u7eed\u5f3a\u5316\u5417\uff1f");
							state = 4;
						} else {
							// Request 25 carries three ints in slot order, with -1 for an empty
							// slot. The state 4 branch builds the same payload, so the two must
							// change together.
							ByteBuffer payload = GameScreen.createRequest(25);
							if (petIds[0] >= 0) {
								payload.writeInt(panels[0].items[petIds[0]].id);
							} else {
								payload.writeInt(-1);
							}
							if (petIds[1] >= 0) {
								payload.writeInt(panels[1].items[petIds[1]].id);
							} else {
								payload.writeInt(-1);
							}
							if (petIds[2] >= 0) {
								payload.writeInt(panels[2].items[petIds[2]].id);
							} else {
								payload.writeInt(-1);
							}
							GameScreen.connection.send();
							GameScreen.startTimer();
							state = 0;
						}
					}
				}
			}
			if (Keys.isRightSoftPressed()) {
				switchScene(32);
			}
		} else if (state == 1) {
			update2();
			if (getStep() != 0)
				return;
			int selected = getSelectedIndex();
			if (selected != -1) {
				// Only subStates 0 and 2 open this menu, so the index always refers to one of
				// those panels.
				int i = panels[subState].getIndex();
				if (menuChoice == 0) {
					petIds[subState] = i;
					state = 0;
					if (subState == 0) {
						Item item = panels[subState].getCurrentItem();
						StringBuffer buf = new StringBuffer();
						buf.append("\u5f3a\u5316\u9700\u8981: ");
						// The ore needed is one grade above the current enhance level, so oreNames
						// must have an entry at enhanceLevel + 1.
						String oreName = new StringBuffer()
								.append(Texts.oreNames[item.enhanceLevel + 1])
								.append("\u7ea7\u94c1\u77ff")
								.toString();
						buf.append(oreName);
						buf.append(" x 1|");
						buf.append("\u5f3a\u5316\u9700\u8981: ");
						buf.append((item.enhanceLevel + 1) * item.quality * 80);
						buf.append(" \u94f6\u5e01|");
						buf.append("\u80cc\u5305\u5269\u4f59: ");
						buf.append(oreName);
						buf.append(" x ");
						int total = 0;
						Item st[] = panels[1].items;
						Item sq;
						// Sums every stack whose name matches. The ore slot ends up as the last
						// matching stack.
						for (int c = 0; c < st.length; c++) {
							if ((sq = st[c]) != null && sq.id >= 0
									&& sq.name.equals(oreName)) {
								total += sq.value;
								petIds[1] = c;
							}
						}
						buf.append(total);
						detailText = buf.toString();
						// A zero total, including when nothing matched, leaves the ore slot empty.
						if (total == 0) {
							petIds[1] = -1;
						}
						return;
					}
				} else if (menuChoice == 1) {
					// Request 22 with a zero byte and the item id asks for the item's details.
					ByteBuffer payload = GameScreen.createRequest(22);
					payload.writeByte(0);
					payload.writeInt(panels[subState].getCurrentItem().id);
					GameScreen.connection.send();
					GameScreen.startTimer();
					setState(0);
				} else if (menuChoice == 2) {
					showMessage("\u5f3a\u5316\u7cfb\u7edf\u5c06\u80fd\u4e00\u5b9a\u51e0\u7387\u63d0\u5347\u60a8\u88c5\u5907\u7684\u4e3b\u5c5e\u6027\uff0c\u5f3a\u5316\u540e\u88c5\u5907\u5728\u540d\u5b57\u524d\u4f1a\u663e\u793a+\u51e0\u7684\u5f3a\u5316\u7b49\u7ea7\u3002\u5f3a\u5316\u53ef\u4ee5\u9009\u62e93\u6837\u7269\u54c1:1.\u60a8\u8981\u5f3a\u5316\u7684\u88c5\u5907\u30022.\u5f3a\u5316\u94c1\u77ff\uff08\u94c1\u77ff\u7ea7\u522b\u5bf9\u5e94\u53ef\u4ee5\u5f3a\u5316\u5230\u7684\u5f3a\u5316\u7b49\u7ea7\uff09\u30023.\u5f3a\u5316\u4fdd\u5e95\u9053\u5177\uff08\u5728\u5f3a\u5316\u5931\u8d25\u540e\u4fdd\u8bc1\u88c5\u5907\u4e0d\u7206\u6389\uff09\u3002\u5f3a\u5316\u5931\u8d25\u540e\u6240\u5f3a\u5316\u7684\u88c5\u5907\u7684\u5f3a\u5316\u7b49\u7ea7\u4f1a\u968f\u673a\u4e0b\u964d0\u81f32\u7ea7\uff08\u6700\u597d\u60c5\u51b5\u5f3a\u5316\u7b49\u7ea7\u4e0d\u4e0b\u964d\uff0c\u6700\u574f\u60c5\u51b5\u5f3a\u5316\u7b49\u7ea7\u4e0b\u964d2\u7ea7\uff09\u3002\u5f3a\u5316\u5728+5\u4e4b\u524d\u5982\u679c\u5f3a\u5316\u5931\u8d25\u4e0d\u8bba\u6709\u6ca1\u6709\u5f3a\u5316\u4fdd\u5e95\u9053\u5177\u88c5\u5907\u90fd\u4e0d\u4f1a\u7206\u6389\uff0c+5\u5f00\u59cb\u518d\u5f80\u4e0a\u5f3a\u5316\u5982\u679c\u5f3a\u5316\u5931\u8d25\u5728\u6ca1\u6709\u5f3a\u5316\u4fdd\u5e95\u9053\u5177\u7684\u60c5\u51b5\u4e0b\u88c5\u5907\u4f1a\u7206\u6389\uff0c\u7206\u6389\u540e\u7684\u88c5\u5907\u5c06\u65e0\u6cd5\u4f7f\u7528\u4f46\u4e0d\u4f1a\u6d88\u5931\u540c\u65f6\u8be5\u88c5\u5907\u5f3a\u5316\u7b49\u7ea7\u4f1a\u5f520\uff0c\u7206\u6389\u7684\u88c5\u5907\u53ef\u4ee5\u5728\u5f3a\u5316\u94c1\u5320\u8fd9\u91cc\u590d\u539f\u3002");
					state = 2;
				}
				return;
			}
			setState(0);
		} else if (state == 2) {
			update2();
			if (getStep() != 0)
				return;
			state = 0;
		} else if (state == 3) {
			update2();
			if (getStep() != 0)
				return;
			// Option 0 clears whichever slot the focused button stands for.
			if (getSelectedIndex() == 0) {
				if (subState == 3) {
					petIds[0] = -1;
				}
				if (subState == 4) {
					petIds[1] = -1;
				}
				if (subState == 5) {
					petIds[2] = -1;
				}
			}
			setState(0);
		} else if (state == 4) {
			update2();
			if (getStep() != 0)
				return;
			// Option 0 confirms enhancing without a safeguard.
			if (getSelectedIndex() == 0) {
				ByteBuffer payload = GameScreen.createRequest(25);
				if (petIds[0] >= 0) {
					payload.writeInt(panels[0].items[petIds[0]].id);
				} else {
					payload.writeInt(-1);
				}
				if (petIds[1] >= 0) {
					payload.writeInt(panels[1].items[petIds[1]].id);
				} else {
					payload.writeInt(-1);
				}
				if (petIds[2] >= 0) {
					payload.writeInt(panels[2].items[petIds[2]].id);
				} else {
					payload.writeInt(-1);
				}
				GameScreen.connection.send();
				GameScreen.startTimer();
				state = 0;
				return;
			}
			setState(0);
		}
	}

	private void paintEnhance(Graphics target) {
		int guiX = MainCanvas.screenWidth - 240 >> 1;
		int guiY = MainCanvas.screenHeight - 320 >> 1;
		target.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		drawFrame(target, guiX, guiY, 240, 320);
		guiX += 8;
		guiY += 8;
		int innerX = guiX;
		drawBorderedRect(target, guiX, guiY, 224, 25, 1, 0);
		target.setColor(16777215);
		target.drawString("\u88c5\u5907\u5f3a\u5316", guiX + (224 >> 1), guiY
				+ textBaseline, 1 | 16);
		guiY += 25;
		guiY += 8;
		if (!panels[0].hasItems())
			return;
		target.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		boolean argb = false;
		// The highlight flag marks the focused area. It is recomputed for each area drawn.
		if (subState == 0) {
			argb = true;
		}
		if (panels[0].isEmpty()) {
			target.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			target.setColor(16777215);
			target.drawString("\u88c5\u5907\u4f4d\u6ca1\u6709\u53ef\u5f3a\u5316\u88c5\u5907", guiX + (224 >> 1), guiY,
					1 | 16);
		} else {
			panels[0].paint(target, guiX, guiY, 224, 53, argb);
		}
		guiY += 53;
		guiY += 8;
		argb = false;
		if (subState == 2) {
			argb = true;
		}
		if (panels[2].isEmpty()) {
			target.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			target.setColor(16777215);
			target.drawString("\u80cc\u5305\u5185\u6ca1\u6709\u4fdd\u5e95\u9053\u5177", guiX + (224 >> 1), guiY,
					1 | 16);
		} else {
			panels[2].paint(target, guiX, guiY, 224, 30, argb);
		}
		guiY += 30;
		guiY += 8;
		guiY += 8;
		guiX += 5;
		argb = false;
		if (subState == 3) {
			argb = true;
		}
		drawButton(target, guiX, guiY, 22, 22, argb);
		if (petIds[0] >= 0) {
			GameScreen.drawSkillIcon(target, guiX + 1, guiY + 1,
					panels[0].items[petIds[0]].bindState, 1);
		}
		guiX += 27;
		target.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		target.setColor(16777215);
		GameScreen.drawClippedImage(target, images[33 + 2], guiX,
				guiY, 0, 0, 20, 20);
		guiX += 27;
		argb = false;
		if (subState == 5) {
			argb = true;
		}
		drawButton(target, guiX, guiY, 22, 22, argb);
		if (petIds[2] >= 0) {
			GameScreen.drawSkillIcon(target, guiX + 2, guiY + 2,
					panels[2].items[petIds[2]].bindState, 1);
		}
		argb = false;
		if (subState == 6) {
			argb = true;
		}
		drawWideButton(target, innerX + 224, guiY - 3, 2,
				"\u5f00\u59cb\u5f3a\u5316", argb);
		guiY += 22;
		guiY += 19;
		guiX = innerX;
		drawBorderedRect(target, guiX, guiY, 224, 25, 0, 0);
		drawBorderedRect(target, guiX, guiY + 25, 224, 75, 0, 0);
		Item item = null;
		// subState below 3 shows the panel cursor item, and 3 or 5 show slot subState - 3. Focus
		// on the start button (6) shows no item.
		if (subState < 3) {
			item = panels[subState].getCurrentItem();
		} else if (subState < 6 && petIds[subState - 3] >= 0) {
			item = panels[subState - 3].items[petIds[subState - 3]];
		}
		if (item != null) {
			target.setColor(getQualityColor(item.effectKind));
			target.drawString(item.describeEnhance(), 5 + guiX,
					guiY + textBaseline, 4 | 16);
		}
		guiY += 25;
		renderText(target, guiX, guiY, 224, 75, 16777215);
		paint(target);
		return;
	}

	private static void openCraftMenu() {
		disposePanels();
		GameScreen.createRequest(173);
		GameScreen.connection.send();
		GameScreen.startTimer();
		return;
	}

	private static void resetCraft() {
		disposePanels();
		setTarget((Item) null, null);
		return;
	}

	/**
	 * Repair screen. State 1 is the action menu, and state 20 waits for the details view to close.
	 */
	private void updateRepair() {
		if (!panels[0].hasItems())
			return;
		if (state == 0) {
			int hpi2 = panels[0].getIndex();
			panels[0].moveCursor();
			if (hpi2 != panels[0].getIndex()) {
				Item me;
				String inf = null;
				if ((me = panels[0].getCurrentItem()) != null) {
					StringBuffer buf = new StringBuffer();
					// Non-negative durability means the item is already restored. Negative marks
					// it as restorable, with price shown as the restore cost.
					if (me.durability >= 0) {
						buf.append("[C:FF0000]\u88c5\u5907\u5df2\u590d\u539f[/C]");
					} else {
						buf.append("[C:FF0000]\u5f3a\u5316\u7206\u6389\uff0c\u53ef\u4ee5\u590d\u539f[/C]");
						buf.append("|\u590d\u539f\u8d39\u7528: ");
						buf.append(me.price);
						buf.append(" \u91d1\u5e01");
					}
					inf = buf.toString();
				}
				setTarget(me, inf);
			}
			if (Keys.isLeftSoftPressed()) {
				Item me;
				if ((me = panels[0].getCurrentItem()) != null
						&& me.id >= 0) {
					String[] choices = new String[] { "\u590d\u539f", "\u7269\u54c1\u8be6\u60c5" };
					setLines((String[]) choices, 30 + (Fonts.cjkCharWidth << 2));
					setState(1);
				}
			} else if (Keys.isRightSoftPressed()) {
				switchScene(32);
			}
		} else if (state == 1) {
			update2();
			if (getStep() != 0)
				return;
			int selected = getSelectedIndex();
			if (selected != -1) {
				Item item = panels[0].getCurrentItem();
				if (menuChoice == 0) {
					// Request 174 carries only the item id.
					ByteBuffer payload = GameScreen.createRequest(174);
					payload.writeInt(item.id);
					GameScreen.connection.send();
					GameScreen.startTimer();
					state = 0;
				} else if (menuChoice == 1) {
					ByteBuffer payload = GameScreen.createRequest(22);
					payload.writeByte(0);
					payload.writeInt(item.id);
					GameScreen.connection.send();
					GameScreen.startTimer();
					// After asking for details, state 20 waits for that dialog instead of
					// returning straight to browsing.
					state = 20;
				}
				return;
			}
			setState(0);
		} else if (state == 20) {
			update2();
			if (getStep() != 0)
				return;
			setState(0);
		}
	}

}
