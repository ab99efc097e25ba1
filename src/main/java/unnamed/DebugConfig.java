package unnamed;

// Build-time switch for the debug keys of the game forms ('t' search profile, 'c' timed search).
final class DebugConfig
{
	static boolean enabled = false;
}
