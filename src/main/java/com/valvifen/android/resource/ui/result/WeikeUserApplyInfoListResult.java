package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.WeikeUserApplyInfoData;

/**返回维刻地址，联系方式
 */
public class WeikeUserApplyInfoListResult extends Result<WeikeUserApplyInfoData>{
}
