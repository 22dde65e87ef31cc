package com.valvifen.android.resource.persist;

import com.valvifen.android.resource.ui.persist.WKScoreData;

/**
 * Assigned quality and comments of a WeiKe score segment.
 */
public class WeikeScoreAssignInfo extends WKScoreData.WeikeScoreAssignInfo {

}
