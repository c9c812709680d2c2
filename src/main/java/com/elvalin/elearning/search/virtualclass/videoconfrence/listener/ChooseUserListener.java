/*
 * Callback that hands a chosen UserOnlineObj to whoever registered it.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.listener;

import com.elvalin.elearning.search.virtualclass.videoconfrence.object.UserOnlineObj;

public interface ChooseUserListener {
    public void onChooseUser(UserOnlineObj userOnlineObj);
}
