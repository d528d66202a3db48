package BelviLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements name filter based on a character class pattern.
 */
class CharacterClassFilter {
    /**
     * Minimum length for string
     */
    private int minLength = -1;

    /**
     * Maximum length for string
     */
    private int maxLength = -1;

    /**
     * Character ranges that should be included.
     */
    private List<CharRange> includeRanges;

    /**
     * Character ranges that should be excluded.
     */
    private List<CharRange> excludeRanges;

    /**
     * Creates filter.
     *
     * @param pattern Pattern for extracting characters.
     * @throws Exception Can not parse pattern.
     */
    public CharacterClassFilter(String pattern) {
        for (int i = 0; i < pattern.length(); ++i) {
            char ch = pattern.charAt(i);
            if ('[' == ch) {
                CharRange charRange = null;
                boolean op = false;
                ++i;
                char operCh = pattern.charAt(i);
                if (operCh == '^') {
                    op = true;
                    i++;
                }
                boolean ser = false;
                while (i < pattern.length()) {
                    operCh = pattern.charAt(i);
                    if (operCh == ']') {
                        break;
                    } else if (operCh == '-') {
                        ser = true;
                    } else {
                        if (ser) {
                            if (charRange != null) {
                                charRange.end = operCh;
                                charRange = null;
                            }
                        } else {
                            charRange = newRange(op);
                            charRange.start = operCh;
                        }

                        ser = false;
                    }

                    i++;
                }
            } else if (ch == '{') {
                int end = pattern.indexOf('}', i + 1);
                if (end > i) {
                    String[] params = StringUtils.split(pattern.substring(i + 1, end), false, ',');
                    if (params.length == 1) {
                        if (!StringUtils.isEmpty(params[0])) {
                            minLength = StringUtils.parseInt(params[0], -1);
                            maxLength = minLength;
                        }
                    } else if (params.length == 2) {
                        if (!StringUtils.isEmpty(params[0])) {
                            minLength = StringUtils.parseInt(params[0], -1);
                        }
                        if (!StringUtils.isEmpty(params[1])) {
                            maxLength = StringUtils.parseInt(params[1], -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Filter string with pattern.
     *
     * @param value String for filtering.
     * @return Formatted string.
     */
    public String filter(String value) {
        StringBuilder sb = new StringBuilder();
        int charForReplace = 0;
        final char underscore = '_';
        if (isAllowed(underscore)) {
            charForReplace = underscore;
        }
        for (int i = 0, len = value.length(); i < len; i++) {
            char ch = value.charAt(i);
            if (isAllowed(ch)) {
                sb.append(ch);
            } else if (charForReplace != 0) {
                sb.append((char) charForReplace);
            }
            if (maxLength >= 0 && sb.length() >= maxLength) {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Check if character is allowed by filter.
     *
     * @param ch Character for check.
     * @return True if character is allowed.
     */
    private boolean isAllowed(char ch) {
        boolean res = this.includeRanges == null;
        if (excludeRanges != null) {
            for (CharRange range : excludeRanges) {
                if (range.contains(ch)) {
                    return false;
                }
            }
        }

        if (this.includeRanges != null) {
            for (CharRange range : this.includeRanges) {
                if (range.contains(ch)) {
                    return true;
                }
            }
        }

        return res;
    }

    /**
     * Creates new character range.
     *
     * @param op True if range is for exclude.
     * @return New character range.
     */
    private CharRange newRange(boolean op) {
        CharRange res = new CharRange();
        if (op) {
            if (excludeRanges == null) {
                excludeRanges = new ArrayList<CharRange>();
            }
            excludeRanges.add(res);
        } else {
            if (includeRanges == null) {
                includeRanges = new ArrayList<CharRange>();
            }
            includeRanges.add(res);
        }

        return res;
    }

    /**
     * Defines character range.
     */
    class CharRange {
        /**
         * Starting char.
         */
        public char start;

        /**
         * Ending char.
         */
        public char end;

        /**
         * Default constructor.
         */
        public CharRange() {
            start = 0;
            end = 0;
        }

        /**
         * Returns true if char in range.
         *
         * @param ch Char for check.
         * @return True if char in range.
         */
        public boolean contains(char ch) {
            if (end == 0) {
                return ch == start;
            }

            return ch >= start && ch <= end;
        }
    }
}
