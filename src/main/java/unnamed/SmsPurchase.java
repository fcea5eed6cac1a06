/*
 * Runs a premium-SMS purchase flow as a small state machine held in static fields. A caller picks
 * a product index through beginPurchase, which works out how many billing messages are needed,
 * builds the prompt text and enters the confirm state. update is then called once per tick: it
 * reads the soft keys, sends messages through GameUtils.sendSms and moves sendState between
 * confirm, sending, waiting, done, failed and continue. draw renders the screen for whatever state
 * update left behind. The text shown is handed to GameScreen, which wraps, scrolls and draws it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * All state is static and shared, so only one purchase can be in progress at a time. update and
 * draw must run on the same thread, because neither method guards the fields it reads.
 */
public final class SmsPurchase {
    // 计费短信设置
    public static String portNumber = "12345678";        // 计费短信的接收号码
    public static String productCode = "PRODUCT_CODE";   // 计费短信内容
    /**
     * Used as the divisor when turning a product cost into a message count, both here and in the
     * static initializer of productDescriptions. A value of zero would throw ArithmeticException
     * while the class is being initialized.
     */
    public static byte smsPrice = 2;                     // 每条短信价格（元）
    public static boolean trialMode = false;             // 为真且未超时时，改为向第二号码发送命令代码并等待
    public static String secondaryPortNumber = "1234567890"; // 命令代码的接收号码
    public static String commandCode = "COMMAND_CODE";   // 命令代码
    public static String extraParam = "";                // 附加在提示文字之后的内容

    // 为真且每条1元时，首条计费短信前先另发一条命令代码（带"-2"）
    public static boolean followUpEnabled = false;

    // 状态
    public static boolean timedOut = false;              // 等待状态超时标记
    /**
     * Transitions: 0 goes to 1 on the left soft key or to -1 on the right. 1 goes to 2, 3, 4 or 5
     * depending on the send result. 2 returns to 0 through beginPurchase after the timeout. 4 and
     * 5 go back to 1 on the left key or to -1 on the right. 3 goes to -1 on either key.
     */
    public static int sendState = -1;                    // 发送状态: -1=空闲, 0=确认提示, 1=发送中, 2=等待, 3=完成, 4=发送失败, 5=继续发送提示
    /**
     * update increments this on every call, and every state change resets it to 0. The sending and
     * waiting states use it as their only delay.
     */
    public static int stateTicks = 0;                    // 状态定时器
    public static int selectedIndex = -1;                // 选中索引

    /**
     * Counts successful billing messages across all purchases. It is a byte, so it wraps to
     * negative after 127 increments.
     */
    public static byte totalSent = 0;                    // 总发送短信条数
    /**
     * One counter shared by every product index. It is cleared only when a purchase is completed,
     * so progress from a cancelled attempt carries into the next beginPurchase call, whichever
     * index that call uses.
     */
    public static byte sentCount = 0;                    // 当前计费点已发送条数
    public static byte requiredCount = 1;                // 当前计费点需发送条数

    // 产品消费金额配置
    public static final byte[] productCosts = new byte[]{ (byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,
        (byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,
        (byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,
        (byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,
        (byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02,(byte)0x02 };

    // 产品信息字符串集合
    public static final String[] productDescriptions = new String[]{ new StringBuffer().append("想让自己的技能树无比强大吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，就可增加5点技能点给您自由分配，同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻获得超大的武器包裹么?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，扩大成可以容纳30件装备的装备包裹(本功能只需开通一次,永久生效,包括重新开始游戏)，同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻获得超大的道具包裹么?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，扩大成可以容纳30个道具的道具包裹(本功能只需开通一次,永久生效,包括重新开始游戏)，同时每获取一次大礼包都将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物），游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("锻造好武器，购买道具，需要足够的金钱！仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，就可获得30000金币，同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想尝试其他属性分配方式带来的巨大变化么？仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，就可将属性点全部重制并分配给您想升的属性，同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想更快的让自己提高等级吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，就可永久将人物获得经验提升3倍。此功能可开通3次，上限为9倍经验，(本功能只需开通一次,永久生效,包括重新开始游戏)，同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("英雄岂能如此倒下?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立即原地复活且不扣任何经验，同时在复活后满血满蓝，并能将周围敌人全部秒杀，同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想在关键时刻保存游戏进度吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，可永久开启即时存储功能，可随时随地进行存储(本功能只需开通一次,永久生效,包括重新开始游戏)，同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想进入幽冥城刷高级装备吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，可永久开启幽冥城，(本功能只需开通一次,永久生效,包括重新开始游戏)，同时开通幽冥城将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品装备吗？仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有它（请注意装备包裹是否已满，如果满了装备将被丢在地上），同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品装备吗？仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有它（请注意装备包裹是否已满，如果满了装备将被丢在地上），同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品装备吗？仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有它（请注意装备包裹是否已满，如果满了装备将被丢在地上），同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品装备吗？仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有它（请注意装备包裹是否已满，如果满了装备将被丢在地上），同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品装备吗？仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有它（请注意装备包裹是否已满，如果满了装备将被丢在地上），同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想立刻拥有该极品结晶吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻拥有在游戏中无法获得的极品卡片！（请注意道具包裹是否已满，如果满了道具将被丢在地上）同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("立刻开启英雄的旅程。仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，立刻激活游戏并开始英雄的旅程，同时将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString(),
        new StringBuffer().append("想进入幽冥城刷高级装备吗?仅需支付信息费").append(productCosts[0]).append("元，发送").append(productCosts[0] / smsPrice).append("条短信，").append(smsPrice).append("元/条(不含通信费)，可永久开启幽冥城，(本功能只需开通一次,永久生效,包括重新开始游戏)，同时开通幽冥城将赠送您4张游戏点券（点券可在圣鲁卡村道具商人处兑换宝物）游戏问题请咨询电话 000-00000000").toString() };

    // 成功反馈消息
    public static final String[] successMessages = new String[]{ new StringBuffer().append("恭喜您，已增加5个技能点，可以在技能菜单中进行升级。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得超大的武器包裹。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得超大的道具包裹。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，获得了30000金币。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，您可以在菜单中的状态里重新分配您的属性点。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已永久将人物获得的经验提升了3倍。同时进行了即时存储进度，继续游戏和开始新游戏都将保留经验倍数").toString(),
        new StringBuffer().append("恭喜您，您将立刻原地复活，复活后满血满蓝，不掉经验").toString(),
        new StringBuffer().append("恭喜您，永久开启了即时存储功能。以后可以方便的在菜单中选择即时存储来进行存储").toString(),
        new StringBuffer().append("恭喜您，永久开启了幽冥城地图，继续游戏或者新游戏都将开通").toString(),
        new StringBuffer().append("恭喜您，已获得该装备，请在装备菜单内装备。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该装备，请在装备菜单内装备。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该装备，请在装备菜单内装备。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该装备，请在装备菜单内装备。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该装备，请在装备菜单内装备。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已获得该结晶，可在道具菜单内进行合成。同时存储了进度").toString(),
        new StringBuffer().append("恭喜您，已激活了本游戏，祝您游戏愉快").toString(),
        new StringBuffer().append("恭喜您，永久开启了幽冥城地图，继续游戏或者新游戏都将开通").toString() };

    // 显示购买提示
    private static void beginPurchase(int productIndex) {
        // Stored first so that update and the early-success branch below can look up the product
        // text later.
        selectedIndex = productIndex;
        String promptText = "";

        // The billing prompt is built when trial mode is off, or after the wait in state 2 has
        // timed out. Otherwise the else branch leaves the prompt empty.
        if ((!trialMode) || timedOut) {
            // Integer division gives the message count. For example, a cost of 2 at a price of 2
            // gives 1. A price of 3 would give 0, which the clamp below raises to 1, so at least
            // one message is always required.
            requiredCount = (byte)(productCosts[productIndex] / smsPrice);
            if (requiredCount < 1) {
                requiredCount = (byte)1;
            }
            String baseMsg = productDescriptions[productIndex];
            // A "|" separates the product text from extraParam inside the string passed to
            // setTextLines.
            promptText = new StringBuffer().append(baseMsg).append("|").append(extraParam).toString();
            // Handles messages already counted before this prompt, for example after choosing
            // "continue" and then cancelling.
            if (sentCount > 0) {
                // If the earlier messages already cover the requirement, no message is sent. The
                // flow jumps straight to the done state, and the counter is cleared so the next
                // purchase starts from zero.
                if (sentCount >= requiredCount) {
                    String successMsg = GameScreen.getStringAt(selectedIndex);
                    GameScreen.setTextLines(new StringBuffer().append("您已发送过了").append(sentCount).append("条扣费短信，本扣费点已满足扣费要求，").append(successMsg).toString(), GameConfig.screenWidth - 10);
                    sendState = 3;
                    stateTicks = 0;
                    selectedIndex = -1;
                    sentCount = (byte)0;
                    return;
                }
                // The progress note is added only for multi-message products. For example, with
                // requiredCount 3 and sentCount 1, it says 2 more are needed and that the next one
                // is number 2.
                if (requiredCount > 1) {
                    promptText = new StringBuffer().append(promptText).append("(您已发送过了").append(sentCount).append("条扣费短信，还需发送").append(requiredCount - sentCount).append("条就可开通此功能，请点击确认继续发送第").append(sentCount + 1).append("条)").toString();
                }
            }
            // This fixed note is appended whenever the flag is set, regardless of requiredCount.
            // It pairs with the extra command-code message sent in update.
            if (followUpEnabled) {
                promptText = new StringBuffer().append(promptText).append("(您已经发送").append(sentCount).append("条短信，还需发送3条短信，第一条免费短信是用来接收免费游戏信息。)").toString();
            }
        } else {
            // In trial mode before the timeout, the confirm screen is empty. Confirming then leads
            // to the command-code branch of the sending state, not to billing.
            promptText = "";
        }

        // Wraps to screenWidth - 10, the same inner width that draw gives to drawTextBox.
        GameScreen.setTextLines(promptText, GameConfig.screenWidth - 10);
        // Every path that does not exit early ends in the confirm state with a fresh tick count.
        sendState = 0;
        stateTicks = 0;
    }

    // 逻辑更新
    public static void update() {
        stateTicks++;
        // Confirm state: the left key starts sending and the right key abandons the purchase. The
        // text scrolls on every tick while the prompt is shown.
        if (sendState == 0) {
            // 确认提示状态：处理按键
            if (Input.isLeftSoftPressed()) {
                sendState = 1;
                stateTicks = 0;
            } else if (Input.isRightSoftPressed()) {
                sendState = -1;
                stateTicks = 0;
                selectedIndex = -1;
            }
            GameScreen.scrollText();
        } else if (sendState == 1) {
            // 发送状态：发送短信
            if (stateTicks > 1) {
                // Trial path: sends the command code to the secondary number. It never touches the
                // billing counters, and on success it moves to the waiting state.
                if ((trialMode) && (!timedOut)) {
                    // 向第二号码发送命令代码，成功后进入等待状态
                    boolean sent = sendSms(commandCode, secondaryPortNumber);
                    if (!sent) {
                        sendState = 4;
                        stateTicks = 0;
                        GameScreen.setTextLines("发送失败，是否重新发送?", GameConfig.screenWidth - 10);
                        return;
                    }
                    // State 2 does nothing until the tick count passes 100.
                    sendState = 2;
                    stateTicks = 0;
                    return;
                }

                String port = portNumber;
                String cmd = productCode;
                // The extra command-code message, with "-2" appended, is sent only when the flag
                // is set, the price per message is 1 and no billing message of the current run has
                // been counted yet.
                if (followUpEnabled && (smsPrice == 1) && (sentCount == 0)) {
                    String payload = new StringBuffer().append(commandCode).append("-2").toString();
                    boolean sent = sendSms(payload, secondaryPortNumber);
                    if (!sent) {
                        GameScreen.setTextLines("发送失败，是否重新发送?", GameConfig.screenWidth - 10);
                        sendState = 4;
                        stateTicks = 0;
                    }
                }

                long timeBefore = System.currentTimeMillis();
                // The billing message itself: productCode sent to portNumber.
                boolean result = sendSms(cmd, port);
                long timeAfter = System.currentTimeMillis();

                if (result) {
                    // Both counters rise only after a successful send, so a failed attempt can be
                    // retried without inflating the count.
                    totalSent = (byte)(totalSent + 1);
                    sentCount = (byte)(sentCount + 1);
                    // The requirement is met. The counter is reset for the next purchase, and the
                    // text GameScreen returns for the selected index is shown as the success
                    // message.
                    if (sentCount >= requiredCount) {
                        sentCount = (byte)0;
                        String successMsg = GameScreen.getStringAt(selectedIndex);
                        GameScreen.setTextLines(successMsg, GameConfig.screenWidth - 10);
                        sendState = 3;
                        stateTicks = 0;
                        selectedIndex = -1;
                        return;
                    }
                    // A partial-progress message. For example, with requiredCount 2 after the
                    // first success, it says 1 more is needed and asks to confirm sending message
                    // 2. extraParam follows after the "|".
                    String info = new StringBuffer().append("您已发送了").append(sentCount).append("条扣费短信，还需发送").append(requiredCount - sentCount).append("条就可开通此功能，请点击确认继续发送第").append(sentCount + 1).append("条。|").toString();
                    info = new StringBuffer().append(info).append(extraParam).toString();
                    GameScreen.setTextLines(info, GameConfig.screenWidth - 10);
                    // State 5 waits for the player to confirm each further message, so every
                    // billing message needs its own key press.
                    sendState = 5;
                    stateTicks = 0;
                } else {
                    // On failure sentCount is left as it was, so retrying from state 4 resumes
                    // from the same position.
                    GameScreen.setTextLines("发送失败，是否重新发送?", GameConfig.screenWidth - 10);
                    sendState = 4;
                    stateTicks = 0;
                }
            }
        } else if (sendState == 3) {
            // 成功信息显示后，按任意软键返回
            if (Input.isLeftSoftPressed() || Input.isRightSoftPressed()) {
                // Either soft key dismisses the result screen and returns to idle.
                sendState = -1;
                stateTicks = 0;
                selectedIndex = -1;
            }
        } else if (sendState == 4) {
            // 重发提示状态
            if (Input.isLeftSoftPressed()) {
                // 左软键：重发
                sendState = 1;
                stateTicks = 0;
            } else if (Input.isRightSoftPressed()) {
                // 右软键：取消
                sendState = -1;
                stateTicks = 0;
                // Cancelling from the retry prompt calls GameScreen.saveOptions, which the cancel
                // in state 0 does not do.
                GameScreen.saveOptions();
                selectedIndex = -1;
            }
        } else if (sendState == 2) {
            // 等待状态
            if (stateTicks > 100) {
                // Nothing in this class sets timedOut back to false. Every later beginPurchase
                // therefore takes the billing path, even while trialMode is still true.
                timedOut = true;
                // Re-runs the prompt setup for the same index, which switches back to state 0.
                beginPurchase(selectedIndex); // 超时后重新显示购买提示
            }
        } else if (sendState == 5) {
            // 部分发送成功后的确认状态
            if (Input.isLeftSoftPressed()) {
                // Confirming sends the next billing message. sentCount and requiredCount keep
                // their values from the previous send.
                sendState = 1;
                stateTicks = 0;
            } else if (Input.isRightSoftPressed()) {
                sendState = -1;
                stateTicks = 0;
                // Cancelling partway keeps sentCount. A later beginPurchase credits those messages
                // through its "already sent" branch.
                GameScreen.saveOptions();
                selectedIndex = -1;
            }
        }
    }

    // 渲染
    public static void draw(Graphics g) {
        // The background and rounded panel are drawn in every state, including idle, before the
        // per-state content.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(168, 136, 64);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameUtils.drawRoundedPanel(g, 4, 4, GameConfig.screenWidth - 8, GameConfig.screenHeight - 8);

        // These states all show wrapped text prepared by beginPurchase or update, together with
        // soft-key labels.
        if ((sendState == 0) || (sendState == 3) || (sendState == 4) || (sendState == 5)) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int lineHeight = GameUtils.fontHeight + GameUtils.gap;
            // Counts how many lines fit above the bottom font row and a 6-pixel margin, capped at
            // the number of wrapped lines. For example, with a height of 208, fontHeight 16 and
            // gap 4, each line is 20 pixels tall and (208-16-6)/20 gives 9 rows. With 5 text
            // lines, rows becomes 5.
            int rows = (GameConfig.screenHeight - GameUtils.fontHeight - 6) / lineHeight;
            if (GameScreen.textLines.length < rows) {
                rows = GameScreen.textLines.length;
            }
            int boxHeight = rows * lineHeight;
            // Centres the box vertically in the space above the soft-key row. Continuing the
            // example, the box is 100 pixels tall and (208-16-100)>>1 puts its top at y = 46.
            int y = (GameConfig.screenHeight - GameUtils.fontHeight - boxHeight) >> 1;
            GameScreen.drawTextBox(g, 5, y, GameConfig.screenWidth - 10, boxHeight);
            GameScreen.drawSoftKeys(g, 0, 1, true);
        } else if ((sendState == 1) || (sendState == 2)) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0, 58, 189);
            // The text is anchored at its top centre, with the y position roughly at the middle of
            // the screen.
            g.drawString("发送中，请稍候...", GameConfig.screenWidth >> 1, (GameConfig.screenHeight - GameUtils.fontHeight) >> 1, Graphics.TOP | Graphics.HCENTER);
            GameScreen.drawSoftKeys(g, -1, -1, false);
        } else {
            // In idle, only the background and panel drawn above remain.
            return;
        }
    }

    // 辅助方法：发送短信
    private static boolean sendSms(String content, String number) {
        // Returns true only when the GameUtils sender reports success. Every caller treats false
        // as a failed send and moves to state 4.
        return GameUtils.sendSms(content, number);
    }
}
