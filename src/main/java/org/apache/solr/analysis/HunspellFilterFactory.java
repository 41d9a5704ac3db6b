/*
 * Builds Hunspell token filters for Solr analysis chains. inform reads the aff, dic and mode
 * arguments, picks a filter mode, and loads a Lexicon into a static cache shared by every factory
 * instance; create then wraps each input stream with that lexicon and mode, so inform must run
 * before create.
 */
package org.apache.solr.analysis;

import fr.bravetec.lucene.hunspell.Lexicon;

import java.io.File;
import java.util.HashMap;

import org.apache.lucene.analysis.HunspellFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.solr.common.ResourceLoader;
import org.apache.solr.util.plugin.ResourceLoaderAware;

public class HunspellFilterFactory extends BaseTokenFilterFactory implements ResourceLoaderAware {

    /**
     * Keyed by the aff path joined to the dic path, so factories configured with the same pair
     * reuse one loaded Lexicon.
     */
    static HashMap<String, Lexicon> lexiconCache = new HashMap<String, Lexicon>();
    private Lexicon lexicon;
    private int mode;

    public void inform(ResourceLoader loader) {

        String affFile = args.get("aff");
        String dicFile = args.get("dic");
        String modeName = args.get("mode");

        // Any missing or other mode value leaves mode at its default, LEMMAS.
        if ("uniq".equals(modeName)) {
            mode = HunspellFilter.UNIQ;
        }
        else if ("phone".equals(modeName)) {
            mode = HunspellFilter.PHONE;
        }

        // Plain concatenation with no separator, e.g. "fr.aff" and "fr.dic" give "fr.afffr.dic".
        final String key = affFile + dicFile;
        if (lexiconCache.containsKey(key)) {
            lexicon = lexiconCache.get(key);
            // The mode was already set above, so a cache hit still gets this instance's own mode.
            return;
        }

        System.out.println("HUNSPELL load "+affFile+" "+dicFile);

        try {
            // prefer files on disk, otherwise load through the resource loader
            if (new File(affFile).canRead()) {
                lexicon = new Lexicon(new File(affFile), new File(dicFile));
            } else {
                lexicon = new Lexicon(
                    loader.openResource(affFile),
                    loader.openResource(dicFile));
            }

            // Cached only after a successful load, so a failed load leaves no entry.
            lexiconCache.put(key, lexicon);
        }
        catch (Exception e) {
            throw new RuntimeException("HUNSPELL error [aff="+affFile+", dic="+dicFile+"]", e);
        }
    }

    public TokenStream create(TokenStream input) {
        // Uses the lexicon set in inform; it is null if inform has not run.
        return new HunspellFilter(input, lexicon, mode);
    }

}
