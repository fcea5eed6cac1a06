/*
 * Describes one inventory item and turns it into display text. Objects are reused: reset puts one
 * back in the empty state (itemId and slotIndex -1), and copyFrom overwrites one from another.
 * attributeLabel maps one numeric bonus type to a label, and formatEffects applies it to each
 * entry of an encoded effects string. formatItem combines these with names looked up in
 * GameConfig2 into a '|'-separated, colour-tagged tooltip.
 */
package unnamed;

public final class Item {
	public int itemId;

	public int slotIndex;

	public String name;

	public byte quality;

	public String description;

	public byte bindState;

	public byte equipSlot;

	public byte itemType;

	public byte rarity;

	public byte stackable;

	public int price;

	/**
	 * In the compact equipment text, a value of 1 adds the bind-on-equip line.
	 */
	public byte unique;

	public byte requiredLevel;

	public byte requiredClass;

	public String effectsText;

	public short durability;

	public short maxDurability;

	public short repairCount;

	/**
	 * formatItem shows zero as bound (绑定) and any other value as unbound.
	 */
	public byte bindFlag;

	public byte bodyPart;

	public byte effectKind;

	public byte enhanceLevel;

	public short value;

	public int count;

	/**
	 * Three ints, zeroed by reset and copied element by element by copyFrom, so each Item keeps
	 * its own array.
	 */
	public int[] attributes;

	public byte holeCount;

	public byte socketed;

	/** Metal exchange (BagScreen screen 55): the slot's draw mode and the metal the item melts into. */
	public byte displayMode;

	public int displayValue;

	public Item() {
		this.itemId = -1;
		this.slotIndex = -1;
		this.name = null;
		this.quality = (byte) 0;
		this.description = null;
		this.bindState = (byte) 0;
		this.equipSlot = (byte) 0;
		this.itemType = (byte) 0;
		this.rarity = (byte) 0;
		this.stackable = (byte) 0;
		this.price = 0;
		this.unique = (byte) 0;
		this.requiredLevel = (byte) 0;
		this.requiredClass = (byte) 0;
		this.effectsText = null;
		this.durability = (short) 0;
		this.maxDurability = (short) 0;
		this.repairCount = (short) 0;
		this.bindFlag = (byte) 0;
		this.bodyPart = (byte) 0;
		this.effectKind = (byte) 0;
		this.value = (short) 0;
		this.count = 0;
		this.attributes = new int[3];
		this.holeCount = (byte) 0;
		this.socketed = (byte) 0;
		// reset runs only after attributes is allocated, since it writes into that array; it also
		// sets enhanceLevel, which the assignments above skip.
		this.reset();
	}

	/**
	 * Keeps the existing attributes array and only zeroes its three entries, so the array must
	 * already exist.
	 */
	public final void reset() {
		this.itemId = -1;
		this.slotIndex = -1;
		this.name = null;
		this.quality = (byte) 0;
		this.bindState = (byte) 0;
		this.equipSlot = (byte) 0;
		this.description = null;
		this.effectsText = null;
		this.value = (short) 0;
		this.itemType = (byte) 0;
		this.rarity = 0;
		this.price = 0;
		this.unique = (byte) 0;
		this.requiredLevel = (byte) 0;
		this.requiredClass = (byte) 0;
		this.effectKind = (byte) 0;
		this.holeCount = (byte) 0;
		this.socketed = (byte) 0;
		this.durability = (short) 0;
		this.maxDurability = (short) 0;
		this.enhanceLevel = (byte) 0;
		this.bodyPart = (byte) 0;
		this.count = 0;
		this.stackable = (byte) 0;
		this.repairCount = (byte) 0;
		this.bindFlag = (byte) 0;
		this.attributes[0] = 0;
		this.attributes[1] = 0;
		this.attributes[2] = 0;
	}

	/**
	 * Returns the label for bonus type attrType followed by ' +value', e.g. (15, 6) gives '物理攻击
	 * +15'. Types 21 to 23, 28 to 40, anything above 42 and anything below 0 give '未知' with no
	 * value.
	 */
	public static String attributeLabel(int value, int attrType) {
		String label;

		switch (attrType) {
			case 0 :
				label = "HP +" + value;
				break;
			case 1 :
				label = "MP +" + value;
				break;
			case 2 :
				label = "命中 +" + value;
				break;
			case 3 :
				label = "回避 +" + value;
				break;
			case 4 :
				label = "物理防御 +" + value;
				break;
			case 5 :
				label = "魔法防御 +" + value;
				break;
			case 6 :
				label = "物理攻击 +" + value;
				break;
			case 7 :
				label = "魔法攻击 +" + value;
				break;
			case 8 :
				label = "力量 +" + value;
				break;
			case 9 :
				label = "体质 +" + value;
				break;
			case 10 :
				label = "敏捷 +" + value;
				break;
			case 11 :
				label = "智力 +" + value;
				break;
			case 12 :
				label = "血量回复 +" + value;
				break;
			case 13 :
				label = "魔法回复 +" + value;
				break;
			case 14 :
				label = "暴击率 +" + value;
				break;
			case 15 :
				label = "暴击倍 +" + value;
				break;
			case 16 :
				label = "无法攻击 +" + value;
				break;
			case 17 :
				label = "攻击距离 +" + value;
				break;
			case 18 :
				label = "禁言 +" + value;
				break;
			case 19 :
				label = "移动速度 +" + value;
				break;
			case 20 :
				label = "解除状态 +" + value;
				break;
			case 24 :
				label = "播放动画 +" + value;
				break;
			case 25 :
				label = "装备耐久度全满 +" + value;
				break;
			case 26 :
				label = "随机产生一个物品 +" + value;
				break;
			case 27 :
				label = "技能点重置 +" + value;
				break;
			case 41 :
				label = "血量 +" + value;
				break;
			case 42 :
				label = "魔量 +" + value;
				break;
			default :
				label = "未知";
		}
		String display = label;
		return label;
	}

	/**
	 * Copies field by field. Strings are shared references, which is harmless because String is
	 * immutable, while the attribute values go into this item's own array.
	 */
	public final void copyFrom(Item source) {
		this.itemId = source.itemId;
		this.slotIndex = source.slotIndex;
		this.name = source.name;
		this.quality = source.quality;
		this.description = source.description;
		this.effectsText = source.effectsText;
		this.value = source.value;
		this.effectKind = source.effectKind;
		this.bindState = source.bindState;
		this.equipSlot = source.equipSlot;
		this.bodyPart = source.bodyPart;
		this.itemType = source.itemType;
		this.rarity = source.rarity;
		this.stackable = source.stackable;
		this.price = source.price;
		this.unique = source.unique;
		this.requiredLevel = source.requiredLevel;
		this.requiredClass = source.requiredClass;
		this.durability = source.durability;
		this.maxDurability = source.maxDurability;
		this.repairCount = source.repairCount;
		this.bindFlag = source.bindFlag;
		this.enhanceLevel = source.enhanceLevel;
		this.holeCount = source.holeCount;
		this.socketed = source.socketed;
		this.count = source.count;
		this.attributes[0] = source.attributes[0];
		this.attributes[1] = source.attributes[1];
		this.attributes[2] = source.attributes[2];
	}

	/**
	 * Produces e.g. '+3 Sword(2孔)' for enhanceLevel 3 and holeCount 2; each part is left out when
	 * its count is zero or less, which leaves just the name.
	 */
	public final String describeEnhance() {
		StringBuffer sb = new StringBuffer();
		if (this.enhanceLevel > 0) {
			sb.append("+");
			sb.append(this.enhanceLevel);
			sb.append(" ");
		}
		sb.append(this.name);
		if (this.holeCount > 0) {
			sb.append("(");
			sb.append(this.holeCount);
			sb.append("孔)");
		}
		return sb.toString();
	}

	/**
	 * Formats encoded effect bonuses into a display string.
	 * Format: "type,value;type2,value2"
	 */
	public static String formatEffects(String effects, boolean compact) {
		// Null or empty input gives an empty string before any splitting.
		if (effects == null || effects.equals("")) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		String[] entries = GameUtils.split(effects, ";");
		for (int i = 0; i < entries.length; i++) {
			// Compact mode skips the first entry.
			if (i == 0 && compact) {
				continue;
			}
			String[] parts = GameUtils.split(entries[i], ",");
			// Each entry is 'type,value'; a non-numeric part makes Integer.parseInt throw
			// NumberFormatException.
			int value = Integer.parseInt(parts[1]);
			int type = Integer.parseInt(parts[0]);
			result.append(attributeLabel(value, type));
			result.append("|");
		}
		// Every label was followed by '|', so dropping the last character removes the trailing
		// separator: '6,15;0,100' becomes '物理攻击 +15|HP +100'.
		result.deleteCharAt(result.length() - 1);
		return result.toString();
	}

	/**
	 * Builds a '|'-separated tooltip; compact adds the name header and extra detail lines.
	 * bodyPart, itemType and requiredClass (when below 5) index GameConfig2 arrays, so they must
	 * be in range.
	 */
	public static String formatItem(Item item, boolean compact) {
		StringBuffer sb = new StringBuffer();
		// itemType 0 is equipment; every other type takes the plain item branch.
		if (item.itemType == 0) {
			// 装备
			if (compact) {
				// The header wraps the name in a colour tag whose colour comes from
				// BagScreen.getEquipColorHex for effectKind; the hole count is printed even when
				// it is zero.
				sb.append("[C:");
				sb.append(BagScreen.getEquipColorHex(item.effectKind));
				sb.append("]");
				if (item.enhanceLevel > 0) {
					sb.append("+");
					sb.append(item.enhanceLevel);
					sb.append(" ");
				}
				sb.append(item.name);
				sb.append("(");
				sb.append(item.holeCount);
				sb.append("孔)");
				sb.append("[/C]|");
			}
			sb.append("部位:");
			sb.append(GameConfig2.bodyPartNames[item.bodyPart]);
			if (compact) {
				sb.append("(");
				sb.append(item.bindFlag == 0 ? "绑定" : "未绑定");
				sb.append(")");
				// 特殊属性
				if (item.unique == 1) {
					sb.append("|特殊: 装备后绑定");
				}
			}
			if (compact) {
				sb.append("|等级需求: ");
				sb.append(item.requiredLevel);
				sb.append("|职业需求: ");
				// A class code of 5 or more means no class restriction.
				sb.append(item.requiredClass >= 5 ? "无" : GameConfig2.classNames[item.requiredClass]);
				// 耐久度
				if (item.durability < 0) {
					sb.append("|[C:FF0000]已爆掉，无法使用[/C]");
				} else {
					sb.append("|耐久度: ");
					sb.append(item.durability);
					sb.append("/");
					sb.append(item.maxDurability);
				}
			} else {
				// Non-compact mode folds level and class into one short line and leaves out the
				// class when the code is 5 or more.
				sb.append("|限制: ");
				sb.append(item.requiredLevel);
				sb.append("级 ");
				if (item.requiredClass < 5) {
					sb.append(GameConfig2.classNames[item.requiredClass]);
				}
			}
			sb.append("|[C:");
			sb.append(BagScreen.getEquipColorHex(item.effectKind));
			sb.append("]");
			// Effects always use the non-compact form here, so every encoded entry is listed.
			sb.append(formatEffects(item.effectsText, false));
		} else {
			if (compact) {
				sb.append(item.name);
				sb.append("|");
			}
			sb.append("物品类型:");
			sb.append(GameConfig2.itemTypeNames[item.itemType]);
			if (compact && item.bindFlag == 0) {
				sb.append("(绑定)");
			}
			// The level line appears only for a positive requirement.
			if (item.requiredLevel > 0) {
				sb.append("|使用限制: ");
				sb.append(item.requiredLevel);
				sb.append("级");
			}
			sb.append("|物品描述:|");
			sb.append(item.description);
		}
		return sb.toString();
	}
}
