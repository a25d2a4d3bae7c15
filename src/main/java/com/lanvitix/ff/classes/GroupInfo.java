/*
 * Plain holder for one animal group: its number, name and dash-separated two-digit endings.
 */
package com.lanvitix.ff.classes;

public class GroupInfo {
    public int Id;
    public String Name;
    public String Numbers;

    GroupInfo(int id, String name, String numbers) {
        Id = id;
        Name = name;
        Numbers = numbers;
    }
}
