/*
 * Holds a table indexed by ConfirmHandler.Type ordinal, filled once when the class loads. The
 * constants map in order: session to 1, exhibitor 2, attendee 3, catalog 4, careers 5, projects 6.
 */
package com.melvovio.app.utils;

// Maps ConfirmHandler.Type constants to the case indices of a switch over them.
class TypeSwitchMap {
    /**
     * The length follows values().length, so any constant that is not assigned below keeps 0, a
     * value none of the six cases uses.
     */
    static final int[] $SwitchMap$com$melvovio$app$utils$ConfirmHandler$Type = new int[ConfirmHandler.Type.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError for that entry alone. The remaining entries are still filled.
        try {
            $SwitchMap$com$melvovio$app$utils$ConfirmHandler$Type[ConfirmHandler.Type.session.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$melvovio$app$utils$ConfirmHandler$Type[ConfirmHandler.Type.exhibitor.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$melvovio$app$utils$ConfirmHandler$Type[ConfirmHandler.Type.attendee.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$melvovio$app$utils$ConfirmHandler$Type[ConfirmHandler.Type.catalog.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$melvovio$app$utils$ConfirmHandler$Type[ConfirmHandler.Type.careers.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$melvovio$app$utils$ConfirmHandler$Type[ConfirmHandler.Type.projects.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }

}
