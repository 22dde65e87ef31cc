/*
 * Binds Result to SearchKeyWordsData so keyword responses carry a typed payload.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SearchKeyWordsData;

public class SearchKeyWordsResult extends  Result<SearchKeyWordsData> {

    public SearchKeyWordsResult() {

    }

    /**
     * Forwards code and msg to Result.
     */
    public SearchKeyWordsResult(int code, String msg){
        super(code, msg);
    }

}
