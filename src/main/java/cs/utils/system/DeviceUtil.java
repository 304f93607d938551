/*
 * Reports the CPU architecture from the static Build fields, which needs no instance. It also
 * reads telephony identifiers through a TelephonyManager taken from the Context given to the
 * constructor.
 */
package cs.utils.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Build.VERSION;
import android.telephony.TelephonyManager;

/**
 * 设备信息工具类
 * @hide
 */
@SuppressLint("DefaultLocale")
public class DeviceUtil {
	/**android 上下文*/
	private Context ctx;
	/**
	 * android 上下文
	 * @param ctx android 上下文
	 */
	public DeviceUtil(Context ctx){
		this.ctx = ctx;
	}
	/**是否是64位*/
	public static boolean is64Bit(){ 
		// Both conditions must hold: an ABI such as "arm64-v8a" on SDK 21 or later gives true.
		return VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.CPU_ABI.trim().contains("64"); 
	}
	/**是否是arm*/
	public static boolean isArm(){
		// A substring match after lowercasing, so "arm64-v8a" and "armeabi-v7a" both count as arm.
		return Build.CPU_ABI.trim().toLowerCase().contains("arm");		
	}
	/**是否是mips*/
	public static boolean isMips(){
		return Build.CPU_ABI.trim().toLowerCase().contains("mips");		
	}
	/**是否是x86*/
	public static boolean isX86(){
		return Build.CPU_ABI.trim().toLowerCase().contains("x86");		
	}	
	/**
	 * 获取设备UUID
	 * @return 设备的UUID
	 * */
	public String getDeviceUUID(){
		  TelephonyManager tm=(TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
		  // Concatenating with "" turns a null device ID into the text "null", while getIMEI
		  // passes null through.
		  return "" + tm.getDeviceId();//获取智能设备唯一编号    
	 }
	
	
	/**
	 * 获取设备IMEI
	 * @return 设备的IMEI
	 * */
	public String getIMEI(){
		TelephonyManager tm=(TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
		return tm.getDeviceId();
	}
	
	/**
	 * 获取设备的IMSI
	 * @return 设备的IMSI
	 * */
	public String getImsi(){
		TelephonyManager tm=(TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
		return tm.getSubscriberId();
	}

}
