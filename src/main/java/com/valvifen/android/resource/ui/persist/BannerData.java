package com.valvifen.android.resource.ui.persist;

/**
 * Banners of the home page.
 */
public class BannerData {

}
