/*
 * Ties the input box to a SearchTaskManager: each text change either starts a suggestion lookup
 * for the trimmed text or, when that is empty, cancels all lookups and clears the list.
 * Suggestions come back through setSuggestions into the SuggestionAdapter. Submitting from the
 * keyboard's search action or the right button cancels pending lookups, opens the results screen
 * and finishes the host activity. getEditViewIds and getFilterViews return the input box id and
 * the views a press may land on, in the shapes hideSoftByEditViewIds and filterViewByIds take.
 */
package com.norterix.honor.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.honor.base.BaseFragment;

import java.util.ArrayList;

/**
 * 搜索页：输入时给出联想词；提交或点联想词打开该词的搜索结果。
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {

    EditText searchEdit;
    View searchButton;
    RecyclerView suggestionList;
    SuggestionAdapter suggestionAdapter;
    SearchTaskManager taskManager;
    /**
     * Read only in createView, so setHideRightBtn must be called before the view is created.
     */
    boolean hideRightBtn = false;

    public void setHideRightBtn(boolean hide) {
        hideRightBtn = hide;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchEdit = (EditText) rootView.findViewById(R.id.search_fragment_edit);
        searchButton = rootView.findViewById(R.id.search_fragment_right_btn);
        searchButton.setVisibility(hideRightBtn ? View.GONE : View.VISIBLE);
        suggestionList = (RecyclerView) rootView.findViewById(R.id.search_fragment_suggestions);
        suggestionList.setLayoutManager(new LinearLayoutManager(activity));
        // Starts with an empty list; rows appear only after setSuggestions.
        suggestionAdapter = new SuggestionAdapter(this, new ArrayList<String>());
        suggestionList.setAdapter(suggestionAdapter);
        // Created with each view and destroyed in onDestroyView, so its lifetime matches the
        // view's.
        taskManager = new SearchTaskManager(this);
        return rootView;
    }

    @Override
    public void initListeners() {
        rootView.findViewById(R.id.search_fragment_back_btn).setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so spaces alone count as empty; "  tea " looks up "tea".
                String text = s.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    // Pending lookups are dropped along with the list, since the text they were
                    // for is gone.
                    taskManager.cancelAll();
                    suggestionAdapter.clear();
                } else {
                    taskManager.search(text);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_fragment_back_btn) {
            activity.finish();
        } else if (v.getId() == R.id.search_fragment_right_btn) {
            search(searchEdit.getText().toString());
        }
    }

    /**
     * Opens the result list for the keyword and closes the search page; an empty keyword only
     * asks for one.
     */
    public void search(String keyword) {
        // Spaces alone count as empty: "   " only shows the message and the page stays open.
        if (TextUtils.isEmpty(keyword.trim())) {
            showToast(getString(R.string.catalog_search_keyword_empty));
            return;
        }
        // Pending suggestion lookups are stopped before the results screen opens and this page
        // closes.
        taskManager.cancelAll();
        CategoryResultAndSearchResultActivity.startSearch(activity, keyword.trim());
        activity.finish();
    }

    public void setSuggestions(ArrayList<String> suggestions) {
        suggestionAdapter.setItems(suggestions);
    }

    public int[] getEditViewIds() {
        return new int[]{R.id.search_fragment_edit};
    }

    public View[] getFilterViews() {
        return new View[]{searchEdit, searchButton};
    }

    @Override
    public void onDestroyView() {
        // Destroyed together with the view it was created for; the next createView builds a new
        // manager.
        taskManager.destroy();
        super.onDestroyView();
    }
}
