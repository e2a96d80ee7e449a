package com.brarera.iqos.main.fragments.question.multiple;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarera.iqos.main.fragments.ListItemFragment;
import com.brarera.iqos.main.fragments.question.QuestionPresenter;
import com.brarera.iqos.main.fragments.question.QuestionScreen;
import com.brarera.store.PMIAPPM05578.R;

public class MultipleQuestionFragment extends ListItemFragment implements QuestionScreen {

    /**
     * Created along with the fragment, but start is only called from onViewCreated.
     */
    QuestionPresenter presenter = new MultipleQuestionPresenter(this);

    public MultipleQuestionFragment() {
        // Key the presenter uses to fetch this screen's popup section from config.
        screenName = "QUESTION_TYPE_MULTIPLE";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rrp_question_multiple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, because start looks its widgets up through the screen's
        // view.
        presenter.start();
    }
}
