package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ReelPubData;

/**资讯发布结果
 */
public class ReelPubResult extends Result<ReelPubData> {
}
