/*
 * Shows the user's shopping lists as rows with a name, an entry count and a formatted modification
 * date. Rows stay empty until refreshListData supplies data; that call copies the lists and
 * precomputes each row's label into listNames, indexed by position. getView binds those labels
 * and, through a per-row layout listener, overwrites a label with a shortened copy once the
 * TextView reports an ellipsis, so listNames is mutable state shared between binding and layout
 * passes.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.user.ListEntry;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;
import com.jalvirix.delhaize.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that is used to show all the shopping lists and their statistics
 */
public class AllListsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty even though the constructor receives lists, so getCount is zero until
     * refreshListData is called.
     */
    private ArrayList<UserList> userList;
    /**
     * Row labels in the same order and length as userList after each refresh; the layout listener
     * may replace entries with shortened names.
     */
    private String[] listNames;

    public AllListsAdapter(Context context, List<UserList> adapterList) {
        this.context = context;
        userList = new ArrayList<>(adapterList.size());
        listNames = new String[adapterList.size()];
    }

    /**
     * Refreshes the data in the list adapter with a new data set
     */
    public void refreshListData(List<UserList> listData) {
        if (userList != null) {
            userList.clear();
        } else {
            userList = new ArrayList<>(listData.size());
        }
        userList.addAll(listData);
        // Rebuilt rather than reused, so shortened names from earlier layout passes are discarded
        // on every refresh.
        listNames = new String[userList.size()];
        for (int i = 0; i < listNames.length; i++) {
            ListEntry[] listEntries = listData.get(i).getEntries();
            // A list named Fruit with three entries gets the label Fruit (3); a null entries array
            // gives Fruit (0).
            if (listData != null && listData.get(i).getEntries() != null)
                listNames[i] = userList.get(i).getName() + " (" + listEntries.length + ")";
            else {
                listNames[i] = userList.get(i).getName() + " (0)";
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public UserList getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change when a refresh reorders the lists.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final UserList listItem = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_mylists, parent,
                    false);
            holder = new ViewHolder();
            holder.listName = (TextView) convertView.findViewById(R.id.mylists_name);
            holder.listStatus = (TextView) convertView.findViewById(R.id.mylists_status);
            BaseDelhaizeApplication app = ((BaseDelhaizeApplication) context.getApplicationContext());
            app.getFontManager().setFont(convertView);
            // The listener outlives this call, so it reads the holder rather than a fixed
            // position; holder.position is reset on every bind, letting a recycled row shorten
            // whichever position it currently shows.
            final ViewHolder tmpHolder = holder;
            // Registered while the row is attached to a window. On each layout pass it replaces the
            // stored name of the row's current position with the shortened one, so later binds of
            // that position reuse it.
            final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            int ellipsisOffset = getEllipsisOffset(tmpHolder.listName);
                            int rowPosition = tmpHolder.position;
                            // Zero means no layout yet or no ellipsis; the length check skips a
                            // position left over from before a refresh shrank the array. The
                            // shortened text is built from the bare name, so the count suffix is
                            // dropped: Weekly shop with offset 4 becomes Week...
                            if (ellipsisOffset > 0 && rowPosition < listNames.length) {
                                listNames[rowPosition] = getSortenedListName(getItem(rowPosition).getName(), ellipsisOffset);
                                tmpHolder.listName.setText(listNames[rowPosition]);
                            }
                        }
                    };
            // Tying the layout listener to window attachment keeps detached rows from reacting to
            // layout passes and stops listeners from accumulating on the tree observer.
            tmpHolder.listName.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;
        if (listItem != null) {
            holder.listName.setText(listNames[position]);
            // A modified time equal to the string 0 falls back to the user modified time;
            // getModifiedTime must not return null here.
            if (listItem.getModifiedTime().equals("0"))
                holder.listStatus.setText(DateUtils.toFormattedStringDayMonthYear(context, listItem.getUserModifiedTime
                        ()));
            else
                holder.listStatus.setText(DateUtils.toFormattedStringDayMonthYear(context, listItem.getModifiedTime()));
        }
        return convertView;
    }

    private String getSortenedListName(String listName, int ellipsisOffset) {
        StringBuilder name = new StringBuilder(listName);
        // Names no longer than the offset come back unchanged, with no ellipsis appended.
        if (listName.length() > ellipsisOffset) {
            name.delete(ellipsisOffset, name.length());
            name.append("...");
        }
        return name.toString();
    }

    private static class ViewHolder {
        private TextView listName, listStatus;
        private int position;
    }

    /**
     * Returns the ellipsis start of the last laid-out line, or 0 when the view has no layout or no
     * lines or is not ellipsized; the value is relative to that line's start, so it indexes the
     * text directly only for a single-line label.
     */
    private int getEllipsisOffset(TextView textView) {
        final Layout layout = textView.getLayout();
        if (layout != null) {
            final int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                return layout.getEllipsisStart(lineCount - 1);
            }
        }
        return 0;
    }

}
