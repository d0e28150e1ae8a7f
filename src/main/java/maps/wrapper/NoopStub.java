/*
 * A subclass of CancelableStub that overrides both its onFinish and onCancel callbacks and keeps
 * no fields of its own.
 */
package maps.wrapper;

import internal.CancelableStub;

public final class NoopStub extends CancelableStub {
    public NoopStub(MapWrapper.Stub stub) {}
    @Override
    public final void onFinish() {
        throw null;
    }

    @Override
    public final void onCancel() {
        throw null;
    }
}
