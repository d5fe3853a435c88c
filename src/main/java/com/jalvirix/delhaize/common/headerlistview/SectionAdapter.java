/*
 * Turns one flat list into a sectioned list for an Android AdapterView. Elements are sorted by a
 * Comparator, and each run of neighbours that compare equal becomes a section. calculateSections
 * records each section's start index and size in two parallel arrays. Every absolute-position
 * method is derived from these arrays, with each section taking an optional header cell followed
 * by its rows. Subclasses supply row views and may override the header, view-type and click hooks,
 * while the final BaseAdapter methods translate list positions into section and row. Mutators
 * change mElements and resort it, then notifyDataSetChanged rebuilds the sections and the cached
 * count.
 */
package com.jalvirix.delhaize.common.headerlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SectionAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {
  private Context mContext;
  private List<T> mElements;
  private Comparator<T> mCriteria;
  /**
   * Number of elements in each section, parallel to mSectionsPosition.
   */
  private int[] mSectionsAmount;
  /**
   * Index in mElements where each section starts; its length is the section count.
   */
  private int[] mSectionsPosition;

  /**
   * Cached number of cells, headers included; -1 until getCount or a notify call computes it.
   */
  private int mCount = -1;
  /**
   * When false, every mutator except clear skips notifyDataSetChanged, leaving the section arrays
   * and count as they were until a notify call.
   */
  private boolean mNotifyOnChange = true;

  /**
   * Guards mElements changes in the mutators; reads and section calculation do not take it.
   */
  private final Object mLock = new Object();

  public SectionAdapter(Context context, List<T> elements, Comparator<T> criteria) {
    init(context, elements, criteria);
  }

  /**
   * The list is kept by reference and sorted in place, so the caller's own list is reordered.
   */
  private void init(Context context, List<T> elements, Comparator<T> criteria) {
    if (elements == null) {
      throw new IllegalArgumentException("Elements can't be null");
    }

    mContext = context;
    mElements = elements;
    mCriteria = criteria;

    if (mCriteria != null) {
      Collections.sort(mElements, mCriteria);
    }

    calculateSections();
  }

  /**
   * Headers are suppressed while the list is empty, so an empty adapter reports zero cells even
   * though calculateSections still creates one section of size 0.
   */
  public final boolean displaySectionHeaderView(int section) {
    return mElements.size() > 0 ? hasSectionHeaderView(section) : false;
  }

  /*
   * OVERRIDE
   */

  public boolean hasSectionHeaderView(int section) {
    return false;
  }

  public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
    return null;
  }

  public int getRowViewTypeCount() {
    return 1;
  }

  public int getSectionHeaderViewTypeCount() {
    return 1;
  }

  public int getRowItemViewType(int section, int row) {
    return 0;
  }

  public int getSectionHeaderItemViewType(int section) {
    return 0;
  }

  public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // For a header cell, getRowInSection returns -1, so onRowItemClick receives row -1.
    onRowItemClick(parent, view, getSection(position), getRowInSection(position), id);
  }

  public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    return;
  }

  /*
   * TYPE-SAFE API, use this methods rather than interface ones
   */

  public int numberOfSections() {
    return mSectionsPosition.length;
  }

  public int numberOfRows(int section) {
    return mSectionsAmount[section];
  }

  public T getRowItem(int section, int row) {
    // Row r of section s is element mSectionsPosition[s] + r of the sorted list.
    int position = mSectionsPosition[section] + row;
    return mElements.get(position);
  }

  public T getSectionHeaderItem(int section) {
    // The header item is the section's first element, the same element as row 0.
    return mElements.get(mSectionsPosition[section]);
  }

  /*
   * API
   */

  @Override
  public final int getCount() {
    // Computed once and then served from the cache; notify calls refresh it.
    if (mCount < 0) {
      mCount = numberOfCellsBeforeSection(numberOfSections());
    }

    return mCount;
  }

  @Override
  public boolean isEmpty() {
    return getCount() == 0;
  }

  @Override
  public final T getItem(int position) {
    int section = getSection(position);

    // A header cell maps to its section's first element; any other cell maps to its row's element.
    return isSectionHeader(position) ? displaySectionHeaderView(section) ? getSectionHeaderItem(section) : null
        : getRowItem(section, getRowInSection(position));
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    int section = getSection(position);

    return isSectionHeader(position) ? displaySectionHeaderView(section) ? getSectionHeaderView(section,
        convertView, parent) : null : getRowView(section, getRowInSection(position), convertView, parent);
  }

  /*
   * AUXILIARY FUNCTIONS TO WORK WITH ABSOLUTE AND SECTION-RELATED POSITIONS
   */

  protected int getSection(int position) {
    // Adds whole sections' cell counts until the total passes position, then steps back one.
    // Example with headers and section sizes 2 and 3 (3 and 4 cells): position 3 gives totals 3
    // then 7, the loop stops at section 2, and the result is 1.
    int cellCounter = 0, section = 0;

    while (cellCounter <= position && section <= numberOfSections()) {
      cellCounter += numberOfCellsInSection(section);
      section++;
    }

    // looks ugly, but is correct
    return section - 1;
  }

  protected int getRowInSection(int position) {
    int section = getSection(position);
    // get at which cell this section start
    int row = position - numberOfCellsBeforeSection(section);

    // Skips the header cell. Same example: position 5 lies 2 cells into section 1 (5 - 3), so it
    // is row 1.
    return displaySectionHeaderView(section) ? --row : row;
  }

  protected boolean isSectionHeader(int position) {
    int section = getSection(position);

    // A header is the first cell of its section, and only exists when displaySectionHeaderView
    // allows it.
    return displaySectionHeaderView(section) && numberOfCellsBeforeSection(section) == position;
  }

  /**
   * Math.min caps the loop, so passing numberOfSections() gives the total cell count used by
   * getCount.
   */
  protected int numberOfCellsBeforeSection(int section) {
    int count = 0;

    for (int i = 0; i < Math.min(numberOfSections(), section); i++) {
      count += numberOfCellsInSection(i);
    }

    return count;
  }

  /**
   * Same sum without header cells, so the result indexes into mElements.
   */
  protected int numberOfElementsBeforeSection(int section) {
    int count = 0;

    for (int i = 0; i < Math.min(numberOfSections(), section); i++) {
      count += numberOfElementsInSection(i);
    }

    return count;
  }

  private int numberOfCellsInSection(int section) {
    int numberOfRows = numberOfRows(section);
    int hasHeader = displaySectionHeaderView(section) ? 1 : 0;

    return hasHeader + numberOfRows;
  }

  private int numberOfElementsInSection(int section) {
    return numberOfRows(section);
  }

  public int getPosition(int section, int row) {
    // Inverse of getSection and getRowInSection: in the example, section 1 row 1 gives 3 + 1 + 1 =
    // 5.
    return numberOfCellsBeforeSection(section) + (displaySectionHeaderView(section) ? 1 : 0) + row;
  }

  public int getElementPosition(int section, int row) {
    // Position of the row's element in mElements; with sizes 2 and 3, section 1 row 1 gives 2 + 1
    // = 3.
    return numberOfElementsBeforeSection(section) + row;
  }

  /*
   * FIREABLE EVENT LISTENERS
   */

  @Override
  public void notifyDataSetChanged() {
    // Sections are rebuilt before the count, because the count is summed from the new arrays and
    // listeners query both.
    calculateSections();
    mCount = numberOfCellsBeforeSection(numberOfSections());
    super.notifyDataSetChanged();
  }

  @Override
  public void notifyDataSetInvalidated() {
    calculateSections();
    mCount = numberOfCellsBeforeSection(numberOfSections());
    super.notifyDataSetInvalidated();
  }

  /*
   * CONTROL OUT OF BAND VIEW TYPES
   */

  @Override
  public final int getItemViewType(int position) {
    int section = getSection(position);

    // Header types are numbered after all row types, so with one row type and one header type,
    // rows use 0 and headers use 1, within getViewTypeCount.
    return isSectionHeader(position) ? getRowViewTypeCount() + getSectionHeaderItemViewType(section)
        : getRowItemViewType(section, getRowInSection(position));
  }

  @Override
  public final int getViewTypeCount() {
    return getRowViewTypeCount() + getSectionHeaderViewTypeCount();
  }

  @Override
  public boolean isEnabled(int position) {
    // A header cell is enabled only when disableHeaders() returns true and isRowEnabled accepts
    // it; headers reach isRowEnabled with row -1.
    return (disableHeaders() || !isSectionHeader(position)) && isRowEnabled(getSection(position),
        getRowInSection(position));
  }

  public boolean disableHeaders() {
    return false;
  }

  public boolean isRowEnabled(int section, int row) {
    return true;
  }

  /*
   * COLLECTION LOGIC
   */

  public void setCriteria(Comparator<T> criteria) {
    // Passing null keeps the current order, and the whole list becomes one section on the next
    // calculateSections.
    mCriteria = criteria;
    if (mCriteria != null) {
      Collections.sort(mElements, mCriteria);
    }

    if (mNotifyOnChange) {
      notifyDataSetChanged();
    }
  }

  public void add(T element) {
    synchronized (mLock) {
      // An element equal by equals() replaces the existing one at its index instead of being
      // appended, so no duplicate is added.
      int index = mElements.indexOf(element);

      if (index == -1) {
        mElements.add(element);
      } else {
        mElements.set(index, element);
      }

      if (mCriteria != null) {
        Collections.sort(mElements, mCriteria);
      }
    }

    if (mNotifyOnChange) {
      notifyDataSetChanged();
    }
  }

  public void addAll(List<T> elements) {
    synchronized (mLock) {
      for (T element : elements) {
        int index = mElements.indexOf(element);

        if (index == -1) {
          mElements.add(element);
        } else {
          mElements.set(index, element);
        }
      }

      if (mCriteria != null) {
        Collections.sort(mElements, mCriteria);
      }
    }

    if (mNotifyOnChange) {
      notifyDataSetChanged();
    }
  }

  public void addSet(List<T> elements) {
    synchronized (mLock) {
      // Appends every element without the equals() check used by add and addAll, so duplicates can
      // appear.
      mElements.addAll(elements);

      if (mCriteria != null) {
        Collections.sort(mElements, mCriteria);
      }
    }

    if (mNotifyOnChange) {
      notifyDataSetChanged();
    }
  }

  public void insert(T element, int index) {
    synchronized (mLock) {
      // Inserts at the given index without resorting; sections are then computed from the list in
      // that order.
      mElements.add(index, element);
    }

    if (mNotifyOnChange) {
      notifyDataSetChanged();
    }
  }

  public synchronized void remove(T element) {
    synchronized (mLock) {
      mElements.remove(element);
    }

    if (mNotifyOnChange) {
      notifyDataSetChanged();
    }
  }

  public void clear() {
    synchronized (mLock) {
      mElements.clear();
    }
    // Unlike the other mutators, it always notifies, ignoring mNotifyOnChange.
    notifyDataSetChanged();
  }

  public List<T> getElements() {
    // Returns the live backing list; direct changes only reach the section arrays after a notify
    // call.
    return mElements;
  }

  public void setNotifyOnChange(boolean notifyOnChange) {
    mNotifyOnChange = notifyOnChange;
  }

  public Context getContext() {
    return mContext;
  }

  /*
   * INITIALIZATION
   */

  private void calculateSections() {
    // Example: sorted elements comparing as A, A, B, B, B give starts [0, 2] and sizes [2, 3].
    if (mCriteria != null) {
      List<Integer> sectionsPositionList = new ArrayList<Integer>();
      sectionsPositionList.add(0);

      if (mElements.size() > 1) {
        T element;
        T beforeElement;

        // a new section starts wherever two neighbours compare as different
        for (int i = 1; i < mElements.size(); i++) {
          element = mElements.get(i);
          beforeElement = mElements.get(i - 1);

          if (mCriteria.compare(beforeElement, element) != 0) {
            sectionsPositionList.add(i);
          }
        }
      }

      int numSections = sectionsPositionList.size();
      mSectionsPosition = new int[numSections];
      mSectionsAmount = new int[numSections];

      for (int i = 0; i < sectionsPositionList.size(); i++) {
        mSectionsPosition[i] = sectionsPositionList.get(i);

        if (i + 1 == numSections) {
          // The last section runs to the end of the list.
          mSectionsAmount[i] = mElements.size() - mSectionsPosition[i];
        } else {
          mSectionsAmount[i] = sectionsPositionList.get(i + 1) - mSectionsPosition[i];
        }
      }
    } else {
      // if criteria is not set, at least one section is necessary
      mSectionsPosition = new int[1];
      mSectionsAmount = new int[1];

      // Without a criteria, the whole list forms one section starting at index 0.
      mSectionsPosition[0] = 0;
      mSectionsAmount[0] = mElements.size();
    }
  }
}
