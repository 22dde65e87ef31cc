/*
 * Stand-in for pub.devrel.easypermissions.AppSettingsDialog (support-library era; Maven Central has
 * only the androidx 3.0.0): a dialog whose OK button opens this app's page in the system settings,
 * where the user can grant the permissions that were denied for good.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

	private final Context context;
	private final String title;
	private final String rationale;

	private AppSettingsDialog(Context context, String title, String rationale) {
		this.context = context;
		this.title = title;
		this.rationale = rationale;
	}

	public void show() {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", context.getPackageName(), null));
						// Opened with startActivity, so no onActivityResult follows, unlike the
						// library, which opens settings for a result.
						context.startActivity(intent);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String rationale;

		public Builder(Activity activity) {
			this.context = activity;
		}

		public Builder(Fragment fragment) {
			this.context = fragment.getActivity();
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setRationale(String rationale) {
			this.rationale = rationale;
			return this;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(context, title, rationale);
		}
	}
}
