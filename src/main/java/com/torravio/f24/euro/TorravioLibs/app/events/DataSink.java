/*
 * Callbacks for a stream of data: a reset, a data type, keys, name/value pairs and key removals.
 */
package com.torravio.f24.euro.TorravioLibs.app.events;

import com.torravio.f24.euro.data.model.DATA_TYPES;

public interface DataSink
{

    public abstract void onReset();
    public abstract void onType(DATA_TYPES dataType);

    public abstract void onKey(String key);

    public abstract void onKeyValue(String name, String value);

    public abstract void onRemove(String key);
}
