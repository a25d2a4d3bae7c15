/*
 * Holds two static lookup tables of integer dividers and small helpers that build their keys from
 * a string of digits. A caller counts how often each digit occurs with countGroups, passes a base
 * and those counts to getTableIndexString, and looks the resulting key up with getMilharDivider or
 * getCentenaDivider. initialize must run before either lookup, since both tables stay null until
 * then. combination computes binomial coefficients through an int factorial.
 */
package com.lanvitix.jb_clube.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class MathHelper {
    /**
     * Keys follow the getTableIndexString format: a two-digit base followed by each count above 1
     * in descending order, so 0422 is base 4 with two counts of 2.
     */
    private static HashMap<String, Integer> pTableMilhar;
    private static HashMap<String, Integer> pTableCentena;

    public static void initialize(){

        // Each table is filled only while null, so repeated calls keep the existing maps and do no
        // extra work.
        if(pTableMilhar==null) {
            pTableMilhar = new HashMap();
            pTableMilhar.put("04", 24);
            pTableMilhar.put("042", 12);
            pTableMilhar.put("0422", 6);
            pTableMilhar.put("043", 4);
            pTableMilhar.put("05", 120);
            pTableMilhar.put("052", 60);
            pTableMilhar.put("0522", 30);
            pTableMilhar.put("053", 20);
            pTableMilhar.put("0532", 10);
            pTableMilhar.put("054", 5);
            pTableMilhar.put("06", 360);
            pTableMilhar.put("062", 192);
            pTableMilhar.put("0622", 102);
            pTableMilhar.put("06222", 54);
            pTableMilhar.put("063", 72);
            pTableMilhar.put("0632", 38);
            pTableMilhar.put("0633", 14);
            pTableMilhar.put("064", 21);
            pTableMilhar.put("0642", 11);
            pTableMilhar.put("07", 840);
            pTableMilhar.put("072", 480);
            pTableMilhar.put("0722", 270);
            pTableMilhar.put("07222", 150);
            pTableMilhar.put("073", 208);
            pTableMilhar.put("0732", 114);
            pTableMilhar.put("07322", 70);
            pTableMilhar.put("0733", 46);
            pTableMilhar.put("074", 73);
            pTableMilhar.put("0742", 39);
            pTableMilhar.put("0743", 15);
            pTableMilhar.put("08", 1680);
            pTableMilhar.put("082", 1020);
            pTableMilhar.put("0822", 606);
            pTableMilhar.put("08222", 345);
            pTableMilhar.put("082222", 204);
            pTableMilhar.put("083", 500);
            pTableMilhar.put("0832", 286);
            pTableMilhar.put("08322", 162);
            pTableMilhar.put("0833", 126);
            pTableMilhar.put("08332", 70);
            pTableMilhar.put("084", 204);
            pTableMilhar.put("0842", 115);
            pTableMilhar.put("08422", 63);
            pTableMilhar.put("0843", 47);
            pTableMilhar.put("0844", 16);
            pTableMilhar.put("09", 3024);
            pTableMilhar.put("092", 1932);
            pTableMilhar.put("0922", 1206);
            pTableMilhar.put("09222", 738);
            pTableMilhar.put("092222", 444);
            pTableMilhar.put("093", 1044);
            pTableMilhar.put("0932", 626);
            pTableMilhar.put("09322", 370);
            pTableMilhar.put("093222", 240);
            pTableMilhar.put("0933", 302);
            pTableMilhar.put("09332", 174);
            pTableMilhar.put("09333", 78);
            pTableMilhar.put("094", 501);
            pTableMilhar.put("0942", 287);
            pTableMilhar.put("09422", 163);
            pTableMilhar.put("0943", 127);
            pTableMilhar.put("09432", 71);
            pTableMilhar.put("0944", 48);
            pTableMilhar.put("10", 5040);
            pTableMilhar.put("102", 3360);
            pTableMilhar.put("1022", 2190);
            pTableMilhar.put("10222", 1398);
            pTableMilhar.put("102222", 876);
            pTableMilhar.put("1022222", 540);
            pTableMilhar.put("103", 1960);
            pTableMilhar.put("1032", 1230);
            pTableMilhar.put("10322", 758);
            pTableMilhar.put("103222", 460);
            pTableMilhar.put("1033", 646);
            pTableMilhar.put("10332", 386);
            pTableMilhar.put("103322", 228);
            pTableMilhar.put("10333", 186);
            pTableMilhar.put("104", 1045);
            pTableMilhar.put("1042", 627);
            pTableMilhar.put("10422", 371);
            pTableMilhar.put("104222", 217);
            pTableMilhar.put("1043", 303);
            pTableMilhar.put("10432", 175);
            pTableMilhar.put("10433", 79);
            pTableMilhar.put("1044", 128);
            pTableMilhar.put("10442", 72);
        }

        // Starts at base 3 and holds no key with a count of 4 or more, so such keys get the
        // default divider of 1.
        if(pTableCentena==null) {
            pTableCentena = new HashMap();
            pTableCentena.put("03", 6);
            pTableCentena.put("032", 3);
            pTableCentena.put("04", 24);
            pTableCentena.put("042", 12);
            pTableCentena.put("0422", 6);
            pTableCentena.put("043", 4);
            pTableCentena.put("05", 60);
            pTableCentena.put("052", 33);
            pTableCentena.put("0522", 18);
            pTableCentena.put("053", 13);
            pTableCentena.put("0532", 7);
            pTableCentena.put("06", 120);
            pTableCentena.put("062", 72);
            pTableCentena.put("0622", 42);
            pTableCentena.put("06222", 24);
            pTableCentena.put("063", 34);
            pTableCentena.put("0632", 19);
            pTableCentena.put("0633", 8);
            pTableCentena.put("07", 210);
            pTableCentena.put("072", 135);
            pTableCentena.put("0722", 84);
            pTableCentena.put("07222", 51);
            pTableCentena.put("073", 73);
            pTableCentena.put("0732", 43);
            pTableCentena.put("07322", 25);
            pTableCentena.put("0733", 20);
            pTableCentena.put("08", 336);
            pTableCentena.put("082", 228);
            pTableCentena.put("0822", 150);
            pTableCentena.put("08222", 96);
            pTableCentena.put("082222", 60);
            pTableCentena.put("083", 136);
            pTableCentena.put("0832", 85);
            pTableCentena.put("08322", 52);
            pTableCentena.put("0833", 44);
            pTableCentena.put("08332", 26);
            pTableCentena.put("09", 504);
            pTableCentena.put("092", 357);
            pTableCentena.put("0922", 246);
            pTableCentena.put("09222", 165);
            pTableCentena.put("092222", 108);
            pTableCentena.put("093", 229);
            pTableCentena.put("0932", 151);
            pTableCentena.put("09322", 97);
            pTableCentena.put("093222", 61);
            pTableCentena.put("0933", 86);
            pTableCentena.put("09332", 53);
            pTableCentena.put("09333", 27);
            pTableCentena.put("10", 720);
            pTableCentena.put("102", 528);
            pTableCentena.put("1022", 378);
            pTableCentena.put("10222", 264);
            pTableCentena.put("102222", 180);
            pTableCentena.put("1022222", 120);
            pTableCentena.put("103", 358);
            pTableCentena.put("1032", 247);
            pTableCentena.put("10322", 166);
            pTableCentena.put("103222", 109);
            pTableCentena.put("1033", 152);
            pTableCentena.put("10332", 98);
            pTableCentena.put("103322", 62);
            pTableCentena.put("10333", 54);
        }
    }

    /**
     * Returns the table value for an exact key match and 1 for any base or count pattern the table
     * lacks; calling it before initialize throws NullPointerException.
     */
    public static int getMilharDivider(String raw){
        if(pTableMilhar.containsKey(raw))
            return pTableMilhar.get(raw);
        return 1;
    }

    public static int getCentenaDivider(String raw){
        if(pTableCentena.containsKey(raw))
            return pTableCentena.get(raw);
        return 1;
    }

    /**
     * Returns ten counters indexed by digit; for 1223 it gives 1 at index 1, 2 at index 2, 1 at
     * index 3 and 0 elsewhere. Any non-digit character makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static Integer[] countGroups(String raw){
        Integer[] ret = new Integer[10];
        // An Integer array starts as nulls, so every slot is zeroed first; otherwise the increment
        // below would fail on unboxing null.
        ret[0] = ret[1] = ret[2] = ret[3] = ret[4] = ret[5] = ret[6] = ret[7] =
                ret[8] = ret[9] = 0;
        for(char c : raw.toCharArray()){
            int index = Integer.parseInt(String.valueOf(c));
            ret[index] = ret[index] + 1;
        }

        return ret;
    }

    /**
     * Returns the largest count, or 0 for an empty array or when all counts are zero; for the 1223
     * example it returns 2.
     */
    public static int getHigherCount(Integer[] tb){
        int ret = 0;
        for(int i : tb){
            if(ret<i)
                ret = i;
        }

        return ret;
    }

    public static String getTableIndexString(int base, ArrayList<Integer> counts){
        // Sorts the caller's list in place, so the caller sees its order changed to descending.
        Collections.sort(counts, Collections.reverseOrder());

        // Locale.US keeps ASCII digits and a base below 10 gains a leading zero, so base 4 with
        // counts 1, 2, 1 sorts to 2, 1, 1 and yields 042, since counts of 1 are skipped.
        String ret = String.format(Locale.US, "%02d", base);

        for(int i : counts){
            if(i>1)
                ret+=i;
        }

        return ret;
    }

    /**
     * Multiplies n down to 2, so 5 gives 5 x 4 x 3 x 2 = 120 and 1 gives 1 because the loop never
     * runs; int arithmetic keeps results exact only up to 12, as 13! exceeds the int range.
     */
    private static int factorial(int n){
        if(n == 0)
            return 1;

        int ret = n;

        for(int i = ret-1; i > 1; i--){
            ret*=i;
        }

        return ret;
    }

    /**
     * Equal n and k return 1 directly; otherwise n!/((n-k)! k!), e.g. n=5, k=2 gives 120/(6 x 2) =
     * 10. Exact results need n of 12 or less because of the factorial range.
     */
    public static int combination(int n, int k){
        if(n == k)
            return 1;

        return factorial(n)/(factorial(n - k)*factorial(k));
    }
}
