package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.media.PlayerListener;
import net.ByteBuffer;
import net.GameConnection;

public final class GameScreen extends GameView
	implements CommandListener, PlayerListener {

	/** 服务器 IP 地址 */
	public static String serverHost = "203.0.113.10";
	public static GameConnection connection = new GameConnection(null);

	public static byte hudMode = 0;
	public static byte pendingAction2 = -1;
	private static int displayMode = 2;
	public static byte frameDelay = 0;
	public static byte secureFlag = 0;

	public static String[][] actors = (String[][])null;

	/** 账号输入框（字母与数字组合） */
	public static TextInput accountPrompt = new TextInput("请输入帐号(字母与数字组合)", null, 0);
	public static TextInput confirmNewPasswordField;
	public static byte accountType;

	public static int count;
	public static byte challengeState;
	public static byte busyFlag;

	public static int bagSlotCount;
	public static int bagUsedCount;
	public static Item[] bagItems;
	/** 装备栏 */
	public static Item[] equipItems;

	public static byte animState;
	public static Unit targetActor;

	public static Dialog[] buttons;

	public static int listCount;
	public static DataBlock[] dialogs;
	public static int pageIndex;
	public static DataBlock[] attachments;

	/** 装备列表 */
	public static void readEquipList(ByteBuffer netData) {
		byte equipmentCount = netData.readByte();
		GameUtils.debugLog("equipList13 size = " + equipmentCount);
		for (int i = 0; i < equipmentCount; i++) {
			byte equipment = netData.readByte();
			GameUtils.debugLog("equip pos = " + equipment);
			Item item = equipment >= 0 && equipment < equipItems.length ? equipItems[equipment] : new Item();
			item.bodyPart = (byte)equipment;
			item.itemId = netData.readInt();
			item.bindState = netData.readByte();
			item.name = netData.readString();
			item.value = 1;
			item.itemType = 0;
			item.effectKind = netData.readByte(); // 效果类型ID
			byte holeBits = netData.readByte();
			item.durability = (short)(holeBits >>> 4);
			item.holeCount = (byte)(holeBits >>> 2 & 3);
			item.socketed = (byte)(holeBits & 3);
			item.effectsText = netData.readString();
			byte partBits = netData.readByte();
			item.bodyPart = (byte)(partBits >>> 4 & 0xf);
			item.enhanceLevel = (byte)(partBits & 0xf);
			byte minLevel = netData.readByte();
			item.requiredLevel = minLevel; // 最低使用等级
			byte classBits = netData.readByte();
			item.bindFlag = (byte)(classBits >>> 4);
			item.requiredClass = (byte)(classBits & 0xf);
		}
	}

	/** 解析单个物品：新获得时给出提示，否则更新已有格子 */
	public static void readBagItemUpdate(ByteBuffer netData) {
		byte sourceFlag = netData.readByte();
		Item item = new Item();
		item.itemId = netData.readInt();
		byte typeRarity = netData.readByte();
		item.itemType = (byte)(typeRarity >>> 5 & 7); // 高3位=物品类型
		item.rarity = (byte)(typeRarity & 0x1f); // 低5位=稀有度
		item.slotIndex = netData.readInt();
		byte class1 = netData.readByte();
		item.bindState = (byte)class1;
		item.effectKind = netData.readByte(); // 效果类型ID
		item.name = netData.readString();
		item.value = (short)(netData.readByte() & 255);
		byte holeBits = netData.readByte();
		item.durability = (short)(holeBits >>> 4);
		item.holeCount = (byte)(holeBits >>> 2 & 3);
		item.socketed = (byte)(holeBits & 3);
		if (item.itemType == 0) {
			item.effectsText = netData.readString();
			byte partBits = netData.readByte();
			item.bodyPart = (byte)(partBits >>> 4 & 0xf);
			item.enhanceLevel = (byte)(partBits & 0xf);
		} else {
			item.description = netData.readString();
		}
		byte levelBits = netData.readByte();
		item.requiredLevel = (byte)levelBits; // 最低使用等级
		byte classBits = netData.readByte();
		item.bindFlag = (byte)(classBits >>> 4);
		item.requiredClass = (byte)(classBits & 0xf);
		
		if (sourceFlag == 1) {//收到新物品
			GameUtils.debugLog("获得 bag.id=" + item.itemId);
			int repeat;
			repeat = addSlot(item);
			
			addTip("获得:" + "[C:" + BagScreen.getEquipColorHex(item.effectKind) + "]" + item.name + "[/C]"
				+ (repeat >= 1 ? (" " + repeat + "个") : ""));
			GameUtils.debugLog("OpList.addItem19= " + item.name);
			int emptySlots;
			if ((emptySlots = countFreeSlots()) == 0) {
				addTip("背包装满了，请及时清理");
			} else if (emptySlots < 4) {
				addTip("背包只有" + emptySlots + "个空位了");
			}
		} else {
			boolean updated = updateBagSlot(item);
			if (!updated) {
				updateHandySlot(item);
			}
			GameUtils.debugLog("OpList.updateItem19= " + item.name);
			refreshHandyTools();
		}
	}

	/** 聊天消息：按类型拼接前缀后写入对应频道和 0 号频道 */
	public static void readChatMessage(ByteBuffer netData) {
		byte messageType = netData.readByte(); // 消息类型

		int senderId = netData.readInt(); // 发送者 userId
		String senderName = netData.readString(); // 发送者名称
		String messageContent = netData.readString(); // 消息内容

		byte hasAttachment = netData.readByte();

		byte tag = (byte)(hasAttachment & 1);
		GameUtils.debugLog("haveBag=" + tag);
		byte avatarId = (byte)(hasAttachment >>> 2);
		byte vipInfo = netData.readByte();

		byte vipLevel = (byte)(vipInfo & 0xf);
		byte isVIP = (byte)(vipInfo >>> 4);
		
		int attachmentType = -1;
		String attachmentName = null;
		short attachmentValue = 0;
		
		if(tag > 0) {
			attachmentType = netData.readInt();
			attachmentName = netData.readString();
			attachmentValue = (short)(netData.readByte() & 255);
		}
		Unit actor = findActorById(senderId);
		GameUtils.debugLog("OpList.sendChatMsg130 type = " + messageType + "name1 = " + senderName + "msg1 = "
			+ messageContent);
		StringBuffer buf = new StringBuffer();
		if (messageType == 0) {
			
			netData.readInt();
			String _sendName0 = netData.readString(); // 对方名称
			if (senderId == SceneManager.playerObject.uid) {
				buf.append("[私]你对 ");
				if (isVIP > 0) {
					buf.append("/v").append(vipLevel);
				}
				buf.append(_sendName0).append(" 说: ");

			} else {
				buf.append("[私]");
				if (isVIP > 0) {
					buf.append("/v").append(vipLevel);
				}
				buf.append(senderName).append(" 对你说: ");
				BagScreen.pendingName = senderName;
				BagScreen.pendingId = senderId;
			}
		} else if (messageType == 1) {
			buf.append("[普]");
			if (isVIP > 0) {
				buf.append("/v").append(vipLevel);
			}
			buf.append(senderName).append(": ");
			if (actor != null && actor.useAltCheck) {
				actor.showMessage(messageContent, false);
			}

		} else if (messageType == 2) {
			buf.append("[队]");
			if (isVIP > 0) {
				buf.append("/v").append(vipLevel);
			}
			buf.append(senderName).append(": ");
			if (actor != null && actor.useAltCheck) {
				actor.showMessage(messageContent, false);
			}

		} else if (messageType == 3) {
			buf.append("[会]");
			if (isVIP > 0) {
				buf.append("/v").append(vipLevel);
			}
			buf.append(senderName).append(": ");
			if (actor != null && actor.useAltCheck) {
				actor.showMessage(messageContent, false);
			}

		} else if (messageType == 4) {
			buf.append("[世]");
			if (isVIP > 0) {
				buf.append("/v").append(vipLevel);
			}
			buf.append(senderName).append(": ");
			if (actor != null && actor.useAltCheck) {
				actor.showMessage(messageContent, false);
			}

		} else if (messageType == 5) {
			buf.append("[系]公告: ").append(messageContent);
			messageContent = buf.toString();
			startMarquee(messageContent);

		} else {
			if (messageType == 6) {
				addTip(messageContent);
				return;
			}
			if (messageType == 7) {
				buf.append("[阵]");
				if (isVIP > 0) {
					buf.append("/v").append(vipLevel);
				}
				buf.append(senderName).append(": ");
				if (actor != null && actor.useAltCheck) {
					actor.showMessage(messageContent, false);
				}

			} else if (messageType == 8) {
				acquireMessageSlot(0, "通知信息", messageContent, -1);
				return;
			}
		}
		if (messageType != 6 && avatarId >= 0 && avatarId < 10) {
			if (tag > 0) {
				buf.append("/i").append(attachmentValue / 100).append(attachmentValue % 100 / 10)
					.append(attachmentValue % 10).append("[").append(attachmentName).append("]");
			}
			if (avatarId < 0 || avatarId >= 10) {
				avatarId = 0;
			}
			messageContent = "/h0" + avatarId + buf.toString() + messageContent;
		}
		if (senderId >= 0 && senderId < 1000) {
			return;
		}
		// 频道编号 = 消息类型 + 1
		byte targetRegion = (byte) (messageType + 1);
		if (targetRegion < 0 || targetRegion >= BagScreen.messageTexts.length) {
			return;
		}

		String[] wrappedLines = GameUtils.wrapText(messageContent, null, GameConfig.screenWidth - 15);
		BagScreen.messageTexts[targetRegion][BagScreen.gridItems[targetRegion]] = wrappedLines; // 消息行
		BagScreen.cellValues[targetRegion][BagScreen.gridItems[targetRegion]] = senderId; // 发送者ID
		BagScreen.cellLabels[targetRegion][BagScreen.gridItems[targetRegion]] = senderName; // 发送者名
		BagScreen.cellCosts[targetRegion][BagScreen.gridItems[targetRegion]] = attachmentType; // 物品ID
		BagScreen.channelEnabled[targetRegion]++;
		BagScreen.gridItems[targetRegion]++;
		if (BagScreen.currentTab > 0) {
			BagScreen.slotLevels[targetRegion] = 1;
		}
		// 环形缓冲区回绕
		if (BagScreen.gridItems[targetRegion] >= BagScreen.messageTexts[targetRegion].length) {
			BagScreen.gridItems[targetRegion] = 0;
		}
		if (BagScreen.channelEnabled[targetRegion] >= BagScreen.messageTexts[targetRegion].length) {
			BagScreen.channelEnabled[targetRegion] = (byte) BagScreen.messageTexts[targetRegion].length;
		}

		// 同时写入 0 号频道，并记下来源频道
		byte _msgChannelColor = targetRegion;
		BagScreen.messageTexts[0][BagScreen.gridItems[0]] = wrappedLines; // 消息行
		BagScreen.messageColors[BagScreen.gridItems[0]] = _msgChannelColor; // 频道ID
		BagScreen.cellValues[0][BagScreen.gridItems[0]] = senderId; // 发送者ID
		BagScreen.cellLabels[0][BagScreen.gridItems[0]] = senderName; // 发送者名
		BagScreen.cellCosts[0][BagScreen.gridItems[0]] = attachmentType; // 物品ID
		BagScreen.channelEnabled[0]++;
		BagScreen.gridItems[0]++;
		if (BagScreen.gridItems[0] >= BagScreen.messageTexts[0].length) {
			BagScreen.gridItems[0] = 0;
		}
		if (BagScreen.channelEnabled[0] >= BagScreen.messageTexts[0].length) {
			BagScreen.channelEnabled[0] = (byte) BagScreen.messageTexts[0].length;
		}
		pauseTips();
	}

	/** 解析并创建/更新场景中的角色对象 */
	public static void readPushActor(ByteBuffer netData) {

		int uid = netData.readInt(); // 对象 ID
		byte flags = netData.readByte();
		byte entityType = netData.readByte();
		String displayName = netData.readString(); // 名称
		short posX = netData.readShort();
		short posY = netData.readShort();

		short level = netData.readShort();
		byte hpPercent = netData.readByte();

		int buffBits = netData.readInt();
		byte status = netData.readNextByte();
		netData.readNextByte();

		GameUtils.debugLog("OpList.pushActor60 name = " + displayName + "x = " + posX + "y = " + posY + " c = "
			+ status);
		String shopName = null;
		if (uid < 100000) {
			return;
		}
		shopName = netData.readString();
		if (SceneManager.isTransitioning()) {
			GameUtils.debugLog("警告 正在切换地图 有pushACTOR消息被丢弃");
		}
		Unit obj;

		if ((obj = findActorById(uid)) == null) {
			obj = (Unit)SceneManager.spawnObject(-1, -1, 0 + entityType, 0, 0, 2, 0, posX, posY);
		}
		if (obj != null) {
			if (displayName.indexOf("|") >= 0) {
				String[] titles = GameUtils.split(displayName, "|");
				if (obj != null && titles != null) {
					
					if (titles.length == 2) {
						obj.subtitle = titles[0];
						obj.label = titles[1];
						obj.levelTag = null;
					} else if (titles.length == 3) {
						obj.subtitle = titles[0];
						obj.label = titles[1];
						obj.levelTag = titles[2];
					}
				}
			} else {
				obj.label = displayName;
				obj.subtitle = null;
				obj.levelTag = null;
			}
			obj.uid = uid;
			obj.level = (byte)level;
			obj.hpPercent = (byte)(hpPercent >>> 4 & 0xf); // 高4位=hp百分比
			obj.homeX = (short)obj.posX;
			obj.homeY = (short)obj.posY;
			GameUtils.debugLog("obj.percentHp = " + obj.hpPercent);
			applyActorExtra(shopName, obj);
			if ((flags & 16) != 0) {
				obj.setAction(9, true);
			} else {
				if (obj.actionId == 9) {
					obj.setAction(0, true);
				}
				obj.health = 1;
			}
			obj.buffBits = buffBits;
			obj.stateFlags = (byte)(status >>> 3);
			if (obj.isMarked()) {
				setSlotHighBits(obj.uid, obj.hpPercent);
				setSlotLowBits(obj.uid, hpPercent & 0xf); // 低4位
			}
			GameUtils.debugLog("uid=" + obj.uid + " obj.isTeamMember()" + obj.isMarked() + " obj.isSameLineUp()"
				+ obj.isLocked());
			// uid 相同的条目绑定到该对象
			if (attachments != null) {
				for (int j = 0; j < attachments.length; j++) {
					DataBlock node;
					if ((node = attachments[j]) != null && obj.uid == node.id) {
						obj.pathInfo = node;
						obj.health = 1;
						((GameActor)obj).flags |= 8;
						return;
					}
				}
			}
		}
	}

	// readUserBag 指令从服务器拉取数据（0=背包 1=仓库 2=寄售）
	public static void readUserBag(ByteBuffer netData) {

		byte _bagType = netData.readByte(); // 0=背包 1=仓库 2=寄售

		if (_bagType == 0) {
			bagSlotCount = netData.readByte() & 255; // 背包容量
			bagUsedCount = netData.readByte() & 255; // 已用格数
			GameUtils.debugLog("OpList.getUserBag20 = " + bagUsedCount);

			resetAllSlots();

			for (int i = 0; i < bagUsedCount; i++) {
				Item bagItem = i < bagItems.length ? bagItems[i] : new Item();
				bagItem.itemId = netData.readInt(); // 服务器物品 ID
				byte typeBits = netData.readByte();
				bagItem.itemType = (byte)(typeBits >>> 5 & 7); // 高3位=物品类型
				bagItem.rarity = (byte)(typeBits & 31); // 低5位=稀有度
				bagItem.slotIndex = netData.readInt();
				bagItem.bindState = netData.readByte();
				bagItem.effectKind = netData.readByte(); // 效果类型ID
				bagItem.name = netData.readString(); // 名称
				bagItem.value = (short)(netData.readByte() & 255);
				byte holeBits = netData.readByte();
				bagItem.durability = (short)(holeBits >>> 4);
				bagItem.holeCount = (byte)(holeBits >>> 2 & 3);
				bagItem.socketed = (byte)(holeBits & 3);
				if (bagItem.itemType == 0) {
					bagItem.effectsText = netData.readString();
					byte partBits = netData.readByte();
					bagItem.bodyPart = (byte)(partBits >>> 4 & 0xf);
					bagItem.enhanceLevel = (byte)(partBits & 0xf);
				} else {
					bagItem.description = netData.readString(); // 物品描述
					netData.readByte();
				}

				bagItem.requiredLevel = netData.readByte();
				byte classBits = netData.readByte();
				bagItem.bindFlag = (byte)(classBits >>> 4);
				bagItem.requiredClass = (byte)(classBits & 0xf);
				GameUtils.debugLog("OpList.getUserBag20 id=" + bagItem.itemId + " itemId="
					+ bagItem.slotIndex + " itemName=" + bagItem.name + " amount="
					+ bagItem.value);
			}
			stopTimer();
			return;
		}
		if (_bagType == 1) {
			int wareHouseUsedSize;
			Item[] wareHouse = new Item[wareHouseUsedSize = netData.readByte() & 255]; // 仓库容量
			int wareHouseUsedSize1 = netData.readByte() & 255;
			GameUtils.debugLog("OpList.getUserBag20 wareHouse wareHouseUsedSize= " + wareHouseUsedSize1);

			for (int i = 0; i < wareHouseUsedSize; i++) {
				wareHouse[i] = new Item();
			}
			for (int i = 0; i < wareHouseUsedSize1; i++) {
				Item entry = i < wareHouse.length ? wareHouse[i] : new Item();
				entry.itemId = netData.readInt(); // 服务器物品 ID
				byte typeBits = netData.readByte();
				entry.itemType = (byte)(typeBits >>> 5 & 7); // 高3位=物品类型
				entry.rarity = (byte)(typeBits & 31); // 低5位=稀有度
				entry.bindState = netData.readByte();
				entry.effectKind = netData.readByte(); // 效果类型ID
				entry.name = netData.readString(); // 名称
				entry.value = (short)(netData.readByte() & 255);
				byte holeBits = netData.readByte();
				entry.durability = (short)(holeBits >>> 4);
				entry.holeCount = (byte)(holeBits >>> 2 & 3);
				entry.socketed = (byte)(holeBits & 3);
				if (entry.itemType == 0) {
					entry.effectsText = netData.readString();
					byte partBits = netData.readByte();
					entry.bodyPart = (byte)(partBits >>> 4 & 0xf);
					entry.enhanceLevel = (byte)(partBits & 0xf);
				} else {
					entry.description = netData.readString(); // 物品描述
					netData.readByte();
				}

				entry.requiredLevel = netData.readByte();
				byte classBits = netData.readByte();
				entry.bindFlag = (byte)(classBits >>> 4);
				entry.requiredClass = (byte)(classBits & 0xf);
				GameUtils.debugLog(
					"OpList.getUserBag20 wareHouse =" + entry.name + " a" + entry.effectsText);
			}
			BagScreen.panels[0].setItems(0, wareHouse, wareHouse.length, 3, 9);
		} else if (_bagType == 2) {
			Item[] consignWarehouse = new Item[netData.readByte() & 255]; // 寄售容量
			int consignWarehouseUsedSize = netData.readByte() & 255;
			GameUtils.debugLog("OpList.getUserBag20 ConsignationWarehouse UsedSize= " + consignWarehouseUsedSize);
			for (int i = 0; i < consignWarehouseUsedSize; i++) {
				Item entry = new Item();
				if (i < consignWarehouse.length) {
					consignWarehouse[i] = entry;
				}
				entry.itemId = netData.readInt(); // 服务器物品 ID
				byte typeBits = netData.readByte();
				entry.itemType = (byte)(typeBits >>> 5 & 7); // 高3位=物品类型
				entry.rarity = (byte)(typeBits & 31); // 低5位=稀有度
				entry.bindState = netData.readByte();
				entry.effectKind = netData.readByte(); // 效果类型ID
				entry.name = netData.readString(); // 名称
				entry.value = (short)(netData.readByte() & 255);
				byte holeBits = netData.readByte();
				entry.durability = (short)(holeBits >>> 4);
				entry.holeCount = (byte)(holeBits >>> 2 & 3);
				entry.socketed = (byte)(holeBits & 3);
				if (entry.itemType == 0) {
					entry.effectsText = netData.readString();
					byte partBits = netData.readByte();
					entry.bodyPart = (byte)(partBits >>> 4 & 0xf);
					entry.enhanceLevel = (byte)(partBits & 0xf);
				} else {
					entry.description = netData.readString(); // 物品描述
					netData.readByte();
				}

				entry.requiredLevel = netData.readByte();
				byte classBits = netData.readByte();
				entry.bindFlag = (byte)(classBits >>> 4);
				entry.requiredClass = (byte)(classBits & 0xf);
				entry.price = netData.readInt();
				GameUtils.debugLog("OpList.getUserBag20 ConsignationWarehouse =" + entry.name + " a"
					+ entry.effectsText);
			}
			BagScreen.guildList.showItems(consignWarehouse);
		} else {
			return;
		}
		BagScreen.panels[1].setItems(0, bagItems, bagItems.length, 3, 9);
		stopTimer();
	}


	// deleteUserOrActor61 删除用户或 Actor
	public static void readDeleteActor(ByteBuffer netData) {
		int uid = netData.readInt();
		for (int i = 1; i < SceneManager.maxObjects; i++) {
			Unit unit;
			if (!SceneManager.objects[i].active
				|| (unit = (Unit)SceneManager.objects[i]).uid != uid) {
				continue;
			}
			if (targetActor == unit) {
				targetActor = null;
				if (BagScreen.isReady()
					&& BagScreen.getScreenState() == 30) {
					BagScreen.refreshScreen();
				}
			}
			unit.reset();
			break;
		}
		GameUtils.debugLog("OpList.deleteUserOrActor61 userid = " + uid);
	}

	/** 读取列表数据并刷新列表界面 */
	public static void readFriendList(ByteBuffer netData) {
		netData.readNextByte();
		listCount = netData.readNextByte();
		dialogs = null;
		dialogs = new DataBlock[listCount];
		for (int i = 0; i < listCount; i++) {

			(dialogs[i] = new DataBlock()).id = netData.readInt(); // UID
			dialogs[i].label = netData.readString(); // 名字
			dialogs[i].kind = netData.readNextByte();
			dialogs[i].level = netData.readNextByte();
			dialogs[i].flag = netData.readNextByte();
		}
		BagScreen.guildList.showEntries(dialogs);
		stopTimer();
	}


	// 使用物品或装备的结果
	public static void readUseItemResult(ByteBuffer netData) {
		byte resultCode;
		String resultMsg;
		if ((resultCode = netData.readNextByte()) == 0) {
			updateItemCount(netData.readInt(), netData.readByte());
			resultMsg = "使用成功";
		} else if (resultCode == 1) {
			int itemId = netData.readInt();
			byte slot = netData.readByte();
			Item item;
			if ((item = replaceSlot(findSlotById(itemId), slot)) != null) {
				BagScreen.setTarget(item, null);
			}
			if (BagScreen.isReady() && BagScreen.getScreenState() == 2) {
				Item[] panelItems;
				findSlotIn(panelItems = BagScreen.panels[0].items, itemId).reset();
				mergeItem(panelItems, item);
			}
			resultMsg = "装备成功";
		} else if (resultCode == 2) {
			resultMsg = "冷却时间未到";
		} else if (resultCode == 3) {
			resultMsg = "该性别无法装备";
		} else if (resultCode == 4) {
			resultMsg = "该性别无法使用";
		} else if (resultCode == 5) {
			resultMsg = "级别未到无法装备";
		} else if (resultCode == 6) {
			resultMsg = "级别未到无法使用";
		} else if (resultCode == 7) {
			resultMsg = "本职业无法装备";
		} else if (resultCode == 8) {
			resultMsg = "本职业无法使用";
		} else if (resultCode == 10) {
			resultMsg = "此物品不能被使用";
		} else if (resultCode == 11) {
			resultMsg = "此物品数量不够";
		} else {
			resultMsg = "未知错误";
		}
		addTip(resultMsg);
		stopTimer();
		GameUtils.debugLog("OpList.useItem21 = " + resultCode);
	}

}
