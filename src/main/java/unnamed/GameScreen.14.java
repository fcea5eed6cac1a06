package unnamed;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameView implements CommandListener, PlayerListener
{
	public static byte isNight = 0;       // 是否夜晚（0 为白天）
	public byte lastDirection = -1;
	public static byte hudMode = 0;
	public static Unit hero;
    public static int slideState;             // 滑入滑出动画状态
	public static int slideDistance;        // 滑入滑出动画进度
	public static short attackSequence;
	public static short battleStatusB;
	public static short blinkCounter;
	public static byte attackFlag;
	public static byte barFill;		// 底部进度条百分比
	public static short currentHp;
	public static short mapHeight;
	public static short defense;
	public static byte confirmFlag;
	public static byte cancelFlag;
	public static byte loginMode = 0;
	public static Image[] images = new Image[120];
	public static GameScreen instance = null;
	public static TextInput accountField;
	public static int count;
	public static short[] levelCounts;
	public static short pendingAction;
	
    public static int skillIds[];
    public static String skillNames[];
    public static byte skillCosts[];
    public static byte skillIcons[];
    public static byte skillLevels[];
    public static byte skillStats[];
    
	public static String[] menuLabels;
	public static byte challengeState;
	public static byte animState;
	public static byte autoBattle;
	public static int activeCount;
	public static int pageIndex;
	public static byte dialogState;
	public static String mapName;
	public static String copyMapName;
	public static int copyMapId;
	public static int battleState2 = 0;

    public static String loginUrl = "http://" + serverHost + ":" + serverPort + "/l9/login";

	public static PacketHandler dataStore = new PacketHandler();

	public static byte attackState;
	public static short alarmLeft;
	public static short alarmRight;

    public static Image minimapImage;
    public static boolean showWarning;

	public static Date startTime;
	public static Calendar gmtCalendar;
	public static byte pendingAction2;

	static {
	    // One Date and one Calendar are reused by the status panel clock on every frame.
	    startTime = new Date();
	    gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
	    pendingAction2 = -1;
	}

	private void drawStatusPanel(final Graphics graphics) {
		if (SceneManager.isScriptRunning()) {
			return;
		}
		if (GameScreen.slideState != 0) {
			int x = 0;
			int rowY = 0;
			if (GameScreen.slideState == 2) {
				// State 2 starts the panel 67 px off the left edge and slides it in 8 px per step.
				// State 3 slides it out by the same amount. State 1 is the resting position.
				x = -67;
			}
			if (GameScreen.slideState != 2 && GameScreen.slideState != 3) {
				if (GameScreen.slideState == 1) {
					x = 1;
				}
			} else {
				int offset = 8 * GameScreen.slideDistance;
				x = GameScreen.slideState == 3 ? x - offset : x + offset;
			}
			graphics.setClip(0, 0, Screen.width, Screen.height);
			final Unit player = (Unit) SceneManager.playerObject;
			if (GameScreen.images[78] != null) {
				// Portrait sheet rows are three 22 px cells. attackState picks the row block and
				// portraitData[15] picks the cell within it.
				drawClippedImage(graphics, GameScreen.images[78], x, 0, 0, GameScreen.attackState * 22 * 3 + 22 * player.portraitData[15], 22, 22);
			}
			if (hasSessionToken() && GameScreen.pageIndex == SceneManager.playerObject.uid) {
				graphics.setClip(0, 0, Screen.width, Screen.height);
				graphics.drawImage(GameScreen.images[80], x, 0, 20);
			}
			drawClippedImage(graphics, GameScreen.images[8], x + 22, 5, 0, 7, 12, 7);
			drawTimeString(graphics, x + 22 + 13, 5, String.valueOf(SceneManager.playerObject.level), 1, 0);
			drawClippedImage(graphics, GameScreen.images[79], x + 27, 8, 0, 0, 60, 6);
			int barWidth = 58;
			if (SceneManager.playerObject.maxHealth != 0) {
				// Scales health to the 58 px bar. Example: 30 of 120 gives 14 px. A zero maximum
				// skips the bar and number.
				int fill = SceneManager.playerObject.health * 58 / SceneManager.playerObject.maxHealth;
				drawClippedImage(graphics, GameScreen.images[79], x + 27 + 1, 9, 1, 6, fill, 4);
				String text = String.valueOf(SceneManager.playerObject.health);
				// 数字较短时右对齐，否则左对齐
				if (text.length() < 6) {
					drawTimeString(graphics, x + 27 + 1 + 61, 3, text, -1, 0);
				} else {
					drawTimeString(graphics, x + 27 + 1 + 27, 3, text, 1, 0);
				}
			}
			rowY += 22;
			rowY -= 3;
			drawClippedImage(graphics, GameScreen.images[79], x, 19, 0, 0, 60, 6);
			if (GameScreen.mapHeight != 0) {
				int fill = GameScreen.currentHp * 58 / GameScreen.mapHeight;
				drawClippedImage(graphics, GameScreen.images[79], x + 1, 20, 1, 10, fill, 4);
				drawTimeString(graphics, x + 1 + 61, 14, String.valueOf(GameScreen.currentHp), -1, 0);
			}
			if (hasSessionToken() && GameScreen.activeCount > 0) {
				rowY += 14;
				barWidth = 65;
				for (int i = 0; i < GameScreen.activeCount; ++i) {
					if (GameScreen.images[78] != null) {
						drawClippedImage(graphics, GameScreen.images[78], x, rowY, 0, GameScreen.skillLevels[i] * 22 * 3 + 22 * GameScreen.skillIcons[i], 22, 22);
					}
					graphics.setClip(0, 0, Screen.width, Screen.height);
					if (GameScreen.pageIndex == GameScreen.skillIds[i]) {
						graphics.drawImage(GameScreen.images[80], x, rowY, 20);
					}
					String name;
					// Names longer than 4 characters are cut to 4 plus "..".
					if ((name = GameScreen.skillNames[i]).length() > 4) {
						name = new StringBuffer().append(name.substring(0, 4)).append("..").toString();
					}
					GameUtils.drawTextWithShadow(graphics, name, x + 23, rowY, 20, 0, 16777215, 0);
					rowY += 22;
					drawClippedImage(graphics, GameScreen.images[8], x, rowY, 0, 0, 67, 14);
					// Costs of 0..9 are drawn as two digits with a leading zero, e.g. 7 as "0"
					// "7".
					if (GameScreen.skillCosts[i] > 9) {
						drawDigits(graphics, x + 12, rowY + 7, String.valueOf(GameScreen.skillCosts[i]), 1, 0);
					} else {
						drawDigits(graphics, x + 12, rowY + 7, String.valueOf(GameScreen.skillCosts[i] / 10), 1, 0);
						drawDigits(graphics, x + 12 + 7, rowY + 7, String.valueOf(GameScreen.skillCosts[i] % 10), 1, 0);
					}
					// 高 4 位与低 4 位各为一条 0..15 的比例
					final int upperLevel = GameScreen.skillStats[i] >> 4 & 0xF;
					final int lowerLevel = GameScreen.skillStats[i] & 0xF;
					final int upperFill = upperLevel * 65 / 15;
					drawClippedImage(graphics, GameScreen.images[8], x + 1, rowY + 1, 1, 14, upperFill, 4);
					final int lowerFill = lowerLevel * 38 / 15;
					drawClippedImage(graphics, GameScreen.images[8], x + 28, rowY + 8, 28, 18, lowerFill, 4);
					rowY += 14;
				}
			}
			if (GameScreen.minimapImage != null) {
				final int width = GameScreen.minimapImage.getWidth();
				int mapX = Screen.width - width - 4;
				// The minimap mirrors the panel slide from the right edge, moving width/8 px per
				// step.
				if (GameScreen.slideState == 2) {
					mapX = Screen.width;
				}
				if (GameScreen.slideState == 2 || GameScreen.slideState == 3) {
					int step = width / 8;
					int offset = step * GameScreen.slideDistance;
					mapX = GameScreen.slideState == 3 ? mapX + offset : mapX - offset;
				}
				drawMinimap(graphics, mapX, 0);
				int textY = 0 + (GameScreen.minimapImage.getHeight() + 5);
				int textX = mapX + (width + 3);
				// The clock shows device time shifted back by timeOffset seconds, read in a fixed
				// GMT+08:00 zone. Fields 11 and 12 are HOUR_OF_DAY and MINUTE, zero-padded to
				// HH:MM.
				GameScreen.startTime.setTime(System.currentTimeMillis() - Resources.timeOffset * 1000);
				GameScreen.gmtCalendar.setTime(GameScreen.startTime);
				final int hour = GameScreen.gmtCalendar.get(11);
				final int minute = GameScreen.gmtCalendar.get(12);
				final StringBuffer sb = new StringBuffer();
				if (hour < 10) {
					sb.append("0");
				}
				sb.append(hour);
				sb.append(":");
				if (minute < 10) {
					sb.append("0");
				}
				sb.append(minute);
				drawTimeString(graphics, textX, textY, sb.toString(), -1, 0);
				textY += 10;
				if (GameScreen.images[68] != null && GameScreen.attackSequence > 0) {
					if (GameScreen.hero != null && GameScreen.hero.active && GameScreen.hero.isSelectable()) {
						String label = GameScreen.hero.label;
						if (GameScreen.hero.isSelectable() && label == null) {
							// Falls back to the target's info name, then to a fixed placeholder.
							label = GameScreen.hero.targetInfo != null ? GameScreen.hero.targetInfo.name : "\u4e0d\u8be6";
						}
						graphics.setClip(0, 0, Screen.width, Screen.height);
						GameUtils.drawTextWithShadow(graphics, label, textX, textY, 24, 0, 16777215, 0);
						textY += 22;
						if (GameScreen.hero.isSelectable()) {
							if (GameScreen.hero.sprite != null) {
								GameScreen.hero.sprite.draw(graphics, 0, textX - GameUtils.font.stringWidth(label) - 20, textY, false, false);
							}
						}
						else if (GameScreen.hero.isHostile() && GameScreen.images[78] != null) {
							drawClippedImage(graphics, GameScreen.images[78], textX - GameUtils.font.stringWidth(label) - 23, textY - 22, 0, GameScreen.hero.facing * 22 * 3 + 0, 22, 22);
						}
						int barX = textX - (barWidth + 9);
						drawClippedImage(graphics, GameScreen.images[8], barX, textY, 0, 0, 67, 6);
						// hpPercent is on a 0..15 scale, like the skill bars.
						int fill = GameScreen.hero.hpPercent * barWidth / 15;
						drawClippedImage(graphics, GameScreen.images[8], barX + 1, textY + 1, 1, 14, fill, 4);
						textY += 5;
					}
					else {
						textY += 27;
					}
					int comboY = textY + 6;
					int comboX = Screen.width - GameScreen.images[68].getWidth() - 10;
					// 计数刚变化后的几帧里数字有抖动偏移
					int shakeY = 0;
					int shakeX = 0;
					// Digits are lifted 5, 3 and 1 px in the first three frames after the counter
					// resets, with a 2 px horizontal jolt on the first.
					if (GameScreen.blinkCounter == 0) {
						shakeY = 5;
						shakeX = 2;
					}
					else if (GameScreen.blinkCounter == 1) {
						shakeY = 3;
					}
					else if (GameScreen.blinkCounter == 2) {
						shakeY = 1;
					}
					drawClippedImage(graphics, GameScreen.images[68], comboX + shakeX, comboY, 0, 0, GameScreen.images[68].getWidth(), GameScreen.images[68].getHeight());
					comboX += 4;
					comboY--;
					// Up to three digits are drawn right to left, 12 px apart. A count of 1000 or
					// more draws the frame only.
					if (GameScreen.attackSequence < 10) {
						drawClippedImage(graphics, GameScreen.images[69], comboX, comboY - shakeY, GameScreen.attackSequence * 11, 0, 11, 17);
					}
					else if (GameScreen.attackSequence < 100) {
						drawClippedImage(graphics, GameScreen.images[69], comboX, comboY - shakeY, GameScreen.attackSequence % 10 * 11, 0, 11, 17);
						drawClippedImage(graphics, GameScreen.images[69], comboX - 12, comboY - shakeY, GameScreen.attackSequence / 10 * 11, 0, 11, 17);
					}
					else if (GameScreen.attackSequence < 1000) {
						drawClippedImage(graphics, GameScreen.images[69], comboX, comboY - shakeY, GameScreen.attackSequence % 100 % 10 * 11, 0, 11, 17);
						drawClippedImage(graphics, GameScreen.images[69], comboX - 12, comboY - shakeY, GameScreen.attackSequence % 100 / 10 * 11, 0, 11, 17);
						drawClippedImage(graphics, GameScreen.images[69], comboX - 24, comboY - shakeY, GameScreen.attackSequence / 100 * 11, 0, 11, 17);
					}
					++GameScreen.blinkCounter;
					// The display lasts 12*(attackFlag+1) frames, e.g. 12 when attackFlag is 0.
					// The count then clears and the highest value reached is kept in
					// battleStatusB.
					if (GameScreen.blinkCounter > 12 * (GameScreen.attackFlag + 1)) {
						GameScreen.blinkCounter = 0;
						GameScreen.attackFlag = 0;
						if (GameScreen.battleStatusB < GameScreen.attackSequence) {
							GameScreen.battleStatusB = GameScreen.attackSequence;
						}
						GameScreen.attackSequence = 0;
					}
				}
				final int clipRight = Screen.width - width - 4;
				int clipWidth;
				// The title strip never gets a width below 1.
				if ((clipWidth = clipRight - 93) < 0) {
					clipWidth = 1;
				}
				graphics.setClip(clipRight - clipWidth, 0, clipWidth, Screen.height);
				String name;
				// A non-negative copyMapId shows the instance name instead of the map name with
				// its day/night suffix.
				if (GameScreen.copyMapId >= 0) {
					name = GameScreen.copyMapName;
				}
				else if (GameScreen.isNight == 0) {
					name = new StringBuffer().append(GameScreen.mapName).append("(\u767d\u5929)").toString();
				}
				else {
					name = new StringBuffer().append(GameScreen.mapName).append("(\u591c\u665a)").toString();
				}
				String title = name;
				if (name == null) {
					title = "\u672a\u77e5\u5730\u56fe";
				}
				// 地图名滚动显示
				if (GameScreen.pendingAction >= 0) {
					++GameScreen.pendingAction;
				}
				if (GameScreen.pendingAction > clipWidth + GameUtils.font.stringWidth(title)) {
					GameScreen.pendingAction = 0;
				}
				final int titleX = clipRight - GameScreen.pendingAction;
				graphics.setColor(16777215);
				GameUtils.drawTextWithShadow(graphics, title, titleX, 0, 20, 0, 16777215, 0);
				if (GameScreen.showWarning) {
					drawClippedImage(graphics, GameScreen.images[85], clipRight - 20, 0 + GameUtils.fontHeight + 2, 0, 12 * (GameView.frameTick & 0x1), 19, 12);
				}
			}
			// barFill is a percentage of the 171 px gauge. Example: 50 gives 85 px.
			final int fillWidth = GameScreen.barFill * 171 / 100;
			graphics.setClip(0, 0, Screen.width, Screen.height);
			int cellX = (Screen.width - GameScreen.images[81].getWidth() >> 1) + 27;
			int barY = Screen.height - GameScreen.images[81].getHeight() - 2;
			if (GameScreen.slideState == 2 || GameScreen.slideState == 3) {
				final int offset = 3 * GameScreen.slideDistance;
				// Sliding in starts 24 px lower and rises 3 px per step. Sliding out drops by the
				// same amount.
				if (GameScreen.slideState == 3) {
					barY += offset;
				}
				else {
					barY += 24;
					barY -= offset;
				}
			}
			if (GameScreen.confirmFlag > 0) {
				// While confirmFlag counts down from its set value, the bar eases from the bottom
				// edge toward its resting y, one step per frame.
				barY = GameUtils.easeTowards(Screen.height, barY, 10 - GameScreen.confirmFlag);
				--GameScreen.confirmFlag;
			}
			graphics.drawImage(GameScreen.images[81], cellX - 27, barY, 20);
			graphics.setColor(65280);
			graphics.fillRect(cellX - 9, barY + 26, fillWidth, 2);
			graphics.drawImage(GameScreen.images[103], 0, barY + (GameScreen.images[103].getHeight() >> 1) + 3, 20);
			graphics.drawImage(GameScreen.images[104], Screen.width - GameScreen.images[104].getWidth(), barY + (GameScreen.images[104].getHeight() >> 1) + 3, 20);
			for (int j = 0; j < 5; ++j) {
				// cancelFlag selects which page of five cells is shown.
				drawCell(graphics, cellX - 1, barY + 4, GameScreen.cancelFlag * 5 + j);
				cellX += 27;
			}
			graphics.setClip(cellX, barY, 7, 7);
			graphics.drawImage(GameScreen.images[9], cellX - 66 - 1, barY, 20);
			graphics.setClip(0, 0, Screen.width, Screen.height);
			if (GameScreen.cancelFlag == 0) {
				graphics.drawImage(GameScreen.images[102], cellX - 1, barY + 4, 20);
			}
			else {
				GameView.drawRotatedRegion(graphics, GameScreen.images[102], 0, 0, 16, 16, 3, cellX - 1, barY + 4, 20);
			}
			graphics.setClip(0, 0, Screen.width, Screen.height);
			if (GameScreen.images[67] != null) {
				if (GameScreen.alarmLeft > 0) {
					// frameTick & 1 switches sprite rows every frame, so the alarm icon blinks.
					drawClippedImage(graphics, GameScreen.images[67], Screen.width - 40, Screen.height - 80, 0, 0 + 24 * (GameView.frameTick & 0x1), 39, 12);
				}
				if (GameScreen.alarmRight > 0) {
					drawClippedImage(graphics, GameScreen.images[67], Screen.width - 40, Screen.height - 65, 0, 12 + 24 * (GameView.frameTick & 0x1), 39, 12);
				}
			}
			int buffY = Screen.height - 80 - 18;
			final Unit playerObject = (Unit)SceneManager.playerObject;
			// Only bits 0..15 have icons. They stack upward 18 px apart, and a negative buffBits
			// draws none.
			if (playerObject.buffBits > 0) {
				for (int k = 0; k < 16; ++k) {
					if ((playerObject.buffBits >> k & 0x1) != 0x0) {
						drawClippedImage(graphics, BagScreen.images[43], Screen.width - 18, buffY, k * 16, 0, 16, 16);
						buffY -= 18;
					}
				}
			}
			drawMessage(graphics);
			boolean showStatus = false;
			String status = null;
			if (GameScreen.animState > 0) {
				showStatus = true;
				status = "\u89d2\u8272\u6302\u673a\u4e2d";
			}
			// When both flags are set, the auto-pathing text replaces the idle text.
			if (GameScreen.autoBattle > 0) {
				showStatus = true;
				status = "\u81ea\u52a8\u5bfb\u8def\u4e2d";
			}
			if (showStatus) {
				final int boxWidth = GameUtils.font.stringWidth(status) + 6;
				final int boxHeight = GameUtils.fontHeight + GameUtils.gap;
				final int boxX = Screen.width - boxWidth >> 1;
				graphics.setClip(0, 0, Screen.width, Screen.height);
				BagScreen.drawFrame(graphics, boxX, 36, boxWidth, boxHeight, 0);
				graphics.setClip(0, 0, Screen.width, Screen.height);
				GameUtils.drawTextWithShadow(graphics, status, Screen.width >> 1, 36 + (GameUtils.gap >> 1), 17, 0, 16777215, 0);
			}
		}
	}

	private static void drawPanel2(final Graphics graphics, final int x, final int y, final int width, final int height) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		BagScreen.drawTiledImage(graphics, x, y, width, height, 0);
		drawPanelCorners(graphics, x, y, width, height);
	}
	
	private static void drawPanelCorners(final Graphics graphics, final int x, final int y, final int width, final int height) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		graphics.setColor(255, 198, 57);
		graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
		graphics.setColor(140, 49, 41);
		graphics.drawRect(x, y, width - 1, height - 1);
		GameView.drawRotatedRegion(graphics, images[70], 0, 12, 8, 5, 0, x - 2, y + height - 6, 20);
		GameView.drawRotatedRegion(graphics, images[70], 0, 12, 8, 5, 2, x + width - 6, y + height - 6, 20);
		// Corner ornaments are drawn after the two-tone border so they cover its ends.
		GameView.drawRotatedRegion(graphics, images[70], 0, 0, 13, 12, 0, x - 3, y - 3, 20);
		GameView.drawRotatedRegion(graphics, images[70], 0, 0, 13, 12, 2, x + width - 10, y - 3, 20);
	}
	
	public static void drawProgressBar(final Graphics graphics, final int x, final int y, final int width, final int height, final int visible, final int total, final int offset) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		graphics.setColor(553883);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(44783);
		final int track = height - 2;
		// A total of zero or less is treated as 1, so the division cannot fail. The thumb is then
		// clamped to the whole track.
		final int divisor = ((total <= 0) ? 1 : total);
		final int product = visible * track;
		int thumb;
		if ((thumb = product / divisor) > track) {
			thumb = track;
		}
		// 10 位定点数的每步位移
		int step = 0;
		int remainder = 0;
		if (visible < divisor) {
			// Free track length per scroll position, shifted left 10 bits so fractional pixels
			// survive the integer division.
			step = (track - thumb << 10) / (divisor - visible);
			remainder = track - thumb - (step * (divisor - visible) >> 10);
		}
		if (offset + visible < divisor) {
			remainder = 0;
		}
		// The thumb moves step*offset/1024 px. The leftover rounding pixels are added only at the
		// last position (offset+visible >= total), so the thumb then sits flush with the bottom.
		// Example: height 52 gives track 50; visible 5 of total 20 gives thumb 12, step 2594,
		// remainder 1. At offset 15 that is 37+1 = 38 = track - thumb.
		graphics.fillRect(x + 1, y + 1 + (step * offset >> 10) + remainder, width - 2, thumb);
	}
	
	public static void drawFramedProgressBar(final Graphics graphics, final int x, final int y, final int width, final int height, final int visible, final int total, final int offset) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		graphics.setColor(13021844);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(5652520);
		final int right = width - 1;
		final int bottom = height - 1;
		graphics.drawRect(x, y, right, bottom);
		graphics.drawRect(x, y, right, 6);
		graphics.drawRect(x, y + bottom - 6, right, 6);
		graphics.drawLine(x + 1 + (right - 3 >> 1), y + 3, x + (right - 3 >> 1) + 3, y + 3);
		graphics.drawLine(x + 1 + (right - 3 >> 1) + 1, y + 2, x + 1 + (right - 3 >> 1) + 1, y + 4);
		graphics.drawLine(x + 1 + (right - 3 >> 1), y + bottom - 6 + 3, x + (right - 3 >> 1) + 3, y + bottom - 6 + 3);
		graphics.drawLine(x + 1 + (right - 3 >> 1) + 1, y + bottom - 6 + 2, x + 1 + (right - 3 >> 1) + 1, y + bottom - 6 + 4);
		// The 7 px arrow boxes at each end plus the frame leave bottom-15 px of track, starting at
		// y+8. Thumb rules are the same as drawProgressBar.
		final int track = bottom - 15;
		graphics.setColor(10652016);
		final int divisor = ((total <= 0) ? 1 : total);
		final int product = visible * track;
		int thumb;
		if ((thumb = product / divisor) > track) {
			thumb = track;
		}
		int step = 0;
		int remainder = 0;
		if (visible < divisor) {
			step = (track - thumb << 10) / (divisor - visible);
			remainder = track - thumb - (step * (divisor - visible) >> 10);
		}
		if (offset + visible < divisor) {
			remainder = 0;
		}
		graphics.fillRect(x + 2, y + 8 + (step * offset >> 10) + remainder, right - 3, thumb);
	}
	
	public static void drawTextWithColor(final Graphics graphics, final String text, final int x, final int y, final int anchor, final boolean highlighted) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		int color = 16777215;
		if (highlighted) {
			color = 10518600;
		}
		graphics.setColor(color);
		GameView.drawColoredText(graphics, text, x, y, anchor, true);
	}
	
	public static void drawNumber(final Graphics graphics, int x, int y, int value, final int row, final int style) {
		int digitWidth = 15;
		int digitHeight = 13;
		if (style == 1) {
			digitWidth = 16;
			digitHeight = 21;
		}
		final int stride = digitWidth + 1;
		y -= digitHeight;
		int i = String.valueOf(value).length();
		// Centres the digit run on x. Example: value 123, stride 16 gives x+8 for the units digit,
		// so the run spans x-24..x+23.
		x = (x << 1) - stride + stride * (i - 1) >> 1;
		--i;
		// 从个位开始向左逐位绘制
		while (i >= 0) {
			int digit;
			// A negative value gives negative remainders, which are skipped, so no digit of a
			// negative number is drawn.
			if ((digit = value % 10) >= 0) {
				graphics.setClip(x, y, digitWidth, digitHeight);
				if (style == 1) {
					// The sheet holds digits side by side, one row per colour/style row. Clipping
					// to one cell and shifting the image left selects the glyph.
					graphics.drawImage(GameScreen.images[65], x - digit * digitWidth, y - row * digitHeight, 20);
				}
				else {
					graphics.drawImage(GameScreen.images[63], x - digit * digitWidth, y - row * digitHeight, 20);
				}
			}
			x -= stride;
			value /= 10;
			--i;
		}
	}

	private static void drawTimeString(Graphics graphics, int x, int y, String text, int align, int row) {
		int length = text.length();
		// align -1 ends the text at x, 0 centres it on x, and any other value starts it at x.
		// Glyphs are 7 px and drawn from the last character back.
		int drawX = align != -1 ? align != 0 ? x + 7 * (length - 1) : ((x << 1) - 7) + 7 * (length - 1) >> 1 : x - 7;
		for (int i = length - 1; i >= 0; i--) {
			int glyph;
			if ((glyph = text.charAt(i)) == ':') {
				// ':' is glyph 10, after the digits. Characters below '0' give a negative index
				// and are skipped.
				glyph = 10;
			} else {
				glyph = glyph - 48;
			}
			if (glyph >= 0) {
				graphics.setClip(drawX, y, 7, 7);
				graphics.drawImage(GameScreen.images[82], drawX - glyph * 7, y - row * 7, 20);
			}
			drawX -= 7;
		}
	}
}
