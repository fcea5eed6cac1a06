/*
 * Decodes batched server messages for the game client and writes the results into the static state
 * of GameScreen, BagScreen, SceneManager and GameConfig2. handleAccountPackets covers the account
 * phase: registration, login, password change and recovery, phone binding, quick registration and
 * SDK login. handleWorldPackets covers everything after that: roles, items, shops, trading,
 * combat, teams, guilds, dungeons, PK and the castle. Both methods read a count byte and then, for
 * each message, an unsigned command byte and a short, and dispatch on the command to a case that
 * reads that message's body. Most reply cases end with GameScreen.stopTimer, while a few send a
 * follow-up request (createRequest, flush, startTimer) and leave the timer running. An exception
 * ends the batch and leaves the remaining messages unread.
 */
package unnamed;

import net.ByteBuffer;

public final class PacketHandler {

    /**
     * Stops the timer before the dialog is shown and releases sounds after showMessage returns.
     * Mode 0 maps to tone 0, and any other mode, negative ones included, maps to tone 1, so mode 5
     * gives tone 1. Unlike the reply handlers below, this method takes no packet and reads nothing
     * from the stream.
     */
    public final void showAlert(int mode, String text) {
        GameScreen.stopTimer();
        int tone = (mode == 0) ? 0 : 1;
        GameScreen.showMessage(tone, text);
        GameScreen.releaseAllSounds();
    }

    /**
     * Reads one batch of account-phase replies. It returns true on every path, including after an
     * exception, so the result does not tell a caller whether decoding finished. In this phase,
     * each message's short is treated as a version number that only the update prompts use.
     */
    public final boolean handleAccountPackets(ByteBuffer packet) {
        try {
            // The count is a signed byte, so a batch holds at most 127 messages. A count byte of
            // 128 or more reads as negative, and the loop then handles no message.
            byte count = packet.readByte();
            System.out.println("parseData _num=" + count);

            // index is also a byte. It never needs to pass 127, because the count it is compared
            // with cannot be larger.
            byte index = 0;
            while (index < count) {
                // Masking with 0xff reads the command as unsigned, so values from 128 to 255 stay
                // positive and can match their case labels instead of turning negative.
                int command = packet.readByte() & 0xff;
                // The update prompts render this value as 1.(version / 10).(version % 10) using
                // integer division. A version of 23 shows as 1.2.3, and 105 shows as 1.10.5.
                short version = packet.readShort();
                System.out.println("收到协议=" + command + " version=" + version);

                switch (command) {
                    // Registration reply. Statuses 0 and 3 both succeed, and status 3 also carries
                    // an optional-update prompt with a download URL. Statuses 1, 4 and 6 have
                    // fixed texts, and status 4 is the required-update case that also carries a
                    // URL. Any other status carries the server's own message string, which is the
                    // only text read in that branch.
                    case 100: {
                        byte status = packet.readNextByte();
                        if (status != 0 && status != 3) {
                            if (status == 1) {
                                GameScreen.showMessage(0, "注册失败");
                            } else if (status == 4) {
                                // Tone 3 is the one both update prompts use, for the required
                                // update here and for the optional one in the success branch. The
                                // download URL is read right after the prompt is shown.
                                GameScreen.showMessage(3, "您的版本太低，无法使用，是否立即更新(1." + version / 10 + "." + version % 10 + ")？");
                                GameScreen.downloadUrl = packet.readString();
                            } else if (status == 6) {
                                GameScreen.showMessage(0, "对不起，目前不开放注册新用户");
                            } else {
                                GameScreen.showMessage(0, packet.readString());
                            }
                            // Every failure status resets overlayMode to 0. The success branch
                            // leaves overlayMode as it was and moves on through setPendingAction.
                            GameScreen.overlayMode = 0;
                        } else {
                            // The success body starts with the entries block, and the status 3 URL
                            // comes after it. readEntries must therefore run before the URL read,
                            // or the string would be taken from the middle of the entries.
                            GameScreen.readEntries(packet);
                            if (status == 3) {
                                GameScreen.showMessage(3, "游戏有新版本可以更新(1." + version / 10 + "." + version % 10 + ")，目前可以继续游戏，是否立即更新？");
                                GameScreen.downloadUrl = packet.readString();
                            }
                            GameScreen.addTip("注册成功");
                            // Pending action 3 is what every successful login-type reply in this
                            // method sets: registration, login, quick registration and both logins
                            // by other routes.
                            GameScreen.setPendingAction((byte) 3);
                            // The typed registration credentials are copied into the login fields
                            // before saveOptions runs, so the new account is the one stored.
                            GameScreen.accountTxt.setText(GameScreen.accountPrompt.getText());
                            GameScreen.passwordTxt.setText(GameScreen.passwordField.getText());
                            // saveOptions runs after the login fields hold the new account, so the
                            // stored options describe the account just registered.
                            GameScreen.saveOptions();
                        }
                        // The timer is stopped once at the end of the case, whichever branch ran.
                        GameScreen.stopTimer();
                        break;
                    }
                    // Login reply. It uses the same success and update scheme as registration, but
                    // status 1 means a wrong account or password and status 5 means a banned
                    // account.
                    case 101: {
                        byte status = packet.readNextByte();
                        if (status != 0 && status != 3) {
                            if (status == 1) {
                                GameScreen.showMessage(0, "用户名或密码错误");
                            } else if (status == 4) {
                                GameScreen.showMessage(3, "您的版本太低，无法使用，是否立即更新(1." + version / 10 + "." + version % 10 + ")？");
                                GameScreen.downloadUrl = packet.readString();
                            } else if (status == 5) {
                                GameScreen.showMessage(0, "对不起，您的帐号已被封，如有问题请联系客服");
                            } else {
                                GameScreen.showMessage(0, packet.readString());
                            }
                            GameScreen.overlayMode = 0;
                        } else {
                            // On success an int comes before the entries block and is stored in
                            // GameScreen.count. Reading it after readEntries would shift every
                            // following field of the body by four bytes.
                            GameScreen.count = packet.readInt();
                            GameScreen.readEntries(packet);
                            if (status == 3) {
                                GameScreen.showMessage(3, "游戏有新版本可以更新(1." + version / 10 + "." + version % 10 + ")，目前可以继续游戏，是否立即更新？");
                                GameScreen.downloadUrl = packet.readString();
                            }
                            GameScreen.setPendingAction((byte) 3);
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Password change reply. Success clears the stored password text and sets
                    // loadPhase 6, namingCursor 1, overlayMode 0 and frameDelay 10. Only the
                    // fallback branch reads a message string. Among the failures, only that branch
                    // resets overlayMode; statuses 1, 2, 4 and 5 show a fixed text and leave
                    // overlayMode unchanged.
                    case 102: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("修改密码成功");
                            GameScreen.passwordTxt.setText("");
                            GameScreen.loadPhase = 6;
                            GameScreen.namingCursor = 1;
                            GameScreen.overlayMode = 0;
                            GameScreen.frameDelay = 10;
                        } else if (status == 1) {
                            GameScreen.showMessage(0, "用户名或密码错误");
                        } else if (status == 2) {
                            GameScreen.showMessage(0, "未知错误");
                        } else if (status == 4) {
                            GameScreen.showMessage(0, "新密码过短");
                        } else if (status == 5) {
                            GameScreen.showMessage(0, "对不起，您的帐号已被封，如有问题请联系客服");
                        } else {
                            GameScreen.showMessage(0, packet.readString());
                            GameScreen.overlayMode = 0;
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Phone binding reply. Success moves to loadPhase 9 with accountCursor 0 and
                    // frameDelay 10. Statuses 1 to 5 show fixed texts and leave overlayMode alone.
                    // Any other status reads the server's message string and resets overlayMode to
                    // 0.
                    case 103: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("绑定手机成功");
                            GameScreen.loadPhase = 9;
                            GameScreen.overlayMode = 0;
                            GameScreen.frameDelay = 10;
                            GameScreen.accountCursor = 0;
                        } else if (status == 1) {
                            GameScreen.showMessage(0, "用户名或密码错误");
                        } else if (status == 2) {
                            GameScreen.showMessage(0, "未知错误");
                        } else if (status == 3) {
                            GameScreen.showMessage(0, "此帐号已绑定过手机号码，无法再次绑定");
                        } else if (status == 4) {
                            GameScreen.showMessage(0, "手机号码输入不正确");
                        } else if (status == 5) {
                            GameScreen.showMessage(0, "对不起，您的帐号已被封，如有问题请联系客服");
                        } else {
                            GameScreen.showMessage(0, packet.readString());
                            GameScreen.overlayMode = 0;
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Password recovery by bound phone. Only status 0 and the fallback carry a
                    // string: the recovered password, which is shown inside the success text, or
                    // the server's own message. Apart from the dialog, the only state this case
                    // changes is overlayMode, and only in the fallback branch.
                    case 104: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            String password = packet.readString();
                            GameScreen.showMessage(0, "找回密码成功，您的密码为: " + password);
                        } else if (status == 1) {
                            GameScreen.showMessage(0, "用户名不存在");
                        } else if (status == 2) {
                            GameScreen.showMessage(0, "该帐号未绑定过手机，无法取回密码");
                        } else if (status == 3) {
                            GameScreen.showMessage(0, "绑定手机号码错误，请重新输入");
                        } else if (status == 4) {
                            GameScreen.showMessage(0, "手机号码输入不正确");
                        } else if (status == 5) {
                            GameScreen.showMessage(0, "对不起，您的帐号已被封，如有问题请联系客服");
                        } else {
                            GameScreen.showMessage(0, packet.readString());
                            GameScreen.overlayMode = 0;
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Quick registration, where the server chooses the account and password.
                    // Failure handling matches case 100 status for status, including the
                    // required-update URL for status 4.
                    case 105: {
                        System.out.println("PTL_QUICK_REGIST");
                        byte status = packet.readNextByte();
                        if (status != 0 && status != 3) {
                            if (status == 1) {
                                GameScreen.showMessage(0, "注册失败");
                            } else if (status == 4) {
                                GameScreen.showMessage(3, "您的版本太低，无法使用，是否立即更新(1." + version / 10 + "." + version % 10 + ")？");
                                GameScreen.downloadUrl = packet.readString();
                            } else if (status == 6) {
                                GameScreen.showMessage(0, "对不起，目前不开放注册新用户");
                            } else {
                                GameScreen.showMessage(0, packet.readString());
                            }
                            GameScreen.overlayMode = 0;
                        } else {
                            // The success body begins with the generated account and password,
                            // which go straight into the login fields. The entries block and the
                            // optional-update URL follow. saveOptions at the end then stores the
                            // credentials that were just set, the same ordering case 100 keeps.
                            String account = packet.readString();
                            GameScreen.accountTxt.setText(account);
                            String password = packet.readString();
                            GameScreen.passwordTxt.setText(password);
                            GameScreen.readEntries(packet);
                            if (status == 3) {
                                GameScreen.showMessage(3, "游戏有新版本可以更新(1." + version / 10 + "." + version % 10 + ")，目前可以继续游戏，是否立即更新？");
                                GameScreen.downloadUrl = packet.readString();
                            }
                            GameScreen.addTip("注册成功");
                            GameScreen.setPendingAction((byte) 3);
                            GameScreen.saveOptions();
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Same body and statuses as login reply 101. The one difference is that a
                    // failure sets overlayMode to 2 rather than 0.
                    case 106: {
                        byte status = packet.readNextByte();
                        if (status != 0 && status != 3) {
                            if (status == 1) {
                                GameScreen.showMessage(0, "用户名或密码错误");
                            } else if (status == 4) {
                                GameScreen.showMessage(3, "您的版本太低，无法使用，是否立即更新(1." + version / 10 + "." + version % 10 + ")？");
                                GameScreen.downloadUrl = packet.readString();
                            } else if (status == 5) {
                                GameScreen.showMessage(0, "对不起，您的帐号已被封，如有问题请联系客服");
                            } else {
                                GameScreen.showMessage(0, packet.readString());
                            }
                            GameScreen.overlayMode = 2;
                        } else {
                            GameScreen.count = packet.readInt();
                            GameScreen.readEntries(packet);
                            if (status == 3) {
                                GameScreen.showMessage(3, "游戏有新版本可以更新(1." + version / 10 + "." + version % 10 + ")，目前可以继续游戏，是否立即更新？");
                                GameScreen.downloadUrl = packet.readString();
                            }
                            GameScreen.setPendingAction((byte) 3);
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 107: {
                        // loginMode 1 reports through the game's own dialogs, otherwise through the SDK callback
                        byte status = packet.readNextByte();
                        // With the SDK callback, every failure is reported with code -1 and
                        // success with code 0 together with the server's result string. Neither
                        // mode touches overlayMode in this case.
                        if (status != 0 && status != 3) {
                            if (status == 1) {
                                if (GameScreen.loginMode == 1) {
                                    GameScreen.showMessage(0, "用户名或密码错误");
                                } else {
                                    GameScreen.sdkCallback.onStatus(-1, "用户名或密码错误", null);
                                }
                            } else if (status == 4) {
                                if (GameScreen.loginMode == 1) {
                                    GameScreen.showMessage(3, "您的版本太低，无法使用，是否立即更新(1." + version / 10 + "." + version % 10 + ")？");
                                    GameScreen.downloadUrl = packet.readString();
                                } else {
                                    GameScreen.sdkCallback.onStatus(-1, "您的版本太低，无法使用", null);
                                }
                            } else if (status == 5) {
                                if (GameScreen.loginMode == 1) {
                                    GameScreen.showMessage(0, "对不起，您的帐号已被封，如有问题请联系客服");
                                } else {
                                    GameScreen.sdkCallback.onStatus(-1, "对不起，您的帐号已被封，如有问题请联系客服", null);
                                }
                            } else {
                                String reason = packet.readString();
                                if (GameScreen.loginMode == 1) {
                                    GameScreen.showMessage(0, reason);
                                } else {
                                    GameScreen.sdkCallback.onStatus(-1, reason, null);
                                }
                            }
                        } else {
                            // The success body differs by mode. loginMode 1 expects an int for
                            // GameScreen.count and a player name for the welcome tip. Other modes
                            // expect one result string, which is passed to the callback. The
                            // entries block and, for status 3, the update URL follow in both
                            // modes.
                            if (GameScreen.loginMode == 1) {
                                GameScreen.count = packet.readInt();
                                String name = packet.readString();
                                GameScreen.addTip("欢迎:" + name);
                            } else {
                                String result = packet.readString();
                                GameScreen.sdkCallback.onStatus(0, "验证通过", result);
                            }
                            GameScreen.readEntries(packet);
                            if (status == 3) {
                                GameScreen.showMessage(3, "游戏有新版本可以更新(1." + version / 10 + "." + version % 10 + ")，目前可以继续游戏，是否立即更新？");
                                GameScreen.downloadUrl = packet.readString();
                            }
                            GameScreen.setPendingAction((byte) 3);
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Unknown account commands are skipped without reading any body bytes.
                    default:
                        break;
                }

                index++;
            }

            return true;
        } catch (Exception e) {
            // Any exception from a read or a handler ends up here. Messages after the failing one
            // are not processed, and the method falls through to return true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads one batch of in-world messages. It returns false when the batch contained a map-load
     * message (command 76) and true otherwise. The same holds after an exception, because result
     * keeps whatever value it had when the exception was thrown.
     */
    public final boolean handleWorldPackets(ByteBuffer packet) {
        // result only ever changes to false, and only in case 76. It is never set back to true
        // within a batch.
        boolean result = true;

        try {
            // Signed in the same way as the account count: at most 127 messages per batch, and a
            // count byte of 128 or more makes the loop handle none.
            byte packetCount = packet.readByte();
            byte index = 0;

            while (index < packetCount) {
                int command = packet.readByte() & 0xff;
                // length is only logged; nothing uses it to skip a body. Each case below must
                // therefore read exactly the bytes of its message, or the next command byte is
                // taken from the middle of the previous body.
                short length = packet.readShort();
                System.out.println("收到协议=" + command + " 长度=" + length);
                switch (command) {
                    case 4:
                        GameScreen.readRoleList(packet);
                        break;
                    // Role creation reply. Success reads nothing beyond the status. On failure,
                    // the rest of the body is passed to loadStageTitle to consume.
                    case 5: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("创建角色成功");
                        } else {
                            GameScreen.loadStageTitle(packet);
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 6:
                        GameScreen.readLoginResult(packet);
                        break;
                    // The conditional evaluates only the chosen branch, so the error string is
                    // read only for a non-zero status. A successful delete has no string on the
                    // wire.
                    case 7: {
                        byte status = packet.readNextByte();
                        GameScreen.addTip(status == 0 ? "删除角色成功" : packet.readString());
                        GameScreen.stopTimer();
                        break;
                    }
                    // Logout confirmation. The status byte is consumed and ignored, and the tip
                    // and pending action 2 follow whatever its value.
                    case 8: {
                        packet.readNextByte();
                        GameScreen.addTip("您已退出游戏");
                        GameScreen.setPendingAction((byte) 2);
                        GameScreen.stopTimer();
                        break;
                    }
                    case 10:
                        GameScreen.readUserProperties(packet);
                        break;
                    case 11:
                        GameScreen.readPropertyUpdate(packet);
                        break;
                    case 12:
                        GameScreen.readCurrency(packet);
                        break;
                    case 13:
                        GameScreen.readEquipList(packet);
                        break;
                    // Unequip reply. On success the body adds one byte naming the handy slot to
                    // clear. Panel 0 is rebuilt from the current bag items only while BagScreen is
                    // ready and showing state 2; other screens are left as they are. Statuses 1 to
                    // 3 show a tip, and unlisted statuses show nothing.
                    case 14: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("已卸下装备");
                            GameScreen.clearHandySlot(packet.readNextByte());
                            if (BagScreen.isReady() && BagScreen.getScreenState() == 2) {
                                Item[] bagItems = GameScreen.getBagItems();
                                BagScreen.panels[0].setItems(0, bagItems, bagItems.length, 2, 9);
                            }
                        } else if (status == 1) {
                            GameScreen.addTip("此部位不能卸下");
                        } else if (status == 2) {
                            GameScreen.addTip("包裹已满无法卸下");
                        } else if (status == 3) {
                            GameScreen.addTip("未知错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Attribute upgrade reply. Success zeroes every entry of BagScreen.itemCounts.
                    // Failures 1 and 2 have their own texts, and any other status is shown with
                    // its number appended, so status 7 gives 未知错误7.
                    case 15: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("属性升级成功");
                            for (int i = 0; i < BagScreen.itemCounts.length; i++) {
                                BagScreen.itemCounts[i] = 0;
                            }
                        } else {
                            GameScreen.addTip(status == 1 ? "属性点不足"
                                    : status == 2 ? "已到最大属性等级"
                                    : "未知错误" + status);
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Skill upgrade reply. The success body is two unsigned byte counters
                    // (skillPoints and bonusD), a skill index, and that skill's new level, power,
                    // range and mp, which are written into GameConfig2.skills at that index.
                    case 16: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("技能升级成功");
                            // & 0xff keeps byte values from 128 to 255 positive, so a byte of 0xC8
                            // gives 200 rather than -56.
                            GameScreen.skillPoints = (short) (packet.readByte() & 0xff);
                            GameScreen.bonusD = (short) (packet.readByte() & 0xff);
                            // skillIndex is a signed byte used directly as an array index, so it
                            // has to fall within GameConfig2.skills for the four writes below.
                            byte skillIndex = packet.readByte();
                            GameConfig2.skills[skillIndex].level = packet.readByte();
                            GameConfig2.skills[skillIndex].power = packet.readShort();
                            GameConfig2.skills[skillIndex].range = packet.readShort();
                            GameConfig2.skills[skillIndex].mp = packet.readShort();
                        } else {
                            GameScreen.addTip(status == 1 ? "技能点不足"
                                    : status == 2 ? "未达到技能点数要求"
                                    : status == 3 ? "前置技能不满足"
                                    : status == 4 ? "已到最大技能等级"
                                    : "未知错误" + status);
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 19:
                        GameScreen.readBagItemUpdate(packet);
                        break;
                    case 20:
                        GameScreen.readUserBag(packet);
                        break;
                    case 21:
                        GameScreen.readUseItemResult(packet);
                        break;
                    // These commands are accepted without reading any body bytes.
                    case 22:
                    case 79:
                    case 81:
                    case 82:
                    case 180:
                        break;
                    case 23:
                        GameScreen.onLoginResult(packet);
                        break;
                    // Enhancement screen data: three lists in fixed order (equipment, ores and
                    // special materials), each headed by an unsigned count byte and loaded into
                    // panels 0, 1 and 2. Only the order of the reads separates the three lists on
                    // the wire. Each list replaces its whole panel, so an empty list empties that
                    // panel.
                    case 24: {
                        int equipCount = packet.readNextByte() & 0xff;
                        Item[] equips = new Item[equipCount];
                        for (int i = 0; i < equipCount; i++) {
                            equips[i] = new Item();
                            equips[i].itemId = packet.readInt();
                            equips[i].bindState = packet.readByte();
                            equips[i].effectKind = packet.readByte();
                            equips[i].name = packet.readString();
                            equips[i].enhanceLevel = packet.readByte();
                            equips[i].quality = packet.readByte();
                            // flags packs three fields: the high nibble as a signed durability,
                            // bits 3 and 2 as holeCount, and bits 1 and 0 as socketed. 0x25 gives
                            // durability 2, one hole and socketed 1. 0xF6 gives durability -1, the
                            // mark case 25 writes for a broken piece, with one hole and socketed
                            // 2.
                            byte flags = packet.readByte();
                            // The byte is widened with its sign before >>> 4, and the (byte) cast
                            // then keeps the low eight bits. The high nibble therefore comes out
                            // as a signed four-bit value: 0x2 gives 2, 0x8 gives -8 and 0xF gives
                            // -1.
                            equips[i].durability = (short) (byte) (flags >>> 4);
                            equips[i].holeCount = (byte) (flags >>> 2 & 3);
                            equips[i].socketed = (byte) (flags & 3);
                        }
                        BagScreen.panels[0].setItems(0, equips, equips.length, 2, 9);

                        int oreCount = packet.readNextByte() & 0xff;
                        Item[] ores = new Item[oreCount];
                        for (int i = 0; i < oreCount; i++) {
                            ores[i] = new Item();
                            ores[i].itemId = packet.readInt();
                            ores[i].bindState = packet.readByte();
                            ores[i].name = packet.readString();
                            ores[i].value = (short) (packet.readByte() & 0xff);
                            // Ore and special entries have no flags byte on the wire. Their
                            // durability is fixed at 1, a non-negative value, unlike the -1 of a
                            // broken piece.
                            ores[i].durability = 1;
                        }
                        BagScreen.panels[1].setItems(0, ores, ores.length, 2, 9);

                        int specialCount = packet.readNextByte() & 0xff;
                        Item[] specials = new Item[specialCount];
                        for (int i = 0; i < specialCount; i++) {
                            specials[i] = new Item();
                            specials[i].itemId = packet.readInt();
                            specials[i].bindState = packet.readByte();
                            specials[i].name = packet.readString();
                            specials[i].value = (short) (packet.readByte() & 0xff);
                            specials[i].durability = 1;
                        }
                        BagScreen.panels[2].setItems(0, specials, specials.length, 1, 9);
                        // The text area starts with the first enhancement hint. A case 25 success
                        // or failure later replaces it with the cost text it builds.
                        BagScreen.setText(GameConfig2.enhanceHints[0], 224);
                        System.out.println("getIntensifyList24 = " + specialCount);
                        GameScreen.stopTimer();
                        break;
                    }
                    // Enhancement result. Statuses 0 (success) and 1 (failure that lowers the
                    // level) share one body. Status 2 means the equipment broke and has a body of
                    // its own. Statuses 3 to 9 carry only the status and show a tip. Any other
                    // status reads nothing more and shows nothing.
                    case 25: {
                        byte status = packet.readNextByte();
                        if (status != 0 && status != 1) {
                            String message = null;
                            if (status == 2) {
                                message = "装备爆掉";
                            } else if (status == 3) {
                                message = "已达到强化的上限";
                            } else if (status == 4) {
                                message = "此物品不能强化";
                            } else if (status == 5) {
                                message = "未知错误";
                            } else if (status == 6) {
                                message = "强化铁矿级别不够";
                            } else if (status == 7) {
                                message = "特殊材料错误";
                            } else if (status == 8) {
                                message = "强化铁矿不足";
                            } else if (status == 9) {
                                message = "银币不足";
                            }
                            if (message != null) {
                                GameScreen.addTip(message);
                            }

                            if (status == 2) {
                                // the equipment broke: mark it and consume the used materials
                                int itemId = packet.readInt();
                                // Bit 0 of materialFlags marks the ore as used and bit 1 the
                                // special material. Both ids are read whatever the flags say, so
                                // the stream stays aligned even when a material was not used.
                                byte materialFlags = packet.readByte();
                                int oreId = packet.readInt();
                                int specialId = packet.readInt();
                                Item broken = BagScreen.panels[0].findItem(itemId);
                                if (broken != null) {
                                    // A durability of -1 is the broken mark that the repair reply
                                    // (41) skips and the restore reply (174) clears. reset is then
                                    // called on the panel entry, while the bag slot only gets the
                                    // -1.
                                    broken.durability = -1;
                                    broken.reset();
                                }
                                Item slot = GameScreen.findSlotById(itemId);
                                if (slot != null) {
                                    slot.durability = -1;
                                }
                                if ((materialFlags & 1) != 0) {
                                    Item ore = BagScreen.panels[1].findItem(oreId);
                                    if (ore != null) {
                                        // Each used material loses one from its panel entry and
                                        // one from its bag slot through reduceSlotValue. When a
                                        // panel entry's value reaches 0 or below, the entry is
                                        // reset and petIds[1] is cleared.
                                        ore.value--;
                                        if (ore.value <= 0) {
                                            ore.reset();
                                            BagScreen.petIds[1] = -1;
                                        }
                                    }
                                    GameScreen.reduceSlotValue(oreId, 1);
                                }
                                if ((materialFlags & 2) != 0) {
                                    Item special = BagScreen.panels[2].findItem(specialId);
                                    if (special != null) {
                                        special.value--;
                                        if (special.value <= 0) {
                                            special.reset();
                                            BagScreen.petIds[1] = -1;
                                        }
                                    }
                                    GameScreen.reduceSlotValue(specialId, 1);
                                }
                                // After a break every petIds entry is cleared, which also covers
                                // the single clears made above.
                                for (int i = 0; i < BagScreen.petIds.length; i++) {
                                    BagScreen.petIds[i] = -1;
                                }
                            }
                        } else {
                            // Body for statuses 0 and 1: the item id, the new enhance level, the
                            // material flags, the ore id and the special id, read in this order.
                            int itemId = packet.readInt();
                            byte newLevel = packet.readByte();
                            byte materialFlags = packet.readByte();
                            int oreId = packet.readInt();
                            int specialId = packet.readInt();
                            System.out.println("specialId = " + specialId + " flag=" + materialFlags);
                            Item target = null;
                            // When the item is not in panel 0, oldLevel stays 0 and target stays
                            // null. The cost text further down is then skipped.
                            byte oldLevel = 0;
                            Item found = BagScreen.panels[0].findItem(itemId);
                            if (found != null) {
                                oldLevel = found.enhanceLevel;
                                found.enhanceLevel = newLevel;
                                target = found;
                            }

                            if (status == 0) {
                                GameScreen.addTip("强化成功 +" + newLevel);
                            } else {
                                // A failure shows how many levels were lost: an item at +5 falling
                                // to +3 shows -2.
                                GameScreen.addTip("强化失败 -" + (oldLevel - newLevel));
                            }

                            // The material bookkeeping matches the broken branch: one unit per
                            // used material, taken from the panel entry and from the bag slot.
                            if ((materialFlags & 1) != 0) {
                                Item ore = BagScreen.panels[1].findItem(oreId);
                                if (ore != null) {
                                    ore.value--;
                                    if (ore.value <= 0) {
                                        ore.reset();
                                        BagScreen.petIds[1] = -1;
                                    }
                                }
                                GameScreen.reduceSlotValue(oreId, 1);
                            }
                            if ((materialFlags & 2) != 0) {
                                Item special = BagScreen.panels[2].findItem(specialId);
                                if (special != null) {
                                    special.value--;
                                    if (special.value <= 0) {
                                        special.reset();
                                        BagScreen.petIds[2] = -1;
                                    }
                                }
                                GameScreen.reduceSlotValue(specialId, 1);
                            }

                            // The ore for the next attempt is found by name: GameConfig2.oreNames
                            // at newLevel + 1, plus the fixed suffix. newLevel therefore has to
                            // stay below oreNames.length - 1 for the lookup.
                            String oreName = GameConfig2.oreNames[newLevel + 1] + "级铁矿";
                            Item[] ores = BagScreen.panels[1].items;
                            int oreTotal = 0;
                            // Adds up the stack values of every live panel 1 ore with that name,
                            // and leaves petIds[1] at the last match. Stacks of 3 at index 1 and 2
                            // at index 4 give oreTotal 5 and petIds[1] = 4.
                            for (int i = 0; i < ores.length; i++) {
                                Item ore = ores[i];
                                // Entries with a negative itemId are skipped, and the name
                                // comparison runs only after the null and id checks pass.
                                if (ore != null && ore.itemId >= 0 && ore.name.equals(oreName)) {
                                    oreTotal += ore.value;
                                    BagScreen.petIds[1] = i;
                                }
                            }
                            // When nothing matched, the loop never wrote petIds[1], so it is
                            // cleared here instead of keeping an index from an earlier reply.
                            if (oreTotal == 0) {
                                BagScreen.petIds[1] = -1;
                            }

                            if (target != null) {
                                // The text uses '|' to separate its three lines, like the other
                                // detail texts built in this file. It shows the ore needed, the
                                // silver cost and the count of that ore left in the bag.
                                StringBuffer text = new StringBuffer();
                                text.append("强化需要: ");
                                text.append(oreName);
                                text.append(" x 1|");
                                text.append("强化需要: ");
                                // The silver cost of the next attempt is (newLevel + 1) * quality *
                                // 80, as BagScreen quotes and checks it. Level 3, quality 2: 640.
                                text.append((newLevel + 1) * target.quality * 80);
                                text.append(" 银币|");
                                text.append("背包剩余: ");
                                text.append(oreName);
                                text.append(" x ");
                                text.append(oreTotal);
                                BagScreen.detailText = text.toString();
                                BagScreen.setText(BagScreen.detailText, 224);
                            }
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Compose reply. On success the body holds the resulting item id and its new
                    // unsigned count. The bag slot is updated only when the id is above 0; the
                    // count is read either way.
                    case 26: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("合成成功");
                            int itemId = packet.readInt();
                            short amount = (short) (packet.readByte() & 0xff);
                            if (itemId > 0) {
                                GameScreen.setSlotValue(itemId, amount);
                            }
                        } else if (status == 1) {
                            GameScreen.addTip("此物品无法合成");
                        } else if (status == 2) {
                            GameScreen.addTip("合成所需数量不足");
                        } else if (status == 3) {
                            GameScreen.addTip("空间不足以存放合成物");
                        } else if (status == 4) {
                            GameScreen.addTip("未知情况");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Shop list: shop index, shop flag, an unsigned item count, then the items.
                    // Equipment (itemType 0) carries an effects string and a part/level byte, and
                    // any other item carries a description instead. itemType must therefore be
                    // read before that branch.
                    case 27: {
                        BagScreen.shopIndex = packet.readByte();
                        BagScreen.shopFlag = packet.readByte();
                        int itemCount = packet.readNextByte() & 0xff;
                        Item[] items = new Item[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            items[i] = new Item();
                            items[i].itemId = packet.readInt();
                            items[i].itemType = packet.readByte();
                            items[i].bindState = packet.readByte();
                            items[i].name = packet.readString();
                            items[i].effectKind = packet.readByte();
                            byte flags = packet.readByte();
                            items[i].durability = (short) (byte) (flags >>> 4);
                            items[i].holeCount = (byte) (flags >>> 2 & 3);
                            items[i].socketed = (byte) (flags & 3);
                            if (items[i].itemType == 0) {
                                items[i].effectsText = packet.readString();
                                // partLevel holds the body part in the high nibble and the enhance
                                // level in the low nibble, so 0x35 gives part 3 at level 5.
                                byte partLevel = packet.readByte();
                                items[i].bodyPart = (byte) (partLevel >>> 4 & 0xf);
                                items[i].enhanceLevel = (byte) (partLevel & 0xf);
                            } else {
                                items[i].description = packet.readString();
                            }
                            items[i].requiredLevel = packet.readByte();
                            // bindClass holds bindFlag in the high nibble and requiredClass in the
                            // low nibble. The shift here has no mask, so a high nibble of 8 or
                            // more comes out negative, as with durability: 0xA3 gives bindFlag -6
                            // and class 3. Case 28 masks the same nibble to the range 0 to 15.
                            byte bindClass = packet.readByte();
                            items[i].bindFlag = (byte) (bindClass >>> 4);
                            items[i].requiredClass = (byte) (bindClass & 0xf);
                            // Every item in this list takes the shop's flag as its stackable
                            // value.
                            items[i].stackable = BagScreen.shopFlag;
                            items[i].price = packet.readInt();
                            System.out.println("itemName=" + items[i].name + "itemImageId=" + items[i].bindState);
                        }
                        // The shop list goes into panel 0, whose previous contents it replaces.
                        BagScreen.panels[0].setItems(0, items, items.length, 3, 9);
                        System.out.println("shop size = " + itemCount);
                        GameScreen.stopTimer();
                        break;
                    }
                    // Item detail popup. The common head is the name, a type/rarity byte, a
                    // bind/unique byte and the required level. Equipment then carries class, part
                    // and level, holes, effects, durability and its maximum, a string that is
                    // dropped, and its gems. Any other item carries only a description.
                    case 28: {
                        StringBuffer detail = new StringBuffer();
                        Item item = new Item();
                        item.name = packet.readString();
                        System.out.println("OpList.getShopItemInfo28 name= " + item.name);
                        byte typeFlags = packet.readByte();
                        // typeFlags holds itemType in the top three bits and rarity in the low
                        // five, so 0x23 gives type 1 with rarity 3.
                        item.itemType = (byte) (typeFlags >>> 5 & 7);
                        item.rarity = (byte) (typeFlags & 0x1f);
                        byte bindFlags = packet.readByte();
                        item.bindFlag = (byte) (bindFlags >>> 4 & 0xf);
                        item.unique = (byte) (bindFlags & 0xf);
                        item.requiredLevel = packet.readByte();
                        if (item.itemType == 0) {
                            byte kindClass = packet.readByte();
                            // kindClass holds effectKind in bits 7 and 6 and requiredClass in bits
                            // 3 to 0; bits 5 and 4 are not read. 0x82 gives kind 2 and class 2.
                            item.effectKind = (byte) (kindClass >>> 6 & 3);
                            item.requiredClass = (byte) (kindClass & 0xf);
                            byte partLevel = packet.readByte();
                            item.bodyPart = (byte) (partLevel >>> 4 & 0xf);
                            item.enhanceLevel = (byte) (partLevel & 0xf);
                            item.holeCount = packet.readByte();
                            item.effectsText = packet.readString();
                            item.durability = packet.readShort();
                            item.maxDurability = packet.readShort();
                            // This string is read and dropped so that the gem data after it lines
                            // up.
                            packet.readString();
                            byte gemCount = packet.readByte();
                            StringBuffer gems = new StringBuffer();
                            // gemCount is signed, so a value of zero or less skips both the gem
                            // loop and the trim below it.
                            if (gemCount > 0) {
                                for (int i = 0; i < gemCount; i++) {
                                    gems.append("|宝石: ");
                                    gems.append(packet.readString());
                                    gems.append("|");
                                    byte attributeCount = packet.readByte();
                                    for (int j = 0; j < attributeCount; j++) {
                                        // Java evaluates arguments from left to right, so the
                                        // attribute's id byte is read before its short value,
                                        // matching their order on the wire.
                                        gems.append(Item.attributeLabel(packet.readByte(), packet.readShort()));
                                        gems.append("|");
                                    }
                                }
                                // Each attribute ends with '|', and only the very last one is
                                // removed. One gem with one attribute gives |宝石: name|attribute.
                                gems.deleteCharAt(gems.length() - 1);
                            }
                            detail.append(Item.formatItem(item, true));
                            if (gemCount > 0) {
                                detail.append(gems.toString());
                            }
                        } else {
                            item.description = packet.readString();
                            detail.append(Item.formatItem(item, true));
                        }
                        // Opened with id -1, as the other plain information popups in this file
                        // are.
                        GameScreen.acquireMessageSlot(0, "物品详情", detail.toString(), -1);
                        GameScreen.stopTimer();
                        break;
                    }
                    // Purchase reply. Success only stops the timer. Failures 1 to 6 show a tip,
                    // and any other status stays silent.
                    case 29: {
                        byte status = packet.readNextByte();
                        if (status != 0) {
                            if (status == 1) {
                                GameScreen.addTip("购买失败，金额不足");
                            } else if (status == 2) {
                                GameScreen.addTip("无法购买，包裹已满");
                            } else if (status == 3) {
                                GameScreen.addTip("未知错误");
                            } else if (status == 4) {
                                GameScreen.addTip("购买数量过多");
                            } else if (status == 5) {
                                GameScreen.addTip("无此物品");
                            } else if (status == 6) {
                                GameScreen.addTip("无此商店");
                            }
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Sellable bag items. The layout is the shop list's without the shop header,
                    // with an unsigned stack count after the name and stackable fixed at 1. An
                    // empty list still replaces the panel, stops the timer and then shows a tip.
                    case 30: {
                        int itemCount = packet.readNextByte() & 0xff;
                        Item[] items = new Item[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            items[i] = new Item();
                            items[i].itemId = packet.readInt();
                            items[i].itemType = packet.readByte();
                            items[i].bindState = packet.readByte();
                            items[i].effectKind = packet.readByte();
                            items[i].name = packet.readString();
                            items[i].value = (short) (packet.readByte() & 0xff);
                            byte flags = packet.readByte();
                            items[i].durability = (short) (byte) (flags >>> 4);
                            items[i].holeCount = (byte) (flags >>> 2 & 3);
                            items[i].socketed = (byte) (flags & 3);
                            if (items[i].itemType == 0) {
                                items[i].effectsText = packet.readString();
                                byte partLevel = packet.readByte();
                                items[i].bodyPart = (byte) (partLevel >>> 4 & 0xf);
                                items[i].enhanceLevel = (byte) (partLevel & 0xf);
                            } else {
                                items[i].description = packet.readString();
                            }
                            items[i].requiredLevel = packet.readByte();
                            byte bindClass = packet.readByte();
                            items[i].bindFlag = (byte) (bindClass >>> 4);
                            items[i].requiredClass = (byte) (bindClass & 0xf);
                            items[i].stackable = 1;
                            items[i].price = packet.readInt();
                        }
                        BagScreen.panels[0].setItems(0, items, items.length, 3, 9);
                        System.out.println("getSaleItemByBag30 = " + itemCount);
                        GameScreen.stopTimer();
                        if (itemCount == 0) {
                            GameScreen.addTip("无可卖道具");
                        }
                        break;
                    }
                    // Sale reply. Success carries the sold item's id and its remaining unsigned
                    // count, which are applied to the bag slot and to the panel entry. A count of
                    // 0 also resets the panel entry.
                    case 31: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("卖出成功");
                            int itemId = packet.readInt();
                            short amount = (short) (packet.readByte() & 0xff);
                            GameScreen.setSlotValue(itemId, amount);
                            Item sold = BagScreen.panels[0].findItem(itemId);
                            if (sold != null) {
                                sold.value = amount;
                                if (amount == 0) {
                                    sold.reset();
                                }
                            }
                        } else if (status == 1) {
                            GameScreen.addTip("卖出失败，物品数量不足");
                        } else if (status == 2) {
                            GameScreen.addTip("卖出失败，物品错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 32:
                        GameScreen.onItemCount(packet);
                        break;
                    // Outcome of a trade request. No branch of this case stops the timer.
                    // Cancellation (5) refreshes the screen only while the trade screen, BagScreen
                    // state 29, is showing.
                    case 33: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("开始交易");
                        } else if (status == 1) {
                            GameScreen.addTip("对方拒绝交易");
                        } else if (status == 5) {
                            GameScreen.addTip("交易被取消");
                            if (BagScreen.isReady() && BagScreen.getScreenState() == 29) {
                                BagScreen.refreshScreen();
                            }
                        } else if (status == 6) {
                            GameScreen.addTip("玩家不存在");
                        } else if (status == 4) {
                            GameScreen.addTip("不在同一场景无法交易");
                        } else if (status == 3) {
                            GameScreen.addTip("暂时无法交易");
                        } else if (status == 2) {
                            GameScreen.addTip("不是同一阵营的无法交易");
                        }
                        break;
                    }
                    // Incoming trade request. The id and name are always read, but the confirm
                    // popup (kind 2, carrying the requester's id) only appears when the trade
                    // screen is not already showing. Otherwise the request is read and dropped.
                    case 34: {
                        int requesterId = packet.readInt();
                        String requesterName = packet.readString();
                        if (!BagScreen.isReady() || BagScreen.getScreenState() != 29) {
                            GameScreen.acquireMessageSlot(2, "提示消息", requesterName + "想与您进行交易，是否交易？", requesterId);
                        }
                        break;
                    }
                    // A trade opens: partner id and name, then the items the player can offer. The
                    // game switches to state 1 and BagScreen to screen 29 before the items are
                    // read. Only the first itemCount entries of extraCards are replaced; later
                    // slots keep whatever they held.
                    case 35: {
                        BagScreen.tradePartnerId = packet.readInt();
                        BagScreen.tradePartnerName = packet.readString();
                        // A signed count: a value of 128 or more reads as negative and the loop
                        // reads no items.
                        byte itemCount = packet.readByte();
                        System.out.println("businessData35 name = " + BagScreen.tradePartnerName + " canTradeItemSize = " + itemCount);
                        GameScreen.setState((byte) 1);
                        BagScreen.changeScreen((byte) 29);
                        for (int i = 0; i < itemCount; i++) {
                            BagScreen.extraCards[i] = new Item();
                            BagScreen.extraCards[i].itemId = packet.readInt();
                            BagScreen.extraCards[i].bindState = packet.readByte();
                            BagScreen.extraCards[i].effectKind = packet.readByte();
                            BagScreen.extraCards[i].name = packet.readString();
                            BagScreen.extraCards[i].value = (short) (packet.readByte() & 0xff);
                            // This typeFlags split matches case 28: type in the top three bits and
                            // rarity in the low five.
                            byte typeFlags = packet.readByte();
                            BagScreen.extraCards[i].itemType = (byte) (typeFlags >>> 5 & 7);
                            BagScreen.extraCards[i].rarity = (byte) (typeFlags & 0x1f);
                            byte flags = packet.readByte();
                            BagScreen.extraCards[i].durability = (short) (byte) (flags >>> 4);
                            BagScreen.extraCards[i].holeCount = (byte) (flags >>> 2 & 3);
                            BagScreen.extraCards[i].socketed = (byte) (flags & 3);
                            if (BagScreen.extraCards[i].itemType == 0) {
                                BagScreen.extraCards[i].effectsText = packet.readString();
                                byte partLevel = packet.readByte();
                                BagScreen.extraCards[i].bodyPart = (byte) (partLevel >>> 4 & 0xf);
                                BagScreen.extraCards[i].enhanceLevel = (byte) (partLevel & 0xf);
                            } else {
                                BagScreen.extraCards[i].description = packet.readString();
                            }
                            BagScreen.extraCards[i].requiredLevel = packet.readByte();
                            byte bindClass = packet.readByte();
                            BagScreen.extraCards[i].bindFlag = (byte) (bindClass >>> 4);
                            BagScreen.extraCards[i].requiredClass = (byte) (bindClass & 0xf);
                            System.out.println("itemName = " + BagScreen.extraCards[i].name);
                        }
                        break;
                    }
                    // Own trade progress. tradePendingCount records the local step: 1 after
                    // locking and 2 after confirming. Cancellation (3) and success (4) refresh the
                    // screen. Statuses 5 to 12 name which side lacks money, items or space.
                    case 36: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("取消锁定");
                        } else if (status == 1) {
                            GameScreen.addTip("您已锁定交易");
                            BagScreen.tradePendingCount = 1;
                        } else if (status == 2) {
                            GameScreen.addTip("您已确认交易");
                            BagScreen.tradePendingCount = 2;
                        } else if (status == 3) {
                            GameScreen.addTip("交易已取消");
                            BagScreen.refreshScreen();
                        } else if (status == 4) {
                            GameScreen.addTip("交易成功");
                            BagScreen.refreshScreen();
                        } else if (status == 5) {
                            GameScreen.addTip("对方交易的金钱不足");
                        } else if (status == 6) {
                            GameScreen.addTip("您交易的金钱不足");
                        } else if (status == 7) {
                            GameScreen.addTip("对方交易的物品数量不足");
                        } else if (status == 8) {
                            GameScreen.addTip("您交易的物品数量不足");
                        } else if (status == 9) {
                            GameScreen.addTip("对方包裹内没有足够的空间");
                        } else if (status == 10) {
                            GameScreen.addTip("您的包裹内没有足够的空间");
                        } else if (status == 11) {
                            GameScreen.addTip("对方交易的物品不存在");
                        } else if (status == 12) {
                            GameScreen.addTip("您交易的物品不存在");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Partner's trade progress. Only status 1 has a body: an int that is dropped,
                    // the partner's money, and the offered items in the layout of case 28 without
                    // gems. partnerLocked is set only after every item has been read.
                    case 37: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("对方解锁交易");
                        } else if (status == 1) {
                            packet.readInt();
                            BagScreen.tradeMoney = packet.readInt();
                            byte itemCount = packet.readByte();
                            for (int i = 0; i < itemCount; i++) {
                                BagScreen.enemyMembers[i] = new Item();
                                BagScreen.enemyMembers[i].itemId = packet.readInt();
                                BagScreen.enemyMembers[i].bindState = packet.readByte();
                                BagScreen.enemyMembers[i].name = packet.readString();
                                BagScreen.enemyMembers[i].value = (short) (packet.readByte() & 0xff);
                                byte typeFlags = packet.readByte();
                                BagScreen.enemyMembers[i].itemType = (byte) (typeFlags >>> 5 & 7);
                                BagScreen.enemyMembers[i].rarity = (byte) (typeFlags & 0x1f);
                                byte bindFlags = packet.readByte();
                                BagScreen.enemyMembers[i].bindFlag = (byte) (bindFlags >>> 4 & 0xf);
                                BagScreen.enemyMembers[i].unique = (byte) (bindFlags & 0xf);
                                BagScreen.enemyMembers[i].requiredLevel = packet.readByte();
                                if (BagScreen.enemyMembers[i].itemType == 0) {
                                    byte kindClass = packet.readByte();
                                    BagScreen.enemyMembers[i].effectKind = (byte) (kindClass >>> 6 & 3);
                                    BagScreen.enemyMembers[i].requiredClass = (byte) (kindClass & 0xf);
                                    byte partLevel = packet.readByte();
                                    BagScreen.enemyMembers[i].bodyPart = (byte) (partLevel >>> 4 & 0xf);
                                    BagScreen.enemyMembers[i].enhanceLevel = (byte) (partLevel & 0xf);
                                    BagScreen.enemyMembers[i].holeCount = packet.readByte();
                                    BagScreen.enemyMembers[i].effectsText = packet.readString();
                                    // Only the low byte of the durability short is kept,
                                    // sign-extended, so 255 becomes -1 and 300 becomes 44.
                                    // maxDurability on the next line keeps the full short.
                                    BagScreen.enemyMembers[i].durability = (short) (byte) packet.readShort();
                                    BagScreen.enemyMembers[i].maxDurability = packet.readShort();
                                } else {
                                    BagScreen.enemyMembers[i].description = packet.readString();
                                }
                                System.out.println("itemName = " + BagScreen.enemyMembers[i].name);
                            }
                            BagScreen.partnerLocked = 1;
                            GameScreen.addTip("对方已锁定交易");
                        } else if (status == 2) {
                            GameScreen.addTip("对方已确认交易");
                        } else if (status == 3) {
                            GameScreen.addTip("对方取消了交易");
                            BagScreen.refreshScreen();
                        }
                        break;
                    }
                    // Repair list. Every entry is equipment (itemType 0). Holes and enhance level
                    // share one byte, and durability and its maximum arrive as signed bytes, so
                    // each ranges from -128 to 127. Every entry is marked stackable 1 and carries
                    // a price.
                    case 40: {
                        int itemCount = packet.readNextByte() & 0xff;
                        Item[] items = new Item[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            items[i] = new Item();
                            items[i].itemId = packet.readInt();
                            items[i].itemType = 0;
                            items[i].bindState = packet.readByte();
                            items[i].effectKind = packet.readByte();
                            items[i].name = packet.readString();
                            // holeLevel holds holes in the high nibble and the enhance level in
                            // the low nibble, so 0x23 gives 2 holes at +3.
                            byte holeLevel = packet.readByte();
                            items[i].holeCount = (byte) (holeLevel >>> 4 & 0xf);
                            items[i].enhanceLevel = (byte) (holeLevel & 0xf);
                            items[i].durability = (short) packet.readByte();
                            items[i].maxDurability = (short) packet.readByte();
                            items[i].stackable = 1;
                            items[i].price = packet.readInt();
                        }
                        BagScreen.panels[0].setItems(0, items, items.length, 3, 9);
                        GameScreen.stopTimer();
                        System.out.println("fixItemList40 = " + itemCount);
                        break;
                    }
                    // Repair reply. Success carries the repaired item's id, where a negative id
                    // means everything was repaired. The text for the currently selected panel
                    // item is then rebuilt from its updated durability and price.
                    case 41: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("修理完成");
                            int itemId = packet.readInt();
                            if (itemId < 0) {
                                // a negative id means everything was repaired
                                Item[] items = BagScreen.panels[0].items;
                                for (int i = 0; i < items.length; i++) {
                                    // Only live entries with non-negative durability are refilled.
                                    // Broken entries at -1 keep their mark, so a repair-all does
                                    // not restore them.
                                    if (items[i] != null && items[i].itemId >= 0 && items[i].durability >= 0) {
                                        items[i].durability = items[i].maxDurability;
                                    }
                                }
                            } else {
                                Item repaired = BagScreen.panels[0].findItem(itemId);
                                if (repaired != null) {
                                    repaired.durability = repaired.maxDurability;
                                }
                            }

                            Item current = BagScreen.panels[0].getCurrentItem();
                            String text = null;
                            if (current != null) {
                                StringBuffer info = new StringBuffer();
                                // A negative durability is the broken mark, and the text then
                                // tells the player to have the piece restored instead of showing a
                                // repair price.
                                if (current.durability < 0) {
                                    info.append("[C:FF0000]已爆掉，无法修理[/C]|请找铁匠复原装备");
                                } else {
                                    info.append("耐久度: ");
                                    info.append(current.durability);
                                    info.append("/");
                                    info.append(current.maxDurability);
                                    info.append("|修理费用: ");
                                    info.append(current.price);
                                    info.append("银币");
                                }
                                text = info.toString();
                            }
                            // setTarget receives null for both arguments when no item is selected.
                            BagScreen.setTarget(current, text);
                        } else if (status == 1) {
                            GameScreen.addTip("此物品不能修理");
                        } else if (status == 2) {
                            GameScreen.addTip("银币数量不足");
                        } else if (status == 3) {
                            GameScreen.addTip("未知情况错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Storage move. Status 0 is a withdrawal and status 1 a deposit. Each reads a
                    // target byte, the source item id and its remaining unsigned count. The
                    // withdrawal tests the target's high nibble and the deposit its low nibble; 1
                    // is the warehouse in panel 0 and 2 is the consignment store.
                    case 42: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("提取成功");
                            byte target = packet.readNextByte();
                            int itemId = packet.readInt();
                            short amount = (short) (packet.readByte() & 0xff);
                            if ((target >> 4 & 0xf) == 1) {
                                // moved copies the stored entry before that entry's count changes,
                                // so the bag copy keeps the item's fields. When the entry is
                                // missing, a blank Item still receives the new id and count and is
                                // added to the bag.
                                Item moved = new Item();
                                Item stored = BagScreen.panels[0].findItem(itemId);
                                if (stored != null) {
                                    moved.copyFrom(stored);
                                    stored.value = amount;
                                    if (amount <= 0) {
                                        stored.reset();
                                    }
                                } else {
                                    GameScreen.addTip("未找到物品");
                                }
                                // After the source count come the destination's new id and count.
                                // They are read whether or not the source was found, which keeps
                                // the stream aligned.
                                int newId = packet.readInt();
                                short newAmount = (short) (packet.readByte() & 0xff);
                                moved.itemId = newId;
                                moved.value = newAmount;
                                GameScreen.addSlot(moved);
                            } else if ((target >> 4 & 0xf) == 2) {
                                System.out.println("提取寄卖");
                                // A consignment move asks for the consignment data again with
                                // request 20 and a byte of 2, then flushes and starts the timer.
                                // The break leaves the switch before stopTimer, so the new wait
                                // keeps running.
                                GameScreen.createRequest(20).writeByte(2);
                                GameScreen.connection.flush();
                                GameScreen.startTimer();
                                break;
                            }
                        } else if (status == 1) {
                            GameScreen.addTip("成功放入");
                            byte target = packet.readNextByte();
                            int itemId = packet.readInt();
                            short amount = (short) (packet.readByte() & 0xff);
                            Item moved = new Item();
                            Item slot = GameScreen.findSlotById(itemId);
                            if (slot != null) {
                                moved.copyFrom(slot);
                                GameScreen.setSlotValue(itemId, amount);
                            } else {
                                GameScreen.addTip("未找到物品");
                            }
                            // For a deposit the low nibble picks the destination. The warehouse
                            // copy takes the id the server assigned and is merged into panel 0's
                            // items.
                            if ((target & 0xf) == 1) {
                                System.out.println("放入仓库");
                                int newId = packet.readInt();
                                short newAmount = (short) (packet.readByte() & 0xff);
                                Item[] items = BagScreen.panels[0].items;
                                moved.itemId = newId;
                                moved.value = newAmount;
                                GameScreen.mergeItem(items, moved);
                            } else if ((target & 0xf) == 2) {
                                System.out.println("放入寄卖");
                                GameScreen.createRequest(20).writeByte(2);
                                GameScreen.connection.flush();
                                GameScreen.startTimer();
                                break;
                            }
                        } else {
                            // Statuses 2 to 11 each have their own text, and any other value shows
                            // the generic 错误.
                            GameScreen.addTip(status == 2 ? "没有足够数量可以提取"
                                    : status == 3 ? "没有足够的数量可以存放"
                                    : status == 4 ? "背包已满"
                                    : status == 5 ? "仓库已满"
                                    : status == 6 ? "寄售数量已满"
                                    : status == 7 ? "手续费不足"
                                    : status == 8 ? "未知错误"
                                    : status == 9 ? "容器错误"
                                    : status == 10 ? "物品数量错误"
                                    : status == 11 ? "物品已绑定" : "错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Refine material list. A single image id byte follows the unsigned count and
                    // is shared by every entry. Each entry is a stackable type 1 item with rarity
                    // 2 that carries a count, name, price and description.
                    case 43: {
                        int itemCount = packet.readNextByte() & 0xff;
                        byte imageId = packet.readByte();
                        Item[] items = new Item[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            items[i] = new Item();
                            items[i].itemId = packet.readInt();
                            items[i].itemType = 1;
                            items[i].rarity = 2;
                            items[i].bindState = imageId;
                            items[i].value = (short) (packet.readByte() & 0xff);
                            items[i].name = packet.readString();
                            items[i].stackable = 1;
                            items[i].price = packet.readInt();
                            items[i].description = packet.readString();
                        }
                        BagScreen.panels[0].setItems(0, items, items.length, 3, 9);
                        GameScreen.stopTimer();
                        System.out.println("refineList43 = " + itemCount);
                        break;
                    }
                    // Crafting reply. Success carries the consumed item's id and its remaining
                    // count. The bag slot is updated only for a non-negative id, while the panel
                    // entry is looked up either way and reset when the count reaches 0.
                    case 44: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("装备制作成功");
                            int itemId = packet.readInt();
                            short amount = (short) (packet.readByte() & 0xff);
                            if (itemId >= 0) {
                                GameScreen.setSlotValue(itemId, amount);
                            }
                            Item used = BagScreen.panels[0].findItem(itemId);
                            if (used != null) {
                                used.value = amount;
                                if (amount == 0) {
                                    used.reset();
                                }
                            }
                        } else if (status == 1) {
                            GameScreen.addTip("银币不足");
                        } else if (status == 2) {
                            GameScreen.addTip("制作所需物品不足");
                        } else if (status == 3) {
                            GameScreen.addTip("背包空间不足");
                        } else if (status == 4) {
                            GameScreen.addTip("未知情况");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 45: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("打孔成功");
                            // Arguments are evaluated left to right, so the item id int is read
                            // before the count byte.
                            GameScreen.setSlotValue(packet.readInt(), packet.readByte());
                        } else if (status == 1) {
                            GameScreen.addTip("此物品无法打孔");
                        } else if (status == 2) {
                            GameScreen.addTip("凹槽已满不能继续打孔");
                        } else if (status == 3) {
                            GameScreen.addTip("包裹中没有打孔钻");
                        } else if (status == 4) {
                            GameScreen.addTip("打孔失败");
                        } else if (status == 5) {
                            GameScreen.addTip("无此物品");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Inlay screen: the equipment list goes into panel 0, then the gem list into
                    // panel 1, each headed by its own unsigned count. Equipment entries here put
                    // the name before the image id and effect kind, unlike cases 24 and 30.
                    case 46: {
                        int equipCount = packet.readNextByte() & 0xff;
                        Item[] equips = new Item[equipCount];
                        for (int i = 0; i < equipCount; i++) {
                            equips[i] = new Item();
                            equips[i].itemId = packet.readInt();
                            equips[i].name = packet.readString();
                            equips[i].bindState = packet.readByte();
                            equips[i].effectKind = packet.readByte();
                            byte flags = packet.readByte();
                            equips[i].durability = (short) (byte) (flags >>> 4);
                            equips[i].holeCount = (byte) (flags >>> 2 & 3);
                            equips[i].socketed = (byte) (flags & 3);
                            equips[i].effectsText = packet.readString();
                            equips[i].stackable = 1;
                        }
                        BagScreen.panels[0].setItems(0, equips, equips.length, 3, 9);

                        int gemCount = packet.readNextByte() & 0xff;
                        Item[] gems = new Item[gemCount];
                        for (int i = 0; i < gemCount; i++) {
                            gems[i] = new Item();
                            gems[i].itemId = packet.readInt();
                            gems[i].itemType = 1;
                            gems[i].bindState = packet.readByte();
                            gems[i].name = packet.readString();
                            gems[i].value = (short) (packet.readByte() & 0xff);
                        }
                        BagScreen.panels[1].setItems(0, gems, gems.length, 3, 9);
                        GameScreen.stopTimer();
                        break;
                    }
                    // Hole check before inlaying. Success drops one byte, moves BagScreen to
                    // sub-state 3 and zeroes the subState field. Other statuses apart from 1 only
                    // stop the timer.
                    case 47: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            packet.readNextByte();
                            BagScreen.setSubState(3);
                            BagScreen.subState = 0;
                        } else if (status == 1) {
                            GameScreen.addTip("该装备没有孔,无法镶嵌");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 48: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("摘除成功");
                        } else if (status == 1) {
                            GameScreen.addTip("没有摘除符");
                        } else if (status == 2) {
                            GameScreen.addTip("当前位置没有宝石可以摘除");
                        } else if (status == 3) {
                            GameScreen.addTip("背包已满");
                        } else if (status == 4) {
                            GameScreen.addTip("未知情况");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Inlay reply. The gem's id and new count are applied both to the bag slot and
                    // to panel 1's gem list, so the two views stay in step.
                    case 49: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("镶嵌成功");
                            int gemId = packet.readInt();
                            byte amount = packet.readByte();
                            GameScreen.setSlotValue(gemId, amount);
                            GameScreen.setSlotValueIn(BagScreen.panels[1].items, gemId, amount);
                        } else if (status == 1) {
                            GameScreen.addTip("没有此装备");
                        } else if (status == 2) {
                            GameScreen.addTip("没有此宝石");
                        } else if (status == 3) {
                            GameScreen.addTip("此装备无可镶嵌的孔");
                        } else if (status == 4) {
                            GameScreen.addTip("此装备不能镶嵌");
                        } else if (status == 5) {
                            GameScreen.addTip("未知情况");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Consignment page: an unsigned page number, a signed entry count, then the
                    // entries. The list is replaced only when the count is positive, so an empty
                    // page leaves the previous records in guildList.
                    case 50: {
                        BagScreen.page = (short) (packet.readNextByte() & 0xff);
                        System.out.println("Menu.queryConsignationCurrentPage=" + BagScreen.page);
                        byte itemCount = packet.readNextByte();
                        if (itemCount > 0) {
                            Item[] items = new Item[itemCount];
                            for (int i = 0; i < itemCount; i++) {
                                items[i] = new Item();
                                items[i].itemId = packet.readInt();
                                items[i].bindState = packet.readByte();
                                items[i].effectKind = packet.readByte();
                                items[i].name = packet.readString();
                                items[i].value = (short) (packet.readByte() & 0xff);
                                items[i].price = packet.readInt();
                                items[i].quality = packet.readByte();
                                // The quality byte is shown unsigned after the name, so a name N
                                // with quality 3 becomes N(3级).
                                items[i].name = items[i].name + "(" + (items[i].quality & 0xff) + "级)";
                            }
                            BagScreen.guildList.setRecords(items);
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Consignment purchase. Statuses 0 and 1 carry the entry id: 0 removes that
                    // entry from the list, and 1 (item no longer there) leaves the list as it is.
                    // Statuses 2 to 4 have only a tip.
                    case 51: {
                        byte status = packet.readNextByte();
                        if (status != 0 && status != 1) {
                            if (status == 2) {
                                GameScreen.addTip("银币不足无法购买");
                            } else if (status == 3) {
                                GameScreen.addTip("背包空间不足无法购买");
                            } else if (status == 4) {
                                GameScreen.addTip("未知错误");
                            }
                        } else {
                            int entryId = packet.readInt();
                            if (status == 0) {
                                GameScreen.addTip("购买成功");
                                BagScreen.guildList.removeById(entryId);
                            } else {
                                GameScreen.addTip("此物品不存在");
                            }
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 60:
                        GameScreen.readPushActor(packet);
                        break;
                    case 61:
                        GameScreen.readDeleteActor(packet);
                        break;
                    // Attack notice. The attacker starts following the victim when either side is
                    // hostile. Both branches do the same, so only a pair where neither is hostile
                    // is ignored, as is any pair with an actor that cannot be found.
                    case 63: {
                        int attackerId = packet.readInt();
                        int victimId = packet.readInt();
                        System.out.println("OpList.attack63 fireUId=" + attackerId + " hurtUId=" + victimId);
                        GameActor attacker = GameScreen.findActorById(attackerId);
                        GameActor victim = GameScreen.findActorById(victimId);
                        if (attacker != null && victim != null) {
                            if (attacker.isHostile()) {
                                attacker.setFollowTarget(victim);
                            } else if (victim.isHostile()) {
                                attacker.setFollowTarget(victim);
                            }
                        }
                        break;
                    }
                    // A hit on the local player by attackerId. The short carries the damage and a
                    // critical flag, and the case drives the attacker's animation, the player's
                    // reaction and the hit objects spawned at the player.
                    case 64: {
                        int attackerId = packet.readInt();
                        short rawHp = packet.readShort();
                        // the top bit flags a critical hit
                        boolean critical = (rawHp & 0x8000) != 0;
                        // hp is the low 15 bits: 0x8064 gives a critical hit of 100, and 0x0064 a
                        // normal hit of 100.
                        short hp = (short) (rawHp & ~0x8000);
                        System.out.println("OpList.attackHp64 uId=" + attackerId + " hp=" + hp + " isCri" + critical);
                        GameActor attacker = GameScreen.findActorById(attackerId);
                        boolean knockBack = false;
                        // An attacker that can attack plays action 2, except that one already in
                        // action 9 turns this hit into a knock-back on the player instead.
                        if (attacker != null && attacker.canAttack()) {
                            if (attacker.actionId != 9) {
                                attacker.setAction(2, false);
                            } else {
                                knockBack = true;
                            }
                        }

                        // With hp 0, object type -5 is spawned at the player and the switch is
                        // left. No facing change, reaction or hit spawn from below runs.
                        if (hp == 0) {
                            SceneManager.spawnObject(-1, -1, -5, 0, 0, -32752, 0, SceneManager.playerObject.posX, SceneManager.playerObject.posY);
                            break;
                        }

                        // While the player is in action 3, 4 or 5, the reaction is skipped: action
                        // and facing stay as they are, though the spawns below still run.
                        if (SceneManager.playerObject.actionId != 3 && SceneManager.playerObject.actionId != 4 && SceneManager.playerObject.actionId != 5) {
                            if (attacker != null) {
                                // The player turns to face the attacker. + 4 & 7 gives the
                                // opposite of eight directions, so an attacker facing 6 makes the
                                // player face 2.
                                SceneManager.playerObject.setFacing(attacker.getDirection() + 4 & 7);
                            }
                            if (knockBack) {
                                // A knock-back starts a jump only while the jump phase is below 3,
                                // with moveOpposite(1280) and action 7. A plain hit plays action 6
                                // only at jump phase 0.
                                if (SceneManager.playerObject.getJumpPhase() < 3) {
                                    SceneManager.playerObject.startJump(3840);
                                    SceneManager.playerObject.moveOpposite(1280);
                                    SceneManager.playerObject.setAction(7, false);
                                }
                            } else if (SceneManager.playerObject.getJumpPhase() == 0) {
                                SceneManager.playerObject.setAction(6, false);
                            }
                        }

                        // Two objects are spawned for each hit: type 52, 20 units above the
                        // player, and type -2, which carries hp, at the player's position.
                        // flashTimer is reset between the two spawns.
                        SceneManager.spawnObject(-1, -1, 52, 0, 0, -32752, 0, SceneManager.playerObject.posX, SceneManager.playerObject.posY - 20);
                        ((GameActor) SceneManager.playerObject).flashTimer = 0;
                        SceneManager.spawnObject(-1, -1, -2, hp, 0, -32752, 1, SceneManager.playerObject.posX, SceneManager.playerObject.posY);
                        break;
                    }
                    // Cancels an actor's chase. The follow target is cleared whether or not the
                    // actor is hostile; the empty check has no effect.
                    case 65: {
                        int actorId = packet.readInt();
                        GameActor actor = GameScreen.findActorById(actorId);
                        if (actor != null) {
                            if (actor.isHostile()) {
                            }
                            actor.setFollowTarget(null);
                        }
                        System.out.println("OpList.cancelState65 cancelUId=" + actorId);
                        break;
                    }
                    // An actor's death. The isHostile branch, logged as a user death, handles the
                    // local player apart from other actors and then removes the dead actor from
                    // every attacker's targets. The other branch plays death effects, and for a
                    // tower type it also kills every other attackable object and shakes the
                    // screen.
                    case 66: {
                        int actorId = packet.readInt();
                        System.out.println("OpList.userORactorDeath66 uId=" + actorId);
                        GameActor actor = GameScreen.findActorById(actorId);
                        System.out.println("OpList.userORactorDeath66 obj=" + actor);
                        if (actor != null) {
                            if (actor.isHostile()) {
                                System.out.println("user dead");
                                // A pending move and a running jump are cancelled before any death
                                // action is set.
                                if (actor.hasPendingTarget()) {
                                    actor.resetMovement();
                                }
                                if (actor.getJumpPhase() > 0) {
                                    actor.resetJump();
                                }

                                if (actor.uid == SceneManager.playerObject.uid) {
                                    // 0 ^ xorKey equals xorKey, so the suffix becomes xorKey's
                                    // decimal text.
                                    GameScreen.nameSuffix = String.valueOf(0 ^ GameConfig2.xorKey);
                                    actor.health = 0;
                                    actor.setAction(10, true);
                                    GameScreen.sendPlayerPosition(true);
                                    // Outside special scenes the screen is refreshed, input is
                                    // cleared and the game moves to state 1. loadImages2 gets true
                                    // when no slots are active and false otherwise.
                                    if (!GameScreen.isSpecialScene()) {
                                        System.out.println("aaaaa");
                                        BagScreen.refreshScreen();
                                        Input.clearInput();
                                        System.out.println("bbbbb");
                                        if (!GameScreen.hasActiveSlots()) {
                                            GameScreen.setState((byte) 1);
                                            BagScreen.loadImages2(true);
                                            System.out.println("cccc");
                                        } else {
                                            GameScreen.setState((byte) 1);
                                            BagScreen.loadImages2(false);
                                        }
                                    }
                                } else {
                                    actor.health = 0;
                                    // For another actor, health drops to 0. In a special scene it
                                    // plays action 10; otherwise it plays action 9 only if marked,
                                    // and keeps its current action if not.
                                    if (GameScreen.isSpecialScene()) {
                                        actor.setAction(10, true);
                                    } else if (actor.isMarked()) {
                                        actor.setAction(9, true);
                                    }
                                }

                                System.out.println("obj.changeAction(Consts.ACTION_HERO_DIE, true);");
                                // drop every reference to the dead player
                                for (int i = 0; i < SceneManager.maxObjects; i++) {
                                    // The loop reads every slot up to maxObjects, so each slot
                                    // must hold an object.
                                    if (SceneManager.objects[i].active && SceneManager.objects[i].canAttack()) {
                                        // Because of the else-if, an object whose main target is
                                        // the dead actor has only that cleared. Its backupTarget
                                        // is cleared only when the main target did not match.
                                        if (SceneManager.objects[i].target != null && SceneManager.objects[i].target.uid == actor.uid) {
                                            SceneManager.objects[i].setFollowTarget(null);
                                        } else if (SceneManager.objects[i].backupTarget != null && SceneManager.objects[i].backupTarget.uid == actor.uid) {
                                            SceneManager.objects[i].backupTarget = null;
                                        }
                                    }
                                }
                            } else {
                                System.out.println("enemy dead");
                                if (actor.isTowerType()) {
                                    // This loop starts at index 1, so objects[0] is not switched
                                    // to state 12 here.
                                    for (int i = 1; i < SceneManager.maxObjects; i++) {
                                        GameActor other;
                                        // Every other active attackable object, compared by uid,
                                        // is switched to state 12 and gets the death effect. The
                                        // tower's own effect plays after the shake is set.
                                        if (SceneManager.objects[i].active && (other = (GameActor) SceneManager.objects[i]).canAttack() && other.uid != actor.uid) {
                                            other.changeState((byte) 12);
                                            System.out.println("die");
                                            GameScreen.playDeathEffect(other);
                                        }
                                    }
                                    SceneManager.setShake(12, true);
                                    GameScreen.playDeathEffect(actor);
                                } else {
                                    GameScreen.playDeathEffect(actor);
                                }
                            }
                        }
                        break;
                    }
                    case 67:
                        GameScreen.onUserBirth(packet);
                        break;
                    case 68:
                        GameScreen.onUserSkill(packet);
                        break;
                    // Stores an actor's home coordinates. For an unknown id the body is still read
                    // in full and then ignored.
                    case 70: {
                        int actorId = packet.readInt();
                        short x = packet.readShort();
                        short y = packet.readShort();
                        System.out.println("OpList.sendXY70 userid = " + actorId + "x = " + x + "y = " + y);
                        GameActor actor = GameScreen.findActorById(actorId);
                        if (actor == null) {
                            break;
                        }
                        actor.homeX = x;
                        actor.homeY = y;
                        break;
                    }
                    // Replaces an actor's whole buff bit set with the given int. The local player
                    // is matched by uid before the lookup; any other unknown id is ignored.
                    case 71: {
                        int actorId = packet.readInt();
                        int state = packet.readInt();
                        System.out.println("OpList.userORactorState71 uId=" + actorId + " state=" + state);
                        if (actorId == SceneManager.playerObject.uid) {
                            ((GameActor) SceneManager.playerObject).buffBits = state;
                            break;
                        }
                        GameActor actor = GameScreen.findActorById(actorId);
                        if (actor != null) {
                            actor.buffBits = state;
                        }
                        break;
                    }
                    case 73:
                        GameScreen.onUserAttack(packet);
                        break;
                    // A map load makes the whole batch return false. Later messages in the same
                    // batch are still processed.
                    case 76:
                        GameScreen.onMapLoad(packet);
                        result = false;
                        break;
                    case 80:
                        GameScreen.onUseHandyTool(packet);
                        break;
                    case 84:
                        GameScreen.onBuffTick(packet);
                        break;
                    // World area map: a dropped byte, the current area and a signed area count,
                    // then nine fields per area in fixed order, stored into nine parallel arrays
                    // of that length. All nine arrays are replaced before the reads, so a count of
                    // 0 leaves them empty.
                    case 85: {
                        packet.readByte();
                        BagScreen.currentArea = packet.readByte();
                        byte areaCount = packet.readByte();
                        System.out.println("worldAreaMap size=" + areaCount);
                        BagScreen.itemSlotIds = new short[areaCount];
                        BagScreen.itemQuantities = new short[areaCount];
                        BagScreen.equipSlotIds = new short[areaCount];
                        BagScreen.mapData = new byte[areaCount];
                        BagScreen.mapNames = new String[areaCount];
                        BagScreen.equipLevels = new short[areaCount];
                        BagScreen.mapExtraB = new short[areaCount];
                        BagScreen.mapExtraC = new short[areaCount];
                        BagScreen.mapExtraD = new short[areaCount];
                        for (int i = 0; i < areaCount; i++) {
                            BagScreen.itemSlotIds[i] = packet.readShort();
                            BagScreen.itemQuantities[i] = packet.readShort();
                            BagScreen.equipSlotIds[i] = packet.readShort();
                            BagScreen.mapData[i] = packet.readByte();
                            BagScreen.mapNames[i] = packet.readString();
                            BagScreen.equipLevels[i] = packet.readShort();
                            BagScreen.mapExtraB[i] = packet.readShort();
                            BagScreen.mapExtraC[i] = packet.readShort();
                            BagScreen.mapExtraD[i] = packet.readShort();
                            System.out.println("worldAreaMapIconNam=" + BagScreen.mapNames[i]);
                        }
                        System.out.println("OpList.worldMap85 ");
                        BagScreen.loadAreaMap();
                        GameScreen.stopTimer();
                        break;
                    }
                    // Friend add reply. Each status from 0 to 6 has its own text, and any other
                    // value shows 未知错误.
                    case 86: {
                        byte status = packet.readNextByte();
                        GameScreen.addTip(status == 0 ? "添加好友成功"
                                : status == 1 ? "错误，没有此人"
                                : status == 2 ? "对方已是您的好友"
                                : status == 3 ? "好友已满30人,无法添加"
                                : status == 4 ? "不同阵营不能加为好友"
                                : status == 5 ? "不能加自己为好友"
                                : status == 6 ? "数据库错误" : "未知错误");
                        GameScreen.stopTimer();
                        break;
                    }
                    case 87:
                        GameScreen.readFriendList(packet);
                        break;
                    case 88: {
                        byte status = packet.readNextByte();
                        GameScreen.addTip(status == 0 ? "已删除好友"
                                : status == 1 ? "错误，没有此人"
                                : status == 2 ? "对方不是您的好友"
                                : status == 3 ? "数据库错误" : "未知错误");
                        GameScreen.stopTimer();
                        break;
                    }
                    // Team join reply. Success shows nothing. Statuses 1 and 4 have no text of
                    // their own and share 未知错误 with the unlisted values.
                    case 89: {
                        byte status = packet.readNextByte();
                        if (status != 0) {
                            GameScreen.addTip(status == 2 ? "队长已离线"
                                    : status == 3 ? "无法组队"
                                    : status == 5 ? "玩家已在队伍中"
                                    : status == 6 ? "队伍已满,无法加入"
                                    : status == 7 ? "副本中无法组队"
                                    : status == 8 ? "对方正在副本中"
                                    : "未知错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Team request: an id and a name, then a string that is dropped. With a
                    // session token the text says the player wants to join; without one, it says
                    // the player is inviting. The popup (kind 1) carries the other player's id.
                    case 90: {
                        int playerId = packet.readInt();
                        String playerName = packet.readString();
                        packet.readString();
                        StringBuffer text = new StringBuffer();
                        text.append("玩家");
                        if (GameScreen.hasSessionToken()) {
                            text.append(playerName);
                            text.append("想加入您的队伍,是否同意?");
                        } else {
                            text.append(playerName);
                            text.append("邀请您加入队伍,是否同意?");
                        }
                        GameScreen.acquireMessageSlot(1, "组队确认", text.toString(), playerId);
                        System.out.println("applicationTeam90 =");
                        break;
                    }
                    case 91: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("您离开了队伍");
                        } else if (status == 1) {
                            GameScreen.addTip("您已不在队伍中");
                        } else if (status == 2) {
                            GameScreen.addTip("副本中不能离开队伍");
                        }
                        // The team panel is rebuilt only while BagScreen is on state 4.
                        if (BagScreen.getScreenState() == 4) {
                            BagScreen.buildTeamInfo();
                        }
                        GameScreen.stopTimer();
                        System.out.println("leaveTeam91 =");
                        break;
                    }
                    case 92: {
                        int memberId = packet.readInt();
                        String memberName = packet.readString();
                        // Arguments are read left to right: the name, then four bytes, the third
                        // read with readByte and the others with readNextByte, in that wire order.
                        GameScreen.addSlot(memberId, memberName, packet.readNextByte(), packet.readNextByte(), packet.readByte(), packet.readNextByte());
                        BagScreen.buildTeamInfo();
                        // The tip depends on hasSessionToken, which also chooses between the two
                        // texts of case 90.
                        if (GameScreen.hasSessionToken()) {
                            GameScreen.addTip(memberName + "加入队伍");
                        } else {
                            GameScreen.addTip(memberName + "欢迎您加入");
                        }
                        System.out.println("updateTeam92 addToTeamUserId= " + memberName);
                        break;
                    }
                    case 93: {
                        int memberId = packet.readInt();
                        GameScreen.removeSlot(memberId);
                        BagScreen.buildTeamInfo();
                        System.out.println("pushLvaveTeamUser93 = " + memberId);
                        break;
                    }
                    // Kick reply. Statuses 0 to 5 each have a text, and any other value shows
                    // 未知错误.
                    case 94: {
                        byte status = packet.readNextByte();
                        GameScreen.addTip(status == 0 ? "已踢出队伍"
                                : status == 1 ? "您已不在队伍中"
                                : status == 2 ? "您是队长,不能踢自己"
                                : status == 3 ? "对方已不在队伍中"
                                : status == 4 ? "您不是队长,不能踢人"
                                : status == 5 ? "副本进行中暂不能踢人"
                                : "未知错误");
                        GameScreen.stopTimer();
                        break;
                    }
                    // Team lock reply. Unlike most replies, this case does not stop the timer.
                    case 95: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("锁定了队伍");
                        } else if (status == 1) {
                            GameScreen.addTip("您已不在队伍中");
                        } else {
                            GameScreen.addTip("未知错误");
                        }
                        break;
                    }
                    // A list of DataBlock entries, each with an id, label, kind and level, and
                    // flag fixed at 1. The signed count comes from readNextByte, and the list
                    // replaces guildList's entries.
                    case 96: {
                        byte entryCount = packet.readNextByte();
                        DataBlock[] entries = new DataBlock[entryCount];
                        for (int i = 0; i < entryCount; i++) {
                            entries[i] = new DataBlock();
                            entries[i].id = packet.readInt();
                            entries[i].label = packet.readString();
                            entries[i].kind = packet.readNextByte();
                            entries[i].level = packet.readNextByte();
                            entries[i].flag = 1;
                        }
                        BagScreen.guildList.setEntries(entries);
                        GameScreen.stopTimer();
                        break;
                    }
                    case 98: {
                        int leaderId = packet.readInt();
                        GameScreen.setSelectedSlot(leaderId);
                        BagScreen.buildTeamInfo();
                        System.out.println("pushTeamLeader98 = " + leaderId);
                        break;
                    }
                    // Member logout. If the member's actor is loaded, bit 0x10 of its stateFlags
                    // is cleared. The slot is then updated and the team panel rebuilt, whether or
                    // not the actor was found.
                    case 99: {
                        int memberId = packet.readInt();
                        GameActor member = GameScreen.findActorById(memberId);
                        if (member != null) {
                            member.stateFlags &= ~0x10;
                        }
                        GameScreen.clearSlotDirty(memberId);
                        BagScreen.buildTeamInfo();
                        System.out.println("logoutTeamUser99 = " + memberId);
                        break;
                    }
                    // Slot position update: an id int and then two bytes, read in argument order.
                    case 100:
                        GameScreen.setSlotPosition(packet.readInt(), packet.readNextByte(), packet.readNextByte());
                        break;
                    // Guild join result. Statuses 0 to 7 have texts, and values outside that range
                    // show nothing.
                    case 105: {
                        byte status = packet.readNextByte();
                        String message = null;
                        if (status == 0) {
                            message = "您加入了公会";
                        } else if (status == 1) {
                            message = "对方拒绝加入公会";
                        } else if (status == 2) {
                            message = "对方不在线";
                        } else if (status == 3) {
                            message = "对方已有公会";
                        } else if (status == 4) {
                            message = "公会人数已达上限";
                        } else if (status == 5) {
                            message = "您不是公会成员";
                        } else if (status == 6) {
                            message = "您不是会长或队长";
                        } else if (status == 7) {
                            message = "未知情况错误";
                        }
                        if (message != null) {
                            GameScreen.addTip(message);
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Guild invitation. Popup kind 4 carries the inviter's id, and the guild name
                    // sits on its own line between '|' separators.
                    case 106: {
                        int inviterId = packet.readInt();
                        String inviterName = packet.readString();
                        String guildName = packet.readString();
                        StringBuffer text = new StringBuffer();
                        text.append("玩家");
                        text.append(inviterName);
                        text.append("邀请您加入公会:|");
                        text.append(guildName);
                        text.append("|是否同意?");
                        GameScreen.acquireMessageSlot(4, "公会确认", text.toString(), inviterId);
                        GameScreen.stopTimer();
                        break;
                    }
                    case 107: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("您退出了公会");
                            BagScreen.refreshScreen();
                        } else if (status == 1) {
                            GameScreen.addTip("不是公会成员");
                        } else if (status == 2) {
                            GameScreen.addTip("会长不能退出公会");
                        } else if (status == 3) {
                            GameScreen.addTip("未知错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Guild data. Status 0 means no guild and sets guildId to 0. Otherwise the
                    // body is the id, the role, a dropped byte, the member list, the announcement,
                    // the guild name, a text kept in inputText, the level, and two ints stored in
                    // dragStartX and dragStartY, in that order.
                    case 108: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("您还没有公会");
                            BagScreen.guildId = 0;
                        } else {
                            BagScreen.guildId = packet.readInt();
                            BagScreen.role = packet.readNextByte();
                            packet.readNextByte();
                            byte memberCount = packet.readNextByte();
                            DataBlock[] members = new DataBlock[memberCount];
                            for (int i = 0; i < memberCount; i++) {
                                members[i] = new DataBlock();
                                members[i].id = packet.readInt();
                                members[i].label = packet.readString();
                                members[i].kind = packet.readNextByte();
                                members[i].index = packet.readNextByte();
                                members[i].level = packet.readNextByte();
                                members[i].flag = packet.readNextByte();
                            }
                            BagScreen.announcement = packet.readString();
                            BagScreen.setText(BagScreen.announcement, 224);
                            BagScreen.guildList.setEntries(members);
                            BagScreen.guildList.setStyle(1);
                            BagScreen.guildName = packet.readString();
                            BagScreen.inputText = packet.readString();
                            BagScreen.guildLevel = packet.readNextByte();
                            BagScreen.dragStartX = packet.readInt();
                            BagScreen.dragStartY = packet.readInt();
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 109: {
                        BagScreen.announcement = packet.readString();
                        // The announcement is always stored, but drawn only while BagScreen is on
                        // state 44 and a guild is set.
                        if (BagScreen.getScreenState() == 44 && BagScreen.guildId != 0) {
                            BagScreen.setText(BagScreen.announcement, 224);
                        }
                        break;
                    }
                    case 110: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("修改公告成功");
                            BagScreen.state = 0;
                            BagScreen.subState = 0;
                        } else if (status == 1) {
                            GameScreen.addTip("没有公会");
                        } else if (status == 2) {
                            GameScreen.addTip("会长才能修改公告");
                        } else if (status == 3) {
                            GameScreen.addTip("未知错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 111: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            String guildName = packet.readString();
                            String leaderName = packet.readString();
                            byte guildLevel = packet.readNextByte();
                            int merit = packet.readInt();
                            byte memberCount = packet.readNextByte();
                            int resources = packet.readInt();
                            StringBuffer text = new StringBuffer();
                            text.append("公会: ");
                            text.append(guildName);
                            text.append("|");
                            text.append("会长: ");
                            text.append(leaderName);
                            text.append("|");
                            text.append("等级: ");
                            text.append(guildLevel);
                            text.append("级|");
                            text.append("成员: ");
                            text.append(memberCount);
                            text.append("人|");
                            text.append("功勋: ");
                            text.append(merit);
                            text.append("|");
                            text.append("资源: ");
                            text.append(resources);
                            GameScreen.acquireMessageSlot(0, "公会信息", text.toString(), 0);
                        } else if (status == 1) {
                            GameScreen.addTip("没有公会");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Member role change. Statuses 0 to 2 change the member list, so request 108
                    // asks for fresh guild data and the timer is started again for that reply.
                    // Statuses 3 to 7 show a tip.
                    case 112: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("升职成功");
                            GameScreen.createRequest(108);
                            GameScreen.connection.flush();
                            GameScreen.startTimer();
                        } else if (status == 1) {
                            GameScreen.addTip("降职成功");
                            GameScreen.createRequest(108);
                            GameScreen.connection.flush();
                            GameScreen.startTimer();
                        } else if (status == 2) {
                            GameScreen.addTip("已开除此会员");
                            GameScreen.createRequest(108);
                            GameScreen.connection.flush();
                            GameScreen.startTimer();
                        } else if (status == 3) {
                            GameScreen.addTip("未找到成员");
                        } else if (status == 4) {
                            GameScreen.addTip("您不是会长");
                        } else if (status == 5) {
                            GameScreen.addTip("修改职务失败");
                        } else if (status == 6) {
                            GameScreen.addTip("队长人数已满");
                        } else if (status == 7) {
                            GameScreen.addTip("不是同一个公会");
                        }
                        // status < 0 covers negative bytes, so only 0, 1 and 2 skip stopTimer and
                        // leave the new wait running.
                        if (status < 0 || status > 2) {
                            GameScreen.stopTimer();
                        }
                        break;
                    }
                    case 113: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("升级成功");
                        } else if (status == 1) {
                            GameScreen.addTip("升级失败");
                        } else if (status == 2) {
                            GameScreen.addTip("您不是会长");
                        } else if (status == 3) {
                            GameScreen.addTip("资源不足");
                        } else if (status == 4 || status == 5) {
                            GameScreen.addTip("升级失败");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 114: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("公会被解散");
                            BagScreen.refreshScreen();
                        } else if (status == 1) {
                            GameScreen.addTip("解散失败");
                        } else if (status == 2) {
                            GameScreen.addTip("您不是会长");
                        } else if (status == 3) {
                            GameScreen.addTip("解散失败");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Guild creation. Success resets BagScreen's state, sub-state, selection and
                    // amount fields. After the timer is stopped, it asks for guild data with
                    // request 108 and starts a new wait. Statuses 1 and 2 share a text, and
                    // unlisted statuses are silent.
                    case 116: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("创建成功");
                            BagScreen.state = 0;
                            BagScreen.subState = 0;
                            BagScreen.selectedIndex = 0;
                            BagScreen.amount = 0;
                            BagScreen.amountIndex = 0;
                        } else if (status == 1) {
                            GameScreen.addTip("名称错误");
                        } else if (status == 2) {
                            GameScreen.addTip("名称错误");
                        } else if (status == 5) {
                            GameScreen.addTip("您还在公会中");
                        } else if (status == 7) {
                            GameScreen.addTip("银币不足");
                        }
                        GameScreen.stopTimer();
                        if (status == 0) {
                            GameScreen.createRequest(108);
                            GameScreen.connection.flush();
                            GameScreen.startTimer();
                        }
                        break;
                    }
                    case 117: {
                        byte status = packet.readNextByte();
                        if (status == 1) {
                            GameScreen.addTip("无法切换地图");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Map jump reply. Statuses 0 to 4 have texts, and the timer is stopped in
                    // every case.
                    case 119: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("消耗蝴蝶翅膀1个");
                        } else if (status == 1) {
                            GameScreen.addTip("背包内没有蝴蝶翅膀");
                        } else if (status == 2) {
                            GameScreen.addTip("未知错误");
                        } else if (status == 3) {
                            GameScreen.addTip("不能跳转到副本");
                        } else if (status == 4) {
                            GameScreen.addTip("副本中不能跳转");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 130:
                        GameScreen.readChatMessage(packet);
                        break;
                    case 140:
                        GameScreen.onLookNpc(packet);
                        break;
                    case 141:
                        GameScreen.onMissionList(packet);
                        break;
                    // Mission detail. The two strings are the title and then the body, read in
                    // argument order.
                    case 143: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.acquireMessageSlot(0, packet.readString(), packet.readString(), -1);
                        } else {
                            GameScreen.addTip("错误任务");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 144: {
                        byte status = packet.readNextByte();
                        GameScreen.addTip(status == 0 ? "已删除任务" : "错误，无法删除任务");
                        GameScreen.stopTimer();
                        System.out.println("OpList.missionDelete144 state = " + status);
                        break;
                    }
                    case 150:
                        GameScreen.onStringList(packet);
                        break;
                    case 151:
                        GameScreen.onRankings(packet);
                        break;
                    // Dungeon list. Each entry is an id, level, name, flag, description and a
                    // marker byte; only a marker of 1 is followed by the extra string, and
                    // otherwise extras[i] stays null. A count of 0 or less means the player is in
                    // a team and has to wait for the leader.
                    case 152: {
                        byte copyCount = packet.readNextByte();
                        if (copyCount > 0) {
                            String[] names = new String[copyCount];
                            String[] descriptions = new String[copyCount];
                            String[] extras = new String[copyCount];
                            int[] ids = new int[copyCount];
                            int[] levels = new int[copyCount];
                            byte[] flags = new byte[copyCount];
                            for (int i = 0; i < copyCount; i++) {
                                ids[i] = packet.readInt();
                                levels[i] = packet.readByte();
                                names[i] = packet.readString();
                                flags[i] = packet.readByte();
                                descriptions[i] = packet.readString();
                                if (packet.readByte() == 1) {
                                    extras[i] = packet.readString();
                                }
                            }
                            GameScreen.setState((byte) 1);
                            BagScreen.loadCopies(names, descriptions, ids, levels, extras, flags);
                        } else {
                            GameScreen.addTip("您在队伍中，请等队长进入");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 153:
                        GameScreen.handleEnterCopyMap(packet);
                        break;
                    case 154:
                        GameScreen.handleLeaveCopyMap(packet);
                        break;
                    case 155:
                        GameScreen.handleCopyMapComplete(packet);
                        break;
                    case 156: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            String itemName = packet.readString();
                            GameScreen.addTip("获得" + itemName);
                            break;
                        }
                        GameScreen.addTip("拾取物品失败");
                        break;
                    }
                    case 157: {
                        byte status = packet.readNextByte();
                        if (status != 0) {
                            if (status == 1) {
                                GameScreen.addTip("请等待队友");
                                GameScreen.enterIdleState();
                            } else if (status != 2) {
                                GameScreen.addTip("未知错误");
                                GameScreen.enterIdleState();
                            }
                        }
                        GameScreen.stopTimer();
                        System.out.println("OpList.changeCopymap157 ");
                        break;
                    }
                    // Dungeon entry. Success stores the map id twice and latches the pointer
                    // without stopping the timer, while failures 1 and 2 stop it. The screen is
                    // refreshed whatever the status.
                    case 158: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.copyMapId = packet.readInt();
                            GameScreen.battleState2 = GameScreen.copyMapId;
                            GameScreen.latchPointer();
                        } else if (status == 1) {
                            GameScreen.addTip("无法进入");
                            GameScreen.stopTimer();
                        } else if (status == 2) {
                            GameScreen.addTip("请先退队才能进入");
                            GameScreen.stopTimer();
                        }
                        System.out.println("OpList.enterCopymap153 = " + GameScreen.copyMapId);
                        BagScreen.refreshScreen();
                        break;
                    }
                    // Recharge card reply. Success shows GameConfig2.rechargeUrl in a dialog, and
                    // failure shows the server's reason. The tip comes first either way.
                    case 160: {
                        byte status = packet.readNextByte();
                        String message;
                        if (status == 0) {
                            GameScreen.addTip("充值已提交");
                            message = GameConfig2.rechargeUrl;
                        } else {
                            String reason = packet.readString();
                            GameScreen.addTip("充值提交失败");
                            message = reason;
                        }
                        GameScreen.showMessage(0, message);
                        GameScreen.stopTimer();
                        System.out.println("OpList.rechargeableCard160 = " + status);
                        break;
                    }
                    // Recharge options. Each type has a channel, a name and a flag, a description
                    // only when the flag is 1, then a signed attribute count. Each attribute has
                    // an amount, a label and, again only for flag 1, a value string. Entries that
                    // are not sent stay null.
                    case 164: {
                        byte typeCount = packet.readNextByte();
                        GameConfig2.rechargeChannels = new byte[typeCount];
                        GameConfig2.rechargeTypeNames = new String[typeCount];
                        GameConfig2.rechargeAmounts = new short[typeCount][];
                        GameConfig2.typeFlags = new byte[typeCount];
                        GameConfig2.typeLabels = new String[typeCount][];
                        GameConfig2.typeDescs = new String[typeCount];
                        GameConfig2.typeValues = new String[typeCount][];
                        for (int i = 0; i < typeCount; i++) {
                            GameConfig2.rechargeChannels[i] = packet.readByte();
                            GameConfig2.rechargeTypeNames[i] = packet.readString();
                            GameConfig2.typeFlags[i] = packet.readByte();
                            if (GameConfig2.typeFlags[i] == 1) {
                                GameConfig2.typeDescs[i] = packet.readString();
                            }
                            byte attrCount = packet.readByte();
                            GameConfig2.rechargeAmounts[i] = new short[attrCount];
                            GameConfig2.typeLabels[i] = new String[attrCount];
                            GameConfig2.typeValues[i] = new String[attrCount];
                            for (int j = 0; j < attrCount; j++) {
                                GameConfig2.rechargeAmounts[i][j] = packet.readShort();
                                GameConfig2.typeLabels[i][j] = packet.readString();
                                if (GameConfig2.typeFlags[i] == 1) {
                                    GameConfig2.typeValues[i][j] = packet.readString();
                                }
                            }
                        }
                        BagScreen.guildList.setLabels(GameConfig2.rechargeTypeNames, null);
                        GameScreen.stopTimer();
                        break;
                    }
                    // Team list: for each team an id, a name, the leader's id and name, and a
                    // member count, in parallel arrays passed together to loadTeams.
                    case 166: {
                        byte teamCount = packet.readNextByte();
                        int[] teamIds = new int[teamCount];
                        String[] teamNames = new String[teamCount];
                        int[] leaderIds = new int[teamCount];
                        String[] leaderNames = new String[teamCount];
                        byte[] memberCounts = new byte[teamCount];
                        for (int i = 0; i < teamCount; i++) {
                            teamIds[i] = packet.readInt();
                            teamNames[i] = packet.readString();
                            leaderIds[i] = packet.readInt();
                            leaderNames[i] = packet.readString();
                            memberCounts[i] = packet.readByte();
                        }
                        BagScreen.loadTeams(teamIds, teamNames, leaderIds, leaderNames, memberCounts);
                        GameScreen.stopTimer();
                        break;
                    }
                    // Team creation. On state 4 the timer is stopped. On any other screen the team
                    // list is requested (166) and a new wait started instead.
                    case 167: {
                        byte status = packet.readNextByte();
                        GameScreen.addTip(status == 0 ? "创建组队成功"
                                : status == 2 ? "您已有队伍"
                                : status == 3 ? "无法组队" : "未知错误");
                        if (BagScreen.getScreenState() == 4) {
                            GameScreen.stopTimer();
                            break;
                        }
                        GameScreen.createRequest(166);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        break;
                    }
                    // Session token. Status 0 stores the new token and resets the team panel on
                    // state 4. Status 1 clears the token and empties guildList on state 4.
                    case 168: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.sessionToken = packet.readString();
                            if (BagScreen.getScreenState() == 4) {
                                BagScreen.resetTeam();
                            }
                            break;
                        }
                        if (status == 1) {
                            GameScreen.sessionToken = null;
                            if (BagScreen.getScreenState() == 4) {
                                BagScreen.guildList.clear();
                            }
                        }
                        break;
                    }
                    // Refine result. The before and after effect strings are each formatted by
                    // Item.formatEffects and shown together in one popup.
                    case 169: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("精炼完成");
                            BagScreen.refreshText();
                            String before = packet.readString();
                            String after = packet.readString();
                            StringBuffer text = new StringBuffer();
                            text.append("[C:F68E55]精炼前:[/C]|");
                            text.append(Item.formatEffects(before, true));
                            text.append("|[C:F68E55]精炼后:[/C]|");
                            text.append(Item.formatEffects(after, true));
                            GameScreen.acquireMessageSlot(0, "精炼结果", text.toString(), -1);
                        } else if (status == 1) {
                            GameScreen.addTip("此装备不能打造");
                        } else if (status == 2) {
                            GameScreen.addTip("礼券或金币不足");
                        } else if (status == 3) {
                            GameScreen.addTip("未知情况错误");
                        } else if (status == 4) {
                            GameScreen.addTip("没有附加属性可打造");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Scene effects. With status 0, isNight ends up equal to the next byte. With
                    // status 1, the next byte sets hudMode: mode 1 also starts 50 particles, and
                    // mode 2 returns to mode 0 with a screen shake of 10.
                    case 170: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            byte value = packet.readNextByte();
                            GameScreen.isNight = (value == 0) ? (byte) 0 : value;
                            break;
                        }
                        if (status == 1) {
                            byte mode = packet.readNextByte();
                            if (mode == 0) {
                                GameScreen.hudMode = 0;
                            } else if (mode == 1) {
                                GameScreen.hudMode = 1;
                                GameUtils.initParticles(50);
                            } else if (mode == 2) {
                                GameScreen.hudMode = 0;
                                SceneManager.setShake(10, true);
                            }
                        }
                        break;
                    }
                    case 171:
                        GameScreen.handleChallengeReply(packet);
                        break;
                    case 172:
                        GameScreen.handleChallengeRequest(packet);
                        break;
                    // Same layout as the repair list of case 40, but its entries are marked not
                    // stackable.
                    case 173: {
                        int itemCount = packet.readNextByte() & 0xff;
                        Item[] items = new Item[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            items[i] = new Item();
                            items[i].itemId = packet.readInt();
                            items[i].itemType = 0;
                            items[i].bindState = packet.readByte();
                            items[i].effectKind = packet.readByte();
                            items[i].name = packet.readString();
                            byte holeLevel = packet.readByte();
                            items[i].holeCount = (byte) (holeLevel >>> 4 & 0xf);
                            items[i].enhanceLevel = (byte) (holeLevel & 0xf);
                            items[i].durability = (short) packet.readByte();
                            items[i].maxDurability = (short) packet.readByte();
                            items[i].stackable = 0;
                            items[i].price = packet.readInt();
                        }
                        BagScreen.panels[0].setItems(0, items, items.length, 3, 9);
                        GameScreen.stopTimer();
                        System.out.println("fixIntensifyList173 = " + itemCount);
                        break;
                    }
                    // Restore reply. The restored item's durability is set to 1, which clears the
                    // broken mark, and the current item's text is rebuilt. A non-negative
                    // durability reads as restored, and a negative one offers the restore price in
                    // gold.
                    case 174: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("复原完成");
                            int itemId = packet.readInt();
                            Item restored = BagScreen.panels[0].findItem(itemId);
                            if (restored != null) {
                                restored.durability = 1;
                            }

                            Item current = BagScreen.panels[0].getCurrentItem();
                            String text = null;
                            if (current != null) {
                                StringBuffer info = new StringBuffer();
                                if (current.durability >= 0) {
                                    info.append("[C:FF0000]装备已复原[/C]");
                                } else {
                                    info.append("[C:FF0000]强化爆掉，可以复原[/C]");
                                    info.append("|复原费用: ");
                                    info.append(current.price);
                                    info.append(" 金币");
                                }
                                text = info.toString();
                            }
                            BagScreen.setTarget(current, text);
                        } else if (status == 1) {
                            GameScreen.addTip("此物品不能复原");
                        } else if (status == 2) {
                            GameScreen.addTip("金币数量不足");
                        } else if (status == 3) {
                            GameScreen.addTip("未知情况错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // PK entry. Success stores the map id and a fighter list, each fighter an id
                    // and ten stat shorts in fixed order. The timer is stopped at the end whatever
                    // the status, and in a special scene the game switches to BagScreen state 49.
                    case 175: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.copyMapId = packet.readInt();
                            GameScreen.battleState2 = GameScreen.copyMapId;
                            byte fighterCount = packet.readByte();
                            GameScreen.attachments = new DataBlock[fighterCount];
                            for (int i = 0; i < fighterCount; i++) {
                                DataBlock fighter = new DataBlock();
                                fighter.id = packet.readInt();
                                fighter.attack = packet.readShort();
                                fighter.defense = packet.readShort();
                                fighter.magic = packet.readShort();
                                fighter.magicDefense = packet.readShort();
                                fighter.agility = packet.readShort();
                                fighter.strength = packet.readShort();
                                fighter.intelligence = packet.readShort();
                                fighter.constitution = packet.readShort();
                                fighter.luck = packet.readShort();
                                fighter.speed = packet.readShort();
                                GameScreen.attachments[i] = fighter;
                                System.out.println("enterPkGame175=" + fighter.id);
                            }
                            GameScreen.latchPointer();
                        } else if (status == 1) {
                            GameScreen.addTip("暂时无法PK");
                            GameScreen.stopTimer();
                        } else if (status == 2) {
                            GameScreen.stopTimer();
                        }
                        System.out.println("OpList.enterPkGame175 = " + GameScreen.copyMapId);
                        BagScreen.refreshScreen();
                        GameScreen.stopTimer();
                        if (GameScreen.isSpecialScene()) {
                            GameScreen.setState((byte) 1);
                            BagScreen.changeScreen((byte) 49);
                        }
                        break;
                    }
                    // PK result. Statuses 0, 1 and 2 share a body: the winners' names and the
                    // losers' names, each list headed by a signed count byte, and the gold change,
                    // followed by result screen 50. Status 2 adds the fled tip and skips the
                    // building reset. Status 3 carries an int that is dropped.
                    case 176: {
                        byte status = packet.readNextByte();
                        if (status != 0 && status != 1) {
                            if (status == 2) {
                                BagScreen.pkResult = (byte) status;
                                BagScreen.rankNames = new String[packet.readByte()];
                                for (int i = 0; i < BagScreen.rankNames.length; i++) {
                                    BagScreen.rankNames[i] = packet.readString();
                                }
                                BagScreen.loserNames = new String[packet.readByte()];
                                for (int i = 0; i < BagScreen.loserNames.length; i++) {
                                    BagScreen.loserNames[i] = packet.readString();
                                }
                                BagScreen.goldChange = packet.readInt();
                                GameScreen.setState((byte) 1);
                                BagScreen.changeScreen((byte) 50);
                                GameScreen.addTip("对方已逃跑");
                                break;
                            }
                            if (status == 3) {
                                packet.readInt();
                            }
                            // no result: the answer to the result screen's request 176 when no
                            // game is left to end, which must not leave its wait running
                            GameScreen.stopTimer();
                            break;
                        }
                        BagScreen.pkResult = (byte) status;
                        BagScreen.rankNames = new String[packet.readByte()];
                        for (int i = 0; i < BagScreen.rankNames.length; i++) {
                            BagScreen.rankNames[i] = packet.readString();
                        }
                        BagScreen.loserNames = new String[packet.readByte()];
                        for (int i = 0; i < BagScreen.loserNames.length; i++) {
                            BagScreen.loserNames[i] = packet.readString();
                        }
                        BagScreen.goldChange = packet.readInt();
                        GameScreen.setState((byte) 1);
                        BagScreen.changeScreen((byte) 50);
                        // After a result, every active building-type actor has its movement reset.
                        // Every slot up to maxObjects must hold an object.
                        for (int i = 0; i < SceneManager.maxObjects; i++) {
                            if (SceneManager.objects[i].active) {
                                GameActor actor = (GameActor) SceneManager.objects[i];
                                if (actor.isBuildingType()) {
                                    actor.resetMovement();
                                }
                            }
                        }
                        break;
                    }
                    // Effect on an actor. Spawns object type 95 with the effect value 10 units
                    // above a visible owner and links it back through commander. Unknown or hidden
                    // owners get nothing.
                    case 177: {
                        byte effectValue = packet.readNextByte();
                        int actorId = packet.readInt();
                        GameActor owner = GameScreen.findActorById(actorId);
                        if (owner != null && owner.visible) {
                            GameActor effect = (GameActor) SceneManager.spawnObject(-1, -1, 95, effectValue, 0, -30704, 0, owner.posX, owner.posY - 10);
                            if (effect != null) {
                                effect.commander = owner;
                            }
                        }
                        break;
                    }
                    case 179:
                        GameScreen.handleAnswerQuestion(packet);
                        break;
                    // Dungeon wave. The body is read only in copyMapMode 2 with status 0; in every
                    // other combination the status byte is the only byte consumed.
                    case 181: {
                        System.out.println("pushUpdateCopymap181");
                        byte status = packet.readNextByte();
                        if (GameScreen.copyMapMode == 2 && status == 0) {
                            GameActor tower = GameScreen.findActorByKey(162);
                            byte spawnCount = packet.readByte();
                            short firstUid = packet.readShort();
                            byte spriteId = packet.readByte();
                            String label = packet.readString();
                            short spawnX = packet.readShort();
                            short spawnY = packet.readShort();
                            // A single SpawnPoint is built and shared by every actor in the wave.
                            // The reads between its fields that are not stored are dropped values.
                            SpawnPoint info = new SpawnPoint();
                            info.layer = packet.readByte();
                            info.priority = packet.readByte();
                            info.hp = packet.readShort();
                            info.speed = packet.readShort();
                            info.group = packet.readByte();
                            info.kind = packet.readByte();
                            info.size = packet.readByte();
                            info.minX = packet.readShort();
                            info.maxX = packet.readShort();
                            info.rarity = packet.readByte();
                            info.level = packet.readByte();
                            info.attack = packet.readShort();
                            info.defense = packet.readShort();
                            info.weight = packet.readShort();
                            info.flags = packet.readByte();
                            packet.readByte();
                            packet.readByte();
                            packet.readShort();
                            info.minY = packet.readShort();
                            info.maxY = packet.readShort();
                            info.status = packet.readByte();
                            packet.readByte();
                            info.colorIndex = packet.readByte();
                            info.tier = packet.readByte();
                            for (int i = 0; i < spawnCount; i++) {
                                GameActor spawned = (GameActor) SceneManager.spawnObject(GameScreen.mapLayer, -1, spriteId & 0xff, 0, 2, 10, 0, spawnX, spawnY);
                                if (spawned != null) {
                                    spawned.targetInfo = info;
                                    // Uids run on from firstUid, so firstUid 500 with three spawns
                                    // gives 500, 501 and 502.
                                    spawned.uid = firstUid + i;
                                    spawned.label = label;
                                    // Both health and its maximum come from info.speed.
                                    spawned.maxHealth = info.speed;
                                    spawned.health = info.speed;
                                    spawned.hpPercent = 15;
                                    // The third range is info.group tiles long. With a tileSize of
                                    // 16, group 3 gives 48.
                                    spawned.setSenseRanges(info.layer & 0xff, info.priority & 0xff, info.group * GameConfig.tileSize);
                                    spawned.sightRadius = info.size;
                                    spawned.setRole(info.kind);
                                    spawned.setTeam(info.tier);
                                    // Tier 0 sets bit 0 of stateFlags and keeps the other bits.
                                    // Any other tier clears all of them.
                                    if (info.tier == 0) {
                                        spawned.stateFlags = (byte) (spawned.stateFlags | 1);
                                    } else {
                                        spawned.stateFlags = 0;
                                    }
                                    // Speed levels step by 10 per spawn: 0, 10, 20, and so on.
                                    spawned.setSpeedLevel(i * 10);
                                    // When an actor with key 162 exists, each spawn keeps it as
                                    // its backupTarget.
                                    if (tower != null) {
                                        System.out.println("tower obj");
                                        spawned.backupTarget = tower;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Castle building window: the building index, its level, the remaining upgrade
                    // minutes, a reward count, a buy flag, and the metal and crystal needed.
                    // castleIndex records which building the window shows, and case 184 checks it.
                    case 182: {
                        byte building = packet.readByte();
                        BagScreen.castleIndex = building;
                        BagScreen.levels[building] = packet.readByte();
                        BagScreen.upgradeEndTimes[building] = packet.readInt();
                        // Zero or negative times are kept unchanged, and only positive ones are
                        // shifted. With 30 minutes left at minute 29,000,000, the stored value is
                        // 29,000,030.
                        if (BagScreen.upgradeEndTimes[building] > 0) {
                            // remaining minutes become an absolute time in minutes
                            BagScreen.upgradeEndTimes[building] += (int) (System.currentTimeMillis() / 60000L);
                        }
                        BagScreen.rewardCounts[building] = packet.readInt();
                        BagScreen.buyFlag = packet.readByte();
                        BagScreen.requiredMetal = packet.readInt();
                        BagScreen.requiredCrystal = packet.readShort();
                        BagScreen.detailsShown = true;
                        System.out.println("callHomeWindows182 =" + building);
                        GameScreen.stopTimer();
                        break;
                    }
                    // Building update. An index below 100 updates that one building. An index of
                    // 100 or more is followed by level, end time and rewards for buildings 0 to 5
                    // in turn, with the same minute conversion.
                    case 183: {
                        byte building = packet.readByte();
                        System.out.println("updateHome183 =" + building);
                        if (building < 100) {
                            BagScreen.levels[building] = packet.readByte();
                            BagScreen.upgradeEndTimes[building] = packet.readInt();
                            System.out.println("updateHome183 =" + BagScreen.levels[building] + " " + BagScreen.upgradeEndTimes[building]);
                            if (BagScreen.upgradeEndTimes[building] > 0) {
                                BagScreen.upgradeEndTimes[building] += (int) (System.currentTimeMillis() / 60000L);
                            }
                            BagScreen.rewardCounts[building] = packet.readInt();
                            break;
                        }
                        // 100 and above updates all six buildings
                        for (int i = 0; i < 6; i++) {
                            BagScreen.levels[i] = packet.readByte();
                            BagScreen.upgradeEndTimes[i] = packet.readInt();
                            if (BagScreen.upgradeEndTimes[i] > 0) {
                                BagScreen.upgradeEndTimes[i] += (int) (System.currentTimeMillis() / 60000L);
                            }
                            BagScreen.rewardCounts[i] = packet.readInt();
                        }
                        break;
                    }
                    // Upgrade reply. Status 6 is a finished upgrade carrying the building index,
                    // level, a value and a time. The tip names the building, and the open window's
                    // fields are updated only if it shows that same building on screen 54.
                    case 184: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("开始升级");
                        } else if (status == 1) {
                            GameScreen.addTip("金属资源不足");
                        } else if (status == 2) {
                            GameScreen.addTip("背包内水晶不足");
                        } else if (status == 3) {
                            GameScreen.addTip("城堡级别不够");
                        } else if (status == 4) {
                            GameScreen.addTip("已经在升级中");
                        } else if (status == 5) {
                            GameScreen.addTip("您已掉线");
                        } else if (status == 6) {
                            byte building = packet.readNextByte();
                            byte level = packet.readByte();
                            int value = packet.readInt();
                            short time = packet.readShort();
                            GameScreen.addTip(GameConfig2.buildingNames[building] + "升级完成");
                            if (BagScreen.isReady() && BagScreen.getScreenState() == 54 && BagScreen.castleIndex == building) {
                                BagScreen.buyFlag = level;
                                BagScreen.requiredMetal = value;
                                BagScreen.requiredCrystal = time;
                            }
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Exchange reply. Success carries the item id and its remaining unsigned
                    // count, applied to the bag slot and the panel entry. The entry is reset when
                    // the count is 0 or below.
                    case 185: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("兑换成功");
                            int itemId = packet.readInt();
                            short amount = (short) (packet.readByte() & 0xff);
                            GameScreen.setSlotValue(itemId, amount);
                            Item exchanged = BagScreen.panels[0].findItem(itemId);
                            if (exchanged != null) {
                                exchanged.value = amount;
                                if (amount <= 0) {
                                    exchanged.reset();
                                }
                            }
                        } else if (status == 1) {
                            GameScreen.addTip("兑换失败，物品数量不足");
                        } else if (status == 2) {
                            GameScreen.addTip("兑换失败，物品错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 186:
                        GameScreen.handleRoadMap(packet);
                        break;
                    case 187:
                        GameScreen.handleSignupReply(packet);
                        break;
                    // Exchange code reply. Status 1 puts the server's text on screen and moves to
                    // sub-state 1.
                    case 188: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("兑换成功");
                        } else if (status == 1) {
                            BagScreen.setText(packet.readString());
                            BagScreen.subState = 1;
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Sign-in reply. On success a short gives the number of consecutive days shown
                    // in the tip.
                    case 189: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            short days = packet.readShort();
                            GameScreen.addTip("恭喜，已连续签到" + days + "天");
                        } else if (status == 1) {
                            GameScreen.addTip("您今天已签到过");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    case 190: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.addTip("开始挂机");
                            GameScreen.setPlayerState(1);
                            // Sent only by the idle screen's spot list, whose wait timer holds
                            // its keys until this reply: it asks to go to the chosen spot, and its
                            // yes (subState 1) sends request 153 with 46 + the spot.
                            BagScreen.setMessage(null, "是否前往" + GameConfig2.idleSpots[BagScreen.guildList.getSelectedIndex()] + "？");
                            BagScreen.subState = 1;
                        } else if (status == 1) {
                            GameScreen.addTip("剩余挂机时间不足");
                        } else if (status == 2) {
                            GameScreen.addTip("副本中不能挂机");
                        } else if (status == 3) {
                            GameScreen.addTip("您的级别不够");
                        } else if (status == 4) {
                            GameScreen.addTip("虚弱状态暂不能挂机");
                        } else if (status == 5) {
                            GameScreen.addTip("未知错误");
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Idle time exchange. Success stores two shorts, fatigue into copyMapRank and
                    // minutes into idleMinutes, and shows both. Status 2 is the 12-hour cap
                    // message, and both text branches move to sub-state 1.
                    case 191: {
                        byte status = packet.readNextByte();
                        if (status == 0) {
                            GameScreen.copyMapRank = packet.readShort();
                            GameScreen.idleMinutes = packet.readShort();
                            BagScreen.setText("兑换完成，剩余挂机时间:" + GameScreen.idleMinutes + "分钟，剩余疲劳值:" + GameScreen.copyMapRank);
                            BagScreen.subState = 1;
                        } else if (status == 1) {
                            GameScreen.addTip("疲劳值不足");
                        } else if (status == 2) {
                            BagScreen.setText("剩余挂机时间不能超过12小时，请及时消耗掉挂机时间。");
                            BagScreen.subState = 1;
                        }
                        GameScreen.stopTimer();
                        break;
                    }
                    // Server error. One byte is dropped, the screen is refreshed and the timer
                    // stopped.
                    case 200: {
                        packet.readNextByte();
                        GameScreen.addTip("服务器异常错误");
                        BagScreen.refreshScreen();
                        GameScreen.stopTimer();
                        break;
                    }
                    default:
                        // Unknown commands are only logged; none of their body bytes are consumed.
                        System.out.println("can not handleMsg command = " + command);
                        break;
                }

                index++;
            }

            return result;
        } catch (Exception e) {
            // An exception ends the batch. result is returned as it stood, which is false only if
            // a map load came before the failure.
            e.printStackTrace();
            GameUtils.debugLog("主解析协议程异常");
        }
        return result;
    }
}
