/*
 * Keeps a fixed set of engine status values, each a ResultCode instance holding one integer code,
 * all built once in the static initializer through the private constructor. isError counts every
 * negative code as an error and zero or positive codes as non-errors. toString turns a code into
 * its status label. The canvas calls isError on the result of loading settings, and on an error it
 * puts the numeric code into the alert it shows before stopping.
 */
package unnamed;

/**
 * Collection of game engine return codes.
 *
 */
public final class ResultCode
{
    //~ Instance variables .......................................................................................

    public static final ResultCode ERROR = new ResultCode(-1);
    /**
     * Declared without an initializer so the static block below can assign each one in its place
     * among the other codes; a static final field must be assigned exactly once there.
     */
    public static final ResultCode BAD_PREFERENCES;
    public static final ResultCode NO_SUCH_RESOURCE;
    public static final ResultCode OUT_OF_HEAP;
    public static final ResultCode QUIT;
    public static final ResultCode BAD_RESOLUTION;
    public static final ResultCode NOT_SUPPORTED;
    public static final ResultCode BAD_REFERENCE;
    public static final ResultCode OK;
    public static final ResultCode HANDLED;
    public static final ResultCode IGNORED;

    /**
     * Read directly by callers, for example appended to the error alert text as the reported error
     * code.
     */
    public int code;

    /**
     * Runs once when the class is initialized and creates the codes in order; each named constant
     * gets the instance carrying its value, e.g. QUIT holds -11 and BAD_REFERENCE holds -50.
     */
    static
    {
        new ResultCode(-2);
        new ResultCode(-3);
        BAD_PREFERENCES  = new ResultCode(-4);
        NO_SUCH_RESOURCE = new ResultCode(-5);
        new ResultCode(-6);
        new ResultCode(-7);
        new ResultCode(-8);
        OUT_OF_HEAP      = new ResultCode(-9);
        new ResultCode(-10);
        QUIT             = new ResultCode(-11);
        new ResultCode(-12);
        new ResultCode(-13);
        new ResultCode(-14);
        new ResultCode(-15);
        new ResultCode(-16);
        BAD_RESOLUTION   = new ResultCode(-17);
        NOT_SUPPORTED    = new ResultCode(-18);
        new ResultCode(-19);
        new ResultCode(-20);
        new ResultCode(-21);
        new ResultCode(-22);
        new ResultCode(-23);
        new ResultCode(-23);
        new ResultCode(-24);
        new ResultCode(-25);
        new ResultCode(-30);
        new ResultCode(-40);
        new ResultCode(-41);
        BAD_REFERENCE    = new ResultCode(-50);
        new ResultCode(-100);
        OK               = new ResultCode(0);
        HANDLED          = new ResultCode(1);
        IGNORED          = new ResultCode(2);
        new ResultCode(3);
    }

    //~ Constructors .............................................................................................

    /**
     * Creates a new result code with the specified value.
     *
     * @param code Integer value of result code.
     */
    private ResultCode(int code)
    {
        // The constructor is private, so every instance comes from this class's own static
        // initializer.
        this.code = code;
    }

    //~ Methods ..................................................................................................

    /**
     * Returns <code>true</code> if this result code represents
     * a fatal error.
     *
     * @return <code>true</code> if this result code represents
     * a fatal error.
     */
    public boolean isError()
    {
        // Any negative value counts as an error: QUIT (-11) and ERROR (-1) give true, while OK
        // (0), HANDLED (1) and IGNORED (2) give false.
        if (this.code < 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Gets the string equivalent of this result code.
     *
     * @return String equivalent of this result code.
     */
    public String toString()
    {
        // Maps each listed code to its label; a code with no case of its own, such as -40, -41 or
        // any value outside this table, falls through to the default text.
        switch (this.code)
        {
            case -1:
                return "AWSTATUS_ERROR";

            case -2:
                return "AWSTATUS_OUTOFMEMORY";

            case -3:
                return "AWSTATUS_NOSUCHPLANE";

            case -4:
                return "AWSTATUS_BADPREFERENCES";

            case -5:
                return "AWSTATUS_NOSUCHRESOURCE";

            case -6:
                return "AWSTATUS_BADPLANE";

            case -7:
                return "AWSTATUS_GRAPHICSDBFAILED";

            case -8:
                return "AWSTATUS_BADDEPTH";

            case -9:
                return "AWSTATUS_OUTOFHEAP";

            case -10:
                return "AWSTATUS_OUTOFSTORAGE";

            case -11:
                return "AWSTATUS_QUIT";

            case -12:
                return "AWSTATUS_NOSUCHDATABASE";

            case -13:
                return "AWSTATUS_BADCHECKSUM";

            case -14:
                return "AWSTATUS_BADVERSION";

            case -15:
                return "AWSTATUS_EXPIRED";

            case -16:
                return "AWSTATUS_ALREADYRUNNING";

            case -17:
                return "AWSTATUS_BADRESOLUTION";

            case -18:
                return "AWSTATUS_NOTSUPPORTED";

            case -23:
                return "AWSTATUS_REGNOTBETA or AWSTATUS_REGNOTRETAIL";

            case -24:
                return "AWSTATUS_REGNOTVFS";

            case -25:
                return "AWSTATUS_REGNOOWNERNAME";

            case -30:
                return "AWSTATUS_NOVSKSCREEN";

            case -100:
                return "AWSTATUS_APPBASE";

            case -20:
                return "AWSTATUS_REGDECRYPTFAILED";

            case -21:
                return "AWSTATUS_REGWRONGAPP";

            case -22:
                return "AWSTATUS_REGINVALIDCHAR";

            case -50:
                return "AWSTATUS_BADREFERENCE";

            case 0:
                return "AWSTATUS_OK";

            case 1:
                return "AWSTATUS_HANDLED";

            case 2:
                return "AWSTATUS_IGNORED";

            case 3:
                return "AWSTATUS_MODULEDISABLED";

            default:
                return "unkown error";
        }
    }
}
