/*
 * Accumulates a bet entry digit by digit as a raw string checked against BetRules. setRules must
 * be called before addDigit or any other method that reads the rules. addDigit validates each
 * digit, appends it and reports whether more input is accepted. getFormatted inserts dashes
 * between groups, and setString strips them again.
 */
package com.lanvitix.ff.classes;

public class BetString
{
	private String Raw 	   		 = "";
	private boolean IsOpen 		 = true;
	
	private BetRules Rules;
	
	public String BDO;
	
	public class BetStringException extends Exception
	{
		BetStringException(String error_msg)
		{
			super(error_msg);
		}
	}

	public BetString clone()
	{
		var result = new BetString();
		// The clone shares the same Rules object and does not copy BDO.
		result.Rules  = this.Rules;
		result.Raw    = this.Raw;
		result.IsOpen = this.IsOpen;
		
		return result;
	}
	
	public void setString(String in)
	{
		Raw = in.replace("-", "");
	}
	
	public boolean addDigit(String value) throws BetStringException
	{
		var current_group = getCurrentGroup();
		
		if(Rules.IsGroupBet)
		{
			// With two-digit groups, each group must be 01 to 25: a first digit above 2 is
			// refused, and then 2 followed by 6 gives 26 and 0 followed by 0 gives 0, both of
			// which are refused.
			if(current_group.length() == 0)
			{
				if (Integer.parseInt(value) > 2)
				{
					throw new BetStringException("Valor de 01 a 25");
				}
			}
			else
			{
				int group_number = Integer.parseInt(current_group + value);
				
				if(group_number > 25 || group_number == 0) throw new BetStringException("Valor de 01 a 25");
			}
		}
		
		if(!Rules.InHunchRepeatingAllowed)
		{
			String candidate_group = current_group + value;
			
			// The candidate is compared with every formatted group, including a partial last one.
			var groups = this.getFormatted().split("-");
			
			for(String group : groups)
			{
				if(candidate_group.equals(group)) throw new BetStringException("Grupo já digitado");
			}
		}

		Raw += value;
		
		// For example, GroupSize 2 with MaxGroups 3 keeps the entry open until Raw reaches 6
		// digits.
		if(Rules.GroupSize > 0)
		{
			IsOpen = Raw.length() < (Rules.GroupSize * Rules.MaxGroups);
		}
		else
		{
			IsOpen = Raw.length() < Rules.MaxGroupSize;
		}
		
		return IsOpen;
	}

	public Integer getGroupCount()
	{
		if(Rules.GroupSize == 0)
		{
			return 1;
		}
		else
		{
			// Integer division counts only complete groups, so 5 digits with GroupSize 2 give 2.
			return Raw.length() / Rules.GroupSize;
		}
	}
	
	public void setRules(BetRules rules)
	{
		Rules = rules;
	}

	public void close()
	{
		IsOpen = false;
	}

	public String getFormatted()
	{
		if(Rules.GroupSize == 0)
		{
			return Raw;
		}
		else
		{
			String result = "";
			
			for(int i = 0; i < Raw.length();)
			{
				result += Raw.substring(i, ++i);
				
				if(i % Rules.GroupSize == 0)
				{
					result += "-";
				}
			}
			
			// Raw 123456 with GroupSize 2 builds 12-34-56-; the trailing dash stays while the
			// entry is open and is cut once it is closed. Raw 123 gives 12-3.
			if(IsOpen || !result.endsWith("-"))
			{
				return result;
			}
			else
			{
				return result.substring(0, result.length() - 1);
			}
		}
	}
	
	public boolean hasData()
	{
		return Raw.length() > 0;
	}

	public boolean isLastGroupComplete()
	{
		if(Rules.GroupSize == 0)
		{
			return (Raw.length() == 0) || (Raw.length() >= Rules.MinGroupSize);
		}
		else
		{
			// An empty entry also counts as complete, because 0 modulo GroupSize is 0.
			return ((Raw.length() % Rules.GroupSize) == 0);
		}
	}
	
	private String getCurrentGroup()
	{
		// With groups, this returns the digits after the last full group: 5 digits with GroupSize
		// 2 give the fifth digit, and 4 digits give an empty string.
		if(Rules.GroupSize == 0)
		{
			return Raw;
		}
		else return Raw.substring(Raw.length() - (Raw.length() % Rules.GroupSize));
	}

	public String getRaw()
	{
		return Raw;
	}
}
