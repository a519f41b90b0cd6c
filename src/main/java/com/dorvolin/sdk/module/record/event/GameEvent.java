package com.dorvolin.sdk.module.record.event;

import java.util.Map;

/**
 * An event GameRecordManager reports to the server; toParams gives the params it is sent with.
 */
public abstract class GameEvent {

    public abstract Map<String, String> toParams();
}
