package fr.bravetec.lucene.hunspell;

/**
 * Flag syntax comes from the FLAG line: "long" gives two-character flags and "num" comma-separated
 * ones. Anything else, or null, gives one character per flag.
 */
public class Flag {

    int type;

    static final int NUM = 1;
    static final int LONG = 2;

    private char[] chars;
    private String[] field;

    public Flag(String type) {
        if (type != null) {
            if ("long".equalsIgnoreCase(type.trim()))
                this.type = LONG;
            else if ("num".equalsIgnoreCase(type.trim()))
                this.type = NUM;
        }
    }

    /**
     * Decoupe une chaine de drapeaux selon le type: separes par des virgules (num), deux
     * caracteres par drapeau (long), ou un caractere par drapeau par defaut.
     */
    public String[] parse(String string) {
        switch (type) {
            case NUM:
                return string.split(",");
            case LONG:
                chars = string.toCharArray();
                // LONG expects an even length: "AaBb" gives ["Aa", "Bb"], and an odd length
                // throws.
                field = new String[chars.length / 2];
                for (int i = 0; i < chars.length; i += 2)
                    field[i / 2] = new String(chars, i, 2);
                return field;
            default:
                chars = string.toCharArray();
                field = new String[chars.length];
                for (int i = 0; i < chars.length; i++)
                    field[i] = new String(chars, i, 1);
                return field;
        }
    }
}
