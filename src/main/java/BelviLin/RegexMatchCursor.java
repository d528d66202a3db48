/*
 * Holds a Matcher over an input string and tracks the last match's bounds and the previous match's
 * end. Construction resets the matcher and runs a first find. isFound reports only that first
 * result, because later find calls do not update it.
 */
package BelviLin;

import java.util.regex.Matcher;

// A simple regex helper
class RegexMatchCursor
{
	private Matcher matcher = null;
	private int start = 0;
	private int end = 0;
	private int previousEnd = 0;
	private boolean found = false;
	private String input = "";

	public RegexMatchCursor(String string, Matcher m)
	{
		input = string;
		matcher = m;
		
		reset();
	}

	public boolean isFound()
	{
		return found;
	}
	
	public boolean find()
	{
		boolean result = false;
		
		if (matcher != null)
		{
			result = matcher.find();
			
			if (result)
			{
				// A failed find leaves all bounds unchanged.
				previousEnd = end;
				start = matcher.start();
				end = matcher.end();
			}
		}
		
		return result;
	}
	
	public String group(int index)
	{
		return matcher.group(index);
	}

	public void reset()
	{
		if (matcher != null)
		{
			matcher.reset();
		}
		
		start = 0;
		end = 0;
		previousEnd = 0;
				
		found = find();
	}
}
