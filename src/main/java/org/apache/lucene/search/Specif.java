package org.apache.lucene.search;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermFreqVector;

/**
 * Determine specific terms of a document.
 * 
 * <ul>
 * <li>A term is specific if very few documents contains it. To mark that specific terms are more relevant with respect to a document
 *     its frequency in this document is taken into account. Thus the score of a specific word in a document is : local frequency in
 *     this document (TF) / log(1 + document frequency (DF)). In this equation, abs(TF) correspond to the '<i>rate of specificity</i>'.
 * </li>
 * <li>Sorting mode = score.</li>
 * </ul>
 */
public class Specif
{
    /**
     * Specific terms by lexical term.
     */
    HashMap<String, Row> table = new HashMap<String, Row>();

    /**
     * Dummy array.
     */
    final static Row[] ROWS = new Row[0];

    /**
     * Searched reader.
     */
    private IndexReader ir;

    /**
     * Searched fields.
     */
    public String[] fields;
    
    /**
     * Out stream.
     */
    public PrintWriter out;
    
    /**
     * Ctor.
     * 
     * @param ir Index reader
     */
    public Specif(IndexReader ir)
    {
        this.ir = ir;
    }
    
    /**
     * Get the standard output stream for the application, encoded with UTF-8.
     * @return the output stream.
     */
    public PrintWriter out()
    {
    	// Created once; later calls return the same writer.
    	if (out != null) return out;
		try {
			out = new PrintWriter(new PrintStream(System.out, true, "UTF-8"),true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return out;
    }
    
    /**
     * Get the standard output stream for the application, encoded with UTF-8 or the out writer.
     * @param writer out writer
     * @return the output stream.
     */
    public PrintWriter out(Writer writer)
    {
    	// Once out is set, the writer argument is ignored.
    	if (out != null) return out;
    	if (writer == null)
		try {
			out = new PrintWriter(new PrintStream(System.out, true, "UTF-8"), true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	else out = new PrintWriter(writer);
    	return out;
    }
    
    /**
     * Print an Html table.
     * @param writer out stream
     */
    public void html(Writer writer)
    {
    	// A null writer keeps the current out.
    	if (writer != null) this.out = new PrintWriter(writer);
        // ROWS only supplies the array type to toArray.
        Row[] rows = table.values().toArray(ROWS);
        // Highest score first.
        Arrays.sort(rows, new CompRowScore());
        out.print("<table class=\"sortable\">");
        out.println("<tr><th>Mot</th><th>Occs</th><th>Docs</th><th>Score</th></tr>");
        for (Row r : rows)
        {
        	out.print("<tr><td>");
        	// "&" is escaped first so the entities added after it are not escaped again.
        	out.print(r.term.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        	out.print("</td><td>");
        	out.print(r.occ);
        	out.print("</td><td>");
        	out.print(r.docFreq);
        	out.print("</td><td>");
        	out.print(r.score);
        	out.print("</td></tr>");
        	out.println();
        }
        out.print("</table>");
    }

    /**
     * Accept new document for specific term document.
     * 
     * @param docNumber document number in the index
     * @param field searched field
     * @return specific (ranked) terms
     * @throws IOException index accessor
     */
    public HashMap<String, Row> add(int docNumber, String field) throws IOException
    {
        TermFreqVector tfv = ir.getTermFreqVector(docNumber, field);
        // No term vector stored for this document and field leaves the table unchanged.
        if (tfv == null) return table; // no more

        String[] terms = tfv.getTerms();
        int[] freqs = tfv.getTermFrequencies();
        for (int t = 0; t < terms.length; t++)
        {
        	int df = ir.docFreq(new Term(field, terms[t]));
        	// Terms found in a single document are skipped, so every stored df is at least 2.
        	if (df == 1) continue;	// ignore
        	
        	int occ = freqs[t];
        	Row r = table.get(terms[t]);
        	if (r == null) {
        		table.put(terms[t], new Row(terms[t], occ, df, score(occ, df)));
        	} else {
        		// occ accumulates over documents, and the score uses the accumulated occ with the
        		// largest df seen.
        		r.IncOcc(occ);
        		r.score = score(r.occ,r.MaxDocFreq(df));
        		table.put(terms[t], r);
        	}
        }
        return table;
    }
    
    /**
     * Compute the specificity score for this term.<br>
     * Score = TF/log(1+DF)
     * 
     * @param tf Term frequency (Unit of specificity)
     * @param df Document frequency
     * @return Float specificity score
     */
    public float score(int tf, int df)
    {
        // e.g. tf 3, df 9 gives 3 / ln(10) ≈ 1.30; df 0 would divide by ln(1) = 0.
        return (float) tf / (float) Math.log(1.0 + df);
    }

    
    /**
     * Entry point, does nothing.
     * @param args useless
     */
    public static void main(String[] args)
    {

    }
    
    /**
     * To store results that will be sorted by Score.
     */
	public static class Row {
		/**
		 * Lexical term.
		 */
		public String term;
		/**
		 * Occurrences in this doc.
		 */
		public int occ;
		/**
		 * Doc freq in the index.
		 */
		public int docFreq;
		/**
		 * Specific score
		 */
		public float score;
		/**
		 * Ctor.
		 */
		public Row(String term, int occ, int docFreq, float score)
		{
			this.term=term;
			this.docFreq=docFreq;
			this.occ=occ;
			this.score=score;
		}
		/**
		 * Equivalence for term.
		 */
		@Override
		public boolean equals(Object o) {
			return o.equals(this.term);
		}
		/**
		 * The table is linked on the string term.
		 */
		@Override
		public int hashCode() {
			return this.term.hashCode();
		}
		/**
		 * Simply for debug.
		 */
		@Override
		public String toString() {
			return term+":"+occ+":"+docFreq+":"+score;
		}
		/**
		 * To sort ties (bis) on lexical term order.
		 */
		public int compareTo(Object o) {
			return this.term.compareTo(o.toString());
		}
		/**
		 * To increase occurrence of this term.
		 */
		public void IncOcc(int add) {
			this.occ += add;
		}
		/**
		 * To keep max docfreq.
		 */
		public int MaxDocFreq(int df) {
			// Keeps the largest document frequency seen for the term.
			if (df > docFreq) docFreq = df;
			return docFreq;
		}
	}
	
	/**
	 * To sort by score (bis).
	 */
	public static class CompRowScore implements Comparator<Row> {

		public int compare(Row o1, Row o2) {
			// Highest score first.
			return Float.compare(o2.score, o1.score);
		}
		
	}
	



}
