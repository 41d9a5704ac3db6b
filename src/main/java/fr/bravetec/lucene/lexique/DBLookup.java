/*
 * Answers lexicon queries against the SQLite table written by DBConverter. lemmas maps a word form
 * to its lemma and type candidates, most frequent first, and forms maps a lemma back to its word
 * forms. Both share one connection and keep one prepared statement each. When caching is on, every
 * answer is memoized per query string, including empty answers and those cut short by an
 * SQLException. The cached lists are the same objects handed to callers.
 */
package fr.bravetec.lucene.lexique;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Utilitaire pour interroger la base constituée par DBConverter
 */
public class DBLookup
{ 
    /**
     * A lemma and its type, read from one row; toString gives lemma:type.
     */
    public static class Candidate {
        private String lemma;
        private String type;
        public Candidate(String lemma,String type) {
            this.lemma=lemma; this.type=type;
        }
        public String getLemma() {
            return this.lemma;
        }
        public String getType() {
            return this.type;
        }
        public String toString() {
            return lemma+":"+type;
        }
    }
    private Connection conn;
    private PreparedStatement lemmaQuery;
    private Hashtable<String,List<Candidate>> lemmaCache;
    private PreparedStatement formQuery;
    private Hashtable<String,List<String>> formCache;
    private boolean cacheEnabled;
    public DBLookup(File base) throws Exception
    {
        this(base,true);
    }
    public DBLookup(File base,boolean cache) throws Exception
    {
        Class.forName("org.sqlite.JDBC");
        conn = DriverManager.getConnection("jdbc:sqlite:"+base);
        lemmaQuery = conn.prepareStatement("SELECT lemme, type FROM lexique WHERE forme=? ORDER BY freq DESC");
        formQuery =  conn.prepareStatement("SELECT forme FROM lexique WHERE lemme=?");
        // With caching off, both caches stay null and are never read.
        cacheEnabled = cache;
        if (cacheEnabled) {
            lemmaCache = new Hashtable<String,List<Candidate>>();
            formCache  = new Hashtable<String,List<String>>();
        }
    }
    public List<Candidate> lemmas(String s)
    {
        // Hashtable rejects null keys, so with caching on a null argument throws
        // NullPointerException here.
        if (cacheEnabled && lemmaCache.containsKey(s)) 
            return lemmaCache.get(s);
        
        List<Candidate> ret = new ArrayList<Candidate>();
        try {
            lemmaQuery.setString(1,s);
            ResultSet rs = lemmaQuery.executeQuery();
            while (rs.next()) 
                ret.add(new Candidate(rs.getString(1),rs.getString(2)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (cacheEnabled)
            lemmaCache.put(s,ret);
        return ret;
    }
    public List<String> forms(String s)
    {
        if (cacheEnabled && formCache.containsKey(s)) 
            return formCache.get(s);
        
        List<String> ret = new ArrayList<String>();
        try {
            formQuery.setString(1,s);
            ResultSet rs = formQuery.executeQuery();
            while (rs.next()) 
                ret.add(rs.getString(1));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (cacheEnabled)
            formCache.put(s,ret);
        return ret;
    }
    public void close()
    {
        try {
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
