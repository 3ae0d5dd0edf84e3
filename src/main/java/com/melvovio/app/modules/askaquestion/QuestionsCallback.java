package com.melvovio.app.modules.askaquestion;

import com.melvovio.app.utils.ContentRecord;

import java.util.List;

/**
 * Receives the loaded question records together with a flag telling whether the load succeeded.
 */
public interface QuestionsCallback {
    void onQuestionsLoaded(List<ContentRecord> list, boolean operationResult);
}
