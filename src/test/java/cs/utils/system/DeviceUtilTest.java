/*
 * Tests DeviceUtil's CPU checks by overwriting Build.CPU_ABI and Build.VERSION.SDK_INT through
 * reflection, and its telephony ids through Robolectric's TelephonyManager shadow.
 */
package cs.utils.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
	/**
	 * These are captured when the test instance is made and written back after each test, because
	 * the static fields stay changed for later tests otherwise.
	 */
	private final String abi = Build.CPU_ABI;
	private final int sdk = Build.VERSION.SDK_INT;

	@After
	public void restoreBuild() {
		setBuild(abi, sdk);
	}

	private static void setBuild(String cpuAbi, int sdkInt) {
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", cpuAbi);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
	}

	@Test
	public void tellsTheCpuKindFromTheAbi() {
		// The surrounding spaces here and the upper-case "X86" below still match, so the checks
		// tolerate padding and case.
		setBuild(" arm64-v8a ", 35);
		assertTrue(DeviceUtil.is64Bit() && DeviceUtil.isArm());
		assertFalse(DeviceUtil.isX86() || DeviceUtil.isMips());

		setBuild("armeabi-v7a", 35);
		assertTrue(DeviceUtil.isArm());
		assertFalse(DeviceUtil.is64Bit());

		setBuild("X86", 35);
		assertTrue(DeviceUtil.isX86());
		assertFalse(DeviceUtil.isArm());

		setBuild("mips", 35);
		assertTrue(DeviceUtil.isMips());

		// below API 21 no ABI counts as 64-bit
		setBuild("x86_64", 19);
		assertFalse(DeviceUtil.is64Bit());
	}

	@Test
	public void readsTheTelephonyIds() {
		Context ctx = RuntimeEnvironment.getApplication();
		DeviceUtil util = new DeviceUtil(ctx);
		assertNull(util.getIMEI());
		// With no device id set, getIMEI returns null while getDeviceUUID returns the text "null".
		assertEquals("null", util.getDeviceUUID());

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// The ids are set after util was made, and util still sees them on the following calls.
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("310260000000000");
		assertEquals("356938035643809", util.getIMEI());
		assertEquals("356938035643809", util.getDeviceUUID());
		assertEquals("310260000000000", util.getImsi());
	}
}
