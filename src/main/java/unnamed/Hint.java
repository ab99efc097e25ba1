// A hint marker: CheckersPlayer.showHint creates one and does not use it.
package unnamed;

final class Hint {
}
