/*
 * Abstract handler base that passes null to its superclass constructor and exposes a zero flag
 * constant.
 */
package unnamed;

public abstract class AbstractBaseHandler extends BaseHandler implements HandlerContract {

    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    protected AbstractBaseHandler() {
        super(null);
    }
}
