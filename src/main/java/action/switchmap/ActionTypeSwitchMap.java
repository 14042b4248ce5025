package action.switchmap;

import app.model.action.PostAction;

public final class ActionTypeSwitchMap {
    /**
     * Indexed by PostAction ordinal. Constants not listed keep 0, which matches none of the case
     * labels 1–3.
     */
    public static final int[] CASE_LABELS = new int[PostAction.values().length];

    static {
        CASE_LABELS[PostAction.DELETE.ordinal()] = 1;
        CASE_LABELS[PostAction.REPOST.ordinal()] = 2;
        CASE_LABELS[PostAction.SHARE.ordinal()] = 3;
    }
}
