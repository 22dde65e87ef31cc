/*
 * Stand-in for pub.devrel.easypermissions.EasyPermissions (support-library era; Maven Central has
 * only the androidx 3.0.0, which takes no support Fragment): checks and requests runtime
 * permissions through ContextCompat/ActivityCompat and splits the results for the
 * PermissionCallbacks receivers.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Asks the system for the permissions; the rationale is not shown by this stand-in. */
	public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
		// Always asks; the library reports permissions already held straight to
		// onPermissionsGranted.
		ActivityCompat.requestPermissions(host, perms, requestCode);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		// Unlike the library, runs no @AfterPermissionGranted methods once all are granted.
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				}
				if (!denied.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
				}
			}
		}
	}

	/** True if a denied permission will not be asked for again ("don't ask again"). */
	public static boolean somePermissionPermanentlyDenied(Activity host, List<String> deniedPerms) {
		for (String perm : deniedPerms) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
				return true;
			}
		}
		return false;
	}

	public static boolean somePermissionPermanentlyDenied(Fragment host, List<String> deniedPerms) {
		for (String perm : deniedPerms) {
			if (!host.shouldShowRequestPermissionRationale(perm)) {
				return true;
			}
		}
		return false;
	}
}
