/*
 * Callback that signals a finished task, identified by an integer code, through onTaskComplete.
 */
package com.cytario.paloaltoinspectionrequest;

public interface Task {
    void onTaskComplete(int taskCode);
}
