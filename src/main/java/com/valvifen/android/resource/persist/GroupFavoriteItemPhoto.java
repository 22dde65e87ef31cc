package com.valvifen.android.resource.persist;

/**
 * A photo of a group favorite.
 */
public class GroupFavoriteItemPhoto {

}
