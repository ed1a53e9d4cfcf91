/**
 * Converts VIQR-style ASCII spellings of Vietnamese into Unicode text, and strips those marks back
 * to bare letters. convert rewrites three shorthand characters, then runs one whole-string replace
 * pass per table entry. removeSign converts first, then maps each result character back to a
 * letter. The two tables are paired by index and must stay equal in length.
 */
public class Unicode
{
    /**
     * Entries are tried in order, so a longer sequence must come before any entry that is its
     * prefix. For example, "a(`" sits ahead of "a(", which would otherwise consume its start.
     */
    final String[] VIQR_char= 
    {
        "y~","Y~","y?","y.","Y.","y`","u+.","u+~","u+?","u+`","u+'","u?","u.","o+.","o+~","o+?","o+`","o+'","o^.","o^~",
        "o^?","o^`","o^'","o?","o.","i.","I.","i?","I?","e^.","e^~","e^?","e^`","e^'","e~","e?","e.","a(.","a(~","a(?","a(`",
        "a('","a^.","a^~","a^?","a^`","a^'","a?","a.","u+","o+","u~","i~","dd","a(","y'","u'","u`","o~","o^","o'","o`",
        "i'","i`","e^","e'","e`","a~","a^","a'","a`"
    };

    final String[] Unicode_char={
"\u1ef9","\u1ef8","\u1ef7","\u1ef5","\u1ef4","\u1ef3","\u1ef1","\u1eef","\u1eed","\u1eeb","\u1ee9","\u1ee7","\u1ee5",
"\u1ee3","\u1ee1","\u1edf","\u1edd","\u1edb","\u1ed9","\u1ed7","\u1ed5","\u1ed3","\u1ed1","\u1ecf","\u1ecd","\u1ecb",
"\u1eca","\u1ec9","\u1ec8","\u1ec7","\u1ec5","\u1ec3","\u1ec1","\u1ebf","\u1ebd","\u1ebb","\u1eb9","\u1eb7",
"\u1eb5","\u1eb3","\u1eb1","\u1eaf","\u1ead","\u1eab","\u1ea9","\u1ea7","\u1ea5","\u1ea3","\u1ea1","\u01b0","\u01a1","\u0169",
"\u0129","\u0111","\u0103","\u00fd","\u00fa","\u00f9","\u00f5","\u00f4","\u00f3","\u00f2","\u00ed","\u00ec","\u00ea","\u00e9",
"\u00e8","\u00e3","\u00e2","\u00e1","\u00e0"
    };
    /**
     * Each token is applied to the whole output of the previous one, so a later token can match
     * text an earlier replacement produced; replacement needs at least token.length entries.
     */
    String replaceString(String s, String[] token, String[] replacement) {
        StringBuffer dst = new StringBuffer();
        for (int i = 0; i< token.length; i++) {
            int from = 0, till;
            dst.setLength(0);
            // The token must be non-empty: an empty one matches at from again and again without
            // advancing.
            while ((till = s.indexOf(token[i], from)) >= 0) { 
                dst.append(s.substring(from, till));
                dst.append(replacement[i]);
                from = till + token[i].length();
            }
            dst.append(s.substring(from));
            s = dst.toString();
        }
        return s;
    }

    String replaceString(String s, String token, String replacement) {
        int from = 0, till;
        StringBuffer dst = new StringBuffer();
        while ((till = s.indexOf(token, from)) >= 0) { 
            dst.append(s.substring(from, till));
            dst.append(replacement);
            from = till + token.length();
        }
        dst.append(s.substring(from));
        return dst.toString();
    }

    public String convert(String s) {         
        // The shorthands go first so that their output joins the table pass; for example, "w'"
        // becomes "u+'", which then matches that entry.
        s = replaceString(s,"w","u+"); 
        s = replaceString(s,"&", "ng"); 
        s = replaceString(s,"$","dd"); 
        return replaceString(s, VIQR_char, Unicode_char);
    }

    public String[] convert(String[] ss) {
        String[] dst = new String[ss.length];
        for (int i = 0; i < ss.length; i++)
            dst[i] = convert(ss[i]);
        return dst;
    }

    // The same sequences as convert, each left as its bare letter, the first character of its
    // VIQR form ("a^'" gives "a", "dd" gives "d").
    public String removeSign(String s) {
        s = convert(s);
        for (int i = 0; i < Unicode_char.length; i++)
            s = replaceString(s, Unicode_char[i], VIQR_char[i].substring(0, 1));
        // This character has no pair in the tables, so the loop above leaves it unchanged.
        return replaceString(s, "\u0110", "D");
    }

    public String[] removeSign(String[] ss) {
        String[] dst = new String[ss.length];
        for (int i = 0; i < ss.length; i++)
            dst[i] = removeSign(ss[i]);
        return dst;
    }
}
