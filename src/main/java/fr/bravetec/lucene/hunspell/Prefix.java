/*
 * Prefix rule that works on the word start using the buffer inherited from Affix. Lexicon calls
 * stem only after the word's leading characters match append, which is why stem checks no
 * condition.
 */
package fr.bravetec.lucene.hunspell;

import java.util.regex.Pattern;

public class Prefix extends Affix {

    @Override
    public String stem(String form) {
        // Drops append's length from the front and puts strip back. E.g. strip "" and append "re"
        // turn "refaire" into "faire".
        sb.setLength(0);
        sb.append(strip);
        sb.append(form.substring(append.length()));
        return sb.toString();
    }

    @Override
    public String inflect(String form) {
        if (!conditionMatches(form))
            return null;
        sb.setLength(0);
        sb.append(append);
        sb.append(form.substring(strip.length()));
        return sb.toString();
    }

    @Override
    public Pattern conditionParse(String cond) {
        // The ".*" lets matches() test only the word start, e.g. "[^e]" becomes "[^e].*".
        return Pattern.compile(cond + ".*");
    }

    @Override
    public String conditionToString() {
        if (condition == null)
            return "";
        // Cuts the trailing ".*" that conditionParse added.
        String c = condition.toString();
        return " " + c.substring(0, c.length() - 2);
    }

    @Override
    public String typeToString() {
        return "PFX";
    }
}
