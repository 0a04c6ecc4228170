/*
 * Copies a slice of a FileScanTask's results into its activity's result list, refreshes the list
 * adapter, and shows the path of the task's latest result.
 */
package com.pelreren.simlosslessplay;

class SearchResultTask implements Runnable {
    final FileScanTask task;
    final int count;
    final int start;

    SearchResultTask(FileScanTask filescantask, int start, int count) {
        task = filescantask;
        this.start = start;
        this.count = count;
    }

    @Override
    public void run() {
        // Copies indices start to start+count-1. For example, start 10 and count 5 add items 10 to
        // 14. start+count must not exceed task.results.size().
        for (int i = start; i < start + count; i++)
            task.activity.results.add(task.results.get(i));

        ((SearchResultAdapter) task.activity.listView2.getAdapter()).notifyDataSetChanged();
        // Shows the last entry of the whole result list, not of the copied slice. The path is also
        // stored in emptyString.
        if (!task.results.isEmpty()) {
            task.activity.emptyString = ((MusicInfo) task.results.get(task.results.size() - 1)).filePath;
            task.activity.pathView.setText(task.activity.emptyString);
        }
    }
}
