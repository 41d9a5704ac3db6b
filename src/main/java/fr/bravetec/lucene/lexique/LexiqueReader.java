/*
 * Reads a tab-separated lexicon encoded in ISO-8859-1 one row at a time, holding at most one line
 * ahead in line. The constructor drops the first line, and reaching the end of the file closes it
 * by itself.
 */
package fr.bravetec.lucene.lexique;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class LexiqueReader
{
    BufferedReader br;
    String line;
    boolean closed;
    
    public LexiqueReader(String s) throws IOException
    {
        this(new File(s));
    }
    public LexiqueReader(File f) throws IOException
    {
        br = new BufferedReader(new InputStreamReader(new FileInputStream(f),Charset.forName("ISO-8859-1")));
        // sauter la première ligne
        next();
    }
    public boolean hasNext() throws IOException
    {
        if (line != null)
            return true;
        // Once closed, the reader is never read again; a read at that point would throw
        // IOException.
        if (closed)
            return false;
        line = br.readLine();
        if (line != null)
            return true;
        
        // fermer le flux si on arrive en fin de fichier
        close();
        return false;
    }
    /**
     * Closes the file before its end, e.g. when reading fails.
     */
    public void close() throws IOException
    {
        closed = true;
        br.close();
    }
    public String [] next() throws IOException
    {
        if (!hasNext())
            return null;
        // Trimming first removes leading tabs, so a row with an empty first column shifts left:
        // "\tx\ty" gives [x, y].
        String cols [] = line.trim().split("\t");
        line = null;
        return cols;
    }
}
