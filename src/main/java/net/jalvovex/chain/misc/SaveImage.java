/*
 * Downloads a list of image URLs into one folder in the background and reports progress in one
 * notification. The constructor prepares the folder and the notification, and onPreExecute posts
 * it. doInBackground pairs url and fname by index and calls DownloadImage for each, and the
 * UI-thread callbacks update the same notification id. The failed and file fields are written in
 * the background and read in onPostExecute.
 */
package net.jalvovex.chain.misc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.jalvovex.chain.main;

public class SaveImage extends AsyncTask<Void, Integer, Void>
{
	Context context;
	String fname[];
	String url[];
	boolean replace;
	/**
	 * file holds the target of the item doInBackground handled last; onPostExecute uses it for the
	 * notification's view intent and large icon.
	 */
	File dir,file;
	NotificationManager notificationManager;
	NotificationCompat.Builder builder;
    /**
     * The start time in seconds, used both as the notification id and as the suffix added to
     * clashing file names.
     */
    int id=0;
    /**
     * Set by any failed DownloadImage call and never cleared, so one failure marks the whole batch
     * as failed.
     */
    boolean failed=false;
    
	/**
	 * fn and u are read pairwise by index, so fn must be at least as long as u, and fn[0] must
	 * exist for the notification title. mkdir creates only the last level of path.
	 */
	public SaveImage(Context cc,String path,String fn[],String u[],boolean r)
	{
		super();
		replace = false;
		context=cc;		
		dir=new File(path);
		if(!dir.exists())dir.mkdir();
		
		replace=r;
		fname=fn;
		url=u;
		id=(int) (System.currentTimeMillis()/1000);		
        notificationManager = (NotificationManager) cc.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(cc).setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(fname[0]).setAutoCancel(true); 
	}
	
	/**
	 * Copies imageUrl to the path fname. It uses the loader's disk-cached copy when there is one,
	 * so nothing is fetched twice. On failure the partial file is removed and failed is set.
	 */
	void DownloadImage(String imageUrl, String fname)
	{
		File outfile=new File(fname);
		
		InputStream is=null;
		OutputStream os=null;
		try
		{
			// prefer the image loader's disk cache, fall back to downloading
			File cf=ImageLoader.getInstance().getDiscCache().get(imageUrl);
			if(cf.exists())is=new FileInputStream(cf);
			else
			{
				BaseImageDownloader bid=new BaseImageDownloader(context);
				is=bid.getStream(imageUrl, null);
			}

			os=new FileOutputStream(outfile);
			
			IoUtils.copyStream(is, os);
		}
		catch (Exception e)
		{
				try{
					os.close();
					is.close();
				}
				catch (Exception e1){}
				outfile.delete();
				failed=true;
		}
		finally
		{
			try{
				if(os!=null)os.close();
				is.close();
			}
			catch (Exception e1){}
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		try
		{
			if(fname.length>1)builder.setContentText("0 of "+fname.length+" complete");
			else builder.setContentText("Downloading...");
			notificationManager.notify(id, builder.build());
		}
		catch(Exception e){}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			for (int i = 0; i < url.length; i++)
			{ 
				file = new File(dir, fname[i]); 
				// With replace false, a clashing name gets the id suffix: cat.jpg with id 123
				// becomes cat_123.jpg. With replace true, an existing file is kept and not
				// downloaded.
				if (file.exists() && !replace)
				{
					fname[i] = fname[i].replace(".", "_" + id + ".");
					file = new File(dir,fname[i]);					
				}
				if (!file.exists()) 
				{
					// Reports i before the download, so the count shown while item i runs is the
					// number already done.
					publishProgress(i);
					DownloadImage(url[i], file.getAbsolutePath());
				}
				// i+1 files are finished at this point.
				publishProgress(i+1);
			}
		}
		catch (Exception e)
		{ Log.e("Downloader", e.toString()); }
	    return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		try
		{
			if(fname.length>1)
			{
				builder.setContentText(values[0]+" of "+fname.length+" complete");
			    notificationManager.notify(id, builder.build());
			}
		}
	       catch(Exception e){}
	}
	   
	@Override
	protected void onPostExecute(Void v)
	{
		super.onPostExecute(v);	
		try
		{		
			Intent resultIntent = new Intent(); 
			resultIntent.setAction(android.content.Intent.ACTION_VIEW);
			// Tapping the notification opens the last processed file in a viewer, and
			// loadImageSync decodes that file on the UI thread for the large icon.
			resultIntent.setDataAndType(Uri.fromFile(file), "image/*");
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			builder.setContentIntent(resultPendingIntent);
			builder.setContentText(failed?"Download failed":"Download complete");
			builder.setLargeIcon(main.imageLoader.loadImageSync("file://"+file.getAbsolutePath()));
			notificationManager.notify(id, builder.build());
			
			// Paths are built from fname after any renaming, so the media scan sees the files
			// under the names they were saved with.
			String paths[]=new String[fname.length];
			String mimes[]=new String[fname.length];
			for(int i=0;i<fname.length;i++)
			{
				paths[i]=(new File(dir, fname[i])).getAbsolutePath();
				mimes[i]="image/*";
			}
		    MediaScannerConnection.scanFile(context, paths,mimes,null);
		}
		catch(Exception e){}
	}
	
	/**
	 * Returns the chain folder under the SD card path when main.save_to_sdcard is set and a card
	 * is found, and under primary external storage otherwise. If mkdir fails, main.ChainFolder is
	 * rewritten to keep only letters, digits, slashes and spaces (Pics/a:b becomes Pics/a_b), and
	 * the change stays for later calls. As a last step, each slash-separated level is made in
	 * turn.
	 */
	public static File getChainFolderPath()
	{
		 String savepath="";
		 if(main.save_to_sdcard)
		 {
			 savepath=SavePathChoserMenu.GetMicroSDPath();
			 if(savepath.length()<=0)
			 {
				 savepath=Environment.getExternalStorageDirectory().toString();
			 }
		 }
		 else
		 {
			 savepath=Environment.getExternalStorageDirectory().toString();
		 }
		 File dir=new File(savepath, main.ChainFolder);
		 if (!dir.exists()) 
		 {
			dir.mkdir();
			if(!dir.exists())
			{
				main.ChainFolder=main.ChainFolder.replaceAll("[^a-zA-Z0-9/ ]", "_");
				dir=new File(savepath, main.ChainFolder);
				dir.mkdir();
				if(!dir.exists())
				{
					File df=new File(savepath);
					for(String folder:main.ChainFolder.split("/"))
					{
						df=new File(df,folder);
						df.mkdir();
					}
					dir=new File(savepath, main.ChainFolder);
				}
			}
		 }
		 return dir;
	}	
}
