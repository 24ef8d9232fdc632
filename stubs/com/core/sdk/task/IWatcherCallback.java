// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.task;

import java.util.List;

/** Follows a task; the calls come on the task's thread, and none while isDisabled(). */
public interface IWatcherCallback {
    void onCreated(Task task);

    void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus);

    void onProgressUpdate(String taskId, Task.Progress progress);

    void onSuccess(String taskId, Object result);

    void onError(String taskId, Throwable throwable);

    void onCanceled(String taskId);

    int getType();

    TaskType getTaskType();

    boolean isDisabled();

    List<String> getTaskIdList();
}
