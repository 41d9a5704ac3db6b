/*
 * Builds a small RAMDirectory index from plain strings, with whitespace analysis and term vectors.
 * It then checks the scores FreqSimilarity gives a term query, and the HTML table Specif writes of
 * each term's occurrences, document count and score.
 */
package org.apache.lucene.search;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.junit.Test;

/**
 * FreqSimilarity and Specif on a small in-memory index with term vectors.
 */
public class SearchTest {

    /**
     * Each string becomes one document with an unstored, analysed text field; the writer is closed
     * before the reader opens, so every document is committed.
     */
    static IndexReader index(String... texts) throws Exception {
        RAMDirectory dir = new RAMDirectory();
        IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(Version.LUCENE_35,
                new WhitespaceAnalyzer(Version.LUCENE_35)));
        for (String text : texts) {
            Document doc = new Document();
            doc.add(new Field("text", text, Field.Store.NO, Field.Index.ANALYZED,
                    Field.TermVector.YES));
            w.addDocument(doc);
        }
        w.close();
        return IndexReader.open(dir);
    }

    @Test
    public void freqSimilarity() throws Exception {
        IndexSearcher searcher = new IndexSearcher(index("rat rat chat chien", "rat chat chien ours",
                "chat", "ours"));
        searcher.setSimilarity(new FreqSimilarity());
        TopDocs top = searcher.search(new TermQuery(new Term("text", "rat")), 2);
        // same length, so the scores differ by tf alone
        assertEquals(2f, top.scoreDocs[0].score / top.scoreDocs[1].score, 1e-6);
        // Four documents, with rat in two: 4 / (2 + 1) gives ln(4/3) + 1 as the expected idf.
        assertEquals(Math.log(4 / 3.0) + 1, new FreqSimilarity().idfExplain(
                new Term("text", "rat"), searcher).getIdf(), 1e-6);
    }

    @Test
    public void specif() throws Exception {
        IndexReader ir = index("rat <&> <&>", "rat rat rat chien <&>", "chien ours");
        Specif specif = new Specif(ir);
        // Every document is added for the text field before html is called.
        for (int doc = 0; doc < ir.maxDoc(); doc++)
            specif.add(doc, "text");
        StringWriter w = new StringWriter();
        specif.html(w);
        // The table reaches w only after the Specif's own writer is flushed.
        specif.out.flush();
        // Rows end with the platform line separator. Each score is occurrences over ln 3, with
        // three documents in the index, so rat gives 4 / ln 3, and the rows run from the highest
        // score down.
        String n = System.getProperty("line.separator");
        // "ours" stands in one document only
        assertEquals("<table class=\"sortable\"><tr><th>Mot</th><th>Occs</th><th>Docs</th>"
                + "<th>Score</th></tr>" + n
                + "<tr><td>rat</td><td>4</td><td>2</td><td>" + 4 / (float) Math.log(3) + "</td></tr>" + n
                + "<tr><td>&lt;&amp;&gt;</td><td>3</td><td>2</td><td>" + 3 / (float) Math.log(3)
                + "</td></tr>" + n
                + "<tr><td>chien</td><td>2</td><td>2</td><td>" + 2 / (float) Math.log(3) + "</td></tr>"
                + n + "</table>", w.toString());
    }
}
