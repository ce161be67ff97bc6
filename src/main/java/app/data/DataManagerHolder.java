package app.data;

import com.google.gson.reflect.TypeToken;

import com.fennelia.darkstories.data.DataManager;

/**
 * Fixes the type argument of TypeToken to DataManager and adds no members.
 */
public final class DataManagerHolder extends TypeToken<DataManager> {
}
