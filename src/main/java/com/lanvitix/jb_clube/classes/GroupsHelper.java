/*
 * Maps a hunch to one of 25 groups by its last two digits. Two fixed tables cover the same number
 * ranges with different names, and the user's region picks which table applies. Each group spans
 * four consecutive endings, with 00 counted as 100 and so placed in group 25.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

public class GroupsHelper {

    /**
     * Entry n covers endings 4n-3 to 4n, so its array index is n-1.
     */
    private static GroupInfo[] GroupsSet1 = new GroupInfo[]{
            new GroupInfo(1, "Avestruz", "01-02-03-04"),
            new GroupInfo(2, "Águia", "05-06-07-08"),
            new GroupInfo(3, "Burro", "09-10-11-12"),
            new GroupInfo(4, "Borboleta", "13-14-15-16"),
            new GroupInfo(5, "Cachorro", "17-18-19-20"),
            new GroupInfo(6, "Cabra", "21-22-23-24"),
            new GroupInfo(7, "Carneiro", "25-26-27-28"),
            new GroupInfo(8, "Camelo", "29-30-31-32"),
            new GroupInfo(9, "Cobra", "33-34-35-36"),
            new GroupInfo(10, "Coelho", "37-38-39-40"),
            new GroupInfo(11, "Cavalo", "41-42-43-44"),
            new GroupInfo(12, "Elefante", "45-46-47-48"),
            new GroupInfo(13, "Galo", "49-50-51-52"),
            new GroupInfo(14, "Gato", "53-54-55-56"),
            new GroupInfo(15, "Jacaré", "57-58-59-60"),
            new GroupInfo(16, "Leão", "61-62-63-64"),
            new GroupInfo(17, "Macaco", "65-66-67-68"),
            new GroupInfo(18, "Porco", "69-70-71-72"),
            new GroupInfo(19, "Pavão", "73-74-75-76"),
            new GroupInfo(20, "Peru", "77-78-79-80"),
            new GroupInfo(21, "Touro", "81-82-83-84"),
            new GroupInfo(22, "Tigre", "85-86-87-88"),
            new GroupInfo(23, "Urso", "89-90-91-92"),
            new GroupInfo(24, "Veado", "93-94-95-96"),
            new GroupInfo(25, "Vaca", "97-98-99-00")
    };

    /**
     * Same ranges as the first table, with the names in a different order.
     */
    private static GroupInfo[] GroupsSet2 = new GroupInfo[]{
            new GroupInfo(1, "Tigre", "01-02-03-04"),
            new GroupInfo(2, "Peru", "05-06-07-08"),
            new GroupInfo(3, "Cachorro", "09-10-11-12"),
            new GroupInfo(4, "Avestruz", "13-14-15-16"),
            new GroupInfo(5, "Cervo", "17-18-19-20"),
            new GroupInfo(6, "Boi", "21-22-23-24"),
            new GroupInfo(7, "Veado", "25-26-27-28"),
            new GroupInfo(8, "Cavalo", "29-30-31-32"),
            new GroupInfo(9, "Gato", "33-34-35-36"),
            new GroupInfo(10, "Ovelha", "37-38-39-40"),
            new GroupInfo(11, "Rato", "41-42-43-44"),
            new GroupInfo(12, "Camelo", "45-46-47-48"),
            new GroupInfo(13, "Porco", "49-50-51-52"),
            new GroupInfo(14, "Burro", "53-54-55-56"),
            new GroupInfo(15, "Coelho", "57-58-59-60"),
            new GroupInfo(16, "Macaco", "61-62-63-64"),
            new GroupInfo(17, "Tatu", "65-66-67-68"),
            new GroupInfo(18, "Leão", "69-70-71-72"),
            new GroupInfo(19, "Pomba", "73-74-75-76"),
            new GroupInfo(20, "Elefante", "77-78-79-80"),
            new GroupInfo(21, "Girafa", "81-82-83-84"),
            new GroupInfo(22, "Urso", "85-86-87-88"),
            new GroupInfo(23, "Cabrito", "89-90-91-92"),
            new GroupInfo(24, "Galo", "93-94-95-96"),
            new GroupInfo(25, "Águia", "97-98-99-00")
    };

    /**
     * A ZooSet of 1 selects the second table and any other value the first. Globals.userInfo and
     * its Region must be set, or this throws.
     */
    public static GroupInfo[] getGroupsSet() {
        return (Globals.userInfo.Region.ZooSet == 1) ? GroupsSet2 : GroupsSet1;
    }

    /**
     * number must be 1 to 25; anything else throws ArrayIndexOutOfBoundsException.
     */
    private static GroupInfo getGroupByNumber(int number) {
        GroupInfo[] set = getGroupsSet();
        return set[number - 1];
    }

    /**
     * Example: "1234" gives 34, then 33 / 4 = 8 with integer division, plus 1 gives group 9
     * (33-36). "01" gives 0 / 4 + 1 = 1. A hunch shorter than two characters, or a non-numeric
     * ending, throws.
     */
    public static GroupInfo getByHunch(String hunch) {
        int hunchInt = Integer.parseInt(hunch.substring(hunch.length() - 2));

        // Without this step, 00 would compute (-1) / 4 + 1 = 1. As 100 it gives 99 / 4 + 1 = 25.
        if (hunchInt == 0) hunchInt = 100;

        hunchInt--;
        hunchInt /= 4;
        hunchInt++;

        return getGroupByNumber(hunchInt);
    }

}
