/*
 * Builds an expandable FAQ list from two parallel string-array resources. Each header is mapped to
 * its answer, and both the ordered headers and the map go to one adapter. That adapter also
 * handles clicks on group rows.
 */
package com.jalvirix.delhaize.common.activities;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.FaqExpandableListAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the FAQ: the headers of R.array.mobile___faq_headers, each answered by the item at the same
 * position in R.array.mobile___faq_answers.
 */
public class HelpFaqsActivity extends BaseDelhaizeActivity {
    /* Life cycle */

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        // The header list fixes the display order, while the map only supplies the answer text for
        // each header.
        List<String> headers = Arrays.asList(getResources().getStringArray(R.array.mobile___faq_headers));
        String[] answers = getResources().getStringArray(R.array.mobile___faq_answers);
        HashMap<String, CharSequence> answersByHeader = new HashMap<>();
        // The loop runs over the header count, so the answers array needs at least as many items;
        // fewer throws ArrayIndexOutOfBoundsException. Two equal headers share one map key, so
        // both rows show the later answer.
        for (int i = 0; i < headers.size(); i++) {
            answersByHeader.put(headers.get(i), answers[i]);
        }
        FaqExpandableListAdapter adapter = new FaqExpandableListAdapter(this, headers, answersByHeader);
        ExpandableListView faqList = findViewById(R.id.faq_list);
        faqList.setAdapter(adapter);
        // The adapter also acts as the group-click listener, so what happens when a header is
        // tapped is decided there.
        faqList.setOnGroupClickListener(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_help_faqs;
    }


}
