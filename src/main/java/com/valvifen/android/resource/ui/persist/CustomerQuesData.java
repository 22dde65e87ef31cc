package com.valvifen.android.resource.ui.persist;

/**
 * A customer question.
 */
public class CustomerQuesData {

}
