/*
 * Tests PackageUtil against Robolectric's shadow PackageManager. setUp installs one user package
 * and one package flagged FLAG_SYSTEM, and describesThisApp installs an entry for the app itself.
 * APK reading is checked against the test.apk resource and a path that does not exist.
 */
package cs.utils.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {
	private Context ctx;
	private PackageUtil util;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		util = new PackageUtil(ctx);
		install(packageInfo("com.example.user", 0, "User App"));
		install(packageInfo("com.example.system", ApplicationInfo.FLAG_SYSTEM, "System App"));
	}

	/**
	 * nonLocalizedLabel gives each package a label without any resources, and
	 * getPackageInfoByPackagename returns that label.
	 */
	private PackageInfo packageInfo(String packageName, int flags, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		info.applicationInfo.nonLocalizedLabel = label;
		return info;
	}

	private void install(PackageInfo info) {
		shadowOf(ctx.getPackageManager()).installPackage(info);
	}

	@Test
	public void readsAnApkFilesPackageName() throws Exception {
		// test.apk: aapt package -M AndroidManifest.xml -I framework-res.apk, from a manifest
		// that holds only package="cs.utils.testapk"
		String apk = new File(getClass().getResource("/test.apk").toURI()).getPath();
		assertEquals("cs.utils.testapk", util.getAPKPackagename(apk));
		assertTrue(util.isThisPackageName(apk, "cs.utils.testapk"));
		assertFalse(util.isThisPackageName(apk, "com.example.user"));

		// A missing file yields null and false rather than an exception.
		assertNull(util.getAPKPackagename("/no/such/file.apk"));
		assertFalse(util.isThisPackageName("/no/such/file.apk", "cs.utils.testapk"));
	}

	@Test
	public void listsUserAndSystemPackagesApart() {
		List<String> all = new ArrayList<String>();
		for (PackageInfo info : util.getInstalledPackages()) {
			all.add(info.packageName);
		}
		List<String> user = util.getInstalledUserPackagesForStrings();
		List<String> system = util.getSystemPackagesForStrings();
		assertTrue(user.contains("com.example.user") && !system.contains("com.example.user"));
		assertTrue(system.contains("com.example.system") && !user.contains("com.example.system"));
		// The user and system lists split the full list between them: their sizes add up and
		// neither holds a package the full list lacks.
		assertEquals(all.size(), user.size() + system.size());
		assertTrue(all.containsAll(user) && all.containsAll(system));
	}

	@Test
	public void looksUpOneInstalledPackage() {
		assertEquals("User App", util.getPackageInfoByPackagename("com.example.user"));
		assertTrue(util.hasSpePackagename("com.example.system"));

		assertNull(util.getPackageInfoByPackagename("com.example.missing"));
		assertFalse(util.hasSpePackagename("com.example.missing"));
		// Besides a missing package, the app's own package also gives null here, since setUp
		// installs nothing for it.
		assertNull(util.getPackageInfoByPackagename(ctx.getPackageName()));
	}

	@Test
	public void describesThisApp() {
		// the icon and update time that the app's own manifest and install would give
		PackageInfo self = packageInfo(ctx.getPackageName(), 0, "Self");
		// The icon id and update time are arbitrary values set here and read back through the
		// getSelf methods below.
		self.applicationInfo.icon = 0x7f020000;
		self.lastUpdateTime = 1700000000000L;
		install(self);

		assertEquals(ctx.getPackageName(), util.getSelfPackageName());
		assertEquals(0x7f020000, util.getSelfIconID(true));
		// With the same install, passing false gives 0 instead of the icon id.
		assertEquals(0, util.getSelfIconID(false));
		assertEquals(1700000000000L, util.getSelfLastUpdateTime());
	}
}
