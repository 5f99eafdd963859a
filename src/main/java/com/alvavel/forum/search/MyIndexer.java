/*
 * Builds a new Lucene index from every file under a documents folder tree. main opens an
 * IndexWriter that creates the index, and indexDirectory walks subfolders depth-first, passing
 * each regular file to indexFile. indexFile reads the whole file, takes the company name, form
 * type and filing date from header lines by regex, and adds one Lucene document per file. Every
 * document must be added before main optimizes and closes the shared writer.
 */
package com.alvavel.forum.search;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

public class MyIndexer {
    /**
     * Both paths are relative, so they resolve against the working directory.
     */
    public final static String documentBaseDir   = "../my_lucene_app/documents";
    public final static String indexStorageDir = "../index";

    // Patterns for filing header lines
    static Pattern companyNamePattern = Pattern.compile("\\s+COMPANY CONFORMED NAME:\\s+(.+)");
    /**
     * Like the company pattern, this needs leading whitespace, and group 1 takes the rest of that
     * line.
     */
    static Pattern formTypePattern = Pattern.compile("\\s+FORM TYPE:\\s+(.+)");
    static Pattern filedDatePattern = Pattern.compile("FILED AS OF DATE:\\s+(.+)");

    public static void main(String[] argv) throws Exception {
        MyIndexer indexer = new MyIndexer();
        Analyzer analyzer = new StandardAnalyzer();
        // True makes the writer replace any index already stored at indexStorageDir.
        boolean createNewIndex = true;
        IndexWriter indexWriter = new IndexWriter(indexStorageDir, analyzer, createNewIndex);
        indexer.indexDirectory(indexWriter, new File(documentBaseDir));
        indexWriter.optimize();
        indexWriter.close();
    }
   // Recursively index all files in 'directory'.
    public void indexDirectory(IndexWriter indexWriter, File dir) throws IOException {
        File[] fileArray = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read.
        if (fileArray == null)
            throw new IOException("cannot list the folder " + dir);
        for (int i = 0; i < fileArray.length; i++) {
            File file = fileArray[i];
            if (file.isDirectory()) {
                indexDirectory(indexWriter, file);//Recursion
            } else {                                              
                indexFile(indexWriter, file);
            }
        }
    }

    public void indexFile(IndexWriter indexWriter, File file) throws IOException {
        //Filename
        String filename = file.getPath().replaceAll("^" + documentBaseDir + "/", "");
        Document document = new Document();

        //Fulltext of document, read in 1 MB chunks into a StringBuffer
        FileReader fileReaderForStringBuffer = new FileReader(file); 
        StringBuffer fileContentsBuffer =new StringBuffer();
        char[] tempBuffer = new char[1024*1024];  
        int numCharsRead;
        // read returns -1 at end of file, which ends the loop.
        while ((numCharsRead = fileReaderForStringBuffer.read(tempBuffer,0,tempBuffer.length)) > 0) {
            fileContentsBuffer.append(tempBuffer, 0, numCharsRead);
        }
        fileReaderForStringBuffer.close();
        String fileContents= fileContentsBuffer.toString();
        
        // Extract company name
        Matcher matcher = companyNamePattern.matcher(fileContents);
        // find takes the first match in the file; with no match the field is empty.
        String companyName = matcher.find() ? matcher.group(1) : "";

        // Extract form type
        String formType = "text";
        matcher = formTypePattern.matcher(fileContents);
        if (matcher.find())
            formType = matcher.group(1);
        // Extract filing date
        matcher = filedDatePattern.matcher(fileContents);
        String filedDate = matcher.find() ? matcher.group(1) : "";

        // NOT_ANALYZED fields are indexed as one untokenized term, so only exact values match.
        document.add(new Field("filename", filename, Field.Store.YES, Field.Index.NOT_ANALYZED));
        document.add(new Field("companyName", companyName, Field.Store.YES, Field.Index.ANALYZED));
        document.add(new Field("formType", formType, Field.Store.YES, Field.Index.NOT_ANALYZED));
        document.add(new Field("filedDate", filedDate, Field.Store.YES, Field.Index.NOT_ANALYZED));
        // The full text is searchable but not stored, so search hits cannot return it.
        document.add(new Field("plainText", fileContents, Field.Store.NO, Field.Index.ANALYZED));
        // Add document to Lucene's index
        indexWriter.addDocument(document);
    }
}
