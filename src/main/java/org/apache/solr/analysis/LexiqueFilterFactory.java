/*
 * Builds LexiqueFilter token filters backed by the SQLite file named by the db argument; inform
 * checks once that the file is readable, and create hands that same file to each new filter.
 */
package org.apache.solr.analysis;

import java.io.File;

import org.apache.lucene.analysis.LexiqueFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.solr.common.ResourceLoader;
import org.apache.solr.util.plugin.ResourceLoaderAware;

public class LexiqueFilterFactory extends BaseTokenFilterFactory implements ResourceLoaderAware {

    private File dbFile;

    public void inform(ResourceLoader loader) {
        String dbFilename = args.get("db");
        dbFile = new File(dbFilename);
        
        // Fails at configuration time instead of when a filter first reads the database.
        if (false == dbFile.canRead()) {
            throw new RuntimeException("LexiqueOrg unable to load SQLite db");
        }

    }

    public TokenStream create(TokenStream input) {
        return new LexiqueFilter(input, dbFile);
    }

}
