package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.WeikeseEvaluateData;

/**维刻课程评价
 */
public class WeikesEvaluateResult extends Result<WeikeseEvaluateData>{

}
