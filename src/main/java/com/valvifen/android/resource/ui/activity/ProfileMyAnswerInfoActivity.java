/*
 * Reuses the question detail screen for answers, changing only the centre title after the parent's
 * setup.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;

import com.valvifen.android.resource.R;

public class ProfileMyAnswerInfoActivity extends ProfileMyquestionInfoActivity {

    @Override
    public void prev(Bundle saveInstance) {
        super.prev(saveInstance);
        setCenterTitle(getString(R.string.setting_myanswer));
    }

}
