/*
 * Types Result with ExamPaperData; the two constructors either call super() or hand an error code
 * and description upward.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ExamPaperData;

public class ExamPaperResult extends Result<ExamPaperData> {

    public ExamPaperResult() {
        super();
    }

    public ExamPaperResult(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }
}
