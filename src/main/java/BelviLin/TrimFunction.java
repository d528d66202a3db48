/*
 * Implements TRIM(mode, [chars,] text): the first argument must be LEADING, TRAILING or BOTH in
 * any case. The optional middle argument lists the characters to strip and defaults to a single
 * space. Three helpers scan from one or both ends while the current character is in the set, and
 * return the original string when nothing was removed.
 */
package BelviLin;

public class TrimFunction extends BuiltinFunction
{
	private static int LEADING = 0;
	private static int TRAILING = 1;
	private static int BOTH = 2;

	public TrimFunction()
	{
		super("TRIM", 12, 1, 3);
	}
	
	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		if (!checkArguments(args, true))
		{
			return null;
		}
		else
		{
			String text = null;
			String trimChars = " ";
			int mode = BOTH;
			// The first argument is always read as the mode; any name other than the three raises
			// an error.
			String modeName = ArgUtils.asString(args[0], (String)null);
			if (StringUtils.equalsIgnoreCase("LEADING", modeName))
			{
				mode = LEADING;
			}
			else if (StringUtils.equalsIgnoreCase("TRAILING", modeName))
			{
				mode = TRAILING;
			}
			else
			{
				if (!StringUtils.equalsIgnoreCase("BOTH", modeName))
				{
					throw FunctionErrors.create("Function", FunctionErrors.message("The first parameter of function TRIM is invalid. The possible values are \'LEADING\', \'TRAILING\' or \'BOTH\'."), new Object[0]);
				}

				mode = BOTH;
			}

			// With only the mode argument, text stays null and the result is null.
			if (args.length == 2)
			{
				text = ArgUtils.asString(args[1], (String)null);
			}
			else if (args.length == 3)
			{
				trimChars = ArgUtils.asString(args[1], (String)null);
				text = ArgUtils.asString(args[2], (String)null);
			}

			// A null character set gives null, and null or empty text is returned unchanged.
			if (trimChars == null)
			{
				return null;
			}
			else if (StringUtils.isNullOrEmpty(text))
			{
				return text;
			}
			else if (mode == LEADING)
			{
				return trimLeading(trimChars, text);
			}
			else
			{
				return mode == TRAILING ? trimTrailing(trimChars, text) : trimBoth(trimChars, text);
			}
		}
	}

	/**
	 * Each character of trimChars is matched on its own, not as a substring. Example: chars xy on
	 * xxabyx strip xx from the front and yx from the back, giving ab.
	 */
	private static String trimBoth(String trimChars, String text)
	{
		char[] chars = trimChars.toCharArray();
		int start = 0;
		int end = text.length();

		boolean found;
		int index;
		for (found = true; start < end && found; ++start)
		{
			found = false;

			for (index = 0; index < chars.length; ++index)
			{
				if (text.charAt(start) == chars[index])
				{
					found = true;
					break;
				}
			}

			if (!found)
			{
				break;
			}
		}

		found = true;

		// end never passes start, so text made only of trim characters becomes the empty string.
		while (end > start && found)
		{
			found = false;

			for (index = 0; index < chars.length; ++index)
			{
				if (text.charAt(end - 1) == chars[index])
				{
					found = true;
					--end;
					break;
				}
			}

			if (!found)
			{
				break;
			}
		}

		return start > 0 || end < text.length() ? text.substring(start, end) : text;
	}

	private static String trimLeading(String trimChars, String text)
	{
		char[] chars = trimChars.toCharArray();
		int start = 0;
		int end = text.length();

		boolean found;
		int index;
		for (found = true; start < end && found; ++start)
		{
			found = false;

			for (index = 0; index < chars.length; ++index)
			{
				if (text.charAt(start) == chars[index])
				{
					found = true;
					break;
				}
			}

			if (!found)
			{
				break;
			}
		}

		return start > 0 ? text.substring(start, end) : text;
	}
	
	private static String trimTrailing(String trimChars, String text)
	{
		char[] chars = trimChars.toCharArray();
		int start = 0;
		int end = text.length();

		boolean found;
		int index;
		// The loop ends once the last remaining character is outside the set, because found then
		// stays false; start stays 0 here.
		for (found = true; end > start && found;)
		{
			found = false;

			for (index = 0; index < chars.length; ++index)
			{
				if (text.charAt(end - 1) == chars[index])
				{
					found = true;
					--end;
					break;
				}
			}
		}

		return end < text.length() ? text.substring(start, end) : text;
	}
}
