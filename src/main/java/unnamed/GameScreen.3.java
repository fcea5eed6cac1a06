package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import net.ByteBuffer;
import net.Connection;
import net.HttpRequest;
import net.NetworkWorker;

// Loading screens, UC SDK setup, the login and recharge flows, and the builders for login requests.
public final class GameScreen extends GameView implements CommandListener, PlayerListener {

  public static String loginUrl = "http://" + serverHost + ":" + serverPort + "/l9/login";
  public static Connection connection = new Connection(null);
  public static PacketReceiver dataStore = new PacketReceiver();
  public static Image[] images = new Image[120];
  public static Image[] images2 = new Image[40];
  public static int loadTimer = 0;
  public static byte hudMode = 0;
  public static byte pendingAction2 = -1;
  public static byte loadState = 0;
  public static com.uc.gsdk.javame.api.a hostConnection = null;
  public static boolean isLoggedIn = false;
  public static byte loginMode = 0;
  public static boolean connecting = false;
  public static byte actionCode = 0;
  public static com.uc.gsdk.javame.api.d audioPlayer = null;
  private static int displayMode = 2;
  public static int loadPhase = 0;
  public static int selectedIndex = 0;
  public static int overlayMode = 0;
  public static int elapsedTicks = 0;
  public static byte frameDelay = 0;
  public static String[][] actors = (String[][]) null;
  public static int animFrame = 0;
  public static byte secureFlag = 0;
  public static int currentScene = 0;
  public static TextInput accountPrompt = new TextInput("请输入帐号(字母与数字组合)", null, 0);
  public static TextInput accountField;
  public static TextInput accountPasswordField;
  public static String channelId;
  public static byte menuIndex;
  public static int selectionIndex;
  public static byte subMenuIndex;
  public static BagScreen dialog;
  public static byte autoBattle;
  public static byte promptState;
  public static byte confirmState;
  public static byte noticeState;
  public static byte tabIndex;
  public static byte pageIndex;
  public static byte itemIndex;
  public static int scrollX;
  public static int scrollY;
  public static int scrollMax;
  public static int battleState;

  private static void paintSplash(Graphics graphics) {
    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    if (loadState == 0) {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if (images[0] != null) {
        graphics.drawImage(images[0], GameConfig.screenWidth - images[0].getWidth() >> 1, GameConfig.screenHeight - images[0].getHeight() >> 1, 20);
      }
    } else if (loadState == 1) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.setColor(0xffffff);
      graphics.drawString(GameConfig2.labels[0], GameConfig.screenWidth >> 1, GameConfig.screenHeight - GameUtils.fontHeight >> 1, 17);
      if (GameView.keysNormal) {
        graphics.drawString(GameConfig2.menuLabels[4], 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
        graphics.drawString(GameConfig2.menuLabels[5], GameConfig.screenWidth - GameUtils.cjkCharWidth - 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
      } else {
        graphics.drawString(GameConfig2.menuLabels[5], 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
        graphics.drawString(GameConfig2.menuLabels[4], GameConfig.screenWidth - GameUtils.cjkCharWidth - 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
      }
      drawSoftKeys(graphics, 4, 5, true);
    }
  }

  private static void resetImageCache() {
    loadTimer = 8;
    for (int i = 0; i < images2.length; i++) {
      images2[i] = null;
    }

  }

  private void updateStage() {
    loadTimer++;
    switch (loadTimer) {
      case 10:
        if (dialog == null) {
          dialog = new BagScreen(this);
        }
        loadTimer += 9;
        return;

      case 20:
        Unit units[] = new Unit[SceneManager.SIZE_BLOCK];
        for (int i = 0; i < SceneManager.SIZE_BLOCK; i++) {
          units[i] = new Unit();
        }

        SceneManager.initScene(GameConfig2.sceneNames, units);
        clearHandyTools();
        initPlayer();
        SceneManager.setCameraTarget(SceneManager.playerObject, -1, -1, true);
        loadTimer += 9;
        return;

      case 30:
        loadTimer += 9;
        return;

      case 40:
        setSoundFiles(GameConfig2.soundFiles);
        loadTimer += 9;
        return;

      case 50:
        initUcSdk();
        setPendingAction((byte) 2);
        break;
    }
  }

  private static void paintLoading(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    int centerY = GameConfig.screenHeight >> 1;
    graphics.setColor(0xffffff);
    graphics.drawString("\u8F7D\u5165\u4E2D...", GameConfig.screenWidth >> 1, centerY - (GameUtils.gap + GameUtils.fontHeight), 17);
    int barWidth = GameUtils.font.stringWidth("\u8F7D\u5165\u4E2D...") + 30;
    int step = barWidth / 50;
    int filled = loadTimer * step;
    int barX = (GameConfig.screenWidth - barWidth >> 1) + (barWidth % 50 >> 1);
    graphics.setColor(0xffffff);
    graphics.drawRect(barX, centerY, 50 * step, 3);
    graphics.fillRect(barX, centerY, filled, 3);
    graphics.drawRect(barX - 15, centerY - 30, 50 * step + 30, 40);
    drawSoftKeys(graphics, -1, -1, GameConfig2.cellStyle);
  }

  private void initUcSdk() {
    displayMode = 2;
    try {
      String label = midlet.getAppProperty("ucchannel");
      if ((label != null) && (!label.equals(""))) {
        displayMode = Integer.parseInt(label);
      }
    } catch (Exception e) {
      displayMode = 2;
    }
    hostConnection = com.uc.gsdk.javame.api.a.a();
    hostConnection.b = 101;
    hostConnection.a_2 = 65032;
    hostConnection.d = 1108;
    hostConnection.c = displayMode;
    hostConnection.a_3 = false;
    hostConnection.e = -1;
    hostConnection.a = midlet;
    hostConnection.a_4 = this;
    hostConnection.a(new com.uc.gsdk.javame.api.g() {

        public final void a(com.uc.gsdk.javame.api.e event) {
          if (!event.a_2) {
            showMessage(0, "UC版本初始化失败:" + event.a_4);
            return;
          }
          showMessage(0, "UC版本初始化成功");
          isLoggedIn = true;
        }
    });
    addTip("UC版本初始化中");
  }

  private void loginWithUc() {
    if (!isLoggedIn) {
      showMessage(0, "UC版本正在初始化，请稍候再登陆");
      return;
    }
    connecting = false;
    setTimerEnabled(false);
    loginMode = 1;
    com.uc.gsdk.javame.api.a.a();
    com.uc.gsdk.javame.api.a.a(new com.uc.gsdk.javame.api.g() {

      public final void a(com.uc.gsdk.javame.api.e event) {
        if (event.a_2) {
          String msg = "登录成功!";
          GameUtils.debugLog("登录成功!");
          if (loginMode == 1) {
            connecting = true;
            actionCode = 30;
          }
          return;
        }
        if (event.b) {
          GameUtils.debugLog("evt.sdkExited");
          stopTimer();
        }
        String msg1 = event.a_4;
        GameUtils.debugLog(msg1);
      }

    }, true, new com.uc.gsdk.javame.api.c() {

      public final void a(String sid, String pwd, com.uc.gsdk.javame.api.d statuscallback) {
        GameUtils.debugLog("name=" + sid);
        GameUtils.debugLog("loginListener9game==gameLoginListener" + (audioPlayer == statuscallback));
        audioPlayer = statuscallback;
        loginMode = 0;
        connecting = true;
        accountField.setText(sid);
        accountPasswordField.setText(pwd);
      }

    });
  }

  private static void sendSidLogin(String sid) {
    GameUtils.debugLog("发送SID登陆消息");
    HttpRequest request = new HttpRequest(loginUrl);
    request.dataHandler = dataStore;
    request.setKeepAlive(true);
    request.setEndpoint("game/http");
    request.setSecure(secureFlag == 1);
    ByteBuffer b = request.getRequestBuffer();
    b.writeByte(107);
    b.writeByte(loginMode);
    b.writeString(sid);
    String platform = String.valueOf(displayMode);
    b.writeString(platform);
    b.writeInt(readUnionId());
    platform = System.getProperty("microedition.platform");
    if ((platform == null) || (platform.equals(""))) {
      platform = "null";
    } else if (platform.length() > 10) {
      platform = platform.substring(0, 10);
    }
    b.writeString(platform);
    b.writeShort(10);
    b.writeByte(0);
    NetworkWorker worker = new NetworkWorker(request);
    worker.start();
  }

  private static void sendAccountLogin(String account, String password) {
    GameUtils.debugLog("发送用户名密码登陆消息");
    HttpRequest request = new HttpRequest(loginUrl);
    request.dataHandler = dataStore;
    request.setKeepAlive(true);
    request.setEndpoint("game/http");
    request.setSecure(secureFlag == 1);
    ByteBuffer b = request.getRequestBuffer();
    b.writeByte(107);
    b.writeByte(loginMode);
    b.writeString(account);
    b.writeString(password);
    b.writeInt(readUnionId());
    String platform = System.getProperty("microedition.platform");
    if ((platform == null) || (platform.equals(""))) {
      platform = "null";
    } else if (platform.length() > 10) {
      platform = platform.substring(0, 10);
    }
    b.writeString(platform);
    b.writeShort(10);
    b.writeByte(0);
    NetworkWorker worker = new NetworkWorker(request);
    worker.start();
  }

  public static void recharge() {
    com.uc.gsdk.javame.api.a gamesdk = com.uc.gsdk.javame.api.a.a();
    gamesdk.d = 1108;
    com.uc.gsdk.javame.api.b params = new com.uc.gsdk.javame.api.b();
    // order id: "0-<player uid>-<channel>", or "0-0-<channel>" before a player exists
    params.a_2 = SceneManager.playerObject.uid >= 0 ? "0-" + SceneManager.playerObject.uid + "-" + channelId : "0-0-" + (channelId == null ? "sky01" : channelId);
    com.uc.gsdk.javame.api.a.a();
    com.uc.gsdk.javame.api.a.a(new com.uc.gsdk.javame.api.g() {

      public final void a(com.uc.gsdk.javame.api.e event) {
        if (event.b) {
          stopTimer();
          return;
        }
        String str = null;
        try {
          if (event.a_2) {
            str = "您的充值已提交";
            addTip(str);
          } else {
            str = "充值失败处理";
            GameUtils.debugLog(str);
          }
        } catch (Exception exception) {
          str = "异常处理逻辑";
          GameUtils.debugLog(str);
        }
        stopTimer();
      }

    }, params);
  }

  private static void loadResources() {
    if ((connection != null) && (connection.isConnected())) {
      connection.shutdown();
    }
    loadPhase = 18;
    selectedIndex = 0;
    overlayMode = 0;
    elapsedTicks = 0;
    currentScene = 0;
    animFrame = 0;
    frameDelay = 10;
    actors = (String[][]) null;
    try {
      images[11] = ResourceLoader.loadImage("soft_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[19] = ResourceLoader.loadImage("logo" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[25] = ResourceLoader.loadImage("op0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[26] = ResourceLoader.loadImage("op1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[27] = ResourceLoader.loadImage("op2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[28] = ResourceLoader.loadImage("op3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[29] = ResourceLoader.loadImage("op4" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[30] = ResourceLoader.loadImage("op5" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[0] = ResourceLoader.loadImage("menu_bg" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[5] = ResourceLoader.loadImage("foreword" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[6] = ResourceLoader.loadImage("foreword_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[7] = ResourceLoader.loadImage("foreword_2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[8] = ResourceLoader.loadImage("foreword_3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[4] = ResourceLoader.loadImage("menu_string" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[1] = ResourceLoader.loadImage("copyright" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[9] = ResourceLoader.loadImage("menu_ui_frame_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[10] = ResourceLoader.loadImage("menu_ui_frame_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[11] = ResourceLoader.loadImage("menu_ui_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[24] = ResourceLoader.loadImage("menu_ui_0_0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[12] = ResourceLoader.loadImage("menu_ui_1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[13] = ResourceLoader.loadImage("menu_ui_word0" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[14] = ResourceLoader.loadImage("menu_ui_word1" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[15] = ResourceLoader.loadImage("menu_ui_word2" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[16] = ResourceLoader.loadImage("menu_ui_word3" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[17] = ResourceLoader.loadImage("menu_ui_word4" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[18] = ResourceLoader.loadImage("menu_ui_word5" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[31] = ResourceLoader.loadImage("menu_ui_word6" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[32] = ResourceLoader.loadImage("menu_ui_word7" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
      images2[33] = ResourceLoader.loadImage("dcnlogin" + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    playSound(0, true);
    tickAll();
    resetAllSlots();
    battleState = -1;
    images[5] = null;
    selectionIndex = 0;
    SceneManager.resetObjects();
    SceneManager.playerObject.reset();
    initPlayer();
    autoBattle = 0;
  }

  private static void releaseResources() {
    System.gc();
    animFrame = 0;
    loadPhase = 6;
    overlayMode = 0;
    frameDelay = 10;
    currentScene = 2;
    if (actors != null) {
      for (int i = 0; i < actors.length; i++) {
        actors[i] = null;
      }

      actors = (String[][]) null;
    }
    images2[26] = null;
    images2[27] = null;
    images2[28] = null;
    images2[29] = null;
    images2[30] = null;
  }
}
