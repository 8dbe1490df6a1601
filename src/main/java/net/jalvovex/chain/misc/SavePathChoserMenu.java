/*
 * Offers the SD card choice only when the volume table yields a mount point other than primary
 * external storage.
 */
package net.jalvovex.chain.misc;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.Scanner;

import net.jalvovex.chain.ActionItem;
import net.jalvovex.chain.ImageDownloader;
import net.jalvovex.chain.ImageViewer;
import net.jalvovex.chain.QuickAction;
import net.jalvovex.chain.main;

/**
 * On long press, shows a menu to pick internal storage or the SD card. The chain folder on the
 * chosen one is then passed to the hosting activity's StartDownload.
 */
public class SavePathChoserMenu implements View.OnLongClickListener
{
	Context context;
	boolean imgviewer;

	/**
	 * imgview decides which activity type the item handler casts the context to, so c must be an
	 * ImageViewer when true and an ImageDownloader when false.
	 */
	public SavePathChoserMenu(Context c,boolean imgview)
	{
		context=c;
		imgviewer=imgview;
	}

	@Override
	public boolean onLongClick(View v)
	{
		final QuickAction quickAction=new QuickAction(context, true,main.cf,main.text_color);
		ActionItem phone = new ActionItem(0, "Save to internal memory");
		quickAction.addActionItem(phone);
		final File f=new File(GetMicroSDPath());
		// The SD item is added only when the detected path exists and is longer than one
		// character; an empty result from GetMicroSDPath fails both tests.
		if(f.exists() && f.toString().length()>1)
		{
			ActionItem sdcard = new ActionItem(1, "Save to SDcard");   
			quickAction.addActionItem(sdcard);
		}
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
	    { 
	        @Override
	        public void onItemClick(QuickAction source, int pos, int actionId) 
	        {
	        	String path=Environment.getExternalStorageDirectory().toString();
	        	if(actionId==1)path=f.toString();
	        	path=new File(path, main.ChainFolder).toString();
	        	if(imgviewer)((ImageViewer)context).StartDownload(path);
	        	else ((ImageDownloader)context).StartDownload(path);
	        }
	    });
		quickAction.show(v);
		// Returning false reports the long press as not consumed.
		return false;
	}
	
	/**
	 * Reads /system/etc/vold.fstab and returns the third space-separated field of the first
	 * dev_mount line whose mount point differs from primary external storage, cut at any colon, so
	 * a field /mnt/ext:5 gives /mnt/ext. Returns an empty string if no line qualifies or the file
	 * can't be read.
	 */
	public static String GetMicroSDPath()
	{
		try
		{
			Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (scanner.hasNext())
			{
				String line = scanner.nextLine();
				if (line.startsWith("dev_mount"))
				{
					String[] lineElements = line.split(" ");
					String element = lineElements[2];
					if (element.contains(":"))element = element.substring(0, element.indexOf(":"));
					if (!element.equals(Environment.getExternalStorageDirectory().toString()))
					{
						scanner.close();
						return element;
					}
				}
			}
			scanner.close();
		}
		catch (Exception e){e.printStackTrace();}
		return "";
	}
}
