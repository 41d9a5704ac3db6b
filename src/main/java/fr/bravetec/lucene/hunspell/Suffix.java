/*
 * Suffix rule that works on the word end. conditionParse anchors the condition there; stem tests
 * it on the rebuilt stem, and inflect tests it on the word given.
 */
package fr.bravetec.lucene.hunspell;

import java.util.regex.Pattern;

public class Suffix extends Affix {

    @Override
    public String stem(String form) {
        sb.setLength(0);
        sb.append(form.substring(0, form.length() - append.length()));
        sb.append(strip);
        // The test is skipped when the condition column equals strip. E.g. append "s" with strip
        // "" turns "maisons" into "maison", then checks it.
        if (test && !conditionMatches(sb))
            return null;
        return sb.toString();
    }

    @Override
    public String inflect(String form) {
        if (!conditionMatches(form))
            return null;
        sb.setLength(0);
        sb.append(form.substring(0, form.length() - strip.length()));
        sb.append(append);
        return sb.toString();
    }
    
    @Override
    public Pattern conditionParse(String cond) {
        return Pattern.compile(".*" + cond);
    }

    @Override
    public String conditionToString() {
        if (condition == null)
            return "";
        String c = condition.toString();
        return " " + c.substring(2);
    }
    
    @Override
    public String typeToString() {
        return "SFX";
    }
}
