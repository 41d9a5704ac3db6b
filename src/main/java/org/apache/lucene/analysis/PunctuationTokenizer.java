package org.apache.lucene.analysis;

import java.io.IOException;
import java.io.Reader;

import lia.analysis.LuceneTagger;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.AttributeSource;

/**
 * Base tokenizer {@link Tokenizer} for Punctuation (words, acronyms, abbreviations, sentence delimiters, punctuation and tags).
 * <ul>
 * <li>Acronyms are one word (no spaces) with upper case letters followed by punctuation, like "N.A.T.O.".
 * <li>Abbreviations are grouped with their point (like "etc.").
 * <li>A single dot is tagged as an abbreviation.
 * <li>Tags are simple : "&lt;" then anything up to "&gt;".
 * <li>Square brackets "[" and "]" are stripped outside tags.
 * <li>Other punctuation is a token of its own, tagged as sentence delimiter (".", "?", "!", "…") or punctuation.
 * </ul>
 * @see LuceneTagger
 */
public class PunctuationTokenizer extends Tokenizer
{
    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);

    private OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);

    private TypeAttribute typeAtt = addAttribute(TypeAttribute.class);

    /**
     * string offset
     */
    private int offset = 0, bufferIndex = 0, dataLen = 0;

    /**
     * Limit max word len to 255 chars.
     */
    private static final int MAX_WORD_LEN = 255;

    /**
     * I/O buffer size to 4096.
     */
    private static final int IO_BUFFER_SIZE = 4096;

    /**
     * Char buffer.
     */
    private final char[] ioBuffer = new char[IO_BUFFER_SIZE];

    /**
     * Ctor.
     * @param in input
     */
    public PunctuationTokenizer(Reader in)
    {
        super(in);
    }

    /**
     * Ctor.
     * @param source attribute source
     * @param input input
     */
    public PunctuationTokenizer(AttributeSource source, Reader input)
    {
        super(source, input);
    }

    /**
     * Ctor.
     * @param factory factory
     * @param input in
     */
    public PunctuationTokenizer(AttributeSource.AttributeFactory factory, Reader input)
    {
        super(factory, input);
    }

    /**
     * Spot punctuation (which is everything but "&lt;", apostrophes, letters or whitespace).
     * @param c char
     * @return punctuation
     */
    protected boolean isPunctuation(char c)
    {
        // Digits are neither letters nor whitespace, so they count as punctuation: a run of digits
        // becomes one token typed PUNCT.
        return !isLt(c) && c != '\'' && c != '\u2019' && !Character.isLetter(c) && !Character.isWhitespace(c);
    }

    /**
     * Spot space (including no-break space).
     * @param c char
     * @return space
     */
    protected boolean isSpace(char c)
    {
        // Character.isWhitespace is false for U+00A0, so without this check a no-break space would
        // be taken as punctuation.
        return Character.isWhitespace(c) || (c == '\u00a0');
    }

    /**
     * Spot stripable char (square brackets).
     * @param c char
     * @return stripable char
     */
    protected boolean isStrip(char c)
    {
        return '[' == c || ']' == c;
    }

    /**
     * Spot tag open "&lt;".
     * @param c char
     * @return true "&lt;"
     */
    protected boolean isLt(char c)
    {
        return '<' == c;
    }

    /**
     * Spot tag close ">".
     * @param c char
     * @return true ">"
     */
    protected boolean isGt(char c)
    {
        return '>' == c;
    }

    @Override
    public final boolean incrementToken() throws IOException
    {
        // Resets the type to its default, so a plain word that sets no type does not keep the
        // previous token's type.
        clearAttributes();
        int length = 0; // length
        int start = 0; // test start position
        int end = 0; // end position, past stripped brackets
        char[] buffer = termAtt.buffer();
        boolean isTag = false; // tag
        while (true)
        {
            if (this.bufferIndex >= dataLen)
            {
                // offset counts every char consumed before the current buffer, so offset +
                // bufferIndex is an absolute position in the input.
                offset += dataLen;
                dataLen = input.read(ioBuffer);
                if (dataLen == -1)
                {
                    // Reset to 0 so every later call also refills and meets the end of input
                    // again.
                    dataLen = 0;
                    // At end of input a pending token is still emitted; only an empty token ends
                    // the stream.
                    if (length > 0) break;
                    else return false;
                }
                this.bufferIndex = 0;
            }
            // read next char
            final char c = ioBuffer[this.bufferIndex++];
            // stop before "<"
            if (isLt(c) && length > 0)
            {
                // Step back so "<" is read again as the first char of the next token.
                this.bufferIndex--;
                break;
            }
            // strip square brackets outside tags
            if (!isTag && isStrip(c))
            {
                // Brackets are dropped from the term but still advance the position.
                continue;
            }
            // remove start whites, stop on other whites outside tags
            if (!isTag && isSpace(c))
            {
                if (length <= 0) continue;
                break;
            }
            else
            {
                // next char (maybe)
                int ii = this.bufferIndex;
                // 0 past the chars of the last read; a 0 disables the abbreviation rule below.
                char nextc = ii < dataLen ? ioBuffer[ii] : 0;
                // whites within a tag
                if (isSpace(c))
                {
                    // remove suplments spaces
                    while (ii < ioBuffer.length && isSpace(c))
                    {
                        ii++;
                    }
                }
                // stop on punctuation (except for start tag)
                if (!isTag && isPunctuation(c))
                {
                    // acronym : detect other punctuation
                    if (length > 0 && Character.isUpperCase(buffer[length - 1]))
                    {
                        // Punctuation after an upper case letter stays in the token, so "N.A.T.O."
                        // is one token.
                        typeAtt.setType("ACRONYM");
                    }
                    // multiple punctuation
                    else
                    {
                        // continue on the same token
                        if (length > 0 && isPunctuation(buffer[length - 1]))
                        {
                        }
                        // special dot cases (abbreviation or end of sentence)
                        else if (c == '.' && length == 1) // single dot
                        {
                            // simple dot, tagged as abbreviation
                            typeAtt.setType("ABBR");
                        }
                        else if (c == '.' && length > 0 && nextc != 0 && !Character.isUpperCase(nextc))
                        {
                            // tagged abbreviation (except for dot before upper case)
                            typeAtt.setType("ABBR");
                        }
                        else
                        {
                            // punctuation subsequent to word : break
                            if (length > 0)
                            {
                                // Step back so this punctuation starts the next token.
                                this.bufferIndex--;
                                break;
                            }
                            // sentence delimiter
                            else if (c == '.' || c == '?' || c == '!' || c == '\u2026')
                            {
                                // Only reached when punctuation opens a token; following
                                // punctuation joins it through the empty branch above, so "..." is
                                // one SENT token.
                                typeAtt.setType("SENT");
                            }
                            // punctuation : pure block on one word
                            else
                            {
                                typeAtt.setType("PUNCT");
                            }
                        }
                    }
                }
                // a letter or apostrophe after punctuation starts a new token (a hyphen keeps the
                // word that follows it, as in "peut-être")
                else if (!isTag && length > 0 && isPunctuation(buffer[0]) && buffer[0] != '-')
                {
                    this.bufferIndex--;
                    break;
                }
                // new char
                if (length == 0)
                {
                    // bufferIndex has already moved past c, hence the -1.
                    start = offset + this.bufferIndex - 1;
                }
                else if (length == buffer.length)
                {
                    // resizeBuffer may return a new array, so buffer must be reassigned.
                    buffer = termAtt.resizeBuffer(1 + length);
                }
                // append char
                buffer[length++] = c;
                end = offset + this.bufferIndex;
                // close tag (not within the tag)
                if (isTag && isGt(c))
                {
                    // The closing ">" is part of the tag token.
                    break;
                }
                // open tag
                if (!isTag && isLt(c))
                {
                    // Inside a tag, whitespace, brackets and punctuation are kept, so <b
                    // title="[]"> stays one token.
                    isTag = true;
                    typeAtt.setType("TAG");
                }
            }
            // A longer run is cut at 255 chars; the rest starts a new token.
            if (length == MAX_WORD_LEN) break; // make sure not too long
        }
        termAtt.setLength(length);
        offsetAtt.setOffset(correctOffset(start), correctOffset(end));
        return true;
    }

    public final void end()
    {
        // set final offset
        final int finalOffset = correctOffset(offset);
        // offset now holds the total number of chars read, since the last refill added dataLen
        // before reaching end of input.
        offsetAtt.setOffset(finalOffset, finalOffset);
    }

    @Override
    public void reset(Reader input) throws IOException
    {
        super.reset(input);
        // Offsets restart at 0 for the new reader, and stale chars in ioBuffer are never read.
        bufferIndex = 0;
        offset = 0;
        dataLen = 0;
    }

    /**
     * Test this Tokenizer.
     * @param args arguments
     * @throws IOException Whatever
     */
    public static void main(String[] args) throws IOException
    {
        // The sample covers an acronym, a tag holding brackets, a no-break space before "?", an
        // ellipsis, an abbreviation and stripped brackets.
        String text = "Is N.A.T.O. a <b title=\"[]\">sentence</b>, or a period\u00a0?"
                + " Mmh... Some etc. str[ip]able chars.";
        System.out.println(text);

        Analyzer analyzer = new Analyzer()
        {
            @Override
            public TokenStream tokenStream(String fieldName, Reader reader)
            {
                return new PunctuationTokenizer(reader);
            }
        };

        LuceneTagger lt = new LuceneTagger();
        lt.displayTokensWithFullDetails(analyzer, text);
    }
}
