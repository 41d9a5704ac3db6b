package fr.bravetec.lucene.hunspell;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Cette classe gere / analyse un lexique contenu dans deux fichiers: un fichier .aff, qui contient
 * les regles d'affixation, et un fichier .dic, qui contient la liste des mots du lexique et leurs
 * drapeaux (les caracteres suivant '/' pour un mot).
 */
public class Lexicon {

    private static Logger logger = Logger.getLogger(Lexicon.class.getName());

    public static Pattern tokenizer = Pattern.compile("\\s+");

    /**
     * One character per flag until parseAff reads a FLAG line; parseDic and forms() use whatever
     * type was last set.
     */
    private Flag flag = new Flag(null);

    /**
     * Les mots du lexique et leurs drapeaux.
     */
    public Map<String, String> dic = new HashMap<String, String>();
    /**
     * Indexation de l'aff.
     */
    public Map<String, Affix[]> flagAffix = new HashMap<String, Affix[]>();
    /**
     * Indexation des prefixes.
     */
    public Map<String, List<Affix>> appendPrefix = new HashMap<String, List<Affix>>();
    /** Indexation des suffixes. */
    public Map<String, List<Affix>> appendSuffix = new HashMap<String, List<Affix>>();

    /** Les lemmes des formes. */
    public Map<String, String> st = new HashMap<String, String>();
    /** Les autres formes graphiques. */
    public Map<String, String[]> al = new HashMap<String, String[]>();

    /**
     * Passed to toArray() only to fix the array type.
     */
    public static final String[] EMPTY = new String[0];

    static final String PFX = "PFX";
    static final String SFX = "SFX";

    /**
     * Input conversion. Each rule line gives the string to be replaced and its replacement.
     */
    static final String ICONV = "ICONV";
    public Replace[] iconvRules;
    /** Output conversion. */
    static final String OCONV = "OCONV";
    public Replace[] oconvRules;

    /**
     * Phonetic rules, used to build phonetic equivalence classes.
     */
    static final String PHONEKEY = "PHONEKEY";
    public Replace[] phoneRules;
    public Map<String, String[]> phoneDic = new HashMap<String, String[]>();

    /**
     * Counts the lines consumed by getEncoding, so parseAff reports real file line numbers. It is
     * reset by each constructor, and being static it is shared by all instances.
     */
    static int encodingLine = 0;

    public Lexicon(File aff, File dic) throws Exception {
        this(new FileInputStream(aff), new FileInputStream(dic));
    }

    /**
     * getEncoding reads the .aff one byte at a time up to the end of the first significant line.
     * The reader built afterwards therefore starts just past that line, and parseAff never sees
     * it.
     */
    public Lexicon(InputStream aff, InputStream dic) throws Exception {
        encodingLine = 0;
        // Both streams are closed, also when the .aff fails to parse.
        try {
            String encoding = getEncoding(aff);
            // An .aff without a SET line is read as ASCII, and so is its .dic.
            if (encoding == null)
                encoding = "ASCII";
            parseAff(new LineNumberReader(new InputStreamReader(aff, encoding)));
            parseDic(new BufferedReader(new InputStreamReader(dic, encoding)));
        } finally {
            aff.close();
            dic.close();
        }
    }

    /**
     * lit l'encoding dans la premiere ligne significative du fichier
     */
    public static String getEncoding(InputStream in) throws Exception {
        // Each byte is cast to a char, so only the SET line itself needs to be plain ASCII. A line
        // is examined only once its line break is read, so a file whose only text lacks a final
        // newline returns null.
        StringBuffer sb = new StringBuffer();
        int r;
        while ((r = in.read()) >= 0) {
            if (r != '\n' && r != '\r')
                sb.append((char) r);
            else {
                String line = sb.toString();
                sb.setLength(0);
                encodingLine++;
                // A UTF-8 byte-order mark, read as three chars, is dropped from the line.
                if (line.startsWith("\u00ef\u00bb\u00bf"))
                    line = line.substring(3);
                if (line.length() == 0) // ligne ignoree
                    continue;
                int pm = line.codePointAt(0);
                // Lines whose first value is 0xEF, a space or '#' are skipped, and the next line
                // is tried.
                if (pm != 0xef && pm != 32 && pm != '#')
                    // pm == 32 pour les fichiers en hebreu
                    // pm == '#' pour les fichiers en portugais
                    if ((pm = line.indexOf("SET")) != -1)
                        return line.substring(pm + 3).trim();
                    else
                        return null;
            }
        }
        return null;
    }

    /**
     * Recompte les entrees de chaque bloc de l'aff et ecrit une copie avec les bons comptes.
     */
    public static void recountAff(String affFilename, String outFilename) throws Exception {
        FileInputStream encodingIn = new FileInputStream(affFilename);
        String encoding = getEncoding(encodingIn);
        encodingIn.close();
        // Without a SET line, ISO-8859-1 copies every byte unchanged.
        if (encoding == null)
            encoding = "ISO-8859-1";
        // Sorted, as binarySearch needs.
        String ctype[] = new String[] { ICONV, PFX, PHONEKEY, SFX };
        int expected = 0;
        String pfx[] = null;
        StringBuffer sb = new StringBuffer();
        int num = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
                affFilename), encoding));
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(outFilename), encoding));
        String line;
        while ((line = in.readLine()) != null) {
            String cols[] = tokenizer.split(line);
            // Outside a block, every line is copied unchanged until a block header is found.
            if (pfx == null) {
                if (line.startsWith("#") || cols.length < 2 || Arrays.binarySearch(ctype, cols[0]) < 0) {
                    out.write(line + "\n");
                    continue;
                }
                pfx = tokenizer.split(line);
                // The last column of a header, e.g. "SFX A Y 3", is the declared count. It is only
                // compared with the real count to print a mismatch.
                expected = Integer.parseInt(pfx[pfx.length - 1]);
                continue;
            }

            if (!line.startsWith("#") && cols.length >= 2) {
                // A rule line must repeat the header's type, and for PFX/SFX its flag (an ICONV or
                // PHONEKEY header has no flag); the first other non-comment line closes the block.
                if (cols[0].equals(pfx[0]) && (pfx.length < 4 || cols[1].equals(pfx[1]))) {
                    num++;
                    sb.append(line + "\n");
                } else {
                    // The header is rewritten with single spaces and the real count, e.g. "SFX A Y
                    // 5" followed by four rules becomes "SFX A Y 4".
                    for (int i = 0; i < pfx.length - 1; i++)
                        out.write(pfx[i] + ' ');
                    out.write(num + "\n");
                    out.write(sb.toString());
                    if (num != expected)
                        System.out.println(Arrays.toString(pfx) + " " + num);
                    sb.setLength(0);
                    pfx = null;
                    num = 0;
                    // The line that closed a block may open the next one.
                    if (Arrays.binarySearch(ctype, cols[0]) >= 0) {
                        pfx = tokenizer.split(line);
                        expected = Integer.parseInt(pfx[pfx.length - 1]);
                    } else
                        out.write(line + "\n");
                }
            } else {
                // Comments and short lines inside a block stay with it but are not counted.
                sb.append(line + "\n");
            }
        }
        // A block still open at end of file is written out here.
        if (pfx != null) {
            for (int i = 0; i < pfx.length - 1; i++)
                out.write(pfx[i] + ' ');
            out.write(num + "\n");
            out.write(sb.toString());
        }
        out.close();
        in.close();
    }

    public void parseAff(LineNumberReader in) throws Exception {
        // Line numbers continue after the lines getEncoding consumed.
        in.setLineNumber(encodingLine);
        String line = "";
        try {
            while ((line = in.readLine()) != null) {
                if (line.startsWith("FLAG")) {
                    // substring(4) keeps the leading space, e.g. " long"; Flag trims it. This line
                    // must come before the PFX/SFX blocks, because each rule parses its
                    // continuation with the current flag type.
                    flag = new Flag(line.substring(4));

                } else if (line.startsWith(SFX) || line.startsWith(PFX)) {
                    String[] cols = tokenizer.split(line);
                    // The header's fourth column is the rule count. The next nb lines are read as
                    // rules without checking their type, so the count must be exact, which
                    // recountAff produces. A file that ends early fails in parse() and is reported
                    // below.
                    int nb = Integer.parseInt(cols[3]);
                    Affix[] affix;
                    if (PFX.equals(cols[0]))
                        affix = new Prefix[nb];
                    else
                        affix = new Suffix[nb];

                    for (int i = 0; i < nb; i++) {
                        line = in.readLine();
                        if (PFX.equals(cols[0])) {
                            affix[i] = new Prefix();
                            affix[i].parse(line, flag);
                            // Pour le classement du prefixe dans la liste de ceux qui
                            // produisent une forme a partir d'une autre (avec une
                            //  transformation simple).
                            List<Affix> c;
                            // Several rules can share one append string, so each key holds a list.
                            if (appendPrefix.containsKey(affix[i].append))
                                c = appendPrefix.get(affix[i].append);
                            else
                                c = new ArrayList<Affix>();
                            c.add(affix[i]);
                            appendPrefix.put(affix[i].append, c);

                        } else if (SFX.equals(cols[0])) {
                            affix[i] = new Suffix();
                            affix[i].parse(line, flag);
                            List<Affix> c;
                            if (appendSuffix.containsKey(affix[i].append))
                                c = appendSuffix.get(affix[i].append);
                            else
                                c = new ArrayList<Affix>();
                            c.add(affix[i]);
                            appendSuffix.put(affix[i].append, c);
                        }
                    }
                    // Rules of a replaced block stay in appendPrefix and appendSuffix.
                    flagAffix.put(cols[1], affix);

                } else if (line.startsWith(ICONV) || line.startsWith(OCONV) || line.startsWith(PHONEKEY)) {
                    // Conversion stuff
                    String[] cols = tokenizer.split(line);
                    String type = cols[0];
                    // Header "ICONV 2" is followed by two lines like "ICONV a b": search in the
                    // second column, replacement in the third.
                    int nb = Integer.parseInt(cols[1]);
                    Replace[] r = new Replace[nb];
                    for (int i = 0; i < nb; i++) {
                        line = in.readLine();
                        cols = tokenizer.split(line);
                        r[i] = new Replace(cols[1], cols[2]);
                    }
                    if (ICONV.equals(type))
                        iconvRules = r;
                    else if (OCONV.equals(type))
                        oconvRules = r;
                    else if (PHONEKEY.equals(type))
                        phoneRules = r;
                }
            }
        } catch (Exception e) {
            // Prints the line number and text of the failing line, then rethrows.
            System.out.println("l." + in.getLineNumber() + " " + line);
            throw e;
        }
        in.close();
    }

    public void parseDic(BufferedReader in) throws Exception {
        // La premiere ligne (le nombre de mots) est ignoree.
        String line;
        in.readLine();
        Set<String> s = new HashSet<String>();
        while ((line = in.readLine()) != null) {
            String[] cols = tokenizer.split(line);
            // Splitting a line with leading whitespace yields an empty first column, so such lines
            // are skipped along with blank lines and '#' lines.
            if (!"".equals(cols[0]) && !cols[0].startsWith("#")) {
                String form, flags;
                int i;
                // A slash at index 0 is not a separator: "/B" is stored whole with no flags.
                if ((i = cols[0].indexOf('/')) > 0) {
                    form = cols[0].substring(0, i);
                    flags = cols[0].substring(i + 1);
                } else {
                    form = cols[0];
                    flags = "";
                }

                // Under FLAG num, a comma keeps the two flag lists apart.
                if (dic.containsKey(form))
                    dic.put(form, dic.get(form) + (flag.type == Flag.NUM ? "," : "") + flags);
                else
                    dic.put(form, flags);
                // Pour la phonetique.
                String phone = phone(form.toLowerCase());
                if (!phone.equals(form)) {
                    if (!phoneDic.containsKey(phone))
                        phoneDic.put(phone, new String[] { form });
                    else {
                        // s is shared with the morphological step below, so it is cleared before
                        // each use; merging through it drops duplicate forms.
                        s.clear();
                        for (String f : phoneDic.get(phone))
                            s.add(f);
                        s.add(form);
                        phoneDic.put(phone, s.toArray(EMPTY));
                    }
                }

                // Les champs morphologiques st: (lemme) et al: (autres formes).
                if (cols.length > 1) {
                    s.clear();
                    for (String col : cols) {
                        // With several st: fields the last one wins; al: fields are all kept.
                        if (col.startsWith("st:"))
                            st.put(form, col.substring(3));
                        else if (col.startsWith("al:"))
                            s.add(col.substring(3));
                    }
                    if (!s.isEmpty())
                        al.put(form, s.toArray(EMPTY));
                }
            }
        }
        in.close();
    }

    /**
     * Return all the forms of the given lemma.
     * 
     * @param withAlias include aliases to the lemma.
     */
    public String[] forms(String lemma, boolean withAlias) {
        if (!dic.containsKey(lemma))
            return null;
        Set<String> s = new HashSet<String>();
        if (withAlias && al.containsKey(lemma))
            for (String a : al.get(lemma))
                // An alias missing from the dictionary has no forms.
                if (dic.containsKey(a))
                    s.addAll(Arrays.asList(forms(a, false)));
        String[] tab = flag.parse(dic.get(lemma));
        if (tab.length == 0)
            return new String[] { lemma };
        for (int i = 0; i < tab.length; i++) {
            if (flagAffix.containsKey(tab[i])) {
                Affix[] k = flagAffix.get(tab[i]);
                for (int j = 0; j < k.length; j++) {
                    s.add(k[j].inflect(lemma));
                }
            }
        }
        // inflect() returns null when a rule's condition fails; those entries are dropped here.
        s.remove(null);
        return s.toArray(EMPTY);
    }

    /**
     * Produit les lemmes possibles de 'form' converti, d'abord sans puis avec la phonetique.
     */
    public String[] lemmas(String form) {
        // ICONV is applied once here; the two-argument overload does not convert. The phonetic
        // pass runs only when the plain pass finds nothing.
        form = iconv(form);
        String[] l = lemmas(form, false);
        if (l.length > 0)
            return l;
        return lemmas(form, true);
    }

    /**
     * Produit la liste des lemmes permettant de produire a l'envers la forme 'form' en passant par
     * les regles d'affixation de l'aff: chaque prefixe ou suffixe retire doit donner un mot du
     * dictionnaire portant le drapeau de l'affixe.
     */
    public String[] lemmas(String form, boolean withPhone) {
        // With withPhone, the form is replaced by its phonetic key, and all later lookups use that
        // key.
        Set<String> s = new HashSet<String>();
        if (withPhone) {
            form = phone(form);
            if (phoneDic.containsKey(form))
                for (String f : phoneDic.get(form))
                    s.add(f);
        }
        // dic() returns null for unknown words; the null is removed before returning.
        s.add(dic(form, null)); // forme brute
        int l = form.length();
        String stem, pfx;
        List<Affix> c;
        // Leading substrings are tried longest first, from length l-1 down to the empty string.
        // The whole form is never taken as a prefix.
        for (int i = l - 1; i >= 0; i--) {
            pfx = form.substring(0, i);
            if ((c = appendPrefix.get(pfx)) != null) {
                for (Affix a : c) {
                    stem = a.stem(form);
                    if (stem == null)
                        continue;
                    // Prefix.stem checks no condition; a stem counts only if dic() finds it
                    // carrying this rule's flag. The result may be the st: lemma rather than the
                    // stem.
                    s.add(dic(stem, a));
                    if (withPhone && phoneDic.containsKey(stem))
                        for (String f : phoneDic.get(stem))
                            s.add(dic(f, a));
                }
            }
        }
        // Trailing substrings run from the whole form down to its last character; an empty suffix
        // is never tried.
        for (int i = 0; i < l; i++) {
            pfx = form.substring(i, l);
            if ((c = appendSuffix.get(pfx)) != null) {
                for (Affix a : c) {
                    stem = a.stem(form);
                    if (stem == null)
                        continue;
                    s.add(dic(stem, a));
                    if (withPhone && phoneDic.containsKey(stem))
                        for (String f : phoneDic.get(stem))
                            s.add(dic(f, a));
                }
            }
        }
        s.remove(null);
        return s.toArray(EMPTY);
    }

    /**
     * Retourne la forme canonique du lemme, si la forme designe effectivement ce lemme (en tenant
     * compte de l'affixe).
     */
    public String dic(String lemma, Affix affix) {
        // Returns the st: lemma when one exists, otherwise the word itself.
        if (!dic.containsKey(lemma))
            return null;
        // The flag is looked up among the entry's parsed flags, so under FLAG long "Bb" is not
        // found in "ABbC" (flags "AB" and "bC").
        if (affix != null && !Arrays.asList(flag.parse(dic.get(lemma))).contains(affix.flag))
            return null;
        if (st.containsKey(lemma))
            return st.get(lemma);
        return lemma;
    }

    /**
     * Retire au plus un prefixe, puis produit les radicaux phonetiques obtenus en retirant chacun
     * des suffixes possibles.
     */
    public String[] stems(String string) {
        // Removes at most one prefix, then returns the phonetic key of every suffix stem,
        // deduplicated by the HashSet.
        Vector<String> v = new Vector<String>();
        String pfx, stem;
        List<Affix> aa;
        string = iconv(string);

        // Try to find a valid prefix that formed the original string.
        prefixes:
        for (int i = string.length() - 1; i >= 0; i--) {
            pfx = string.substring(0, i);
            // Prefix.stem never returns null, so the longest leading substring that is some
            // prefix's append string is always removed.
            if ((aa = appendPrefix.get(pfx)) != null) {
                for (Affix a : aa) {
                    stem = a.stem(string);
                    if (stem == null)
                        continue;
                    string = stem;
                    break prefixes;
                }
            }
        }

        // Then collect the stems given by every matching suffix.
        int l = string.length();
        for (int i = 0; i < l; i++) {
            pfx = string.substring(i, l);
            if ((aa = appendSuffix.get(pfx)) != null) {
                for (Affix a : aa)
                    v.add(phone(a.stem(string)));
            }
        }
        Set<String> set = new HashSet<String>(v);
        // Suffix.stem gives null when the condition fails; that entry is dropped here.
        set.remove(null);
        return set.toArray(EMPTY);
    }

    /**
     * Essayer par affix stripping de trouver la racine du mot passe en arg. On tente de supprimer
     * d'abord un prefixe, un seul, puis le premier suffixe applicable.
     */
    public String stem(String string) {
        // Here the phonetic key is taken before ICONV, so ICONV rules see lowercased, converted
        // text; lemmas() applies ICONV first.
        string = phone(string);
        String pfx, stem;
        List<Affix> aa;
        string = iconv(string);

        // Try to find a valid prefix that formed the original string.
        prefixes:
        for (int i = string.length() - 1; i >= 0; i--) {
            pfx = string.substring(0, i);
            if ((aa = appendPrefix.get(pfx)) != null) {
                for (Affix a : aa) {
                    stem = a.stem(string);
                    if (stem == null)
                        continue;
                    string = stem;
                    break prefixes;
                }
            }
        }

        // Then find the stem.
        int l = string.length();
        for (int i = 0; i < l; i++) {
            pfx = string.substring(i, l);
            if ((aa = appendSuffix.get(pfx)) != null) {
                for (Affix a : aa) {
                    // Legitimacy is tested here by stem().
                    if (!a.test)
                        return string.substring(0, string.length() - a.append.length());
                    if (a.stem(string) == null)
                        continue;
                    return string.substring(0, string.length() - a.append.length());
                }
            }
        }
        // No suffix matched: returns the converted string, minus any prefix removed above.
        return string;
    }

    public String iconv(String form) {
        return Replace.replace(form, iconvRules);
    }

    public String oconv(String form) {
        return Replace.replace(form, oconvRules);
    }

    public String phone(String form) {
        if (form == null)
            return null;
        // Lowercasing before and after means rules are matched on lowercase text and their output
        // is folded too. null passes through.
        return Replace.replace(form.toLowerCase(), phoneRules).toLowerCase();
    }

    public static void main(String args[]) throws Exception {
        Lexicon l;
        if (args.length > 1) {
            l = new Lexicon(new File(args[0]), new File(args[1]));
        }
        else
            l = new Lexicon(new File("/Users/jdoe/Sites/developpements/solr/lang/fra.aff"),
                    new File("/Users/jdoe/Sites/developpements/solr/lang/fra.dic"));

        ConsoleHandler o = new ConsoleHandler();
        o.setLevel(Level.ALL);
        o.setFormatter(new Formatter() {

            private StringBuffer sb = new StringBuffer();

            @Override
            public String format(LogRecord ev) {
                sb.setLength(0);
                sb.append(ev.getLevel()).append(" ");
                sb.append(ev.getSourceClassName()).append("#");
                sb.append(ev.getSourceMethodName());
                sb.append(" ").append(ev.getMessage()).append("\n");
                return sb.toString();
            }
        });

        logger.addHandler(o);
        logger.setLevel(Level.ALL);

        // Logging is fully on for this single lookup, then off for the timed run.
        System.out.println(Arrays.toString(l.lemmas("meum")));
        logger.setLevel(Level.OFF);
        long t = System.currentTimeMillis();

        // The forms file, then the "trous" and "lemmes" outputs: the third to fifth arguments,
        // or these paths.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
                args.length > 2 ? args[2] :
                "/Users/jdoe/Sites/elec/editsdepacification/stats/editsdepacification-formes.csv"),
                "UTF-8"));
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                args.length > 3 ? args[3] :
                "/Users/jdoe/Sites/elec/editsdepacification/stats/editsdepacification-trous.csv"),
                "UTF-8"));
        BufferedWriter out2 = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                args.length > 4 ? args[4] :
                "/Users/jdoe/Sites/elec/editsdepacification/stats/editsdepacification-lemmes.csv"),
                "UTF-8"));
        String line;
        System.out.println("formes");
        int ntrous = 0;
        boolean trimmed;
        String[] cols, stems;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            cols = tokenizer.split(line);
            if (cols.length < 2)
                continue;
            // The second column of each input line is the form; lines with fewer than two columns
            // are skipped.
            if ((stems = l.lemmas(cols[1])).length > 0) {
                out2.write(line + " " + stems.length);
                for (String s : stems)
                    out2.write(" " + s);
                out2.write("\n");
            }
            else {
                trimmed = false;
                // Retries once with a trailing "que", "ne" or "ve" removed, checked in that order.
                // Forms still unresolved go to the first output and are counted in ntrous.
                if (cols[1].endsWith("que")) {
                    cols[1] = cols[1].substring(0, cols[1].length() - 3);
                    trimmed = true;
                }
                else if (cols[1].endsWith("ne")) {
                    cols[1] = cols[1].substring(0, cols[1].length() - 2);
                    trimmed = true;
                }
                else if (cols[1].endsWith("ve")) {
                    cols[1] = cols[1].substring(0, cols[1].length() - 2);
                    trimmed = true;
                }

                if (trimmed && (stems = l.lemmas(cols[1])).length > 0) {
                    out2.write(line + " " + stems.length);
                    for (String s : stems)
                        out2.write(" " + s);
                    out2.write("\n");
                }
                else {
                    out.write(line + '\n');
                    ntrous++;
                }
            }
        }
        out.close();
        out2.close();
        in.close();
        System.out.println(ntrous + " trous");

        System.out.println(System.currentTimeMillis() - t + " ms");
    }
}
