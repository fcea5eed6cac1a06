package unnamed;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameView implements CommandListener, PlayerListener {

   /**
    * Built once when the class loads, so later changes to serverHost or serverPort do not reach
    * this URL.
    */
   public static String loginUrl = new StringBuffer().append("http://").append(GameScreen.serverHost).append(":")
         .append(GameScreen.serverPort).append("/l9/login").toString();
   public static byte isNight = 0;
   public static byte hudMode = 0;
   public static byte pendingAction2 = -1;
   private static int mode = 2;
   public static String[][] actors = (String[][])null;
   public static boolean firstLogin = false;
   public static TextInput accountPrompt = new TextInput("请输入帐号(字母与数字组合)", null, 0);
   public static TextInput passwordPrompt = new TextInput("输入确认密码(1-12位)", null, 0);
   public static TextInput activePrompt;
   public static String channelId;
   public static int[] intTable;
   public static String[] menuLabels;
   public static short[] levelCounts;
   public static byte[] roleClasses;
   public static byte[][] byteTable2D;
   public static byte loadStep;
   public static byte challengeState;
   public static byte busyFlag;
   public static byte barFill;
   public static short currentHp;
   public static short mapHeight;
   public static byte attackState;
   public static short alarmLeft;
   public static short strength;
   public static short agility;
   public static short intellect;
   public static short spirit;
   public static short curHpBase;
   public static short curMpBase;
   public static short attackBase;
   public static short defenseBase;
   public static short defense;
   public static short bonusDefense;
   public static short dodgeBase;
   public static short critBase;
   public static String stat0MinText;
   public static String stat0MaxText;
   public static String stat1MinText;
   public static String stat1MaxText;
   public static String stat2MinText;
   public static String stat2MaxText;
   public static String stat3MinText;
   public static String stat3MaxText;
   public static String nameSuffix;
   public static String defenseStatText;
   public static short critChance;
   public static short bonusB;
   public static short alarmRight;
   public static short bonusD;
   public static int gold;
   public static int silver;
   public static int giftCoupon;
   public static int energy;
   public static int selectionIndex;
   public static int copyMapRank;
   public static int idleMinutes;
   public static long[] copyMapTimes;
   public static long castStartTime;
   public static BagScreen dialog;
   public static Unit hero;
   public static VolumeControl volumeControl;
   public static Player[] players;
   static TextBox textBox;
   static Command okCommand;
   public static byte[][] mapSkipData;
   public static SpawnPoint[] missions;
   public static Dialog[] buttons;
   public static DataBlock[] dialogs;
   public static int activeCount;
   public static DataBlock[] attachments;
   public static byte modeSetting;
   
   
   
   /**
    * A positive result is a failure and carries no role list. Otherwise the packet holds a channel
    * id, then a count of records, each placed at its own position in the role tables.
    */
   public static void readRoleList(net.ByteBuffer packet) {
      byte result;
      if((result = packet.readIndexByte()) > 0) {
         loadStageTitle(packet);
         saveOptions();
      } else {
         channelId = packet.readString();

         // All role slots are cleared first, so a position the server leaves out shows as empty
         // (id -1) rather than keeping an older role.
         for(int i = 0; i < intTable.length; ++i) {
            intTable[i] = -1;
            menuLabels[i] = null;
            levelCounts[i] = 0;
            roleClasses[i] = 0;
            byteTable2D[i] = null;
         }

         byte roleCount = packet.readIndexByte();
         GameUtils.debugLog("有" + roleCount + "个角色");

         for(int i = 0; i < roleCount; ++i) {
            byte pos = packet.readIndexByte();
            // the user id arrives encoded; it is the first line of the decoded text
            String[] idLines = GameUtils.wrapText(net.Codec.decode(packet.readString(), GameConfig2.textKeys[1]), GameUtils.font, Integer.MAX_VALUE);
            int userId = Integer.parseInt(idLines[0]);
            String roleName = packet.readString();
            short level = packet.readShort();
            byte roleClass = packet.readByte();
            String avatar = packet.readString();
            GameUtils.debugLog("pos = " + pos + " userid = " + userId + " avata = " + avatar);
            // Out-of-range positions are skipped only after every field of the record has been
            // read, so the next record still starts at the right byte.
            if(pos < 0 || pos >= intTable.length) {
               continue;
            }

            intTable[pos] = userId;
            menuLabels[pos] = roleName;
            levelCounts[pos] = level;
            roleClasses[pos] = roleClass;
            // Each role gets a fresh 20-byte buffer filled from the avatar string.
            byteTable2D[pos] = new byte[20];
            parseConfigBytes(avatar, byteTable2D[pos]);
         }

         saveOptions();
         setPendingAction((byte)4);
         loadStep = 0;
         challengeState = 0;
      }
   }

   /**
    * Fields are read strictly in server order; inserting, dropping or reordering any read shifts
    * everything after it.
    */
   public static void readLoginResult(net.ByteBuffer packet) {
      byte result;
      if((result = packet.readIndexByte()) == 0) {// 登录成功
         SceneManager.playerObject.uid = packet.readInt();
         SceneManager.playerObject.name = packet.readString();
         GameView.playerName = SceneManager.playerObject.name;
         SceneManager.playerObject.level = (byte)packet.readShort();
         attackState = packet.readByte();
         // This byte is part of the layout but unused; it must still be read to keep later fields
         // aligned.
         packet.readByte();
         barFill = packet.readByte();
         String config = packet.readString();
         GameUtils.debugLog("login job = " + attackState);
         SceneManager.playerObject.setAnimId(0 + attackState);
         loadConfigInto(config, SceneManager.playerObject);

         BagScreen.guildId = packet.readInt();
         byte settingBits = packet.readByte();
         
         for(int i = 0; i < 5; ++i) {
            // Bit i of settingBits becomes settingFlags[i + 1]; index 0 is never touched. Example:
            // 0b00101 sets flags 1 and 3 and clears 2, 4 and 5.
            BagScreen.settingFlags[i + 1] = (byte)((settingBits & 1 << i) > 0 ? 1 : 0);
         }
         isNight = packet.readByte();
         hudMode = packet.readByte();
         // Masking with 255 reads the byte as unsigned, 0 to 255.
         alarmRight = (short)(packet.readByte() & 255);
         bonusD = (short)(packet.readByte() & 255);
         byte skillCount = packet.readByte();
         GameUtils.debugLog("readSkillTree15 size = " + skillCount);
         // A negative count gives an empty array. Each skill is stored at its sortId, so
         // out-of-range ids are read and dropped, duplicates overwrite, and unused indexes stay
         // null.
         GameConfig2.skills = new ItemInfo[Math.max(0, skillCount)];

         for(int i = 0; i < skillCount; ++i) {
            byte sortId = packet.readIndexByte();
            GameUtils.debugLog("sortid = " + sortId);
            ItemInfo skill = new ItemInfo();
            skill.type = (byte)sortId;
            skill.id = packet.readShort();
            skill.defense = packet.readByte();
            skill.name = packet.readString();
            skill.description = packet.readString();
            skill.rarity = packet.readByte();
            skill.flag = packet.readByte();
            skill.speed = packet.readShort();
            skill.attack = packet.readShort();
            packet.readByte();
            skill.hp = packet.readShort();
            skill.level = (byte)packet.readByte();
            skill.mp = packet.readShort();
            skill.price = packet.readShort();
            GameUtils.debugLog("Consts.skills[sortid].spExpend  ======= " + skill.mp);
            if(sortId >= 0 && sortId < GameConfig2.skills.length) {
               GameConfig2.skills[sortId] = skill;
            }
         }

         GameConfig2.skillCap = packet.readByte();
         GameConfig2.skillMode = packet.readByte();
         GameConfig2.skillSlots = new byte[Math.max(0, packet.readShort())];

         for(int j = 0; j < GameConfig2.skillSlots.length; ++j) {
            GameConfig2.skillSlots[j] = packet.readByte();
         }

         refreshSkills();
         byte toolCount = packet.readByte();
         GameUtils.debugLog("initHandyTool=" + toolCount);

         for(int k = 0; k < toolCount; ++k) {
            byte toolType = packet.readByte();
            GameUtils.debugLog("type=" + toolType);
            setHandyTool(k, toolType, packet.readInt(), false);
         }

         clearSlots();
         byte slotCount;
         // The selected slot id is only sent when at least one slot follows; slots are cleared
         // even when none arrive.
         if((slotCount = packet.readByte()) > 0) {
            int selected = packet.readInt();
            setSelectedSlot(selected);

            for(int l = 0; l < slotCount; ++l) {
               int slotId = packet.readInt();
               String slotName = packet.readString();
               byte slotArg1 = packet.readByte();
               byte slotArg2 = packet.readByte();
               byte slotArg3 = packet.readByte();
               byte slotArg4 = packet.readByte();
               addSlot(slotId, slotName, slotArg1, slotArg2, slotArg3, slotArg4);
            }
         }

         GameConfig2.maxLevel = packet.readByte();
         // A zero from the server means the default cap of 15.
         if(GameConfig2.maxLevel == 0) {
            GameConfig2.maxLevel = 15;
         }

         GameConfig2.serverTime = packet.readInt();
         byte itemCount;
         BagScreen.inputBuffer = new byte[itemCount = (byte)Math.max(0, packet.readByte())];
         BagScreen.itemNames2 = new String[itemCount];

         for(int m = 0; m < itemCount; ++m) {
            BagScreen.inputBuffer[m] = packet.readByte();
            BagScreen.itemNames2[m] = packet.readString();
         }

         byte firstLoginFlag = packet.readByte();
         GameUtils.debugLog(" firstLogin = " + firstLoginFlag);
         if(firstLoginFlag == 1) {
            firstLogin = true;
            // On a normal login a player of level 3 or more has the tutorial step moved to 100,
            // which marks it finished; below level 3 it keeps its step.
            if(getTutorialStep() < 100) {
               modeSetting = (byte)0;
            }
         } else {
            firstLogin = false;
            if(getTutorialStep() < 100) {
               updateTutorialStep(SceneManager.playerObject.level < 3?getTutorialStep():100);
            }
         }
         
         // A new xorKey is drawn on every login, so every text copy below is re-encoded with it;
         // the update handlers XOR with whatever key this sets, so login must run before them.
         GameConfig2.xorKey = (byte)GameUtils.randomInt(2, 255);
         int serverSeconds = packet.readInt();
         // Local clock minus server clock, in seconds. Example: local 1000 and server 990 give an
         // offset of 10.
         GameConfig2.timeOffset = (int)(System.currentTimeMillis() / 1000L - (long)serverSeconds);
         // each stat is also kept as text, XOR-ed with xorKey
         short value;
         // Example: a value of 120 with xorKey 5 is stored as the text "125", while the field
         // itself keeps 120.
         nameSuffix = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         SceneManager.playerObject.health = value;
         SceneManager.playerObject.maxHealth = packet.readShort();
         GameUtils.debugLog("HP=" + SceneManager.playerObject.health + "HPMAX=" + SceneManager.playerObject.maxHealth);
         defenseStatText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         currentHp = value;
         mapHeight = packet.readShort();
         stat0MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         curHpBase = value;
         stat0MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         curMpBase = value;
         stat1MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         attackBase = value;
         stat1MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         defenseBase = value;
         stat2MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         defense = value;
         stat2MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         bonusDefense = value;
         // The Max text is paired with critBase and the Min text with dodgeBase because that is
         // the server's read order; keep each pair together if the order changes.
         stat3MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         critBase = value;
         stat3MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         dodgeBase = value;
         strength = packet.readShort();
         agility = packet.readShort();
         intellect = packet.readShort();
         spirit = packet.readShort();
         critChance = packet.readShort();
         bonusB = packet.readShort();
         alarmLeft = (short)(packet.readByte() & 255);
         copyMapRank = packet.readShort();
         idleMinutes = packet.readShort();
         saveOptions();
         setPendingAction((byte)7);
      } else {
         saveOptions();
         String message = packet.readString();
         addTip(message);
      }
   }


   /**
    * A uid matching the local player carries that player's own stats, in the same layout as the
    * login block; any other uid carries another player's profile and equipment.
    */
   public static void readUserProperties(net.ByteBuffer packet) {
      int uid = packet.readInt();
      GameUtils.debugLog("OpList.userProperties10 uid =" + uid + (uid == SceneManager.playerObject.uid));
      if(uid == SceneManager.playerObject.uid) {
         short value;
         nameSuffix = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         SceneManager.playerObject.health = value;
         SceneManager.playerObject.maxHealth = packet.readShort();
         GameUtils.debugLog("HP=" + SceneManager.playerObject.health + "HPMAX=" + SceneManager.playerObject.maxHealth);
         defenseStatText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         currentHp = value;
         mapHeight = packet.readShort();
         stat0MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         curHpBase = value;
         stat0MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         curMpBase = value;
         stat1MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         attackBase = value;
         stat1MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         defenseBase = value;
         stat2MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         defense = value;
         stat2MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         bonusDefense = value;
         stat3MaxText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         critBase = value;
         stat3MinText = String.valueOf((int)(value = packet.readShort()) ^ GameConfig2.xorKey);
         dodgeBase = value;
         strength = packet.readShort();
         agility = packet.readShort();
         intellect = packet.readShort();
         spirit = packet.readShort();
         critChance = packet.readShort();
         bonusB = packet.readShort();
         alarmRight = (short)(packet.readByte() & 255);
         alarmLeft = (short)(packet.readByte() & 255);
         checkStatsAnomaly();
      } else {
         DataBlock info = new DataBlock();
         info.id = uid;
         StringBuffer buffer = new StringBuffer();
         info.label = packet.readString();
         info.level = packet.readByte();
         info.kind = packet.readByte();
         info.hp = packet.readShort();
         info.mp = packet.readShort();
         info.attack = packet.readShort();
         info.defense = packet.readShort();
         info.magic = packet.readShort();
         info.magicDefense = packet.readShort();
         info.agility = packet.readShort();
         info.strength = packet.readShort();
         info.intelligence = packet.readShort();
         info.constitution = packet.readShort();
         info.luck = packet.readShort();
         info.speed = packet.readShort();
         String config = packet.readString();
         info.data = new byte[20];
         parseConfigBytes(config, info.data);
         Dialog viewer;
         // Equipment is still read when no viewer slot is free, so the packet is fully consumed
         // either way.
         if((viewer = acquireMessageSlot(3, "查看玩家", buffer.toString(), uid)) != null) {
            viewer.target = info;
         }

         byte equipCount = packet.readByte();

         for(int i = 0; i < equipCount; ++i) {
            byte pos = packet.readByte();
            GameUtils.debugLog("equip pos = " + pos);
            Item item = new Item();
            item.bodyPart = pos;
            item.itemId = packet.readInt();
            item.bindState = packet.readByte();
            item.name = packet.readString();
            item.value = 1;
            item.itemType = 0;
            item.effectKind = packet.readByte();
            byte bits = packet.readByte();
            // Example: bits 0x5B give durability 5, holeCount 2 and socketed 3. The shift works on
            // the sign-extended byte, so a high nibble of 8 to 15 comes out negative after the
            // cast (0xA5 gives -6).
            item.durability = (short)((byte)(bits >>> 4));
            item.holeCount = (byte)(bits >>> 2 & 3);
            item.socketed = (byte)(bits & 3);
            item.effectsText = packet.readString();
            bits = packet.readByte();
            // This overwrites the bodyPart set from pos above; the viewer slot is still chosen by
            // pos.
            item.bodyPart = (byte)(bits >>> 4 & 15);
            item.enhanceLevel = (byte)(bits & 15);
            item.requiredLevel = packet.readByte();
            bits = packet.readByte();
            // As with durability, no mask is applied, so a high nibble of 8 or more gives a
            // negative bindFlag.
            item.bindFlag = (byte)(bits >>> 4);
            item.requiredClass = (byte)(bits & 15);
            if(viewer != null && pos >= 0 && pos < viewer.slots.length) {
               viewer.slots[pos] = item;
            }
         }
      }

      saveOptions();
   }
   
  

   /**
    * The payload is read whether or not the actor is known, so the stream stays aligned. Codes
    * handled nowhere here, including 13, read nothing after the code.
    */
   public static void readPropertyUpdate(net.ByteBuffer packet) {
      int uid = packet.readInt();
      byte code = packet.readIndexByte();
      
      Unit actor = findActorById(uid);
      GameUtils.debugLog("OpList.updateUserProperties11 code =" + code + " objectUId =" + uid);
      
      if(code == 0) {
         String config = packet.readString();
         if(actor != null) {
            loadConfigInto(config, actor);
         }
      } else if(code == 1) {
         byte selectValue = packet.readByte();
         if(actor != null) {
            actor.selectMode = selectValue;
         }
      } else if(code == 2) {
         byte state = packet.readByte();
         if(actor != null) {
            if(!actor.statusKnown) {
               actor.statusKnown = true;
            }

            // high nibble: which status, low nibble: on or off
            int kind = state >>> 4 & 15;
            // Example: 0x31 is kind 3 switched on, which sets bit 16; kinds other than 2 and 3 are
            // ignored.
            boolean on = (state & 15) != 0;
            if(kind == 2) {
               // -9 is every bit except 8, so this clears only that bit.
               actor.statusFlags = (byte)(on ? actor.statusFlags | 8 : actor.statusFlags & -9);
            } else if(kind == 3) {
               actor.statusFlags = (byte)(on ? actor.statusFlags | 16 : actor.statusFlags & -17);
            }
         }
      } else {
         byte value;
         if(code == 10) {
            value = packet.readByte();
            if(actor != null) {
               actor.setLevel(value);
               showEffects(actor);
               setSlotFlag(uid, value);
            }
         } else if(code == 6) {
            value = packet.readByte();
            if(actor != null && actor.uid == SceneManager.playerObject.uid) {
               barFill = value;
            }
         } else if(code == 7) {
            value = packet.readByte();
            if(actor != null) {
               actor.hpPercent = value;
               if(actor.isHostile()) {
                  setSlotHighBits(actor.uid, value);
               } else if(actor.health * 15 / actor.maxHealth > value) {
                  actor.health = actor.maxHealth * value / 15;
               }

               actor.flashTimer = 0;
            }
         } else if(code == 8) {
            value = packet.readByte();
            if(actor != null && actor.isHostile()) {
               setSlotLowBits(actor.uid, value);
            }
         } else if(code == 12) {
            String text = packet.readString();
            GameUtils.debugLog("s=" + text);
            String separator;
            String[] names;
            // Without "|" the whole text is the name. With it, two parts are subtitle and name,
            // three add a level tag, and any other count leaves the actor unchanged.
            if(text.indexOf(separator = "|") < 0) {
               if(actor != null) {
                  actor.name = text;
                  actor.subtitle = null;
                  actor.levelTag = null;
               }
            } else {
               GameUtils.debugLog("a");
               names = GameUtils.split(text, separator);
               GameUtils.debugLog("names.length=" + names.length);
               if(actor != null && names != null) {
                  if(names.length == 2) {
                     actor.subtitle = names[0];
                     actor.name = names[1];
                     actor.levelTag = null;
                  } else if(names.length == 3) {
                     actor.subtitle = names[0];
                     actor.name = names[1];
                     actor.levelTag = names[2];
                  }

                  GameUtils.debugLog("familyName=" + actor.subtitle + actor.subtitle.equals(""));
               }

               GameUtils.debugLog("c");
            }
         } else if(code != 13) {
            short amount;
            if(code == 15) {
               nameSuffix = String.valueOf((int)(amount = packet.readShort()) ^ GameConfig2.xorKey);
               // Only a gain spawns a floating number, showing the difference at the player's
               // position; a loss just updates the value.
               if(SceneManager.playerObject.health < amount) {
                  SceneManager.spawnObject(-1, -1, -2, amount - SceneManager.playerObject.health, 0, -32752, 2, SceneManager.playerObject.posX, SceneManager.playerObject.posY);
               }

               SceneManager.playerObject.health = amount;
               checkStatsAnomaly();
            } else if(code == 16) {
               defenseStatText = String.valueOf((int)(amount = packet.readShort()) ^ GameConfig2.xorKey);
               if(currentHp < amount) {
                  SceneManager.spawnObject(-1, -1, -2, amount - currentHp, 0, -32752, 3, SceneManager.playerObject.posX, SceneManager.playerObject.posY);
               }
               
               currentHp = amount;
               checkStatsAnomaly();
            } else {
               String message;
               if(code == 17) {
                  amount = packet.readShort();
                  message = "获得" + amount + "点经验";
                  addTip(message);
               } else if(code == 18) {
                  short vipHours = packet.readShort();
                  // A tip appears only on a change of state: expiry when the hours drop to zero,
                  // remaining time when they rise from zero. Example: 50 hours shows 2 days and 2
                  // hours.
                  if(selectionIndex != 0 && vipHours == 0) {
                     message = "您的VIP已到期";
                     addTip(message);
                  } else if(selectionIndex == 0 && vipHours != 0) {
                     int days = vipHours / 24;
                     int hours = vipHours % 24;
                     message = "VIP剩余" + (days > 0 ? days + "天" : "") + (hours > 0 ? hours + "小时" : "");
                     addTip(message);
                  }

                  selectionIndex = vipHours;
               } else if(code == 19) {
                  copyMapRank = packet.readShort();
                  message = "剩余疲劳值:" + copyMapRank;
                  addTip(message);
               } else if((code & 255) == 209) {
                  idleMinutes = packet.readShort();
                  if(idleMinutes > 0) {
                     message = "剩余挂机时间:" + idleMinutes + "分钟";
                  } else {
                     message = "挂机时间用完";
                  }

                  addTip(message);
               }
            }
         }
      }

   }


   /**
    * Gold is set with no tip; silver and coupons show a tip only when they rise. Kind 3 carries
    * all three balances before energy, kind 4 carries energy alone, and other kinds read nothing.
    */
   public static void readCurrency(net.ByteBuffer packet) {
      byte kind;
      if((kind = packet.readByte()) == 0) {
         gold = packet.readInt();
      } else if(kind == 1) {
         int amount;
         if(silver < (amount = packet.readInt())) {
            addTip(new StringBuffer().append("获得").append(amount - silver).append("银币").toString());
         }
         
         silver = amount;
      } else if(kind == 2) {
         int amount;
         if(giftCoupon < (amount = packet.readInt())) {
            addTip(new StringBuffer().append("获得").append(amount - giftCoupon).append("礼券").toString());
         }

         giftCoupon = amount;
      } else if(kind == 3 || kind == 4) {
         if(kind == 3) {
            gold = packet.readInt();
            silver = packet.readInt();
            giftCoupon = packet.readInt();
         }

         energy = packet.readInt();
      }
   }
}
