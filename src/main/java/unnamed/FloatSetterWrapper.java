/*
 * Forwards each indexed float it receives to the stored IndexedFloatTarget through the static
 * IndexedFloatTarget.setValue helper; the target is kept both in the superclass and in delegate.
 */
package unnamed;

public final class FloatSetterWrapper extends IndexedFloatListener {
    public final IndexedFloatTarget delegate;
    public FloatSetterWrapper(IndexedFloatTarget target) {
        super(target);
        this.delegate = target;
    }

    @Override
    public final void onValue(int i, float f) {
        IndexedFloatTarget.setValue(this.delegate, i, f);
    }
}
