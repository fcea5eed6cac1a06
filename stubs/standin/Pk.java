/*
 * Part of the world stand-in (the game's socket server): the PK game, a fight of two roles in the
 * client's PK scene. An accepted duel (Social, request 172) or an arena pairing (request 187 of a
 * second role that may sign up) starts it: reply 175 to both fighters with the copy id their PK
 * scene reads (GameScreen.isSpecialScene: 22 or 37, whose screen 49 opens) and both fighters' stats,
 * which bind to the other's actor (GameScreen's reply 60 reader), then both go to the arena. Their
 * hits on each other (report 73 kinds 0 and 1) take the other's health; the one whose health runs
 * out loses, and reply 176 tells both the winner, the loser and the silver (screen 50). That
 * screen's request 176 brings each back to town out of the copy (154). A fighter who leaves before
 * the end has escaped: the other wins (176 status 2).
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import net.ByteBuffer;

final class Pk {
    /** The client's PK scenes: the copy ids GameScreen.isSpecialScene takes for one. */
    static final int DUEL = 22, ARENA = 37;
    /** The arena's map; the fighters stand GAP pixels left and right of its start. */
    static final int MAP = 4, GAP = 48;
    /** What the arena's winner gets; a duel's winner gets the stake from the loser. */
    static final int ARENA_PRIZE = 100;

    /** One game: its two fighters, the copy id, the stake; over once one has lost. */
    static final class Game {
        final Session[] fighters;
        final int copy, stake;
        boolean over;

        Game(Session a, Session b, int copy, int stake) {
            this.fighters = new Session[] {a, b};
            this.copy = copy;
            this.stake = stake;
        }

        Session other(Session s) {
            return fighters[0] == s ? fighters[1] : fighters[0];
        }
    }

    private final World world;
    /** Each fighter's game, from the start until its request 176 (or its leaving). */
    private final Map<Session, Game> games = new HashMap<Session, Game>();

    Pk(World world) {
        this.world = world;
    }

    /** Whether the role is in a PK game (its copy is a PK scene). */
    static boolean in(Role r) {
        return r.dungeon == DUEL || r.dungeon == ARENA;
    }

    void start(Session a, Session b, int copy, int stake) {
        Game g = new Game(a, b, copy, stake);
        for (Session s : g.fighters) {
            games.put(s, g);
            s.role.dungeon = copy;
            s.role.kills = 0;
            s.role.hp = s.role.maxHp;
            Wire w = new Wire(false);
            // the scene's name (the title shows a copy's name only from reply 153)
            w.add(153).writeByte(0).writeInt(copy).writeShort(1).writeString(copy == DUEL ? "决斗场" : "竞技场").writeByte(0)
                    .writeShort(s.role.fatigue);
            ByteBuffer b175 = w.add(175).writeByte(0).writeInt(copy).writeByte(g.fighters.length);
            for (Session f : g.fighters) {
                world.fighter(f.role, b175);
            }
            s.send(w);
        }
        for (int i = 0; i < 2; i++) {
            Session s = g.fighters[i];
            Wire w = new Wire(false);
            world.moveTo(s, MAP, World.START_X + (2 * i - 1) * GAP, World.START_Y, w);
            w.add(11).writeInt(s.role.uid).writeByte(15).writeShort(s.role.hp);
            s.send(w);
        }
    }

    /** A second role signed up for the arena (187): the two are paired (187 status 3) and fight. */
    void signedUp(Session s) {
        for (Session o : world.sessions) {
            if (o != s && o.inWorld && o.role.arena && o.role.dungeon == 0) {
                s.role.arena = false;
                o.role.arena = false;
                for (Session f : new Session[] {o, s}) {
                    Wire paired = new Wire(false);
                    paired.add(187).writeByte(3);
                    f.send(paired);
                }
                start(o, s, ARENA, 0);
                return;
            }
        }
    }

    /** A hit of the role on the other fighter (report 73; motion -1 for a skill): its health, at 0 the end. */
    void hit(Session s, int victim, int motion, int jumpAndFacing, Wire out) {
        Game g = games.get(s);
        Session o = g == null || g.over ? null : g.other(s);
        if (o == null || o.role.uid != victim || o.role.hp <= 0) {
            return;
        }
        Role v = o.role;
        v.hp = Math.max(0, v.hp - world.pkDamage(s.role, v));
        Wire told = new Wire(false);
        if (motion >= 0) {
            // the attacker's swing and the knock-back (GameScreen.onUserAttack mode 0)
            told.add(73).writeByte(0).writeByte(motion).writeInt(s.role.uid).writeInt(v.uid).writeByte(jumpAndFacing);
        }
        told.add(11).writeInt(v.uid).writeByte(15).writeShort(v.hp);
        told.add(11).writeInt(v.uid).writeByte(7).writeByte(v.hp * 15 / v.maxHp);
        out.add(11).writeInt(v.uid).writeByte(7).writeByte(v.hp * 15 / v.maxHp);
        if (v.hp == 0) {
            told.add(66).writeInt(v.uid);
            out.add(66).writeInt(v.uid);
            // and to anyone else in the arena's map
            Wire death = new Wire(false);
            death.add(66).writeInt(v.uid);
            byte[] bytes = death.take();
            for (Session other : world.inMap(v.map)) {
                if (other != s && other != o) {
                    other.send(bytes);
                }
            }
            end(g, s, o, 0, out, told);
        }
        o.send(told);
    }

    /** The result: the loser's silver (the stake, or the arena's prize) to the winner, 176 to both. */
    private void end(Game g, Session winner, Session loser, int status, Wire toWinner, Wire toLoser) {
        g.over = true;
        Role w = winner.role, l = loser.role;
        int silver = g.copy == DUEL ? Math.min(g.stake, l.silver) : ARENA_PRIZE;
        w.silver += silver;
        if (g.copy == DUEL) {
            l.silver -= silver;
        }
        result(toWinner.add(176).writeByte(status), w, l, silver);
        toWinner.add(12).writeByte(1).writeInt(w.silver);
        result(toLoser.add(176).writeByte(1), w, l, g.copy == DUEL ? silver : 0);
        toLoser.add(12).writeByte(1).writeInt(l.silver);
    }

    /** Reply 176's result: the winners' names, the losers' names, the silver won or lost. */
    private static void result(ByteBuffer b, Role winner, Role loser, int silver) {
        b.writeByte(1).writeString(winner.name).writeByte(1).writeString(loser.name).writeInt(silver);
    }

    /** Request 176 of the result screen: back to town, out of the copy, with full health. */
    void finish(Session s, Wire out) {
        Game g = games.get(s);
        if (g == null || !g.over) {
            // no game to end
            out.add(176).writeByte(3).writeInt(0);
            return;
        }
        games.remove(s);
        Role r = s.role;
        r.hp = r.maxHp;
        out.add(11).writeInt(r.uid).writeByte(15).writeShort(r.hp);
        world.leaveDungeon(s, out);
    }

    /** A fighter went away: before the end the other wins by its escape. */
    void leave(Session s) {
        Game g = games.remove(s);
        if (g == null) {
            return;
        }
        s.role.hp = s.role.maxHp;
        if (!g.over) {
            Session o = g.other(s);
            Wire told = new Wire(false);
            end(g, o, s, 2, told, new Wire(false));
            o.send(told);
        }
    }
}
