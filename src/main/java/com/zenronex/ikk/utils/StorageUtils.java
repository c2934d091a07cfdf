/*
 * Lists mounted storage volumes by calling StorageManager's volume list through reflection,
 * falling back to the primary external storage directory. getStorageVolumes hands off to
 * queryVolumes. queryVolumes keeps each non-USB volume that isMounted or the volume's own state
 * reports as mounted. isMounted uses a reflected mount service below KitKat, cached in the two
 * static fields after the first lookup, and Environment.getStorageState from KitKat on.
 */
package com.zenronex.ikk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class StorageUtils {
	/**
	 * Both fields stay null until a lookup succeeds, so a failed lookup is tried again on the next
	 * call.
	 */
	private static Method volumeStateMethod;
	private static Object mountService;

	/**
	 * Returns null only for a null context. Otherwise it returns a list, which is empty when
	 * neither a volume nor the default storage is mounted.
	 */
	public static ArrayList<StorageVolumeInfo> getStorageVolumes(Context cxt)
	{
		return cxt == null ? null : queryVolumes(cxt);
	}

	private static ArrayList<StorageVolumeInfo> queryVolumes(Context cxt)
	{
		ArrayList<StorageVolumeInfo> infos = new ArrayList<StorageVolumeInfo>();
		try
		{
			final StorageManager sm = (StorageManager) cxt.getSystemService(Context.STORAGE_SERVICE);
			final Method  getVolumeList = sm.getClass().getMethod("getVolumeList");
			getVolumeList.setAccessible(true);
			final Object[] volumes = (Object[]) getVolumeList.invoke(sm);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < volumes.length; i++)
			{
				final Object volume = volumes[i];
				final Class clazzVolume = volume.getClass();
				final Method getPath = clazzVolume.getMethod("getPath");
				final Method isRemovable = clazzVolume.getMethod("isRemovable");
				// getState is optional: if it is missing or throws, state stays null and isMounted
				// alone decides.
				String state = null;
				try{
					final Method getState = clazzVolume.getMethod("getState");
					state = (String) getState.invoke(volume);
				}catch(Exception e){
					e.printStackTrace();
					e.toString();
				}
				final String path = (String)getPath.invoke(volume);
				boolean isRemovableB = (Boolean)isRemovable.invoke(volume);
				// Any path containing "usb" in any letter case is left out, for example one ending
				// in /UsbDrive.
				if(!path.toLowerCase().contains("usb")){
					if(isMounted(path) || (!TextUtils.isEmpty(state) && state.equals(Environment.MEDIA_MOUNTED))){
						StorageVolumeInfo info = new StorageVolumeInfo();
						info.setRootPath(path);
						info.setRemovable(isRemovableB);
						infos.add(info);
						sb.append(i+"="+path+";");
						
					}
				}
			}
			
			// When no volume qualified, the default volume is used instead, and it may itself be
			// absent.
			if(infos.size() <= 0) {
				//sd卡操作错误时，如果没有sd卡的情况下
				infos.clear();
				StorageVolumeInfo info = getDefaultVolume();
				if(info != null)
				{
					infos.add(info);					
				}
				System.getenv();
			}
		}catch(Exception e){
			infos.clear();
			e.printStackTrace();
			System.getenv();
			StorageVolumeInfo info = getDefaultVolume();
			if(info != null)
			{
				infos.add(info);					
			}
		}
		return infos;
	}
	
	 

	/**
	 * Uses the primary external storage directory, marked not removable, or returns null when that
	 * storage is not mounted.
	 */
	private static StorageVolumeInfo getDefaultVolume()
	{
		StorageVolumeInfo info = null;
		String path = getExternalStoragePath();
		if(!TextUtils.isEmpty(path))
		{
			info = new StorageVolumeInfo();
			info.setRootPath(path);
			info.setRemovable(false);
		}
		return info;
	}
	
	private static String getExternalStoragePath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File directory = Environment.getExternalStorageDirectory();
			return directory.getAbsolutePath();
		}
		return null;
	}
	public static boolean isMounted(String mountPoint){
		if(TextUtils.isEmpty(mountPoint)){
			return false;
		}
		boolean rs = false;
		// Below KitKat the state comes from the mount service, obtained through ServiceManager
		// with every class and method looked up by name.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			try {
				if(volumeStateMethod == null || mountService == null){
					Class clazz = Class.forName("android.os.storage.IMountService$Stub");
					Class serviceManager = Class.forName("android.os.ServiceManager");
					Method getService = serviceManager.getMethod("getService", String.class);
					Object ibinder = getService.invoke(null, "mount");
					Method asInt = clazz.getMethod("asInterface", IBinder.class);
					mountService = asInt.invoke(null, ibinder);
					volumeStateMethod = clazz.getMethod("getVolumeState", String.class);
				}
				if(volumeStateMethod != null&&mountService != null){
					String state = (String) volumeStateMethod.invoke(mountService, mountPoint);
					// Compares with the literal "mounted", which is the value of
					// Environment.MEDIA_MOUNTED.
					rs = "mounted".equals(state);
				}
			} catch (Exception e) {
				e.printStackTrace();
				rs = false;
			}
		}else{
			rs = android.os.Environment.getStorageState(new File(mountPoint)).equals(android.os.Environment.MEDIA_MOUNTED);
		}
		
		return rs;
	}
}
