/*
 * Fills the questions screen from config. loadQuestions picks a section and a question list from
 * the arguments, sets the title, puts the list's items into an ArrayAdapter, and then wires item
 * clicks. A click either opens the item's configurable URL through ConfigManager or sends a
 * SUPPORT_CATEGORY_DETAIL event carrying the item as JSON, the sub-category read during loading,
 * and the shown title text.
 */
package com.brarera.iqos.main.fragments.faq.questions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.store.PMIAPPM05578.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class FaqQuestionsPresenterImpl extends BasePresenter<FaqQuestionsView> implements FaqQuestionsPresenter {

  /**
   * Read in loadQuestions and sent with every detail event; it stays null if no section is found.
   */
  private String subCategory;

  FaqQuestionsPresenterImpl(FaqQuestionsView view) {
    super(view);
  }

  private static class FaqQuestionViewHolder {
    ConfigurableTextView questionText;
  }

  private class FaqQuestionAdapter extends ArrayAdapter {
    /**
     * Starts empty so that a missing ITEMS entry gives a list with no rows instead of a null list.
     */
    private List<Map> items = Collections.emptyList();

    @SuppressWarnings("unchecked")
    FaqQuestionAdapter(Context context, int resource, Map questionList) {
      // The superclass gets no objects, because getCount and getItem are overridden to read items
      // instead.
      super(context, resource);
      if (questionList != null && questionList.get("ITEMS") != null) {
        items = ObjectUtils.toList(questionList.get("ITEMS"), Map.class);
      }
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      FaqQuestionViewHolder holder;
      View view;
      // A recycled row reuses its tagged holder instead of looking up the text view again.
      if (convertView == null) {
        holder = new FaqQuestionViewHolder();
        view = LayoutInflater.from(getContext()).inflate(R.layout.support_category_list_item, parent, false);
        holder.questionText = (ConfigurableTextView) view.findViewById(R.id.question_text);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (FaqQuestionViewHolder) view.getTag();
      }

      Map map = items.get(position);
      holder.questionText.setTextSaveStyle((String) map.get("QUESTION_TEXT"));
      return view;
    }

  }

  @SuppressWarnings("unchecked")
  @Override
  public void loadQuestions(Bundle args) {

    String section = null;
    String listToLoad = null;
    if (args != null) {
      section = args.getString("ARG_SECTION");
      listToLoad = args.getString("DEVICE_QUESTION_LIST");
    }
    // With no arguments or missing keys, QUESTIONS_LIST is loaded from FAQ_DEVICE; a tile opening
    // this screen sets only ARG_SECTION, so the list name falls back.
    if (section == null) {
      section = "FAQ_DEVICE";
    }
    if (listToLoad == null) {
      listToLoad = "QUESTIONS_LIST";
    }

    Map sectionMap = ConfigManager.getInstance().getSectionMap(section);
    Map titleMap;

    if (sectionMap != null) {
      Map question = (Map) sectionMap.get(listToLoad);
      if (question != null) {
        // The list title falls back to the section title
        titleMap = (Map) question.get("TITLE");
        if (titleMap == null) {
          titleMap = (Map) sectionMap.get("TITLE");
          if (titleMap == null) {
            // Neither the list nor the section has a TITLE, so the title view is hidden.
            getView().getTitle().setVisibility(View.GONE);
          } else {
            getView().getTitle().setMap(titleMap);
          }
        } else {
          getView().getTitle().setMap(titleMap);
        }
      }
      // Taken from the section, not the list, so every question list in a section shares one
      // sub-category.
      subCategory = ObjectUtils.castTo(sectionMap.get("question_sub_category_1"), String.class);
      // The list map is read again here; if it is null the adapter gets no items and the list is
      // empty.
      getView()
          .getListView()
          .setAdapter(new FaqQuestionAdapter(currentActivity(), R.layout.support_category_list_item, (Map) sectionMap.get(listToLoad)));
    }
    // Set outside the section check, so the listener is attached even when nothing was loaded.
    getView().getListView().setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onQuestionClicked(parent, view, position, id));
  }

  private void onQuestionClicked(AdapterView<?> parent, View view, int position, long id) {
    // The item is fetched back through the list's adapter, so it is the same map the row was drawn
    // from.
    if (position >= 0) {
      Bundle args = new Bundle();
      Map configMap = (Map) getView().getListView().getAdapter().getItem(position);
      if (configMap != null) {
        // An item with configurable_url is handled as a link by ConfigManager, and any other item
        // opens the detail screen through an event.
        if (configMap.containsKey("configurable_url")) {
          ConfigManager.getInstance().handleClick(currentActivity(), configMap, null);
        } else {
          args.putString("SUB_CATEGORY_KEY", subCategory);
          args.putString("ARGS_CONFIG_MAP", JsonUtils.toJson(configMap));
          args.putString("TITLE", getView().getTitle().getText().toString());
          sendEvent("SUPPORT_CATEGORY_DETAIL", null, args);
        }
      }
    }
  }
}
