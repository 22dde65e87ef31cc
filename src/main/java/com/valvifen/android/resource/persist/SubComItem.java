package com.valvifen.android.resource.persist;

/**
 * A reply under a comment: the same shape as a comment of the emotional corner.
 */
public class SubComItem extends EmotionalCorner.PostComItem {

}
