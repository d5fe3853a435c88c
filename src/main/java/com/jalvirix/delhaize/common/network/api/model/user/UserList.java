/*
 * Represents a named list as exchanged in JSON, together with local bookkeeping that JSON never
 * sees: a previous name, a sync flag, a user modification time, a deletion mark and the checked
 * entries. The constructors differ in what they set. The no-argument one gives an empty entries
 * array and "0" as the modified time, while the copy constructor shares the source's entries
 * array. Entries can be sorted in place, searched by product code and checked for download state,
 * and equals and hashCode cover every field except the checked entries.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Model class for user List DTO object
 *
 */

public class UserList {

	@JsonProperty("name")
	private String name;
	@JsonProperty("modifiedTime")
	private String modifiedTime;
	@JsonProperty("potentialPromotions")
	private int potentialPromotions;
	@JsonProperty("entries")
	private ListEntry[] entries;

	@JsonIgnore
	private String previousName;
	@JsonIgnore
	private boolean isSynced;
	@JsonIgnore
	private long userModifiedTime;
	@JsonIgnore
	private boolean markedToDelete;

	/**
	 * Held only in memory for the entries the user checked. No constructor sets it, and it takes
	 * no part in equals or hashCode.
	 */
	@JsonIgnore
	private ArrayList<ListEntry> selectedItems;

	/**
	 * Default constructor is used for initialize empty list
	 */
	public UserList() {
		super();
		initialiseWithDefaults();
	}

	/**
	 * Sets modifiedTime to "0", which getFormattedModifiedTime cannot parse and so returns as "0".
	 * The empty entries array makes loops over entries run zero times.
	 */
	private void initialiseWithDefaults() {
		name = null;
		modifiedTime = "0";
		potentialPromotions = 0;
		entries = new ListEntry[0];

		previousName = "";
		isSynced = false;
		userModifiedTime = 0l;
		markedToDelete = false;
	}

	/**
	 * Represents constructor.
	 *
	 * @param name
	 *            name of list
	 * @param modifiedTime
	 *            last modification time appoint
	 * @param potentialPromotions
	 *            number of entries with promotions
	 * @param entries
	 *            entries of list
	 */
	public UserList(String name, String modifiedTime, int potentialPromotions, ListEntry[] entries) {
		// Leaves previousName, isSynced, userModifiedTime and markedToDelete at their Java
		// defaults, so previousName is null here rather than "".
		super();
		this.name = name;
		this.modifiedTime = modifiedTime;
		this.potentialPromotions = potentialPromotions;
		this.entries = entries;
	}

	public UserList(String name, String modifiedTime, int potentialPromotions, ListEntry[] entries, boolean isSynced,
			long userModifiedTime) {
		super();
		this.name = name;
		this.modifiedTime = modifiedTime;
		this.potentialPromotions = potentialPromotions;
		this.entries = entries;
		this.isSynced = isSynced;
		this.userModifiedTime = userModifiedTime;
	}

	/**
	 * Copy constructor
	 *
	 * @param list
	 *            a list that will be used for constructing a new one
	 */
	public UserList(UserList list) {
		super();
		// For a null source every field keeps its Java default, so entries and modifiedTime are
		// null. The entries array is shared, not copied, and previousName, markedToDelete and
		// selectedItems are not carried over.
		if (list != null) {
			this.name = list.name;
			this.modifiedTime = list.modifiedTime;
			this.potentialPromotions = list.potentialPromotions;
			this.entries = list.entries;
			this.isSynced = list.isSynced;
			this.userModifiedTime = list.userModifiedTime;
		}
	}

	/**
	 * Reorders the entries array in place; a copy made with the copy constructor shares that array
	 * and sees the new order too.
	 */
	public void sortEntries(Comparator<ListEntry> comparator) {
		Arrays.sort(entries, comparator);
	}

	public String getName() {
		return name;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	/**
	 * Turns "yyyy-MM-dd kk:mm:ss" (as DateUtils writes it: hour 24 is the first hour of that day)
	 * into "dd/MM/yyyy". Text that does not parse is returned unchanged, and so is null.
	 */
	public String getFormattedModifiedTime() {
		Date date;
		String formattedDate;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);
			date = sdf.parse(modifiedTime);
			sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
			formattedDate = sdf.format(date);
		} catch (Exception exc) {
			formattedDate = modifiedTime;
		}
		return formattedDate;
	}

	/**
	 * Returns the first entry whose product code equals productCode, or null if none does.
	 * Entries without a product or product code never match.
	 */
	public ListEntry findListEntry(String productCode) {
		ListEntry listEntryFound = null;
		for (ListEntry listEntry : entries) {
			if (listEntry.getProduct() != null && listEntry.getProduct().getCode() != null
					&& listEntry.getProduct().getCode().equals(productCode)) {
				listEntryFound = listEntry;
				break;
			}
		}
		return listEntryFound;
	}

	public boolean isDownloaded() {
		// Starts as true, so a null or empty entries array counts as downloaded; the loop stops at
		// the first entry that reports false.
		boolean isDownloadedEntriesDetails = true;
		if (entries != null) {
			for (ListEntry entry : entries) {
				isDownloadedEntriesDetails = entry.isDownloaded();
				if (!isDownloadedEntriesDetails) {
					break;
				}
			}
		}
		return isDownloadedEntriesDetails;
	}

	public int getPotentialPromotions() {
		return potentialPromotions;
	}

	public ListEntry[] getEntries() {
		return entries;
	}

	@JsonIgnore
	public String getPreviousName() {
		return previousName;
	}

	@JsonIgnore
	public boolean isSynced() {
		return isSynced;
	}

	@JsonIgnore
	public long getUserModifiedTime() {
		return userModifiedTime;
	}

	@JsonIgnore
	public boolean isMarkedForDeletion() {
		return markedToDelete;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setModifiedTime(String modifiedDate) {
		this.modifiedTime = modifiedDate;
	}

	public void setPotentialPromotions(int potentialPromotions) {
		this.potentialPromotions = potentialPromotions;
	}

	public void setProducts(ListEntry[] entries) {
		this.entries = entries;
	}

	@JsonIgnore
	public void setPreviousName(String previousName) {
		this.previousName = previousName;
	}

	@JsonIgnore
	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	@JsonIgnore
	public void setUserModifiedTime(long userModifiedTime) {
		this.userModifiedTime = userModifiedTime;
	}

	@JsonIgnore
	public void setMarkedToDelete(boolean markedToDelete) {
		this.markedToDelete = markedToDelete;
	}

	@JsonIgnore
	public void setEntries(ListEntry[] entries) {
		this.entries = entries;
	}

	@JsonIgnore
	public void setListEntriesChecked(ArrayList<ListEntry> selectedItems) {
		this.selectedItems = selectedItems;
	}

	@JsonIgnore
	public ArrayList<ListEntry> getListEntriesChecked() {
		return selectedItems;
	}

	@Override
	public int hashCode() {
		// Combines the same fields that equals compares, so equal lists hash alike. 1231 and 1237
		// are the values Boolean.hashCode uses for true and false, and the last step folds the
		// long into an int the way Long.hashCode does.
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(entries);
		result = prime * result + (isSynced ? 1231 : 1237);
		result = prime * result + (markedToDelete ? 1231 : 1237);
		result = prime * result + ((modifiedTime == null) ? 0 : modifiedTime.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + potentialPromotions;
		result = prime * result + ((previousName != null) ? previousName.hashCode() : 0);
		result = prime * result + (int) (userModifiedTime ^ (userModifiedTime >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance never equals a plain UserList.
		if (getClass() != obj.getClass()) {
			return false;
		}
		UserList other = (UserList) obj;
		// Compares entries element by element in order, so the same entries in a different order,
		// for example after sortEntries, make two lists unequal.
		if (!Arrays.equals(entries, other.entries)) {
			return false;
		}
		if (isSynced != other.isSynced) {
			return false;
		}
		if (markedToDelete != other.markedToDelete) {
			return false;
		}
		if (modifiedTime == null) {
			if (other.modifiedTime != null) {
				return false;
			}
		} else if (!modifiedTime.equals(other.modifiedTime)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (potentialPromotions != other.potentialPromotions) {
			return false;
		}
		if (previousName == null) {
			if (other.previousName != null) {
				return false;
			}
		} else if (!previousName.equals(other.previousName)) {
			return false;
		}
		if (userModifiedTime != other.userModifiedTime) {
			return false;
		}
		return true;
	}
}
