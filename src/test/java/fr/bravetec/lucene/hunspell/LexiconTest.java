/*
 * Checks the Hunspell lexicon against the test Solr home's dictionary, loaded once for the class,
 * and against small in-memory .aff/.dic pairs built inside single tests. Lemma lookup, form
 * generation, affix parsing under several FLAG kinds, recounting of affix headers and the
 * command-line main are each driven through their public entry points. Results are compared as
 * sorted strings, so the order the lexicon returns does not matter.
 */
package fr.bravetec.lucene.hunspell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The lexicon on the tiny .aff/.dic of the test Solr home (FLAG long).
 */
public class LexiconTest {

    /**
     * A fresh folder for each test holds the files that recountAff and main read and write.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static File aff, dic;
    static Lexicon lexicon;

    /**
     * The File handles and the Lexicon come from the same classpath resources: main takes paths,
     * while the Lexicon constructor reads streams.
     */
    @BeforeClass
    public static void load() throws Exception {
        aff = new File(LexiconTest.class.getResource("/solr/conf/test.aff").toURI());
        dic = new File(LexiconTest.class.getResource("/solr/conf/test.dic").toURI());
        lexicon = new Lexicon(LexiconTest.class.getResourceAsStream("/solr/conf/test.aff"),
                LexiconTest.class.getResourceAsStream("/solr/conf/test.dic"));
    }

    /**
     * Builds a Lexicon from literal .aff and .dic text encoded as UTF-8, so a test can state a
     * whole dictionary inline; each .dic text here starts with its entry count line.
     */
    static Lexicon lexicon(String aff, String dic) throws Exception {
        return new Lexicon(new ByteArrayInputStream(aff.getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream(dic.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Sorts a copy, so the array handed in keeps its order, and prints it the way Arrays.toString
     * does, giving "[]" for an empty result.
     */
    static String sorted(String[] a) {
        a = a.clone();
        Arrays.sort(a);
        return Arrays.toString(a);
    }

    @Test
    public void lemmas() {
        assertEquals("[chanter]", sorted(lexicon.lemmas("chantons"))); // suffix
        assertEquals("[manger]", sorted(lexicon.lemmas("mangeons")));  // condition on the stem
        assertEquals("[]", sorted(lexicon.lemmas("mangons")));         // condition failed
        assertEquals("[ami]", sorted(lexicon.lemmas("l’ami")));        // ICONV then prefix
        assertEquals("[photographie]", sorted(lexicon.lemmas("photos"))); // st:
        assertEquals("[phare]", sorted(lexicon.lemmas("fares")));     // PHONEKEY fallback
        assertEquals("[y]", sorted(lexicon.lemmas("l'y")));           // one-letter entry
    }

    @Test
    public void forms() throws Exception {
        assertEquals("[maison, maisons]", sorted(lexicon.forms("maison", false)));
        assertEquals("[l'abatis]", sorted(lexicon.forms("abatis", false)));
        assertEquals("[et]", sorted(lexicon.forms("et", false)));
        assertEquals("[photo, photos]", sorted(lexicon.forms("photo", false)));
        // Passing true widens the result: photo's own forms gain foto and fotos.
        assertEquals("[foto, fotos, photo, photos]", sorted(lexicon.forms("photo", true)));
        // An unknown word gives null rather than an empty array, so it is checked directly instead
        // of going through sorted, which would throw on null.
        assertNull(lexicon.forms("inconnu", false));
        // an al: word missing from the dictionary
        assertEquals("[chats]", sorted(lexicon("SET UTF-8\nSFX S Y 1\nSFX S 0 s .\n",
                "1\nchat/S al:chatte\n").forms("chat", true)));
    }

    @Test
    public void affFiles() throws Exception {
        // a byte-order mark before SET
        assertEquals("[été]", sorted(lexicon("\ufeffSET UTF-8\nSFX S Y 1\nSFX S 0 s .\n",
                "1\nété/S\n").lemmas("étés")));
        // flags matched whole, not across two neighbours: "ABbC" holds AB and bC, not Bb
        assertEquals("[]", sorted(lexicon("SET UTF-8\nFLAG long\nSFX Bb Y 1\nSFX Bb 0 s .\n",
                "1\nchat/ABbC\n").lemmas("chats")));
        // under FLAG num, a word's two lines keep their flags apart
        Lexicon num = lexicon("SET UTF-8\nFLAG num\nSFX 2 Y 1\nSFX 2 0 s .\n",
                "3\nchat/1\nchat/2\nchien/23\n");
        assertEquals("[chat]", sorted(num.lemmas("chats")));
        // Under FLAG num, 23 is read as the single flag 23, not as flags 2 and 3, so chiens gets
        // no lemma.
        assertEquals("[]", sorted(num.lemmas("chiens")));
    }

    @Test
    public void recountAff() throws Exception {
        File in = tmp.newFile("in.aff"), out = tmp.newFile("out.aff");
        // The header claims 5 rules for Aa, but only two rule lines follow, and the comment and
        // TRY lines are not counted; PFX L' claims 0 with one rule after it. The expected output
        // rewrites those counts to 2 and 1 and leaves every other line as it was.
        Files.write(in.toPath(), ("SET UTF-8\nSFX Aa Y 5\nSFX Aa er ons er\n# note\nSFX Aa er e er\n"
                + "TRY abc\nPFX L' Y 0\nPFX L' 0 l' .\n").getBytes(StandardCharsets.UTF_8));
        Lexicon.recountAff(in.getPath(), out.getPath());
        assertEquals("SET UTF-8\nSFX Aa Y 2\nSFX Aa er ons er\n# note\nSFX Aa er e er\n"
                + "TRY abc\nPFX L' Y 1\nPFX L' 0 l' .\n",
                new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        // no SET line
        Files.write(in.toPath(), "SFX Aa Y 3\nSFX Aa er ons er\n".getBytes(StandardCharsets.UTF_8));
        // This second run reuses both files, and the exact-match assertion needs out to be
        // overwritten, not appended to.
        Lexicon.recountAff(in.getPath(), out.getPath());
        assertEquals("SFX Aa Y 1\nSFX Aa er ons er\n",
                new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void main() throws Exception {
        File formes = tmp.newFile("formes.csv"), trous = tmp.newFile("trous.csv"),
                lemmes = tmp.newFile("lemmes.csv");
        // Each line is a count, then a form; seul has no count.
        Files.write(formes.toPath(), "3 chantons\n1 maisonsque\nseul\n2 inconnu\n"
                .getBytes(StandardCharsets.UTF_8));
        // The arguments are, in order: the affix file, the dictionary, the form list, the output
        // for forms with no lemma, and the output for lemmatised forms.
        Lexicon.main(new String[] { aff.getPath(), dic.getPath(), formes.getPath(),
                trous.getPath(), lemmes.getPath() });
        // seul appears in neither output, and recognised lines keep their input count in front.
        assertEquals("3 chantons 1 chanter\n1 maisonsque 1 maison\n",
                new String(Files.readAllBytes(lemmes.toPath()), StandardCharsets.UTF_8));
        assertEquals("2 inconnu\n", new String(Files.readAllBytes(trous.toPath()),
                StandardCharsets.UTF_8));
    }
}
