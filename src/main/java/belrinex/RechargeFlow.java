/*
 * Drives the recharge screens. reset fills the values model, opens the type page and starts
 * loading the pay types. invoke dispatches page events by key string: back, cancels, type, way and
 * amount choice, and card or U-point payment. loadAccountConfig reuses or fetches the chosen way's
 * detail and hands it to AccountConfigListener, which opens the input page. The selected type,
 * way, way id and detail are fields shared with the listener classes, so a type and way must be
 * chosen before loadAccountConfig or a payment runs. One loadingPopup field is reused for every
 * wait.
 */
package belrinex;

import java.util.Vector;

import com.uc.gsdk.javame.api.SdkHelper;
import com.uc.gsdk.javame.api.SdkResult;

public final class RechargeFlow implements Task {
    /**
     * The five models are created in the constructor and set to null by dispose, so reset and
     * invoke must not run after dispose.
     */
    TypeChooseModel typeModel = null;
    ValuesModel valuesModel = null;
    WayListModel wayModel = null;
    PayFormModel cardInputModel = null;
    AmountModel amountModel = null;

    private MenuHost loadingPopup = null;
    boolean loading = false;

    PayType selectedType = null;
    PayWay selectedWay = null;
    PayWayDetail channelConfig = null;
    /**
     * 0 means no way chosen yet; showWayChoose then also checks the first way in the list.
     */
    int selectedWayId = 0;
    /**
     * Set from the balance reply by UPointQueryListener; payByUPoint uses it as the upper limit.
     */
    int remainingUPoint = 0;

    SdkHelper pendingCall = null;

    /**
     * Set true when a card or U-point payment request is sent; the "cancelPay" key clears it.
     */
    boolean payPending = false;

    private MenuHost amountPopup = null;

    public RechargeFlow() {
        typeModel = new TypeChooseModel();
        valuesModel = new ValuesModel();
        wayModel = new WayListModel();
        cardInputModel = new PayFormModel();
        amountModel = new AmountModel();
    }

    public final boolean invoke(final Object key, final Object[] data) {
        // Leaving the flow removes this task and reports a success with null data to SdkManager.
        if (key.equals("bak")) {
            UiManager.get().removeTask(this);
            SdkManager.getInstance().setResultAndProcess(SdkResult
                    .success(null));
            return false;
        }
        if (key.equals("cancelLoading")) {
            loadingPopup.close();
            return false;
        }
        if (key.equals("chooseType")) {
            // chooseType needs exactly one non-null element, a ChoiceEvent whose index is passed
            // to PayTypeRegistry.find.
            if (data != null) {
                if (data.length == 1) {
                    if (data[0] == null) {
                        return false;
                    }

                    this.selectedType = PayTypeRegistry.find(
                            ((ChoiceEvent) data[0]).getIndex());

                    // A missing type, or one with no ways, shows an alert and stays on the type
                    // page.
                    if ((this.selectedType != null)
                            && (this.selectedType.ways != null)
                            && (this.selectedType.ways.size() != 0)) {
                        // mark the chosen type as checked in the type list
                        final int typeId = this.selectedType.typeId;
                        final ItemList typeList = this.typeModel.getList("typeLst");
                        if (typeList != null) {
                            TypeItem item;
                            // Walks typeLst from head through next() until it reaches null.
                            // initChecked receives the same value as checked.
                            for (Task node = typeList.head; (item = (TypeItem) node) != null; node = item.next()) {
                                item.checked = (item.typeId == typeId) ? "true" : "false";
                                item.initChecked = item.checked;
                            }
                            this.typeModel.refresh("typeLst");
                        }

                        final Vector ways = this.selectedType.ways;

                        // With a single way the way page is skipped and its config loads at once;
                        // with more ways the way page is shown.
                        if (ways.size() == 1) {
                            this.selectedWay = ((PayWay) ways.elementAt(0));

                            this.selectedWayId = this.selectedWay.wayId;

                            this.loadAccountConfig();
                        } else {
                            this.showWayChoose(ways);
                        }
                    } else {
                        UiManager.showAlert("\u5145\u503C\u65B9\u5F0F\u6570\u636E\u4E3A\u7A7A,"
                                + "\u8BF7\u7A0D\u5019\u518D\u8BD5~");
                    }
                }
            }
            return false;
        }
        if (key.equals("chooseWay")) {
            // data is not null-checked here. The ChoiceEvent index is used as a way id and matched
            // against wayId, not as a list position.
            if (data.length > 0) {
                if (data[0] == null) {
                    return false;
                }
                this.selectedWayId = ((ChoiceEvent) data[0]).getIndex();

                // look up the way with the chosen id in the selected type
                PayWay found = null;
                if (this.selectedType.ways != null) {
                    for (int i = 0; i < this.selectedType.ways.size(); i++) {
                        final PayWay way = (PayWay) this.selectedType.ways.elementAt(i);
                        if (way.wayId == this.selectedWayId) {
                            found = way;
                            break;
                        }
                    }
                }
                // With no match selectedWay becomes null. loadAccountConfig then passes
                // paramInvalid to the listener, which shows an alert.
                this.selectedWay = found;
                if (this.selectedWay != null) {
                    this.valuesModel.wayName = this.selectedWay.wayName;
                }
                this.loadAccountConfig();
            }
            return false;
        }
        if (key.equals("bakTypeChoosePage")) {
            final XmlPage page = UiManager.loadPage(
                    "/xml/pay/payTypeChoose.xml", this.typeModel);
            page.load();
            page.show();
            return false;
        }
        if (key.equals("bakToWayChoosePage")) {
            // This relies on selectedType having been set by an earlier chooseType.
            this.showWayChoose(this.selectedType.ways);
            return false;
        }
        if (key.equals("payCard")) {
            // Needs exactly three elements: card number, password and amount. The first null one,
            // in that order, produces its alert and nothing is sent.
            if (data.length == 3) {
                if (data[0] == null) {
                    UiManager.showAlert("\u5361\u53F7\u4E0D\u80FD\u4E3A\u7A7A,\u8BF7\u91CD\u65B0\u8F93\u5165");
                } else if (data[1] == null) {
                    UiManager.showAlert("\u5BC6\u7801\u4E0D\u80FD\u4E3A\u7A7A,\u8BF7\u91CD\u65B0\u8F93\u5165");
                } else if (data[2] == null) {
                    UiManager.showAlert("\u91D1\u989D\u4E0D\u80FD\u4E3A\u7A7A,\u8BF7\u91CD\u65B0\u8F93\u5165");
                } else {
                    this.payByCard((String) data[0], (String) data[1],
                            (String) data[2]);
                }
            }
            return false;
        }
        if (key.equals("payUPoint")) {
            if (data.length == 2) {
                String amount = (String) data[0];
                // A typed amount wins; an empty one falls back to the second element, the amount
                // picked from the list. For example, "" and "50" give "50".
                if (amount.length() == 0) {
                    amount = (String) data[1];
                }
                this.payByUPoint(amount);
            }
            return false;
        }
        if (key.equals("cancelPay")) {
            this.payPending = false;

            return false;
        }
        if (key.equals("chooseAmountPopup")) {
            this.amountPopup = UiManager.showMenu(
                    "/xml/pay/payInputAmountChoice.xml", this.amountModel);
            return false;
        }
        if (key.equals("chooseAmount")) {
            // amountPopup must have been opened by "chooseAmountPopup" first, or close is called
            // on null.
            this.amountPopup.close();
            if ((data.length > 0) && (data[0] != null)) {
                final String amount = (String) data[0];

                this.valuesModel.setAmount(amount);
            }
            return false;
        }
        return false;
    }

    /**
     * Checks run in this order: empty, below 10, above the balance, not a multiple of 10. With a
     * balance of 35, input 30 passes, 40 exceeds the balance and 25 fails the multiple-of-10
     * check. parseInt throws on non-digit text, and nothing here catches it.
     */
    final void payByUPoint(final String amount) {
        if ((amount == null) || (amount.length() == 0)) {
            UiManager.showAlert("\u8BF7\u8F93\u5165\u6216\u4ECE\u5217"
                    + "\u8868\u9009\u62E9\u6709\u6548\u7684U\u70B9\u6570");
            return;
        }
        final int amt = Integer.parseInt(amount);

        if (amt < 10) {
            UiManager.showAlert("\u60A8\u8F93\u5165\u7684U\u70B9"
                    + "\u6570\u5C0F\u4E8E10\uFF0C"
                    + "\u8BF7\u8F93\u5165\u6216"
                    + "\u4ECE\u5217\u8868\u9009\u62E9\u6709\u6548\u7684U\u70B9\u6570");
            return;
        }
        if (amt > this.remainingUPoint) {
            UiManager.showAlert("\u60A8\u8F93\u5165\u7684"
                    + "U\u70B9\u6570\u8D85\u51FA\u4F59\u989D\uFF0C"
                    + "\u8BF7\u8F93\u5165\u6216\u4ECE\u5217\u8868\u9009"
                    + "\u62E9\u6709\u6548\u7684U\u70B9\u6570");

            return;
        }
        if (amt % 10 != 0) {
            UiManager.showAlert("\u4EC5\u652F\u6301"
                    + "10\u7684\u6574\u6570\u500D\u7684U"
                    + "\u70B9\u652F\u4ED8\uFF0C\u8BF7\u91CD"
                    + "\u65B0\u8F93\u5165\u6216\u9009\u62E9");

            return;
        }
        this.loadingPopup = UiManager.showPopup("\u5145\u503C"
                + "\u4E2D\uFF0C\u8BF7\u7A0D\u5019" + "\u2026\u2026",
                128, null, "cancelPay");

        this.payPending = true;

        // Uses the selected way's channel id, so selectedWay must be non-null here.
        PayService.uPointPay(amount, this.selectedWay.channelId,
                new UPointPayListener(this, amount));
    }

    final void payByCard(final String accntNo, final String password,
            final String amount) {
        // The card number length must be one of extraA's allowed widths. For example, widths 15
        // and 17 reject a 16-digit number. channelConfig, extraA, extraB and their widthLists must
        // all be non-null.
        final boolean passedA = this.channelConfig.extraA.widthList
                .contains(new Integer(accntNo.length()));
        if (!passedA) {
            UiManager.showAlert("\u5145\u503C\u5361\u5361\u53F7"
                    + "\u4E0D\u6B63\u786E\uFF0C\u8BF7\u60A8"
                    + "\u6838\u5BF9\u540E\u91CD\u65B0\u8F93\u5165");
            return;
        }
        final boolean passedB = this.channelConfig.extraB.widthList
                .contains(new Integer(password.length()));
        if (!passedB) {
            UiManager.showAlert("\u5145\u503C\u5361\u5BC6\u7801"
                    + "\u4E0D\u6B63\u786E\uFF0C\u8BF7\u60A8"
                    + "\u6838\u5BF9\u540E\u91CD\u65B0\u8F93\u5165");
            return;
        }
        this.loadingPopup = UiManager.showPopup(
                "\u5145\u503C\u4E2D,\u8BF7\u7A0D\u5019...",
                128, null, "cancelPay");

        this.payPending = true;

        // CardPayAction takes the amount before the account number and password.
        PayService.cardPay(accntNo, password, this.selectedWay.wayId, amount,
                new CardPayAction(this, amount, accntNo, password));
    }

    /**
     * Rebuilds the way list and checks each way whose id equals selectedWayId. When selectedWayId
     * is 0 the first way is checked as well, so the list always has a default selection.
     */
    private void showWayChoose(final Vector ways) {
        final int checkId = this.selectedWayId;
        this.wayModel.beginList("wayLst");
        if (ways != null) {
            for (int i = 0; i < ways.size(); ++i) {
                final PayWay way = (PayWay) ways.elementAt(i);
                final WayModel wayUI = new WayModel();

                wayUI.wayName = way.wayName;
                wayUI.wayId = way.wayId;
                wayUI.checked = (checkId == way.wayId) ? "true" : "false";
                if ((checkId == 0) && (i == 0)) {
                    wayUI.checked = "true";
                }
                this.wayModel.addItem("wayLst", wayUI);
            }
            this.wayModel.refresh("wayLst");
        }
        this.wayModel.bind(this.valuesModel);

        final XmlPage page = UiManager.loadPage(
                "/xml/pay/payWayChoose.xml", this.wayModel);
        page.load();
        page.show();
    }

    /**
     * Shows a loading popup, then delivers a PayWayDetail to AccountConfigListener. It comes from
     * the PayRecorder cache when StringUtil.dateDiff of the way's version against the cached
     * version is zero or less; otherwise it is requested through PayService.getPayWayList with a
     * PayDetailHandler.
     */
    final void loadAccountConfig() {
        final String loadingMsg = UiManager.getText("LOADING_MSG");
        this.loadingPopup = UiManager.showPopup(loadingMsg,
                128, null, "cancelLoading");

        final PayWay way = this.selectedWay;
        final Task loadListener = new AccountConfigListener(this);
        if (way == null) {
            // The listener gets the failure straight away; it shows an alert and leaves the
            // loading popup open.
            loadListener.onResult(SdkResult.paramInvalid());
            return;
        }

        this.cardInputModel.payWayName = way.wayName;
        this.cardInputModel.refresh("payWayName");

        final PayWayDetail cached = PayRecorder.find(way.wayId);
        if (cached != null) {
            if (StringUtil.dateDiff(way.version, cached.version) <= 0) {
                loadListener.onResult(SdkResult.success(cached));
                return;
            }
        }

        PayService.getPayWayList(way.wayId,
                new PayDetailHandler(loadListener, way));
    }

    /**
     * Order of steps: fill the ucid and game name, set the continue flag from the SDK pay params
     * and bind the models. Then open the type page, show the loading popup, set loading and start
     * loading the pay types through PayTypeLoader.
     */
    public final void reset() {
        this.fillValUcid();
        this.valuesModel.gameName = LoginHisDao.hisStore.gameName;
        this.valuesModel.refresh("valGameName");

        this.valuesModel.showContinue = SdkManager.getInstance().payParams.
                continuable ? "true" : "false";
        this.valuesModel.refresh("showContinue");

        this.typeModel.bind(this.valuesModel);

        final XmlPage page = UiManager.loadPage("/xml/pay/payTypeChoose.xml",
                this.typeModel);
        page.load();
        page.show();

        this.loadingPopup = UiManager.showPopup("\u52A0\u8F7D\u5145\u503C\u7C7B"
                + "\u578B\u4E2D,\u8BF7\u7A0D\u5019...",
                128, null, "cancelLoading");

        this.loading = true;

        PayTypeRegistry.load(new PayTypeLoader(this));
    }

    /**
     * With a non-empty nickname, the nickname, "(", ucid and ")" are joined by StringUtil.concat4;
     * otherwise the bare ucid is shown.
     */
    final void fillValUcid() {
        String valStr = LoginHisDao.hisStore.ucid;
        if ((LoginHisDao.hisStore.nickname != null)
                && (LoginHisDao.hisStore.nickname.length() > 0)) {
            valStr = StringUtil.concat4(LoginHisDao.hisStore.nickname, "(",
                    valStr, ")");
        }
        this.valuesModel.ucid = valStr;
        this.valuesModel.refresh("valUcid");
    }

    public final void dispose() {
        this.typeModel = null;
        this.valuesModel = null;
        this.wayModel = null;
        this.cardInputModel = null;
        this.amountModel = null;

        this.selectedType = null;
        this.selectedWay = null;
        this.channelConfig = null;

        this.pendingCall = null;
    }

    /**
     * Closes the popup and nulls the field, so a second call does nothing.
     */
    static void clearLoading(RechargeFlow flow) {
        if (flow.loadingPopup != null) {
            flow.loadingPopup.close();
            flow.loadingPopup = null;
        }
    }
}
