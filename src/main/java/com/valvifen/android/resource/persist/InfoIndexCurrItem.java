package com.valvifen.android.resource.persist;

/**
 * 学校资讯索引项目bean
 */
public class InfoIndexCurrItem {
}
