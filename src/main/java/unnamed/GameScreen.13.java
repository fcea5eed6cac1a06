package unnamed;

import java.util.Date;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import net.ByteBuffer;
import net.GameConnection;

/*
 * Main game screen: combat resolution, skill effects, on-screen messages
 * and the slide state of the battle panel.
 */
public final class GameScreen
  extends Input
  implements CommandListener, PlayerListener
{
  public static GameConnection connection = new GameConnection(null);
  public static Date date = new Date();
  /* 0 = day, otherwise night */
  public static byte isNight = 0;
  public static byte selection = -1;
  public static boolean loading = false;
  public static boolean ready = false;
  public static byte mode = 0;
  public static int frameCount = 0;
  public static int tickCount = 0;
  public static byte menuIndex;
  public static int scrollOffset;
  public static short[] statValues;
  public static short playerDefense;
  public static short playerMagicDefense;
  public static short playerDodge;
  public static short critBase;
  public static short critChance;
  public static byte battleMode;
  public static Unit lastTarget;
  public static int messageTimer;
  public static byte messageType;
  public static int messageValue;
  public static int slideState;
  public static int slideDistance;
  public static short attackSequence;
  public static short battleStatusB;
  public static short blinkCounter;
  public static byte attackFlag;
  public static String mapName;
  public static short pendingAction;
  public static int cooldownTicks;

  private static void enterState(boolean set)
  {
    // Passing true snaps straight to state 0 with no slide. Passing false starts slide 3 unless
    // the panel is already at 0 or already sliding there.
    if (set) {
      if (slideState != 0) {
        slideState = 0;
      }
    }
    else if ((slideState != 0) &&
      (slideState != 3)) {
      slideState = 3;
      slideDistance = 0;
    }

    battleStatusB = 0;
    blinkCounter = 0;
    attackSequence = 0;

    // Either way the attack chain counters restart and any pending action is cleared to -1.
    pendingAction = -1;
  }

  public static void enterIdleState() {
    // Slide 2 is started only if the panel is not already at or heading to state 1, so repeated
    // calls don't restart the 8-tick slide.
    if ((slideState != 1) &&
      (slideState != 2)) {
      slideState = 2;
      slideDistance = 0;
    }

    pendingAction = 0;
  }

  private static void updateTimers() {
    if (slideDistance != -1)
    {
      slideDistance += 1;
      if (slideDistance >= 8) {
        slideDistance = -1;
        // slideDistance counts 0..7 and is then parked at -1. After 8 ticks, slide 2 settles in
        // state 1 and any other slide (3) settles in state 0.
        slideState = slideState == 2 ? 1 : 0;
      }
    }
    tickCooldowns();
  }

  private static void setMessage(byte msgId, int idx) {
    messageType = msgId;
    messageValue = idx;
    // Timer 0 makes drawMessage show the box. -1 means nothing is shown.
    messageTimer = 0;
  }

  private static void drawMessage(Graphics g) {
    if (messageTimer == -1) {
      return;
    }

    messageTimer += 1;
    // The frame that passes 20 still draws, so one message lasts 21 drawn frames. Type 7 with no
    // map name and unknown types use up the timer without drawing.
    if (messageTimer > 20) {
      messageTimer = -1;
    }

    String s = "";

    if (messageType == 0) {
      s = new StringBuffer().append(
        Resources.labels[0]).append(
        messageValue).append(
        Resources.labels[1]).toString();
    } else if ((messageType == 1) || (messageType == 2)) {
      // these types draw the box without text
    } else if (messageType == 3) {
      s = Resources.labels[2];
    } else if (messageType == 4) {
      s = Resources.labels[3];
    } else if (messageType == 5) {
      s = Resources.labels[4];
    } else if (messageType == 6) {
      s = Resources.labels[5];
    } else if (messageType == 7)
    {
      if (mapName == null) {
        return;
      }
      if (isNight == 0) {
        s = new StringBuffer().append(mapName).append("(白天)").toString();
      } else {
        s = new StringBuffer().append(mapName).append("(夜晚)").toString();
      }
    } else {
      return;
    }

    int width = GameUtils.font.stringWidth(s) + 6;
    int height = GameUtils.fontHeight + GameUtils.gap;
    // The subtraction binds before the shift, so this is (width - boxWidth) / 2. The box sits two
    // box heights above a 36-pixel bottom margin.
    int x = Screen.width - width >> 1;
    int y = Screen.height - 36 - height - height;

    g.setClip(0, 0, Screen.width, Screen.height);
    LoginPanel.drawBox(g, x, y, width, height, 0);
    // The clip is set to the full screen again before the text is drawn.
    g.setClip(0, 0, Screen.width, Screen.height);

    x = Screen.width >> 1;
    y += (GameUtils.gap >> 1);
    // 16777215 is 0xFFFFFF (white), 16711935 is 0xFF00FF and 21670 is 0x0054A6.
    int color = 16777215;
    // type 2 cycles the text colour with the message value
    if (messageType == 2) {
      if (messageValue % 3 == 0) {
        color = 16777215;
      } else if (messageValue % 3 == 1) {
        color = 21670;
      } else if (messageValue % 3 == 2) {
        color = 16711935;
      }
    }
    // Anchor 17 is HCENTER | TOP, so x is the screen centre.
    GameUtils.drawTextWithShadow(g, s, x, y, 17, 0, color,
      0);
  }

  public static void attackTarget(GameActor attacker, GameActor target, int skillId)
  {
    Unit unitTarget = (Unit)target;
    if (unitTarget.health <= 0) {
      return;
    }

    if (attacker == target) {
      return;
    }

    unitTarget.flags &= 0xFFFFFF7F;
    unitTarget.moveInDirection(0);
    unitTarget.setFollowTarget(attacker);
    // The jump phase is captured before applySkill can change it, because the server report sends
    // the phase from before the hit.
    byte jumpSel = unitTarget.getJumpPhase();

    boolean badPlayerTrigger = false;

    // Knockback or status effects apply first, to targets that cannot attack or have zero
    // constitution, whether or not the player's roll below hits.
    if ((!unitTarget.canAttack()) || (unitTarget.targetInfo.constitution == 0)) {
      applySkill(skillId, (Unit)attacker, unitTarget);
    }

    if (attacker == SceneManager.playerObject) {
      byte hitSuccess = 0;
      int finalPower = 0;
      int rawDamage = 0;

      boolean blocked = false;
      if ((unitTarget.canAttack()) && (unitTarget.isSelectable()))
      {
        int localRand = 0;

        // The player's accuracy is critBase, tested against the target's agility.
        hitSuccess = rollHit(SceneManager.playerObject.level, critBase, unitTarget.targetInfo.level, unitTarget.targetInfo.agility);

        if (hitSuccess == 0)
        {
          // A miss spawns object -5 and returns before the sound, the flash and any server report.
          SceneManager.spawnObject(-1, -1, -5, 0, 0,
            -32752, 0, unitTarget.posX, unitTarget.posY);
          return;
        }

        // Skill ids carry the skill table index in their last two digits. For example, 205 uses
        // skills[5].
        int skillIndex = skillId % 100;
        int power;

        // Skills with no positive power end the attack with no feedback at all.
        if ((power = Resources.skills[skillIndex].power) <= 0) return;
        if (Resources.skills[skillIndex].kind == 0)
        {
          localRand = power + nextRandomY();

          if (GameUtils.randomInt(0, 1000) + 1 <= critChance) {
            blocked = true;
          }

          // A critical hit scales by 15/10 in integers before defense is subtracted. For example,
          // 37 becomes 55. rawDamage leaves out the critical bonus.
          finalPower = (blocked ? localRand * 15 / 10 : localRand) - unitTarget.targetInfo.magic;
          rawDamage = localRand - unitTarget.targetInfo.magic;
        } else if (Resources.skills[skillIndex].kind == 1)
        {
          localRand = power + nextRandomX();
          if (GameUtils.randomInt(0, 1000) + 1 <= critChance) {
            blocked = true;
          }

          finalPower = (blocked ? localRand * 15 / 10 : localRand) - unitTarget.targetInfo.index;
          rawDamage = localRand - unitTarget.targetInfo.index;
        }

        if (finalPower < 1) {
          finalPower = 1;
        }

        // Tower-type targets lose no health locally. They are only reported.
        if (!unitTarget.isTowerType()) {
          unitTarget.addHealth(-finalPower);

          unitTarget.updateHealthRatio();
        }
        else {
          badPlayerTrigger = true;
        }
        if (unitTarget.health <= 0) {
          unitTarget.changeState((byte)11);
          if (!unitTarget.isTowerType()) {
            recordDeadMonster(unitTarget.uid, skillId, rawDamage);
          }
        }
      } else if ((unitTarget.isHostile()) && (unitTarget.pathInfo != null))
      {
        int localRand = 0;

        hitSuccess = rollHit(attacker.level, critBase, unitTarget.pathInfo.level, unitTarget.pathInfo.constitution);

        if (hitSuccess == 0)
        {
          SceneManager.spawnObject(-1, -1, -5, 0, 0,
            -32752, 0, unitTarget.posX, unitTarget.posY);
          return;
        }

        int skillIndex = skillId % 100;
        int power;

        if ((power = Resources.skills[skillIndex].power) <= 0) return;
        if (Resources.skills[skillIndex].kind == 0)
        {
          localRand = power + nextRandomY();

          if (GameUtils.randomInt(0, 1000) + 1 <= critChance) {
            blocked = true;
          }

          if (blocked)
          {
            localRand = localRand * 15 / 10;
          }

          finalPower = localRand - unitTarget.pathInfo.strength;
        } else if (Resources.skills[skillIndex].kind == 1)
        {
          localRand = power + nextRandomX();
          if (GameUtils.randomInt(0, 1000) + 1 <= critChance) {
            blocked = true;
          }

          if (blocked)
          {
            localRand = localRand * 15 / 10;
          }

          finalPower = localRand - unitTarget.pathInfo.agility;
        }

        if (finalPower < 1) {
          finalPower = 1;
        }
        badPlayerTrigger = true;
      }

      showDamage(unitTarget, blocked, finalPower);
      blinkCounter = 0;
      attackSequence = ((short)(attackSequence + 1));
      // attackFlag becomes 3 when the target is in the air, otherwise 0.
      attackFlag = ((byte)(unitTarget.getJumpPhase() > 0 ? 3 : 0));

      lastTarget = unitTarget;
    } else {
      // Hits from other actors show only the hit spark. With damage 0 no number is spawned.
      showDamage(unitTarget, false, 0);
    }

    playSound(4, false);

    unitTarget.flashTimer = 0;

    // hits the client cannot resolve itself are reported to the server
    if (badPlayerTrigger) {
      recordSkillTarget(unitTarget.uid);

      ByteBuffer req = createRequest(73);
      req.writeByte(1);
      req.writeShort(skillId);
      req.writeInt(unitTarget.uid);
      req.writeShort(unitTarget.posY);
      // Direction goes in the high nibble and the jump phase in the low nibble. This packing
      // relies on the phase staying below 16.
      req.writeByte(unitTarget.getDirection() << 4 | jumpSel);

      connection.clearReceiveBuffer();
    }
  }

  public static void applySkill(int i, Unit unit, Unit target) {
    // Targets at jump phase 3 or higher ignore every skill effect.
    if (target.getJumpPhase() >= 3) {
      return;
    }

    if (i == 102) {
      if (target.canAttack() && !target.isTowerType()) {
        GameUtils.debugLog("麻痹BUFF");
        int effectTime = 1;

        Skill skillData;
        // Duration comes from the level of skills[3]. Levels 1-3 give 1, 4-6 give 2, 7-8 give 3
        // and 9 and up give 5. Below level 1 the skill has no effect.
        if ((skillData = Resources.skills[3]).level < 1) {
          return;
        }
        if (skillData.level > 3 && skillData.level <= 6) {
          effectTime = 2;
        } else if (skillData.level > 6 && skillData.level <= 8) {
          effectTime = 3;
        } else if (skillData.level > 8) {
          effectTime = 5;
        }

        target.effectTimer = 22;
        target.effectDuration = (short) effectTime;
        target.effectStart = Input.getTime();
        target.setOrder((byte) 16, effectTime);
      }
      return;
    }

    if ((i == 107) || (i == 221) || (i == 313) || (i == 415)) {
      if (target.canAttack()) {
        target.changeState((byte) 11);
        target.playAnim(8);
        // 22528 >> 2 is 5632, a higher launch than the 3840 (15360 >> 2) used on non-attacking
        // targets.
        target.startJump(22528 >> 2);
      } else {
        target.setAction(7, false);
        target.startJump(4608);
      }
      return;
    }

    if (i == 112) {
      if (target.canAttack()) {
        target.changeState((byte) 9);
        target.playAnim(6);
      } else {
        target.setAction(6, false);
      }
    } else if (i == 106) {
      // Only attackers with motionType 31 turn this skill into a knockdown. Otherwise it is a
      // flinch.
      if (unit.motionType != 31) {
        if (target.canAttack()) {
          target.changeState((byte) 9);
          target.playAnim(6);
        } else {
          target.setAction(6, false);
        }
      } else if (target.canAttack()) {
        target.changeState((byte) 11);
        target.playAnim(8);
      } else if (target.getJumpPhase() < 3) {
        target.startJump(15360 >> 2);
        target.moveOpposite(1280);
        target.setAction(7, false);
      }
    } else if (i == 120) {
      if (target.canAttack()) {
        target.changeState((byte) 11);
        target.playAnim(8);
        target.startJump(4608);
      } else if (target.getJumpPhase() < 3) {
        target.startJump(15360 >> 2);
        target.moveOpposite(1280);
        target.setAction(7, false);
      }
    } else if (i == 201) {
      if (target.canAttack()) {
        target.changeState((byte) 9);
        target.playAnim(6);
      } else {
        target.setAction(6, false);
      }
    } else if (i == 205) {
      if (target.canAttack() && !target.isTowerType()) {
        GameUtils.debugLog("冰冰BUFF");
        int effectTime = 2;
        Skill skillData;
        // Duration follows the level of skills[15]. Levels 1-3 give 2, 4-6 give 4, 7-8 give 6 and
        // 9 and up give 7.
        if ((skillData = Resources.skills[15]).level < 1) {
          return;
        }
        if (skillData.level > 3 && skillData.level <= 6) {
          effectTime = 4;
        } else if (skillData.level > 6 && skillData.level <= 8) {
          effectTime = 6;
        } else if (skillData.level > 8) {
          effectTime = 7;
        }
        target.effectTimer = 17;
        target.effectDuration = (short) effectTime;
        target.effectStart = Input.getTime();
        target.setOrder((byte) 16, effectTime);
      }
    } else if (i == 300) {
      // the result of the check does not change the outcome
      target.isSelectable();
    } else if (i == 401) {
      if (target.canAttack()) {
        target.changeState((byte) 9);
        target.playAnim(6);
      } else {
        target.setAction(6, false);
      }
    } else if ((i == 402) || (i == 407)) {
      // no effect on the target
    } else if (i == 412) {
      // no effect on the target
    } else if (i == 404) {
      if (target.canAttack()) {
        target.changeState((byte) 9);
        target.playAnim(6);
      } else {
        target.setAction(6, false);
      }
    } else {
      if (target.canAttack()) {
        target.changeState((byte) 11);
        target.playAnim(8);
        // 18432 >> 2 is 4608, the same launch that skill 120 passes directly.
        target.startJump(18432 >> 2);
        target.moveOpposite(512);
      } else if (target.getJumpPhase() < 3) {
        target.startJump(15360 >> 2);
        target.moveOpposite(1280);
        target.setAction(7, false);
      }
    }
  }

  /* Hit chance in percent from the level and accuracy/dodge differences, at least 1. */
  private static byte rollHit(int myLevel, int myChance, int enemyLevel, int enemyChance) {
    byte rst = 0;
    // Hit chance is 60 plus the chance difference plus 2.5 per level of difference, using integer
    // division. For example, chances 10 and 5 with levels 20 and 12 give 60 + 5 + 800/40 = 85.
    // Division truncates toward zero, so a level gap of -3 costs 7 rather than 7.5.
    int result = 60 + (myChance - enemyChance) + 100 * (myLevel - enemyLevel) / 40;
    // The floor of 1 keeps a roll of 0 able to hit even against a far stronger target.
    if (result < 1) result = 1;
    if (GameUtils.randomInt(0, 100) <= result) {
      rst = 1;
    }
    return rst;
  }

  public static void showDamage(Unit unit, boolean crit, int dmg)
  {
    byte rand = 0;
    byte vibr = 0;
    // A roll below 3 gives variant 0, below 7 gives variant 1 and otherwise variant 2.
    SceneManager.spawnObject(-1, -1, 52, (
      rand = (byte)GameUtils.randomInt(0, 10)) < 3 ? 0 : rand < 7 ? 1 : 2, 0, -32752, 0, unit.posX, unit.posY - 10);

    if (crit)
    {
      SceneManager.spawnObject(-1, -1, 99, 0,
        SceneManager.playerObject.getDirection(), -32752, 0, unit.posX, unit.posY);

      SceneManager.setShake(8, false);
    }

    Unit hpDisplay;
    // No damage number is spawned for 0 damage. A failed spawn leaves nothing to mark as critical.
    if (dmg > 0 && (hpDisplay =
        (Unit)SceneManager.spawnObject(-1, -1, -2, dmg, 0,
        -32752, 0, unit.posX, unit.posY)) != null) {
      hpDisplay.attacking = crit;
    }
  }

  public static void playDeathEffect(Unit unit) {
    SceneManager.spawnObject(-1, -1, 100, 0, 0, 0, 0, unit.posX, unit.posY);
    // Flag 0x40 is set and 0x02 cleared before release, so the released unit keeps that state.
    unit.flags |= 0x40;
    unit.flags &= 0xFFFFFFFD;
    SceneManager.releaseObject(unit);
  }

  public static void monsterAttack(Unit monster)
  {
    if ((monster == null) || (!monster.canAttack()) || (monster.targetInfo == null)) {
      return;
    }
    // The player in actions 9, 10 or 11 cannot be hit at all.
    if ((SceneManager.playerObject.actionId == 10) ||
      (SceneManager.playerObject.actionId == 9) ||
      (SceneManager.playerObject.actionId == 11)) {
      return;
    }

    if (rollHit(monster.targetInfo.level, monster.targetInfo.accuracy, SceneManager.playerObject.level, playerDodge) == 0) {
      SceneManager.spawnObject(-1, -1, -5, 0, 0, -32752, 0,
        SceneManager.playerObject.posX, SceneManager.playerObject.posY);
      return;
    }

    // attack type 1 is magical and is reduced by the magic defense
    int attack = monster.targetInfo.getAttack();
    short defense = playerDefense;
    if (monster.targetInfo.attackType == 1) {
      attack = monster.targetInfo.getMagicAttack();
      defense = playerMagicDefense;
    }

    boolean critical = false;
    if (GameUtils.randomInt(0, 1000) + 1 <= monster.targetInfo.critRate) {
      critical = true;
    }

    int damage;
    // Like player damage, the monster's 15/10 critical bonus applies before defense, with a floor
    // of 1.
    if ((damage = (critical ? attack * 15 / 10 : attack) - defense) < 1) {
      damage = 1;
    }

    // Actions 3 to 5 are not interrupted by the flinch.
    if ((SceneManager.playerObject.actionId != 3) &&
      (SceneManager.playerObject.actionId != 4) &&
      (SceneManager.playerObject.actionId != 5)) {
      // Adding 4 and masking to 3 bits turns to the opposite of 8 directions. For example, 6
      // becomes 2.
      SceneManager.playerObject.setFacing(monster.getDirection() + 4 & 0x7);
      SceneManager.playerObject.setAction(6, false);
    }

    SceneManager.spawnObject(-1, -1, 52, 0, 0, -32752, 0,
      SceneManager.playerObject.posX, SceneManager.playerObject.posY - 20);
    ((Unit) SceneManager.playerObject).flashTimer = 0;
    SceneManager.spawnObject(-1, -1, -2, damage, 0, -32752, 1,
      SceneManager.playerObject.posX, SceneManager.playerObject.posY);

    // Taking a hit always ends auto-pathing and auto-attack.
    if (SceneManager.isAutoPathing()) {
      SceneManager.setAutoPathing(false);
    }
    SceneManager.setAutoAttack(false);

    if (!monster.isTowerType()) {
      countMonsterHit(monster);
    }
  }

  public static void sendTrade(Unit srcUnit, Unit destUnit)
  {
    if ((srcUnit == null) || (destUnit == null)) {
      return;
    }

    GameUtils.debugLog("aa");

    if (destUnit.isHostile()) {
      if (destUnit.actionId == 10) {
        return;
      }

      int rand = GameUtils.randomInt(1, 101);

      boolean avoided = false;

      if (!avoided) {
        if ((destUnit.actionId != 3) &&
          (destUnit.actionId != 4) &&
          (destUnit.actionId != 5))
        {
          destUnit.setFacing(srcUnit.getDirection() + 4 & 0x7);

          destUnit.setAction(6, false);
        }

        SceneManager.spawnObject(-1, -1, 52, 0, 0, -32752, 0,
          destUnit.posX, destUnit.posY - 20);
      }
    }
    else
    {
      SceneManager.spawnObject(-1, -1, 52, 0, 0, -32752, 0,
        destUnit.posX, destUnit.posY - 20);

      // Only buildings or units that can attack produce request type 6.
      if ((destUnit.isBuildingType()) || (destUnit.canAttack())) {
        ByteBuffer req = createRequest(73);
        req.writeByte(6);
        req.writeShort(srcUnit.uid);
        req.writeShort(destUnit.uid);

        connection.clearReceiveBuffer();
        destUnit.flashTimer = 0;
      }
    }
  }

}
