/*
 * Extracts every entry of a zip archive into a folder, creating the directories each entry needs,
 * and refuses any entry whose canonical path falls outside that folder. Failures are logged and
 * reported as false.
 */
package it.drabevan.libs.midahelpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper
{
	/**
	 * path is joined to names by plain concatenation, so it must end with a separator: "/data/x/"
	 * plus "a.zip" opens "/data/x/a.zip".
	 */
	public static boolean unpackZip(String path, String zipname)
    {       
         InputStream is;
         ZipInputStream zis;
         try 
         {
             String filename;
             is = new FileInputStream(path + zipname);
             zis = new ZipInputStream(new BufferedInputStream(is));          
             ZipEntry ze;
             byte[] buffer = new byte[1024];
             int count;

             while ((ze = zis.getNextEntry()) != null) 
             {
                 filename = ze.getName();
                 
                 // The check runs before anything is written for this entry, so a name like
                 // "../evil" stops the unpacking; entries already extracted stay on disk.
                 if (!isInsideFolder(path, new File(path + filename)))
                     throw new IOException("Zip entry outside target folder: " + filename);
                 
                 // Need to create directories if not exists, or
                 // it will generate an Exception...
                 if (ze.isDirectory()) {
                    File fmd = new File(path + filename);
                    fmd.mkdirs();
                    continue;
                 }
                 
                 new File(path + filename).getParentFile().mkdirs();
                        
                 FileOutputStream fout = new FileOutputStream(path + filename);

                 // read the entry and write it out
                 while ((count = zis.read(buffer)) != -1) 
                 {
                     fout.write(buffer, 0, count);             
                 }

                 fout.close();               
                 zis.closeEntry();
             }
            
             zis.close();
         } 
         catch(IOException e)
         {
             e.printStackTrace();
             return false;
         }
        
        return true;
    }

	/**
	 * Canonical paths resolve ".." and symlinks; the trailing separator keeps a sibling such as
	 * "/data/xy" from matching the base "/data/x". An empty path stands for the current directory.
	 */
	private static boolean isInsideFolder(String path, File target) throws IOException
	{
		String base = new File(path.length() == 0 ? "." : path).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}
}
