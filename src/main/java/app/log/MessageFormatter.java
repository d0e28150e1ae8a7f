/*
 * Fills "{}" placeholders in a pattern left to right, one argument each. Every format variant
 * threads an index through appendArgument, then appends the pattern text left after the last
 * consumed placeholder.
 */
package app.log;

public abstract class MessageFormatter {

   public static String format(String pattern, Object arg0) {
      StringBuilder out = new StringBuilder();
      int idx = 0;
      idx = appendArgument(pattern, idx, arg0, out);
      return out.append(pattern.substring(idx)).toString();
   }

   

   public static String format(String pattern, Object arg0, Object arg1) {
      StringBuilder out = new StringBuilder();
      int idx = 0;
      idx = appendArgument(pattern, idx, arg0, out);
      idx = appendArgument(pattern, idx, arg1, out);
      return out.append(pattern.substring(idx)).toString();
   }

    
    public static String formatVarArgs(final String pattern, final Object... args)
    {
        final StringBuilder out = new StringBuilder();
        int idx = 0;

        for (final Object arg : args)
        {
            idx = appendArgument(pattern, idx, arg, out);
        }
        return out.append(pattern.substring(idx)).toString();
    }

    

    /**
     * Copies text from idx to the next unescaped "{}", appends arg's text, empty for null, and
     * returns the index past the placeholder. For "\{}" the backslash is dropped, a literal "{}"
     * is emitted and scanning continues. With no placeholder left, the rest is copied and
     * pattern.length() returned, so extra arguments are ignored. Example: format("a{}b", 7)
     * appends "a" and "7", returns 3, and format adds "b" giving "a7b".
     */
    public static int appendArgument(String pattern, int idx, Object arg, StringBuilder out)
    {
        while (idx < pattern.length())
        {
            int nextIdx = pattern.indexOf("{}", idx);
            if (nextIdx < 0)
            {
                out.append(pattern.substring(idx));
                return pattern.length();
            }
            else if (nextIdx > 0 && pattern.charAt(nextIdx - 1) == '\\')
            {
                out.append(pattern.substring(idx, nextIdx - 1));
                idx = nextIdx + 2;
                out.append(pattern.substring(nextIdx, idx));
            }
            else
            {
                out.append(pattern.substring(idx, nextIdx));
                out.append(arg == null ? "" : arg.toString());
                return nextIdx + 2;
            }
        }

        return pattern.length();
    }
}
