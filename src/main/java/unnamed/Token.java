/*
 * Memberless type; Metadata's constructor takes one as its argument.
 */
package unnamed;

public final class Token
{
}
