package unnamed;

import javax.microedition.lcdui.Graphics;
import net.ByteBuffer;

public final class BagScreen
{

	GameScreen owner = null;

	// Vertical offset that centres one line of text in a 25 pixel high row
	public static final int TEXT_BASELINE = 25 - GameUtils.fontHeight >= 0 ? (25 - GameUtils.fontHeight >> 1) + 2 : 2;
	public static ScrollList guildList;
	public static SendForm chatForm;
	public static byte state;
	public static byte subState;
	public static int cooldown;
	public static byte selectedIndex;
	public static byte amount;
	public static byte amountIndex;
	public static byte focusIndex;
	public static byte busy;
	public static int menuChoice;
	public static byte dirty2;
	public static TextInput accountField;
	public static TextInput passwordField;

	private void updateMenu2()
	{
		if(state == 0)
		{
			if(subState == 0)
			{
				if(cooldown > 0)
					cooldown--;
				if(Input.isKeyPressed(2))
				{
					selectedIndex++;
					if(selectedIndex > Resources.menuLabels.length - 1)
						selectedIndex = (byte)(Resources.menuLabels.length - 1);
					return;
				}
				if(Input.isKeyPressed(1))
				{
					selectedIndex--;
					if(selectedIndex < 0)
						selectedIndex = 0;
					return;
				}
				if(Input.isLeftSoftPressed())
				{
					// subState is cleared before dispatch. Only the index 4 branch raises it to 1,
					// so that the notice text runs through update2.
					subState = 0;
					if(selectedIndex == 1)
					{
						GameScreen.createRequest(96);
						GameScreen.connection.send();
						GameScreen.startTimer();
						state = 5;
						return;
					}
					if(selectedIndex == 2)
					{
						enterScreen(40);
						return;
					}
					if(selectedIndex == 0)
					{
						GameScreen.createRequest(87);
						GameScreen.connection.send();
						GameScreen.startTimer();
						state = 1;
						return;
					}
					if(selectedIndex == 3)
					{
						GameScreen.createRequest(96);
						GameScreen.connection.send();
						GameScreen.startTimer();
						state = 3;
						return;
					}
					if(selectedIndex == 4)
					{
						subState = 1;
						setText("\u5BF9\u4E0D\u8D77\uFF0C\u6682\u672A\u5F00\u653E");
						return;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					enterScreen(14);
					return;
				}
			} else
			if(subState == 1)
			{
				// update2 drives the open popup. While busy is non-zero it still owns input, and
				// the main list resumes only after it closes.
				update2();
				if(busy != 0)
					return;
				subState = 0;
			}
		} else
		if(state == 1)
		{
			if(subState == 0)
			{
				guildList.moveCursor();
				if(Input.isLeftSoftPressed())
				{
					FriendEntry entry;
					if((entry = guildList.getSelectedEntry()) != null)
					{
						setLines(new String[] {
							"\u79C1\u804A", "\u67E5\u770B\u8D44\u6599", "\u7EC4\u961F", "\u53D1\u4FE1", "\u5220\u9664"
						}, (GameUtils.noticeGap << 2) + 30);
						subState = 1;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					state = 0;
					guildList.clear();
					return;
				}
			} else
			if(subState == 1)
			{
				update2();
				if(busy != 0)
					return;
				// menuChoice -1 means the popup was dismissed, so the list stays as it was and
				// nothing is sent.
				if(menuChoice == -1)
				{
					subState = 0;
					return;
				}
				{
					FriendEntry entry = guildList.getSelectedEntry();
					if(menuChoice == 0)
					{
						chatForm.open(entry.name, entry.id, 0);
						XMessage.display.setCurrent(chatForm);
					} else
					if(menuChoice == 1)
					{
						ByteBuffer request = GameScreen.createRequest(10);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 2)
					{
						ByteBuffer request = GameScreen.createRequest(89);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 3)
					{
						GameScreen.addTip("\u6682\u672A\u5F00\u653E");
					} else
					if(menuChoice == 4)
					{
						ByteBuffer request = GameScreen.createRequest(88);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					{
						// An unhandled choice returns without clearing subState, so the popup
						// state is kept for the next frame.
						return;
					}
					subState = 0;
				}
			} else
			if(subState == 2)
			{
				// The text box has not finished yet, so wait. A null or blank result then drops
				// back to the list without sending.
				if(GameScreen.getTextBoxState() <= 0)
					return;
				if(GameScreen.getTextBoxResult() == null || GameScreen.getTextBoxResult().trim().length() == 0)
				{
					subState = 0;
					return;
				}
				{
					FriendEntry entry = guildList.getSelectedEntry();
					ByteBuffer request = GameScreen.createRequest(130);
					// Request 130 is written as byte 0, the text, then the target id. The server
					// reads the fields in this order.
					request.writeByte(0);
					request.writeString(GameScreen.getTextBoxResult());
					request.writeInt(entry.id);
					GameScreen.connection.send();
					subState = 0;
				}
			}
		} else
		if(state == 2)
		{
			if(subState == 0)
			{
				guildList.moveCursor();
				if(Input.isLeftSoftPressed())
				{
					// An empty list has nothing to select. Entries whose id in skillIds is
					// negative get no action menu.
					if(GameScreen.activeCount == 0)
						return;
					int index;
					if(GameScreen.skillIds[(index = guildList.getSelectedIndex())] >= 0)
					{
						setLines(new String[] {
							"\u79C1\u804A", "\u67E5\u770B\u8D44\u6599", "\u52A0\u4E3A\u597D\u53CB", "\u53D1\u4FE1", "\u79BB\u5F00\u961F\u4F0D", "\u8E22\u51FA\u961F\u4F0D"
						}, (GameUtils.noticeGap << 2) + 30);
						subState = 1;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					state = 0;
					guildList.clear();
					return;
				}
			} else
			if(subState == 1)
			{
				update2();
				if(busy != 0)
					return;
				if(menuChoice == -1)
				{
					subState = 0;
					return;
				}
				{
					// This state reads the parallel arrays skillNames and skillIds by list cursor
					// instead of a FriendEntry, so both arrays must match the list order.
					int index = guildList.getSelectedIndex();
					if(menuChoice == 0)
					{
						String memberName = GameScreen.skillNames[index];
						chatForm.open(memberName, GameScreen.skillIds[index], 0);
						XMessage.display.setCurrent(chatForm);
					} else
					if(menuChoice == 1)
					{
						ByteBuffer request = GameScreen.createRequest(10);
						request.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 2)
					{
						ByteBuffer request = GameScreen.createRequest(86);
						request.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
					} else
					if(menuChoice == 3)
					{
						GameScreen.addTip("\u6682\u672A\u5F00\u653E");
					} else
					if(menuChoice == 4)
					{
						// Unlike the other member actions, request 91 carries no member id.
						GameScreen.createRequest(91);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 5)
					{
						ByteBuffer request = GameScreen.createRequest(94);
						request.writeInt(GameScreen.skillIds[index]);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					{
						return;
					}
					subState = 0;
				}
			} else
			if(subState == 2)
			{
				if(GameScreen.getTextBoxState() <= 0)
					return;
				if(GameScreen.getTextBoxResult() == null || GameScreen.getTextBoxResult().trim().length() == 0)
				{
					subState = 0;
					return;
				}
				{
					FriendEntry entry = guildList.getSelectedEntry();
					ByteBuffer request = GameScreen.createRequest(130);
					request.writeByte(0);
					request.writeString(GameScreen.getTextBoxResult());
					request.writeInt(entry.id);
					GameScreen.connection.send();
					subState = 0;
				}
			}
		} else
		if(state == 3)
		{
			if(subState == 0)
			{
				guildList.moveCursor();
				if(Input.isLeftSoftPressed())
				{
					FriendEntry entry;
					if((entry = guildList.getSelectedEntry()) != null)
					{
						setLines(new String[] {
							"\u53D1\u9001\u9080\u8BF7", "\u67E5\u770B\u8D44\u6599"
						}, (GameUtils.noticeGap << 2) + 30);
						subState = 1;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					state = 0;
					guildList.clear();
					return;
				}
			} else
			if(subState == 1)
			{
				update2();
				if(busy != 0)
					return;
				if(menuChoice == -1)
				{
					subState = 0;
					return;
				}
				{
					FriendEntry entry = guildList.getSelectedEntry();
					if(menuChoice == 0)
					{
						ByteBuffer request = GameScreen.createRequest(105);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.addTip("\u53D1\u9001\u516C\u4F1A\u9080\u8BF7");
					} else
					if(menuChoice == 1)
					{
						ByteBuffer request = GameScreen.createRequest(10);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					{
						return;
					}
					subState = 0;
				}
			} else
			if(subState == 2)
			{
				if(GameScreen.getTextBoxResult() == null || GameScreen.getTextBoxResult().trim().length() <= 0)
					return;
				{
					FriendEntry entry = guildList.getSelectedEntry();
					ByteBuffer request = GameScreen.createRequest(130);
					request.writeByte(0);
					request.writeString(GameScreen.getTextBoxResult());
					request.writeInt(entry.id);
					GameScreen.connection.send();
					subState = 0;
				}
			}
		} else
		if(state == 5)
		{
			if(subState == 0)
			{
				guildList.moveCursor();
				if(Input.isLeftSoftPressed())
				{
					FriendEntry entry;
					if((entry = guildList.getSelectedEntry()) != null)
					{
						setLines(new String[] {
							"\u79C1\u804A", "\u67E5\u770B\u8D44\u6599", "\u7EC4\u961F", "\u53D1\u4FE1", "\u52A0\u4E3A\u597D\u53CB"
						}, (GameUtils.noticeGap << 2) + 30);
						subState = 1;
					}
				} else
				if(Input.isRightSoftPressed())
				{
					state = 0;
					guildList.clear();
					return;
				}
			} else
			if(subState == 1)
			{
				update2();
				if(busy != 0)
					return;
				if(menuChoice == -1)
				{
					subState = 0;
					return;
				}
				{
					FriendEntry entry = guildList.getSelectedEntry();
					if(menuChoice == 0)
					{
						chatForm.open(entry.name, entry.id, 0);
						XMessage.display.setCurrent(chatForm);
					} else
					if(menuChoice == 1)
					{
						ByteBuffer request = GameScreen.createRequest(10);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.startTimer();
					} else
					if(menuChoice == 2)
					{
						ByteBuffer request = GameScreen.createRequest(89);
						request.writeInt(entry.id);
						GameScreen.connection.send();
						GameScreen.addTip("\u53D1\u9001\u4E86\u7EC4\u961F\u9080\u8BF7");
					} else
					if(menuChoice == 3)
					{
						GameScreen.addTip("\u6682\u672A\u5F00\u653E");
					} else
					if(menuChoice == 4)
					{
						ByteBuffer request = GameScreen.createRequest(86);
						request.writeInt(entry.id);
						GameScreen.connection.send();
					} else
					{
						return;
					}
					subState = 0;
				}
			} else
			if(subState == 2)
			{
				if(GameScreen.getTextBoxState() <= 0)
					return;
				if(GameScreen.getTextBoxResult() == null || GameScreen.getTextBoxResult().trim().length() == 0)
				{
					subState = 0;
					return;
				}
				{
					FriendEntry entry = guildList.getSelectedEntry();
					ByteBuffer request = GameScreen.createRequest(130);
					request.writeByte(0);
					request.writeString(GameScreen.getTextBoxResult());
					request.writeInt(entry.id);
					GameScreen.connection.send();
					subState = 0;
				}
			}
		}
	}

	private void paintMenu2(Graphics g)
	{
		g.setClip(0, 0, Screen.width, Screen.height);
		if(state == 0)
		{
			int count = Resources.menuLabels.length;
			// Each item takes a 25 pixel row plus a 10 pixel gap, and there is a 10 pixel top
			// margin. With 5 labels that gives 35 * 5 + 10 = 185.
			int boxHeight = 35 * count + 10;
			int boxX = (Screen.width >> 1) - 110;
			// Subtraction binds tighter than the shift, so this is (320 - boxHeight) / 2. With 5
			// labels the box is 185 high and starts at y 67, centred in a fixed 320 pixel height
			// rather than Screen.height.
			int boxY = 320 - boxHeight >> 1;
			// The last argument grows from 10 toward 10 as updateMenu2 counts cooldown down to 0
			// on each idle frame of the main list.
			boxX = GameUtils.easeTowards(Screen.width, boxX, 10 - cooldown);
			drawBorderedRect(g, boxX, boxY, 220, boxHeight, 1, 0);
			int itemY = boxY + 10;
			int itemX = boxX + 10;
			for(int item = 0; item < count; item++)
			{
				drawBorderedRect(g, itemX, itemY, 200, 25, 2, 0);
				if(selectedIndex == item)
					drawBorderedRect(g, itemX, itemY, 200, 25, 3, 0);
				// The full-screen clip is restored before each label, so the text does not depend
				// on the clip left by the row drawing.
				g.setClip(0, 0, Screen.width, Screen.height);
				g.setColor(0xf1e2d0);
				// Anchor 17 is HCENTER | TOP. itemX + 100 is the middle of the 200 pixel row.
				g.drawString(Resources.menuLabels[item], itemX + 100, itemY + TEXT_BASELINE, 17);
				itemY += 35;
			}
			paint(g);

		} else
		if(state == 1)
		{
			int x = (Screen.width >> 1) - 120;
			int y = (Screen.height >> 1) - 160;
			drawFrame(g, x, y, 240, 320);
			x += 8;
			y += 8;
			drawBorderedRect(g, x, y, 224, 25, 1, 0);
			g.setColor(0xffffff);
			g.drawString(Resources.menuLabels[2], x + 112, y + TEXT_BASELINE, 17);
			y += 33;
			// Until the list reports items, only the frame and title are drawn, and no placeholder
			// or popup appears.
			if(!guildList.hasItems())
				return;
			if(guildList.isEmpty())
			{
				g.setColor(0xffffff);
				// y + 125 - fontHeight puts the placeholder near the middle of the 250 pixel list
				// area.
				g.drawString("\u6CA1\u6709\u597D\u53CB", x + 112, y + 125 - GameUtils.fontHeight, 17);
			} else
			{
				guildList.paint(g, x, y, 224, 250, true);
			}
			if(subState == 1)
				paint(g);
		} else
		if(state == 2)
		{
			int x = (Screen.width >> 1) - 120;
			int y = (Screen.height >> 1) - 160;
			drawFrame(g, x, y, 240, 320);
			x += 8;
			y += 8;
			drawBorderedRect(g, x, y, 224, 25, 1, 0);
			g.setColor(0xffffff);
			g.drawString(Resources.menuLabels[1], x + 112, y + TEXT_BASELINE, 17);
			y += 33;
			if(!guildList.hasItems())
				return;
			if(guildList.isEmpty())
			{
				g.setColor(0xffffff);
				g.drawString("\u6CA1\u6709\u961F\u4F0D", x + 112, y + 125 - GameUtils.fontHeight, 17);
			} else
			{
				guildList.paint(g, x, y, 224, 250, true);
			}
			if(subState == 1)
				paint(g);
		} else
		if(state == 3)
		{
			int x = (Screen.width >> 1) - 120;
			int y = (Screen.height >> 1) - 160;
			drawFrame(g, x, y, 240, 320);
			x += 8;
			y += 8;
			drawBorderedRect(g, x, y, 224, 25, 1, 0);
			g.setColor(0xffffff);
			g.drawString("\u9080\u8BF7\u5468\u56F4\u73A9\u5BB6", x + 112, y + TEXT_BASELINE, 17);
			y += 33;
			if(!guildList.hasItems())
				return;
			if(guildList.isEmpty())
			{
				g.setColor(0xffffff);
				g.drawString("\u6CA1\u6709\u73A9\u5BB6", x + 112, y + 125 - GameUtils.fontHeight, 17);
			} else
			{
				guildList.paint(g, x, y, 224, 250, true);
			}
			if(subState == 1)
				paint(g);
		} else
		if(state == 5)
		{
			int x = (Screen.width >> 1) - 120;
			int y = (Screen.height >> 1) - 160;
			drawFrame(g, x, y, 240, 320);
			x += 8;
			y += 8;
			drawBorderedRect(g, x, y, 224, 25, 1, 0);
			g.setColor(0xffffff);
			g.drawString(Resources.menuLabels[0], x + 112, y + TEXT_BASELINE, 17);
			y += 33;
			if(!guildList.hasItems())
				return;
			if(guildList.isEmpty())
			{
				g.setColor(0xffffff);
				g.drawString("\u6CA1\u6709\u73A9\u5BB6", x + 112, y + 125 - GameUtils.fontHeight, 17);
			} else
			{
				guildList.paint(g, x, y, 224, 250, true);
			}
			if(subState == 1)
				paint(g);
		}
	}

	private static void showRechargeNotice()
	{
		// Channel names are requested from the server (request 164) only on first use. After that
		// the stored names are reused.
		if(Resources.rechargeNames == null)
		{
			GameScreen.createRequest(164);
			GameScreen.connection.send();
			GameScreen.startTimer();
		} else
		{
			guildList.setLabels(Resources.rechargeNames, null);
		}
		setText("\u6B22\u8FCE\u4F7F\u7528\u6E38\u620F\u5145\u503C\u529F\u80FD\uFF0C\u5145\u503C\u5151\u6362\u6BD4\u4F8B\uFF1A1\u4EBA\u6C11\u5E01\u53EF\u5151\u6362100\u91D1\u5E01\u3002\u6709\u4EFB\u4F55\u95EE\u9898\u53EF\u4EE5\u54A8\u8BE2\u6E38\u620F\u5BA2\u670D\uFF0C\u7535\u8BDD:010-55550100 \u6216EMAIL:service@mail.example", 224);
	}

	private static void closeList()
	{
		guildList.clear();
	}

	private void updateRechargeForm()
	{
		if(state == 0)
		{
			// No input is handled until the channel list has items.
			if(!guildList.hasItems())
				return;
			guildList.moveCursor();
			if(Input.isLeftSoftPressed())
			{
				setLines(Resources.rechargeNotice, 224);
				state = 1;
			} else
			if(Input.isRightSoftPressed())
				enterScreen(14);
		} else
		if(state == 1)
		{
			// Moving is skipped when the pressed-key mask is exactly 4096, and the upward move
			// likewise when it is exactly 64.
			if(Input.isKeyPressed(2) && Input.getPressedKeys() != 4096)
			{
				// amount is the focused form row: 0 account, 1 password, 2 face value, 3 submit.
				// Up and down clamp to 0..3 without wrapping.
				amount++;
				if(amount > 3)
					amount = 3;
			} else
			if(Input.isKeyPressed(1) && Input.getPressedKeys() != 64)
			{
				amount--;
				if(amount < 0)
					amount = 0;
			} else
			if(!Input.isLeftSoftPressed() && Input.isRightSoftPressed())
			{
				state = 0;
				amount = 0;
				amountIndex = 0;
				focusIndex = 0;
			}
			if(amount == 0)
				accountField.update();
			else
			if(amount == 1)
				passwordField.update();
			else
			if(amount == 2)
			{
				// The face value index wraps in both directions within the amounts of the selected
				// channel. For example, with 3 amounts, index 2 moves on to 0.
				if(Input.isKeyPressed(8))
				{
					amountIndex++;
					if(amountIndex > Resources.rechargeAmounts[guildList.getSelectedIndex()].length - 1)
						amountIndex = 0;
				} else
				if(Input.isKeyPressed(4))
				{
					amountIndex--;
					if(amountIndex < 0)
						amountIndex = (byte)(Resources.rechargeAmounts[guildList.getSelectedIndex()].length - 1);
				}
			} else
			if(amount == 3 && Input.isLeftSoftPressed())
				if(accountField.getText().length() < 2)
				{
					GameScreen.addTip("\u8BF7\u8F93\u5165\u6B63\u786E\u7684\u5361\u53F7");
				} else
				if(passwordField.getText().length() < 2)
				{
					GameScreen.addTip("\u8BF7\u8F93\u5165\u6B63\u786E\u7684\u5BC6\u7801");
				} else
				{
					// The confirmation joins channel, account, password and face value with '|'
					// separators.
					setMessage((new StringBuffer()).append(Resources.rechargeNames[guildList.getSelectedIndex()]).append("|\u5361\u53F7:").append(accountField.getText()).append("|\u5BC6\u7801:").append(passwordField.getText()).append("|\u9762\u989D:").append(Resources.rechargeAmounts[guildList.getSelectedIndex()][amountIndex]).append("\u5143(\u91CD\u8981)").toString(), "\u786E\u8BA4\u5E76\u63D0\u4EA4\u5417?");
					state = 2;
				}
		} else
		if(state == 2)
		{
			update2();
			if(busy != 0)
				return;
			// Cancelling the confirmation returns to the form with every entered value kept.
			if(menuChoice == -1)
			{
				state = 1;
				return;
			}
			if(menuChoice == 0)
			{
				// Request 160 is written as channel byte, account, password, then the face value
				// as an int.
				ByteBuffer request = GameScreen.createRequest(160);
				request.writeByte(Resources.rechargeChannels[guildList.getSelectedIndex()]);
				request.writeString(accountField.getText());
				request.writeString(passwordField.getText());
				request.writeInt(Resources.rechargeAmounts[guildList.getSelectedIndex()][amountIndex]);
				GameScreen.connection.send();
				GameScreen.startTimer();
			}
			// Any closed confirmation returns to the form, but only choice 0 sends the request.
			state = 1;
		}
	}
}
