package unnamed;

import javax.microedition.lcdui.Graphics;
import net.ByteBuffer;

public final class BagScreen
{
	GameScreen owner = null;
	
	/**
	 * Vertically centres a line of text in a 25-pixel row, plus 2 px. For example, fontHeight 15
	 * gives (10>>1)+2 = 7. A font taller than 25 px falls back to 2.
	 */
	public static final int textBaseline = (25 - GameUtils.fontHeight) < 0 ? 2 : ((25 - GameUtils.fontHeight) >> 1) + 2;

	public static GridSelector[] panels = new GridSelector[3];

	public static ScrollList guildList;
	public static SendForm chatForm;
	
	// 状态主机
	public static byte colorIndex;
	public static byte state;
	public static byte subState;
	public static int cooldown;
	public static boolean closed;
	public static byte pendingAction;
	public static byte drawFlag;
	public static byte selectedIndex;
	public static byte lineSpacing;
	public static byte menuStep;
	public static int menuChoice;
	public static byte panelMode;
	public static byte panelFlag;
	public static String teamName;
	public static int panelValue;
	public static byte viewMode;
	public static byte optionIndex;
	public static byte optionState;
    
    /**
     * Doubles the line to 2 px by drawing a copy 1 px away. A vertical line is copied sideways, a
     * horizontal one downward, and any other line right and up.
     */
    private static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
        if (x1 == x2)
        {
            g.drawLine(x1 + 1, y1, x2 + 1, y2);
        }else
        if (y1 == y2)
        {
            g.drawLine(x1, y1 + 1, x2, y2 + 1);
        } else
        {
            g.drawLine(x1 + 1, y1 - 1, x2 + 1, y2 - 1);
        }
    }
    
	private void drawMemberSlot(Graphics g, int index, int iconIndex, int x, int y, boolean flag)
	{
		g.setColor(0);
		g.drawRect(x, y, 24, 24);
		g.setColor(0xffffff);
		g.drawRect(x + 1, y + 1, 22, 22);
		x += 2;
		y += 2;
		if(flag) g.setColor(216, 200, 160);
		else g.setColor(157, 8, 13);
		g.fillRect(x, y, 20, 20);
		x += 2;
		y += 2;
		// clipRect intersects with the current clip, so the icon and overlay stay inside the slot.
		// The narrowed clip is still in force on return, so callers reset it before drawing more.
		g.clipRect(x, y, 16, 16);
		GameScreen.drawSkillIcon(g, x, y, iconIndex);
		if(GameConfig2.enhanceTable[index].enhanceLevel >= 0)
		{
			x += 11;
			y += 9;
			g.clipRect(x, y, 5, 7);
			// images[6] holds a strip of 5-pixel-wide digits, and shifting the image left by 5 per
			// level puts that digit inside the 5x7 clip. For example, level 3 draws the strip 15
			// px to the left.
			g.drawImage(GameScreen.images[6], x - 5 * GameConfig2.enhanceTable[index].enhanceLevel, y, 20);
		}
	}
	
	// 复位队伍信息
	public static void resetTeam()
	{
		guildList.clear();
		buildTeamInfo();
		selectedIndex = 0;
		state = 0;
		subState = 0;
	}
	
	
	private static void resetStage()
	{
		guildList.clear();
		selectedIndex = 0;
	}

	private void updateTeamMenu2()
	{
		int step = -1;
		switch(state)
		{
			case 0:	// 查看队伍信息
				// With no team, focus is forced onto the create button every frame.
				if(GameScreen.sessionToken == null)
				{
					state = 0;
					subState = 0;
					selectedIndex = 1;	// 组建队伍
				}
				// 列表选择
				if(subState == 0)
				{
					if(selectedIndex == 0)
					{
						int i = guildList.getSelectedIndex();
						int dir = guildList.moveCursor();
						int index = guildList.getSelectedIndex();
						// If the selection did not move, the cursor hit an end of the list.
						// Pressing down there moves focus to the button; pressing up exits, as
						// handled below.
						if(index == i)
						{
							// 列表到底，切到按钮
							if(dir == 1)
							{
								selectedIndex = 1;
								break;
							}
						}
						
						if(GameView.isLeftSoftPressed())
						{
							if(GameScreen.activeCount == 0) break;
							
							// Row 0 is the player, as built by buildTeamInfo, so the only action
							// offered is leaving.
							if(index == 0)
							{
								// 离开队伍
								setLines(new String[]{"离开队伍"}, (GameUtils.cjkCharWidth << 2) + 30);
								subState = 3;
								break;
							}
							// Member rows are shifted by one against the member arrays because of
							// the player row.
							--index;
							
							if(GameScreen.skillIds[index] >= 0)
							{
								// The player is leader when their uid equals pageIndex; only the
								// leader gets the kick entry.
								if(SceneManager.playerObject.uid == GameScreen.pageIndex)
								{
									// 队长可踢人
									setLines(new String[]{"队伍聊天", "查看资料", "加为好友", "踢出队伍"}, (GameUtils.cjkCharWidth << 2) + 30);
								}else
								{
									setLines(new String[]{"队伍聊天", "查看资料", "加为好友"}, (GameUtils.cjkCharWidth << 2) + 30);
								}
								
								subState = 1;
								break;
							}
						}else if(GameView.isRightSoftPressed() || (i == index && dir == -1))
						{
							// 离开
							enterScreen(pendingAction);
							break;
						}
						break;
					}
					
					if(selectedIndex == 1)
					{
						// 处理是创建、还是解散
						if(GameView.isKeyPressed(1))
						{
							if(GameScreen.sessionToken == null) enterScreen(pendingAction);
							else selectedIndex = 0;
							break;
						}else if(GameView.isLeftSoftPressed())
						{
							if(GameScreen.sessionToken == null)
							{
								state = 1;
								subState = 0;
								break;
							}else
							{
								// 离开队伍
								if( GameScreen.battleState2 >= 0 )
								{
									GameScreen.addTip("副本进行中,不能离队");
									break;
								}
								// Request 91 carries no body, so the buffer is dropped before
								// sending.
								ByteBuffer bb = GameScreen.createRequest(91);
								bb = null;
								GameScreen.connection.send();
								GameScreen.startTimer();
								enterScreen(pendingAction);
							}
						}else if(GameView.isRightSoftPressed())
						{
							enterScreen(pendingAction);
							break;
						}
						break;
					}
				}
				
				// 处理成员操作菜单
				if(subState == 1)
				{
					update2();
					
					// A non-zero menuStep means the submenu is still open. A menuChoice of -1
					// means it was cancelled.
					if(menuStep != 0) break;
					if(menuChoice == -1)
					{
						step = 0;
						break;
					}
					
					int index = guildList.getSelectedIndex();
					--index;
					
					if(menuChoice == 0)
					{
						// 聊天
						String s = GameScreen.skillNames[index];
						chatForm.open(s, GameScreen.skillIds[index], 0);
						XMessage.display.setCurrent(chatForm);
					}else
					if(menuChoice == 1)
					{
						// 查看资料
						ByteBuffer bb = GameScreen.createRequest(10);
						bb.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
						
						GameScreen.startTimer();
					}else
					if(menuChoice == 2)
					{
						// 加其为好友
						ByteBuffer bb = GameScreen.createRequest(86);
						bb.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
					}else
					{
						// Any other choice leaves subState at 1.
						if(menuChoice != 3) break;
						if( GameScreen.battleState2 >= 0 )
						{
							GameScreen.addTip("副本进行中,不能踢人");
						}else
						{
							// 踢出队伍
							ByteBuffer bb = GameScreen.createRequest(94);
							bb.writeInt(GameScreen.skillIds[index]);
							GameScreen.connection.send();
							
							GameScreen.startTimer();
						}
					}
					subState = 0;
					break;
				}
				
				// 处理组队输入
				if(subState == 2)
				{
					if(GameScreen.getTextBoxState() > 0)
					{
						if(GameScreen.getTextBoxResult() == null ||
							GameScreen.getTextBoxResult().trim().length() == 0)
						{
							subState = 0;
						}else
						{
							step = 0;
						}
					}else
					{
						break;
					}
					break;
				}
				
				// 处理离开选择框
				if(subState == 3)
				{
					update2();
					if(menuStep != 0) break;
					if(menuChoice != -1)
					{
						if(menuChoice != 0) break;
						// Leaving is refused while battleState2 >= 0, meaning an instance is
						// running.
						if(GameScreen.sessionToken != null && GameScreen.battleState2 < 0)
						{
							// 离开队伍
							ByteBuffer bb = GameScreen.createRequest(91);
							bb = null;
							GameScreen.connection.send();
							GameScreen.startTimer();
							enterScreen(pendingAction);
						}else if(GameScreen.battleState2 >= 0)
						{
							GameScreen.addTip("副本进行中,不能离队");
						}
					}
					step = 0;
					break;
				}
				break;
				
			case 1:
				// 输入队伍名
				if(GameView.isKeyPressed(2))
				{
					// In state 1, subState is the focused element: 0 is the name field and 1 is
					// the create button.
					step = 1;
				}else
				if(GameView.isKeyPressed(1))
				{
					step = 0;
				}else
				if(GameView.isLeftSoftPressed())
				{
					if(subState == 0)
					{
						// 打开输入界面
						GameScreen.showTextBox("请输入队伍名称(1~10字)", teamName, 10, 0);
						state = 2;
						break;
					}else if(subState == 1)
					{
						if(teamName != null && teamName.length() > 0)
						{
							// 用协议发出
	  						ByteBuffer bb = GameScreen.createRequest(167);
	  						bb.writeString(teamName);
	  						GameScreen.connection.send();
	  						GameScreen.startTimer();
						}
					}
				}else if(GameView.isRightSoftPressed())
				{
					state = 0;
					step = 0;
				}
				break;
				
			case 2:
				// 输入队伍文本
				if(GameScreen.getTextBoxState() <= 0) break;
				// Empty or blank input keeps the previous name. Otherwise the trimmed text is
				// stored and focus moves to the create button.
				if(GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0)
				{
					teamName = GameScreen.getTextBoxResult().trim();
				}
				state = 1;
				step = 1;
				break;
		}
		
		// subState is overwritten only when a branch set step.
		if(step != -1)
		{
			subState = (byte)step;
		}
	}
	
	// 画队伍面板
	private void paintTeamPanel(Graphics g, int x, int y, int width, int height)
	{
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if(state == 0 || state == 1)
		{
			int left = x + 8;
			int top = y + 10 + 8;
			int innerWidth = width - 16;
			// 队伍名标题
			g.setColor(0xffffff);
			g.drawString ("队伍名:", left, top + textBaseline, 20);
			// Each row is 25 px high with an 8 px gap, 33 px in all.
			top += 25 + 8;
			// 队伍名字
			g.setColor(0);
			g.fillRect (left, top, innerWidth, 25);
			if(GameScreen.sessionToken != null)
			{
				g.setColor(0xffffff);
				g.drawString (GameScreen.sessionToken, left, top + textBaseline, 20);
			}
			top += 25 + 8;
			
			g.setColor(0xffffff);
			g.drawString ("队伍成员:", left, top + textBaseline, 20);
			// 队伍成员
			top += 25 + 8;
			if(!guildList.isEmpty()) guildList.paint (g, left, top, innerWidth, 100, !closed);
			top += 108;
			// 创建或离开队伍按钮
			if(GameScreen.sessionToken == null)
			{
				drawWideButton (g, left + (innerWidth >> 1), top, 1, "创建队伍", state == 0 && selectedIndex == 1);
			}else
			{
				drawWideButton (g, left + (innerWidth >> 1), top, 1, "离开队伍", selectedIndex == 1);
			}
			// 画下级菜单
			if(subState == 1 || subState == 3)
			{
				paint (g);
			}
			
			if(state == 1)
			{
				int numberWidth = 224;
				int numberHeight = 115;
				x = x + ((width - numberWidth) >> 1);
				y = y + ((height - numberHeight) >> 1);
				drawFrame(g, x, y, numberWidth, numberHeight, 0);
				y += 8;
				x += 8;
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				GameUtils.drawTextWithShadow(g, "队伍名称:", x, y + textBaseline, 20, 0, 0xffffff, 0);
				y += 25 + 8;
				g.setColor(0);
				g.fillRect(x, y, numberWidth - 16, 25);
				
				String s = teamName;
				// The cursor shows on ticks 6-9 of every 10.
				if(subState == 0 && (GameView.blinkTick % 10 > 5)) s += "|";
				g.setColor(0xffffff);
				g.drawString(s, x + 2, y, 20);
				y += 33;
				// The dialog's inner width is 224-16 = 208, so x+104 is its centre.
				drawButton(g, x + 104, y, 1, "创建", subState == 1);
			}
		}
	}
	
	
	public static void buildTeamInfo()
	{
		if(GameScreen.sessionToken == null)
		{
			return;
		}
		
		// 组队信息
		if(colorIndex == 4)
		{
			// The list has activeCount+1 rows: the player first, then each member.
			String[] list = new String[GameScreen.activeCount + 1];
			
			StringBuffer sb = new StringBuffer();
			sb.append(SceneManager.playerObject.label);
			if(GameScreen.pageIndex == SceneManager.playerObject.uid)
			{
				sb.append("(队长) ");
			}else
			{
				sb.append("(队员) ");
			}
			sb.append(SceneManager.playerObject.level);
			sb.append("级");
			sb.append(GameConfig2.levelNames[GameScreen.attackState]);
			sb.append(" 场景坐标:");
			// Pixel position divided by tileSize gives tile coordinates.
			sb.append(SceneManager.playerObject.posX / GameConfig.tileSize);
			sb.append(",");
			sb.append(SceneManager.playerObject.posY / GameConfig.tileSize);
			list[0] = sb.toString();
			sb.delete(0, sb.length());
			
			for(int i = 0; i < GameScreen.activeCount; i++)
			{
				sb.append(GameScreen.skillNames[i]);
				if(GameScreen.pageIndex == GameScreen.skillIds[i])
				{
					sb.append("(队长) ");
				}else
				{
					sb.append("(队员) ");
				}
				sb.append(GameScreen.skillCosts[i]);
				sb.append("级");
				sb.append(GameConfig2.levelNames[GameScreen.skillLevels[i]]);
				// A slotDirty of 0 means the member is in another scene, so no position is shown.
				if(GameScreen.slotDirty[i] == 0)
				{
					sb.append(" 不在同一场景");
				}else
				{
					sb.append(" 场景坐标:");
					sb.append(GameScreen.slotX[i]);
					sb.append(",");
					sb.append(GameScreen.slotY[i]);
				}
				list[i + 1] = sb.toString();
				sb.delete(0, sb.length());
			}
			guildList.setLabels(list, null);
		}
	}
	
	// 刷新任务列表
	public final void updateTaskList()
	{
		// Entries with a negative taskId are left null.
		String[] label = new String[GameScreen.lastTick];
		String[] subLabel = new String[GameScreen.lastTick];
		for(int i = 0; i < GameScreen.lastTick; i++)
		{
			if(GameScreen.effects[i].taskId < 0) continue;
			String s = "未完成";
			boolean complete = GameScreen.canTrigger(GameScreen.effects[i]);
			if(complete)
			{
				s = "完成";
			}
			
			label[i] = GameScreen.effects[i].title;
			subLabel[i] = s;
		}
		
		guildList.setLabels(label, subLabel);
		// The detail text starts with the first task.
		String s = formatTaskInfo(GameScreen.effects[0].level, GameScreen.effects[0].type);
		setText(s, 224);
	}
	
	
	private static void clearTaskInfo()
	{
		guildList.clear();
		setText(null, 224);
	}
		
	private void updateTaskMenu()
	{
		int step = -1;
		// With no tasks, the screen closes at once.
		if(GameScreen.lastTick == 0)
		{
			enterScreen(pendingAction);
			return;
		}
		
		switch(state)
		{
			case 0:
				int prev = guildList.getSelectedIndex();
				int dir = guildList.moveCursor();
				int i = guildList.getSelectedIndex();
				
				// The details are refreshed only when the cursor actually moved.
				if(dir != 0)
				{
					// 有选择改变，刷新详细信息
					
					String s = formatTaskInfo(GameScreen.effects[i].level, GameScreen.effects[i].type);
					setText(s, 224);
				}
				if(GameView.isLeftSoftPressed())
				{
					if(i < 0) break;
					setLines(new String[]{"自动寻路", "详细信息", "删除任务"}, (GameUtils.cjkCharWidth << 2) + 30);
					state = 1;
				}else if(GameView.isRightSoftPressed() ||
							(prev == 0 && i == 0 && dir == -1))
				{
					// 离开
					enterScreen(pendingAction);
					break;
				}
				break;
				
			case 1:
				// 处理下级菜单
				update2();
				if(getStep() != 0) break;
				if(getSelectedIndex() == -1)
				{
					step = 0;
					break;
				}
				i = guildList.getSelectedIndex();
				
				if(getSelectedIndex() == 0)
				{
					// 点击寻路
					if(GameScreen.battleState2 >= 0)
					{
						setText("副本内不能寻路");
						step = 2;
						break;
					}
					
					GameScreen.requestMove(GameScreen.effects[i].targetX, GameScreen.effects[i].targetY);
					step = 0;
					
				}else
				if(getSelectedIndex() == 1)
				{
					// 查看详细信息
					ByteBuffer bb = GameScreen.createRequest(143);
					bb.writeInt(GameScreen.effects[i].taskId);
					GameScreen.connection.send();
					GameScreen.startTimer();
					step = 0;
				}else if(getSelectedIndex() == 2)
				{
					// 删除任务
					setMessage("警告", "确认删除任务 " + GameScreen.effects[i].title + " 吗?");
					// Step 3 waits on the delete confirmation.
					step = 3;
				}
				break;
				
			case 2:
				update2();
				if(getStep() != 0) break;
				step = 0;
				break;
				
			case 3:
				update2();
				if(getStep() != 0) break;
				step = 0;
				// Only choice 0 sends the delete request.
				if(getSelectedIndex() == 0)
				{
					// 确认删除
					i = guildList.getSelectedIndex();
					ByteBuffer bb = GameScreen.createRequest(144);
					bb.writeInt(GameScreen.effects[i].taskId);
					GameScreen.connection.send();
					GameScreen.startTimer();
				}
				break;
		}
		if(step != -1)
		{
			state = (byte)step;
		}
	}
	
	private void paintTaskPanel(Graphics g, int x, int y, int width)
	{
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		x += 8;
		y += 10 + 8;
		width -= 16;
		int itemHeight = 25;
		// The list area is lineSpacing rows of 25 px.
		int height = lineSpacing * itemHeight;
		// With no list items at all, nothing is drawn, not even the description box.
		if(!guildList.hasItems())
		{
			return;

		}else if(guildList.isEmpty())
		{
			// 没有任务
			g.setColor(0xffffff);
			// Anchor 17 is TOP|HCENTER.
			g.drawString ("没有任务", x + (width >> 1), y + (height >> 1) - GameUtils.fontHeight, 17);
		}else
		{
			guildList.paint (g, x, y, width, height, !closed);
		}
		
		y += height + 8;
		// The description box is two rows high, 50 px.
		int descHeight = (itemHeight << 1);

		drawBorderedRect(g, x, y, width, descHeight, 0, 0);
		if(!closed)
			renderText(g, x, y, width, descHeight, 0xffffff);
		if(state != 0)
		{
			paint (g);
		}
	}
	
	private static String formatTaskInfo(int level, int type)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("任务类型:");
		if(type == 0)
		{
			sb.append("送信");
		}else if(type == 1)
		{
			sb.append("杀怪");
		}else if(type == 2)
		{
			sb.append("采集");
		}else if(type == 3)
		{
			sb.append("副本");
		}
		sb.append("|任务级别:");
		sb.append(level);
		sb.append("级");
		return sb.toString();
	}
	
	private static void resetMenuCursor()
	{
		subState = 1;
		selectedIndex = 0;
	}

	private void updateCastleMenu()
	{
		int step = -1;
		switch(state)
		{
			case 0:
				if(subState == 0)
				{
					// The first frame only moves subState to 1, so input handling starts on the
					// next frame.
					subState = 1;
					
				}else if(subState == 1)
				{
					if(GameView.isKeyPressed(8))
					{
						// 向下选择
						if (selectedIndex < 2) selectedIndex++;
					}else
					if(GameView.isKeyPressed(4))
					{
						if(selectedIndex > 0) selectedIndex--;
					}else
					if(GameView.isKeyPressed(1))
					{
						enterScreen(pendingAction);
					}else
					if(GameView.isLeftSoftPressed())
					{
						if(selectedIndex == 0)
						{
							ByteBuffer bb = GameScreen.createRequest(158);
							bb.writeInt(36);
							System.out.println("OpList.enterPlusGame158");
							GameScreen.connection.send();
							GameScreen.startTimer();
							
						}else if(selectedIndex == 1)
						{
							String s = "每位玩家都将拥有一座自己的城堡，城堡可以升级，每次升级后将增加相应的功能，城堡升级需要金属或水晶，金属可以通过将不要的装备融化来获得，融化装备请找城堡里的管家，水晶将会在一些高级副本或活动中获得。";
					        setText(s);
					        state = 4;
						}else if(selectedIndex == 2)
						{
							String s = "暂无排行";
							setText(s);
					        state = 4;
						}
					}
				}
				// The right soft key is checked in every subState, even on a frame where the left
				// soft key was handled.
				if(GameView.isRightSoftPressed())
				{
					enterScreen(pendingAction);
					break;
				}
				break;
			
			case 1:
				update2();
				if(getStep() != 0) break;
				if(getSelectedIndex() != -1)
				{
					if(getSelectedIndex() == 0)
					{
						System.out.println("yes");
					}else if(getSelectedIndex() == 1)
					{
						System.out.println("no");	
					}
				}
				step = 0;
				break;
			
			case 2:
				GameScreen.scrollText();
				if(!GameView.isRightSoftPressed() && !GameView.isLeftSoftPressed())
				{
					break;
				}
				step = 0;
				break;
				
			case 3:
				break;
				
			case 4:
				update2();
				if(getStep() != 0) break;
				step = 0;
				break;
		}
		if(step != -1)
		{
			setSubState(step);
		}
	}

}
