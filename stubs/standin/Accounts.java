/*
 * Stand-in for the account database behind the sign-in servers (the platform SDK's user service
 * and the game's account service): the accounts of a plain file (one "account password" a line,
 * or "account password level silver": what a new role of the account starts with), the sessions
 * (sid) the SDK sign-in issued and the tokens the game's account service issued. Accounts added at
 * run time (register) are kept in memory only.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public final class Accounts {
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> sids = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** The level and silver a new role starts with, for the accounts whose line names them. */
    private final Map<String, int[]> starts = new HashMap<String, int[]>();
    private int issued;

    static Accounts load(String file) throws IOException {
        Accounts accounts = new Accounts();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line; (line = in.readLine()) != null;) {
                String[] f = line.trim().split("\\s+");
                if ((f.length == 2 || f.length == 4) && !f[0].startsWith("#")) {
                    accounts.add(f[0], f[1]);
                    if (f.length == 4) {
                        accounts.starts.put(f[0], new int[] {Integer.parseInt(f[2]), Integer.parseInt(f[3])});
                    }
                }
            }
        } finally {
            in.close();
        }
        return accounts;
    }

    /** The account's password, or null for an unknown account. */
    public synchronized String lookup(String account) {
        return passwords.get(account);
    }

    /** The level and silver a new role of the account starts with, or null: a new role's own (Role). */
    public synchronized int[] start(String account) {
        return starts.get(account);
    }

    public synchronized boolean check(String account, String password) {
        return password != null && password.equals(passwords.get(account));
    }

    /** False if the account exists already. */
    public synchronized boolean add(String account, String password) {
        if (passwords.containsKey(account)) {
            return false;
        }
        passwords.put(account, password);
        return true;
    }

    /** A new SDK session id for the account. */
    public synchronized String newSid(String account) {
        String sid = "sid" + (++issued) + "-" + System.nanoTime();
        sids.put(sid, account);
        return sid;
    }

    /** The account of an SDK session id, or null. */
    public synchronized String accountOfSid(String sid) {
        return sids.get(sid);
    }

    /** A new game login token for the account (issued by the game's account service). */
    public synchronized String newToken(String account) {
        String token = "tok" + (++issued) + "-" + System.nanoTime();
        tokens.put(token, account);
        return token;
    }

    /** The account of a game login token, or null. */
    public synchronized String accountOfToken(String token) {
        return tokens.get(token);
    }
}
