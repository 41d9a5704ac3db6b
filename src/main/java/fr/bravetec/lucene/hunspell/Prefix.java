package fr.bravetec.lucene.hunspell;

import java.util.regex.Pattern;

public class Prefix extends Affix {

    /**
     * Replaces the leading append with strip, e.g. strip "" and append "re" turn "refaire" into
     * "faire". No condition is checked, and the result is never null.
     */
    @Override
    public String stem(String form) {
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
        return Pattern.compile("^" + cond);
    }

    @Override
    public String conditionToString() {
        if (condition == null)
            return "";
        // Drops the "^" that conditionParse added.
        return " " + condition.toString().substring(1);
    }

    @Override
    public String typeToString() {
        return "PFX";
    }
}
