/*
 * Binds Result directly to the persist EmotionalCorner class, adding no members.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.persist.EmotionalCorner;
import com.valvifen.android.resource.result.Result;

public class EmotionalCornerSingleResult extends Result<EmotionalCorner> {}
