/*
 * Part of the world stand-in (the game's socket server): the requests between players. Chat (130,
 * delivered to the sender and the channel's other members), friends (86-88), nearby players (96),
 * teams (89-94, 166, 167; pushes 90, 92, 93, 98, 99, 100, 168), guilds (105-116; push 109), trade
 * between two clients (33, 34, 36; pushes 34, 35, 37: items and silver change hands when both
 * confirm), and PK challenges (171, 172). The lists are kept here and in the roles.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.ByteBuffer;

final class Social {
    /**
     * A team is its leader and 3 more: what the client holds (GameScreen.slotCount other members,
     * addSlot drops the rest) and its team list's 人数:n/4; one more is refused with 89 status 6,
     * 队伍已满,无法加入.
     */
    static final int TEAM_SIZE = 4;
    static final int FRIENDS = 30, GUILD_LEADER = 4, GUILD_OFFICER = 3, GUILD_LEVEL_COST = 1000;
    static final int GUILD_COST = 100000;

    static final class Team {
        final int id;
        final String name;
        int leader;
        final List<Integer> members = new ArrayList<Integer>();

        Team(int id, String name, int leader) {
            this.id = id;
            this.name = name;
            this.leader = leader;
            members.add(Integer.valueOf(leader));
        }
    }

    static final class Guild {
        final int id;
        final String name;
        int leader, level = 1, merit, resources;
        String notice = "";
        final List<Integer> members = new ArrayList<Integer>();

        Guild(int id, String name, int leader) {
            this.id = id;
            this.name = name;
            this.leader = leader;
            members.add(Integer.valueOf(leader));
        }
    }

    /** One side of a trade: the partner, then what is offered once locked. */
    static final class Offer {
        final Session partner;
        boolean locked, confirmed;
        int money;
        int[] ids = new int[0], counts = new int[0];

        Offer(Session partner) {
            this.partner = partner;
        }
    }

    private final World world;
    private final Map<Integer, Team> teams = new LinkedHashMap<Integer, Team>();
    private final Map<Integer, Guild> guilds = new LinkedHashMap<Integer, Guild>();
    /** invitee or applicant uid -> team id; target uid -> trade requester; target -> {challenger, stake}. */
    private final Map<Integer, Integer> teamInvites = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> teamApplications = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> guildInvites = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> tradeRequests = new HashMap<Integer, Integer>();
    private final Map<Integer, int[]> challenges = new HashMap<Integer, int[]>();
    private final Map<Session, Offer> trades = new HashMap<Session, Offer>();
    private int nextTeam = 1, nextGuild = 1;

    Social(World world) {
        this.world = world;
    }

    boolean handle(Session s, int id, ByteBuffer in, Wire out) {
        Role r = s.role;
        switch (id) {
            case 33: // ask a player to trade
                askTrade(s, in.readInt());
                return true;
            case 34: // answer to a trade request
                answerTrade(s, in.readInt(), in.readByte() == 1);
                return true;
            case 36: // trade: partner, op 1 lock an offer, 2 confirm, 3 cancel
                in.readInt();
                trade(s, in.readByte(), in, out);
                return true;
            case 86: { // add a friend
                Role o = world.roles.get(Integer.valueOf(in.readInt()));
                int status = o == null ? 1 : o == r ? 5 : r.friends.contains(Integer.valueOf(o.uid)) ? 2
                        : r.friends.size() >= FRIENDS ? 3 : 0;
                if (status == 0) {
                    r.friends.add(Integer.valueOf(o.uid));
                }
                out.add(86).writeByte(status);
                return true;
            }
            case 87: { // friend list
                ByteBuffer b = out.add(87).writeByte(0).writeByte(r.friends.size());
                for (Integer f : r.friends) {
                    Role o = world.roles.get(f);
                    b.writeInt(f.intValue()).writeString(o == null ? "?" : o.name).writeByte(o == null ? 0 : o.job);
                    b.writeByte(o == null ? 0 : o.level).writeByte(world.online(f.intValue()) != null ? 1 : 0);
                }
                return true;
            }
            case 88: { // delete a friend
                Integer f = Integer.valueOf(in.readInt());
                int status = !world.roles.containsKey(f) && !r.friends.contains(f) ? 1 : !r.friends.contains(f) ? 2 : 0;
                r.friends.remove(f);
                out.add(88).writeByte(status);
                return true;
            }
            case 89: // team up with a player (invite, or apply to the player's team)
                teamUp(s, in.readInt(), out);
                return true;
            case 90: // yes to a team invitation or application
                acceptTeam(s, in.readInt());
                return true;
            case 91: // leave the team
                leaveTeam(s, out);
                return true;
            case 94: // kick from the team
                kick(s, in.readInt(), out);
                return true;
            case 96: { // the players around
                List<Session> near = world.inMap(r.map);
                near.remove(s);
                ByteBuffer b = out.add(96).writeByte(near.size());
                for (Session o : near) {
                    b.writeInt(o.role.uid).writeString(o.role.name).writeByte(o.role.job).writeByte(o.role.level);
                }
                return true;
            }
            case 105: // invite a player into the guild
                inviteToGuild(s, in.readInt(), out);
                return true;
            case 106: // answer to a guild invitation
                answerGuild(s, in.readInt(), in.readByte() == 1);
                return true;
            case 107: { // quit the guild
                Guild g = guilds.get(Integer.valueOf(r.guild));
                if (g == null) {
                    out.add(107).writeByte(1);
                } else if (g.leader == r.uid) {
                    out.add(107).writeByte(2);
                } else {
                    g.members.remove(Integer.valueOf(r.uid));
                    r.guild = 0;
                    out.add(107).writeByte(0);
                }
                return true;
            }
            case 108: // guild info
                guildInfo(r, out);
                return true;
            case 110: { // guild notice
                String notice = Wire.str(in);
                Guild g = guilds.get(Integer.valueOf(r.guild));
                if (g == null) {
                    out.add(110).writeByte(1);
                } else if (g.leader != r.uid) {
                    out.add(110).writeByte(2);
                } else {
                    g.notice = notice;
                    out.add(110).writeByte(0);
                    Wire told = new Wire(false);
                    told.add(109).writeString(notice);
                    sendToAll(g.members, s, told);
                }
                return true;
            }
            case 111: { // a player's guild
                Role o = world.roles.get(Integer.valueOf(in.readInt()));
                Guild g = o == null ? null : guilds.get(Integer.valueOf(o.guild));
                if (g == null) {
                    out.add(111).writeByte(1);
                } else {
                    out.add(111).writeByte(0).writeString(g.name).writeString(name(g.leader)).writeByte(g.level).writeInt(g.merit)
                            .writeByte(g.members.size()).writeInt(g.resources);
                }
                return true;
            }
            case 112: // promote (0), demote (1) or expel (2) a member
                rank(r, in.readByte(), in.readInt(), out);
                return true;
            case 113: { // guild level up
                Guild g = guilds.get(Integer.valueOf(r.guild));
                out.add(113).writeByte(g == null || g.leader != r.uid ? 2 : g.resources < g.level * GUILD_LEVEL_COST ? 3 : 0);
                if (g != null && g.leader == r.uid && g.resources >= g.level * GUILD_LEVEL_COST) {
                    g.resources -= g.level * GUILD_LEVEL_COST;
                    g.level++;
                }
                return true;
            }
            case 114: { // disband the guild
                Guild g = guilds.get(Integer.valueOf(r.guild));
                if (g == null) {
                    out.add(114).writeByte(1);
                } else if (g.leader != r.uid) {
                    out.add(114).writeByte(2);
                } else {
                    guilds.remove(Integer.valueOf(g.id));
                    for (Integer m : g.members) {
                        world.roles.get(m).guild = 0;
                    }
                    out.add(114).writeByte(0);
                    Wire gone = new Wire(false);
                    gone.add(114).writeByte(0);
                    sendToAll(g.members, s, gone);
                }
                return true;
            }
            case 116: { // found a guild: it costs GUILD_COST silver (the guild screen's text)
                String name = Wire.str(in).trim();
                int status = r.guild != 0 ? 5 : name.length() == 0 ? 1 : guildNamed(name) ? 2 : r.silver < GUILD_COST ? 7 : 0;
                if (status == 0) {
                    Guild g = new Guild(nextGuild++, name, r.uid);
                    guilds.put(Integer.valueOf(g.id), g);
                    r.guild = g.id;
                    r.guildRank = GUILD_LEADER;
                    r.silver -= GUILD_COST;
                }
                out.add(116).writeByte(status);
                if (status == 0) {
                    world.currency(r, out);
                }
                return true;
            }
            case 130: // chat
                chat(s, in, out);
                return true;
            case 166: { // team list
                ByteBuffer b = out.add(166).writeByte(teams.size());
                for (Team t : teams.values()) {
                    b.writeInt(t.id).writeString(t.name).writeInt(t.leader).writeString(name(t.leader)).writeByte(t.members.size());
                }
                return true;
            }
            case 167: { // make a team
                String name = Wire.str(in).trim();
                if (team(r) != null) {
                    out.add(167).writeByte(2);
                } else if (name.length() == 0) {
                    out.add(167).writeByte(3);
                } else {
                    Team t = new Team(nextTeam++, name, r.uid);
                    teams.put(Integer.valueOf(t.id), t);
                    out.add(167).writeByte(0);
                    out.add(168).writeByte(0).writeString(t.name);
                    out.add(98).writeInt(r.uid);
                }
                return true;
            }
            case 171: // challenge a player: target, stake (silver)
                challenge(s, in.readInt(), in.readInt(), out);
                return true;
            case 172: { // answer to a challenge
                int[] c = challenges.remove(Integer.valueOf(r.uid));
                int challengeId = in.readInt();
                boolean yes = in.readByte() == 1;
                Session challenger = c == null || c[0] != challengeId ? null : world.online(c[0]);
                if (challenger != null) {
                    // yes: the challenge is checked again (places, copies, silver may have changed)
                    int status = yes ? challengeStatus(challenger, s, c[1]) : 1;
                    Wire answer = new Wire(false);
                    answer.add(171).writeByte(status < 0 ? 0 : status);
                    challenger.send(answer);
                    if (status < 0) {
                        world.pk.start(challenger, s, Pk.DUEL, c[1]);
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The team part of the login block: the other members and the leader. */
    void teamBlock(Role r, ByteBuffer b) {
        Team t = team(r);
        if (t == null || t.members.size() < 2) {
            b.writeByte(0);
            return;
        }
        b.writeByte(t.members.size() - 1).writeInt(t.leader);
        for (Integer m : t.members) {
            if (m.intValue() != r.uid) {
                member(world.roles.get(m), b);
            }
        }
    }

    /** A member entry (GameScreen.addSlot: id, name, level, class, class, hp/mp in 15ths). */
    private static void member(Role o, ByteBuffer b) {
        // class, then level: BagScreen.buildTeamInfo prints GameScreen.skillLevels (addSlot's 1st byte) as the class
        b.writeInt(o.uid).writeString(o.name).writeByte(o.job).writeByte(o.level).writeByte(o.job).writeByte(0xFF);
    }

    /** A client went away: its trade ends, its team sees it offline, its pending asks lapse. */
    void leave(Session s) {
        Offer offer = trades.remove(s);
        if (offer != null) {
            trades.remove(offer.partner);
            Wire gone = new Wire(false);
            gone.add(37).writeByte(3);
            offer.partner.send(gone);
        }
        Integer uid = Integer.valueOf(s.role.uid);
        Team t = team(s.role);
        if (t != null) {
            Wire offline = new Wire(false);
            offline.add(99).writeInt(s.role.uid);
            sendToAll(t.members, s, offline);
        }
        teamInvites.remove(uid);
        teamApplications.remove(uid);
        guildInvites.remove(uid);
        tradeRequests.remove(uid);
        challenges.remove(uid);
    }

    private String name(int uid) {
        Role o = world.roles.get(Integer.valueOf(uid));
        return o == null ? "?" : o.name;
    }

    /** Sends a copy of the records to the online members but one. */
    private void sendToAll(List<Integer> members, Session except, Wire records) {
        byte[] bytes = records.take();
        for (Integer m : members) {
            Session o = world.online(m.intValue());
            if (o != null && o != except) {
                o.send(bytes);
            }
        }
    }

    private static void tip(Session s, String text) {
        Wire w = new Wire(false);
        w.add(130).writeByte(6).writeInt(0).writeString("").writeString(text).writeByte(0).writeByte(0);
        s.send(w);
    }

    // ------------------------------------------------------------------ chat

    /** Request 130: channel, text, then the item shown (-1 none) and, for channel 0, the addressee. */
    private void chat(Session s, ByteBuffer in, Wire out) {
        Role r = s.role;
        int channel = in.readByte();
        String text = Wire.str(in);
        int shown = -1;
        int to = 0;
        if (channel == 0) {
            if (in.remaining() >= 8) {
                shown = in.readInt();
            }
            to = in.readInt();
        } else if (in.remaining() >= 4) {
            shown = in.readInt();
        }
        List<Session> hearers = new ArrayList<Session>();
        Role addressee = null;
        if (channel == 0) {
            addressee = world.roles.get(Integer.valueOf(to));
            Session o = world.online(to);
            if (o == null) {
                tip(s, "对方不在线");
                return;
            }
            hearers.add(o);
        } else if (channel == 1) {
            hearers.addAll(world.inMap(r.map));
        } else if (channel == 2 && team(r) != null) {
            hearers.addAll(online(team(r).members));
        } else if (channel == 3 && r.guild != 0) {
            hearers.addAll(online(guilds.get(Integer.valueOf(r.guild)).members));
        } else if (channel == 4) {
            hearers.addAll(world.sessions);
        }
        hearers.remove(s);
        Goods item = shown < 0 ? null : r.owned(shown);
        Wire said = new Wire(false);
        ByteBuffer b = said.add(130).writeByte(channel).writeInt(r.uid).writeString(r.name).writeString(text);
        b.writeByte(r.job << 2 | (item != null ? 1 : 0)).writeByte(0);
        if (item != null) {
            b.writeInt(item.id).writeString(item.kind.name).writeByte(item.kind.icon);
        }
        if (channel == 0) {
            b.writeInt(addressee.uid).writeString(addressee.name);
        }
        byte[] bytes = said.take();
        // back to the sender's own channel, and to the others who do not shield it: request 131's
        // bit c is wire channel c (私聊 0, 普通 1, 队伍 2, 公会 3, 世界 4)
        s.send(bytes);
        for (Session o : hearers) {
            if (o.role != null && (channel < 0 || channel > 4 || (o.role.chatShield & 1 << channel) == 0)) {
                o.send(bytes);
            }
        }
    }

    private List<Session> online(List<Integer> members) {
        List<Session> list = new ArrayList<Session>();
        for (Integer m : members) {
            Session o = world.online(m.intValue());
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ teams

    Team team(Role r) {
        for (Team t : teams.values()) {
            if (t.members.contains(Integer.valueOf(r.uid))) {
                return t;
            }
        }
        return null;
    }

    /**
     * The place of team members in one map (push 100: uid, tile x, tile y, which
     * GameScreen.setSlotPosition keeps; without it the team panel shows 不在同一场景): the members
     * in s's map get s's place, and with both s gets theirs.
     */
    void positions(Session s, boolean both) {
        for (Session o : membersInMap(s)) {
            o.send(position(s.role));
            if (both) {
                s.send(position(o.role));
            }
        }
    }

    /** s leaves its map: the members there see it as elsewhere (99 clears the place they kept). */
    void leftMap(Session s) {
        for (Session o : membersInMap(s)) {
            Wire elsewhere = new Wire(false);
            elsewhere.add(99).writeInt(s.role.uid);
            o.send(elsewhere);
        }
    }

    /** The other online members of s's team in s's map. */
    private List<Session> membersInMap(Session s) {
        List<Session> near = new ArrayList<Session>();
        Team t = team(s.role);
        if (!s.inWorld || t == null) {
            return near;
        }
        for (Session o : world.inMap(s.role.map)) {
            if (o != s && t.members.contains(Integer.valueOf(o.role.uid))) {
                near.add(o);
            }
        }
        return near;
    }

    private static Wire position(Role r) {
        Wire w = new Wire(false);
        w.add(100).writeInt(r.uid).writeByte(r.x / World.TILE).writeByte(r.y / World.TILE);
        return w;
    }

    private void teamUp(Session s, int uid, Wire out) {
        Role r = s.role;
        Session o = world.online(uid);
        Team mine = team(r);
        Team theirs = o == null ? null : team(o.role);
        int status;
        if (o == null || o == s) {
            status = o == null ? 2 : 3;
        } else if (mine != null && theirs != null) {
            status = 5;
        } else if (mine != null && mine.leader != r.uid) {
            status = 3;
        } else if ((mine != null || theirs != null) && (mine != null ? mine : theirs).members.size() >= TEAM_SIZE) {
            status = 6;
        } else {
            status = 0;
        }
        out.add(89).writeByte(status);
        if (status != 0) {
            return;
        }
        Wire ask = new Wire(false);
        ask.add(90).writeInt(r.uid).writeString(r.name).writeString("");
        if (theirs != null) {
            // an application to the other's team, to its leader
            teamApplications.put(Integer.valueOf(r.uid), Integer.valueOf(theirs.id));
            Session leader = world.online(theirs.leader);
            if (leader != null) {
                leader.send(ask);
            }
        } else {
            if (mine == null) {
                mine = new Team(nextTeam++, r.name + "的队伍", r.uid);
                teams.put(Integer.valueOf(mine.id), mine);
                out.add(168).writeByte(0).writeString(mine.name);
                out.add(98).writeInt(r.uid);
            }
            teamInvites.put(Integer.valueOf(uid), Integer.valueOf(mine.id));
            o.send(ask);
        }
    }

    private void acceptTeam(Session s, int other) {
        Role r = s.role;
        Integer invite = teamInvites.get(Integer.valueOf(r.uid));
        Team mine = team(r);
        if (invite != null && teams.containsKey(invite) && teams.get(invite).leader == other) {
            teamInvites.remove(Integer.valueOf(r.uid));
            join(teams.get(invite), r);
        } else if (mine != null && mine.leader == r.uid
                && Integer.valueOf(mine.id).equals(teamApplications.get(Integer.valueOf(other)))) {
            teamApplications.remove(Integer.valueOf(other));
            Role applicant = world.roles.get(Integer.valueOf(other));
            if (applicant != null && team(applicant) == null) {
                join(mine, applicant);
            }
        }
    }

    /** A role joins: the members get it (92), it gets the members, the leader and the team's name (92, 98, 168). */
    private void join(Team t, Role joiner) {
        Session joining = world.online(joiner.uid);
        if (t.members.size() >= TEAM_SIZE || team(joiner) != null) {
            if (joining != null) {
                Wire full = new Wire(false);
                full.add(89).writeByte(t.members.size() >= TEAM_SIZE ? 6 : 5);
                joining.send(full);
            }
            return;
        }
        Wire added = new Wire(false);
        member(joiner, added.add(92));
        sendToAll(t.members, null, added);
        Wire team = new Wire(false);
        for (Integer m : t.members) {
            member(world.roles.get(m), team.add(92));
        }
        t.members.add(Integer.valueOf(joiner.uid));
        if (joining != null) {
            joining.send(team);
            // the places before 98, on which the joiner's open team tab rebuilds its rows
            positions(joining, true);
            Wire led = new Wire(false);
            led.add(98).writeInt(t.leader);
            // after the 92s, so that the joiner reads them as "欢迎您加入"
            led.add(168).writeByte(0).writeString(t.name);
            joining.send(led);
        }
    }

    private void leaveTeam(Session s, Wire out) {
        Role r = s.role;
        Team t = team(r);
        if (t == null) {
            out.add(91).writeByte(1);
            return;
        }
        t.members.remove(Integer.valueOf(r.uid));
        out.add(91).writeByte(0);
        outOfTeam(t, out);
        dropMember(t, r.uid);
    }

    /** To a member who left or was kicked: no team name (168), and none of the members it had (93). */
    private static void outOfTeam(Team t, Wire out) {
        out.add(168).writeByte(1);
        for (Integer m : t.members) {
            out.add(93).writeInt(m.intValue());
        }
    }

    /** After a member left: the rest lose it (93), a new leader if it led, no team if none are left. */
    private void dropMember(Team t, int uid) {
        if (t.members.isEmpty()) {
            teams.remove(Integer.valueOf(t.id));
            return;
        }
        Wire gone = new Wire(false);
        gone.add(93).writeInt(uid);
        if (t.leader == uid) {
            t.leader = t.members.get(0).intValue();
            gone.add(98).writeInt(t.leader);
            Session leader = world.online(t.leader);
            if (leader != null) {
                Wire token = new Wire(false);
                token.add(168).writeByte(0).writeString(t.name);
                leader.send(token);
            }
        }
        sendToAll(t.members, null, gone);
    }

    private void kick(Session s, int uid, Wire out) {
        Role r = s.role;
        Team t = team(r);
        int status = t == null ? 1 : t.leader != r.uid ? 4 : uid == r.uid ? 2 : !t.members.contains(Integer.valueOf(uid)) ? 3 : 0;
        out.add(94).writeByte(status);
        if (status != 0) {
            return;
        }
        t.members.remove(Integer.valueOf(uid));
        Session kicked = world.online(uid);
        if (kicked != null) {
            Wire left = new Wire(false);
            left.add(91).writeByte(0);
            outOfTeam(t, left);
            kicked.send(left);
        }
        s.send(out);
        dropMember(t, uid);
    }

    // ------------------------------------------------------------------ guilds

    private boolean guildNamed(String name) {
        for (Guild g : guilds.values()) {
            if (g.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void guildInfo(Role r, Wire out) {
        Guild g = guilds.get(Integer.valueOf(r.guild));
        if (g == null) {
            out.add(108).writeByte(0);
            return;
        }
        ByteBuffer b = out.add(108).writeByte(1).writeInt(g.id).writeByte(g.leader == r.uid ? 1 : 0).writeByte(0);
        b.writeByte(g.members.size());
        for (Integer m : g.members) {
            Role o = world.roles.get(m);
            b.writeInt(o.uid).writeString(o.name).writeByte(o.job).writeByte(o.guildRank).writeByte(o.level);
            b.writeByte(world.online(o.uid) != null ? 1 : 0);
        }
        b.writeString(g.notice).writeString(g.name).writeString(name(g.leader)).writeByte(g.level).writeInt(g.merit).writeInt(g.resources);
    }

    private void inviteToGuild(Session s, int uid, Wire out) {
        Role r = s.role;
        Guild g = guilds.get(Integer.valueOf(r.guild));
        Session o = world.online(uid);
        int status = g == null ? 5 : r.guildRank < GUILD_OFFICER ? 6 : o == null ? 2 : o.role.guild != 0 ? 3 : -1;
        if (status >= 0) {
            out.add(105).writeByte(status);
            return;
        }
        guildInvites.put(Integer.valueOf(uid), Integer.valueOf(g.id));
        Wire ask = new Wire(false);
        ask.add(106).writeInt(r.uid).writeString(r.name).writeString(g.name);
        o.send(ask);
    }

    private void answerGuild(Session s, int inviter, boolean yes) {
        Role r = s.role;
        Integer id = guildInvites.remove(Integer.valueOf(r.uid));
        Guild g = id == null ? null : guilds.get(id);
        Session asker = world.online(inviter);
        if (g == null) {
            return;
        }
        if (!yes) {
            if (asker != null) {
                Wire no = new Wire(false);
                no.add(105).writeByte(1);
                asker.send(no);
            }
            return;
        }
        Wire joined = new Wire(false);
        if (r.guild != 0) {
            joined.add(105).writeByte(3);
        } else {
            g.members.add(Integer.valueOf(r.uid));
            r.guild = g.id;
            r.guildRank = 0;
            joined.add(105).writeByte(0);
        }
        s.send(joined);
    }

    private void rank(Role r, int op, int uid, Wire out) {
        Guild g = guilds.get(Integer.valueOf(r.guild));
        Role o = world.roles.get(Integer.valueOf(uid));
        int status;
        if (g == null || g.leader != r.uid) {
            status = 4;
        } else if (o == null) {
            status = 3;
        } else if (o.guild != g.id) {
            status = 7;
        } else if (o == r || op == 0 && o.guildRank >= GUILD_OFFICER || op == 1 && o.guildRank <= 0 || op < 0 || op > 2) {
            status = 5;
        } else {
            status = op;
            if (op == 0) {
                o.guildRank++;
            } else if (op == 1) {
                o.guildRank--;
            } else {
                g.members.remove(Integer.valueOf(uid));
                o.guild = 0;
                o.guildRank = 0;
            }
        }
        out.add(112).writeByte(status);
    }

    // ------------------------------------------------------------------ trade

    private void askTrade(Session s, int uid) {
        Session o = world.online(uid);
        Wire w = new Wire(false);
        if (o == null) {
            w.add(33).writeByte(6);
        } else if (o == s || trades.containsKey(s) || trades.containsKey(o)) {
            w.add(33).writeByte(3);
        } else if (!o.inWorld || o.role.map != s.role.map) {
            w.add(33).writeByte(4);
        } else {
            tradeRequests.put(Integer.valueOf(uid), Integer.valueOf(s.role.uid));
            Wire ask = new Wire(false);
            ask.add(34).writeInt(s.role.uid).writeString(s.role.name);
            o.send(ask);
            return;
        }
        s.send(w);
    }

    private void answerTrade(Session s, int requester, boolean yes) {
        Integer asked = tradeRequests.remove(Integer.valueOf(s.role.uid));
        Session o = world.online(requester);
        if (asked == null || asked.intValue() != requester || o == null || trades.containsKey(o) || trades.containsKey(s)) {
            return;
        }
        if (!yes) {
            Wire no = new Wire(false);
            no.add(33).writeByte(1);
            o.send(no);
            return;
        }
        trades.put(s, new Offer(o));
        trades.put(o, new Offer(s));
        open(s, o);
        open(o, s);
    }

    /** Replies 33 (trade starts) and 35 (the partner and the own bag to offer from). */
    private static void open(Session s, Session partner) {
        Wire w = new Wire(false);
        w.add(33).writeByte(0);
        List<Goods> bag = s.role.bag;
        ByteBuffer b = w.add(35).writeInt(partner.role.uid).writeString(partner.role.name).writeByte(bag.size());
        for (Goods g : bag) {
            g.writeTradable(b);
        }
        s.send(w);
    }

    private void trade(Session s, int op, ByteBuffer in, Wire out) {
        Offer mine = trades.get(s);
        if (mine == null) {
            out.add(36).writeByte(3);
            return;
        }
        Offer theirs = trades.get(mine.partner);
        Wire told = new Wire(false);
        if (op == 1) { // lock an offer: silver, n x {item, count}
            int money = in.readInt();
            int n = in.readByte();
            int[] ids = new int[n], counts = new int[n];
            int status = money < 0 || money > s.role.silver ? 6 : 1;
            for (int i = 0; i < n; i++) {
                ids[i] = in.readInt();
                counts[i] = in.readByte() & 0xff;
                Goods g = s.role.inBag(ids[i]);
                status = status != 1 ? status : g == null ? 12 : counts[i] <= 0 || counts[i] > g.count ? 8 : 1;
            }
            out.add(36).writeByte(status);
            if (status != 1) {
                return;
            }
            mine.locked = true;
            mine.money = money;
            mine.ids = ids;
            mine.counts = counts;
            ByteBuffer b = told.add(37).writeByte(1).writeInt(s.role.uid).writeInt(money).writeByte(n);
            for (int i = 0; i < n; i++) {
                Goods g = s.role.inBag(ids[i]);
                int had = g.count;
                g.count = counts[i];
                g.writeOffered(b);
                g.count = had;
            }
        } else if (op == 2) { // confirm
            if (!mine.locked || !theirs.locked) {
                out.add(36).writeByte(0);
                return;
            }
            mine.confirmed = true;
            out.add(36).writeByte(2);
            told.add(37).writeByte(2);
            if (theirs.confirmed) {
                mine.partner.send(told);
                finish(s, mine, mine.partner, theirs, out);
                return;
            }
        } else { // cancel
            trades.remove(s);
            trades.remove(mine.partner);
            out.add(36).writeByte(3);
            told.add(37).writeByte(3);
        }
        mine.partner.send(told);
    }

    /** Both confirmed: silver and items change hands, both get 36 status 4 (or why not). */
    private void finish(Session a, Offer fromA, Session b, Offer fromB, Wire outA) {
        trades.remove(a);
        trades.remove(b);
        Wire outB = new Wire(false);
        int status = check(a.role, fromA, b.role, fromB);
        if (status != 0) {
            outA.add(36).writeByte(status);
            outB.add(36).writeByte(status % 2 == 1 ? status + 1 : status - 1);
            b.send(outB);
            return;
        }
        hand(a.role, fromA, b.role, outA, outB);
        hand(b.role, fromB, a.role, outB, outA);
        a.role.silver += fromB.money - fromA.money;
        b.role.silver += fromA.money - fromB.money;
        outA.add(12).writeByte(1).writeInt(a.role.silver);
        outB.add(12).writeByte(1).writeInt(b.role.silver);
        outA.add(36).writeByte(4);
        outB.add(36).writeByte(4);
        b.send(outB);
    }

    /** 0, or the status for a (5/6 money, 7/8 count, 9/10 space, 11/12 item; even: a's own fault). */
    private static int check(Role a, Offer fromA, Role b, Offer fromB) {
        if (fromA.money > a.silver) {
            return 6;
        }
        if (fromB.money > b.silver) {
            return 5;
        }
        for (int i = 0; i < fromA.ids.length; i++) {
            Goods g = a.inBag(fromA.ids[i]);
            if (g == null) {
                return 12;
            }
            if (g.count < fromA.counts[i]) {
                return 8;
            }
        }
        for (int i = 0; i < fromB.ids.length; i++) {
            Goods g = b.inBag(fromB.ids[i]);
            if (g == null) {
                return 11;
            }
            if (g.count < fromB.counts[i]) {
                return 7;
            }
        }
        if (a.bag.size() + fromB.ids.length > Role.BAG) {
            return 10;
        }
        if (b.bag.size() + fromA.ids.length > Role.BAG) {
            return 9;
        }
        return 0;
    }

    /** Moves an offer's items from giver to taker: the giver's counts (32), the taker's new items (19). */
    private void hand(Role giver, Offer offer, Role taker, Wire toGiver, Wire toTaker) {
        for (int i = 0; i < offer.ids.length; i++) {
            Goods g = giver.inBag(offer.ids[i]);
            Goods moved;
            if (offer.counts[i] >= g.count) {
                giver.bag.remove(g);
                moved = g;
            } else {
                g.count -= offer.counts[i];
                moved = world.newGoods(g.kind, offer.counts[i]);
            }
            toGiver.add(32).writeByte(0).writeInt(g.id).writeByte(moved == g ? 0 : g.count);
            world.shop.put(taker, moved, toTaker);
        }
    }

    // ------------------------------------------------------------------ PK challenge

    private void challenge(Session s, int uid, int stake, Wire out) {
        Session o = world.online(uid);
        int status = challengeStatus(s, o, stake);
        if (status >= 0) {
            out.add(171).writeByte(status);
            return;
        }
        challenges.put(Integer.valueOf(uid), new int[] {s.role.uid, stake});
        Wire ask = new Wire(false);
        ask.add(172).writeInt(s.role.uid).writeString(s.role.name).writeByte(s.role.job).writeByte(s.role.level).writeInt(stake);
        o.send(ask);
    }

    /** Why s may not challenge o for the stake (reply 171's code), or -1. */
    private static int challengeStatus(Session s, Session o, int stake) {
        return o == null || o == s ? 3 : !o.inWorld || o.role.map != s.role.map ? 2
                : s.role.dungeon != 0 ? 8 : o.role.dungeon != 0 ? 9
                : stake < 0 || stake > s.role.silver ? 4 : stake > o.role.silver ? 5 : -1;
    }
}
