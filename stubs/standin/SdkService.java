/*
 * Stand-in for the platform SDK's service: the connectivity probe (GET, www.vendor.example), host
 * query and install registration (sdk.gamesdk.example), the user service (sign-in, register,
 * game-token verify, session refresh) and the pay service (pay configuration, points balance, card pay,
 * points pay). Requests are the SDK's envelope {"id","service","data",...} as plain UTF-8 JSON;
 * answers are {"id","state":{"code","msg"},"data"} with code 1 for success. Billing never pays:
 * both pay services answer code 2 "unpaid" and the points balance is 0.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import belrinex.GameException;
import belrinex.JsonList;
import belrinex.JsonObject;

final class SdkService implements HttpHandler {
    static final int OK = 1, REFUSED = 2, LOGIN_NEEDED = 11;
    static final long TIMEOUT = 1800;
    static final String POINTS_PAY = "pay.upiont.up.pay";

    private final HttpStandIn standIn;
    private int installs;

    SdkService(HttpStandIn standIn) {
        this.standIn = standIn;
    }

    public void handle(HttpExchange ex) throws IOException {
        String reply;
        if ("GET".equals(ex.getRequestMethod())) {
            reply = "ok";
        } else {
            JsonObject req;
            try {
                req = new JsonObject(HttpStandIn.readAll(ex.getRequestBody()));
            } catch (GameException e) {
                throw new IOException("bad request: " + e.getMessage());
            }
            Object[] answer = answer((String) req.opt("service"), (JsonObject) req.opt("data"));
            reply = obj("id", req.opt("id"), "state", obj("code", answer[0], "msg", answer[1]), "data", answer[2])
                    .toString();
        }
        byte[] body = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** {code, msg, data} for one service call. */
    private Object[] answer(String service, JsonObject data) {
        Accounts accounts = standIn.accounts;
        String base = "http://127.0.0.1:" + standIn.port();
        if ("host.query".equals(service)) {
            return ok(list(obj("scope", "ucid", "url", base + "/sdk/ucid"),
                    obj("scope", "pay", "url", base + "/sdk/pay")));
        }
        if ("si.apply".equals(service)) {
            return ok(obj("si", "si-" + (++installs)));
        }
        if ("ucid.user.login".equals(service)) {
            String account = (String) data.opt("userName");
            if (!accounts.check(account, (String) data.opt("password"))) {
                return fail(REFUSED, "用户名或密码错误");
            }
            return ok(session(account));
        }
        if ("ucid.user.register".equals(service)) {
            String account = (String) data.opt("userName");
            String password = (String) data.opt("password");
            if (account == null || account.trim().length() == 0 || password == null || password.length() == 0) {
                return fail(REFUSED, "帐号和密码不能为空");
            }
            if (!accounts.add(account, password)) {
                return fail(REFUSED, "该帐号已被注册，请换一个");
            }
            return ok(obj("ucid", account));
        }
        if ("ucid.user.verifyGameLogin".equals(service)) {
            String account = accounts.accountOfToken((String) data.opt("token"));
            if (account == null) {
                return fail(REFUSED, "游戏登录验证失败");
            }
            return ok(session(account));
        }
        if ("pay.charge.config.payway".equals(service)) {
            return ok(list(
                    obj("tpcode", 1L, "tpname", "充值卡", "way", list(
                            obj("id", 1001L, "name", "移动充值卡", "upd", "201001010000", "service", "pay.charge.card.pay"))),
                    obj("tpcode", 2L, "tpname", "U点", "way", list(
                            obj("id", 1022L, "name", "U点", "upd", "201001010000", "service", POINTS_PAY)))));
        }
        if ("pay.charge.config.paywayUsage".equals(service)) {
            Object way = data.opt("payway"); // an int-sized number parses as Integer
            if (!Integer.valueOf(1001).equals(way) && !Integer.valueOf(1022).equals(way)) {
                return fail(REFUSED, "no such pay way");
            }
            return ok(obj("id", way, "ptype", obj("code", Integer.valueOf(1001).equals(way) ? 1L : 2L),
                    "tips", obj("head", "充值", "foot", "充值无法退回"),
                    "amt", obj("label", "金额", "unit", "元", "default", 10L, "value", list(10L, 20L, 30L, 50L, 100L)),
                    "acc", obj("label", "卡号", "isnum", 1L, "regx", "", "width", list(15L, 16L, 17L, 19L)),
                    "pwd", obj("label", "密码", "isnum", 1L, "regx", "", "width", list(8L, 17L, 18L, 19L))));
        }
        // the rest need a session
        String sid = data == null ? null : (String) data.opt("sid");
        String account = sid == null ? null : accounts.accountOfSid(sid);
        boolean known = "ucid.user.refreshLogin".equals(service) || "pay.upiont.up.queryBalance".equals(service)
                || "pay.charge.card.pay".equals(service) || POINTS_PAY.equals(service);
        if (!known) {
            return fail(REFUSED, "unknown service " + service);
        }
        if (account == null) {
            return fail(LOGIN_NEEDED, "请重新登录");
        }
        if ("ucid.user.refreshLogin".equals(service)) {
            return ok(obj("sid", accounts.newSid(account), "timeout", TIMEOUT));
        }
        if ("pay.upiont.up.queryBalance".equals(service)) {
            // The balance is always the fixed 0 here, whatever the account holds, and nothing in
            // the request but the sid is read; the platform's points service reports the account's
            // actual balance.
            return ok(obj("sid", sid, "timeout", TIMEOUT, "balance", 0L));
        }
        // Card pay and points pay both end here once the sid is known, so every payment is refused
        // with code 2 and none of its fields (card, amount, pay way) is read; the platform's pay
        // services carry out the payment.
        return fail(REFUSED, "unpaid");
    }

    private JsonObject session(String account) {
        Accounts accounts = standIn.accounts;
        return obj("ucid", account, "password", accounts.lookup(account), "nickName", account,
                "gameName", "XMessage", "sid", accounts.newSid(account), "timeout", TIMEOUT);
    }

    private static Object[] ok(Object data) {
        return new Object[] { OK, "", data };
    }

    private static Object[] fail(int code, String msg) {
        return new Object[] { code, msg, null };
    }

    /** A JSON object from alternating keys and values. */
    private static JsonObject obj(Object... kv) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            try {
                object.put((String) kv[i], kv[i + 1]);
            } catch (GameException e) { // only a null key
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return object;
    }

    private static JsonList list(Object... items) {
        JsonList list = new JsonList();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
