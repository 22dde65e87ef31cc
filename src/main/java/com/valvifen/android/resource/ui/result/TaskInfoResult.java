/*
 * Pins Result's payload to TaskInfoData with no added members.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.TaskInfoData;

public class TaskInfoResult extends Result<TaskInfoData> {
}
