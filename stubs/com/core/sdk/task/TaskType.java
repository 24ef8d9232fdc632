// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.task;

public enum TaskType {
    download
}
