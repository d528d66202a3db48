/*
 * Holds the single-character delimiters of a delimited text format, where 0 means a delimiter is
 * unset, and classifies characters against them. The checks nest: isRepetitionDelimiter accepts
 * everything isComponentDelimiter does, which in turn accepts everything isElementDelimiter does.
 * escapeDelimiters uses the same set to put the release character in front of special characters
 * in outgoing values, and copyFrom clones both the inherited settings and these fields.
 */
package BelviLin;

public class DelimiterSet extends TranslationSettings
{

    private char segmentTerminator;
    private char dataElementSeparator;
    private char componentSeparator;
    private char repetitionSeparator;
    private char subComponentSeparator;
    private char releaseCharacter;
    private char decimalMark;

    public DelimiterSet()
    {
        reset();
    }

    public void reset()
    {
        segmentTerminator = 0;
        dataElementSeparator = 0;
        componentSeparator = 0;
        repetitionSeparator = 0;
        subComponentSeparator = 0;
        releaseCharacter = 0;
        decimalMark = 0;
    }

    public char getReleaseCharacter()
    {
        return releaseCharacter;
    }

    public void setReleaseCharacter(final char releaseCharacter)
    {
        this.releaseCharacter = releaseCharacter;
    }

    public char getSubComponentSeparator()
    {
        return subComponentSeparator;
    }

    public void setSubComponentSeparator(final char subComponentSeparator)
    {
        this.subComponentSeparator = subComponentSeparator;
    }

    public char getComponentSeparator()
    {
        return componentSeparator;
    }

    public void setComponentSeparator(final char componentSeparator)
    {
        this.componentSeparator = componentSeparator;
    }

    public char getRepetitionSeparator()
    {
        return repetitionSeparator;
    }

    public void setRepetitionSeparator(final char repetitionSeparator)
    {
        this.repetitionSeparator = repetitionSeparator;
    }

    public char getDataElementSeparator()
    {
        return dataElementSeparator;
    }

    public void setDataElementSeparator(final char dataElementSeparator)
    {
        this.dataElementSeparator = dataElementSeparator;
    }

    public char getSegmentTerminator()
    {
        return segmentTerminator;
    }

    public void setSegmentTerminator(final char segmentTerminator)
    {
        this.segmentTerminator = segmentTerminator;
    }

    public char getDecimalMark()
    {
        // With no decimal mark set, the data element separator is returned instead. For example,
        // separator '+' and decimal mark 0 give '+', so the decimal-mark comparisons below test
        // the separator rather than 0.
        return decimalMark == 0 ? getDataElementSeparator() : decimalMark;
    }

    public void setDecimalMark(final char decimalMark)
    {
        this.decimalMark = decimalMark;
    }

    /**
     * Matches the segment terminator (with its CR/LF fallback), the data element separator, the
     * sub-component separator and the resolved decimal mark. Because unset fields hold 0, a NUL
     * character also matches whichever of these is unset.
     */
    public boolean isElementDelimiter(final char ch)
    {
        return isSegmentTerminator(ch) || ch == getDataElementSeparator() || ch == getSubComponentSeparator() || ch == getDecimalMark();
    }

    /**
     * Reads the raw fields, so an unset decimal mark counts as empty even though getDecimalMark
     * would return the data element separator.
     */
    public boolean isEmpty()
    {
        return segmentTerminator == 0 && dataElementSeparator == 0 && componentSeparator == 0 && repetitionSeparator == 0 && subComponentSeparator == 0 && releaseCharacter == 0
                && decimalMark == 0;
    }

    public boolean isComponentDelimiter(final char ch)
    {
        return isComponentSeparator(ch) || isElementDelimiter(ch);
    }

    public boolean isRepetitionDelimiter(final char ch)
    {
        return isRepetitionSeparator(ch) || isComponentDelimiter(ch);
    }

    /**
     * When no terminator is set, CR or LF ends a segment; setting a terminator turns off that
     * fallback.
     */
    public boolean isSegmentTerminator(final char ch)
    {
        return ch == getSegmentTerminator() || getSegmentTerminator() == 0 && (ch == '\r' || ch == '\n');
    }

    public boolean isReleaseCharacter(final char ch)
    {
        return ch == getReleaseCharacter();
    }

    public boolean isComponentSeparator(final char ch)
    {
        return ch == getComponentSeparator();
    }

    public boolean isRepetitionSeparator(final char ch)
    {
        return ch == getRepetitionSeparator();
    }

    /**
     * Unlike isSegmentTerminator, this compares against the raw segment terminator with no CR/LF
     * fallback. It also includes the release character, so a release character already in a value
     * is itself escaped.
     */
    public boolean isSpecialCharacter(final char ch)
    {
        return ch == getSegmentTerminator() || ch == getDataElementSeparator() || ch == getSubComponentSeparator() || ch == getReleaseCharacter() || ch == getComponentSeparator()
                || ch == getRepetitionSeparator() || ch == getDecimalMark();
    }

    /**
     * Appends rawValue to builder with each special character preceded by the release character.
     * For example, separator '+' and release '?' turn "a+b" into "a?+b"; a null value appends
     * nothing.
     */
    public void escapeDelimiters(final String rawValue, final StringBuilder builder)
    {
        if (rawValue == null)
            return;

        for (int i = 0, iN = rawValue.length(); i < iN; i++)
        {
            final char c = rawValue.charAt(i);

            if (isSpecialCharacter(c))
            {
                // A special character cannot be written without a release character, so this
                // throws status 1099, and the characters before it stay appended to builder.
                if (getReleaseCharacter() == 0)
                    throw new eeiStatusException(1099, String.format(
                            "A delimiter is present in the document (%s), but no release character has been set, or this standard does not support it. "
                                    + "If the standard allows for a release character, define it, or remove the delimiter (%s) from the values to translate this document.", c, c));

                builder.append(getReleaseCharacter());
            }
            builder.append(c);
        }
    }

    /**
     * Copies the raw fields rather than going through the getters, so an unset decimal mark stays
     * 0 in the copy instead of becoming the source's data element separator.
     */
    public void copyFrom(final DelimiterSet otherSet)
    {
        super.copySettings(otherSet);

        this.segmentTerminator = otherSet.segmentTerminator;
        this.dataElementSeparator = otherSet.dataElementSeparator;
        this.componentSeparator = otherSet.componentSeparator;
        this.repetitionSeparator = otherSet.repetitionSeparator;
        this.subComponentSeparator = otherSet.subComponentSeparator;
        this.releaseCharacter = otherSet.releaseCharacter;
        this.decimalMark = otherSet.decimalMark;

    }
}
