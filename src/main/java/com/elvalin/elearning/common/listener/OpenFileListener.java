/*
 * Callback that asks an implementer to open a File, passing a class id and a title along with it.
 */
package com.elvalin.elearning.common.listener;

import java.io.File;

public interface OpenFileListener {
    void onOpenFileListener(File file, String classId, String title);
}
