package fr.bravetec.lucene.hunspell;

import java.util.regex.Pattern;

/**
 * One rule line of a PFX or SFX block; the subclass decides at which end strip and append apply.
 * stem() and inflect() reuse sb, so one instance must not serve two threads at once.
 */
public abstract class Affix {
    /**
     * The first column contains the affix flag.
     */
    protected String flag;
    /** The third column contains the affix characters to be appended (or "0" for none). */
    protected String append;
    /** The second column contains the string of characters to be stripped (or "0" for none). */
    protected String strip;
    /**
     * Set by parse(): modify is false when append equals strip, and reduce is true when append is
     * longer than strip.
     */
    boolean modify = true;
    boolean reduce = true;
    /**
     * False when the condition column equals strip, e.g. "SFX A er ir er". In that case
     * Suffix.stem skips the condition check, and Lexicon.stem accepts the rule at once.
     */
    boolean test = true;
    /**
     * The fourth column contains a condition that must be met before the affix can be applied.
     */
    protected Pattern condition;
    /**
     * Cross-product flags appended to the affix after a '/', e.g. "ing/CD".
     */
    protected String continuation[];

    /**
     * Use a StringBuffer pour eviter de creer et d'allouer tout le temps autant de StringBuffer
     * qu'il y aura de mots differents. On s'en sert pour stem() et inflect().
     */
    protected StringBuffer sb = new StringBuffer();

    /**
     * Parse une ligne du .aff pour construire un objet du type necessaire: Prefix ou Suffix.
     */
    public void parse(String line, Flag flag) {
        // Columns are type, flag, strip, append[/continuation] and an optional condition; a line
        // with fewer than four columns throws. E.g. "SFX A 0 s/BC ." gives strip "", append "s"
        // and continuation parsed from "BC"; an append "0" gives "".
        String[] cols = line.split("\\s+");
        this.flag = cols[1];
        if ("0".equals(cols[2]))
            strip = "";
        else
            strip = cols[2];

        // Gerer par defaut la continuation
        int indexOfSlash = cols[3].indexOf('/');
        // Without a Flag, the slash and what follows it stay in append.
        if (flag != null && indexOfSlash >= 0) {
            append = cols[3].substring(0, indexOfSlash);
            continuation = flag.parse(cols[3].substring(indexOfSlash + 1).trim());
        } else
            append = cols[3];
        if ("0".equals(append))
            append = "";
        // With no condition column, condition stays null and conditionMatches accepts every word.
        if (cols.length > 4) {
            condition = conditionParse(cols[4]);
            test = !cols[4].equals(strip);
        }
        modify = !append.equals(strip);
        reduce = append.length() > strip.length();
    }

    /**
     * Vrai si le mot satisfait la condition de la regle, ou s'il n'y a pas de condition.
     */
    public boolean conditionMatches(CharSequence word) {
        if (condition == null)
            return true;
        return condition.matcher(word).matches();
    }

    /**
     * Produit les flexions d'un mot avec 'this' si la regle s'applique correctement.
     */
    public abstract String inflect(String word);

    /**
     * Produit le lemme du mot si 'this' est appliquable, sinon null.
     */
    public abstract String stem(String word);

    /**
     * Compile la condition de la regles.
     */
    public abstract Pattern conditionParse(String condition);

    public abstract String conditionToString();

    public abstract String typeToString();

    @Override
    public String toString() {
        // A local buffer, so toString() leaves the shared sb used by stem() and inflect()
        // untouched.
        StringBuffer sb = new StringBuffer();
        sb.append(typeToString()).append(' ').append(flag);
        sb.append(' ').append(strip).append(' ').append(append);
        if (continuation != null && continuation.length > 0) {
            sb.append('/');
            for (int i = 0; i < continuation.length; i++)
                sb.append(continuation[i]);
        }
        sb.append(conditionToString());
        return sb.toString();
    }
}
