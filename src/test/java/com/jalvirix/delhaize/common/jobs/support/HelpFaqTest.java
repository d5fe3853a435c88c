/*
 * Opens the FAQ from Help and clicks rows of its expandable list: a question expands and shows its
 * answer, while a section title does not expand.
 */
package com.jalvirix.delhaize.common.jobs.support;

import android.widget.ExpandableListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HelpFaqsActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Help, FAQ: the questions under their section titles; a question opens its answer, a title opens nothing. */
public class HelpFaqTest extends SupportTest {

    @Test
    public void faqQuestionOpensItsAnswer() {
        HelpFaqsActivity faq = openHelpEntry(startAtHome(), "FAQ", HelpFaqsActivity.class);
        ExpandableListView list = faq.findViewById(R.id.faq_list);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("Ordering", "How do I book a slot?", "Payment")));

        // Flat position 1 is the row below the Ordering title, the first question, and its group
        // index is also 1, which isGroupExpanded checks next.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle();
        assertTrue(list.isGroupExpanded(1));
        assertTrue(texts(list).contains("Open the menu, choose Book a slot and pick a store or your address, then a free time slot."));

        // Position 0 is the Ordering section title, and clicking it must leave group 0 collapsed.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertFalse(list.isGroupExpanded(0));
    }
}
