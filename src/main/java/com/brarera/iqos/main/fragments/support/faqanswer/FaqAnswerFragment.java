/*
 * Shows one FAQ answer: title, text, an optional image or video, and a send-logs button, all
 * filled by the presenter from the fragment's arguments. Views are bound in onCreateView, and
 * content is loaded in onActivityCreated, which runs afterwards, so the presenter finds the
 * widgets bound. Resuming re-enables the play button, and destroying clears the pending image
 * load.
 */
package com.brarera.iqos.main.fragments.support.faqanswer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obdefen.support.configurable.views.ConfigurableButton;
import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.popups.fragments.MessagePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.PositiveClickListener;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class FaqAnswerFragment extends BaseFragment implements FaqAnswerView {

    // Logic
    private FaqAnswerPresenter presenter;

    // Views
    private ConfigurableTextView    titleView;
    private ConfigurableTextView    textView;
    private ConfigurableButton      sendButton;

    private ImageView               imageView;
    private ProgressBar             progressBar;
    private RelativeLayout          mediaLayout;
    private ConfigurableImageView   playButton;

    public FaqAnswerFragment() {
        screenName = "SUPPORT_CATEGORY_DETAIL";
        // Created with the instance so it exists before any lifecycle callback reaches it.
        presenter = new FaqAnswerPresenterImpl(this);
    }

    // Presenter View

    @Override
    public void showSendLogsPopup(PositiveClickListener listener) {
        MessagePopupFragment popupFragment = MessagePopupFragment.createWithKey("SEND_LOGS_POPUP", false);
        popupFragment.setListener(listener);
        // Not cancelable, so back presses and outside taps do not dismiss it.
        popupFragment.setCancelable(false);
        popupFragment.show(getFragmentManager(), null);
    }

    @Override
    public ConfigurableButton getSendButton() {
        return sendButton;
    }

    @Override
    public ConfigurableTextView getTitleView() {
        return titleView;
    }

    @Override
    public ConfigurableTextView getTextView() {
        return textView;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    // Fragment

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads ARGS_CONFIG_MAP from the same bundle whose TITLE set the toolbar.
        presenter.loadContent(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_faq_answer, container, false);

        titleView = root.findViewById(R.id.answer_title);
        textView = root.findViewById(R.id.answer_text);
        sendButton = root.findViewById(R.id.button_send);
        imageView = root.findViewById(R.id.answer_image);

        mediaLayout = root.findViewById(R.id.faq_media_layout);
        playButton = root.findViewById(R.id.play_button);
        progressBar = root.findViewById(R.id.progress_bar);

        setNavigationIcon(R.drawable.back);
        // The toolbar icon goes through reloadContent, which the presenter turns into pressBack.
        setNavigationListener(this::onTitleClicked);

        Bundle args = getArguments();
        // Arguments may be absent; then the toolbar title is left unchanged and loadContent
        // returns early.
        if (args != null) {
            setToolbarTitle(args.getString("TITLE"));
        }

        setBackDisabled(false);
        sendButton.setOnClickListener(this::onSendClicked);
        return root;
    }

    @Override
    public void onDestroy() {
        // Cancels any Glide load into the answer image before the fragment is torn down.
        presenter.clearImage();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click listeners disable the play button when they open the gallery; this re-enables
        // it on return.
        presenter.enablePlayback();
    }

    @Override
    public RelativeLayout getMediaLayout() {
        return mediaLayout;
    }

    @Override
    public ConfigurableImageView getPlayButton() {
        return playButton;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    // Private
    //

    private void onSendClicked(View view) {
        // Leads to the storage permission check and, if it is granted, to the send-logs popup.
        presenter.requestLogSend();
    }

    private void onTitleClicked(View view) {
        presenter.reloadContent();
    }

}
