/*
 * Builds JSON requests for the pay service and decodes its replies into pay type, pay way and
 * input-constraint objects. Each public call fills a JsonObject; if a put fails, it reports
 * paramError to the callback and returns. Otherwise it sends the request through BaseApi.call to
 * SdkCtrl's payUrl under a method name, with a handler that wraps the caller's Task. payUrl is
 * filled by SdkCtrl.parseHosts and is the empty string before that. Most requests read the session
 * id from LoginHisDao.hisStore.
 */
package belrinex;

import java.util.Vector;

import com.uc.gsdk.javame.api.SdkResult;

public final class PayService {
    private static Logger logger = Logger.create("PayCtrl");

    /**
     * Asks for the usage details of one pay way by id. WayDetailCallback turns a successful reply
     * into a PayWayDetail through decodeWayDetail.
     */
    public static void getPayWayList(int id, Task callback) {
        JsonObject request = new JsonObject();
        try {
            request.put("payway", id);
        } catch (GameException ex) {
            logger.log(0, "method=getPayWayLst`state=json err`err=" + ex.toString());
            callback.onResult(SdkResult.paramError());
            return;
        }
        BaseApi.call(SdkCtrl.getInstance().payUrl, request, "pay.charge.config.paywayUsage", new WayDetailCallback(callback));
    }

    /**
     * Maps one way-detail object field by field. If a getter throws GameException, the remaining
     * fields keep their defaults and the partly filled object is still returned, never null.
     */
    protected static PayWayDetail decodeWayDetail(JsonObject json) {
        PayWayDetail detail = new PayWayDetail();
        try {
            detail.wayId = json.getInt("id");
            // sortOrder is read from the code field of the nested ptype object, not from a
            // top-level field.
            detail.sortOrder = json.getObject("ptype").getInt("code");
            JsonObject tips = json.getObject("tips");
            detail.name = StringUtil.identity(tips.getString("head"));
            detail.description = StringUtil.identity(tips.getString("foot"));
            // The amt, acc and pwd sub-objects are decoded by helpers that catch their own errors,
            // so a failure inside one does not stop the others.
            detail.configBlob = decodeAmountInput(json.getObject("amt"));
            detail.extraA = decodeInputConstraints(json.getObject("acc"));
            detail.extraB = decodeInputConstraints(json.getObject("pwd"));
        } catch (GameException ex) {
            logger.log(0, "method=decWayDetail`err=" + ex.toString());
        }
        return detail;
    }
    /**
     * 解析帐号，或者密码的数据结构。
     */
    private static InputConstraint decodeInputConstraints(JsonObject json) {
        // Uses the same pattern: the first failing getter leaves the later fields unset. widthList
        // stays null if the failure comes before it is created.
        InputConstraint constraint = new InputConstraint();
        try {
            constraint.label = StringUtil.identity(json.getString("label"));
            // Only an isnum value of exactly 1 counts as numeric; 0 or any other number gives
            // false.
            constraint.isNumeric = json.getInt("isnum") == 1;
            constraint.regexStr = json.getString("regx");
            constraint.widthList = new Vector();
            EncryptedData widths = json.getArray("width");
            // Copies each width entry by index into a fresh Vector; an empty width array gives an
            // empty list.
            for (int i = 0; i < widths.items.size(); i++) {
                constraint.widthList.addElement(widths.get(i));
            }
        } catch (GameException ex) {
            logger.log(0, "method=decInputConstraints`err=" + ex.toString());
        }
        return constraint;
    }

    /**
     * Decodes the amount block: label, currency unit, default value and offered values. valueList
     * stays null if an earlier getter fails.
     */
    private static AmountInput decodeAmountInput(JsonObject json) {
        AmountInput input = new AmountInput();
        try {
            input.label = StringUtil.identity(json.getString("label"));
            input.currency = StringUtil.identity(json.getString("unit"));
            input.defaultValue = json.getInt("default");
            input.valueList = new Vector();
            EncryptedData values = json.getArray("value");
            for (int i = 0; i < values.items.size(); i++) {
                input.valueList.addElement(values.get(i));
            }
        } catch (GameException ex) {
            logger.log(0, "method=decAmountInput`err=" + ex.toString());
        }
        return input;
    }

    /**
     * Requests the pay ways for one pay type; DecryptingCallback handles the reply.
     */
    public static void getPayWay(String payType, Task callback) {
        JsonObject request = new JsonObject();
        try {
            request.put("ptype", payType);
        } catch (GameException ex) {
            logger.log(0, "msg=json put err`field=ptype`putVal=" + payType);
            callback.onResult(SdkResult.paramError());
            return;
        }
        BaseApi.call(SdkCtrl.getInstance().payUrl, request, "pay.charge.config.payway", new DecryptingCallback(callback));
    }

    /**
     * Decodes every pay type entry. An entry that fails is logged and skipped, so the result can
     * be shorter than the input; for example, three entries with the second broken give a
     * two-element Vector.
     */
    protected static Vector decodePayTypes(EncryptedData list) {
        Vector result = new Vector();
        for (int i = 0; i < list.items.size(); i++) {
            PayType type = new PayType();
            try {
                JsonObject obj = list.getObject(i);

                type.typeId = obj.getInt("tpcode");
                type.typeName = StringUtil.identity(obj.getString("tpname"));
                // decodeWayList returns null for a null or empty array, so ways can be null.
                type.ways = decodeWayList(obj.getArray("way"));
                result.addElement(type);
            } catch (GameException ex) {
                logger.log(0, "method=decPayType`state=failed`data=" +
                           list.toString() + "`err=" + ex.toString());
            }
        }
        return result;

    }

    private static Vector decodeWayList(EncryptedData list) {
        // Null or empty input yields null rather than an empty Vector.
        if (list == null || list.items.size() <= 0) {
            return null;
        }
        PayWay payWay = null;
        Vector result = new Vector();
        // A failing entry is logged and skipped. payWay is added only after all four fields are
        // set, so a partly filled entry never reaches the list.
        for (int i = 0; i < list.items.size(); i++) {
            try {
                JsonObject obj = list.getObject(i);
                payWay = new PayWay();
                payWay.wayId = obj.getInt("id");
                payWay.wayName = StringUtil.identity(obj.getString("name"));
                payWay.version = obj.getString("upd");
                payWay.channelId = obj.getString("service");
                result.addElement(payWay);
            } catch (GameException ex) {
                logger.log(0, "method=decodeWayLst`state=failed`data=" + list.toString());
            }
        }
        return result;

    }

    /**
     * Sends a card payment with the session id, way id, amount, card number and password. It also
     * sends the role and callback fields from SdkManager's payParams, with nulls turned into empty
     * strings by orEmpty.
     */
    public static void cardPay(String cardNo, String cardPassword, int wayId, String amount,
                               Task callback) {
        JsonObject request = new JsonObject();
        try {
            request.put("sid", LoginHisDao.hisStore.sid);
            request.put("payWay", wayId);
            // Integer.parseInt throws NumberFormatException for a non-numeric amount. That is not
            // a GameException, so it is not caught here and reaches the caller.
            request.put("payAmount", Integer.parseInt(amount));
            request.put("callbackInfo", StringUtil.orEmpty(SdkManager.getInstance().
                                                           payParams.callbackInfo));
            request.put("roleId", StringUtil.orEmpty(SdkManager.getInstance().
                                                     payParams.roleId));
            request.put("roleName", StringUtil.orEmpty(SdkManager.getInstance().payParams.roleName));
            request.put("grade", StringUtil.orEmpty(SdkManager.getInstance().payParams.grade));
            request.put("cardNo", cardNo);
            request.put("cardPassword", cardPassword);
            request.put("callbackUrl", "");
        } catch (GameException ex) {
            // The card password is masked as *** in this log line.
            logger.log(0, "method=cardPay`no=" + cardNo + "`pwd=***" +
                       "`wayId=" + wayId + "`amount=" + amount + "`err=" +
                       ex.toString());
            callback.onResult(SdkResult.paramError());
            return;
        }
        // CardPayCallback receives wayId as well as the caller's Task.
        BaseApi.call(SdkCtrl.getInstance().payUrl, request, "pay.charge.card.pay", new CardPayCallback(callback, wayId));
    }

    /**
     * Sends a u-point payment with a fixed payWay value and udCount parsed from uPoint. The wayId
     * argument is passed to BaseApi.call as the API method name, not as a body field.
     */
    public static void uPointPay(String uPoint, String wayId, Task callback) {
        JsonObject request = new JsonObject();

        try {
            request.put("sid", LoginHisDao.hisStore.sid);
            request.put("payWay", 1022);
            request.put("udCount", Integer.parseInt(uPoint));
            request.put("callbackInfo", StringUtil.orEmpty(SdkManager.getInstance().
                                                           payParams.callbackInfo));
            request.put("roleId", StringUtil.orEmpty(SdkManager.getInstance().
                                                     payParams.roleId));
            request.put("roleName", StringUtil.orEmpty(SdkManager.getInstance().payParams.roleName));
            request.put("grade", StringUtil.orEmpty(SdkManager.getInstance().payParams.grade));
            request.put("callbackUrl", "");
        } catch (GameException ex) {
            logger.log(0, "method=uPointPay`amount=" + uPoint + "`err=" +
                       ex.toString());
            callback.onResult(SdkResult.paramError());
            return;
        }
        BaseApi.call(SdkCtrl.getInstance().payUrl, request,
                     wayId, new UPointPayHandler(callback));
    }

    /**
     * Queries the u-point balance for the current session id; UPointQueryHandler handles the
     * reply.
     */
    public static void queryUPoint(Task callback) {
        JsonObject request = new JsonObject();
        try {
            request.put("sid", LoginHisDao.hisStore.sid);
        } catch (GameException ex) {
            logger.log(0, "method=queryUPoint`err=" + ex.toString());
            callback.onResult(SdkResult.paramError());
            return;
        }
        BaseApi.call(SdkCtrl.getInstance().payUrl, request, "pay.upiont.up.queryBalance", new UPointQueryHandler(callback));
    }

    /**
     * Exposes this class's logger to other classes in the package.
     */
    static Logger getLogger() {
        return logger;
    }


}
