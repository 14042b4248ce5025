/*
 * Stand-in for SimpleSearchView (com.github.Ferfalk:SimpleSearchView), a search bar view that no
 * registry here serves. Only the members the app calls: an edit field whose text changes, submit
 * and clearing reach the OnQueryTextListener, and showSearch() that opens the bar (it starts hidden,
 * as the library's does).
 */
package com.ferfalk.simplesearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

public class SimpleSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean onQueryTextCleared();
    }

    private final EditText searchEditText;
    private OnQueryTextListener onQueryChangeListener;

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setHint(android.R.string.search_go);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onQueryChangeListener == null) return;
                if (s.length() == 0) onQueryChangeListener.onQueryTextCleared();
                onQueryChangeListener.onQueryTextChange(s.toString());
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (onQueryChangeListener != null) {
                onQueryChangeListener.onQueryTextSubmit(searchEditText.getText().toString());
            }
            return true;
        });
        setVisibility(INVISIBLE);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryChangeListener = listener;
    }

    /**
     * Shows the bar at once and only focuses the field, unlike the library's showSearch(), which
     * opens the bar with a reveal animation.
     */
    public void showSearch() {
        setVisibility(VISIBLE);
        searchEditText.requestFocus();
    }
}
