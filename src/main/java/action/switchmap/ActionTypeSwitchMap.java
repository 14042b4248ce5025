package action.switchmap;

import e.t.a.action.PostAction;

public final class ActionTypeSwitchMap {
    /**
     * Indexed by ActionType ordinal. Constants not listed keep 0, which matches none of the case
     * labels 1–3.
     */
    public static final int[] $SwitchMap$app$model$ActionType = new int[PostAction.values().length];

    static {
        $SwitchMap$app$model$ActionType[PostAction.DELETE.ordinal()] = 1;
        $SwitchMap$app$model$ActionType[PostAction.REPOST.ordinal()] = 2;
        $SwitchMap$app$model$ActionType[PostAction.SHARE.ordinal()] = 3;
    }
}
