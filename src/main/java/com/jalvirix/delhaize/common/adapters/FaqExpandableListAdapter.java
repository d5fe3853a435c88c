/*
 * Builds the rows of an expandable FAQ list in which each header string is a group with exactly
 * one child, whose answer text is looked up in a map keyed by that header. Group positions read
 * from an integer array resource become section titles, and every other group is a subtitle drawn
 * with an open or closed expander icon and bold or normal type according to its expansion state.
 * Each layout is inflated once per view type and then reused through a holder kept in the view's
 * tag, with the app's font manager applied on inflation. As the group click listener, it consumes
 * clicks on title positions so those groups do not toggle.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.FontManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the list's data source and as its group click listener; title groups stay closed
 * only when it is also registered in the second role.
 */
public class FaqExpandableListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {

    /**
     * Positions of the groups drawn as section titles. Being static, it is shared by every
     * instance and replaced whenever a new adapter is constructed.
     */
    public static List<Integer> titleIndexes;
    /**
     * Must equal the number of distinct values getGroupType can return, because the list view
     * keeps one recycling pool per group type.
     */
    private final int GROUP_TYPE_COUNT = 2;
    private final int GROUP_TYPE_TITLE = 0;
    private final int GROUP_TYPE_SUBTITLE = 1;

    /**
     * Text and image children use different layouts, so each gets its own recycling pool.
     */
    private final int CHILD_TYPE_COUNT = 2;
    private final int CHILD_TYPE_TEXT = 0;
    private final int CHILD_TYPE_IMAGE = 1;

    private final Context context;
    private final List<String> listDataHeader;
    /**
     * Maps a header string to its answer; two groups with the same header show the same answer.
     */
    private final HashMap<String, CharSequence> listDataChild;
    private final FontManager fontManager;

    public FaqExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, CharSequence> listChildData) {
        this.context = context;
        // Needs only the context, which is already stored, so it can run before the header list
        // and map are assigned.
        initTitleIndex();
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
        fontManager = ((BaseDelhaizeApplication) context.getApplicationContext()).getFontManager();
    }

    @Override
    public String getChild(int groupPosition, int childPosititon) {
        // Every child of a group returns the value mapped to that group's header string, and a
        // header with no entry yields null. Styled text is returned as its plain string.
        CharSequence child = this.listDataChild.get(this.listDataHeader.get(groupPosition));
        return child == null ? null : child.toString();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are declared unstable in hasStableIds, so the child position is enough.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int type = getChildType(groupPosition, childPosition);
        // Reads the raw CharSequence rather than calling getChild, so any spans in the answer
        // survive; getChild would flatten them to a plain String.
        final CharSequence childText = this.listDataChild.get(this.listDataHeader.get(groupPosition));

        TextView childViewHolder = null;

        if (type == CHILD_TYPE_TEXT) {
            TitleViewHolder holder;
            // The list only hands back a recycled view of the same child type, so the tag cast
            // below always matches the layout inflated here.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_faq_child_view, null);
                holder = new TitleViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.faq_content_textview);
                fontManager.setFont(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TitleViewHolder) convertView.getTag();
            }
            childViewHolder = holder.textView;
        } else if (type == CHILD_TYPE_IMAGE) {
            TitleViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_faq_child_view_image, null);
                holder = new TitleViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.faq_content_textview);
                fontManager.setFont(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TitleViewHolder) convertView.getTag();
            }
            childViewHolder = holder.textView;
        }

        childViewHolder.setText(childText);
        // Set on every bind, so a recycled row always shows the child cell colour.
        childViewHolder.setBackgroundColor(context.getResources().getColor(R.color.faq_child_cell_bg));

        return convertView;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int type = CHILD_TYPE_TEXT;
        // Only the first child of group position 1 uses the image layout. For example, group 1
        // child 0 gives IMAGE, while group 2 child 0 gives TEXT.
        if (groupPosition == 1 && childPosition == 0) {
            type = CHILD_TYPE_IMAGE;
        }
        return type;
    }

    @Override
    public int getChildTypeCount() {
        return CHILD_TYPE_COUNT;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, its answer.
        return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = getGroup(groupPosition);
        int titleType = getGroupType(groupPosition);

        TextView groupViewHolder = null;

        // A title view is only ever recycled as a title, so casting the tag to TitleViewHolder
        // matches the layout.
        if (titleType == GROUP_TYPE_TITLE) {
            TitleViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_faq_group_title, null);
                holder = new TitleViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.faq_header_text_view);
                fontManager.setFont(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TitleViewHolder) convertView.getTag();
            }
            groupViewHolder = holder.textView;
        } else if (titleType == GROUP_TYPE_SUBTITLE) {
            // Having a separate holder class per group type keeps each tag cast matched to the
            // kind of layout it was created with.
            SubtitleViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_faq_group_subtitle, null);
                holder = new SubtitleViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.faq_header_text_view);
                fontManager.setFont(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SubtitleViewHolder) convertView.getTag();
            }
            groupViewHolder = holder.textView;
        }


        groupViewHolder.setText(headerTitle);

        // Icon and typeface are reapplied on every bind, because a recycled subtitle view keeps
        // whatever state its previous group left on it.
        if (titleType == GROUP_TYPE_TITLE) {
            groupViewHolder.setClickable(false);
            groupViewHolder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (titleType == GROUP_TYPE_SUBTITLE) {
            if (isExpanded) {
                groupViewHolder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.faq_expander_open, 0, 0, 0);
                groupViewHolder.setTypeface(null, Typeface.BOLD);
            } else {
                groupViewHolder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.faq_expander_close, 0, 0, 0);
                groupViewHolder.setTypeface(null, Typeface.NORMAL);
            }
        }
        return convertView;
    }

    @Override
    public int getGroupTypeCount() {
        return GROUP_TYPE_COUNT;
    }

    @Override
    public int getGroupType(int groupPosition) {
        int type = GROUP_TYPE_SUBTITLE;
        // For example, if the resource holds 0 and 5, groups 0 and 5 are titles and all other
        // groups are subtitles.
        if (titleIndexes.contains(groupPosition)) {
            type = GROUP_TYPE_TITLE;
        }
        return type;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true tells ExpandableListView that the click was handled, so a title neither
        // expands nor collapses. The clicked view also gets a white background.
        boolean disable = false;
        if (titleIndexes.contains(groupPosition)) {
            v.setBackgroundColor(context.getResources().getColor(R.color.white));
            disable = true;
        }
        return disable;
    }

    /**
     * Caches the text view found at inflation, so a reused row skips findViewById.
     */
    static class TitleViewHolder {
        TextView textView;
    }

    static class SubtitleViewHolder {
        TextView textView;
    }

    /**
     * Copies the int array resource into a boxed list so contains can test a group position. It
     * replaces any list built by an earlier instance.
     */
    private void initTitleIndex() {
        titleIndexes = new ArrayList<>();

        int[] indexes = context.getResources().getIntArray(R.array.mobile___title_index);
        for (int i = 0; i < indexes.length; i++) {
            titleIndexes.add(indexes[i]);
        }
    }
}
