/*
 * One pay way: id, name, channel id and a version string. The id starts at -1 and the strings at
 * null.
 */
package belrinex;

public final class PayWay {
    public int wayId = -1;

    public String wayName = null;

    public String channelId = null;

    public String version = null;
}
