/*
 * Specializes Result for ExamPaperSubmitResData, with a no-argument constructor and one forwarding
 * an error code and description to Result.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ExamPaperSubmitResData;

public class ExamPaperSubmitResResult extends Result<ExamPaperSubmitResData> {

    public ExamPaperSubmitResResult() {
        super();
    }

    public ExamPaperSubmitResResult(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }

}
