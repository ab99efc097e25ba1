package unnamed;

import java.util.Vector;

/** A growable list (moves, children, regions...): a Vector that can drop its last element. */
public class MoveList extends Vector
{
    public final void dropFirst()
    {
        removeElementAt(0);
    }

    public final Object removeLast()
    {
        Object last = lastElement();
        removeElementAt(size() - 1);
        return last;
    }
}
