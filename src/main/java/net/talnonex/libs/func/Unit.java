package net.talnonex.libs.func;

/**
 * The one value returned where there is nothing to return.
 */
public final class Unit {
    public static final Unit Unit = new Unit();

    private Unit() {
    }

    public static Unit Unit(Runnable action) {
        action.run();
        return Unit;
    }
}
