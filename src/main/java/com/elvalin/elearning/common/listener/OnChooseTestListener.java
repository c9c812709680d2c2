/*
 * The same navigation callbacks as the survey listener, except that finishing hands back a list of
 * QuestionInfo results.
 */
package com.elvalin.elearning.common.listener;

import com.elvalin.elearning.common.object.QuestionInfo;

import java.util.List;

public interface OnChooseTestListener {
    void onFinishTest(List<QuestionInfo> listResult);

    void onNextQuestion();

	void onPreviousQuestion();

	void onShowStateQuestion();
}
