package action.switchmap;

import app.model.ActionType;

public final class ActionTypeSwitchMap {
    /**
     * Indexed by ActionType ordinal. Constants not listed keep 0, which matches none of the case
     * labels 1–3.
     */
    public static final int[] $SwitchMap$app$model$ActionType = new int[ActionType.values().length];

    static {
        $SwitchMap$app$model$ActionType[ActionType.DELETE.ordinal()] = 1;
        $SwitchMap$app$model$ActionType[ActionType.REPOST.ordinal()] = 2;
        $SwitchMap$app$model$ActionType[ActionType.SHARE.ordinal()] = 3;
    }
}
