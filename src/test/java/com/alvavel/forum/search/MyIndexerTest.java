/*
 * Checks that the indexer walks a directory tree and stores one Lucene document per file, taking
 * the company name, form type and filed date from a <SEC-HEADER> block. Two filings, one of them
 * in a subfolder, and one plain notes file are indexed into a freshly created temporary index.
 * Then each stored document's fields and analysed plainText terms are compared.
 */
package com.alvavel.forum.search;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MyIndexerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a header with tab-separated labels in the layout the indexer reads, followed by the
     * body text on its own line.
     */
    private void filing(File dir, String name, String company, String form, String date, String text) throws Exception {
        FileWriter w = new FileWriter(new File(dir, name));
        w.write("<SEC-HEADER>\nFILED AS OF DATE:\t\t" + date + "\n\tCOMPANY DATA:\n\t\tCOMPANY CONFORMED NAME:\t\t\t"
                + company + "\n\tFILING VALUES:\n\t\tFORM TYPE:\t\t" + form + "\n</SEC-HEADER>\n" + text + "\n");
        w.close();
    }

    @Test
    public void indexesTheValuesOfEachFiling() throws Exception {
        File docs = tmp.newFolder("documents");
        File sub = new File(docs, "2009");
        sub.mkdir();
        filing(docs, "a.txt", "ACME WIDGETS INC", "10-K", "20090302", "Widgets sold well");
        filing(sub, "b.txt", "BETA HOLDINGS CORP", "8-K", "20090415", "Merger announced");
        FileWriter w = new FileWriter(new File(docs, "notes.txt"));
        w.write("Notes on the filings\n");
        w.close();
        String index = tmp.newFolder("index").getPath();
        // The true argument creates a new index in the empty folder instead of appending.
        IndexWriter writer = new IndexWriter(index, new StandardAnalyzer(), true);
        new MyIndexer().indexDirectory(writer, docs);
        writer.close();

        IndexReader reader = IndexReader.open(index);
        assertEquals(3, reader.numDocs());
        // Document order is not assumed, so each document is identified by its filename suffix.
        for (int i = 0; i < 3; i++) {
            Document d = reader.document(i);
            if (d.get("filename").endsWith("notes.txt")) {
                // A file with no header is still indexed and gets the form type "text".
                assertEquals("text", d.get("formType"));
                // StandardAnalyzer lowercases terms, so "Notes" in the file matches the term
                // "notes" in exactly one document.
                assertEquals(1, reader.docFreq(new Term("plainText", "notes")));
                continue;
            }
            boolean a = d.get("filename").endsWith("a.txt");
            assertEquals(new File(a ? docs : sub, a ? "a.txt" : "b.txt").getPath(), d.get("filename"));
            assertEquals(a ? "ACME WIDGETS INC" : "BETA HOLDINGS CORP", d.get("companyName"));
            assertEquals(a ? "10-K" : "8-K", d.get("formType"));
            assertEquals(a ? "20090302" : "20090415", d.get("filedDate"));
            assertEquals(1, reader.docFreq(new Term("plainText", a ? "widgets" : "merger")));
        }
        reader.close();
    }
}
