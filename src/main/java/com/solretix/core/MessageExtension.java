/*
 * Holds one message extension read from JSON and offers static string checks for length,
 * emptiness, hex colours, UUID length, option matching and HTML inside Base64 text. Each static
 * check first sets one of two shared static counters, sequence and cursor, from the other plus a
 * constant, modulo 128, and the parity of that sum picks the branch taken. Because the counters
 * are shared by every caller, what a check returns or whether it returns at all depends on the
 * counter values left by earlier calls. On some parities a check ends in a throw rather than a
 * return.
 */
package com.solretix.core;

import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class MessageExtension implements Serializable {
    // Counters that drive the parity checks guarding the branches below.
    private static int sequence = 0;
    /**
     * Starts at 1 while sequence starts at 0; the worked numbers in the comments below assume
     * these starting values.
     */
    private static int cursor = 1;
    /**
     * Defaults to true when the key is missing, whereas the string fields default to empty
     * strings.
     */
    public boolean criticalityIndicator;
    public String name;
    public String data;
    public String id;

    public MessageExtension(JSONObject json) {
        // optString yields an empty string, not null, for a missing key, so these fields do not
        // start null after JSON construction.
        this.name = json.optString("name");
        this.id = json.optString("id");
        this.criticalityIndicator = json.optBoolean("criticalityIndicator", true);
        this.data = json.optString("data");
    }

    /**
     * Accepts an empty value, or a non-empty one no longer than maxLength times 1.2, so maxLength
     * 10 admits up to 12 characters. The bit arithmetic equals sequence plus 0x69: starting from 0
     * it gives 105, odd, so the first branch runs and cursor becomes 105.
     */
    public static boolean isEmptyOrWithinLength(String value, int maxLength) {
        int current = sequence;
        int xorPart = current & ~0x69 | ~current & 0x69;
        int carryPart = (current & 0x69) << 1;
        int next = (xorPart & carryPart) + (carryPart | xorPart);
        cursor = next % 128;
        int parity = next % 2;
        int none = 0;
        empty: {
            if ((parity == 0 ? 0 : 1) != 0) {
                // An empty value leaves the labelled block for the tail below; a non-empty one
                // falls through to the length check.
                if ((!value.equals("") ? 93 : 49) == 49) {
                    break empty;
                }
            } else {
                boolean isEmpty = value.equals("");
                int emptyFlag;
                try {
                    int trap = 45 / 0;
                    emptyFlag = !isEmpty ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (emptyFlag == 1) {
                    break empty;
                }
            }
            // The limit is compared as a double, giving 20% slack; a negative maxLength rejects
            // every non-empty value.
            if ((value.length() <= maxLength * 1.2 ? 1 : 0) != 1) {
                int state = cursor;
                int mixed = state & ~0x5d | ~state & 0x5d;
                int carry = -(-((state & 0x5d) << 1));
                int sum = (mixed ^ carry) + ((carry & mixed) << 1);
                sequence = sum % 128;
                int check = sum % 2;
                return false;
            }
            int state = cursor;
            int sum = (state & 0x45) + (state | 0x45);
            int low = sum % 128;
            sequence = low;
            int check = sum % 2;
            int overlap = low & 0x33;
            int total = ((low | 0x33) & ~overlap) + (overlap << 1);
            cursor = total % 128;
            int totalParity = total % 2;
            return true;
        }
        int state = cursor;
        // Equals cursor plus 0x11; an even sum returns true and an odd one reaches the throw, so
        // cursor 105 gives 122 and returns true.
        int sum = ((state ^ 0x11 | state & 0x11) << 1) - ~-(~state & 0x11 | state & ~0x11) - 1;
        sequence = sum % 128;
        if ((sum % 2 == 0 ? 1 : none) != 0) {
            return true;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns true for a non-empty value and false for an empty one when sequence has the parity
     * that reaches a return: with sequence 0, a non-empty value gives step 99, odd, and returns
     * true, and an empty one gives 0+0x35=53, odd, and returns false.
     */
    public static boolean isNotEmpty(String value) {
        int next = sequence + 40 - 1;
        cursor = next % 128;
        int parity = next % 2;
        boolean isEmpty = value.equals("");
        int none = 0;
        if ((!isEmpty ? 0 : 50) != 50) {
            int state = sequence;
            int overlap = state & 0x63;
            int sum = ((state ^ 0x63 | overlap) << 1) - (~overlap & (state | 0x63));
            cursor = sum % 128;
            int check = sum % 2;
            int step = state + 99;
            cursor = step % 128;
            if ((step % 2 == 0 ? 1 : none) == 0) {
                return true;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int state = sequence;
        int overlap = state & 0x35;
        int mixed = state ^ 0x35 | overlap;
        int sum = (overlap ^ mixed) + ((mixed & overlap) << 1);
        cursor = sum % 128;
        if ((sum % 2 == 0 ? 28 : 84) != 84) {
            try {
                int trap = 9 / 0;
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        return false;
    }

    public static boolean isHexColor(String value) {
        int current = cursor;
        // Equals cursor plus 0x45; with cursor 1 this is 70, even, so the match result is
        // returned.
        int sum = (current ^ 0x45) + ((current & 0x45) << 1);
        sequence = sum % 128;
        if ((sum % 2 != 0 ? 15 : 22) == 22) {
            // Requires the whole string to be '#' and exactly three or six hex digits of either
            // case, so #fff and #A0B1C2 pass but #abcd and fff do not.
            boolean matches = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$").matcher(value).matches();
            int state = sequence;
            int overlap = state & 0x47;
            int total = overlap + (state ^ 0x47 | overlap);
            cursor = total % 128;
            int check = total % 2;
            return matches;
        }
        Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$").matcher(value).matches();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static boolean isRequiredWithExactLength(String value, int length) {
        int current = cursor;
        // Equals cursor plus 0x51; cursor 1 gives 82, even, which takes the checking branch.
        int sum = ((current | 0x51) << 1) - (current ^ 0x51);
        sequence = sum % 128;
        if ((sum % 2 != 0 ? 65 : 89) == 89) {
            // Emptiness is tested before length, so an empty value is rejected even when length is
            // 0.
            if ((!value.equals("") ? 56 : 1) != 56 || (value.length() == length ? 90 : 16) == 16) {
                int state = sequence;
                int total = ((state | 0x36) << 1) - (state ^ 0x36) - 1;
                cursor = total % 128;
                int check = total % 2;
                return false;
            }
            int state = sequence;
            int total = ((state ^ 0x15 | state & 0x15) << 1) - ~-(~state & 0x15 | state & ~0x15) - 1;
            cursor = total % 128;
            int check = total % 2;
            return true;
        }
        value.equals("");
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Empty values are accepted at once; otherwise the same maxLength*1.2 limit as
     * isEmptyOrWithinLength applies.
     */
    public static boolean isOptionalWithinLength(String value, int maxLength) {
        int next = sequence + 83 - 1 - 1;
        cursor = next % 128;
        int parity = next % 2;
        if ((value.equals("") ? 0 : 1) != 1) {
            int state = cursor;
            int sum = (state & 0x42) + (state | 0x42);
            int total = (sum & ~0) + (sum | 0xffffffff);
            sequence = total % 128;
            int check = total % 2;
            int overlap = state & 0x57;
            int mixed = -(-(state ^ 0x57 | overlap));
            int result = ((overlap | mixed) << 1) - (mixed ^ overlap);
            sequence = result % 128;
            int resultParity = result % 2;
            return true;
        }
        if ((!value.equals("") ? 0 : 1) != 1) {
            int state = cursor;
            int doubled = (state ^ 0x67 | state & 0x67) << 1;
            int negated = -(~state & 0x67 | state & ~0x67);
            int sum = (doubled & negated) + (negated | doubled);
            sequence = sum % 128;
            int check = sum % 2;
            if ((value.length() <= maxLength * 1.2 ? 1 : 0) != 1) {
                int step = sequence + 76;
                int total = ((step | 0xffffffff) << 1) - ~step;
                cursor = total % 128;
                int totalParity = total % 2;
                return false;
            }
            int latest = cursor;
            int shifted = (latest ^ 0x19 | latest & 0x19) << 1;
            int negatedMix = -(latest & ~0x19 | ~latest & 0x19);
            int total = (shifted & negatedMix) + (shifted | negatedMix);
            sequence = total % 128;
            int totalParity = total % 2;
            int step = latest + 22;
            // Equals cursor plus 21; starting from sequence 0, cursor is 81 and 102 is even, so an
            // in-limit value returns true.
            int result = ((step | 0xffffffff) << 1) - ~step;
            sequence = result % 128;
            if ((result % 2 != 0 ? 0 : 1) != 0) {
                return true;
            }
            try {
                int trap = 80 / 0;
                return true;
            } catch (Throwable e) {
                throw e;
            }
        }
        int state = sequence;
        int overlap = state & 0x63;
        int total = ((state ^ 0x63 | overlap) << 1) - ((state | 0x63) & ~overlap);
        cursor = total % 128;
        int check = total % 2;
        return false;
    }

    /**
     * Accepts an empty value or one of exactly length characters; matchesOption calls it with 1.
     */
    public static boolean isEmptyOrExactLength(String value, int length) {
        int current = sequence;
        int overlap = current & 0x65;
        int mixed = current ^ 0x65 | overlap;
        int odd = 1;
        int sum = ((overlap | mixed) << 1) - (mixed ^ overlap);
        cursor = sum % 128;
        int parity = sum % 2;
        if ((!value.equals("") ? 0 : 1) != 1) {
            int state = cursor;
            int common = state & 0x49;
            int shifted = (state ^ 0x49 | common) << 1;
            int negated = -((state | 0x49) & ~common);
            int total = (shifted & negated) + (negated | shifted);
            sequence = total % 128;
            int check = total % 2;
            if ((value.length() == length ? 0 : 1) != 1) {
                int latest = sequence;
                int shared = latest & 0x2d;
                int result = shared + (latest ^ 0x2d | shared);
                cursor = result % 128;
                int resultParity = result % 2;
                return true;
            }
            int step = sequence + 83 - 1;
            // Equals the sequence set above plus 81; false is returned only when that sum is odd.
            int result = ((step | 0xffffffff) << 1) - ~step;
            cursor = result % 128;
            if ((result % 2 == 0 ? 0 : odd) != 0) {
                return false;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int state = sequence;
        int common = state & 0x45;
        int total = common - ~(state ^ 0x45 | common) - 1;
        cursor = total % 128;
        int check = total % 2;
        return true;
    }

    public static boolean decodesToHtml(String encoded) {
        int current = sequence;
        int xorPart = current ^ 7;
        int carryPart = -(-((current & 7) << 1));
        int sum = (xorPart ^ carryPart) + ((carryPart & xorPart) << 1);
        cursor = sum % 128;
        int parity = sum % 2;
        // Flag 8 is Base64.URL_SAFE, so '-' and '_' stand in for '+' and '/'; malformed input
        // makes Android's decoder throw IllegalArgumentException.
        byte[] decoded = Base64.decode(encoded, 8);
        String text;
        undecoded: {
            if ((decoded == null ? 4 : 81) == 4) {
                int state = sequence;
                int common = state & 0x45;
                int either = state | 0x45;
                int total = (common ^ either) + ((either & common) << 1);
                cursor = total % 128;
                int even = total % 2 == 0 ? 1 : 0;
                text = null;
                if (even != 0) {
                    int length = decoded.length;
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                if (decoded.length == 0) {
                    break undecoded;
                }
            }
            // Bytes are read as UTF-8, so invalid sequences become replacement characters rather
            // than failing.
            text = new String(decoded, StandardCharsets.UTF_8);
            int state = sequence;
            int common = state & 0x43;
            int mixed = state ^ 0x43 | common;
            int total = (common & mixed) + (mixed | common);
            cursor = total % 128;
            int check = total % 2;
        }
        // find looks for '<' followed by a lowercase letter or '/', then any characters including
        // newlines, then '>': "<b>hi</b>" matches, while "a < b > c" and a lone "<B>" do not.
        boolean find = Pattern.compile("<[a-z/][\\s\\S]*>").matcher(text).find();
        int latest = cursor;
        int total = (latest & 0x2a) + (latest | 0x2a) - 0 - 1;
        sequence = total % 128;
        int check = total % 2;
        return find;
    }

    public static boolean matchesOption(String value, String[] options) {
        int next = sequence + 52 - 1;
        cursor = next % 128;
        // Both arms call isEmptyOrExactLength(value, 1), which moves the counters itself, so only
        // values of zero or one character reach the comparison and longer ones return false.
        if ((next % 2 == 0 ? 1 : 0) != 1 ? (isEmptyOrExactLength(value, 1) ? 1 : 0) == 1 : (isEmptyOrExactLength(value, 1) ? 35 : 18) != 18) {
            int state = sequence;
            int total = (state ^ 0x5e) + ((state & 0x5e) << 1) - 0 - 1;
            cursor = total % 128;
            int check = total % 2;
            int index = 0;
            boolean matched = false;
            while ((index < 2 ? 26 : 11) != 11) {
                int latest = cursor;
                int step = (latest & 0x10) + (latest | 0x10) - 0 - 1;
                sequence = step % 128;
                int stepParity = step % 2;
                // Only options[0] and options[1] are read, so the array must hold at least two
                // entries; later entries are ignored.
                String option = options[index];
                // Once one option matches case-insensitively, the other is not compared, so
                // matched stays true.
                if ((!matched ? 1 : 0) == 1) {
                    int common = latest & 0x39;
                    int mixed = latest ^ 0x39 | common;
                    int sum = (common ^ mixed) + ((common & mixed) << 1);
                    sequence = sum % 128;
                    if ((sum % 2 != 0 ? 25 : 89) != 25) {
                        matched = value.equalsIgnoreCase(option);
                    } else {
                        matched = value.equalsIgnoreCase(option);
                        try {
                            int trap = 76 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    int counter = sequence;
                    int shared = counter & 0x49;
                    int merged = -(-(counter ^ 0x49 | shared));
                    int result = (shared ^ merged) + ((merged & shared) << 1);
                    cursor = result % 128;
                    int resultParity = result % 2;
                }
                // Equals index plus 1.
                index = ((index ^ 1 | index & 1) << 1) - (~index & 1 | index & ~1);
                int after = cursor;
                int overlap = after & 0x71;
                int advanced = overlap + (after ^ 0x71 | overlap);
                sequence = advanced % 128;
                int advancedParity = advanced % 2;
            }
            int latest = sequence;
            int sum = (latest & 0x67) + (latest | 0x67);
            cursor = sum % 128;
            // Sum is sequence plus 0x67; matched is returned when it is odd.
            if ((sum % 2 == 0 ? 1 : 0) != 1) {
                return matched;
            }
            try {
                int trap = 26 / 0;
                return matched;
            } catch (Throwable e) {
                throw e;
            }
        }
        int state = sequence;
        int total = ((state | 0x5a) << 1) - (state ^ 0x5a) - 1;
        cursor = total % 128;
        int check = total % 2;
        return false;
    }

    public static boolean isPresent(String value) {
        int current = cursor;
        int xorPart = current & ~0x45 | ~current & 0x45;
        boolean present = true;
        int carryPart = (current & 0x45) << 1;
        // Equals cursor plus 0x45; cursor 1 gives 70, even, so the checks run and sequence becomes
        // 70.
        int sum = (xorPart & carryPart) + (carryPart | xorPart);
        sequence = sum % 128;
        if ((sum % 2 != 0 ? 6 : 30) == 30) {
            // An empty value returns false here, before any later check.
            if ((value.equals("") ? 37 : 35) != 35) {
                int step = cursor + 50;
                int total = ~step + ((step & ~0) << 1);
                sequence = total % 128;
                int check = total % 2;
                return false;
            }
            if ((!value.equals("") ? 44 : 9) != 44) {
                int state = cursor;
                int common = state & 0x1d;
                int shifted = (state ^ 0x1d | common) << 1;
                int negated = -((state | 0x1d) & ~common);
                int total = ((shifted | negated) << 1) - (negated ^ shifted);
                sequence = total % 128;
                int check = total % 2;
                return false;
            }
            int state = sequence;
            int common = state & 0x4f;
            int total = ((state ^ 0x4f | common) << 1) - ((state | 0x4f) & ~common);
            cursor = total % 128;
            // For a non-empty value the result depends on parity: sequence plus 0x4f odd gives
            // true, even gives false, so sequence 70 gives 149 and true.
            return (total % 2 == 0 ? 14 : 57) != 57 ? false : present;
        }
        value.equals("");
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Checks only the character count, 36, as in the hyphenated UUID text form; characters are not
     * inspected, so any 36-character string passes.
     */
    public static boolean hasUuidLength(String value) {
        int current = sequence;
        int odd = 1;
        // Equals sequence plus 0x73; from sequence 0 cursor becomes 115.
        int sum = ((current ^ 0x73 | current & 0x73) << 1) - ~-(~current & 0x73 | current & ~0x73) - 1;
        cursor = sum % 128;
        int parity = sum % 2;
        if ((value.length() == 36 ? 1 : 0) != 0) {
            int state = sequence;
            int total = ((state | 0x6a) << 1) - (state ^ 0x6a) - 1;
            cursor = total % 128;
            int check = total % 2;
            int result = (state ^ 0xf) - ~-(-((state & 0xf) << 1)) - 1;
            cursor = result % 128;
            if ((result % 2 == 0 ? 48 : 43) != 43) {
                try {
                    int trap = 1 / 0;
                    return true;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return true;
        }
        int state = cursor;
        int total = (state ^ 0x2c) + ((state & 0x2c) << 1);
        // Equals total minus 1, i.e. cursor plus 43; cursor 115 gives 158, even, so a wrong-length
        // value returns false.
        int result = ~total + ((total & ~0) << 1);
        sequence = result % 128;
        if ((result % 2 == 0 ? 0 : odd) == 0) {
            return false;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Leaves every field at its Java default, so criticalityIndicator is false and the strings are
     * null, unlike the JSON constructor.
     */
    public MessageExtension() {}
}
