/*
 * Manages named play-queue groups and the now-playing list shown in the queue list view, and
 * handles taps, long presses and drag moves on that list. Group ids are kept in order in
 * groupNames, and groupTitles maps each id to its title. Both are stored in SharedPreferences
 * under "MusicQueueGroups", joined by backslashes, with one key per id. categoryFlags marks groups
 * that are shown as a CueSheet tree. currentGroup decides what setAdapter builds: "" gives the
 * group list, "NOWPLAYING_PLAYLIST" gives the player service's list, and any other id gives that
 * group's songs from MusicInfoDao or its category tree. Most methods read the maps that loadGroups
 * fills.
 */
package com.pelreren.simlosslessplay;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import com.pelreren.simlosslessplay.draglistview.DragEventListener;
import com.pelreren.simlosslessplay.draglistview.ItemMoveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

class MusicQueue extends MusicList implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, ItemMoveListener, DragEventListener {
    /**
     * Holds "" for the group list, "NOWPLAYING_PLAYLIST" for the player's list, or a group id.
     */
    private String currentGroup = "";
    private final ArrayList groupNames = new ArrayList();
    /**
     * Maps a group id to its title. Insertion order fixes the order in which loadQueues and
     * findGroupName walk the groups. Titles are kept unique through containsValue checks.
     */
    private final LinkedHashMap groupTitles = new LinkedHashMap();
    /**
     * A missing entry counts as false in isCategory.
     */
    private final HashMap categoryFlags = new HashMap();
    /**
     * Maps a group id to a LinkedHashMap from position key to MusicInfo, filled by loadQueues from
     * preference records.
     */
    final HashMap groupQueues = new HashMap();
    /**
     * The tree for the open category group, or null; setAdapter clears it whenever the shown list
     * is not a category group.
     */
    CueSheet category;
    final MainActivityV2 activity;
    /**
     * Set through setStopped; addSongs checks it so that its dedupe and insert loops stop partway.
     */
    private boolean stopped = false;

    /**
     * Before moving, stamps each row's sampleRate with its old index, so afterwards sampleRate
     * records where each row came from. For example, moving 0 to 2 in [A,B,C] gives [B,C,A] with
     * sampleRates 1,2,0.
     */
    public void moveItem(int from, int to) {
        FileListAdapter2 mux = (FileListAdapter2)activity.queueListView.getSrcAdapter();
        // Uses the adapter's own rows for the group list or a category tree, and this queue for
        // saved groups and the now-playing list.
        List list = currentGroup.equals("") || category != null ? mux.tracks : this;
        for (int i = 0; i < list.size(); ++i)
            ((MusicInfo)list.get(i)).sampleRate = i;
        MusicInfo item = (MusicInfo) list.remove(from);
        list.add(to, item);
        mux.remapPositions();
        mux.notifyDataSetChanged();
        mux.setScanning(false);
        activity.listAdapter = null;
        activity.autoPlay = false;
    }

    public void refreshQueueList() {
        // Only the group list, the now-playing list and a category tree are rebuilt. An open saved
        // group keeps its adapter.
        if (currentGroup.equals("") || isNowPlaying() || category != null) {
            setAdapter(null);
        }
    }

    /**
     * Does nothing for an id without a title. Otherwise it drops every per-position key listed in
     * groupQueues, both queue-list keys, the title key and the "_iscat" key, rewrites the group
     * list, and commits once. It then deletes the group's rows from the database.
     */
    public void removeGroup(String key) {
        if (!groupTitles.containsKey(key))
            return;
        SharedPreferences.Editor edit = activity.getPrefs().edit();
        if (groupQueues.containsKey(key)) {
            Iterator iterator = ((LinkedHashMap) groupQueues.get(key)).entrySet().iterator();
            while (iterator.hasNext())
                edit.remove(key + "MusicQueue" + (String) ((Map.Entry) iterator.next()).getKey());
            groupQueues.remove(key);
        }
        groupTitles.remove(key);
        groupNames.remove(key);
        edit.remove(key + "MusicQueues");
        edit.remove(key + "MusicQueuesa");
        edit.remove(key);
        // Runs after groupNames.remove, so the stored list no longer holds the id.
        saveGroupNames(edit);
        edit.remove(key + "_iscat");
        edit.commit();
        categoryFlags.remove(key);
        MusicInfoDao dao = new MusicInfoDao(activity, true, false);
        dao.clearQueueGroup(key);
        dao.endSession(false);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        FileListAdapter2 mux = (FileListAdapter2) activity.queueListView.getSrcAdapter();
        if (activity.dialogManager.isActionModeActive()) {
            if (mux instanceof MusicQueueAdapter || mux instanceof BasicListAdapter || isNowPlaying() || ((MusicInfo) get(position)).isLocal) {
                mux.setItemChecked(position, !mux.checkedItems[position], true);
                activity.dialogManager.updateSelectCount();
            }
            return;
        }

        if (currentGroup.equals("") || category == null) {
            if (currentGroup.equals("")) {
                activity.queueHistory.add(new ListScrollState(activity.queueListView, ""));
                currentGroup = (String)mux.getItem(position);
                setAdapter(null);
                activity.highlightCurrentItem(false);
            } else {
                if (!isNowPlaying()) {
                    activity.autoPlay = true;
                }
                activity.playPosition(position);
            }
        } else if (!category.getCurrentNode().isFolder()) {
            activity.queueHistory.add(new ListScrollState(activity.queueListView, ""));
            setAdapter(((MusicInfo) mux.getItem(position)).fileSize);
            activity.highlightCurrentItem(false);
        } else {
            activity.playPosition(position);
        }

        activity.refreshTabView();
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        FileListAdapter2 mux = activity.currentAdapter();
        // Rows that are not local in the group list, such as the now-playing row, never start a
        // selection.
        if ((mux instanceof MusicQueueAdapter && !((MusicInfo)mux.tracks.get(position)).isLocal)) {
            return true;
        }
        if (!(mux instanceof MusicQueueAdapter || mux instanceof BasicListAdapter || isNowPlaying() || ((MusicInfo) get(position)).isLocal)) {
            return true;
        }
        // The first long press enters action mode, clears all checks and forces the MUSICQUEUE
        // page type. Later long presses only toggle the pressed row.
        if (!activity.dialogManager.isActionModeActive()) {
            activity.dialogManager.enterActionMode();
            mux.setSelectionMode(true);
            mux.setAllChecked(false);
            activity.pageTypeOverride = ViewMode.MUSICQUEUE;
        }
        mux.setItemChecked(position, !mux.checkedItems[position], true);
        activity.dialogManager.updateSelectCount();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Returns how many songs were inserted, and returns 0 for an empty list without opening a DAO.
     * clearGroup empties the group in the database and records its category flag. Otherwise,
     * deduplicate removes matching songs from the caller's list before inserting. Each inserted
     * song gets groupName as rootName and the serial returned by addToQueue as fileSize.
     */
    public int addSongs(List songList, String groupName, boolean clearGroup, boolean sourceIsCategory, boolean deduplicate) {
        if (songList.size() == 0) {
            return 0;
        }
        MusicInfoDao dao = new MusicInfoDao(activity, true, true);
        (new StringBuilder()).append("addMusicQueue0 ").append(clearGroup).append(",").append(sourceIsCategory).toString();
        if (clearGroup) {
            dao.clearQueueGroup(groupName);
            setCategory(groupName, sourceIsCategory);
            // The tree built from the old songs is built again when the group is shown.
            if (category != null && category.getGroup().equals(groupName)) {
                category = null;
            }
        } else if (deduplicate) {
            ArrayList existingInfos = MusicInfoDao.loadQueueGroup(activity, groupName);
            // Each existing queue item removes at most one matching song from songList. So if the
            // queue holds one copy and songList holds two copies of the same track, one copy is
            // still inserted.
            for (Iterator iterator = existingInfos.iterator(); iterator.hasNext() && !stopped;) {
                MusicInfo item = (MusicInfo) iterator.next();
                int size = songList.size();
                if (stopped || size == 0)
                    break;
                for (int k = 0; k < size; ++k) {
                    if (stopped)
                        break;
                    if (((MusicInfo) songList.get(k)).isSameTrack(item)) {
                        songList.remove(k);
                        break;
                    }
                }
            }
        }

        int count = 0;
        for (Iterator iterator2 = songList.iterator(); iterator2.hasNext();) {
            // A stop leaves count at the number already inserted, and the session below is still
            // ended.
            if (stopped)
                break;
            MusicInfo item = (MusicInfo) iterator2.next();
            item.rootName = groupName;
            item.fileSize = dao.addToQueue(item);
            ++count;
        }

        // Rows that are new in this group still have mi_seq 0, and take their serial as mi_seq so
        // they sort in insertion order.
        dao.database.execSQL("update musicinfo set mi_seq = mi_serial where mi_mode = ? and mi_musicqueuegroup = ? and mi_seq = 0", new String[]{String.valueOf(NowPlayingSource.MUSICQUEUE.ordinal()), groupName});
        dao.endSession(false);
        Boolean bool = (Boolean) categoryFlags.get(groupName);

        return count;
    }

    public void reorder(int from, int to) {
        // On the group list, the dragged group id is moved to the list index of the target row's
        // id, and the new order is saved.
        if (currentGroup.equals("")) {
            MusicQueueAdapter smh = (MusicQueueAdapter) activity.queueListView.getSrcAdapter();
            String groupOne = (String)smh.getItem(from);
            String groupTwo = (String)smh.getItem(to);
            int indexOne = groupNames.indexOf(groupOne);
            int indexTwo = groupNames.indexOf(groupTwo);
            ArrayList arrayList = groupNames;
            arrayList.add(indexTwo, arrayList.remove(indexOne));
            SharedPreferences.Editor edit = activity.getPrefs().edit();
            saveGroupNames(edit);
            edit.commit();
            return;
        }

        // currentGroup is non-empty here, so both halves together reduce to category being null:
        // this branch serves only saved groups and the now-playing list.
        if ((currentGroup.isEmpty() || category == null || category.getCurrentNode().isFolder()) && (currentGroup.isEmpty() || category == null || !category.getCurrentNode().isFolder())) {
            // For the now-playing list, the player service moves the item itself.
            if (isNowPlaying()) {
                try {
                    activity.playerService.moveQueueItem(from, to);
                    return;
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                    return;
                }
            }

            // For a saved group, trackIndex is renumbered to match the in-memory order before the
            // service is called with -1, -1.
            renumber(this);
            try {
                activity.playerService.moveQueueItem(-1, -1);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            return;
        }
        // A category folder node is only told to reload, and a non-folder node is left unchanged.
        if (!currentGroup.isEmpty() && category != null && category.getCurrentNode().isFolder()) {
            category.getCurrentNode().onLoaded();
        }
    }

    @Override
    public void dragItemChange(int from, int to) {
        FileListAdapter2 mux = (FileListAdapter2)activity.queueListView.getSrcAdapter();
        if (mux instanceof GroupListAdapter) {
            mux.setScanning(false);
            return;
        }

        if (from == to || from < 0 || to < 0) {
            activity.handler.post(new RefreshAdapterRunnable(this, mux));
        } else {
            if (currentGroup.equals("")) {
                if (from >= mux.getCount() || to >= mux.getCount()) {
                    mux.setScanning(false);
                    return;
                }
                // Both rows must be groups; the now-playing row is not local, so it can neither
                // move nor be a target.
                if (!((MusicInfo) mux.tracks.get(from)).isLocal || !((MusicInfo) mux.tracks.get(to)).isLocal) {
                    mux.setScanning(false);
                    return;
                }
            } else {
                if (mux instanceof BasicListAdapter) {
                    if (from >= mux.getCount() || to >= mux.getCount()) {
                        mux.setScanning(false);
                        return;
                    }
                } else if (from >= size() || to >= size()) {
                    mux.setScanning(false);
                    return;
                }
            }

            (new StringBuilder()).append("onDragItemChange ").append(from).append(" ").append(to).toString();
            Thread loader = mux.getLoader();
            boolean loading = false;
            if (loader != null) {
                try {
                    // Blocks the calling thread for at most 500 ms while the adapter's loader
                    // finishes.
                    loader.join(500L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                loading = loader.isAlive();
            }

            // The move happens here only when no loader is still running. ThreadJoinTask then
            // receives the loading flag and the positions in either case.
            if (!loading) {
                moveItem(from, to);
            }

            (new ThreadJoinTask(this, loading, loader, from, to)).execute(new Void[0]);
        }
    }

    /**
     * A non-zero isFilter with an open tree returns that node's songs. "NOWPLAYING_PLAYLIST"
     * copies the player's list. Any other id loads the saved group from the database and repairs
     * trackIndex when it does not run 1, 2, 3 and so on.
     */
    public ArrayList loadItems(String id, long isFilter, boolean sortByDate, boolean isFirstTime) {
        // A category node id gives the songs under that node.
        if (isFilter != 0L && category != null) {
            return category.getNode(isFilter).buildList();
        }
        if (id.equals("NOWPLAYING_PLAYLIST")) {
            ArrayList results = new MusicList();
            if (activity.playerService != null) {
                try {
                    int count = activity.playerService.getPlaylistSize();
                    // With 1200 songs, pages of 512, 512 and 176 arrive, and the short third page
                    // ends the loop. With fewer than 512 songs, the array is smaller than 512, so
                    // the first call can never return 512 and is the only one.
                    int batchSize = 512;
                    if (batchSize > count)
                        batchSize = count;

                    MusicInfo[] batch = new MusicInfo[batchSize];
                    int offset = 0;
                    // Fetch the now-playing list in pages of 512 until a short page arrives
                    do {
                        int retrieved = activity.playerService.copyPlaylistRange(offset, batch);
                        for (int i = 0; i < retrieved; ++i)
                            results.add(batch[i]);
                        offset += 512;
                        if (retrieved != 512)
                            break;
                    } while (true);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
            return results;
        }

        if (!isFirstTime && !sortByDate) {
            Boolean bool = (Boolean) categoryFlags.get(id);
        }

        ArrayList infoList = MusicInfoDao.loadQueueGroup(activity, id);
        int index = 0;
        boolean reorder = false;
        while (index < infoList.size()) {
            MusicInfo item = (MusicInfo) infoList.get(index);
            ++index;
            // Stops at the first gap; for example, indices 1, 2, 4 mismatch at the third row.
            if (item.trackIndex != index) {
                reorder = true;
                break;
            }
        }

        if (reorder) {
            // With sortByDate the renumbering runs in LoadDataTask; otherwise it runs here, before
            // the list is returned.
            if (sortByDate) {
                (new LoadDataTask(this, infoList)).execute(new Void[0]);
            } else {
                renumber(infoList);
            }
        }

        return infoList;
    }

    /**
     * Deletes removedItems from the queue group queueName in the database; an empty list opens no
     * DAO.
     */
    public void saveQueue(List removedItems, String queueName) {
        if (removedItems.size() == 0)
            return;
        MusicInfoDao dao = new MusicInfoDao(activity, true, true);
        dao.removeFromQueueGroup(queueName, removedItems);
        dao.endSession(false);
    }

    /**
     * Deletes database rows whose file paths are in filePaths; an empty set opens no DAO.
     */
    public void saveIds(Set filePaths) {
        if (filePaths.isEmpty())
            return;
        MusicInfoDao dao = new MusicInfoDao(activity, true, true);
        dao.removeByFilePaths(filePaths);
        dao.endSession(false);
    }

    void setAdapter(Long param1) {
        if (currentGroup.equals("")) {
            MusicList groupItems = new MusicList();
            groupItems.ensureCapacity(groupNames.size() + 1);

            // The now-playing row goes first or last depending on putPlaylistToTop and is left out
            // when hidePlaylist is set. It is marked not local, which is what long click and drag
            // test to keep it fixed.
            if (activity.putPlaylistToTop && !activity.hidePlaylist) {
                MusicInfo item = new MusicInfo();
                item.title = activity.getString(R.string.NOWPLAYING_PLAYLIST);
                item.filePath = "NOWPLAYING_PLAYLIST";
                item.isLocal = false;
                groupItems.add(item);
            }

            Iterator iterator = groupNames.iterator();
            while (iterator.hasNext()) {
                String groupId = (String) iterator.next();
                MusicInfo groupInfo = new MusicInfo();
                groupInfo.title = getGroupTitle(groupId);
                groupInfo.filePath = groupId;
                groupInfo.isLocal = true;
                groupItems.add(groupInfo);
            }

            if (!activity.putPlaylistToTop && !activity.hidePlaylist) {
                MusicInfo item = new MusicInfo();
                item.title = activity.getString(R.string.NOWPLAYING_PLAYLIST);
                item.filePath = "NOWPLAYING_PLAYLIST";
                item.isLocal = false;
                groupItems.add(item);
            }

            category = null;
            (new MusicQueueAdapter(activity, groupItems, activity.queueListView)).detach();
        } else {
            notifyListener();
            // A category group needs a tree that was built for this exact group. Otherwise
            // LoadLibraryTask is started and the method returns without building an adapter or
            // refreshing the menu.
            if (!currentGroup.equals("") && isCategory(currentGroup)) {
                // A category group shows its tree, built first when it is not this group's. A null
                // node id keeps the current node.
                if (category == null || !category.getGroup().equals(currentGroup)) {
                    new LoadLibraryTask(activity).execute();
                    return;
                }
                // A null serial keeps whichever node is current.
                if (param1 != null)
                    category.setCurrentNode(param1);
            } else if (!currentGroup.equals("")) {
                category = null;
                addAll(loadItems(currentGroup, 0L, true, false));
            } else {
                category = null;
            }

            FileListAdapter2 adapter;
            // A folder node lists songs through BasicListAdapter. Any other node lists child nodes
            // through GroupListAdapter, which is what onItemClick, dragItemChange and sortBy tell
            // apart.
            if (category != null) {
                if (category.getCurrentNode().isFolder()) {
                    adapter = new BasicListAdapter(activity, category.getCurrentNode().items, activity.queueListView);
                } else {
                    adapter = new GroupListAdapter(activity, category.getCurrentNode().items, activity.queueListView);
                }
            } else {
                adapter = new FileListAdapter2(activity, this, activity.queueListView);
            }
            adapter.detach();
        }
        // The options menu follows the kind of list shown.
        MainActivityV2.refreshFolderView(activity);
    }

    /**
     * Sets the group first so that setAdapter builds for it; selectedSerial chooses the category
     * node to show.
     */
    void switchGroup(String targetGroup, Long selectedSerial) {
        (new StringBuilder()).append("musicqueue setAdapter ").append(targetGroup).append(",").append(selectedSerial).toString();
        currentGroup = targetGroup;
        setAdapter(selectedSerial);
    }

    /**
     * Gives each row its 1-based position as trackIndex and writes only rows that change, all
     * within one DAO session. For example, [1,3,2] updates the second and third rows.
     */
    void renumber(ArrayList items) {
        MusicInfoDao dao = new MusicInfoDao(activity, true, true);
        for (int i = 0; i < items.size(); ++i) {
            MusicInfo item = (MusicInfo) items.get(i);
            if (item.trackIndex != i + 1) {
                item.trackIndex = i + 1;
                dao.updateQueueSequence(item, item.trackIndex);
            }
        }
        dao.endSession(false);
    }

    MusicQueue(MainActivityV2 parent) {
        this.activity = parent;
    }

    /**
     * Joins ids with a single backslash, e.g. "MusicQueueGroup0\MusicQueueGroup1", which
     * loadGroups splits with the regex for one backslash.
     */
    private void saveGroupNames(SharedPreferences.Editor editor) {
        StringBuilder groupPrefs = new StringBuilder("");
        Iterator iterator = groupNames.iterator();
        while (iterator.hasNext()) {
            if (groupPrefs.length() > 0)
                groupPrefs.append("\\");
            groupPrefs.append((String) iterator.next());
        }
        editor.putString("MusicQueueGroups", groupPrefs.toString());
    }

    /**
     * Returns "" on success, or else the message for the first failed check: an empty name, the
     * add-group menu label itself, a SEPARATOR character, or a title already in use.
     */
    public String createGroup(String newGroup) {
        String trimmedNewGroup = newGroup.trim();
        if (trimmedNewGroup.equals("")) {
            return activity.getString(R.string.prompt_msg_playqueue_cannot_be_empty);
        }

        if (trimmedNewGroup.equals(activity.getString(R.string.menu_addmusicqueuegroup))) {
            return String.format(activity.getString(R.string.prompt_msg_cannot_contains_string), new Object[]{activity.getString(R.string.menu_addmusicqueuegroup)});
        }

        char[] groupChars = MusicInfo.SEPARATOR;
        for (char groupChar : groupChars) {
            if (trimmedNewGroup.indexOf(groupChar) >= 0) {
                return String.format(activity.getString(R.string.prompt_msg_cannot_contains_char), Character.valueOf(groupChar));
            }
        }

        if (groupTitles.containsValue(trimmedNewGroup)) {
            return activity.getString(R.string.prompt_msg_playqueue_already_exist);
        }

        // Takes the first free MusicQueueGroupN counting up from 0; with ids 0 and 2 taken, the
        // new id is MusicQueueGroup1.
        int counter = 0;
        while (true) {
            String groupId = "MusicQueueGroup" + counter;
            if (!groupTitles.containsKey(groupId)) {
                groupNames.add(groupId);
                groupTitles.put(groupId, trimmedNewGroup);
                SharedPreferences.Editor editor = activity.getPrefs().edit();
                editor.putString(groupId, trimmedNewGroup);
                saveGroupNames(editor);
                editor.commit();
                return "";
            }
            ++counter;
        }
    }

    /**
     * groupId must already have a title, because currentName is dereferenced. Renaming to the
     * current name returns "" before the duplicate check, so it is not reported as taken. The
     * group list is left alone, since the id does not change.
     */
    public String renameGroup(String groupId, String newName) {
        String trimmedNewName = newName.trim();
        SharedPreferences prefs = activity.getPrefs();
        String currentName = (String) groupTitles.get(groupId);
        if (!currentName.equals("") && currentName.equals(trimmedNewName)) {
            return "";
        }

        if (trimmedNewName.equals("")) {
            return activity.getString(R.string.prompt_msg_playqueue_name_cannot_be_empty);
        }

        char[] nameChars = MusicInfo.SEPARATOR;
        for (char nameChar : nameChars) {
            if (trimmedNewName.indexOf(nameChar) >= 0) {
                return String.format(activity.getString(R.string.prompt_msg_cannot_contains_char), Character.valueOf(nameChar));
            }
        }

        if (groupTitles.containsValue(trimmedNewName)) {
            return activity.getString(R.string.prompt_msg_playqueue_name_already_exist);
        }

        groupTitles.put(groupId, trimmedNewName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(groupId, trimmedNewName);
        editor.commit();
        return "";
    }

    @Override
    public void onDragStart() {
        FileListAdapter2 mux = (FileListAdapter2)activity.queueListView.getSrcAdapter();
        // Dragging turns scanning on at startDrag; this callback and moveItem turn it off again.
        mux.setScanning(false);
    }

    @Override
    public void startDrag(int position) {
        (new StringBuilder()).append("dragsortlistview startDrag ").append(position).toString();
        FileListAdapter2 mux = (FileListAdapter2)activity.queueListView.getSrcAdapter();
        mux.setScanning(true);
    }

    /**
     * Does nothing on the group list or on a GroupListAdapter; the sorting itself runs in
     * SortMusicTask.
     */
    public void sortBy(SortType sortType, boolean ascending) {
        FileListAdapter2 mux = (FileListAdapter2)activity.queueListView.getSrcAdapter();
        if (currentGroup.equals("")) {
            return;
        }
        if (mux instanceof GroupListAdapter) {
            return;
        }
        (new SortMusicTask(this, sortType, mux, ascending)).execute(new Void[0]);
    }

    public void setCategory(String key, boolean flag) {
        // Persists at once and updates the cache, so isCategory sees the change immediately.
        activity.getPrefs().edit().putBoolean(key + "_iscat", flag).commit();
        categoryFlags.put(key, flag);
    }

    public void setStopped(boolean flag) {
        stopped = flag;
    }

    /**
     * Reverse lookup from title to id. It returns the first match in insertion order, or null when
     * none matches. The comparison is by reference or equals, so a null title matches a null
     * value.
     */
    public String findGroupName(String groupTitle) {
        Iterator iterator = groupTitles.entrySet().iterator();
        while (true) {
            Map.Entry entry;
            do {
                if (!iterator.hasNext())
                    return null;
                entry = (Map.Entry) iterator.next();
            } while (entry.getValue() != groupTitle && (groupTitle == null || !groupTitle.equals(entry.getValue())));
            return (String) entry.getKey();
        }
    }

    @Override
    public void onDragCancelled() {}

    public String getGroupTitle(String id) {
        return (String) groupTitles.get(id);
    }

    public boolean isCategory(String key) {
        Boolean flag = (Boolean) categoryFlags.get(key);
        return flag != null && flag.booleanValue();
    }

    public String getCurrentGroup() {
        return currentGroup;
    }

    public String getCurrentTitle() {
        // Any id without a stored title yields null.
        if (currentGroup.equals("NOWPLAYING_PLAYLIST")) {
            return activity.getString(R.string.NOWPLAYING_PLAYLIST);
        } else {
            return (String) groupTitles.get(currentGroup);
        }
    }

    /**
     * Unlike switchGroup, this does not rebuild the adapter.
     */
    public void setCurrentGroup(String id) {
        currentGroup = id;
    }

    /**
     * Tries the prefix followed by 1, 2 and so on, and returns the first that is not already a
     * title; the loop ends because titles are finite.
     */
    public String newGroupName() {
        int counter = 1;
        for (;; ++counter) {
            String candidate = activity.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + counter;
            if (!groupTitles.containsValue(candidate))
                return candidate;
        }
    }

    public List getGroupNames() {
        // Returns the live list, so callers' changes alter the order that saveGroupNames writes.
        return groupNames;
    }

    public boolean isNowPlaying() {
        return currentGroup.equals("NOWPLAYING_PLAYLIST");
    }

    public void loadQueues() {
        groupQueues.clear();
        SharedPreferences prefs = activity.getPrefs();
        Iterator groupIterator = groupTitles.entrySet().iterator();
        while (groupIterator.hasNext()) {
            Map.Entry groupEntry = (Map.Entry) groupIterator.next();
            String key = (String) groupEntry.getKey();
            LinkedHashMap queue = new LinkedHashMap();
            boolean repeatPrefsFormat = false;
            // Prefers the range format under "MusicQueuesa", and falls back to the plain key list
            // under "MusicQueues".
            String recordsString = prefs.getString(key + "MusicQueuesa", null);
            if (recordsString == null) {
                recordsString = prefs.getString(key + "MusicQueues", "");
            } else {
                repeatPrefsFormat = true;
            }

            Scanner scanner = new Scanner(recordsString);
            scanner.useDelimiter("\\\\");
            while (scanner.hasNext()) {
                String serialStr = scanner.next();
                if (repeatPrefsFormat) {
                    // A token "3-5" loads serials 3, 4 and 5, and "9" loads only 9. Other shapes
                    // keep start -1 above end -2 and load nothing. A non-numeric part throws
                    // NumberFormatException, which is not caught here.
                    String[] serialStrings = serialStr.split("-");
                    long startSerial = -1L;
                    long endSerial = -2L;
                    if (serialStrings.length == 2) {
                        startSerial = Long.valueOf(serialStrings[0]).longValue();
                        endSerial = Long.valueOf(serialStrings[1]).longValue();
                    } else if (serialStrings.length == 1) {
                        startSerial = Long.valueOf(serialStrings[0]).longValue();
                        endSerial = startSerial;
                    }
                    long currentSerial = startSerial;
                    while (currentSerial <= endSerial) {
                        MusicInfo item = MusicInfo.fromEncodedString(prefs.getString(key + "MusicQueue" + String.valueOf(currentSerial), ""), true);
                        queue.put(String.valueOf(currentSerial), item);
                        ++currentSerial;
                    }
                } else {
                    MusicInfo item = MusicInfo.fromEncodedString(prefs.getString(serialStr, ""), true);
                    // Each plain token is a full preference key, and its position is the text
                    // after the last "MusicQueue". For example, "MusicQueueGroup0MusicQueue7"
                    // finds index 16 and keeps "7". A match at index 0 or an empty tail is
                    // skipped.
                    int idx = serialStr.lastIndexOf("MusicQueue");
                    if (idx > 0) {
                        String pos = serialStr.substring(idx + "MusicQueue".length());
                        if (!pos.isEmpty()) {
                            queue.put(pos, item);
                        }
                    }
                }
            }
            scanner.close();
            groupQueues.put(key, queue);
        }
    }

    public void loadCurrentGroup() {
        // Falls back to "", the group list, when nothing is stored.
        currentGroup = activity.getPrefs().getString("MusicQueueCurrentGroup", "");
    }

    public void loadGroups() {
        SharedPreferences prefs = activity.getPrefs();
        groupNames.clear();
        groupTitles.clear();
        categoryFlags.clear();
        String groupData = prefs.getString("MusicQueueGroups", "");
        Scanner scanner = new Scanner(groupData);
        scanner.useDelimiter("\\\\");
        while (scanner.hasNext()) {
            String groupId = scanner.next();
            groupNames.add(groupId);
            groupTitles.put(groupId, prefs.getString(groupId, activity.getString(R.string.UNKNOWN_GROUP_NAME)));
            categoryFlags.put(groupId, Boolean.valueOf(prefs.getBoolean(groupId + "_iscat", false)));
        }
        scanner.close();
        // This local shadows the field, which only loadCurrentGroup sets. A stored current id
        // missing from the list is added with a title but not with a category flag, and is not
        // written back until saveGroupNames next runs.
        String currentGroup = prefs.getString("MusicQueueCurrentGroup", "");
        if (!currentGroup.equals("NOWPLAYING_PLAYLIST") && !currentGroup.equals("") && !groupTitles.containsKey(currentGroup)) {
            groupNames.add(currentGroup);
            groupTitles.put(currentGroup, prefs.getString(currentGroup, activity.getString(R.string.UNKNOWN_GROUP_NAME)));
        }
        // With no groups at all, one is created under a default name, and createGroup persists it.
        if (groupTitles.size() == 0)
            createGroup(newGroupName());
    }
}
