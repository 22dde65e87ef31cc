package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.WeikesUserEvaluateData;

/**
 * 用户评价详细接口
 */
public class WeiKesUserEvaluateResult extends Result<WeikesUserEvaluateData> {
}
