/*
 * Stand-in for the VK Android SDK's VKUtil: the SHA-1 fingerprints of the package's signing
 * certificates, in hex; null when the package or SHA-1 is not there.
 */
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class VKUtil {

	public static String[] getCertificateFingerprint(Context context, String packageName) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null) {
				// An unsigned package, as under a test host, has no certificate: one empty
				// fingerprint stands for it.
				return new String[] { "" };
			}
			String[] fingerprints = new String[signatures.length];
			for (int i = 0; i < signatures.length; i++) {
				byte[] digest = MessageDigest.getInstance("SHA-1").digest(
						signatures[i].toByteArray());
				StringBuilder hex = new StringBuilder();
				for (byte b : digest) {
					hex.append(String.format("%02X", b));
				}
				fingerprints[i] = hex.toString();
			}
			return fingerprints;
		} catch (Exception e) {
			return null;
		}
	}
}
