package fr.bravetec.lucene.hunspell;

import java.util.regex.Pattern;

/**
 * Regle de remplacement (ICONV, OCONV, PHONEKEY). Optimise le replace quand seul un caractere est
 * change, et evite les regex quand la chaine cherchee est litterale.
 */
public class Replace {

    /**
     * Le caractere initial.
     */
    public char oldChar;
    /**
     * Le caractere par lequel on le remplace.
     */
    public char newChar;
    /**
     * La chaine a remplacer si c'est la regle.
     */
    public String search;
    /**
     * Vrai si on peut faire simple en appliquant indexOf.
     */
    public boolean indexOf;
    /**
     * La chaine remplacante, quand il y a autre chose a gerer.
     */
    public String replace;

    public Pattern pattern;

    /**
     * "0" in the .aff means an empty replacement.
     */
    public Replace(String search, String replace) {
        if ("0".equals(replace))
            this.replace = "";
        else
            this.replace = replace;
        this.search = search;

        if (Pattern.quote(search).equals(search)) {
            indexOf = true;
        } else
            pattern = Pattern.compile(search);
        // When search and replacement are both one character, replace() takes the char fast path.
        if (this.search.length() == 1 && this.replace.length() == 1) {
            oldChar = search.charAt(0);
            newChar = this.replace.charAt(0);
        }
    }

    public String getReplace() {
        return replace;
    }

    public String replace(String string) {
        if (indexOf && string.indexOf(search) < 0)
            return string;
        // Every occurrence is replaced with String.replace(char, char), e.g. rule "é e" turns
        // "été" into "ete".
        if (oldChar != 0)
            return string.replace(oldChar, newChar);
        if (indexOf)
            return string.replace(search, replace);
        // replaceAll treats '$' and '\' in the replacement as group references and escapes.
        return pattern.matcher(string).replaceAll(replace);
    }

    public boolean match(String string) {
        if (indexOf)
            return string.indexOf(search) > -1;
        else
            return string.indexOf(search) > -1;
    }

    @Override
    public String toString() {
        // A trailing "c" marks a rule on the single-character path.
        return "s/" + search + "/" + replace + "/g" + (oldChar != 0 ? "c" : "");
    }

    /**
     * Applique successivement les regles a la forme; sans regles, la forme est rendue telle quelle.
     */
    static String replace(String form, Replace[] replace) {
        // Rules run in array order, each on the previous output, so order matters: "ph f" then "f
        // v" turns "phare" into "vare".
        if (replace == null)
            return form;
        for (int i = 0; i < replace.length; i++)
            form = replace[i].replace(form);
        return form;
    }
}
