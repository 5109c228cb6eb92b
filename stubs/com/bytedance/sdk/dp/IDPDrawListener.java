// Stand-in for the DP content SDK's draw-feed listener (com.bytedance.sdk.dp.IDPDrawListener); every callback empty.
package com.bytedance.sdk.dp;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * The stub draw fragment calls only onCreateQuizView, onQuizBindData and both onDPPageChange
 * overloads; the other callbacks are never invoked here.
 */
public abstract class IDPDrawListener {
    public void onDPPageChange(int position) {
    }

    public void onDPPageChange(int position, Map<String, Object> map) {
    }

    public void onDPRequestStart(Map<String, Object> map) {
    }

    public void onDPRequestFail(int code, String msg, Map<String, Object> map) {
    }

    public void onDPRequestSuccess(List<Map<String, Object>> list) {
    }

    public void onDPVideoPlay(Map<String, Object> map) {
    }

    public void onDPVideoPause(Map<String, Object> map) {
    }

    public void onDPVideoContinue(Map<String, Object> map) {
    }

    public void onDPVideoCompletion(Map<String, Object> map) {
    }

    public void onDPVideoOver(Map<String, Object> map) {
    }

    public void onQuizBindData(View quizView, List<String> options, int correctIndex, int reportedIndex,
                               IDPQuizHandler quizHandler, Map<String, Object> feedParams) {
    }

    public View onCreateQuizView(ViewGroup parent) {
        return null;
    }

    public void onDPRefreshFinish() {
    }

    public void onDPPageStateChanged(DPPageState state) {
    }

    public void onDPClickAvatar(Map<String, Object> map) {
    }

    public void onDPClickAuthorName(Map<String, Object> map) {
    }

    public void onDPClickLike(boolean isLike, Map<String, Object> map) {
    }

    public void onDPClickComment(Map<String, Object> map) {
    }

    public void onDPClickShare(Map<String, Object> map) {
    }

    public void onDPReportResult(boolean isSuccess) {
    }

    public void onDPReportResult(boolean isSuccess, Map<String, Object> map) {
    }

    public void onDPClose() {
    }
}
