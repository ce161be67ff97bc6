package app.data;

import b.c.c.d0.a;

import com.fennelia.darkstories.data.DataManager;

/**
 * Fixes the type argument of a to DataManager and adds no members.
 */
public final class DataManagerHolder extends a<DataManager> {
}
