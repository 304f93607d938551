/*
 * Wraps the PackageManager of the stored Context to answer package questions. It reads the package
 * name inside an APK archive, and isThisPackageName builds on that. It lists installed packages
 * and splits them by the system flag. It also looks up an installed app's label, its presence, and
 * this app's own icon and update time. Lookup failures come back as null, false or 0 rather than
 * as exceptions.
 */
package cs.utils.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 软件包管理工具类  
 * @hide
 */
public class PackageUtil {
	private Context ctx;
	public PackageUtil(Context ctx) {
		this.ctx = ctx;		
	}
	/**
	 * 获取APK的包名
	 * 
	 * @param apkPath
	 *            APK文件路径   
	 * @return String 包名
	 */
	public String getAPKPackagename(String apkPath) {
		String name = null;
		try {
			PackageManager pm = this.ctx.getPackageManager();
			// A missing file returns null before any parsing is tried.
			if (!new File(apkPath).exists()) {
				return null;
			}

			// When the archive cannot be parsed, this gives null and name stays null.
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				name = packageInfo.packageName;
			}

		} catch (Exception e) {
			// Any exception also ends as null, so a caller cannot tell a missing file from an
			// unreadable one.
			name = null;
		}
		return name;
	}
	
	
	/**
	 * 获取Android设备已安装程序列表
	 * @return List<PackageInfo>
	 */
	public List<PackageInfo> getInstalledPackages() {
		// GET_UNINSTALLED_PACKAGES also includes packages that were uninstalled but kept their
		// data.
		return ctx.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);		
	}
	
	/**
	 * 获取Android设备中的已安装的用户软件包
	 * @return List<String>
	 */
	public List<String> getInstalledUserPackagesForStrings(){
		List<String> data = new ArrayList<String>();
		for (PackageInfo pk : getInstalledPackages()) {
			// A cleared FLAG_SYSTEM bit marks a user app. getSystemPackagesForStrings keeps the
			// complement, and each of the two methods queries the package list anew.
			if ((pk.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // 非系统应用
				data.add(pk.packageName);
			}
		}
		return data;
	}
	
	/**
	 * 根据包名获取已安装软件的名称
	 * 
	 * @param packagename
	 */
	
	public String getPackageInfoByPackagename(String packagename) {
		// This app's own name returns null, the same as an unknown name. A null packagename throws
		// here.
		if(packagename.equals(this.getSelfPackageName())){
			return null;
		}
		PackageManager pm = this.ctx.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packagename,
					PackageManager.GET_META_DATA);
			return info.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取自身（应用）的包名
	 * @return String 自身（应用）的包名
	 */
	public String getSelfPackageName() {
		return this.ctx.getPackageName();
	}
	
	/**
	 * 获取Android设备中的已安装的系统软件包属性
	 * @return List<String>
	 */
	public List<String> getSystemPackagesForStrings(){
		List<String> data = new ArrayList<String>();
		for (PackageInfo pk : this.getInstalledPackages()) {
			if ((pk.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) { // 系统软件
				data.add(pk.packageName);
			}
		}
		return data;
	}

	/**
	 * 获取自身应用的图标
	 * @param show 是否显示
	 * 
	 */
	public int getSelfIconID(boolean show) {
		// When show is false, the method returns 0 without querying. A failed lookup also returns
		// 0, so 0 means no icon ID in both cases.
		if(!show) return 0;
		PackageManager pm = this.ctx.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(getSelfPackageName(),
					PackageManager.GET_META_DATA);

			return info.icon;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	
	/**
	 * 检查根据包名的软件是否已经安装。
	 * @param packagename
	 * @return boolean
	 */
	public boolean hasSpePackagename(String packagename) {
		PackageManager pm = this.ctx.getPackageManager();
		ApplicationInfo info = null;
		try {
			// A found package returns true; a package that is not installed raises
			// NameNotFoundException, which returns false.
			info = pm.getApplicationInfo(packagename,
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			return false;
		}
		if (info != null) {
			return true;
		}
		return false;

	}
	/**
	 * 获取自身的更新时间。
	 * @return long 自身的更新时间。
	 */
	@SuppressLint("NewApi")
	public long getSelfLastUpdateTime()
	{ 
		PackageManager pm = this.ctx.getPackageManager(); 
		try 
		{ 
			PackageInfo info = pm.getPackageInfo( 
					this.ctx.getPackageName(), 0); 
			// A failed lookup returns 0 instead of a timestamp.
			return info.lastUpdateTime; 
		} catch (NameNotFoundException e)
		{ 
			return 0l;
		} 
	}
	
	/**
	 * 判断指定是否是包名
	 * 
	 * @param apkPath
	 *            APK文件路径
	 * @param packageName
	 *            包名
	 * @return boolean
	 */
	public boolean isThisPackageName(String apkPath,String packageName) 
	{
		
		String name = this.getAPKPackagename(apkPath); 
		// A missing or unparsable APK gives false. Otherwise the names must match exactly, and a
		// null packageName gives false.
		if(name == null){
			return false;
		}else return name.equals(packageName);
	}
}
