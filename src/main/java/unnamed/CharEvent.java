package unnamed;

/**
 * An Event that carries one character, read by screens' handleKey.
 */
public final class CharEvent extends Event {
    public char ch;
}
