/*
 * Posts quiz_id and the answers text to quiz/submit_quiz as given and returns the reply string.
 * The caller builds the JSON array.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;

/**
 * Submits a quiz: answers is a JSON array of {answer, question_id, answer_time}.
 */
public class RequestSubmitQuiz {
    Context ctx;

    public RequestSubmitQuiz(Context ctx) {
        this.ctx = ctx;
    }

    public String requestInit(String quiz_id, String answers) {
        return CommonCode.send(ctx, "POST", "quiz/submit_quiz", "RequestSubmitQuiz: ", "quiz_id", quiz_id, "answers", answers);
    }
}
