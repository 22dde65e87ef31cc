/*
 * The payload is a plain List of String rather than a dedicated data class.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;

import java.util.List;

public class SubscribeKeyWordListResult extends Result<List<String>> {
}
