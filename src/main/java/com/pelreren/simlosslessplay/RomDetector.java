package com.pelreren.simlosslessplay;

import java.io.IOException;
import java.util.Locale;

/**
 * Tells the ROM family from build.prop: MIUI by its ro.miui.* keys, EMUI by its version key,
 * FLYME by its display id. An unreadable build.prop gives OTHER.
 */
class RomDetector {
	static RomVendor detectVendor() {
		try {
			BuildProp prop = BuildProp.getInstance();
			if (prop.hasProperty("ro.miui.ui.version.code") || prop.hasProperty("ro.miui.ui.version.name")
					|| prop.hasProperty("ro.miui.internal.storage")) {
				return RomVendor.MIUI;
			}
			if (prop.hasProperty("ro.build.version.emui")) {
				return RomVendor.EMUI;
			}
			String display = prop.getProperty("ro.build.display.id");
			if (display != null && display.toLowerCase(Locale.US).contains("flyme")) {
				return RomVendor.FLYME;
			}
		} catch (IOException e) {
			// unreadable build.prop: OTHER
		}
		return RomVendor.OTHER;
	}
}
