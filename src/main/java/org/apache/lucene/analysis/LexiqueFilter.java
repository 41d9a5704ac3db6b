package org.apache.lucene.analysis;

import fr.bravetec.lucene.lexique.DBConverter;
import fr.bravetec.lucene.lexique.DBLookup;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

import lia.analysis.LuceneTagger;

import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.AttributeSource;
import org.apache.lucene.util.Version;

/**
 * Looks up tokens in the lexicon base. Depending on mode, it replaces them by a lemma, stacks
 * lemmas or forms at the same position, or drops unknown words.
 */
public class LexiqueFilter extends TokenFilter {

    protected AttributeSource.State save = null;

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final PositionIncrementAttribute posAtt = addAttribute(PositionIncrementAttribute.class);
    private TypeAttribute typeAtt = addAttribute(TypeAttribute.class); 

    /**
     * True until the first word of a sentence is seen, and set again by a SENT token.
     */
    boolean phrase = true;

    // args de mode d'indexation
    int mode = 0;
    // lemme à la place de la forme trouvée dans le texte
    public static final int LEMMA_OR_FORM = 0;
    // forme, puis premier lemme à même position
    public static final int LEMMA_AND_FORM = 1;
    // forme comme token principal, lemmes additionnels à même position
    public static final int LEMMAS_OR_FORM = 2;
    // forme comme token principal, lemmes additionnels en occurences
    public static final int LEMMAS_AND_FORM = 3;
    // forme conservée, typée par le premier lemme
    // si inconnu, la forme n'est pas indexée
    public static final int FORM_NOT_UNKNOWN = 4;
    // lemme comme token principal, remplace la forme trouvée dans le texte
    public static final int LEMMA_NOT_FORM = 5;
    // forme comme token principal, tous les lemmes à même position
    // si inconnu, la forme n'est pas indexée
    public static final int LEMMAS_NOT_FORM = 6;
    // indexation des formes ie forme courante de la phrase et variantes
    public static final int FORMS = 7;

    List<DBLookup.Candidate> lemmaStack;
    int stackPos = 0;   
    List<String> formStack;   

    private DBLookup db;
    private boolean closeDb = true;

    /**
     * Opens its own DBLookup, with caching, and closes it in finalize. A connection failure is
     * rethrown as RuntimeException.
     */
    public LexiqueFilter(TokenStream in,File dbfile,int mode) {
        super(in);
        System.out.println("LexiqueFilter()");
        this.mode = mode;
        try {
            db = new DBLookup(dbfile);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Impossible de se connecter à la base "+dbfile);
        }
    }

    /**
     * A supplied DBLookup is shared and is never closed by this filter; closeDb false marks
     * exactly that.
     */
    public LexiqueFilter(TokenStream in,DBLookup db,int mode) {
        super(in);
        this.mode = mode;
        this.db = db;
        closeDb = false;
    }


    public LexiqueFilter(TokenStream in,File dbfile) {
        this(in,dbfile,LEMMA_OR_FORM);
    }

    public boolean incrementToken() throws IOException {

        // save holds the current token captured with increment 0. Each restore emits one more
        // entry at the same position until the stack is exhausted.
        if (save != null) {
            restoreState(save);

            if (mode == FORMS) {
                termAtt.setEmpty();
                termAtt.append(formStack.get(stackPos));
                typeAtt.setType("form");
                stackPos++;
                if (stackPos >= formStack.size())
                    save = null;
                return true;
            }

            // Emits only the first, most frequent lemma after the form.
            if (mode == LEMMA_AND_FORM) {
                termAtt.setEmpty();
                termAtt.append(lemmaStack.get(0).getLemma());
                typeAtt.setType(lemmaStack.get(0).getType());
                save = null;
                return true;
            }

            // LEMMAS_OR_FORM, LEMMAS_AND_FORM and LEMMAS_NOT_FORM emit every lemma, all at
            // increment 0.
            termAtt.setEmpty();
            termAtt.append(lemmaStack.get(stackPos).getLemma());
            typeAtt.setType(lemmaStack.get(stackPos).getType());
            stackPos++;
            if (stackPos >= lemmaStack.size())
                save = null;
            return true;
        }
        while (input.incrementToken()) {
            // stackPos restarts for each input token.
            stackPos = 0;
            // Empty terms are skipped and not emitted.
            if (termAtt.length() == 0)
                continue;
            String text = termAtt.toString();

            // FORMS runs before the type check, so tokens of every type are looked up, lowercased,
            // as lemmas. Without forms the token passes unchanged; otherwise it is typed "lemma"
            // and its forms follow at the same position.
            if (mode == FORMS) {
                formStack = db.forms(text.toLowerCase());
                if (formStack.isEmpty())
                    return true;
                typeAtt.setType("lemma");
                int increment = posAtt.getPositionIncrement();
                // The state is captured with increment 0 for the stacked tokens. The original
                // increment is then restored for the token returned now.
                posAtt.setPositionIncrement(0);
                save = captureState();
                posAtt.setPositionIncrement(increment);
                return true;
            }

            // Only tokens typed "word" or "<ALPHANUM>" are looked up. Others pass unchanged, or
            // are dropped in the three NOT modes.
            if (!typeAtt.type().equals("word") && !typeAtt.type().equals("<ALPHANUM>")) {
                // une ponctuation de fin de phrase (SENT) marque un début de phrase
                if (typeAtt.type().equals("SENT"))
                    phrase = true;
                if (mode == FORM_NOT_UNKNOWN || mode == LEMMA_NOT_FORM || mode == LEMMAS_NOT_FORM)
                    continue;
                else
                    return true;
            }

            // At sentence start, an unknown word is retried lowercased, for example "Je" as "je".
            // If that succeeds, text stays lowercased, and FORM_NOT_UNKNOWN then emits it that
            // way.
            lemmaStack = db.lemmas(text);
            // cas des mots du début de la phrase
            if (lemmaStack.isEmpty() && phrase)
                if (!(text=text.toLowerCase()).equals(termAtt.toString())) {
                    lemmaStack = db.lemmas(text);
                    if (lemmaStack.isEmpty()) {
                        // on rétablit
                        text = termAtt.toString();
                    }
                }
            // Any word token ends the sentence start, found or not.
            phrase = false;
            // Unknown words are dropped in the NOT modes and passed unchanged otherwise.
            if (lemmaStack.isEmpty()) {
                if (mode == FORM_NOT_UNKNOWN || mode == LEMMA_NOT_FORM || mode == LEMMAS_NOT_FORM)
                    continue;
                else
                    return true;
            }
            if (mode == FORM_NOT_UNKNOWN) {
                typeAtt.setType(lemmaStack.get(0).getType());
                termAtt.setEmpty();
                termAtt.append(text);
                return true;
            }
            // Replaces the form by the first lemma. These two modes differ only in whether unknown
            // and non-word tokens are dropped.
            if (mode == LEMMA_OR_FORM || mode == LEMMA_NOT_FORM) {
                typeAtt.setType(lemmaStack.get(0).getType());
                termAtt.setEmpty();
                termAtt.append(lemmaStack.get(0).getLemma());
                return true;
            }

            // la forme est rendue telle quelle, les lemmes suivent à la même position
            int increment = posAtt.getPositionIncrement();
            // The remaining modes emit the form now with its own increment. The state is captured
            // at increment 0 so the lemmas restored from it stack on the same position.
            posAtt.setPositionIncrement(0);
            save = captureState();
            posAtt.setPositionIncrement(increment);
            return true;
        }
        return false;
    }

    /**
     * Closes the connection only when this filter opened it.
     */
    public void finalize() {
        // fermer le canal de connexion si on ne l'a pas fourni pour être réutilisé
        if (closeDb)
            db.close();
    }

    public static void main(String argv[]) throws Exception {

        File db = new File("rsc/lexique.sqlite");
        // Builds the base from DBConverter's default paths when it is missing.
        if (! db.exists()) 
            DBConverter.main(new String[0]);
        String text = "Je suis le lapin Bugs Bunny. Je ne vais pas à Paris.";
        Analyzer analyzer =  
                new Analyzer() {  
            public TokenStream tokenStream(String fieldName, Reader reader) {  
                // db is a File here, so each tokenStream call opens a new connection through the
                // file constructor.
                return new LexiqueFilter(new PunctuationTokenizer(reader),db,LEMMAS_AND_FORM);
            }  
        };
        LuceneTagger tagger = new LuceneTagger();
        tagger.displayTokensWithFullDetails(analyzer, text);


        String texte = "Je suis manger";
        Analyzer analyzer2 =  
                new Analyzer() {  
            public TokenStream tokenStream(String fieldName, Reader reader) {  
                return new LexiqueFilter(new StandardTokenizer(Version.LUCENE_35, reader),db,FORMS);
            }  
        };
        LuceneTagger tagger2 = new LuceneTagger();
        tagger2.displayTokensWithFullDetails(analyzer2, texte);


    }

}
