package com.valvifen.android.resource.persist;

/**
 * A search feedback of the user.
 */
public class SearchFeedbackItem {

}
