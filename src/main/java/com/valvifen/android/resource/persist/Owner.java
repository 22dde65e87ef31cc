package com.valvifen.android.resource.persist;

import com.valvifen.android.resource.ui.persist.WKScoreData;

/**
 * Brief of a user (id, nickname, head file) as the server nests it in posts, comments and
 * ratings.
 */
public class Owner extends WKScoreData.UserBaseInfo {

}
