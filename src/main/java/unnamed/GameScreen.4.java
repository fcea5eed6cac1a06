package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import net.ByteBuffer;
import net.HttpRequest;
import net.NetworkWorker;

public final class GameScreen extends GameView implements CommandListener, PlayerListener {

	// Login endpoint built from the configured host and port
	public static String GRAB_INIT_PLAYER = new StringBuffer()
			.append("http://").append(serverHost).append(":").append(serverPort).append("/l9/login").toString();

	public static PacketHandler dataStore       = new PacketHandler();
	public static Image         backgroundImage = null;
	public static byte          DEFAULT_HEALTH  = -1;
	// 1 = login through the SDK, otherwise with account and password
	public static byte          loginMode       = 0;
	public static boolean       connectPending  = false;
	// Countdown before the queued login is sent
	public static byte          heartbeatCounter = 0;
	public static int           loadPhase       = 0;
	public static int           menuCursor      = 0;
	public static int           currentState    = 0;
	public static int           accountCursor   = 0;
	// Input delay counter, set to 10 on screen changes and counted down every update
	public static byte          game_state_ex   = 0;
	public static byte          softKeyMode     = 0;
	public static int           namingCursor    = 0;
	// Screen to return to when the text page of phase 7 is left
	public static int           saveRecordId    = 0;
	public static TextInput     sailorAccTxt        = new TextInput("\u8bf7\u8f93\u5165\u5e10\u53f7(\u5b57\u6bcd\u4e0e\u6570\u5b57\u7ec4\u5408)", null, 0);
	public static TextInput     sailorPwdTxt        = new TextInput("\u8bf7\u8f93\u5165\u5bc6\u7801(1-12\u4f4d)", null, 0);
	public static TextInput     sailorConfirmPwdTxt = new TextInput("\u8f93\u5165\u786e\u8ba4\u5bc6\u7801(1-12\u4f4d)", null, 0);
	public static TextInput     accountTxt;
	public static TextInput     passwordTxt;
	public static TextInput     newPwdTxt;
	public static TextInput     confirmNewPwdTxt;
	public static TextInput     phoneTxt;
	public static TextInput     partnerAccTxt;
	public static TextInput     partnerPwdTxt;
	public static byte          partnerAccType;
	public static int           pendingValue;
	public static byte          pendingType;
	public static BagScreen     commonDialog;
	public static byte          confirmFlag;
	public static byte          stateFlag;

	private void updateState() {
		int nextPhase;

		// ── Input delay ─────────────────────────────────────────────────────
		game_state_ex--;
		if (game_state_ex < 0) {
			game_state_ex = 0;
		}

		// ── Phase transitions waiting on a key press ───────────────────────
		if (loadPhase == 18) {
			if (!GameView.isRightSoftPressed() && !GameView.hasTap()) return;
			nextPhase = 14;
			loadPhase = nextPhase;
			return;
		}
		if (loadPhase == 19) {
			if (!GameView.isRightSoftPressed() && !GameView.hasTap()) return;
			nextPhase = 14;
			loadPhase = nextPhase;
			return;
		}
		if (loadPhase == 14) {
			if (!GameView.isRightSoftPressed() && !GameView.hasTap()) return;
			nextPhase = 17;
			loadPhase = nextPhase;
			return;
		}
		if (loadPhase == 17) {
			if (!GameView.isRightSoftPressed() && !GameView.hasTap()) return;
			nextPhase = 15;
			loadPhase = nextPhase;
			return;
		}
		if (loadPhase == 15) {
			if (!GameView.isRightSoftPressed() && !GameView.hasTap()) return;
			loadPhase = 0;
			game_state_ex = 10;
			return;
		}

		// ── Phase 0: main menu ─────────────────────────────────────────────
		if (loadPhase == 0) {
			if (currentState == 0) {
				byte menuLen = (byte)GameConfig2.menuItems.length;
				if (GameView.isKeyPressed(2)) {
					if (menuCursor < menuLen - 2) {
						menuCursor = menuCursor + 2;
					}
				} else {
					if (GameView.isKeyPressed(1)) {
						if (menuCursor > 1) {
							menuCursor = menuCursor - 2;
						}
					} else {
						if (GameView.isKeyPressed(4)) {
							menuCursor = menuCursor - 1;
							if (menuCursor < 0) {
								menuCursor = 0;
							}
						} else {
							if (GameView.isKeyPressed(8)
									&& menuCursor < menuLen - 1) {
								menuCursor = menuCursor + 1;
							}
						}
					}
				}

				if (GameView.isLeftSoftPressed()) {
					if (menuCursor == 0) {
						loginWithUc();
						currentState = 3;

					} else if (menuCursor == 1) {
						loginWithUc();
						currentState = 3;

					} else if (menuCursor == 2) {
						setTextLines(
								"[C:00AEEF]\u79fb\u52a8&\u653b\u51fb[/C]:|"
										+ "\u3010\u6570\u5b57\u952e\u30112\u30014\u30016\u30018\u6216\u65b9\u5411\u952e\u63a7\u5236\u89d2\u8272\u79fb\u52a8\uff0c\u8fde\u7eed\u63092\u6b21\u540c\u4e00\u65b9\u5411\u6309\u952e\uff0c\u53ef\u5411\u8be5\u65b9\u5411\u51b2\u523a\u4e00\u6bb5\u8ddd\u79bb\u3002|"
										+ "\u30105\u952e\u3011\u6216\u3010\u786e\u8ba4\u3011\u8fdb\u884c\u653b\u51fb\u6216\u548cNPC\u8fdb\u884c\u5bf9\u8bdd\u3002|"
										+ "[C:00AEEF]\u5feb\u6377\u952e[/C]:|"
										+ "\u5728\u6280\u80fd\u754c\u9762\u9009\u62e9\u9700\u8981\u8bbe\u7f6e\u7684\u6280\u80fd\uff0c\u6309\u3010\u5de6\u8f6f\u952e\u3011\u6216\u3010\u786e\u8ba4\u3011\u6216\u30105\u952e\u3011\u6253\u5f00\u83dc\u5355\uff0c\u9009\u62e9\u3010\u5feb\u6377\u952e\u3011\uff0c\u5c06\u8be5\u6280\u80fd\u8bbe\u7f6e\u5230\u3010\u5feb\u6377\u952e\u30111\u30013\u30017\u30019\u3001*\u3001#\uff0c\u5373\u53ef\u3002|"
										+ "\u5728\u7269\u54c1\u680f\u9009\u62e9\u9700\u8981\u8bbe\u7f6e\u7684\u6062\u590d\u9053\u5177\uff0c\u6309\u3010\u5de6\u8f6f\u952e\u3011\u6216\u3010\u786e\u8ba4\u3011\u6216\u30105\u952e\u3011\u6253\u5f00\u83dc\u5355\uff0c\u9009\u62e9\u3010\u5feb\u6377\u952e\u3011\uff0c\u5c06\u8be5\u7269\u54c1\u8bbe\u7f6e\u5230\u3010\u5feb\u6377\u952e\u30111\u30013\u30017\u30019\u3001*\u3001#\uff0c\u5373\u53ef\u3002|"
										+ "[C:00AEEF]\u5feb\u63770\u952e[/C]:|"
										+ "\u5927\u5730\u56fe\u4e0b\uff0c\u6309\u30100\u952e\u3011\uff0c\u53ef\u5bf9\u5f53\u524d\u5730\u56fe\u4e0b\u7684\u73a9\u5bb6\u8fdb\u884c\u9009\u62e9\uff0c\u9009\u5b9a\u73a9\u5bb6\u540e\uff0c\u6309\u3010\u786e\u8ba4\u3011\u6216\u30105\u952e\u3011\u53ef\u5bf9\u8be5\u73a9\u5bb6\u8fdb\u884c\u67e5\u770b\uff0c\u804a\u5929\uff0c\u4ea4\u6613\uff0c\u52a0\u597d\u53cb\u548c\u7ec4\u961f\u7b49\u5feb\u6377\u64cd\u4f5c\u3002\u6309\u3010\u53f3\u8f6f\u952e\u3011\u53d6\u6d88\u5e76\u8fd4\u56de\u3002|"
										+ "[C:00AEEF]\u4efb\u52a1[/C]:|"
										+ "\u548c\u5934\u4e0a\u6709\u9ec4\u8272\u611f\u53f9\u53f7\u7684\u4eba\u7269\u5bf9\u8bdd\uff0c\u53ef\u4ee5\u9886\u53d6\u4efb\u52a1\uff0c\u5b8c\u6210\u4efb\u52a1\u5c06\u53ef\u4ee5\u83b7\u5f97\u4e30\u539a\u7684\u5956\u52b1\u3002|"
										+ "[C:00AEEF]\u5c5e\u6027[/C]:|"
										+ "\u89d2\u8272\u6bcf\u53471\u7ea7\u5c06\u83b7\u5f973\u70b9\u5c5e\u6027\u70b9\uff0c\u5206\u522b\u53ef\u4ee5\u52a0\u5230\u529b\u91cf\u3001\u654f\u6377\u3001\u667a\u6167\u3001\u4f53\u8d284\u4e2a\u5c5e\u6027\u4e0a\u3002|"
										+ "\u529b\u91cf\u5f71\u54cd\u7269\u7406\u653b\u51fb\uff1b|"
										+ "\u654f\u6377\u5f71\u54cd\u547d\u4e2d\u548c\u56de\u907f\uff1b|"
										+ "\u667a\u6167\u5f71\u54cd\u9b54\u6cd5\u4f24\u5bb3\uff0c\u9b54\u6cd5\u9632\u5fa1\u53caMP\u4e0a\u9650\uff1b|"
										+ "\u4f53\u8d28\u5f71\u54cd\u89d2\u8272HP\u4e0a\u9650\u53ca\u7269\u7406\u9632\u5fa1\u3002|"
										+ "\u66b4\u51fb\u7387\u4e0e\u4f24\u5bb3\u53ef\u4ee5\u901a\u8fc7\u88c5\u5907\u63d0\u5347\u3002|"
										+ "[C:00AEEF]\u953b\u9020&\u4fee\u7406[/C]:|"
										+ "\u5728\u5404\u4e2a\u57ce\u9547\u7684\u6b66\u5668\u5546\u4eba\u5904\u53ef\u4ee5\u5bf9\u6b66\u5668\u8fdb\u884c\u5f3a\u5316\uff0c\u4fee\u7406\u3002|"
										+ "[C:00AEEF]\u9f99\u4e4b\u5854\u6311\u6218[/C]:|"
										+ "\u3010\u5de6\u8f6f\u952e\u3011\u8fdb\u5165\u9f99\u4e4b\u6311\u6218\u9009\u62e9\u68a6\u5883\u4e4b\u5854\u3002|",
								224);
						loadPhase = 1;
						game_state_ex = 10;
						return;
					}
					if (menuCursor == 3) {
						setTextLines(
								GameConfig2.menuTexts[softKeyMode],
								224);
						loadPhase = 7;
						saveRecordId = 3;
						game_state_ex = 10;
						return;
					}
					if (menuCursor == 4) {
						setTextLines(
								"[C:00AEEF]\u6545\u4e8b\u80cc\u666f[/C]:|"
										+ "\u5e0c\u671b\u4e4b\u571f\uff0c\u4e00\u7247\u66fe\u7ecf\u88ab\u4f17\u795e\u6240\u7737\u987e\uff0c\u5bc4\u6258\u4e86\u65e0\u6570\u68a6\u60f3\u548c\u61a7\u61ac\u7684\u5927\u5730\uff0c"
										+ "\u56e0\u4e3a\u4eba\u4eec\u7684\u6b32\u671b\u548c\u8d2a\u5a6a\u6700\u7ec8\u6210\u4e3a\u4e86\u88ab\u4f17\u795e\u9057\u5f03\u7684\u4e16\u754c\u3002\u4ece\u5f02\u754c\u8fc1\u79fb\u8fc7\u6765\u7684\u6697\u4e4b\u65cf\u8d81\u673a\u5efa\u7acb\u4e86\u5f3a\u5927\u7684\u5e1d\u56fd\uff0c"
										+ "\u5f00\u59cb\u4e86\u8840\u8165\u4e0e\u6b8b\u5fcd\u7684\u7edf\u6cbb\uff0c\u5e0c\u671b\u4e4b\u571f\u8fdb\u5165\u4e86\u5386\u53f2\u4e2d\u6700\u9ed1\u6697\u7684\u65f6\u671f\u3002\u75be\u75c5\u4e0e\u6218\u4e71\u968f\u5904\u53ef\u89c1\uff0c"
										+ "\u7136\u800c\u66fe\u7ecf\u4f5c\u4e3a\u795e\u4f7f\u7684\u9f99\u65cf\u540e\u88d4\u4eec\uff0c\u7ee7\u627f\u4e86\u9f99\u4e4b\u8840\u7edf\u7684\u52c7\u58eb\u4eec\u4f9d\u7136\u5728\u9ed1\u6697\u4e2d\u4e3a\u4e86\u5fc3\u4e2d\u7684\u81ea\u7531\u4e0e\u5e0c\u671b\u800c\u6218\u6597\u7740\uff0c"
										+ "\u4e66\u5199\u51fa\u5c5e\u4e8e\u4ed6\u4eec\u7684\u65b0\u7eaa\u5143\u2014\u201c\u9f99\u4e16\u7eaa\u201d\u3002|"
										+ "\u5ba2\u670d\u7535\u8bdd:000-00000000|\u5ba2\u670dEMAIL:service@support.example||"
										+ "\u6e38\u620f\u7248\u672c\uff1a1.1.0",
								224);
						loadPhase = 3;
						game_state_ex = 10;
						return;
					}
					if (menuCursor == 5) {
						currentState = 1;
						commonDialog.setMessage("\u63d0\u793a",
								"\u786e\u8ba4\u9000\u51fa\u6e38\u620f\u5417\uff1f");
					}
				}
				return;
			}

			// currentState == 1 → exit-confirm dialog
			if (currentState == 1) {
				commonDialog.update2();
				if (BagScreen.getStep() == 0) {
					if (BagScreen.getSelectedIndex() == 0) {
						GameView.stop2();
					} else {
						currentState = 0;
					}
				}
				return;
			}

			// currentState == 2 → waiting
			if (currentState == 2) {
				return;
			}

			// currentState == 3 → countdown, then send the queued login
			if (currentState == 3) {
				if (!connectPending) {
					return;
				}
				heartbeatCounter--;
				if (heartbeatCounter <= 0) {
					if (loginMode == 1) {
						sendSidLogin(com.uc.gsdk.javame.api.a
								.a_2());
					} else {
						sendAccountLogin(
								accountTxt.getText(),
								passwordTxt.getText());
					}
					currentState = 0;
				}
				return;
			}
			return;
		}

		// ── Phase 1 / 3: scrolling text ───────────────────────────────────
		if (loadPhase == 1 || loadPhase == 3) {
			scrollText();
			if (GameView.isRightSoftPressed()) {
				loadPhase = 0;
				game_state_ex = 10;
			}
			return;
		}

		// ── Phase 2 ───────────────────────────────────────────────────────
		if (loadPhase == 2) {
			adjustVolume();
			if (GameView.isRightSoftPressed()) {
				loadPhase = 0;
				game_state_ex = 10;
			}
			return;
		}

		// ── Phase 5 / 16: dialog, back to the main menu when closed ───────
		if (loadPhase == 5 || loadPhase == 16) {
			commonDialog.update2();
			if (BagScreen.getStep() == 0) {
				loadPhase = 0;
			}
			return;
		}

		// ── Phase 7: text page cycled with left/right ──────────────────────
		if (loadPhase == 7) {
			if (GameView.isKeyPressed(4)) {
				// LEFT
				softKeyMode = (byte)(softKeyMode - 1);
				if (softKeyMode < 0) {
					softKeyMode = (byte)(GameConfig2.menuLabels.length - 1);
				}
				setTextLines(GameConfig2.menuTexts[softKeyMode], 224);
				return;
			}
			if (GameView.isKeyPressed(8)) {
				// RIGHT
				softKeyMode++;
				if (softKeyMode > GameConfig2.menuLabels.length - 1) {
					softKeyMode = 0;
				}
				setTextLines(GameConfig2.menuTexts[softKeyMode], 224);
				return;
			}
			if (!GameView.isLeftSoftPressed() && !GameView.isRightSoftPressed()) {
				scrollText();
				return;
			}
			// back-out: return to the screen that opened this page
			if (saveRecordId == 2) {
				loadPhase = 6;
				saveRecordId = 0;
			} else if (saveRecordId == 1) {
				loadPhase = 13;
				saveRecordId = 0;
			} else if (saveRecordId == 3) {
				loadPhase = 0;
				saveRecordId = 0;
			}
			saveOptions();
			game_state_ex = 10;
			return;
		}

		// ── Phase 8: account name + bound phone number form ───────────────
		if (loadPhase == 8) {
			if (currentState == 0) {
				if (GameView.isKeyPressed(2) && GameView.getPressedKeys() != 56) {
					accountCursor++;
					if (accountCursor > 2) {
						accountCursor = 2;
					}
				} else if (GameView.isKeyPressed(1) && GameView.getPressedKeys() != 50) {
					accountCursor--;
					if (accountCursor < 0) {
						accountCursor = 0;
					}
				} else if (GameView.isRightSoftPressed()) {
					loadPhase = 6;
					accountCursor = 0;
					game_state_ex = 10;
				} else if (GameView.isLeftSoftPressed()) {
					if (accountCursor == 2) {
						if (accountTxt.getText().trim().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else if (phoneTxt.getText().trim().equals(
								"")) {
							BagScreen.setText(
									"\u5df2\u7ed1\u5b9a\u624b\u673a\u53f7\u7801\u5fc5\u5199");
							currentState = 1;
						} else if (phoneTxt.getText().trim()
								.length() != 11) {
							BagScreen.setText(
									"\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7\u7801");
							currentState = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(GRAB_INIT_PLAYER);
							r.handler = dataStore;
							r.setPost(true);
							r.setPath("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(104);
							bb.writeString(accountTxt.getText().trim());
							bb.writeString(phoneTxt.getText().trim());
							new NetworkWorker(r).start();
						}
					}
				}

				if (accountCursor == 0) {
					accountTxt.update();
				} else if (accountCursor == 1) {
					phoneTxt.update();
				}
				return;
			}

			if (currentState == 1) {
				commonDialog.update2();
				if (BagScreen.getStep() == 0) {
					currentState = 0;
				}
				return;
			}

			if (currentState == 2) {
				return;
			}
			return;
		}

		// ── Phase 9: account service menu ──────────────────────────────────
		if (loadPhase == 9) {
			if (GameView.isKeyPressed(2)) {
				accountCursor++;
				if (accountCursor > 2) {
					accountCursor = 2;
				}
				return;
			}
			if (GameView.isKeyPressed(1)) {
				accountCursor--;
				if (accountCursor < 0) {
					accountCursor = 0;
				}
				return;
			}
			if (GameView.isLeftSoftPressed()) {
				if (accountCursor == 0) {
					loadPhase = 11;
					accountCursor = 0;
					game_state_ex = 10;
				} else if (accountCursor == 1) {
					loadPhase = 10;
					accountCursor = 0;
					game_state_ex = 10;
				} else if (accountCursor == 2) {
					loadPhase = 12;
					setTextLines("\u5982\u4f55\u4fee\u6539\u7ed1\u5b9a\u7684\u624b\u673a\u53f7\u7801\uff1a|"
									+ "\u8bf7\u60a8\u5c06\u60a8\u7684\u539f\u59cb\u5e10\u53f7\uff0c\u539f\u59cb\u5bc6\u7801\uff0c\u539f\u59cb\u7ed1\u5b9a\u7684\u624b\u673a\u53f7\u7801\uff0cEMAIL\u5230service@support.example|"
									+ "\u6211\u4eec\u7684\u5ba2\u670d\u4eba\u5458\u4f1a\u5c3d\u5feb\u4e0e\u60a8\u8054\u7cfb\u786e\u8ba4\u4fe1\u606f\u5e76\u8fdb\u884c\u5904\u7406\u3002",
							224);
					accountCursor = 0;
					game_state_ex = 10;
				}
			} else if (GameView.isRightSoftPressed()) {
				loadPhase = 6;
				accountCursor = 0;
				game_state_ex = 10;
			}
			return;
		}

		// ── Phase 10: account, password and phone number form ──────────────
		if (loadPhase == 10) {
			if (currentState == 0) {
				if (GameView.isKeyPressed(2) && GameView.getPressedKeys() != 56) {
					accountCursor++;
					if (accountCursor > 3) {
						accountCursor = 3;
					}
				} else if (GameView.isKeyPressed(1) && GameView.getPressedKeys() != 50) {
					accountCursor--;
					if (accountCursor < 0) {
						accountCursor = 0;
					}
				} else if (GameView.isRightSoftPressed()) {
					loadPhase = 9;
					accountCursor = 1;
					game_state_ex = 10;
				} else if (GameView.isLeftSoftPressed()) {
					if (accountCursor == 3) {
						if (accountTxt.getText().trim().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else if (passwordTxt.getText().trim().equals(
								"")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else if (phoneTxt.getText().trim().equals(
								"")) {
							BagScreen.setText(
									"\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else if (phoneTxt.getText().trim()
								.length() != 11) {
							BagScreen.setText(
									"\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7\u7801");
							currentState = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(GRAB_INIT_PLAYER);
							r.handler = dataStore;
							r.setPost(true);
							r.setPath("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(103);
							bb.writeString(accountTxt.getText().trim());
							bb.writeString(passwordTxt.getText().trim());
							bb.writeString(phoneTxt.getText().trim());
							new NetworkWorker(r).start();
						}
					}
				}

				if (accountCursor == 0) {
					accountTxt.update();
				} else if (accountCursor == 1) {
					passwordTxt.update();
				} else if (accountCursor == 2) {
					phoneTxt.update();
				}
				return;
			}

			if (currentState == 1) {
				commonDialog.update2();
				if (BagScreen.getStep() == 0) {
					currentState = 0;
				}
				return;
			}

			if (currentState == 2) {
				return;
			}
			return;
		}

		// ── Phase 11: change-password form ─────────────────────────────────
		if (loadPhase == 11) {
			if (currentState == 0) {
				if (GameView.isKeyPressed(2) && GameView.getPressedKeys() != 56) {
					accountCursor++;
					if (accountCursor > 4) {
						accountCursor = 4;
					}
				} else if (GameView.isKeyPressed(1) && GameView.getPressedKeys() != 50) {
					accountCursor--;
					if (accountCursor < 0) {
						accountCursor = 0;
					}
				} else if (GameView.isRightSoftPressed()) {
					loadPhase = 9;
					accountCursor = 0;
					game_state_ex = 10;
				} else if (GameView.isLeftSoftPressed()) {
					if (accountCursor == 4) {
						if (accountTxt.getText().trim().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else if (passwordTxt.getText().trim().equals(
								"")
								|| newPwdTxt.getText().trim()
										.equals("")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else if (!newPwdTxt.getText().trim()
								.equals(
										confirmNewPwdTxt
												.getText().trim())) {
							BagScreen.setText(
									"\u786e\u8ba4\u5bc6\u7801\u4e0e\u5bc6\u7801\u4e0d\u7edf\u4e00");
							currentState = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(GRAB_INIT_PLAYER);
							r.handler = dataStore;
							r.setPost(true);
							r.setPath("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(102);
							bb.writeString(accountTxt.getText().trim());
							bb.writeString(passwordTxt.getText().trim());
							bb.writeString(newPwdTxt.getText().trim());
							new NetworkWorker(r).start();
						}
					}
				}

				if (accountCursor == 0) {
					accountTxt.update();
				} else if (accountCursor == 1) {
					passwordTxt.update();
				} else if (accountCursor == 2) {
					newPwdTxt.update();
				} else if (accountCursor == 3) {
					confirmNewPwdTxt.update();
				}
				return;
			}

			if (currentState == 1) {
				commonDialog.update2();
				if (BagScreen.getStep() == 0) {
					currentState = 0;
				}
				return;
			}

			if (currentState == 2) {
				return;
			}
			return;
		}

		// ── Phase 12: change-phone instructions ────────────────────────────
		if (loadPhase == 12) {
			scrollText();
			if (GameView.isLeftSoftPressed() || GameView.isRightSoftPressed()) {
				loadPhase = 9;
				accountCursor = 2;
				game_state_ex = 10;
			}
			return;
		}

		// ── Phase 6: login form ────────────────────────────────────────────
		if (loadPhase == 6) {
			if (currentState == 0) {
				if (namingCursor == 0) {
					accountTxt.update();
				} else if (namingCursor == 1) {
					passwordTxt.update();
				}
				if (GameView.isLeftSoftPressed()) {
					if (namingCursor == 2) {
						if (accountTxt.getText().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else if (passwordTxt.getText().equals("")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(GRAB_INIT_PLAYER);
							r.handler = dataStore;
							r.setPost(true);
							r.setPath("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(101);
							bb.writeString(accountTxt.getText());
							bb.writeString(passwordTxt.getText());
							bb.writeInt(readUnionId());
							String tmpPlatKey = System
									.getProperty(
											"microedition.platform");
							if (null == tmpPlatKey
									|| tmpPlatKey.equals("")) {
								tmpPlatKey = "null";
							} else if (tmpPlatKey.length() > 10) {
								tmpPlatKey = tmpPlatKey.substring(0,
										10);
							}
							bb.writeString(tmpPlatKey);
							bb.writeShort(10);
							bb.writeByte(0);
							new NetworkWorker(r).start();
							saveOptions();
						}
					} else if (namingCursor == 3) {
						loadPhase = 7;
						setTextLines(
								GameConfig2.menuTexts[softKeyMode],
								224);
						saveRecordId = 2;
						game_state_ex = 10;
					} else if (namingCursor == 4) {
						loadPhase = 8;
						accountCursor = 0;
						game_state_ex = 10;
					} else if (namingCursor == 5) {
						loadPhase = 9;
						accountCursor = 0;
						game_state_ex = 10;
					}
				} else if (GameView.isRightSoftPressed()) {
					loadPhase = 0;
					namingCursor = 0;
					game_state_ex = 10;
				}

				if (GameView.isKeyPressed(2) && GameView.getPressedKeys() != 56) {
					namingCursor++;
					if (namingCursor > 5) {
						namingCursor = 5;
					}
					return;
				}
				if (GameView.isKeyPressed(1) && GameView.getPressedKeys() != 50) {
					namingCursor--;
					if (namingCursor < 0) {
						namingCursor = 0;
					}
				}
				return;
			}

			if (currentState == 1) {
				commonDialog.update2();
				if (BagScreen.getStep() == 0) {
					currentState = 0;
				}
				return;
			}

			// currentState == 2 → partner account login
			if (currentState == 2) {
				if (namingCursor == 0) {
					if (GameView.isKeyPressed(4)) {
						partnerAccType = (byte)(1 - partnerAccType);
					} else if (GameView.isKeyPressed(8)) {
						partnerAccType = (byte)(1 - partnerAccType);
					}
				} else if (namingCursor == 1) {
					partnerAccTxt.update();
				} else if (namingCursor == 2) {
					partnerPwdTxt.update();
				}
				if (GameView.isLeftSoftPressed()) {
					if (namingCursor == 3) {
						if (partnerAccTxt.getText().equals("")) {
							BagScreen.setText(
									"\u4e50\u4e50\u53f7\u6216\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else if (partnerPwdTxt.getText().equals("")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(GRAB_INIT_PLAYER);
							r.handler = dataStore;
							r.setPost(true);
							r.setPath("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(106);
							bb.writeByte(partnerAccType);
							bb.writeString(partnerAccTxt.getText());
							bb.writeString(partnerPwdTxt.getText());
							bb.writeInt(readUnionId());
							String tmpPlatKey = System
									.getProperty(
											"microedition.platform");
							if (null == tmpPlatKey
									|| tmpPlatKey.equals("")) {
								tmpPlatKey = "null";
							} else if (tmpPlatKey.length() > 10) {
								tmpPlatKey = tmpPlatKey.substring(0,
										10);
							}
							bb.writeString(tmpPlatKey);
							bb.writeShort(10);
							bb.writeByte(0);
							new NetworkWorker(r).start();
							saveOptions();
						}
					}
				} else if (GameView.isRightSoftPressed()) {
					loadPhase = 6;
					namingCursor = 0;
					currentState = 0;
					game_state_ex = 10;
					namingCursor = !accountTxt.getText().equals("") ? 2 : 0;
				}
				if (GameView.isKeyPressed(2) && GameView.getPressedKeys() != 56) {
					namingCursor++;
					if (namingCursor > 3) {
						namingCursor = 3;
					}
					return;
				}
				if (GameView.isKeyPressed(1) && GameView.getPressedKeys() != 50) {
					namingCursor--;
					if (namingCursor < 0) {
						namingCursor = 0;
					}
					return;
				}
			}
			return;
		}

		// ── Phase 13: register form ────────────────────────────────────────
		if (loadPhase == 13) {
			if (currentState == 0) {
				if (GameView.isKeyPressed(2) && GameView.getPressedKeys() != 56) {
					if (namingCursor < 3) {
						namingCursor++;
					}
				} else if (GameView.isKeyPressed(1) && GameView.getPressedKeys() != 50) {
					namingCursor--;
					if (namingCursor < 0) {
						namingCursor = 0;
					} else if (namingCursor > 2) {
						namingCursor = 2;
					}
				} else if (GameView.isKeyPressed(4)) {
					if (namingCursor > 3) {
						namingCursor = 3;
					}
				} else if (GameView.isKeyPressed(8)) {
					if (namingCursor == 3) {
						namingCursor = 4;
					}
				} else if (GameView.isLeftSoftPressed()) {
					if (namingCursor == 3) {
						String account = sailorAccTxt.getText().trim();
						String password = sailorPwdTxt.getText().trim();
						if (!password.equals(sailorConfirmPwdTxt.getText().trim())) {
							BagScreen.setText(
									"\u786e\u8ba4\u5bc6\u7801\u4e0e\u5bc6\u7801\u4e0d\u7edf\u4e00");
							currentState = 1;
							return;
						}
						if (sailorAccTxt.getText().trim().equals("")) {
							BagScreen.setText(
									"\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else if (sailorPwdTxt.getText().trim().equals(
								"")) {
							BagScreen.setText(
									"\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
							currentState = 1;
						} else {
							HttpRequest r;
							startTimer();
							r = new HttpRequest(GRAB_INIT_PLAYER);
							r.handler = dataStore;
							r.setPost(true);
							r.setPath("game/http");
							r.setSecure(1 == softKeyMode ? true : false);
							ByteBuffer bb = r.getBody();
							bb.writeByte(100);
							bb.writeInt(readUnionId());
							String tmpPlatKey = System
									.getProperty(
											"microedition.platform");
							if (null == tmpPlatKey
									|| tmpPlatKey.equals("")) {
								tmpPlatKey = "null";
							} else if (tmpPlatKey.length() > 10) {
								tmpPlatKey = tmpPlatKey.substring(0,
										10);
							}
							bb.writeString(tmpPlatKey);
							bb.writeShort(10);
							bb.writeByte(0);
							bb.writeByte(1);
							bb.writeString(account);
							bb.writeString(password);
							new NetworkWorker(r).start();
						}
					} else if (namingCursor == 4) {
						loadPhase = 7;
						setTextLines(
								GameConfig2.menuTexts[softKeyMode],
								224);
						saveRecordId = 1;
						game_state_ex = 10;
					}
				} else if (GameView.isRightSoftPressed()) {
					loadPhase = 0;
					currentState = 0;
					game_state_ex = 10;
				}

				if (namingCursor == 0) {
					sailorAccTxt.update();
					return;
				}
				if (namingCursor == 1) {
					sailorPwdTxt.update();
					return;
				}
				if (namingCursor == 2) {
					sailorConfirmPwdTxt.update();
					return;
				}
				return;
			}

			if (currentState == 1) {
				commonDialog.update2();
				if (BagScreen.getStep() == 0) {
					currentState = 0;
				}
				return;
			}

			if (currentState == 2) {
				return;
			}
			return;
		}

		// ── Otherwise → no-op ──────────────────────────────────────────────
	}
}
