/*
 * Accumulates the digits of one bet string typed under a BetRules. They are stored in Raw without
 * separators, and getFormatted shows them with a dash after every GroupSize digits, dropping the
 * trailing dash once the string is closed. addDigit checks each digit against the rules and
 * returns whether more digits are accepted. setRules must be called before any method that reads
 * Rules.
 */
package com.lanvitix.jb_clube.classes;

public class BetString {
    private String Raw = "";
    private boolean IsOpen = true;
    private BetRules Rules;

    @Override
    public BetString clone(){
        BetString betString = new BetString();
        betString.Rules = this.Rules;
        betString.Raw = this.Raw;
        betString.IsOpen = this.IsOpen;
        return betString;
    }

    public void setString(String raw){
        // Dashes are stripped so text from getFormatted can be loaded back as raw digits.
        Raw = raw.replace("-", "");
    }

    public boolean addDigit(String digit) throws BetStringException {
        String group = getCurrentGroup();
        // For group bets, the first digit of a group may be at most 2, and the group with the new
        // digit must lie between 1 and 25, so typing '2' then '6' is rejected at 26.
        if (Rules.IsGroupBet) {
            if (group.length() == 0) {
                int val = Integer.parseInt(digit);
                if (val > 2)
                    throw new BetStringException("Valor de 01 a 25");
            } else {
                int val = Integer.parseInt(group + digit);
                if (val > 25 || val == 0)
                    throw new BetStringException("Valor de 01 a 25");
            }
        }
        if (!Rules.InHunchRepeatingAllowed) {
            String[] groups = this.getFormatted().split("-");
            String newGroup = group + digit;
            for (String g : groups) {
                if (newGroup.equals(g)) {
                    throw new BetStringException("Grupo já digitado");
                }
            }
        }

        Raw += digit;

        // With GroupSize 2 and MaxGroups 3, the string closes at the sixth digit; without groups,
        // it closes once MaxGroupSize digits are reached.
        if (Rules.GroupSize > 0) {
            this.IsOpen = Raw.length() < (Rules.GroupSize * Rules.MaxGroups);
        } else {
            this.IsOpen = Raw.length() < Rules.MaxGroupSize;
        }

        return this.IsOpen;
    }

    public Integer getGroupCount(){
        if(Rules.GroupSize==0)
            return 1;
        // Counts full groups, dividing by MinGroupSize when it is positive, so Raw '123456' with
        // GroupSize 2 and MinGroupSize 0 gives 3.
        return Raw.length()/(Rules.MinGroupSize>0? Rules.MinGroupSize: Rules.GroupSize);
    }

    public void setRules(BetRules rules){
        this.Rules = rules;
    }

    public void close(){
        IsOpen = false;
    }

    public String getFormatted() {
        if(Rules.GroupSize==0)
            return Raw;
        String res = "";
        for(int i=0; i<Raw.length(); i++){
            res += Raw.substring(i,i+1);
            if((i+1)%Rules.GroupSize==0)
                res +="-";
        }
        if(!IsOpen && res.endsWith("-"))
            return res.substring(0,res.length()-1);
        return res;
    }

    public boolean hasData() {
        return this.Raw.length() > 0;
    }

    public boolean isLastGroupComplete() {
        if(Raw.isEmpty())
            return true;

        if(Rules.MinGroupSize>0)
            return Raw.length() >= Rules.MinGroupSize;

        if(Rules.GroupSize==0)
            return Raw.isEmpty() ||  Raw.length() >= Rules.MinGroupSize;

        return Raw.length() % Rules.GroupSize == 0;


    }

    private String getCurrentGroup(){
        if(Rules.GroupSize==0)
            return Raw;
        // Returns the digits after the last complete group: Raw '12034' with GroupSize 2 gives
        // '4'.
        return Raw.substring(Raw.length() - Raw.length() % Rules.GroupSize);
    }


    public String getRaw() {
        return Raw;
    }

    public class BetStringException extends Exception{
        BetStringException(String message){
            super(message);
        }
    }
}
