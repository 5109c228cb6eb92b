// Stand-in for the DP content SDK's draw (quiz feed) widget made by IDPWidgetFactory.createDraw: a plain
// androidx Fragment that shows one quiz per page through the params' IDPDrawListener.
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DPDrawFragment extends Fragment implements IDPWidget {
    private static final String[] SONGS = {"晴天", "稻香", "小幸运", "成都", "演员", "平凡之路", "光年之外", "起风了", "告白气球", "后来"};

    DPWidgetDrawParams params;
    private FrameLayout root;
    private int question;
    private QuizHandler quizHandler;

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showQuestion();
    }

    /** Moves the feed to the next page (the next quiz). The app never calls it; tests may. */
    public void nextQuestion() {
        question++;
        if (getView() != null) showQuestion();
    }

    /** Index of the page shown, from 0. */
    public int getQuestion() {
        return question;
    }

    /** The handler bound to the quiz shown; it records the option reported for it. */
    public QuizHandler getQuizHandler() {
        return quizHandler;
    }

    private void showQuestion() {
        IDPDrawListener listener = params.listener;
        long groupId = 7100000000L + question * 7919L;
        Map<String, Object> feedParams = new HashMap<>();
        feedParams.put("group_id", groupId);
        int first = question % SONGS.length;
        int second = (first + 1 + (question / SONGS.length) % (SONGS.length - 1)) % SONGS.length;
        List<String> options = Arrays.asList(SONGS[first], SONGS[second]);
        quizHandler = new QuizHandler(question, groupId, Long.bitCount(groupId) % 2);

        root.removeAllViews();
        View quizView = listener.onCreateQuizView(root);
        if (quizView != null) {
            root.addView(quizView);
            listener.onQuizBindData(quizView, options, quizHandler.correctIndex, -1, quizHandler, feedParams);
        }
        listener.onDPPageChange(question);
        listener.onDPPageChange(question, feedParams);
    }

    public static final class QuizHandler implements IDPQuizHandler {
        public final int question;
        public final long groupId;
        public final int correctIndex;
        /** The option reported through reportResult, -1 while none. */
        public int picked = -1;

        QuizHandler(int question, long groupId, int correctIndex) {
            this.question = question;
            this.groupId = groupId;
            this.correctIndex = correctIndex;
        }

        @Override
        public void reportResult(int index) {
            picked = index;
        }
    }
}
