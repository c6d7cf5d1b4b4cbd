/*
 * Static helpers for file and network I/O: unpacking a zip archive into a directory, reading an
 * asset or an HTTP response body into a String, writing a String to a file, and checking or
 * deleting a file by name under the public Downloads directory. Every method wraps its work in a
 * catch of Exception. Failures are logged or printed and reported through a false or null return
 * instead of being thrown. The methods share no state, so they can be called in any order.
 */
package pg.app.commonlib;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 
 * This class contains the routines to store and read 
 * data from assets and device memory, and to download 
 * data from the web server.
 * 
 *
 */
public class FileManager 
{
	/*
	 * Unzip the zip file content
	 */
	public static boolean ExtractZipFile(File argZipFile, File argTargetDirectory) 
	{
		// Becomes true only after the loop has handled every entry. Any failure, including a
		// rejected entry, returns false, and files written before the failure stay on disk.
		boolean bExtractSuccessful = false;
        Log.d("########", "FileManager.ExtractZipFile() - In");
		
		try 
		{
		  ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(argZipFile)));
		  try
		  {
		    ZipEntry ze;
		    int count;
		    byte[] buffer = new byte[8192];
		    // Canonical paths resolve ".." segments and symbolic links, so comparing them catches
		    // entry names such as "../x" that would land outside the target.
		    String targetCanonicalPath = argTargetDirectory.getCanonicalPath();
		    while ((ze = zis.getNextEntry()) != null) 
		    {
		        File file = new File(argTargetDirectory, ze.getName());
		        // reject entries that would be written outside the target directory
		        String fileCanonicalPath = file.getCanonicalPath();
		        // The separator is appended before the prefix test so that "/data/outX" is not
		        // accepted for target "/data/out". An entry that resolves to the target itself is
		        // allowed.
		        if (!fileCanonicalPath.equals(targetCanonicalPath)
		                && !fileCanonicalPath.startsWith(targetCanonicalPath + File.separator))
		        {
		            throw new IOException("Entry outside target directory: " + ze.getName());
		        }
		        // For a file entry the parent directory is created first, because an archive need
		        // not list directory entries before the files inside them.
		        File dir = ze.isDirectory() ? file : file.getParentFile();
		        if (!dir.isDirectory() && !dir.mkdirs())
		        {
		            throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
		        }
		        if (ze.isDirectory())
		        {
		            // Directory entries carry no content, so there is nothing to copy once the
		            // directory exists.
		            continue;
		        }
		        FileOutputStream fout = new FileOutputStream(file);
		        try 
		        {	        	
		            // read returns -1 at the end of the current entry, not of the whole archive,
		            // so each file receives only its own bytes.
		            while ((count = zis.read(buffer)) != -1)
		            {
		            	fout.write(buffer, 0, count);
		            }		            
		        } 
		        finally 
		        {
		            // The output file is closed per entry, even when a write fails, so only one
		            // file handle is open at a time.
		            fout.close();
		        }
		    }
		    bExtractSuccessful = true;
		  } 
		  finally 
		  {
		    // Closing the ZipInputStream also closes the buffered and file streams it wraps.
		    zis.close();
		  }
		} 
		catch (Exception e) 
		{
	        Log.d("########", "FileManager.ExtractZipFile() - Exception: " + e.toString());
	        e.printStackTrace();
		}
        return bExtractSuccessful;
	}
	
	/*
	 * read text file from assets and return its data as string
	 */
	public static String GetStringFromAssetsFile(Activity argActivity, String argAssetsFileName)
	{
		String resultString = null;
        Log.d("########", "FileManager.GetStringFromAssetsFile() - In");

        // A null name skips the read and returns null, the same result as a failed read.
        if(argAssetsFileName != null)
        {
			try						
			{       
				 InputStream is = argActivity.getAssets().open(argAssetsFileName);
				 // The buffer is sized from available() and filled by a single read call.
				 int size = is.available();		
				 
				 byte[] buffer = new byte[size];
				 is.read(buffer);
				 is.close();
				 
				 // The bytes are decoded as UTF-8 whatever the platform default charset is.
				 resultString = new String(buffer, "UTF-8");
		         Log.d("########", "FileManager.GetStringFromAssetsFile() - Read " + argAssetsFileName + ": " + resultString);        
			}
	        catch (Exception e)
	        {
	            Log.d("########", "FileManager.GetStringFromAssetsFile() - EXCEPTION: " + e.toString());
	            e.printStackTrace();
	        }                
        }
		return resultString;		
	}
	
	/*
	 * save the file with the given string
	 */	
	public static boolean SaveStringInFile(String argStringToSave, File fileWhereToSave)
	{
		boolean bStatus = false;
		FileOutputStream   fOutStr;
		OutputStreamWriter outStrWriter;

		// A null string or file returns false without touching the disk.
		if( (argStringToSave != null) && (fileWhereToSave != null) )
		{
			try 
			{	
		        // An existing file is deleted first so that createNewFile can succeed. If that
		        // delete fails, createNewFile returns false and the method returns false without
		        // writing.
		        if (fileWhereToSave.exists()) 
		        {        	
		        	fileWhereToSave.delete(); 
		        }
				if (fileWhereToSave.createNewFile()) 
		        {
		        	fOutStr = new FileOutputStream(fileWhereToSave);		        	
		        	try
		        	{
		        		// The writer uses the platform default charset. Closing it flushes
		        		// buffered characters before the finally block closes the underlying
		        		// stream, and that second close has no further effect.
		        		outStrWriter = new OutputStreamWriter(fOutStr);
		        		outStrWriter.append(argStringToSave);
		        		outStrWriter.close();
		        	}
		        	finally
		        	{
		        		fOutStr.close();
		        	}
		        	// Set only after both streams have closed without an exception.
		        	bStatus = true;
					Log.d("########", "FileManager.SaveStringInFile() - Saved File: " + fileWhereToSave.toString() + ", With Data : " + argStringToSave);		        	
		        }				
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}		
		}
		return bStatus;
	}
	
	/*
	 * Reads the content at the given URL and returns it as string
	 */
	public static String GetStringFromUrl(String argFileUrl)	
	{
		// Stays null for a null URL, a status other than 200, or any exception.
		String resultString = null;
		StringBuilder response;
		HttpURLConnection conn = null;
		
		if((argFileUrl != null))
		{
			try 
			{
				response = new StringBuilder();
				URL u = new URL(argFileUrl);
				conn = (HttpURLConnection)u.openConnection();

			    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
			    {
			        BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
			        String strLine = null;
			        // readLine strips line terminators and the lines are appended without them, so
			        // a body of "a\nb" comes back as "ab".
			        while ((strLine = input.readLine()) != null) 
			        {
			            response.append(strLine);
			        }
			        input.close();
			        resultString = response.toString();
					Log.d("########", "FileManager.GetStringFromUrl() - URL: " + argFileUrl + ", Data Received: " + resultString);
			    }
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				// Disconnecting also closes the reader when the read fails midway
				if (conn != null) conn.disconnect();
			}
		}                   

		return resultString;
	}	
	
	
	/*
	 *  Check if the given file is downloaded
	 */
	public static boolean IsFileDownloaded(String argFileToCheck)
	{
		boolean bStatus = false;		
		
		if(argFileToCheck != null)
		{
			try 
			{				
				// The name is joined to the public Downloads directory with "/", so "x.mp3" checks
				// "<Downloads>/x.mp3". The result only reports whether the file exists, not
				// whether it is complete.
				String fileFullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + argFileToCheck;							
				File fileToCheck = new File(fileFullPath);
				if(fileToCheck.exists())
				{
					bStatus = true;
					Log.d("########", "FileManager.IsFileDownloaded() - File exists(" + fileFullPath + ")");
				}								
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}		
		return bStatus;		
	}
	
	/*
	 *  Delete file if it exists
	 */
	public static boolean DeleteFile(String argFileToDelete)
	{
		boolean bStatus = false;		
		
		Log.d("########", "FileManager.DeleteFile() - Request to delete file: " + argFileToDelete);
		if(argFileToDelete != null)
		{
			try 
			{				
				String fileFullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + argFileToDelete;							
				File fileToDelete = new File(fileFullPath);
				// File.delete returns false when the file is absent, so a missing file gives the
				// same false as a failed deletion.
				if(fileToDelete.delete())
				{
					bStatus = true;
					Log.d("########", "FileManager.DeleteFile() - File deleted(" + fileFullPath + ")");
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}		
		return bStatus;		
	}
	
	
}
