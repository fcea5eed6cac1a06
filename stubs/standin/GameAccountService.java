/*
 * Stand-in for the game's account service (POST /l9/login on the game's serverHost, command 107,
 * the only one a reachable screen sends), part of the HTTP stand-in. The request body is 0x00, cmd, fields (net.HttpRequest
 * prefixes the zero); the answer is Content-Type game/http with a Content-Length and the batch
 * u8 1, {u8 cmd, i16 version, body}, each body as PacketHandler.handleAccountPackets reads it.
 * Every answer is computed from the request and the accounts: a login that passes returns the
 * server list whose one entry is the world stand-in at 127.0.0.1:<its port>, id 0 (no tunnel
 * byte); its channelCode is a token of the account, which request 4 on the world socket echoes.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.ByteBuffer;

final class GameAccountService implements HttpHandler {
    /** Statuses PacketHandler knows: success, wrong account or password. */
    static final int OK = 0, REFUSED = 1;
    /** The int before the entries of reply 107 to an SDK sign-in (GameScreen.count): the SDK's pay pages. */
    static final int SDK_PAY = 2;

    private final HttpStandIn standIn;

    GameAccountService(HttpStandIn standIn) {
        this.standIn = standIn;
    }

    public void handle(HttpExchange ex) throws IOException {
        byte[] request = HttpStandIn.readAll(ex.getRequestBody());
        Wire reply = new Wire(true);
        // 0x00, cmd, fields
        if (request.length >= 2) {
            answer(request[1] & 0xff, Wire.wrap(request, 2, request.length - 2), reply);
        }
        byte[] body = reply.bytes();
        ex.getResponseHeaders().set("Content-Type", "game/http");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Adds the record for one command; commands the client has no sender for get none. */
    private void answer(int cmd, ByteBuffer in, Wire reply) {
        Accounts accounts = standIn.accounts;
        switch (cmd) {
            case 107: { // SDK login: mode, account or sid, password or ucchannel, unionId, ...
                int mode = in.readByte();
                String first = Wire.str(in);
                String second = Wire.str(in);
                ByteBuffer out = reply.add(cmd);
                if (mode == 1) {
                    // the SDK's session id, from its own sign-in
                    String account = accounts.accountOfSid(first);
                    if (account == null) {
                        out.writeByte(2).writeString("登录已失效，请重新登录");
                    } else {
                        out.writeByte(OK).writeInt(SDK_PAY).writeString(account);
                        entries(out, account);
                    }
                } else if (!accounts.check(first, second)) {
                    out.writeByte(REFUSED);
                } else {
                    // the token the SDK's verifyGameLogin then accepts
                    out.writeByte(OK).writeString(accounts.newToken(first));
                    entries(out, first);
                }
                return;
            }
            default:
        }
    }

    /** The server list: channelCode (a token of the account), then the world stand-in. */
    private void entries(ByteBuffer out, String account) {
        out.writeString(standIn.accounts.newToken(account));
        out.writeByte(1);
        out.writeString("本地服务器");
        out.writeString("127.0.0.1:" + standIn.worldPort());
        out.writeShort(0);
        out.writeByte(0);
    }
}
