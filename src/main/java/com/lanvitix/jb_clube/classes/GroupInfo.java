/*
 * Holds one group entry: its number, its name and its numbers as a dash-separated string of
 * two-digit values. The class also shares a set of integer group codes as constants.
 */
package com.lanvitix.jb_clube.classes;

public class GroupInfo {

    public static final int GROUP_MASTER = 1;
    public static final int GROUP_AGENT = 2;
    public static final int GROUP_MANAGER = 5;
    public static final int GROUP_ADMIN = 7;
    public static final int GROUP_PICKER = 9;
    public static final int GROUP_DISCHARGE = 10;
    public static final int GROUP_RESULT = 11;
    public static final int GROUP_SUB_ADMIN = 12;
    public static final int GROUP_CAIXA = 13;
    public static final int GROUP_ONUSER = 14;
    public static final int GROUP_TERMINAL = 15;
    public static final int GROUP_AGENT_ONLINE = 16;

    public int Id;
    public String Name;
    public String Numbers;

    /**
     * Package-private, so instances are created only within this package, as GroupsHelper's tables
     * do.
     */
    GroupInfo(int id, String name, String numbers) {
        Id = id;
        Name = name;
        Numbers = numbers;
    }

}
