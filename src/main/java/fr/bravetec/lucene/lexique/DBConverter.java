/*
 * Builds an SQLite table from a tab-separated lexicon file. main picks the lexicon and database
 * paths, falling back to files under rsc. convert then drops and recreates the lexique table,
 * queues one insert per row read by LexiqueReader, runs them as a single batch and adds indexes,
 * so each run starts from an empty table.
 */
package fr.bravetec.lucene.lexique;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * Convertisseur de lexique en base de donnée SQLITE
 */
public class DBConverter
{
    private static void usage()
    {    
        usage(null);
    }
    /**
     * Prints the optional message and the usage line to standard error, then ends the JVM with
     * status 1, so a caller never resumes after it.
     */
    private static void usage(String msg)
    {
        if (msg != null)
            System.err.println(msg);
        System.err.println("usage: DBConverter <FichierLexique.org> <BaseSQLite>");
        System.exit(1);
    }
    
    public void convert(File lexique,File base) throws Exception
    {
        Class.forName("org.sqlite.JDBC");
        Connection c;
        
        c = DriverManager.getConnection("jdbc:sqlite:"+base);
        LexiqueReader lex = null;
        // The reader and the connection are closed, also when a line fails.
        try {
            Statement stmt = c.createStatement();
            stmt.executeUpdate("DROP TABLE IF EXISTS lexique");
            stmt.executeUpdate("CREATE TABLE lexique (forme TEXT, lemme TEXT, type TEXT, freq REAL);");
            PreparedStatement quick = c.prepareStatement("INSERT INTO lexique VALUES (?, ?, ?, ?);");
        
            System.out.println("Lecture de "+lexique+" vers "+base);
            lex = new LexiqueReader(lexique);
            while (lex.hasNext()) {
                // Columns 0, 2, 3 and 7 become forme, lemme, type and freq. A row with fewer than
                // eight columns throws ArrayIndexOutOfBoundsException, and a non-numeric column 7
                // throws NumberFormatException; either ends the run through the finally block.
                String cols [] = lex.next();
                quick.setString(1,cols[0]);
                quick.setString(2,cols[2]);
                quick.setString(3,cols[3]);
                quick.setDouble(4,Double.parseDouble(cols[7]));
                quick.addBatch();
            }
            System.out.println("encore un petit moment…");
            // The whole batch runs as one transaction, and switching auto-commit back on commits
            // it before the indexes are built.
            c.setAutoCommit(false);
            quick.executeBatch();
            c.setAutoCommit(true);
            Statement st2=c.createStatement();
            // The indexes are created only after the bulk insert, so they do not exist while rows
            // are added.
            st2.executeUpdate("CREATE INDEX lexqiueForme ON lexique(forme)");
            st2.executeUpdate("CREATE INDEX lexiqueLemme ON lexique(lemme)");
            st2.executeUpdate("CREATE INDEX lexiqueFreq  ON lexique(freq)");
        } finally {
            if (lex != null)
                lex.close();
            c.close();
        }
        System.out.println("Terminé.");
    }
    
    public static void main(String [] argv) throws Exception
    {  
        if (argv.length>0 && "-h".equals(argv[0]))
            usage();
        
        File lex = new File("rsc/Lexique3.txt");
        if (argv.length>0)
            lex = new File(argv[0]);
        
        File base = new File("rsc/lexique.sqlite");
        if (argv.length>1)
            base = new File(argv[1]);
        
        if (! lex.exists())
            usage("Fichier lexique '"+lex+"' introuvable");
        
        new DBConverter().convert(lex,base);
    }
}
