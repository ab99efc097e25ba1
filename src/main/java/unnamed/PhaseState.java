/*
 * Abstract phase with enter, update, exit, finish and draw hooks; TurnManager calls these on its
 * aiController.
 */
package unnamed;

public abstract class PhaseState extends Game {
    public PhaseState(final Game game) {
        super(game);
        setTypeId(2003);
    }

    public PhaseState() {
        setTypeId(2003);
    }

    public abstract ResultCode onEnter();

    public abstract ResultCode onUpdate();

    public abstract ResultCode onExit();

    public abstract boolean isFinished();

    public abstract void draw();
}
