/*
 * Saves a file by writing a temporary sibling and then swapping it in, keeping the old file as a
 * backup until the swap succeeds. The constructor creates name.tmp next to the target, getWriter
 * writes into it, and finish closes the writer, renames the target to name.bak, renames the
 * temporary file to the target name and deletes the backup. finish needs getWriter to have been
 * called first.
 */
package se.ixvotia.ida.goat.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A utility class to facilitate transactional saving to files.
 * 
 * 
 */
public class FileSaver
{
  private File tmpFile;
  private File backupFile;
  private File inputFile;
  
  private boolean initialized = false;
  private Writer writer = null;
  private String savedCharset = null;
  
  public FileSaver(String filename) throws IOException
  {
    this.inputFile = new File(filename);
    this.tmpFile = new File(inputFile.getAbsolutePath()+".tmp");
    this.backupFile = new File(inputFile.getAbsolutePath()+".bak");
    
    this.tmpFile.createNewFile();
    this.tmpFile.deleteOnExit();
    
    this.initialized = true;
  }
  
  public Writer getWriter(String charset) throws IOException
  {
    if (!this.initialized)
      throw new IOException();
    
    if (charset == null)
      charset = "utf-8";
    
    // A different charset closes the current writer and opens a new stream on the temporary file,
    // which starts it over from empty.
    if (this.writer == null || !charset.equals(this.savedCharset))
    {
      if (this.writer != null)
        this.writer.close();
      FileOutputStream os = new FileOutputStream(this.tmpFile);
      this.writer = new OutputStreamWriter(os, charset);
      this.savedCharset = charset;
    }
    
    return this.writer;
  }
  
  public void finish() throws IOException
  {
    if (!this.initialized)
      throw new IOException();
    
    this.writer.close();
    this.writer = null;
    
    this.backupFile.delete();
    
    if (this.inputFile.exists())
    {
      // The backup from an earlier run was deleted just before, so this rename moves the current
      // target aside.
      if (!this.inputFile.renameTo(this.backupFile))
        throw new IOException("Unable to create backup file");
    }
    
    if (!this.tmpFile.renameTo(this.inputFile))
    {
      // Puts the backup back under the target name before reporting that the swap failed.
      this.backupFile.renameTo(this.inputFile);
      throw new IOException("Unable to rename temporary file to " + this.inputFile.getName());
    }
    
    this.backupFile.delete();
  }
}
