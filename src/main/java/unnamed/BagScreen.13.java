package unnamed;

import javax.microedition.lcdui.Graphics;
import net.ByteBuffer;

/**
 * Modal overlay screens for dungeon selection, team browsing and NPC task acceptance; all state is
 * static, so only one of these overlays is live at a time.
 */
public final class BagScreen

{
	
	GameScreen owner = null;
	public static BagScreen instance=null;
	
	
	/**
	 * Vertically centres the font in a 25 px header, plus 2; e.g. fontHeight 16 gives (9 >> 1) + 2
	 * = 6. A font taller than 25 falls back to 2.
	 */
	public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
	public static ScrollList guildList;
	public static byte state;
	public static byte subState;
	public static int cooldown;
	public static byte pendingAction;
	public static byte selectedIndex;
	public static byte amount;
	public static byte amountIndex;
	public static byte busy;
	public static int menuChoice;
	public static byte dirty2;
	public static String[] copyNames;
	public static String[] copyHints;
	public static int[] copyIds;
	public static int[] copyLevels;
	public static String[] copyItems;
	public static byte[] copyFatigue;
	public static int[] mailIds;
	public static String[] mailSenders;
	public static int[] mailTimes;
	public static String[] mailBodies;
	public static byte[] mailRead;
	public static String teamName;
	public static int elapsed;
	
	// Draws text with inline markup: "/bNN" tile, "/hNN" image band, "/iNNN" icon, "/vN" badge with digit.
	public static final void drawRichText(Graphics g, String text, int x, int baseY, int height, int yOffset) {
		// Each escape has a fixed length: "/bNN" and "/hNN" take 4 chars, "/iNNN" 5, "/vN" 3. On a
		// non-digit or an escape cut off at the end of the string, the id keeps whatever digits
		// parsed (0 if none) and the index still advances, which can end the loop early.
		int len = text.length();
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			if (c != '/') {
				g.drawChar(c, x, baseY + yOffset, 20);
				x += g.getFont().charWidth(c);
				i++;
			} else if (i == len - 1) {
				g.drawChar(c, x, baseY + yOffset, 20);
				x += g.getFont().charWidth(c);
				i++;
			} else {
				char next = text.charAt(i + 1);
				if (next == 'b') {
					int blockId = 0;
					try {
						blockId = Integer.parseInt(String.valueOf(text.charAt(i + 2)));
						blockId = blockId * 10 + Integer.parseInt(String.valueOf(text.charAt(i + 3)));
					} catch (Exception ignored) {
					}
					// Icons are centred in the line height; (height - 16) >> 1 with height 25 puts
					// the tile 4 px below baseY.
					GameScreen.drawStackedTile(g, x, baseY + (height - 16 >> 1), blockId);
					// The drawing helpers may narrow the clip, so it is reset to the full screen
					// before the next glyph.
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					x += 16;
					i += 4;
				} else if (next == 'h') {
					int band = 0;
					try {
						band = Integer.parseInt(String.valueOf(text.charAt(i + 2)));
						band = band * 10 + Integer.parseInt(String.valueOf(text.charAt(i + 3)));
					} catch (Exception ignored) {
					}
					// "/h" and "/v" only take width if their image is loaded; "/v" still advances
					// 17 px when it is not.
					if (GameScreen.images[78] != null) {
						// Band NN picks a 22 px row of the strip; e.g. "/h03" draws source y 66.
						GameScreen.drawClippedImage(g, GameScreen.images[78], x, baseY + (height - 22 >> 1), 0, band * 22, 22, 22);
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						x += 22;
					}
					i += 4;
				} else if (next == 'i') {
					int iconId = 0;
					try {
						iconId = Integer.parseInt(String.valueOf(text.charAt(i + 2)));
						iconId = iconId * 100
								+ Integer.parseInt(String.valueOf(text.charAt(i + 3))) * 10
								+ Integer.parseInt(String.valueOf(text.charAt(i + 4)));
					} catch (Exception ignored) {
					}
					GameScreen.drawSkillIcon(g, x, baseY + (height - 16 >> 1), iconId, 1);
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					x += 16;
					i += 5;
				} else if (next == 'v') {
					if (GameScreen.images[86] != null) {
						GameScreen.drawClippedImage(g, GameScreen.images[86], x, baseY + (height - 11 >> 1), 0, 0, 14, 11);
						int starCount = 0;
						try {
							starCount = Integer.parseInt(String.valueOf(text.charAt(i + 2)));
						} catch (Exception ignored) {
						}
						// The digit sprite sits at the badge's lower-right corner, 6 px per digit
						// in the sheet; "/v4" reads from x 24.
						GameScreen.drawClippedImage(g, GameScreen.images[9], x + 14 - 3, baseY + (height - 11 >> 1) + 11 - 6, 6 * starCount, 0, 6, 7);
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					}
					x += 17;
					i += 3;
				} else {
					// An unknown escape letter draws only the '/' here; the letter is drawn as
					// plain text on the next pass.
					char ch = text.charAt(i);
					g.drawChar(ch, x, baseY + yOffset, 20);
					x += g.getFont().charWidth(ch);
					i++;
				}
			}
		}
	}
	
	private static int colorOf(byte index) {
		// Indices 0 and any unlisted value give white.
		int color = 16777215;
		if (index == 1) color = 65280;
		else if (index == 2) color = 16777215;
		else if (index == 3) color = 65535;
		else if (index == 4) color = 16711935;
		else if (index == 5) color = 16747833;
		else if (index == 6 || index == 7) color = 16711680;
		return color;
	}
	
	private static void drawProgressBar(Graphics g, int x, int y, int width, int height, int total, int index) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(553883);
		g.fillRect(x, y, width, height);
		g.setColor(44783);
		int inner = height - 2;
		// Guards the division below; a zero or negative total is treated as a single segment.
		if (total <= 0) {
			total = 1;
		}
		int segment = inner / total;
		if (segment > inner) {
			segment = inner;
		}
		// Segments stack from the bottom, index 0 lowest; e.g. height 22, total 4, index 1 fills 5
		// px starting 11 px below y.
		g.fillRect(x + 1, y + 1 + inner - segment * (index + 1), width - 2, segment);
	}
	
	private static void drawRoundBorder(Graphics g, int x, int y, int width, int height, boolean clipInner) {
		int color = 547435;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (clipInner) {
			// Trims 3 px off the bottom so the rounded border does not draw over what sits below
			// it.
			g.setClip(x, y, width, height - 3);
		}
		g.setColor(color);
		g.drawRoundRect(x, y, width - 1, height - 1, 3, 3);
		g.setColor(0);
		g.drawRoundRect(x + 1, y + 1, width - 3, height - 3, 3, 3);
	}
	
	public static void loadCopies(String[] names, String[] hints, int[] ids, int[] levels, String[] items, byte[] fatigue) {
		// Reset must run before the arrays are assigned. The arrays are parallel and sized by ids;
		// copyHints[0] is read below, so at least one entry is required.
		resetScreen((byte) 26);
		copyIds = ids;
		copyLevels = levels;
		copyNames = names;
		copyHints = hints;
		copyItems = items;
		copyFatigue = fatigue;
		String[] labels = new String[copyIds.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = copyNames[i] + " 级别限制:" + copyLevels[i] + "级," + " 消耗疲劳:" + copyFatigue[i] + " ";
			if (copyItems[i] != null && copyItems[i].length() > 0) {
				labels[i] = labels[i] + ",消耗物品:" + copyItems[i];
			}
		}
		guildList.setLabels(labels, null);
		// Counts down each update; drawCopyMenu slides the panel up from the screen bottom as 10 -
		// cooldown grows.
		cooldown = 10;
		setText(copyHints[0], 224);
		selectedIndex = 0;
		state = 0;
		subState = 0;
	}
	
	private static void clearCopies() {
		copyIds = null;
		copyLevels = null;
		copyNames = null;
		copyFatigue = null;
		copyHints = null;
		copyItems = null;
		guildList.clear();
	}
	
	/**
	 * subState 0 browses the list, 1 shows the Enter/Details popup, 2 a notice, 3 the item-cost
	 * confirmation, and 4 focuses the team button.
	 */
	private void updateCopyMenu() {
		if (cooldown > 0) {
			cooldown--;
		}
		if (state == 0) {
			if (subState == 0) {
				int prev = guildList.getSelectedIndex();
				int group = guildList.moveCursor();
				int select = guildList.getSelectedIndex();
				// The hint is rewritten only when the selection actually moved.
				if (group != 0 && prev != select) {
					setText(copyHints[select], 224);
				}
				// Moving past the list end without changing selection shifts focus to the team
				// button.
				if (group == 1 && prev == select) {
					subState = 4;
					return;
				}
				if (GameView.isLeftSoftPressed()) {
					System.out.println("select = " + select);
					if (select < 0) {
						return;
					}
					setLines(new String[]{"进入", "详情"}, (GameUtils.cjkCharWidth << 2) + 30);
					subState = 1;
				} else {
					if (GameView.isRightSoftPressed()) {
						refreshScreen();
					}
				}
			} else if (subState == 1) {
				update2();
				if (busy != 0) {
					return;
				}
				if (menuChoice >= 0) {
					byte next = 0;
					String msg;
					int select = guildList.getSelectedIndex();
					// Choice 0 is Enter: the level is checked first, then a required item asks for
					// confirmation; otherwise request 153 is sent directly and subState returns to
					// 0.
					if (menuChoice == 0) {
						if (SceneManager.playerObject.level < copyLevels[select]) {
							msg = "级别不够,无法进入";
							showNotice(msg);
							next = 2;
						} else if (copyItems[select] != null && copyItems[select].length() > 0) {
							msg = "进入此副本需要消耗 " + copyItems[select] + " 1个，是否继续进入？";
							setMessage("提示", msg);
							next = 3;
						} else {
							ByteBuffer req2 = GameScreen.createRequest(153);
							req2.writeInt(copyIds[select]);
							GameScreen.connection.send();
							GameScreen.startTimer();
						}
					} else {
						msg = copyHints[select];
						showNotice(msg);
						next = 2;
					}
					subState = next;
				} else {
					subState = 0;
				}
			} else if (subState == 2) {
				update2();
				if (busy != 0) {
					return;
				}
				subState = 0;
			} else if (subState == 3) {
				update2();
				if (busy != 0) {
					return;
				}
				if (menuChoice >= 0) {
					int select = guildList.getSelectedIndex();
					if (menuChoice == 0) {
						ByteBuffer req3 = GameScreen.createRequest(153);
						req3.writeInt(copyIds[select]);
						GameScreen.connection.send();
						GameScreen.startTimer();
					}
					subState = 0;
				} else {
					subState = 0;
				}
			} else if (subState == 4) {
				// Keys 4 and 8 are swallowed while the button has focus; key 1 returns to the
				// list.
				if (GameView.isKeyPressed(4)) {
					return;
				}
				if (GameView.isKeyPressed(8)) {
					return;
				}
				if (GameView.isKeyPressed(1)) {
					subState = 0;
					return;
				}
				if (GameView.isLeftSoftPressed()) {
					ByteBuffer req = GameScreen.createRequest(166);
					req = null;
					GameScreen.connection.send();
					GameScreen.startTimer();
					enterScreen(40);
				}
			}
		}
	}
	
	private void drawCopyMenu(Graphics g) {
		int x = GameConfig.screenWidth - 240 >> 1;
		int y = GameConfig.screenHeight - 320 >> 1;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (state == 0) {
			int left = x;
			int top = y;
			int top2 = GameUtils.easeTowards(GameConfig.screenHeight, y, 10 - cooldown);
			drawFrame(g, left, top2, 240, 320);
			left += 8;
			top2 += 8;
			drawBorderedRect(g, left, top2, 224, 25, 1, 0);
			g.setColor(16777215);
			g.drawString("选择副本", left + 112, top2 + textBaseline, 17);
			y = top2 + 33;
			// Until labels are set, nothing below the header is drawn.
			if (!guildList.hasItems()) {
				return;
			}
			if (guildList.isEmpty()) {
				g.setColor(16777215);
				g.drawString("没有副本", left + 112, y + 50 - GameUtils.fontHeight, 17);
			} else {
				// The list shows its cursor only while it, not the button, has focus.
				guildList.paint(g, left, y, 224, 100, subState < 4);
			}
			y += 108;
			String str = "剩余疲劳值: " + GameScreen.copyMapRank;
			drawBorderedRect(g, left, y, GameUtils.font.stringWidth(str) + 4, GameUtils.fontHeight, 0, 0);
			GameUtils.drawTextWithShadow(g, str, left + 2, y, 20, 0, 16777215, 0);
			y += GameUtils.fontHeight + 8;
			x += 8;
			drawBorderedRect(g, x, y, 224, 75, 0, 0);
			renderText(g, x, y, 224, 75, 16777215);
			drawWideButton(g, x + 112, y + 83, 1, "组队查看", subState == 4);
			// The popup is painted last so it covers the panel for subStates 1–3.
			if (subState == 1 || subState == 2 || subState == 3) {
				paint(g);
			}
		}
	}
	
	private static void closeCopyMenu() {
		GameScreen.createRequest(166);
		GameScreen.connection.send();
		GameScreen.startTimer();
		cooldown = 10;
	}
	
	public static void loadTeams(int[] ids, String[] senders, int[] times, String[] bodies, byte[] reads) {
		mailIds = ids;
		mailSenders = senders;
		mailTimes = times;
		mailBodies = bodies;
		mailRead = reads;
		String[] labels = new String[mailIds.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = mailSenders[i] + " 队长:" + mailBodies[i] + " 人数:" + mailRead[i] + "/4";
		}
		guildList.setLabels(labels, null);
		selectedIndex = 0;
		// Last zero-based page index at 6 rows per page; e.g. 13 teams gives 2, shown as "x/3".
		amount = (byte) (labels.length / 6);
		amountIndex = 0;
		state = 0;
		subState = 0;
		// With no teams, focus starts on the button row.
		if (guildList.isEmpty()) {
			subState = 3;
			amountIndex = 0;
		}
	}
	
	private static void clearTeams() {
		guildList.clear();
	}
	
	private void updateTeamMenu() {
		if (cooldown > 0) {
			cooldown--;
		}
		if (state == 0) {
			if (subState == 0) {
				int prev = guildList.getSelectedIndex();
				int keys = guildList.moveCursor();
				int select = guildList.getSelectedIndex();
				// Moving past the list end shifts focus to the Refresh/Create/Leave row.
				if (keys == 1 && prev == select) {
					subState = 3;
					amountIndex = 0;
					return;
				}
				if (GameView.isKeyPressed(4)) {
					if (selectedIndex > 0) {
						selectedIndex = (byte) (selectedIndex - 1);
					}
				} else if (GameView.isKeyPressed(8)) {
					if (selectedIndex < amount) {
						selectedIndex = (byte) (selectedIndex + 1);
					}
				} else if (GameView.isLeftSoftPressed()) {
					System.out.println("select = " + select);
					if (select < 0) {
						return;
					}
					setLines(new String[]{"加入"}, (GameUtils.cjkCharWidth << 2) + 30);
					subState = 1;
				} else if (GameView.isRightSoftPressed()) {
					System.out.println("aaaa");
					refreshScreen();
				}
			} else if (subState == 1) {
				update2();
				if (busy != 0) {
					return;
				}
				if (menuChoice >= 0) {
					if (menuChoice != 0) {
						return;
					}
					int select = guildList.getSelectedIndex();
					ByteBuffer req = GameScreen.createRequest(89);
					// The join request carries the mailTimes entry of the selected row.
					req.writeInt(mailTimes[select]);
					GameScreen.connection.send();
					GameScreen.addTip("发送了组队请求");
					subState = 0;
				} else {
					subState = 0;
				}
			} else if (subState == 2) {
				update2();
				if (busy != 0) {
					return;
				}
				subState = 0;
			} else if (subState == 3) {
				// Focus can return to the list only if it has entries.
				if (GameView.isKeyPressed(1)) {
					if (guildList.isEmpty()) {
						return;
					}
					subState = 0;
				} else if (GameView.isKeyPressed(4)) {
					if (amountIndex > 0) {
						amountIndex = (byte) (amountIndex - 1);
					}
				} else if (GameView.isKeyPressed(8)) {
					if (amountIndex < 2) {
						amountIndex = (byte) (amountIndex + 1);
					}
				} else if (GameView.isLeftSoftPressed()) {
					if (amountIndex == 0) {
						ByteBuffer req2 = GameScreen.createRequest(166);
						req2 = null;
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else if (amountIndex == 1) {
						state = 1;
						subState = 0;
					} else if (amountIndex == 2) {
						// Leaving sends 91 and then 166 to reload the list; it requires a session
						// and battleState2 < 0, since a value of 0 or more means a dungeon is in
						// progress.
						if (GameScreen.sessionToken != null && GameScreen.battleState2 < 0) {
							ByteBuffer req3 = GameScreen.createRequest(91);
							req3 = null;
							GameScreen.connection.send();
							GameScreen.startTimer();
							req3 = GameScreen.createRequest(166);
							GameScreen.connection.send();
							GameScreen.startTimer();
						} else if (GameScreen.battleState2 >= 0) {
							GameScreen.insertTip("副本进行中,不能离队", true);
						} else {
							GameScreen.insertTip("您不在队伍中", true);
						}
					}
				} else if (GameView.isRightSoftPressed()) {
					System.out.println("aaaa");
					refreshScreen();
				}
			}
		} else if (state == 1) {
			// state 1 is the create dialog: key 2 focuses the Create button, key 1 the name field.
			if (GameView.isKeyPressed(2)) {
				subState = 1;
			} else if (GameView.isKeyPressed(1)) {
				subState = 0;
			} else if (GameView.isLeftSoftPressed()) {
				if (subState == 0) {
					GameScreen.showTextBox("请输入队伍名称(1~10字)", teamName, 10, 0);
					state = 2;
				} else if (subState == 1) {
					if (teamName == null || teamName.length() <= 0) {
						return;
					}
					ByteBuffer req4 = GameScreen.createRequest(167);
					req4.writeString(teamName);
					GameScreen.connection.send();
					GameScreen.startTimer();
				}
			} else if (GameView.isRightSoftPressed()) {
				state = 0;
				subState = 0;
			}
		} else if (state == 2) {
			if (GameScreen.getTextBoxState() > 0) {
				// A blank or cancelled entry keeps the previous name; focus then moves to Create
				// either way.
				if (GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0) {
					teamName = GameScreen.getTextBoxResult().trim();
				}
				state = 1;
				subState = 1;
			}
		}
	}
	
	private void drawTeamMenu(Graphics g) {
		int left = GameConfig.screenWidth - 240 >> 1;
		int top = GameConfig.screenHeight - 320 >> 1;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (state == 0) {
			int h = 0;
			int y = 0;
			int x = left;
			h = top;
			y = 0;
			top = GameUtils.easeTowards(GameConfig.screenHeight, h, 10 - cooldown);
			drawFrame(g, x, top, 240, 320);
			x += 8;
			y = top += 8;
			drawBorderedRect(g, x, top, 224, 25, 1, 0);
			g.setColor(16777215);
			g.drawString("队伍信息", x + 112, top + textBaseline, 17);
			y += 33;
			if (!guildList.hasItems()) {
				return;
			}
			if (guildList.isEmpty()) {
				g.setColor(16777215);
				g.drawString("没有队伍", x + 112, y + 100 - GameUtils.fontHeight, 17);
			} else {
				guildList.paint(g, x, y, 224, 200, subState < 3);
			}
			y += 208;
			GameScreen.drawNumber(g, left + 240 >> 1, y, (selectedIndex + 1) + "/" + (amount + 1), 0, 0);
			y += 7;
			y += 8;
			// Three 60 px buttons with 11 px gaps: x+11, x+82, x+153.
			int buttonX = x + 11;
			drawButton(g, buttonX, y, 0, "刷新", subState == 3 && amountIndex == 0);
			buttonX += 60 + 11;
			drawButton(g, buttonX, y, 0, "创建", subState == 3 && amountIndex == 1);
			buttonX += 60 + 11;
			drawButton(g, buttonX, y, 0, "退队", subState == 3 && amountIndex == 2);
			if (subState == 1 || subState == 2) {
				paint(g);
			}
		} else if (state == 1) {
			int x = 0;
			int y = 0;
			x = left + 8;
			y = top + 102;
			drawPanel(g, x, y, 224, 115, false);
			y += 8;
			x += 8;
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			GameUtils.drawTextWithShadow(g, "队伍名称:", x, y + textBaseline, 20, 0, 16777215, 0);
			y += 33;
			g.setColor(0);
			g.fillRect(x, y, 208, 25);
			String text = teamName;
			// The cursor shows on ticks 6–9 of every 10.
			if (subState == 0 && GameView.blinkTick % 10 > 5) {
				text = text + "|";
			}
			g.setColor(16777215);
			g.drawString(text, x + 2, y, 20);
			y += 33;
			drawButton(g, x + 104, y, 1, "创建", subState == 1);
		}
	}
	
	public final void acceptTask(String npcName, int taskId) {
		resetScreen((byte) 27);
		// elapsed holds the task id here; clearTask sets it to -1.
		elapsed = taskId;
		String str = "是否接受任务？";
		setMessage(npcName, str);
	}
	
	private static void clearTask() {
		elapsed = -1;
	}
	
	private void updateTaskNpc() {
		// state 0 asks for confirmation, 1 waits without acting, 2 offers auto pathing when a task
		// id is set, and 3 applies that choice.
		if (state == 0) {
			update2();
			if (busy != 0) {
				return;
			}
			if (menuChoice == 0) {
				ByteBuffer req = GameScreen.createRequest(140);
				req.writeInt(elapsed);
				// The trailing byte 1 is sent with every accept request.
				req.writeByte(1);
				System.out.println("OpList.lookNpc140");
				GameScreen.connection.send();
				GameScreen.startTimer();
				state = 1;
			} else {
				refreshScreen();
			}
			System.out.println("cccc");
		} else if (state == 1) {
			return;
		} else if (state == 2) {
			if (GameScreen.taskId >= 0) {
				setMessage("是否自动寻路？", null);
				state = 3;
			} else {
				refreshScreen();
			}
		} else if (state == 3) {
			update2();
			if (busy != 0) {
				return;
			}
			if (menuChoice == 0) {
				GameScreen.requestMove(GameScreen.taskId, GameScreen.taskStep);
			}
			refreshScreen();
		}
	}
	
	private void drawOverlay(Graphics g) {
		paint(g);
	}
}
