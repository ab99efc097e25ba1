package unnamed;

/** Status of the sound classes: SUCCESS or FAILURE. */
public final class Result
{
    public static final Result SUCCESS = new Result(false);
    public static final Result FAILURE = new Result(true);

    private final boolean failure;

    private Result(boolean failure)
    {
        this.failure = failure;
    }

    public final boolean isFailure()
    {
        return failure;
    }
}
