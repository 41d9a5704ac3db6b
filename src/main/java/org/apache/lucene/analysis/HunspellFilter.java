package org.apache.lucene.analysis;

import fr.bravetec.lucene.hunspell.Lexicon;

import java.io.IOException;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeSource;

/**
 * Looks up tokens in a Hunspell lexicon. Depending on mode, the term is replaced by its lemmas, its
 * one stem or its phonetic stems: the first value takes the term's place, the others follow at the
 * same position. A token with no value passes unchanged.
 */
public class HunspellFilter extends TokenFilter {

    protected AttributeSource.State save = null;

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final PositionIncrementAttribute posAtt = addAttribute(PositionIncrementAttribute.class);

    // args de mode d'indexation, donnés par HunspellFilterFactory
    int mode = 0;
    // lemmes de la forme (Lexicon.lemmas)
    public static final int LEMMAS = 0;
    // racine unique (Lexicon.stem)
    public static final int UNIQ = 1;
    // radicaux phonétiques (Lexicon.stems)
    public static final int PHONE = 2;

    String[] stack;
    int stackPos = 0;

    private Lexicon lexicon;

    public HunspellFilter(TokenStream in, Lexicon lexicon, int mode) {
        super(in);
        this.lexicon = lexicon;
        this.mode = mode;
    }

    public final boolean incrementToken() throws IOException {

        // save holds the current token captured with increment 0; each restore emits the next
        // value at the same position until the stack is exhausted.
        if (save != null) {
            restoreState(save);
            termAtt.setEmpty();
            termAtt.append(stack[stackPos]);
            stackPos++;
            if (stackPos >= stack.length)
                save = null;
            return true;
        }
        if (!input.incrementToken())
            return false;
        String text = termAtt.toString();
        if (mode == UNIQ)
            stack = new String[] { lexicon.stem(text) };
        else if (mode == PHONE)
            stack = lexicon.stems(text);
        else
            stack = lexicon.lemmas(text);
        if (stack.length == 0)
            return true;
        termAtt.setEmpty();
        termAtt.append(stack[0]);
        stackPos = 1;
        if (stack.length > 1) {
            int increment = posAtt.getPositionIncrement();
            posAtt.setPositionIncrement(0);
            save = captureState();
            posAtt.setPositionIncrement(increment);
        }
        return true;
    }
}
