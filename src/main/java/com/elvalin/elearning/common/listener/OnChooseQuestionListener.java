/*
 * Callbacks for stepping through survey questions: move next or back, show the question state, and
 * finish with the full result list.
 */
package com.elvalin.elearning.common.listener;

import com.elvalin.elearning.common.object.SurveyQuestionInfo;

import java.util.List;

public interface OnChooseQuestionListener {
    void onFinishSurver(List<SurveyQuestionInfo> listResult);

    void onNextQuestion();

	void onPreviousQuestion();

	void onShowStateQuestion();
}
