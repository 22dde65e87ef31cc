package com.valvifen.android.resource.persist;

/**
 * The paid resource of an invoice order: the same fields as a Duiba item.
 */
public class ResPaiItem extends DuibaPaiItem {

}
